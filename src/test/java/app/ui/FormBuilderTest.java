/*
 * Checks FormBuilder pages built from PageBytes item records. Down and up move the selection or
 * scroll the view. Keys the main items leave unhandled toggle a side list whose items wrap and
 * activate by digit. Text items wrap and break lines, and a broken page shows a message. The
 * helpers read a page with the single resource Ada, sample a pixel at column 0, press keys by game
 * action and check whether a thread waiting on the page is released.
 */
package app.ui;

import static org.junit.Assert.*;

import de.ralrirel.fishies.Phone;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormBuilderTest {

  /**
   * Colour bytes in the RRRGGGBB form that PageItem.decodeColor reads: 0xe0 decodes to 0xff0000,
   * 0x1c to 0x00ff00 and 0x03 to 0x0000ff.
   */
  static final int RED = 0xe0, GREEN = 0x1c, BLUE = 0x03;

  @BeforeClass
  public static void start() {
    Phone.start();
  }

  static FormBuilder read(PageBytes records) {
    byte[] bytes = records.bytes();
    // Every page here gets the one resource Ada, so a text of the marker and index 0 shows as Ada,
    // as the text test checks.
    return FormBuilder.readPage(DisplayHelper.dataStream(bytes, 0, bytes.length), new Object[] {"Ada"});
  }

  /** Paints the page and returns the colour of the pixel at the left of row y. */
  static int paint(FormBuilder page, int y) {
    Image screen = Image.createImage(page.getWidth(), page.getHeight());
    page.paint(screen.getGraphics());
    int[] pixel = new int[1];
    screen.getRGB(pixel, 0, 1, 0, y, 1, 1);
    // The mask drops the alpha byte, so results compare with plain RGB values.
    return pixel[0] & 0xffffff;
  }

  /** Whether a thread waiting for the page is released within the given time. */
  static boolean released(final FormBuilder page, long millis) throws InterruptedException {
    // awaitReady blocks, so it runs on its own thread; a thread still alive after the join's time
    // limit means the page was not released.
    Thread waiting = new Thread(new Runnable() {
      public void run() {
        page.awaitReady();
      }
    });
    waiting.start();
    waiting.join(millis);
    return !waiting.isAlive();
  }

  static final int WHITE = 0xffffff;

  static void press(FormBuilder page, int action) {
    // The key code comes from getKeyCode, so the test does not depend on which key the canvas maps
    // to the action.
    page.keyPressed(page.getKeyCode(action));
  }

  @Test
  public void downMovesTheSelectionThenScrollsTheViewAndUpScrollsBack() throws IOException {
    PageBytes records = new PageBytes();
    // The items are half, half and a whole view high. Only the first, red, has tag type 0. Their
    // focused background byte 0xff decodes to white.
    records.item(5, -50, RED, "", "", 0, 0).item(5, -50, GREEN, "b", "", 0, 1).item(5, -100, BLUE, "c", "", 0, 1);
    FormBuilder page = read(records);
    int bottom = page.getHeight() - 1;
    // Red fills the top half and green the bottom half, so the last row starts green.
    assertEquals(0x00ff00, paint(page, bottom));
    press(page, Canvas.DOWN);
    // The first down selects the green item without scrolling, so its focused white background
    // reaches the last row.
    assertEquals(WHITE, paint(page, bottom));
    press(page, Canvas.DOWN);
    // The second down scrolls instead of selecting, so the unfocused blue item comes into the last
    // row.
    assertEquals(0x0000ff, paint(page, bottom));
    assertEquals(0xff0000, paint(page, 0));
    press(page, Canvas.UP);
    // Up scrolls back first, so the focused green item is at the bottom again.
    assertEquals(WHITE, paint(page, bottom));
  }

  @Test
  public void unhandledKeysToggleSideModeWhoseItemsWrapAndActivateByDigit() throws Exception {
    PageBytes records = new PageBytes();
    // Tag 2 is a 20-pixel footer, tag 5 a main text item and tag 3 the side items; the second side
    // item has tag type 2.
    records.item(2, 20, 0, "", "footer", 0, 0).item(5, 0, 0, "", "text", 0, 0);
    records.item(3, 0, RED, "", "one", 0, 0).item(3, 0, GREEN, "", "two", 0, 2);
    FormBuilder page = read(records);
    // Each side item is one default-font line, stacked just above the footer: with a 320-pixel
    // page and a 16-pixel font, two is row 299 and one is row 283.
    int two = page.getHeight() - 21;
    int one = two - Font.getDefaultFont().getHeight();
    assertEquals(0, paint(page, one));
    // The main text item leaves 9 unhandled, so it turns side mode on, which focuses the first
    // side item.
    page.keyPressed(Canvas.KEY_NUM9);
    assertEquals(WHITE, paint(page, one));
    assertEquals(0x00ff00, paint(page, two));
    press(page, Canvas.DOWN);
    assertEquals(0xff0000, paint(page, one));
    assertEquals(WHITE, paint(page, two));
    // Down from the last side item wraps to the first.
    press(page, Canvas.DOWN);
    assertEquals(WHITE, paint(page, one));
    // Up from the first side item wraps to the last.
    press(page, Canvas.UP);
    assertEquals(WHITE, paint(page, two));
    // Moving the selection alone releases no waiting thread.
    assertFalse(released(page, 2000));
    // Digit 2 activates the second side item. Its positive tag type makes PageItem.activate load
    // its label and signal the page ready.
    page.keyPressed(Canvas.KEY_NUM2);
    assertTrue(released(page, 10000));

    // with no main items, digits, down and fire outside side mode are unhandled too
    records = new PageBytes();
    records.item(2, 20, 0, "", "footer", 0, 0).item(3, 0, GREEN, "", "two", 0, 2);
    page = read(records);
    // Here each of these keys flips side mode, so the single side item alternates between white
    // when focused and black.
    page.keyPressed(Canvas.KEY_NUM1);
    assertEquals(WHITE, paint(page, two));
    press(page, Canvas.DOWN);
    assertEquals(0, paint(page, two));
    press(page, Canvas.DOWN);
    assertEquals(WHITE, paint(page, two));
    press(page, Canvas.DOWN);
    press(page, Canvas.FIRE);
    assertEquals(WHITE, paint(page, two));
  }

  static PageItem item(String text, int style, int width) throws IOException {
    PageBytes record = new PageBytes();
    record.item(5, 0, 0, "", text, style, 0);
    byte[] bytes = record.bytes();
    // Reads one item record and lays it out in a 200 by 200 parent with the given fixed width (0
    // lets it size itself), so height and width are the values after layout.
    PageItem item = FormBuilder.readItem(DisplayHelper.dataStream(bytes, 0, bytes.length), new Object[] {"Ada"});
    item.setBounds(200, 200, width);
    item.layout();
    return item;
  }

  @Test
  public void textItemsWrapAtSpacesWhenAskedBreakAtNewlinesAndShowResources() throws IOException {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int line = font.getHeight();
    int width = font.stringWidth("aaa bbb") + 1;
    // The width fits "aaa bbb" plus one pixel. Style 8 wraps at spaces, giving two lines; style 0
    // keeps one line, yet a newline still breaks it.
    assertEquals(2 * line, item("aaa bbb ccc", 8, width).height);
    assertEquals(line, item("aaa bbb ccc", 0, width).height);
    assertEquals(2 * line, item("aaa\nb", 0, width).height);
    assertEquals(font.stringWidth("Ada"), item("\0" + "0", 0, 0).width);
  }

  @Test
  public void aBrokenPageIsShownAsAMessage() throws IOException {
    PageBytes records = new PageBytes();
    // A lone tag byte cuts the record off before its fields, so reading the page fails.
    records.writeByte(5);
    FormBuilder page = read(records);
    Image screen = Image.createImage(page.getWidth(), page.getHeight());
    page.paint(screen.getGraphics());
    int[] pixels = new int[page.getWidth() * page.getHeight()];
    screen.getRGB(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
    int white = 0;
    for (int pixel : pixels) {
      white += (pixel & 0xffffff) == 0xffffff ? 1 : 0;
    }
    // Any white pixel on the screen shows that a message was drawn.
    assertTrue(white > 0);
  }
}
