package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

/**
 * The page service's client. A page is its type byte (the decoder registered for it), an int page
 * id, then the data its decoder reads. Once the pages are done, or when there are none, the game
 * is launched, once.
 */
public class GsWrapMidlet implements PageListener {

  /**
   * Shared by every load thread: each fetched page is kept here, so a later target with the same
   * title is shown again without a new request.
   */
  private static Vector pages = new Vector();
  /**
   * Set once by startGame, so the host exits only on the first launch.
   */
  private static boolean launched = false;
  private String url;
  private ByteArrayOutputStream messages = new ByteArrayOutputStream();
  /**
   * Counts the loads asked for; a load thread launches the game only while its number is still the
   * latest.
   */
  private int loads;

  private GsWrapMidlet(String url) {
    this.url = url;
  }

  /**
   * The service address comes from the app property app_ui_url. The display is made here, on the
   * MIDlet's thread, before the pages' threads and the host could make one each.
   */
  public static void launch() {
    Display.getDisplay(DisplayHelper.midlet);
    DisplayHelper.client = new GsWrapMidlet(DisplayHelper.midlet.getAppProperty("app_ui_url"));
  }

  public static void loadStartPage() {
    ((GsWrapMidlet) DisplayHelper.client).getLoader().load(0, "start");
  }

  public static void destroyMidlet() {
    DisplayHelper.midlet.notifyDestroyed();
  }

  /**
   * Returns the loaded page whose title is target, or null.
   */
  public static Object lookupPage(String target) {
    for(int i = 0 ; i < pages.size() ; i++) {
      byte[] page = (byte[]) pages.elementAt(i);
      // The title is read past the five-byte head of type byte and int page id.
      if(target.equals(DisplayHelper.getPage(page[0]).readTitle(page, 5, page.length - 5))) {
        return page;
      }
    }
    return null;
  }

  /**
   * Kept until flush as a short type, an int page id, an int channel, a short payload length and
   * the payload.
   */
  public synchronized void send(short type, int pageId, int channel, byte[] payload) {
    try {
      DataOutputStream out = new DataOutputStream(messages);
      out.writeShort(type);
      out.writeInt(pageId);
      out.writeInt(channel);
      // The length takes two bytes, so a payload must stay under 65536 bytes to be read back.
      out.writeShort(payload.length);
      out.write(payload);
    } catch (IOException e) {
    }
  }

  /**
   * Posts the kept messages to the service address in one request.
   */
  public synchronized void flush() {
    byte[] body = messages.toByteArray();
    // The buffer is emptied before posting, so the messages of a failed request are not posted
    // again.
    messages.reset();
    HttpConnection connection = null;
    try {
      connection = (HttpConnection) Connector.open(url);
      connection.setRequestMethod(HttpConnection.POST);
      OutputStream out = connection.openOutputStream();
      out.write(body);
      out.close();
      // Reading the response code sends the request and waits for the answer; the code itself is
      // not used.
      connection.getResponseCode();
    } catch (Exception e) {
    }
    // This catch also covers a connection that was never opened.
    try { connection.close(); } catch (Exception e) { }
  }

  public GsWrapMidlet getLoader() {
    return this;
  }

  /**
   * Shows a page, or the page a target names, on a thread of its own, as the decoder blocks until
   * the page is answered. The empty target, or a page that cannot be had or read, launches the
   * game, and so does a page answered while no other load was asked for.
   */
  public void load(final int channel, final Object page) {
    final int load;
    synchronized(this) {
      // Taken under the lock, so two loads never share a number.
      load = ++loads;
    }
    new Thread(new Runnable() {
      public void run() {
        // A byte array is an already-loaded page; a String is a target to fetch.
        byte[] data = page instanceof byte[] ? (byte[]) page : fetch((String) page);
        // Fewer than five bytes leaves no full head, so nothing is shown.
        PageDecoder decoder = null == data || data.length < 5 ? null : DisplayHelper.getPage(data[0]);
        if(null != decoder) {
          // Only fetched pages are added, so a page passed in is not kept twice.
          if(data != page) {
            pages.addElement(data);
          }
          // Big-endian id from bytes 1 to 4: 0, 0, 1, 2 gives 258.
          int pageId = (data[1] & 0xff) << 24 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 8 | (data[4] & 0xff);
          decoder.jumpPage(data[0], pageId, channel, data, 5, data.length - 5);
        }
        // Activating an item calls load before releasing its page, so when jumpPage returns loads
        // has moved on and only the newest thread launches.
        if(load == loads) {
          startGame();
        }
      }
    }).start();
  }

  /**
   * Static and synchronized, so two threads arriving together still exit the host once.
   */
  private static synchronized void startGame() {
    if(!launched) {
      launched = true;
      DisplayHelper.instance.exit();
    }
  }

  // GET of address + target; null for the empty target, no address or a failed request
  private byte[] fetch(String target) {
    // Without the app_ui_url property, or for the empty target, no request is made.
    if(null == url || target.length() == 0) {
      return null;
    }
    byte[] page = null;
    HttpConnection connection = null;
    try {
      connection = (HttpConnection) Connector.open(url + target);
      // Any other status returns null, which launches the game.
      if(connection.getResponseCode() == HttpConnection.HTTP_OK) {
        InputStream in = connection.openInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int count;
        while((count = in.read(buffer)) > 0) {
          bytes.write(buffer, 0, count);
        }
        in.close();
        page = bytes.toByteArray();
      }
    } catch (Exception e) {
    }
    try { connection.close(); } catch (Exception e) { }
    return page;
  }

  /**
   * A text of the marker \0 and an index stands for that resource of the context: "\0" + "1" gives
   * the second. Any other text comes back as it is.
   */
  public String resolveText(String text, Object context, Object unused) {
    if(text.startsWith("\0")) {
      return ((Object[]) context)[Integer.parseInt(text.substring(1))].toString();
    }
    return text;
  }
}
