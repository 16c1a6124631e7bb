/*
 * Checks the byte rules the license code depends on: the layout of a scrambled text and its round
 * trip, that the check catches a change to any single byte or a missing last byte, and that
 * replaceLicense writes nothing when no server answers.
 */
package com.alvibex.lic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the jobs rest on: the scrambled text, the check over the license bytes, the replacement. */
public class RulesTest {

  @Rule public TemporaryFolder Dir = new TemporaryFolder();

  @Test
  public void scrambledText() throws Exception {
    // The four 16-bit slices of enc are 1, 2, 3 and 4, so char i is XORed with (i % 4) + 1.
    long enc = 0x0004000300020001L;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    assertTrue(new SecureStreamOut(buf).writeScrambledText("abcde", enc));
    byte[] data = buf.toByteArray();
    // chars XORed with bits 0-15, 16-31, 32-47, 48-63, then 0-15 again
    assertArrayEquals(new byte[] {0, 0, 0, 5, 0, 'a' ^ 1, 0, 'b' ^ 2, 0, 'c' ^ 3, 0, 'd' ^ 4, 0, 'e' ^ 1}, data);
    assertEquals("abcde", new SecureStreamIn(new ByteArrayInputStream(data)).readScrambledText(enc));
    // Nine bytes hold the length, 'a', 'b' and half of 'c', so readChar hits the end of the stream
    // and null comes back.
    assertNull(new SecureStreamIn(new ByteArrayInputStream(data, 0, 9)).readScrambledText(enc));
  }

  @Test
  public void checkCoversEveryByte() throws Exception {
    LicenseFile lic = new LicenseFile();
    // The socket makes the license internet enabled, but InetCheck is off by default, so
    // verifyLicenseFile tries no connection.
    lic.SocketStr = "localhost:1";
    byte[] data = lic.bytes(42);
    Path file = Dir.getRoot().toPath().resolve("a.lic");
    Files.write(file, data);
    assertTrue(new License(42).verifyLicenseFile(file.toString()));
    for (int i = 0; i < data.length; i++) {
      byte[] changed = data.clone();
      changed[i] ^= 0x10;
      Files.write(file, changed);
      assertFalse("byte " + i, new License(42).verifyLicenseFile(file.toString()));
    }
    // Dropping the last byte cuts the stored check short, so readLong fails.
    Files.write(file, java.util.Arrays.copyOf(data, data.length - 1));
    assertFalse(new License(42).verifyLicenseFile(file.toString()));
  }

  @Test
  public void noReplacementWithoutServer() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    InternetSet net = new InternetSet("localhost:" + port, InternetSet.ALWAYS);
    assertFalse(net.replaceLicense(new DataOutputStream(buf), 1L, 42L, false, 0L));
    assertEquals(0, buf.size());
  }
}
