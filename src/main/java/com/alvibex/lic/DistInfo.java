/*
 * Shows a modal dialog that lists a "|"-separated string as rows of fixed-width text in the given
 * colours, with a Close button below them. The constructor runs init to build the rows and button,
 * then sizes the dialog to their preferred size.
 */
package com.alvibex.lic;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DistInfo extends JDialog implements ActionListener {

  Color BackColor, ForeColor;

  DistInfo(Color back, Color fore, String title, String distData) {
    // The final true makes the dialog modal, so showing it blocks the caller until it is hidden.
    super(new JFrame(), title, true);
    init(back, fore, distData);
    // This must follow init, because the preferred size is computed from the rows and button that
    // init adds.
    setSize(getPreferredSize());
  }

  private void init(Color back, Color fore, String distData) {

    BackColor = back;
    ForeColor = fore;
    setBackground(BackColor);
    setForeground(ForeColor);

    JPanel pDisp = new JPanel();
    pDisp.setLayout(new BoxLayout(pDisp, BoxLayout.Y_AXIS));
    pDisp.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5,5,5,5),
                       BorderFactory.createEtchedBorder()));
    pDisp.setBackground(BackColor);
    getContentPane().add(pDisp);

    JPanel pButton = createSubPanel(BackColor);
    pButton.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
    // StringTokenizer skips empty segments, so "Name: A||Ver: 2" gives nrows = 2 and no blank row.
    StringTokenizer st = new StringTokenizer(distData, "|");
    int nrows = st.countTokens();

    JPanel rowPanels[] = new JPanel[nrows];
    fillTextPanels(pDisp, rowPanels, nrows, st);

    AbstractButton close = new TextButton("Close");
    close.addActionListener(this);
    pButton.add(close);

    pDisp.add(Box.createVerticalStrut(10));
    pDisp.add(pButton);
    pDisp.add(Box.createVerticalStrut(20));
  }

  /**
   * Each row gets a 10-pixel left strut, the label and trailing glue, so the text sits flush left.
   * The loop returns the longest token length, which init does not use.
   */
  private int fillTextPanels(JPanel pDisp, JPanel rowPanels[], int nrows,
      StringTokenizer st) {
    String line = null;
    int len, maxLen = 0;

    pDisp.add(Box.createVerticalStrut(10));

    for (int i = 0; i < nrows; i++) {
      rowPanels[i] = createSubPanel(BackColor);
      pDisp.add(rowPanels[i]);
      try {
        line = st.nextToken();
      } catch (NoSuchElementException e) {}
      rowPanels[i].add(Box.createHorizontalStrut(10));
      rowPanels[i].add( createLabel(line) );
      rowPanels[i].add( Box.createHorizontalGlue());
      len = line.length();
      if (len > maxLen) maxLen = len;
    }
    return maxLen;
  }

  private JPanel createSubPanel(Color col) {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.setBackground(col);
    return p;
  }

  private JLabel createLabel(String text) {
    JLabel l = new JLabel(text);
    l.setFont(new Font("Courier New", Font.PLAIN, 12));
    l.setBackground(BackColor);
    l.setForeground(ForeColor);
    return l;
  }

  public void actionPerformed(ActionEvent evt) {
    String buttonText = evt.getActionCommand();
    // Hiding with setVisible(false), rather than disposing, ends the modal wait and keeps the
    // dialog so it can be shown again.
    if (buttonText.equals("Close"))
      setVisible(false);
  }
}
