package com.alvibex.lic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Handles Internet Connections and retrieve data. */
public final class InternetSet {

  static final boolean DEBUG = false;

  // different connection types
  static final int NEVER    = 0;
  static final int FIRST    = 1;
  static final int ALWAYS   = 2;
  static final int WHENEVER = 3;

  // socket read timeout
  static final int IRTIMEOUT = 10000;

  // notification data
  private String SocketStr, NotifyMsg, RemindMsg;
  private String ReProduct, ReCust, ReCatData;
  private String PostMsg, PostTitle;
  private int ConnType, ReConnType, ConnLimit, RemindCnt;
  private int ReDays, ReCat, ReVer, ReSubVer;
  private boolean Notify, DateServer, ExpConn, Post, Remind, Replace;
  private boolean ReplaceLicense, ReTemp, ReOption[], ByPass, ReStart1;
  private boolean ExpireLicenseNow;
  // holds today's date
  private long TodaysDateL;

  // connections
  private SecureStreamOut InetStreamOut = null;
  private SecureStreamIn InetStreamIn = null;


  /** Constructor. */
  InternetSet() {
    ExpireLicenseNow = Post = Replace = ByPass = ReplaceLicense = Remind =
               ExpConn = DateServer = Notify = false;
    ConnType = ConnLimit = RemindCnt = ReConnType = 0;
    PostMsg = PostTitle = SocketStr = new String();
    ReOption = new boolean[8];
    TodaysDateL = new Date().getTime();
  }

  /**
   * Constructor.
   * @param socket Socket connection string.
   * @param connType Connection type.
   */
  InternetSet(String socket, int connType) {
    SocketStr = new String(socket);
    ConnType = connType;
    ExpireLicenseNow = Post = Replace = ByPass = ReplaceLicense = Remind =
                 ExpConn = DateServer = Notify = false;
    ReConnType = ConnLimit = RemindCnt = 0;
    PostMsg = PostTitle = new String();
    ReOption = new boolean[8];
    TodaysDateL = new Date().getTime();
  }

  /**
   * Constructor.
   * @param socket Socket connection string.
   * @param port Port number.
   * @param connType Connection type.
   */
  public InternetSet(String socket, int port, int connType) {
    SocketStr = new String(socket + ":" + String.valueOf(port));
    ConnType = connType;
    ExpireLicenseNow = Post = Replace = ByPass = ReplaceLicense = Remind =
                 ExpConn = DateServer = Notify = false;
    ConnLimit = RemindCnt = 0;
    PostMsg = PostTitle = new String();
    ReOption = new boolean[8];
    TodaysDateL = new Date().getTime();
  }


  /**
   * Set connection error notification.
   * @param notify Set/unset connection error notification.
   * @param msg  Message posted when the connection fails.
   */
  public void setNotify(boolean notify, String msg) {
    Notify = notify;
    NotifyMsg = new String(msg);
  }

  /**
   * Set duration notice.
   * @param i Set/unset duration notice.
   * @param j Duration.
   * @param msg Reminder message.
   */
  public void setDurationReminder(boolean i, int j, String msg) {
    Remind = i;
    if (j > 0)
      RemindCnt = j;
    if (msg != null)
      RemindMsg = new String(msg);
  }

  /**
   * Set connection limit.
   * @param i Set/Unset connection limit
   * @param j Maximum number of connections allowed.
   */
  public void setConnectionLimit(boolean i, int j) {
    ExpConn = i;
    if (j > 0)
      ConnLimit = j;
  }

  /**
   * Set the Internet Date Server
   * @param flag Set/Unset Internet Date Server
   */
  public void useDateServer(boolean flag) {
    DateServer = flag;
  }

  /**
   * Replace license with a substitute
   * @param flag Set/unset license replace.
   */
  public void replaceWithSubstitute(boolean flag) {
    Replace = flag;
  }

  /**
   * Set the license substitute parameters.
   * @param stName Product name
   * @param stUser User name
   * @param iCatType Category type
   * @param stCatData Category string
   * @param options Options
   * @param ver Major version number
   * @param var Minor version number
   * @param iExpDays Number of days before expiration
   * @param bTimeStart1st When the license is first executed.
   */
  public void setTempSubstitute(String stName, String stUser, int iCatType,
                         String stCatData, boolean[] options, int ver, int var,
                         int iExpDays, boolean bTimeStart1st) {
    ReProduct = new String(stName);
    ReCust = new String(stUser);
    ReCatData = new String(stCatData);
    ReDays = iExpDays;
    ReCat = iCatType;
    ReVer = ver;
    ReSubVer = var;
    ReTemp = true;
    ReStart1 = bTimeStart1st;
    for (int i = 0; i < 8; i++)
      ReOption[i] = options[i];
  }

