package com.alvibex.lic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;

/** A license file, checked with a seed key. */
public class License {

  static final long DAY = 86400000L;

  private long Seed, LicenseID, StartTime, Today;
  private int LicenseVersion, Version, SubVersion, Options, CatType, ExpDays, ConnType;
  private String Product, Customer, CatData, SocketStr, NotifyMsg, ErrorMsg;
  private boolean FirstUse, Notify, InetCheck;
  private InternetSet Internet;

  /** Constructor: the seed comes from the master license, master.lic in the root folder. */
  public License() {
    String path = JavaRTE.getRootedFilespec("", "master.lic");
    if (path == null) return;
    try {
      byte[] data = Files.readAllBytes(Paths.get(path));
      if (data.length < 8) return;
      Seed = ByteBuffer.wrap(data).getLong();
      if (!read(data, 8)) Seed = 0;
    } catch (IOException e) {
      Seed = 0;
    }
  }

  /**
   * Constructor.
   * @param seed Seed key.
   */
  public License(long seed) {
    Seed = seed;
  }

  /**
   * Check for internet verification when the license file is verified.
   * @param flag Set/unset internet verification.
   */
  public void setInetCheck(boolean flag) {
    InetCheck = flag;
  }

  /**
   * Read a license file and check it with the seed key.
   * @param path License file.
   * @return true when the license is valid.
   */
  public boolean verifyLicenseFile(String path) {
    byte[] data;
    Today = new Date().getTime();
    try {
      data = Files.readAllBytes(Paths.get(path));
    } catch (IOException e) {
      ErrorMsg = "License file cannot be read: " + path;
      return false;
    }
    if (!read(data, 0)) return false;
    Internet = null;
    if (!isInetEnabled()) return true;
    Internet = new InternetSet(SocketStr, ConnType);
    Internet.setNotify(Notify, NotifyMsg);
    if (!InetCheck || ConnType == InternetSet.NEVER) return true;
    boolean valid = Internet.validate(LicenseID, Seed);
    Today = Internet.getToday();
    if (Internet.postMessage())
      System.out.println(Internet.getMsgTitle() + ": " + Internet.getMsgText());
    if (!valid) {
      ErrorMsg = "Internet verification failed.";
      return false;
    }
    if (Internet.serverReplace()) {
      Product = Internet.getProduct();
      Customer = Internet.getCustomer();
      CatType = Internet.getCatType();
      CatData = Internet.getCatData();
      Version = Internet.getVersion();
      SubVersion = Internet.getSubVersion();
      Options = 0;
      for (int i = 0; i < 8; i++)
        if (Internet.getOption(i)) Options |= 1 << i;
      ExpDays = Internet.isTemp() ? Internet.getExpDays() : 0;
      FirstUse = Internet.startOnFirstUse();
      Internet.resetConnType(Internet.getConnTypeSub());
    }
    if (Internet.replaceLicense()) {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      if (Internet.replaceLicense(new DataOutputStream(buf), LicenseID, Seed, false, expireTime())) {
        try {
          Files.write(Paths.get(path), buf.toByteArray());
        } catch (IOException e) {
          ErrorMsg = "License file cannot be written: " + path;
          return false;
        }
        return read(buf.toByteArray(), 0);
      }
    }
    return true;
  }

  /** Read the license from data, starting at offset, and check it with the seed. */
  private boolean read(byte[] data, int offset) {
    ErrorMsg = "License does not match the seed key.";
    try {
      SecureStreamIn in = new SecureStreamIn(new ByteArrayInputStream(data, offset, data.length - offset));
      LicenseVersion = in.readShort();
      LicenseID = in.readLong();
      Product = in.readText();
      Customer = in.readText();
      Version = in.readShort();
      SubVersion = in.readShort();
      Options = in.readInt();
      CatType = in.readInt();
      CatData = in.readText();
      ExpDays = in.readInt();
      FirstUse = in.readShort() == 1;
      StartTime = in.readLong();
      SocketStr = in.readText();
      ConnType = in.readInt();
      Notify = in.readShort() == 1;
      NotifyMsg = in.readText();
      int length = data.length - offset - in.available();
      if (in.readLong() != check(Seed, data, offset, length)) return false;
    } catch (IOException e) {
      return false;
    }
    ErrorMsg = null;
    return true;
  }

  /**
   * The license check: the first 8 bytes of SHA-1 over the seed followed by the license bytes.
   * @param seed Seed key.
   * @param data License bytes.
   * @param offset First byte.
   * @param length Number of bytes.
   * @return The check.
   */
  static long check(long seed, byte[] data, int offset, int length) {
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      sha.update(ByteBuffer.allocate(8).putLong(seed).array());
      sha.update(data, offset, length);
      return ByteBuffer.wrap(sha.digest()).getLong();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Expiration time in ms; a countdown not started yet counts from today. */
  private long expireTime() {
    return (StartTime == 0 ? Today : StartTime) + ExpDays * DAY;
  }

  /**
   * Seed key of the master license.
   * @return Seed key, 0 when there is no valid master license.
   */
  public long getSeed() {
    return Seed;
  }

  /**
   * Why the license file is not valid.
   * @return Error message.
   */
  public String getErrorMessage() {
    return ErrorMsg;
  }

  /**
   * Has the license expired, or did the license server expire it?
   * @return Expiration status.
   */
  public boolean isExpired() {
    return (isTemporary() && Today > expireTime()) || (Internet != null && Internet.forcedExpire());
  }

  /**
   * Format the expiration date.
   * @param df Date format.
   * @return Expiration date.
   */
  public String getExpireDate(DateFormat df) {
    return df.format(new Date(expireTime()));
  }

  /**
   * License file format version.
   * @return Format version.
   */
  public int getLicenseVersion() {
    return LicenseVersion;
  }

  /**
   * License ID, the creation time in ms.
   * @return License ID.
   */
  public long getLicenseID() {
    return LicenseID;
  }

  /**
   * Is the license temporary?
   * @return true when it expires.
   */
  public boolean isTemporary() {
    return ExpDays != 0;
  }

  /**
   * Does the countdown start on first use?
   * @return Countdown on first use.
   */
  public boolean isTempFirstUse() {
    return FirstUse;
  }

  /**
   * Is the license internet enabled?
   * @return true when it has a socket.
   */
  public boolean isInetEnabled() {
    return SocketStr != null && SocketStr.length() > 0;
  }

  /**
   * Internet settings of an internet enabled license.
   * @return Internet settings.
   */
  public InternetSet getInternet() {
    return Internet;
  }

  /**
   * Product name.
   * @return Product name.
   */
  public String getProduct() {
    return Product;
  }

  /**
   * Customer name.
   * @return Customer name.
   */
  public String getCustomer() {
    return Customer;
  }

  /**
   * Category data type: 0 none, 1 free form, 2 delimited, 3 option paired.
   * @return Category data type.
   */
  public int getCatDataType() {
    return CatType;
  }

  /**
   * Category data.
   * @return Category data.
   */
  public String getRawCatData() {
    return CatData;
  }

  /**
   * Major version number.
   * @return Version number.
   */
  public int getVersion() {
    return Version;
  }

  /**
   * Minor version number.
   * @return Sub-version number.
   */
  public int getSubVersion() {
    return SubVersion;
  }

  /**
   * Option status.
   * @param i Option, 1 through 8.
   * @return Option status.
   */
  public boolean getOption(int i) {
    return (Options & (1 << (i - 1))) != 0;
  }
}
