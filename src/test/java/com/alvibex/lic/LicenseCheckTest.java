/*
 * Writes license files with LicenseFile, runs LicenseCheck in a new JVM whose working folder is a
 * temporary folder, and looks for expected phrases in its output. Each test covers one path:
 * usage, permanent and temporary licenses, wrong seeds and damaged files, a missing master
 * license, internet settings read offline, and a license server that cannot be reached. Because
 * the working folder is the temporary folder, master.lic and the Inet folder are looked up there.
 */
package com.alvibex.lic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs LicenseCheck as a user does, as its own process in a temporary folder. */
public class LicenseCheckTest {

  static final long SEED = 123456789L;
  static final long DAY = 86400000L;

  @Rule public TemporaryFolder Dir = new TemporaryFolder();

  /**
   * Uses the running JVM's java binary and class path so the child sees the same classes. stderr
   * is merged so stack traces appear in the returned text, and all output is read before waitFor
   * so a full pipe cannot stall the child.
   */
  private String run(String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "com.alvibex.lic.LicenseCheck";
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).directory(Dir.getRoot()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    return out;
  }

  /**
   * Always writes a.lic signed with SEED and passes its name first, then any extra arguments.
   */
  private String check(LicenseFile lic, String... more) throws Exception {
    lic.write(Dir.getRoot().toPath().resolve("a.lic"), SEED);
    String[] args = new String[more.length + 1];
    args[0] = "a.lic";
    System.arraycopy(more, 0, args, 1, more.length);
    return run(args);
  }

  private static void has(String out, String... parts) {
    for (String part : parts)
      assertTrue("expected \"" + part + "\" in:\n" + out, out.contains(part));
  }

  @Test
  public void usageWithoutFileName() throws Exception {
    has(run(), "Arguments to LicenseCheck are:");
    has(run(""), "Arguments to LicenseCheck are:");
  }

  @Test
  public void permanentStandardLicense() throws Exception {
    LicenseFile lic = new LicenseFile();
    // 0x85 is binary 10000101, so bits 0, 2 and 7 are set and options 1, 3 and 8 read true.
    lic.Options = 0x85;
    lic.CatType = 2;
    lic.CatData = "a;b;c";
    has(check(lic, String.valueOf(SEED)), "Valid, active license:", "Standard version",
        "Creation Date  : 2023-Nov-14", "Permanent: does not expire", "Product: Widget",
        "Customer: Acme Corp", "Delimited data: a;b;c", "Version: 2.5",
        "Options: 1=true 2=false 3=true 4=false 5=false 6=false 7=false 8=true");
  }

  @Test
  public void temporaryLicenseExpires() throws Exception {
    LicenseFile lic = new LicenseFile();
    lic.ExpDays = 30;
    // Thirty days counted from a start 31 days ago ends one day in the past; a start 29 days ago
    // ends one day ahead.
    lic.StartTime = System.currentTimeMillis() - 31 * DAY;
    has(check(lic, String.valueOf(SEED)), "Valid, expired license:", "Expiration Date: ",
        "Start countdown on 1st use: false");
    lic.StartTime = System.currentTimeMillis() - 29 * DAY;
    has(check(lic, String.valueOf(SEED)), "Valid, active license:");
    // a first-use license not used yet counts from today
    lic.FirstUse = true;
    lic.StartTime = 0;
    has(check(lic, String.valueOf(SEED)), "Valid, active license:", "Start countdown on 1st use: true");
  }

  @Test
  public void invalidLicenseFiles() throws Exception {
    LicenseFile lic = new LicenseFile();
    has(check(lic, "987"), "Invalid license file:", "does not match the seed key");
    byte[] data = lic.bytes(SEED);
    // Byte 12 is the high byte of 'i' in "Widget"; flipping it still leaves a readable char, so
    // the file parses but the check no longer matches.
    data[12] ^= 1;
    Files.write(Dir.getRoot().toPath().resolve("b.lic"), data);
    has(run("b.lic", String.valueOf(SEED)), "Invalid license file:", "does not match the seed key");
    has(run("none.lic", String.valueOf(SEED)), "Invalid license file:", "cannot be read");
  }

  @Test
  public void seedFromMissingMasterLicense() throws Exception {
    // There is no seed argument and no master.lic in the temporary folder, so the seed stays 0.
    has(check(new LicenseFile()), "Invalid master key.");
  }

  @Test
  public void seedFormatError() throws Exception {
    has(check(new LicenseFile(), "12x"), "Seed Key format error.");
  }

  @Test
  public void noNetReadsInternetOptionsFile() throws Exception {
    LicenseFile lic = new LicenseFile();
    lic.SocketStr = "localhost:1";
    lic.ConnType = InternetSet.ALWAYS;
    // The .dat name is 1700000000000, the LicenseFile default ID, in hex, the same naming Example
    // uses. The test expects NONET to work before or after the seed and in either case.
    has(check(lic, String.valueOf(SEED), "NONET"), "18bcfe56800.dat file not available.");
    InternetSet net = new InternetSet("localhost", 4000, InternetSet.WHENEVER);
    net.setNotify(true, "Server down");
    net.setPermSubstitute("Widget", "Acme", 0, "", new boolean[8], 3, 0);
    Path inet = Files.createDirectory(Dir.getRoot().toPath().resolve("Inet"));
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(inet.resolve("18bcfe56800.dat").toFile()))) {
      assertTrue(net.writeSSData(out));
    }
    for (String out : new String[] {check(lic, String.valueOf(SEED), "NONET"), check(lic, "nonet", String.valueOf(SEED))}) {
      has(out, "Internet verification is NOT implemented.", "Valid, active license:", "Internet enabled",
          "Socket: localhost:4000", "Connection style: When Available", "Warn when IP not available");
      assertFalse(out.contains("I/O error"));
    }
  }

  @Test
  public void serverNotAnswering() throws Exception {
    // Binds port 0 to get a free port, then closes it so nothing in the test listens there.
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    LicenseFile lic = new LicenseFile();
    lic.SocketStr = "localhost:" + port;
    lic.ConnType = InternetSet.WHENEVER;
    lic.Notify = true;
    lic.NotifyMsg = "No license server";
    // With WHENEVER the test expects the notice and a license that is still valid; with ALWAYS it
    // expects the message License sets when validation fails.
    has(check(lic, String.valueOf(SEED)), "Internet Connection Error: No license server",
        "Valid, active license:", "Socket: localhost:" + port, "Connection style: When Available");
    lic.ConnType = InternetSet.ALWAYS;
    has(check(lic, String.valueOf(SEED)), "Invalid license file:", "Internet verification failed.");
  }
}
