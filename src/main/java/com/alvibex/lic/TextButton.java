package com.alvibex.lic;

import javax.swing.JButton;

/** A button that shows a text; its action command is that text. */
class TextButton extends JButton {

  /**
   * Constructor.
   * @param text Button text and action command.
   */
  TextButton(String text) {
    super(text);
    setActionCommand(text);
  }
}
