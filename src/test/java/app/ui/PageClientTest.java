/*
 * Runs the MIDlet against a local HTTP server that answers page bytes by path, reached through the
 * app_ui_url property in a temporary JAD file. The test walks from the start page to a form, sends
 * it, and lands on an echo page. It checks the order of GET requests and the layout of the posted
 * message. It then returns to the stored start page without a new request and launches the game
 * through the empty target.
 */
package app.ui;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.ralrirel.CalibrationCanvas;
import de.ralrirel.fishies.Phone;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class PageClientTest {

  final List<String> requests = new ArrayList<String>();
  byte[] posted;

  /**
   * Gives the bytes the server answers for each path; null answers 404, which fetch turns into no
   * page.
   */
  byte[] page(String target) throws IOException {
    if (target.equals("start")) {
      // This is the start page, id 1. Item one targets form with tag type 1; item two, Play, has
      // the empty target and tag type 2.
      return PageBytes.canvas(1, "start").item(5, 0, 0, "form", "Fill in the form", 0, 1)
          .item(5, 0, 0, "", "Play", 0, 2).bytes();
    }
    if (target.equals("form")) {
      PageBytes form = new PageBytes();
      // A type 8 page, id 2, titled form, written field by field.
      form.writeByte(8);
      form.writeInt(2);
      form.writeUTF("form");
      form.writeShort(0);
      form.writeByte(3);
      form.writeByte(7); // a text field "name" with its label and text
      form.writeUTF("name");
      form.writeByte(3);
      form.writeUTF("Name");
      form.writeUTF("Ada");
      form.writeByte(TextField.ANY);
      form.writeByte(20);
      // The Send item posts the fields and loads echo- followed by the name field's text, so the
      // next request is echo-Ada.
      form.writeByte(3); // an empty field, left out of the payload
      form.writeUTF("note");
      form.writeByte(6);
      form.writeUTF("Send");
      form.writeByte(2);
      form.writeUTF("echo-");
      form.writeUTF("\0name");
      return form.bytes();
    }
    if (target.equals("echo-Ada")) {
      // Its text is resource 0, Ada. Its target, start, is already among the loaded pages.
      return PageBytes.canvas(3, "echo-Ada", "Ada").item(5, 0, 0, "start", "\0" + "0", 0, 1).bytes();
    }
    return null;
  }

  @Test
  public void pagesShowTheirTargetsPostTheFormAndTheEmptyTargetStartsTheGame() throws Exception {
    // Port 0 picks a free port, which is read back when the property is written.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        byte[] answer = new byte[0];
        // POST bodies are kept for the message checks. GET paths, less the leading slash, are
        // recorded and answered.
        if (exchange.getRequestMethod().equals("POST")) {
          posted = exchange.getRequestBody().readAllBytes();
        } else {
          String target = exchange.getRequestURI().getPath().substring(1);
          requests.add(target);
          answer = page(target);
        }
        // A length of -1 means no body, which the 404 and the empty POST answer both need.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.length == 0 ? -1 : answer.length);
        if (answer != null) {
          exchange.getResponseBody().write(answer);
        }
        exchange.close();
      }
    });
    server.start();
    File jad = File.createTempFile("pages", ".jad");
    jad.deleteOnExit();
    FileWriter writer = new FileWriter(jad);
    writer.write("app_ui_url: http://localhost:" + server.getAddress().getPort() + "/\n");
    writer.close();

    Phone.start("--propertiesjad", jad.getPath());
    Phone.await(FormBuilder.class);
    Phone.key(Canvas.KEY_NUM1);
    Phone.await(Form.class);
    Phone.command("Send");
    FormBuilder echo = Phone.await(FormBuilder.class);
    assertEquals("[start, form, echo-Ada]", requests.toString());

    DataInputStream message = new DataInputStream(new ByteArrayInputStream(posted));
    // The post follows GsWrapMidlet.send: short type 2, the form's page id 2, channel 0 and a
    // short payload length. The length is the whole post less the 12-byte header (2 + 4 + 4 + 2).
    // UTF pairs follow: the action with the pressed command, then each non-empty field's name and
    // text.
    assertEquals(2, message.readShort());
    assertEquals(2, message.readInt());
    assertEquals(0, message.readInt());
    assertEquals(posted.length - 12, message.readShort());
    assertEquals("_action", message.readUTF());
    assertEquals("Send", message.readUTF());
    assertEquals("name", message.readUTF());
    assertEquals("Ada", message.readUTF());
    assertEquals(0, message.available());

    // back to the loaded start page, which is not fetched again, and on to the game
    Phone.key(Canvas.KEY_NUM1);
    // Waiting until the echo page is gone keeps the next await from returning the echo page,
    // itself a FormBuilder.
    while (Phone.current() == echo) {
      Phone.sleep(20);
    }
    Phone.await(FormBuilder.class);
    // Key 2 picks Play, whose empty target launches the game.
    Phone.key(Canvas.KEY_NUM2);
    Phone.await(CalibrationCanvas.class);
    assertEquals(3, requests.size());
    server.stop(0);
  }
}
