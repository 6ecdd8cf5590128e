package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes pages as the page service sends them: a type byte, an int page id, then the data.
 */
public class PageBytes extends DataOutputStream {

  public PageBytes() {
    super(new ByteArrayOutputStream());
  }

  /** A canvas page's head: title and resources; its records follow. */
  public static PageBytes canvas(int id, String title, String... resources) throws IOException {
    PageBytes page = new PageBytes();
    page.writeByte(10);
    page.writeInt(id);
    page.writeUTF(title);
    // A single byte, as Timer.jumpPage reads the count.
    page.writeByte(resources.length);
    for (String resource : resources) {
      page.writeUTF(resource);
    }
    return page;
  }

  /**
   * An item record: tag, the PageItem fields (no padding or border, white when focused, centred)
   * with these minimum height and background, then the TextItem fields.
   */
  public PageBytes item(int tag, int minHeight, int background, String label, String text, int style, int tagType)
      throws IOException {
    writeByte(tag);
    writeShort(minHeight);
    // Padding 0; background; white text; border colour, width and style 0; white focus background;
    // focus text, border and style 0; both aligns 1, centred.
    write(new byte[] {0, 0, 0, 0, (byte) background, (byte) 0xff, 0, 0, 0, (byte) 0xff, 0, 0, 0, 1, 1});
    writeUTF(label);
    writeUTF(text);
    writeByte(style);
    writeShort(0);
    writeByte(tagType);
    // A tag type 1 record carries one more UTF string.
    if (tagType == 1) {
      writeUTF("1");
    }
    return this;
  }

  public byte[] bytes() {
    // The stream given to super is a ByteArrayOutputStream.
    return ((ByteArrayOutputStream) out).toByteArray();
  }
}
