/*
 * Finds the key codes of the left and right soft keys, kept in static fields that
 * CommandListCanvas also reads. The constructor tries, in order, values already set, two
 * application properties, then record 1 of the "skeys" store, and it calls onDone as soon as one
 * of them works. Otherwise it shows a full-screen prompt with a blinking marker. keyPressed takes
 * the first accepted key as left and the second as right, saves both and calls onDone.
 */
package de.ralrirel;

import app.ui.DisplayHelper;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CalibrationCanvas extends Canvas {

	public MIDlet midlet;

	public Runnable onDone;

	public boolean blinkOn = false;

	public Timer blinkTimer = null;

	/**
	 * paint rewrites entry 3 to name the side currently asked for.
	 */
	public String[] messages = { "CALIBRATION", "", "Please press",
			"", "menu button" };

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	public void drawLines(Graphics g, String[] lines) {
		int x = getWidth() / 2;
		int y = (getHeight() - lines.length * font.getHeight()) / 2;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y, Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight();
		}
	}

	public CalibrationCanvas(Runnable onDone, MIDlet midlet) {
		this.midlet = midlet;
		this.onDone = onDone;
		// Keys found earlier in the same run skip the prompt entirely.
		if (leftKey != 0 && rightKey != 0) {
			onDone.run();
			return;
		}
		try {
			// parseInt throws on a missing or non-numeric property, which falls through to the
			// record store.
			leftKey = Integer.parseInt(this.midlet
					.getAppProperty("de_ralrirel_left"));
			rightKey = Integer.parseInt(this.midlet
					.getAppProperty("de_ralrirel_right"));
			onDone.run();
			return;
		} catch (Exception e) {
		}
		RecordStore storage = null;
		try {
			storage = RecordStore.openRecordStore("skeys",
					false);
			byte[] data = storage.getRecord(1);
			// Each code is stored as a single byte.
			leftKey = data[0];
			rightKey = data[1];
			storage.closeRecordStore();
			onDone.run();
			return;
		} catch (Exception e) {
			try {
				storage.closeRecordStore();
			} catch (Exception e2) {
			}
		}
		// Reset so that a partly read attempt still starts the prompt at the left key.
		leftKey = rightKey = 0;
		setFullScreenMode(true);
		blinkTimer = new Timer();
		// Toggles blinkOn every 600 ms, starting at once, so the "Here" marker alternates grey and
		// red.
		blinkTimer.schedule(new TimerTask() {
			public void run() {
				blinkOn = !blinkOn;
				repaint();
			}
		}, 0, 600);
		DisplayHelper.showDisplayable(Display.getDisplay(this.midlet), this);
	}

	public void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		if (leftKey == 0) {
			messages[3] = "the left";
		} else {
			messages[3] = "the right";
		}
		drawLines(g, messages);
		// These lines split the bottom strip into left and right halves. The marker sits in the
		// corner of the key being asked for.
		g
				.drawLine(0, getHeight() - font.getHeight() - 2,
						getWidth(), getHeight() - font.getHeight() - 2);
		g
				.drawLine(getWidth() >> 1, getHeight()
						- font.getHeight() - 2, getWidth() >> 1,
						getHeight());
		g.setColor(blinkOn ? 0xaaaaaa : 0xff0000);
		if (leftKey == 0) {
			g.drawString("Here", 1, getHeight() - 1, Graphics.LEFT
					| Graphics.BOTTOM);
		} else {
			g.drawString("Here", getWidth() - 1, getHeight() - 1,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void keyPressed(int k) {
		int ga = getGameAction(k);
		// navigation and number keys cannot be soft keys
		if (ga == Canvas.UP || ga == Canvas.DOWN || ga == Canvas.LEFT
				|| ga == Canvas.RIGHT || ga == Canvas.FIRE || k == Canvas.KEY_NUM1
				|| k == Canvas.KEY_NUM2 || k == Canvas.KEY_NUM3
				|| k == Canvas.KEY_NUM4 || k == Canvas.KEY_NUM5
				|| k == Canvas.KEY_NUM6 || k == Canvas.KEY_NUM7
				|| k == Canvas.KEY_NUM8 || k == Canvas.KEY_NUM9
				|| k == Canvas.KEY_NUM0)
			return;
		// Deleting the store first lets the new record get ID 1, which is the record the
		// constructor reads.
		if (leftKey == 0) {
			leftKey = k;
		} else {
			rightKey = k;
			try {
				RecordStore.deleteRecordStore("skeys");
			} catch (Exception e) {
			}
			RecordStore storage = null;
			try {
				storage = RecordStore.openRecordStore("skeys", true);
				storage.addRecord(new byte[] { (byte) leftKey,
						(byte) rightKey }, 0, 2);
			} catch (Exception e) {
			}
			try {
				storage.closeRecordStore();
			} catch (Exception e) {
			}
			// Cancelling the timer stops the blink repaints before control passes on.
			blinkTimer.cancel();
			onDone.run();
		}
	}

	public static int leftKey = 0, rightKey = 0;

}
