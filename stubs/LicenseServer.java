/*
 * Stand-in for the license server, which can't be had here. It always refuses: for every
 * connection it reads the scrambled session id, answers "exit" scrambled with the seed (the
 * refusal that InternetSet.establishConnection reads) and closes the connection. It never
 * validates, replaces or dates a license. It runs until stopped.
 */
package com.alvibex.lic;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** License server stand-in that refuses every session. */
public class LicenseServer {

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.out.println("Arguments to LicenseServer are: [Port] [Seed Key]");
      System.exit(0);
    }
    int port = Integer.parseInt(args[0]);
    long seed = Long.parseLong(args[1]);
    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"))) {
      System.out.println("License server stand-in on localhost:" + port + ", refusing every session.");
      while (true) {
        try (Socket s = server.accept()) {
          s.setSoTimeout(InternetSet.IRTIMEOUT);
          SecureStreamIn in = new SecureStreamIn(s.getInputStream());
          SecureStreamOut out = new SecureStreamOut(s.getOutputStream());
          System.out.println("Refused session " + in.readScrambledText(seed));
          out.writeScrambledText("exit", seed);
        } catch (IOException e) {
          System.out.println("Connection error " + e.getMessage());
        }
      }
    }
  }
}
