/*
 * Builds one set of internet settings in memory and writes it with writeSSData to Inet/<license ID
 * in hex>.dat under the working folder. It then shows the values read back through the getters in
 * a DistInfo dialog. The license ID comes from the first argument and the server port from the
 * second; every other setting is fixed.
 */
package com.alvibex.lic;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Example: makes a license's internet settings, saves them as Inet/[ID in hex].dat, shows them. */
public class Example {

  public static void main(String[] args) throws IOException {
    // Fewer than two arguments print the usage and end with status 0, not an error status.
    if (args.length < 2) {
      System.out.println("Arguments to Example are: [License ID] [Port]");
      System.exit(0);
    }
    // A non-numeric argument makes parseLong or parseInt throw NumberFormatException, which ends
    // the program with a stack trace.
    long id = Long.parseLong(args[0]);
    int port = Integer.parseInt(args[1]);

    InternetSet net = new InternetSet("localhost", port, InternetSet.WHENEVER);
    net.setNotify(true, "License server not available.");
    net.useDateServer(true);
    net.setConnectionLimit(true, 100);
    net.setDurationReminder(true, 10, "Please renew your license.");
    net.replaceWithSubstitute(true);
    boolean[] options = {true, false, true, false, false, false, false, false};
    net.setTempSubstitute("Widget Trial", "Acme Corp", 1, "Trial seat", options, 2, 1, 30, true);
    net.setSubsituteConnection(InternetSet.ALWAYS);

    File dir = new File(System.getProperty("user.dir"), "Inet");
    dir.mkdirs();
    // A negative ID gives a 16-digit two's-complement name, as Long.toHexString does.
    File file = new File(dir, Long.toHexString(id) + ".dat");
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      if (!net.writeSSData(out)) {
        System.out.println("Could not write " + file);
        System.exit(1);
      }
    }

    // Each '|' separates one part of the dialog text; DistInfoTest expects one label per part.
    String info = "Saved " + file
        + "|Socket: " + net.getSocket()
        + "|Connection type: " + net.getConnType()
        + "|Notice: " + net.getNotifyMsg()
        + "|Date server: " + net.serverRedate()
        + "|Connection limit: " + net.getConnLimit()
        + "|Reminder after: " + net.getRemindCnt() + " - " + net.getRemindMsg()
        + "|Substitute: " + net.getProduct() + ", " + net.getCustomer()
        + ", version " + net.getVersion() + "." + net.getSubVersion()
        + ", " + net.getExpDays() + " days"
        + "|Substitute connection type: " + net.getConnTypeSub();
    DistInfo dialog = new DistInfo(Color.white, Color.black, "Internet settings", info);
    dialog.setVisible(true); // modal: returns once Close is pressed
    // Ends the JVM, which the AWT event thread would otherwise keep running after the dialog
    // closes.
    System.exit(0);
  }
}
