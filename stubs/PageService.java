/*
 * Stand-in for the page service, which cannot be had here: a plain Java SE server on this machine
 * that serves three pages to the MIDlet's page client (app.ui) and prints the messages it posts.
 * Run: java stubs/PageService.java [port]   (8765 by default, as the JAD names)
 *
 * GET /<target> answers a page: its type byte (10 canvas, 8 form), an int page id, then its data.
 * POST / carries messages: short type, int page id, int channel, short length, payload.
 *   start  canvas: 1 opens the form, 2 starts the game (the empty target)
 *   form   form:   a text field "name" and the command Send, whose target is echo
 *   echo   canvas: shows the last posted name through a resource; 1 back to start, 2 the game
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

public class PageService {

  static String lastName = "";

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", PageService::handle);
    server.start();
    System.out.println("page service stand-in on http://localhost:" + port + "/");
  }

  static void handle(HttpExchange exchange) throws IOException {
    byte[] answer = new byte[0];
    int status = 200;
    if ("POST".equals(exchange.getRequestMethod())) {
      printMessages(exchange.getRequestBody().readAllBytes());
    } else {
      String target = exchange.getRequestURI().getPath().substring(1);
      System.out.println("GET " + target);
      answer = page(target);
      if (answer == null) {
        status = 404;
        answer = new byte[0];
      }
    }
    exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }

  static void printMessages(byte[] body) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
    while (in.available() > 0) {
      StringBuilder line = new StringBuilder("message type " + in.readShort() + ", page " + in.readInt()
          + ", channel " + in.readInt() + ":");
      byte[] payload = new byte[in.readShort()];
      in.readFully(payload);
      DataInputStream fields = new DataInputStream(new ByteArrayInputStream(payload));
      while (fields.available() > 0) {
        String name = fields.readUTF();
        String value = fields.readUTF();
        line.append(' ').append(name).append('=').append(value);
        if (name.equals("name")) {
          lastName = value;
        }
      }
      System.out.println(line);
    }
  }

  static byte[] page(String target) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    if (target.equals("form")) {
      out.writeByte(8);
      out.writeInt(2);
      out.writeUTF("form");
      out.writeShort(0);
      out.writeByte(3);
      out.writeByte(2);
      out.writeUTF("Tell the service your name:");
      out.writeByte(7);
      out.writeUTF("name");
      out.writeByte(1);
      out.writeUTF("Name");
      out.writeByte(0); // TextField.ANY
      out.writeByte(20);
      out.writeByte(6);
      out.writeUTF("Send");
      out.writeByte(1);
      out.writeUTF("echo");
    } else if (target.equals("start") || target.equals("echo")) {
      boolean start = target.equals("start");
      out.writeByte(10);
      out.writeInt(start ? 1 : 3);
      out.writeUTF(target);
      out.writeByte(1);
      out.writeUTF(lastName);
      out.writeByte(1); // layout: footer height, then fill, background, progress and arrow colours
      out.writeShort(20);
      out.write(new byte[] {(byte) 0x6f, (byte) 0xff, 0, 0x1c, 0, (byte) 0xe0, (byte) 0x92});
      textItem(out, 2, "", start ? "Welcome" : "Echo", 0, 0);
      textItem(out, 5, "", start ? "Before the aquarium opens, the page service has a word for you."
          : "The service got your name:", 0, 0);
      if (!start) {
        textItem(out, 5, "", "\0" + "0", 0, 0);
      }
      textItem(out, 5, start ? "form" : "start", start ? "Tell us your name" : "Back to the start", 16, 1);
      textItem(out, 5, "", "Open the aquarium", 16, 2);
    } else {
      return null;
    }
    return bytes.toByteArray();
  }

  // one item record: tag, the common fields of app.ui.PageItem, then those of app.ui.TextItem
  static void textItem(DataOutputStream out, int tag, String target, String text, int iconWidth, int tagType)
      throws IOException {
    out.writeByte(tag);
    out.writeShort(tag == 2 ? 20 : 0);
    out.write(new byte[] {2, 2, 2, 2});
    out.write(new byte[] {(byte) 0xff, 0, (byte) 0xff, (byte) (tagType > 0 ? 1 : 0), 0});
    out.write(new byte[] {(byte) 0x9f, 0, 0x03, 0, 1, 0});
    out.writeUTF(target);
    out.writeUTF(text);
    out.writeByte(8); // wrapping on, system font, small
    out.writeShort(iconWidth);
    out.writeByte(tagType);
    if (tagType == 1) {
      out.writeUTF("1");
    }
  }
}
