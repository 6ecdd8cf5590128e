/*
 * Reads an image item from page data and sizes and paints it inside its parent: the common
 * PageItem fields, then a length-prefixed PNG. setBounds fixes the width and the resolved minimum
 * height and zeroes the height. layout then sets the height from measureHeight, so it must run
 * after setBounds.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image item of a canvas page.
 */
public class ItemBuilder extends PageItem {

  private Image image;

  public ItemBuilder(Object[] resources) {
    super(resources);
  }

  /**
   * After the common fields: a short size, then that many bytes of PNG.
   */
  public void read(DataInputStream in) throws IOException {
    super.read(in);
    byte[] data = new byte[in.readShort()];
    in.readFully(data);
    image = Image.createImage(data, 0, data.length);
  }

  public void setBounds(int parentHeight, int parentWidth, int fixedWidth) {
    minHeight = resolveSize(minHeight, parentHeight);
    // With no fixed width (below 1), the width is the image plus a border on each side and the
    // left and right padding, capped at the parent's width: a 40-pixel image, border 1 and padding
    // 2 and 3 give 47.
    width = fixedWidth < 1 ? Math.min(parentWidth, border * 2 + padding[1] + image.getWidth() + padding[3]) : fixedWidth;
    height = 0;
  }

  public void layout() {
    height = measureHeight();
  }

  public int measureHeight() {
    return Math.max(border * 2 + padding[0] + image.getHeight() + padding[2], minHeight);
  }

  public void paint(Graphics g) {
    paintBackground(g);
    paintBorder(g);
    // The image is centred horizontally in the item, with its top edge below the border and the
    // top padding.
    g.drawImage(image, x + width / 2, y + border + padding[0], Graphics.TOP | Graphics.HCENTER);
  }
}
