/*
 * A page element that reads its text, font style, icon width and optional tag from a stream, wraps
 * the text to fit its inner width, places it by alignment and draws it line by line. read fills
 * the fields, and setBounds fixes the width and clears height. layout calls measureHeight, which
 * stores break positions in lineBreaks and lineCount, then places the text and tag. paint draws
 * the substrings between those breaks. measureHeight returns the cached height while it is above
 * zero, so line breaks are recomputed only after setBounds resets height to 0.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends PageItem {

  private String text;
  private Font font;
  private int lineCount;
  /**
   * Index in text of the space or newline that ends each line. Only the first lineCount - 1
   * entries are read, and the array may be longer.
   */
  private int[] lineBreaks;
  private int iconWidth;
  private int tagType;
  private Object tag;
  private int tagX;
  private int tagY;
  /**
   * Set from bit 8 of the style byte. When false, only newlines break lines.
   */
  private boolean wrapEnabled;
  private int maxTextWidth;

  public TextItem(Object[] resources) {
    super(resources);
  }

  /**
   * Builds a bare label: no padding, white text on a black background, centred both ways, the
   * default font, no icon column and no tag.
   */
  public TextItem(String s) {
    super(new String[0]);
    minHeight = -100;
    padding[0] = 0;
    padding[1] = 0;
    padding[2] = 0;
    padding[3] = 0;
    bgColor = 0;
    fgColor = 0xffffff;
    borderColor = bgColor;
    border = 0;
    borderStyle = 0;
    focusBgColor = bgColor;
    focusFgColor = fgColor;
    focusBorderColor = borderColor;
    focusBorderStyle = borderStyle;
    vAlign = 1;
    hAlign = 1;
    label = "";
    text = s;
    font = Font.getDefaultFont();
    iconWidth = 0;
    tagType = 0;
  }

  /**
   * The stream order is fixed: base fields, UTF text, one style byte, icon width as a short, tag
   * type as a byte, then a UTF tag only when the type is 1.
   */
  public void read(DataInputStream in) throws IOException {
    super.read(in);
    setText(in.readUTF());
    applyStyle(in.readByte());
    iconWidth = in.readShort();
    tagType = in.readByte();
    if (tagType == 1) {
      tag = in.readUTF();
    }
  }

  /**
   * With no fixed width, the width fits the whole text on one line, capped at the parent width.
   * For example, border 1, side paddings 2 and 2, no icon and text 50 wide gives 2 + 2 + 0 + 50 +
   * 2 = 56. Setting height to 0 makes the next measureHeight recompute.
   */
  public void setBounds(int parentHeight, int parentWidth, int fixedWidth) {
    minHeight = resolveSize(minHeight, parentHeight);
    iconWidth = resolveSize(iconWidth, parentWidth);
    if (fixedWidth < 1) {
      width = border * 2 + padding[1] + iconWidth + font.stringWidth(text) + padding[3];
      if (width > parentWidth) {
        width = parentWidth;
      }
    } else {
      width = fixedWidth;
    }
    height = 0;
  }

  /**
   * The anchors TOP|LEFT, TOP|HCENTER and TOP|RIGHT match hAlign 0, 1 and 2. The tag sits at the
   * centre of the icon column, on the first text line.
   */
  public void layout() {
    height = measureHeight();
    tagX = x + border + iconWidth / 2;
    switch (hAlign) {
    default:
      break;

    case 0:
      textX = x + border + iconWidth + padding[1];
      textAnchor = Graphics.TOP | Graphics.LEFT;
      break;

    case 1:
      // Centres over the text area between the icon column and the right padding. For example, x
      // 0, width 100, border 1, icon 10 and paddings 2 give 13 + (100 - 2 - 10 - 2 - 2) / 2 = 55,
      // the middle of 13..97.
      textX = x + border + iconWidth + padding[1] + ((width - border * 2 - iconWidth - padding[1]) - padding[3]) / 2;
      textAnchor = Graphics.TOP | Graphics.HCENTER;
      break;

    case 2:
      textX = (x + width) - border - padding[3];
      textAnchor = Graphics.TOP | Graphics.RIGHT;
      break;
    }
    // lineCount is valid here because measureHeight ran at the top of this method.
    int textHeight = font.getHeight() * lineCount;
    switch (vAlign) {
    default:
      break;

    case 0:
      textY = y + border + padding[0];
      break;

    case 1:
      // For example, y 0, height 40, no border or padding, font 12 and two lines give textY = (40
      // - 24) / 2 = 8.
      textY = y + border + padding[0] + (height - border * 2 - padding[0] - padding[2] - textHeight) / 2;
      break;

    case 2:
      textY = y + height - border - padding[2] - textHeight;
      break;
    }
    tagY = textY;
  }

  /**
   * lastSpace is the index just before the current line starts. lastBreak is the last space at
   * which the line still fit, with 0 meaning none. The local lineCount shadows the field until the
   * end of the method.
   */
  public int measureHeight() {
    if (height > 0) {
      return height;
    }
    maxTextWidth = width - border * 2 - iconWidth - padding[1] - padding[3];
    int lastSpace = -1;
    int lastBreak = 0;
    int end = text.length();
    int breakPos = 0;
    int lineCount = 1;
    int[] breaks = new int[5];
    int breakCount = 0;
    for (int i = 0; i < end; i++) {
      int w;
      switch (text.charAt(i)) {
      case '\n':
        if (wrapEnabled) {
          w = font.substringWidth(text, lastSpace + 1, (i - lastSpace) - 1);
        } else {
          w = 0;
        }
        // If the segment before a newline overflows and a fitting space was seen, one extra break
        // goes at that space before the newline break.
        if (w > maxTextWidth && lastBreak != 0) {
          breakPos = lastBreak;
          lineCount++;
          breaks = addLineBreak(breakPos, breakCount, breaks);
          breakCount++;
        }
        lastBreak = 0;
        lastSpace = i;
        lineCount++;
        breaks = addLineBreak(lastSpace, breakCount, breaks);
        breakCount++;
        break;

      case ' ':
        if (!wrapEnabled) {
          break;
        }
        w = font.substringWidth(text, lastSpace + 1, (i - lastSpace) - 1);
        // Still narrower than the limit, so this space becomes the candidate and the scan goes on.
        if (w < maxTextWidth) {
          lastBreak = i;
          break;
        }
        // An exact fit, or no earlier candidate, breaks at this space. Otherwise the break goes at
        // the candidate and this space becomes the next candidate.
        if (w == maxTextWidth || lastBreak == 0) {
          lastSpace = i;
          lastBreak = 0;
        } else {
          lastSpace = lastBreak;
          lastBreak = i;
        }
        lineCount++;
        breaks = addLineBreak(lastSpace, breakCount, breaks);
        breakCount++;
        break;
      }
    }

    // The trailing segment after the last break may still overflow. If so, it is split at the last
    // fitting space, if one was seen (lastBreak 0 means none).
    if (lastBreak > lastSpace && lastBreak != 0 && font.substringWidth(text, lastSpace + 1, (end - lastSpace) - 1) > maxTextWidth) {
      lineCount++;
      breaks = addLineBreak(lastBreak, breakCount, breaks);
    }
    this.lineCount = lineCount;
    lineBreaks = breaks;
    // For example, font 14, three lines, border 1 and vertical paddings 2 and 2 give 42 + 2 + 4 =
    // 48, unless minHeight is larger.
    return Math.max(font.getHeight() * lineCount + (border * 2 + padding[0] + padding[2]), minHeight);
  }

  public void paint(Graphics g) {
    paintBackground(g);
    paintBorder(g);
    g.setColor(focused ? focusFgColor : fgColor);
    g.setFont(font);
    if (iconWidth > 0) {
      paintTag(g);
    }
    if (lineCount == 1) {
      g.drawString(text, textX, textY, textAnchor);
    } else {
      int lastSpace = -1;
      int lineHeight = font.getHeight();
      // Line i runs from just after the previous break to just before lineBreaks[i], so break
      // characters are never drawn.
      for (int i = 0; i < lineCount - 1; i++) {
        g.drawSubstring(text, lastSpace + 1, (lineBreaks[i] - lastSpace) - 1, textX, textY + i * lineHeight, textAnchor);
        lastSpace = lineBreaks[i];
      }

      // Text ending exactly at the last break leaves no final line.
      if (lastSpace + 1 == text.length()) {
        return;
      }
      g.drawSubstring(text, lastSpace + 1, text.length() - lastSpace - 1, textX, textY + (lineCount - 1) * lineHeight, textAnchor);
    }
  }

  /**
   * The array grows by 5 when full, and the caller must keep the returned array.
   */
  private int[] addLineBreak(int position, int breakCount, int[] breaks) {
    // A full array of 5 grows to 10, and the position goes at index breakCount.
    if (breakCount == breaks.length) {
      int[] newBreaks = new int[breaks.length + 5];
      System.arraycopy(breaks, 0, newBreaks, 0, breaks.length);
      newBreaks[breakCount] = position;
      return newBreaks;
    }
    breaks[breakCount] = position;
    return breaks;
  }

  private void paintTag(Graphics g) {
    switch (tagType) {
    default:
      break;

    case 0:
      break;

    case 1:
      // The tag is centred on the icon column at the top of the first line. paint calls this only
      // when iconWidth is above 0.
      g.drawString(tag.toString(), tagX, tagY, Graphics.TOP | Graphics.HCENTER);
      break;
    }
  }

  /**
   * Style bits: 8 wrap, 4 bold, 2 italic, 1 underline. Mask 192 picks the face (128 proportional,
   * 64 monospace, otherwise system). Mask 48 picks the size (16 medium, 32 large, otherwise
   * small). For example, 156 = 128 + 16 + 8 + 4 gives a proportional, medium, bold font with
   * wrapping on.
   */
  private void applyStyle(byte style) {
    if ((style & 8) == 8) {
      wrapEnabled = true;
    } else {
      wrapEnabled = false;
    }
    int faceBits = style & 192;
    int sizeBits = style & 48;
    int face;
    if (faceBits == 128) {
      face = Font.FACE_PROPORTIONAL;
    } else if (faceBits == 64) {
      face = Font.FACE_MONOSPACE;
    } else {
      face = Font.FACE_SYSTEM;
    }
    int size;
    if (sizeBits == 16) {
      size = Font.SIZE_MEDIUM;
    } else if (sizeBits == 32) {
      size = Font.SIZE_LARGE;
    } else {
      size = Font.SIZE_SMALL;
    }
    int fontStyle = Font.STYLE_PLAIN;
    if ((style & 4) == 4) {
      fontStyle |= Font.STYLE_BOLD;
    }
    if ((style & 2) == 2) {
      fontStyle |= Font.STYLE_ITALIC;
    }
    if ((style & 1) == 1) {
      fontStyle |= Font.STYLE_UNDERLINED;
    }
    font = Font.getFont(face, fontStyle, size);
  }

  public int getIconWidth() {
    return iconWidth;
  }

  public int getTagType() {
    return tagType;
  }

  public TextItem setTagType(int i) {
    tagType = i;
    return this;
  }

  public TextItem setTag(Object obj) {
    tag = obj;
    return this;
  }

  /**
   * The string is passed through the client's resolveText with textContext before it is stored.
   * The cached height and breaks stay until setBounds clears height.
   */
  public TextItem setText(String s) {
    text = ((GsWrapMidlet) DisplayHelper.client).resolveText(s, textContext, null);
    return this;
  }
}