  /**
   * Set the license substitute parameters.
   * @param stName Product name
   * @param stUser User name
   * @param iCatType Category type
   * @param stCatData Category string
   * @param options Options
   * @param ver Major version number
   * @param var Minor version number
   */
  public void setPermSubstitute(String stName, String stUser, int iCatType,
                         String stCatData, boolean[] options, int ver, int var) {
    ReProduct = new String(stName);
    ReCust = new String(stUser);
    ReCatData = new String(stCatData);
    ReDays = 0;
    ReCat = iCatType;
    ReVer = ver;
    ReSubVer = var;
    ReStart1 = ReTemp = false;
    for (int i = 0; i < 8; i++)
      ReOption[i] = options[i];
  }


  /**
   * Set the substitute license's connection type
   * @param conntype Connection type.
   */
  public void setSubsituteConnection(int conntype) {
    if (conntype == NEVER || conntype == FIRST || conntype == ALWAYS ||
                             conntype == WHENEVER) {
      ReConnType = conntype;
    }
  }

  /**
   * Resets the connection type.
   * @param i Connection type.
   */
  void resetConnType(int i) {
    ConnType = i;
  }

  /**
   * Retrieve product name.
   * @return Product name
   */
  String getProduct() {
    return ReProduct;
  }

  /**
   * Retrieve customer name.
   * @return Customer name.
   */
  String getCustomer() {
    return ReCust;
  }

  /**
   * Retrueve category type.
   * @return Category type
   */
  int getCatType() {
    return ReCat;
  }

  /**
   * Retrieve category data.
   * @return Category data
   */
  String getCatData() {
    return ReCatData;
  }

  /**
   * Get the version number.
   * @return Version number
   */
  int getVersion() {
    return ReVer;
  }

  /**
   * Get the sub-version number.
   * @return Sub-version number
   */
  int getSubVersion() {
    return ReSubVer;
  }

  /**
   * Replacement for a time expire license.
   * @return Replacement for a time expire license.
   */
  boolean isTemp() {
    return ReTemp;
  }

  /**
   * Forced expire flag.
   * @return Forced expiration flag.
   */
  boolean forcedExpire() {
    return ExpireLicenseNow;
  }

  /**
   * Get number of days
   * @return Number of days.
   */
  int getExpDays() {
    return ReDays;
  }

  /**
   * Get today's date
   * @return Today's date.
   */
  long getToday() {
    return TodaysDateL;
  }

  /**
   * Get option
   * @param i Option referenciator.
   * @return Option status.
   */
  boolean getOption(int i) {
    return ReOption[i];
  }

  /**
   * Start the timer on 1st use?
   * @return Timer on 1st use?
   */
  boolean startOnFirstUse() {
    return ReStart1;
  }

  /**
   * Is network notification on?
   * @return Network notification status.
   */
  boolean netNotify() {
    return Notify;
  }

  /**
   * Get the network notification message.
   * @return Network notification message.
   */
  String getNotifyMsg() {
    return NotifyMsg;
  }

  /**
   * Return the socket string.
   * @return Socket string.
   */
  String getSocket() {
    return SocketStr;
  }

  /**
   * Return the normal connection type.
   * @return Normal connection type.
   */
  int getConnType() {
    return ConnType;
  }

  /**
   * Return the substitute connection type
   * @return Substitute connection type
   */
  int getConnTypeSub() {
    return ReConnType;
  }

  /**
   * Get the maximum number of connections allowed.
   * @return Maximum number of connections allowed.
   */
  int getConnLimit() {
    return ConnLimit;
  }

  /**
   * Does the license expire dure to connection number?
   * @return License expiration status due to number of connections.
   */
  boolean connExpire() {
    return ExpConn;
  }

  /**
   * Remind on each use?
   * @return Remind on each use?
   */
  boolean remind() {
    return Remind;
  }

  /**
   * Post a message?
   * @return Post a message?
   */
  boolean postMessage() {
    return Post;
  }

