package com.alvibex.lic;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Data output stream of a license server connection. */
class SecureStreamOut extends DataOutputStream {

  /**
   * Constructor.
   * @param out Underlying stream.
   */
  SecureStreamOut(OutputStream out) {
    super(out);
  }

  /**
   * Write a scrambled text: its length, then each char XORed with 16 bits of enc taken in turn.
   * @param text Text to send.
   * @param enc Scramble key.
   * @return false when the stream fails.
   */
  boolean writeScrambledText(String text, long enc) {
    try {
      writeInt(text.length());
      for (int i = 0; i < text.length(); i++)
        writeChar(text.charAt(i) ^ (int)(enc >>> (16 * (i % 4))));
      flush();
    } catch (IOException e) {
      return false;
    }
    return true;
  }
}
