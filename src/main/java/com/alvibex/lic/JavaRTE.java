package com.alvibex.lic;

import java.io.File;

/** Runtime helpers: files under the program's root folder. */
public final class JavaRTE {

  /**
   * Path of a file in a folder under the root folder, the folder the program is started in.
   * @param dir Folder under the root folder.
   * @param file File name.
   * @return Path of the file, or null when there is no such file.
   */
  public static String getRootedFilespec(String dir, String file) {
    File f = new File(new File(System.getProperty("user.dir"), dir), file);
    return f.isFile() ? f.getPath() : null;
  }
}
