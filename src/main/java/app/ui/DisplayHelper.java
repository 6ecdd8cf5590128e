/*
 * Static helpers shared by the UI: a table of page decoders keyed by page type, a stack that
 * decides which Displayable the MIDlet's Display shows, one-time start and shutdown hooks,
 * full-screen and platform-request wrappers, base64 lookup tables and stream utilities. midlet
 * must be set before any method that uses the MIDlet or its Display.
 */
package app.ui;

import de.ralrirel.fishies.Main;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DisplayHelper {
  public static MIDlet midlet;
  public static int magicNumber = 31837;

  public static PageListener client;

  private static Hashtable decodersByType = new Hashtable();
  private static Stack displayStack = new Stack();
  public static DisplayHelper instance = new DisplayHelper();

  public static boolean started = false;
  public static boolean stopping = false;

  private static Displayable current;
  private static int depth;

  private static boolean shown;

  private static byte[] skipBuffer = new byte[32];

  /**
   * FormPage.register(8) maps page type 8 to a FormPage decoder in decodersByType.
   */
  public static void startServices() {
    GsWrapMidlet.launch();
    Timer.register(10);
    FormPage.register(8);
  }

  public static void stopServices() {
    GsWrapMidlet.loadStartPage();
  }

  /**
   * Synchronized and guarded by both flags, so the destroy call happens at most once and only
   * after start has set started.
   */
  public static synchronized void shutdown() {
    if(started && !stopping) {
      stopping = true;
      GsWrapMidlet.destroyMidlet();
    }
  }
  
  /**
   * A second registration for the same type replaces the first; getPage returns null for a type
   * never registered.
   */
  public static void registerPage(int pageType, PageDecoder handler) {
    decodersByType.put(new Integer(pageType), handler);
  }
  
  public static PageDecoder getPage(int pageType) {
    return (PageDecoder) decodersByType.get(new Integer(pageType));
  }
  
  /**
   * At depth 0 the displayable is shown at once and becomes current; at any greater depth it is
   * only pushed, to be shown later by popDisplayable.
   */
  public static void showDisplayable(Display display, Displayable displayable) {
    shown = true;
    if(depth == 0) {
      current = displayable;
      Display.getDisplay(midlet).setCurrent(displayable);
    } else {
      displayStack.push(displayable);
    }
  }

  public static void reset() {
    depth = 0;
    current = null;
    displayStack.removeAllElements();
  }
  
  /**
   * An Alert on top of the stack is shown in front of the displayable beneath it, which is popped
   * too, so an alert must be pushed after the screen it returns to. With an empty stack nothing is
   * shown and current stays null; depth drops in every case.
   */
  public static void popDisplayable() {
    Display display = Display.getDisplay(midlet);
    current = null;
    if(!displayStack.empty()) {
      current = (Displayable) displayStack.pop();
      if(current instanceof Alert) {
        Alert alert = (Alert) current;
        current = (Displayable) displayStack.pop();
        display.setCurrent(alert, current);
      } else {
        display.setCurrent(current);
      }
    }
    --depth;
  }
  
  /**
   * Gives false without trying when microedition.platform contains one specific device identifier;
   * any Throwable from setFullScreenMode also gives false.
   */
  public static boolean enableFullScreen(Canvas canvas) {
    String platform = System.getProperty("microedition.platform");
    if(null != platform && platform.indexOf("Nokia6600") != -1) {
      return false;
    }
    try {
      canvas.setFullScreenMode(true);
      return true;
    } catch (Throwable e) {
    }
    return false;
  }

  /**
   * MIDlet.platformRequest returns true when the MIDlet must exit before the request is served, so
   * it is then destroyed; false is returned only when the call threw.
   */
  public static boolean platformRequest(String url) {
    try {
      if(midlet.platformRequest(url)) {
        midlet.notifyDestroyed();
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static void showError(String message, Throwable error) {
    Alert alert = new Alert("error", message, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    Display.getDisplay(midlet).setCurrent(alert);
  }

  public static DataInputStream dataStream(byte[] buffer, int offset, int length) {
    return new DataInputStream(new ByteArrayInputStream(buffer, offset, length));
  }

  public void start() {
    if(!started) {
      started = true;
      startServices();
      stopServices();
    }
  }

  public void exit() {
    ((Main) midlet).launch();
  }

  public final static char[] base64Alphabet = new char[64];
  public final static byte[] base64Decode;

  static {
    int index = 0;
    for(char c = 'A' ; c <= 'Z' ; ++c) {
      base64Alphabet[index++] = c;
    }
    for(char c = 'a' ; c <= 'z' ; ++c) {
      base64Alphabet[index++] = c;
    }
    for(char c = '0' ; c <= '9' ; ++c) {
      base64Alphabet[index++] = c;
    }

    base64Alphabet[index++] = '+';
    base64Alphabet[index++] = '/';

    // Reverse table for ASCII 0..127: each base64 character maps to its 6-bit value ('A' 0, 'a'
    // 26, '/' 63) and every other entry stays -1.
    base64Decode = new byte[128];

    for(int i = 0; i < base64Decode.length; i++) {
      base64Decode[i] = -1;
    }
    
    for(int i = 0; i < 64; i++) {
        base64Decode[base64Alphabet[i]] = (byte) i;
    }
  }

  /**
   * Reads into the shared 32-byte scratch buffer in blocks, so 70 bytes take reads of 32, 32 and
   * 6; readFully throws EOFException if input ends first.
   */
  public static final void skipBytes(DataInput input, int count) throws IOException {
    while(count > 0) {
      int block = Math.min(count, skipBuffer.length);
      input.readFully(skipBuffer, 0, block);
      count -= block;
    }
  }
}
