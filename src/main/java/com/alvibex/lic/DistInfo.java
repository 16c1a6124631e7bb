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
    super(new JFrame(), title, true);
    init(back, fore, distData);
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
    StringTokenizer st = new StringTokenizer(distData, "|");
    int nrows = st.countTokens();

    JPanel j0[] = new JPanel[nrows];
    fillTextPanels(pDisp, j0, nrows, st);

    AbstractButton close = new TextButton("Close");
    close.addActionListener(this);
    pButton.add(close);

    pDisp.add(Box.createVerticalStrut(10));
    pDisp.add(pButton);
    pDisp.add(Box.createVerticalStrut(20));
  }

  private int fillTextPanels(JPanel pDisp, JPanel j0[], int nrows,
      StringTokenizer st) {
    String s0 = null;
    int len, lenx = 0;

    pDisp.add(Box.createVerticalStrut(10));

    for (int i = 0; i < nrows; i++) {
      j0[i] = createSubPanel(BackColor);
      pDisp.add(j0[i]);
      try {
        s0 = st.nextToken();
      } catch (NoSuchElementException e) {}
      j0[i].add(Box.createHorizontalStrut(10));
      j0[i].add( createLabel(s0) );
      j0[i].add( Box.createHorizontalGlue());
      len = s0.length();
      if (len > lenx) lenx = len;
    }
    return lenx;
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
    if (buttonText.equals("Close"))
      setVisible(false);
  }
}
