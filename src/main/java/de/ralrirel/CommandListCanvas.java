/*
 * An abstract full-screen list: subclasses supply item heights, item drawing and the selection
 * action. This class draws the title, the visible items with a highlight, and a footer showing the
 * first two commands on star and pound. paint walks items from firstIndex and records lastVisible,
 * which keyPressed uses to scroll down. The title and footer are drawn only while their dirty
 * flags are set, which showNotify does. A right key with more than two commands opens a submenu
 * state that the next key closes.
 */
package de.ralrirel;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable item list with a title bar and a command bar at the bottom.
 */

public abstract class CommandListCanvas extends Canvas {

	/**
	 * selectedIndex -1 means nothing is selectable, so UP and DOWN scroll the view instead.
	 * lastVisible is the last item that ended inside the body on the last paint.
	 */
	public int selectedIndex, itemCount, firstIndex = 0, lastVisible;

	public String title = null;

	public Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	public Font commandFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
			Font.SIZE_MEDIUM);

	public Vector commands = new Vector();

	public boolean subMenuOpen = false;

	public int subMenuIndex;

	public int highlightColor = 0xb1ddff, barColor = 0x78c5ff;

	public CommandListCanvas(int itemCount, int defaultSelection,
			boolean clickable, String title) {
		this.itemCount = itemCount;
		selectedIndex = defaultSelection;
		if (!clickable) {
			// A non-clickable list starts with no selection.
			selectedIndex = -1;
		}
		this.title = title;
		setFullScreenMode(true);
	}

	public void drawTitle(Graphics g, int x, int y, int w) {
		g.setColor(barColor);
		g.fillRect(x, y, w, titleFont.getHeight());
		g.setFont(titleFont);
		g.setColor(0);
		g.drawString(title, x + w / 2, y, Graphics.TOP
				| Graphics.HCENTER);
		y += titleFont.getHeight();
		g.drawLine(x, y, x + w - 1, y);
		return;
	}

	public int titleHeight() {
		// Adds one for the separator line drawn under the title.
		return titleFont.getHeight() + 1;
	}

	public abstract int itemHeight(int i);

	public abstract void drawItem(Graphics g, int i, int x, int y, int w);

	public abstract void select(int i);

	public boolean footerDirty = true;

	public boolean bodyDirty = true;

	public void showNotify() {
		// Forces the title and footer to be drawn again when the canvas is shown.
		footerDirty = true;
		bodyDirty = true;
	};

	public void paint(Graphics g) {
		int offset = titleHeight();
		if (bodyDirty) {
			bodyDirty = false;
			drawTitle(g, 0, 0, getWidth());
		}
		// The body lies between the title strip and a footer strip, both one title font tall. The
		// clip keeps items out of those strips.
		int h = getHeight() - offset - titleFont.getHeight();
		g.setClip(0, offset, getWidth(), h);
		g.setColor(0xffffff);
		g.fillRect(0, offset, getWidth(), h);
		int y = offset;
		int bottom = offset + h;
		lastVisible = firstIndex;
		for (int i = firstIndex; i < itemCount; ++i) {

			if (i == selectedIndex) {
				int ih = itemHeight(i);
				g.setColor(highlightColor);
				// The shape starts 6 pixels off screen, so only the right end shows rounded, with
				// a corner size equal to the item height.
				g.fillRoundRect(-6, y, getWidth() + 6, ih, ih, ih);
			}

			drawItem(g, i, 0, y, getWidth());
			y += itemHeight(i);
			// An item crossing the bottom is drawn clipped but not counted. For example, with
			// bottom 100 and items 30 tall from y 10, the third item ends at 100 and counts, and
			// the fourth ends at 130 and stops the loop.
			if (y > bottom)
				break;

			lastVisible = i;
		}
		if (footerDirty) {
			footerDirty = false;
			g.setFont(titleFont);
			int fb = titleFont.getHeight();
			int footerY = getHeight() - titleFont.getHeight();
			g.setClip(0, footerY, getWidth(), titleFont.getHeight());
			g.setColor(0xffffff);
			g.fillRect(0, footerY, getWidth(), titleFont.getHeight());
			g.setColor(0x000000);
			g.drawLine(0, footerY, getWidth(), footerY);
			footerY++;
			g.setColor(barColor);
			// The two bars leave a gap fb wide at the centre for the scroll triangles. Their outer
			// ends run past the screen edges.
			g.fillRoundRect(-fb, footerY, getWidth() / 2,
					titleFont.getHeight(), fb, fb);
			g.fillRoundRect(getWidth() / 2 + fb, footerY,
					getWidth() / 2, titleFont.getHeight(), fb, fb);
			g.setColor(0x000000);
			if (commands.size() > 0) {
				int starWidth = commandFont.stringWidth("* ") + 1;
				g.setColor(0x005284);
				g.setFont(commandFont);
				g.drawString("*", 1, getHeight(), Graphics.BOTTOM
						| Graphics.LEFT);
				g.setFont(titleFont);
				g.setColor(0x000000);
				g.drawString(((Command) commands.elementAt(0))
						.getLabel(), starWidth, getHeight(),
						Graphics.BOTTOM | Graphics.LEFT);
			}
			if (commands.size() > 1) {
				int poundWidth = commandFont.stringWidth("# ") + 1;
				g.setColor(0x005284);
				g.setFont(commandFont);
				g.drawString("#", getWidth(), getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
				g.setFont(titleFont);
				g.setColor(0x000000);
				g.drawString(((Command) commands.elementAt(1))
						.getLabel(), getWidth() - poundWidth,
						getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			}
			// For example, a font 16 tall gives fb 6: triangles 12 wide and 6 tall, pointing up at
			// the top and down at the bottom.
			fb /= 2;
			fb -= 2;
			// scroll triangles in the center
			g.fillTriangle(getWidth() / 2, footerY, getWidth() / 2 - fb,
					footerY + fb, getWidth() / 2 + fb, footerY + fb);
			g.fillTriangle(getWidth() / 2, getHeight() - 1, getWidth() / 2
					- fb, getHeight() - fb - 1, getWidth() / 2 + fb,
					getHeight() - fb - 1);
		}
		if (subMenuOpen) {

		}
	}

	public void keyPressed(int k) {
		int ga = getGameAction(k);
		if (subMenuOpen) {
			// The submenu takes one key and closes; a key it does not use only closes it. FIRE
			// mapped to key 5 is left to the number handling. In the submenu, keys 1..5 pick
			// commands 1..5, and command 0 stays on the left soft key.
			subMenuOpen = false;
			if (ga == Canvas.FIRE && k != KEY_NUM5) {
				select(selectedIndex);
			} else {
				switch (k) {
				case KEY_NUM1:
					if (commands.size() > 1)
						onCommand((Command) commands.elementAt(1));
					break;

				case KEY_NUM2:
					if (commands.size() > 2)
						onCommand((Command) commands.elementAt(2));
					break;

				case KEY_NUM3:
					if (commands.size() > 3)
						onCommand((Command) commands.elementAt(3));
					break;

				case KEY_NUM4:
					if (commands.size() > 4)
						onCommand((Command) commands.elementAt(4));
					break;

				case KEY_NUM5:
					if (commands.size() > 5)
						onCommand((Command) commands.elementAt(5));
					break;
				}
			}
		} else if (ga == Canvas.FIRE) {
			select(selectedIndex);
		} else if (ga == Canvas.UP) {
			// With no selection, UP scrolls the view. Otherwise it moves the selection and scrolls
			// once the selection leaves the top.
			if (selectedIndex == -1) {
				if (firstIndex > 0) {
					--firstIndex;
					repaint();
				}
			} else if (selectedIndex > 0) {
				--selectedIndex;
				if (selectedIndex < firstIndex) {
					--firstIndex;
				}
				repaint();
			}
		} else if (ga == Canvas.DOWN) {
			if (selectedIndex == -1) {
				if (lastVisible < itemCount - 1) {
					++firstIndex;
					repaint();
				}
			} else if (selectedIndex != itemCount - 1) {
				++selectedIndex;
				// Relies on lastVisible from the last paint and scrolls by one item.
				if (selectedIndex > lastVisible) {
					++firstIndex;
				}
				repaint();
			}
		} else {
			if (commands.size() == 0)
				return;
			// The soft keys come from calibration, with star and pound as fixed alternatives.
			if (k == CalibrationCanvas.leftKey || k == KEY_STAR) {
				onCommand((Command) commands.elementAt(0));
			} else if (k == CalibrationCanvas.rightKey || k == KEY_POUND) {
				if (commands.size() > 1) {
					// With exactly two commands, the right key fires the second command directly
					// instead of opening the submenu.
					if (commands.size() == 2) {
						onCommand((Command) commands.elementAt(1));
					} else {
						subMenuOpen = true;
						subMenuIndex = 0;
						repaint();
					}
				}
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to act on commands.
	 */
	public void onCommand(Command c) {
	}

	public void addCommand(Command c) {
		commands.addElement(c);
	}
}
