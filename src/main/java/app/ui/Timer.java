package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Shows canvas pages and blocks the caller until one of their items is activated.
 */
public class Timer implements PageDecoder {

  public static void register(int pageType) {
    // Pages of this type are then shown by a new Timer.
    DisplayHelper.registerPage(pageType, new Timer());
  }

  private Timer() {
  }

  public String readTitle(byte[] data, int offset, int length) {
    return FormPage.title(data, offset, length);
  }

  /**
   * Data: a UTF title, a byte count of UTF resource strings, then the records that
   * FormBuilder.readPage reads.
   */
  public void jumpPage(int pageType, int pageId, int channel, byte[] data, int offset, int length) {
    try {
      DataInputStream in = DisplayHelper.dataStream(data, offset, length);
      // The title is skipped here; readTitle reads it.
      in.readUTF();
      // The resource count is a single signed byte.
      String[] resources = new String[in.readByte()];
      for(int i = 0 ; i < resources.length ; i++) {
        resources[i] = in.readUTF();
      }
      FormBuilder page = FormBuilder.readPage(in, resources);
      Display.getDisplay(DisplayHelper.midlet).setCurrent(page);
      // Blocks this load's thread until an item releases the page.
      page.awaitReady();
    }
    catch (IOException e) {
    }
  }
}
