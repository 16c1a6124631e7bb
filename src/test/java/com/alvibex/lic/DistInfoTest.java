/*
 * Opens a DistInfo dialog for "one|two|three" and checks, from outside the event thread, that it
 * shows three labels in order and a Close button. It then checks that clicking Close makes the
 * blocking setVisible call return and hides the dialog.
 */
package com.alvibex.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The DistInfo dialog shows one label per part and hides on Close; needs a display. */
public class DistInfoTest {

  /**
   * Depth-first: each child is added before its own children, so the labels keep their order in
   * the component tree.
   */
  private static void collect(Container c, List<Component> found) {
    for (Component child : c.getComponents()) {
      found.add(child);
      if (child instanceof Container) collect((Container)child, found);
    }
  }

  @Test
  public void closeHidesDialog() throws Exception {
    DistInfo[] dialog = new DistInfo[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = new DistInfo(Color.white, Color.black, "Info", "one|two|three"));
    // setVisible runs on its own thread because the dialog is modal and the call blocks until
    // Close is pressed.
    Thread shown = new Thread(() -> dialog[0].setVisible(true));
    shown.start();
    while (!dialog[0].isShowing()) Thread.sleep(20);
    List<Component> all = new ArrayList<>();
    collect(dialog[0].getContentPane(), all);
    List<String> labels = new ArrayList<>();
    AbstractButton close = null;
    for (Component c : all) {
      if (c instanceof JLabel) labels.add(((JLabel)c).getText());
      if (c instanceof AbstractButton) close = (AbstractButton)c;
    }
    assertEquals(List.of("one", "two", "three"), labels);
    assertEquals("Close", close.getText());
    AbstractButton button = close;
    // The click runs on the event thread; join then waits up to 10 s for setVisible to return.
    SwingUtilities.invokeAndWait(button::doClick);
    shown.join(10000);
    assertFalse(shown.isAlive());
    assertFalse(dialog[0].isVisible());
  }
}