  /**
   * Return message title.
   * @return Message title.
   */
  String getMsgTitle() {
    return PostTitle;
  }

  /**
   * Return message text.
   * @return Message text.
   */
  String getMsgText() {
    return PostMsg;
  }

  /**
   * Return reminder message.
   * @return Reminder message.
   */
  String getRemindMsg() {
    return RemindMsg;
  }

  /**
   * Return remaining number of days.
   * @return Remaining number of days.
   */
  int getRemindCnt() {
    return RemindCnt;
  }

  /**
   * serverReplace();
   * @return License replacement?
   */
  boolean serverReplace() {
    return Replace;
  }

  /**
   * Use internet date?
   * @return Uset Internet date?
   */
  boolean serverRedate() {
    return DateServer;
  }

  boolean replaceLicense() {
    return ReplaceLicense;
  }

  /**
   * Return the bypass for the iternet session id
   * @return Bypass of the internet session id
   */
  boolean bypassInetSession() {
    return ByPass;
  }


  boolean writeBoolean(DataOutputStream out, boolean flag) {
    try {
      out.writeBoolean(flag);
    } catch (IOException e) {
      return false;
    }
    return true;
  }
  boolean writeShort(DataOutputStream out, short val) {
    try {
      out.writeShort(val);
    } catch (IOException e) {
      return false;
    }
    return true;
  }
  boolean writeInt(DataOutputStream out, int val) {
    try {
      out.writeInt(val);
    } catch (IOException e) {
      return false;
    }
    return true;
  }
  boolean writeLong(DataOutputStream out, long val) {
    try {
      out.writeLong(val);
    } catch (IOException e) {
      return false;
    }
    return true;
  }
  boolean writeText(DataOutputStream out, String text) {
    try {
      out.writeChars(text);
      out.writeChar(0x0D);
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  boolean writeSSData(DataOutputStream out) {
    boolean flag;
    // send socket string
    flag = writeText(out, SocketStr);
    // send connection type
    if (flag) flag = writeInt(out, ConnType);
    // send date server option
    if (flag) flag = writeBoolean(out, DateServer);
    // send notification data
      if (flag) flag = writeBoolean(out, Notify);
        if (flag && Notify) flag = writeText(out, NotifyMsg);
    if (flag) flag = writeBoolean(out, ExpConn);
      if (flag && ExpConn) flag = writeInt(out, ConnLimit);
    if (flag) flag = writeBoolean(out, Remind);
      if (flag && Remind) {
        flag = writeInt(out, RemindCnt);
        if (flag) flag = writeText(out, RemindMsg);
      }
    if (flag) flag = writeBoolean(out, Replace);
    if (flag) flag = writeInt(out, ReConnType);
    if (flag) flag = writeText(out, ReProduct);
    if (flag) flag = writeText(out, ReCust);
    if (flag) flag = writeShort(out, (short)ReVer);
    if (flag) flag = writeShort(out, (short)ReSubVer);
    for (int i = 0; i < 8 && flag; i++)
      flag = writeBoolean(out, ReOption[i]);
    if (flag) flag = writeInt(out, ReCat);
    if (flag && ReCat > 0) flag = writeText(out, ReCatData);
    if (flag) flag = writeBoolean(out, ReTemp);
    if (flag && ReTemp) flag = writeInt(out, ReDays);
    if (flag && ReTemp) flag = writeBoolean(out, ReStart1);

    return flag;
  }

  boolean readBoolean(DataInputStream in) {
    boolean data = false;
    try {
      data = in.readBoolean();
    } catch (IOException e) {
      System.out.println("read error");
    }
    return data;
  }
  short readShort(DataInputStream in) {
    short data = 0;
    try {
      data = in.readShort();
    } catch (IOException e) {
      System.out.println("read error");
    }
    return data;
  }
  int readInt(DataInputStream in) {
    int data = 0;
    try {
      data = in.readInt();
    } catch (IOException e) {
      System.out.println("read error");
    }
    return data;
  }
  long readLong(DataInputStream in) {
    long data = 0L;
    try {
      data = in.readLong();
    } catch (IOException e) {
      System.out.println("read error");
    }
    return data;
  }
  String readText(DataInputStream in) {
    char data = 0x0D;
    StringBuffer text = new StringBuffer(128);
    do {
      try {
        data = in.readChar();
      } catch (EOFException e) {
        break;
      } catch (IOException e) {
        System.out.println("read error");
        return null;
      }
      if (data != 0x0D) text.append(data);
    } while (data != 0x0D);
    return new String(text);
  }

  void loadSSData(DataInputStream in) {
    // read socket
    SocketStr = readText(in);
    // read connection type
    ConnType = readInt(in);
    // read date server option
    DateServer = readBoolean(in);
    // read notification data
      Notify = readBoolean(in);
        if (Notify) NotifyMsg = readText(in);
    ExpConn = readBoolean(in);
      if (ExpConn) ConnLimit = readInt(in);
    Remind = readBoolean(in);
      if (Remind) {
        RemindCnt = readInt(in);
        RemindMsg = readText(in);
      }
    Replace = readBoolean(in);
    ReConnType = readInt(in);
    ReProduct = readText(in);
    ReCust = readText(in);
    ReVer = readShort(in);
    ReSubVer = readShort(in);
    for (int i = 0; i < 8; i++)
      ReOption[i] = readBoolean(in);
    ReCat = readInt(in);
    if (ReCat > 0) ReCatData = readText(in);
    else ReCatData = new String("");
    ReTemp = readBoolean(in);
    if (ReTemp) ReDays = readInt(in);
    if (ReTemp) ReStart1 = readBoolean(in);
  }


  /**
   * Create an internet connection.
   * @param sessionId Session Verifier
   * @param encrypt Encrpytion.
   * @return true if the server acknowledged the session.
   */
  private boolean establishConnection(long sessionId, long encrypt) {
    Socket s;
    String hostStr, portStr = null;
    boolean flag = false;
    int col, portnum;

    col = SocketStr.indexOf(":");
    hostStr = SocketStr.substring(0, col);
    portStr = SocketStr.substring(col+1);
    try {
      portnum = Integer.parseInt(portStr);
    } catch (NumberFormatException e) {
      System.out.println("Port number is invalid.");
      return false;
    }

    try {
      if (DEBUG) trace("Connect to " + hostStr + " on port " + portnum);
      s = new Socket(hostStr, portnum);
      InetStreamOut = new SecureStreamOut(s.getOutputStream());
      InetStreamIn = new SecureStreamIn(s.getInputStream());
    } catch (UnknownHostException e) {
      System.out.println("Unknown host");
      return false;
    } catch (IOException e) {
      System.out.println("I/O error " + e.getMessage());
      return false;
    }

    try {
      s.setSoTimeout(IRTIMEOUT);
    } catch (SocketException e) {
      System.out.println("sock.setSoTimeout(IRTIMEOUT) failed");
      return false;
    }

    // send session id
    if (DEBUG) trace("Send session verifier..." +
        Long.toHexString(sessionId));
    String sessIdStr = Long.toHexString(sessionId);
    flag = InetStreamOut.writeScrambledText(sessIdStr, encrypt);

    // get acknowledgment
    String ack = InetStreamIn.readScrambledText(encrypt);
    if (ack == null) flag = false;
    if (DEBUG) trace("Recieved ack " + ack + " flag = " + flag);
    if (flag && ack.equals("exit")) {
      try {
        InetStreamIn.close();
        InetStreamOut.close();
      } catch (IOException e) {}
      flag = false;
    }
    if (flag && ack.equals(sessIdStr))
      return true;
    else
      return false;
  }

  void tell(String text, long sessid, long enc) {
    if (establishConnection(sessid, enc)) {
      InetStreamOut.writeScrambledText("tell", enc);
      InetStreamOut.writeScrambledText(text, enc);
    }
    // streams stay unset when no connection was ever opened
    if (InetStreamOut == null || InetStreamIn == null) return;
    try {
      InetStreamOut.close();
      InetStreamIn.close();
    } catch (IOException e) {
      System.out.println("tell() close error");
    }
  }

  private void trace(String st) {
    final SimpleDateFormat DF;

    DF = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
    String date = DF.format(new Date());
    System.out.println(date + " " + st);
  }

  boolean replaceLicense(DataOutputStream out, long sessid, long enc,
                            boolean break_on_return, long etime) {
    int commandint = -1;
    boolean flag = false;

    if (establishConnection(sessid, enc)) {
      // send command
      if (break_on_return)
        flag = InetStreamOut.writeScrambledText("repo1", enc);
      else
        flag = InetStreamOut.writeScrambledText("repo", enc);
      // send et time
      String etimeStr = Long.toHexString(etime);
      if (flag) flag = InetStreamOut.writeScrambledText(etimeStr, enc);
      // copy the typed records until the end marker (9)
      while (flag) {
        try {
          commandint = InetStreamIn.readInt();
        } catch (IOException e) {
          flag = false;
        }
        if (commandint == 9) break;
        if (!flag) break;
        if (commandint == 1) {
          try {
            out.writeShort(InetStreamIn.readShort());
          } catch (IOException e) {
            flag = false;
          }
        }
        if (commandint == 2) {
          try {
            out.writeInt(InetStreamIn.readInt());
          } catch (IOException e) {
            flag = false;
          }
        }
        if (commandint == 3) {
          try {
            out.writeLong(InetStreamIn.readLong());
          } catch (IOException e) {
            flag = false;
          }
        }
        if (commandint == 4) {
          try {
            out.writeChars(InetStreamIn.readText());
            out.writeChar(0x0D);
          } catch (IOException e) {
            flag = false;
          }
        }
      }

      InetStreamOut.writeScrambledText(String.valueOf(flag), enc);

      try {
        InetStreamOut.close();
        InetStreamIn.close();
      } catch (IOException e) {
        System.out.println("replaceLicense() close error");
      }
    }

    return flag;
  }

  boolean validate(long sessid, long enc) {
    boolean flag;
    int commandint, bitfield;

    flag = establishConnection(sessid, enc);

    if (!flag) {
      // connection error notification
      if (Notify) {
        PostTitle = new String("Internet Connection Error");
        PostMsg = NotifyMsg;
        Post = true;
      }
      // resp to connection flag
      if (ConnType == WHENEVER)
        ByPass = true;
      else
        ByPass = false;
      return ByPass;
    }

    flag = InetStreamOut.writeScrambledText("ready", enc);
    // wait for the response
    while (flag) {
      commandint = 0;
      try {
        commandint = InetStreamIn.readInt();
      } catch (IOException e) {
        flag = false;
      }

      if (!flag) break;

      if (flag && commandint == 99) break;

      switch (commandint) {

        case 0:
          long date = 0L;
          try {
            date = InetStreamIn.readLong();
          } catch (IOException e) {
            flag = false;
          }
          if (!flag)
            Post = true;
          else
            TodaysDateL = date;
          break;

        case 1:
          ReProduct = InetStreamIn.readScrambledText(enc);
          if (ReProduct == null) flag = false;
          break;

        case 2:
          ReCust = InetStreamIn.readScrambledText(enc);
          if (ReCust == null) flag = false;
          break;

        case 3:
          ReCatData = InetStreamIn.readScrambledText(enc);
          if (ReCatData == null) flag = false;
          break;

        case 4:
          try {
            ReCat = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          break;

        case 5:
          try {
            ReVer = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          break;

        case 6:
          try {
            ReSubVer = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          break;

        case 7:
          try {
            ReDays = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          if (ReDays == 0) ReTemp = false;
          else ReTemp = true;
          break;

        case 8:
          bitfield = 0;
          try {
            bitfield = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          for (int i = 0; i < 8; i++) {
            if ((bitfield & 0x01) == 0x01)
              ReOption[i] = true;
            else
              ReOption[i] = false;
            bitfield = bitfield >> 1;
          }
          break;

        case 9:
          try {
            ConnType = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          break;

        case 10:
          ExpireLicenseNow = true;
          break;

        case 11:
          ReplaceLicense = true;
          break;

        case 19:
          try {
            ReConnType = InetStreamIn.readInt();
          } catch (IOException e) {
            flag = false;
          }
          break;

        case 20:
          PostTitle = InetStreamIn.readScrambledText(enc);
          PostMsg = InetStreamIn.readScrambledText(enc);
          if (PostTitle == null || PostMsg == null)
            flag = false;
          else
            Post = true;
          break;

        default:
          flag = false;
          break;
      }

      if (commandint > 0 && commandint < 10) Replace = true;
    }

    InetStreamOut.writeScrambledText(String.valueOf(flag), enc);

    try {
      InetStreamIn.close();
      InetStreamOut.close();
    } catch (IOException e) {
      flag = false;
    }
    return flag;
  }
}
