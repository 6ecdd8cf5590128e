/*
 * Opens one TimestampRecord in a scrollable list. The text is wrapped once in the constructor, and
 * each wrapped line becomes a list row. The header shows the formatted timestamp, with the icon
 * below it when one was loaded. titleHeight must give the height that drawTitle uses, and any
 * command goes back to the given displayable.
 */
package de.ralrirel.fishies;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import de.ralrirel.CommandListCanvas;
import de.ralrirel.TextWrap;

/**
 * Shows one message: the timestamp in a header bar, an optional icon chosen by the record type,
 * and the wrapped message text.
 */
public class MessageDetail extends CommandListCanvas {
	public Font plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM), boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	public Vector lines;
	public String timeTitle;
	
	public Displayable returnTo;
	
	public Image icon = null;
	
	public MessageDetail(TimestampRecord r,Displayable ret) {
		super(0,0,false,null);
		// Wrapping to width-4 leaves a 2 px margin on each side, which matches the x+=2 in
		// drawItem. The width is only read here, at construction.
		lines = TextWrap.wrap(
				r.text,
				plainFont,
				getWidth()-4
		);
		timeTitle = TimestampRecord.formatTimestamp(r.timestamp);
		addCommand(new Command("Ok", Command.CANCEL,1));
		returnTo = ret;
		// Tells the base list how many rows there are, one for each wrapped line.
		itemCount = lines.size();
		try {
			// A missing image is ignored and icon stays null, so the header then has no icon row.
			icon = Image.createImage("/ic"+r.type+".png");
		} catch (Exception e) {}
	}
	
	public void drawItem(Graphics g,int index,int x,int y,int w) {
		g.setFont(plainFont);
		g.setColor(0);
		x+=2;
		g.drawString(
				(String)lines.elementAt(index),
				x,
				y,
				Graphics.TOP | Graphics.LEFT
		);
	}

	public void drawTitle(Graphics g,int x,int y,int w) {
		g.setColor(barColor);
		g.fillRect(x,y,w,boldFont.getHeight());

		g.setFont(boldFont);
		g.setColor(0);
		g.drawString(
				timeTitle,
				x + w/2,
				y,
				Graphics.TOP | Graphics.HCENTER
		);
		
		y+= boldFont.getHeight();
		
		if(icon != null) {
			g.setColor(0xffffff);
			// The white band starts at column 0 rather than at x.
			g.fillRect(0,y,w,icon.getHeight());
			g.drawImage(
					icon,
					w/2,
					y,
					Graphics.TOP | Graphics.HCENTER
			);
		}

		
	}

	public int itemHeight(int index) {
		return plainFont.getHeight();
	}
	
	/**
	 * Must match drawTitle: the bold timestamp bar plus the icon height when an icon exists.
	 */
	public int titleHeight() {
		int h = boldFont.getHeight();
		if(icon != null) h += icon.getHeight();
		return h;
	}

	/**
	 * Rows cannot be selected; selecting one does nothing.
	 */
	public void select(int index) {}
	
	/**
	 * Every command, not only Ok, returns to the saved displayable.
	 */
	public void onCommand(Command c) {
		Main.show(returnTo);
	}
	
}
