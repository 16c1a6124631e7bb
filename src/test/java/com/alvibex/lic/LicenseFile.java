/*
 * Writes a license field by field in the order License.read reads them, then appends the check.
 * The check is the first 8 bytes of SHA-1 over the seed's 8 big-endian bytes followed by every
 * byte written before it.
 */
package com.alvibex.lic;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

/** Test helper: writes license files in the format License reads. */
final class LicenseFile {

  /**
   * The defaults give a permanent license (ExpDays 0) that is not internet enabled (empty
   * SocketStr).
   */
  long LicenseID = 1700000000000L, StartTime;
  String Product = "Widget", Customer = "Acme Corp", CatData = "", SocketStr = "", NotifyMsg = "";
  int Options, CatType, ExpDays, ConnType;
  boolean FirstUse, Notify;

  byte[] bytes(long seed) throws Exception {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buf);
    out.writeShort(1);
    out.writeLong(LicenseID);
    text(out, Product);
    text(out, Customer);
    // Version and sub-version are fixed at 2 and 5, which LicenseCheck is expected to print as
    // 2.5.
    out.writeShort(2);
    out.writeShort(5);
    out.writeInt(Options);
    out.writeInt(CatType);
    text(out, CatData);
    out.writeInt(ExpDays);
    out.writeShort(FirstUse ? 1 : 0);
    out.writeLong(StartTime);
    text(out, SocketStr);
    out.writeInt(ConnType);
    out.writeShort(Notify ? 1 : 0);
    text(out, NotifyMsg);
    MessageDigest sha = MessageDigest.getInstance("SHA-1");
    sha.update(ByteBuffer.allocate(8).putLong(seed).array());
    out.writeLong(ByteBuffer.wrap(sha.digest(buf.toByteArray())).getLong());
    return buf.toByteArray();
  }

  Path write(Path file, long seed) throws Exception {
    return Files.write(file, bytes(seed));
  }

  /**
   * Texts are UTF-16 chars ended by 0x0D, where readText stops; a text that holds 0x0D would be
   * cut there on reading.
   */
  private static void text(DataOutputStream out, String s) throws IOException {
    out.writeChars(s);
    out.writeChar(0x0D);
  }
}
