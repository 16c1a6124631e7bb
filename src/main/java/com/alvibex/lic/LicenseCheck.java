/*
 * Checks a license file against a seed key from the command line and prints what the license
 * holds. main reads its arguments by position and takes the seed either from an argument or from a
 * License built with no seed. It then builds a License with that seed, sets whether internet
 * checking is on, and reads fields only after verifyLicenseFile succeeds. For internet-enabled
 * licenses it also prints connection settings. These come through the License when internet
 * checking is on, and from a local file named after the license ID otherwise. Every path ends in
 * System.exit(0).
 */
package com.alvibex.lic;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseCheck {
  private static void out(String message) {
    System.out.println(message);
  }

  public static void main(String[] args) {
    long lSeed = 0;
    License lic = null;
    InternetSet net = null;
    String seed = null;
    boolean seedFromMaster = false;

    // check for arguments
    int length = 0;
    // An empty args array throws here and leaves length at 0, so a missing first argument and an
    // empty one both print the usage text.
    try {
      length = args[0].length();
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
    }
    if (length == 0) {
      out("\nArguments to LicenseCheck are:\n");
      out("\t[License File]*  [Seed Key]  [NoNet]");
      out("\nNotes:");
      out("*  Required, first argument.");
      out("1) If Seed Key is not supplied, it will extracted from your");
      out("   master license.");
      out("2) If NoNet is specified, internet verification will be bypassed.");
      out("   Otherwise, all internet verification and/or license replacement");
      out("   will be done on internet enabled licenses.\n");
      System.exit(0);
    }
    // check if internet is tested
    boolean bInternet = true;
    // NoNet is matched case-insensitively in either the second or the third position, so it can
    // come before or after the seed.
    try {
      String s2 = args[1];
      if (s2 != null && s2.equalsIgnoreCase("NONET")) bInternet = false;
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
    }
    try {
      String s3 = args[2];
      if (s3 != null && s3.equalsIgnoreCase("NONET")) bInternet = false;
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
    }
    // check supplied seed key
    String seedArg = null;
    try {
      seedArg = args[1];
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
    }
    // If the second argument is NoNet, the seed comes from the third. So "lic.dat NoNet 12345" and
    // "lic.dat 12345 NoNet" both give the seed 12345.
    if (seedArg != null && seedArg.equalsIgnoreCase("NONET")) {
      seedArg = null;
      try {
        seedArg = args[2];
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
      }
    }

    // With no seed argument, a License built without a seed supplies one from the master license,
    // and a value of 0 is rejected.
    if (seedArg == null) {
      lic = new License(); // get seed key from master
      lSeed = lic.getSeed();
      if (lSeed == 0) {
        out("Invalid master key.");
        System.exit(0);
      }
      seed = String.valueOf(lSeed);
      seedFromMaster = true;
    }
    else {
      try {
        // A non-numeric seed such as "abc" ends the run here. A numeric one keeps its original
        // text for display.
        lSeed = Long.parseLong(seedArg);
      }
      catch (NumberFormatException nfe) {
        out("Seed Key format error.");
        System.exit(0);
      }
      seed = seedArg;
    }

    String filePath = args[0];
    out("\nChecking file: " + filePath + "  with seed: " + seed);
    if (bInternet)
      out("Internet verification is implemented.\n");
    else
      out("Internet verification is NOT implemented.\n");
    // The License is built again with the chosen seed, and the internet flag is set before
    // verifyLicenseFile runs.
    lic = new License(lSeed);
    lic.setInetCheck(bInternet);
    if(lic.verifyLicenseFile(filePath)) {
      if (lic.isExpired())
        out("\nValid, expired license:");
      else
        out("\nValid, active license:");
      System.out.print("\tJLM Version: " + lic.getLicenseVersion());
      if (lic.isInetEnabled())
        System.out.println(" Internet enabled");
      else
        System.out.println(" Standard version");

      DateFormat df = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
      // The license ID is read as epoch milliseconds to give the creation date.
      out("\tCreation Date  : " + df.format(new Date(lic.getLicenseID())));

      if (lic.isTemporary()) {
        out("\tExpiration Date: " + lic.getExpireDate(df));
        out("\tStart countdown on 1st use: " + lic.isTempFirstUse());
      }
      else
        out("\tPermanent: does not expire");

      out("\n\tProduct: " + lic.getProduct());
      out("\tCustomer: " + lic.getCustomer());

      // Each of the types 0 to 3 prints its own label, and any other value prints nothing.
      int type = lic.getCatDataType();
      if (type == 0) out("\tCategorized data: none");
      if (type == 1)
        out("\tFree form data: " + lic.getRawCatData());
      if (type == 2)
        out("\tDelimited data: " + lic.getRawCatData());
      if (type == 3)
        out("\tOption paired data: " + lic.getRawCatData());

      out("\tVersion: " + String.valueOf(lic.getVersion()) + "." + String.valueOf(lic.getSubVersion()));
      System.out.print("\tOptions: ");
      // Options are indexed 1 through 8.
      for (int i = 1; i < 9; i++) {
        System.out.print(String.valueOf(i) + "=" + lic.getOption(i) + " ");
      }

      if (lic.isInetEnabled()) {
        out("\n\n\tInternet Options: ");
        if (bInternet)
          net = lic.getInternet();
        else {
          // With internet checking off, the settings are read from a local .dat file found under
          // the "Inet" root. For example, license ID 255 gives "ff.dat".
          net = new InternetSet();
          String hex = Long.toHexString(lic.getLicenseID());
          DataInputStream ss = null;
          try {
            // make sure the runtime helper class is reachable
            InternetSet.class.getClassLoader().loadClass("com.alvibex.lic.JavaRTE");
          }
          catch (ClassNotFoundException cnfe) {
            out("Information not available.");
            System.exit(0);
          }
          String path = JavaRTE.getRootedFilespec("Inet", hex + ".dat");
          if (path == null) {
            out(hex + ".dat file not available.");
            System.exit(0);
          }
          else {
            try {
              ss = new DataInputStream(new FileInputStream(path));
              net.loadSSData(ss);
              ss.close();
            }
            catch (IOException ioex) {
            }
          }
        }
        out("\tSocket: " + net.getSocket());

        int iCon = net.getConnType();
        System.out.print("\tConnection style: ");
        if (iCon == InternetSet.NEVER) out("Never");
        if (iCon == InternetSet.FIRST) out("First Use Only");
        if (iCon == InternetSet.ALWAYS) out("Always Required");
        if (iCon == InternetSet.WHENEVER) out("When Available");

        if (net.netNotify())
          out("\tWarn when IP not available");
        else
          out("\tNo warning on IP failure");
        // The server-date, connection-limit, reminder and replacement settings are printed only
        // when the seed came from the master license.
        if (seedFromMaster) {
          if (net.serverRedate())
            out("\tUse date server when available");
          else
            out("\tNo date server");
          if (net.connExpire()) {
            iCon = net.getConnLimit();
            out("\tExpire after " + String.valueOf(iCon) + " connections");
          }
          else
            out("\tNo connection limit");
          if (net.remind()) {
            iCon = net.getRemindCnt();
            out("\tRemind after " + String.valueOf(iCon) + " connections");
          }
          else
            out("\tNo connection reminders");
          if (net.serverReplace())
            out("\tSubstitute license on next session");
          else
            out("\tNo substitute license");
        }
      }
    }
    else {
      // When verifyLicenseFile returns false, getErrorMessage supplies the reason that is printed.
      out("Invalid license file:");
      out("\t" + lic.getErrorMessage());
    }
    out(" ");
    System.exit(0);
  }
}
