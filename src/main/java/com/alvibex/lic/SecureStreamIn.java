package com.alvibex.lic;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Data input stream of a license server connection. */
class SecureStreamIn extends DataInputStream {

  /**
   * Constructor.
   * @param in Underlying stream.
   */
  SecureStreamIn(InputStream in) {
    super(in);
  }

  /**
   * Read a scrambled text, as SecureStreamOut.writeScrambledText writes it.
   * @param enc Scramble key.
   * @return The text, or null when the stream fails.
   */
  String readScrambledText(long enc) {
    StringBuilder text = new StringBuilder();
    try {
      int length = readInt();
      for (int i = 0; i < length; i++)
        text.append((char)(readChar() ^ (int)(enc >>> (16 * (i % 4)))));
    } catch (IOException e) {
      return null;
    }
    return text.toString();
  }

  /**
   * Read a text: its chars up to char 0x0D.
   * @return The text.
   */
  String readText() throws IOException {
    StringBuilder text = new StringBuilder();
    for (char c = readChar(); c != 0x0D; c = readChar())
      text.append(c);
    return text.toString();
  }
}
