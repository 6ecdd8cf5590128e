package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a canvas page: its box, colours and alignment, read from the page data, and its place
 * once laid out.
 */
public abstract class PageItem {

  public int minHeight;
  /**
   * Top, left, bottom, right, each a signed byte.
   */
  public int[] padding = new int[4];
  public int bgColor;
  public int fgColor;
  public int borderColor;
  public int border;
  public int borderStyle;
  public int focusBgColor;
  public int focusFgColor;
  public int focusBorderColor;
  public int focusBorderStyle;
  public int vAlign;
  public int hAlign;
  public String label;
  public int width;
  public int height;
  public int x;
  public int y;
  public int textX;
  public int textY;
  public int textAnchor;
  public boolean focused;
  public Object textContext;

  public PageItem(Object[] resources) {
    textContext = resources;
  }

  /**
   * Data: a short minimum height (negative: percent of the view), four padding bytes (top, left,
   * bottom, right), then the colour bytes background, text and border, a border width byte and
   * style byte, the focused background, text and border colours and border style, a vertical and
   * a horizontal align byte (0 top/left, 1 centre, 2 bottom/right) and a UTF label, the item's
   * target.
   */
  public void read(DataInputStream in) throws IOException {
    minHeight = in.readShort();
    for(int i = 0 ; i < padding.length ; i++) {
      padding[i] = in.readByte();
    }
    bgColor = decodeColor(in.readByte());
    fgColor = decodeColor(in.readByte());
    borderColor = decodeColor(in.readByte());
    border = in.readByte();
    borderStyle = in.readByte();
    focusBgColor = decodeColor(in.readByte());
    focusFgColor = decodeColor(in.readByte());
    focusBorderColor = decodeColor(in.readByte());
    focusBorderStyle = in.readByte();
    vAlign = in.readByte();
    hAlign = in.readByte();
    label = in.readUTF();
  }

  /**
   * Bits RRRGGGBB, each part spread over 0..255: 0xE0 gives 0xff0000.
   */
  public static int decodeColor(byte color) {
    // The masks keep the sign-extended high bits of the byte out: 0x1C gives 0x00ff00, 0x03 gives
    // 0x0000ff, 0x92 gives 0x9191aa.
    return ((color >> 5) & 7) * 255 / 7 << 16 | ((color >> 2) & 7) * 255 / 7 << 8 | (color & 3) * 255 / 3;
  }

  /**
   * A negative size is that percentage of the parent: -50 of 200 gives 100.
   */
  public static int resolveSize(int size, int parent) {
    // Integer division rounds down: -33 of 10 gives 3.
    return size < 0 ? -size * parent / 100 : size;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setSelected(boolean selected) {
    focused = selected;
  }

  public int getTagType() {
    // 0 here, so a plain item never activates; subclasses return other types.
    return 0;
  }

  /**
   * An item with a positive tag type loads its label as the next page and releases its page.
   */
  public boolean activate(FormBuilder page) {
    if(getTagType() <= 0) {
      return false;
    }
    // A loaded page with that title is shown again; otherwise the label is fetched as a target.
    Object target = GsWrapMidlet.lookupPage(label);
    if(null == target) {
      target = label;
    }
    ((GsWrapMidlet) DisplayHelper.client).getLoader().load(0, target);
    page.signalReady();
    return true;
  }

  public void paintBackground(Graphics g) {
    g.setColor(focused ? focusBgColor : bgColor);
    g.fillRect(x, y, width, height);
  }

  public void paintBorder(Graphics g) {
    if(border > 0) {
      g.setColor(focused ? focusBorderColor : borderColor);
      // Only DOTTED stays dotted; any other style byte draws solid.
      g.setStrokeStyle((focused ? focusBorderStyle : borderStyle) == Graphics.DOTTED ? Graphics.DOTTED : Graphics.SOLID);
      // One inset outline per pixel of border: border 3 draws three nested rectangles.
      for(int i = 0 ; i < border ; i++) {
        g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
      }
      // Restores solid for later drawing on this Graphics.
      g.setStrokeStyle(Graphics.SOLID);
    }
  }

  public abstract void setBounds(int parentHeight, int parentWidth, int fixedWidth);

  public abstract void layout();

  public abstract int measureHeight();

  public abstract void paint(Graphics g);
}
