package de.ralrirel;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextWrap {

	/**
	 * Splits text into lines no wider than maxWidth, breaking at newlines, after spaces or after
	 * hyphens. A word with no break point is cut mid-word.
	 */
	public static Vector wrap(String s, Font f, int maxWidth) {
		int p = 0;
		int lastSpace = -1; // character one before word start
		int width = 0;
		int lastChar = 0; // 0=space 1=hyphen
		Vector lines = new Vector();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\n') {
				lines.addElement(s.substring(p, i));
				p = i + 1;
				width = 0;
				continue;
			} else if (s.charAt(i) == ' ') {
				lastSpace = i;
				lastChar = 0;
			} else if (s.charAt(i) == '-') {
				lastSpace = i;
				lastChar = 1;
			}
			width += f.charWidth(s.charAt(i));
			if (width > maxWidth) {
				// No break point inside the current line, so the line is cut before character i,
				// which starts the next line and is measured there.
				if (lastSpace <= p) {
					lines.addElement(s.substring(p, i));
					p = i;
				} else {
					lines.addElement(s.substring(p, lastSpace + lastChar));
					i = lastSpace;
					p = lastSpace + 1;
					// A space is dropped at the line start, but a hyphen stays on the earlier
					// line. Setting i to lastSpace makes the loop re-measure from the break.
				}
				lastSpace = lastChar = 0;
				width = p == i ? f.charWidth(s.charAt(i)) : 0;
			}
		}
		if (p < s.length())
			lines.addElement(s.substring(p, s.length()));
		return lines;
	}
}
