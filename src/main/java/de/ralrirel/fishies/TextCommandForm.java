/*
 * Base for the care screens. It shows a wrapped message as list rows under a header with a tab
 * strip (Food, Clean, Med), a label, a value pill and the player's money. A subclass supplies the
 * label and value text through getLabel(0) and getLabel(1) and the value colour through
 * getBarColor, and sets tab. Left and right keys move between the tab screens according to tab.
 * The constructor adds an OK action command titled by the caller, and a Back command.
 */
package de.ralrirel.fishies;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import de.ralrirel.CommandListCanvas;
import de.ralrirel.TextWrap;

public abstract class TextCommandForm extends CommandListCanvas implements CommandListener {
	public Font plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM), boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),valueFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE), tabFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	public Vector lines;
	/**
	 * 0 = Food, 1 = Clean, 2 = Med, matching tabLabels and keyPressed.
	 */
	public int tab = 0;
	
	public abstract String getLabel(int line);
	public abstract int getBarColor();
	
	public Command backCommand = new Command("Back",Command.BACK,1);
	public Command actionCommand;
	
	public TextCommandForm(String msg,String title) {
		super(0,0,false,null);
		addCommand(actionCommand = new Command(title, Command.OK , 0));
		addCommand(backCommand);
		// Wrapped to width-4 to leave the 2 px margin that drawItem adds.
		lines = TextWrap.wrap(msg, plainFont, getWidth()-4);
		itemCount = lines.size();
	}
	
	public void drawItem(Graphics g, int line, int x, int y, int width) {
		g.setFont(plainFont);
		g.setColor(0);
		x+=2;
		g.drawString(
				(String)lines.elementAt(line),
				x,
				y,
				Graphics.TOP | Graphics.LEFT
		);
	}
	
	public int itemHeight(int row) {
		return plainFont.getHeight();
	}
	
	
	public void drawTitle(Graphics g,int x,int y,int w) {
		int height = titleHeight();
		
		// draw tabs
		g.setColor(0xffffff);
		// Each tab is 2*tabWidth wide. Example: w 240 gives tabWidth 40 and tabs of 80 px at x,
		// x+80 and x+160.
		int tabWidth = w/6;
		g.fillRect(x,y,w,tabFont.getHeight());
		g.setFont(tabFont);
		String[] tabLabels = {"Food","Clean","Med"};
		// Runs i from tab+1 to tab+3, so ti covers the other tabs first and the current one last.
		// Example: tab 1 gives ti 2, 0, 1.
		for(int i = 1 + tab;i < tabLabels.length+1 + tab;i++) {
			int ti = i % tabLabels.length;
			// the current tab is drawn last, on top of the others
			if(i == tabLabels.length + tab) {
				g.setColor(highlightColor);
			} else {
				g.setColor(0x5891C1);
			}
			// The tabs are twice the strip height. Their lower halves are covered by the title
			// fill drawn next, which leaves only rounded tops showing.
			g.fillRoundRect(
				x + ti*2*tabWidth,
				y,
				2*tabWidth,
				2*tabFont.getHeight(),
				2*tabFont.getHeight(),
				2*tabFont.getHeight()
			);
			
			g.setColor(0);
			g.drawString(tabLabels[ti],
				x + (ti*2+1)*tabWidth,
				y,
				Graphics.TOP| Graphics.HCENTER
			);			
		}
		
		
		// draw tank title
		g.setColor(highlightColor);
		g.fillRect(
				x,
				y + tabFont.getHeight(),
				w,
				height-tabFont.getHeight()
		);
		
		y+=tabFont.getHeight() + 2;
		g.setFont(boldFont);
		g.setColor(0);
		g.drawString(
				getLabel(0),
				x + w/2,
				y,
				Graphics.TOP| Graphics.HCENTER
		);
		
		y+=boldFont.getHeight();
		
		g.setFont(valueFont);
		String value = getLabel(1);
		
		int cx = x + w/2;
		
		// Adds one font height to the text width to make room for the rounded ends.
		int pillWidth = valueFont.stringWidth(value) + valueFont.getHeight();
		g.setColor(0xffffff);
		g.fillRoundRect(
			cx - pillWidth/2,
			y,
			pillWidth,
			valueFont.getHeight(),
			valueFont.getHeight(),valueFont.getHeight()
		);

		
		
		g.setColor(getBarColor());
		g.drawString(
				value,
				cx,
				y,
				Graphics.TOP| Graphics.HCENTER
		);
		
		y+=valueFont.getHeight();
		
		g.setColor(0);
		g.setFont(plainFont);
		g.drawString(
				"You have "+Main.instance.money+"$",
				x + w/2,
				y,
				Graphics.TOP| Graphics.HCENTER
		);
			
		y+=plainFont.getHeight();
		g.drawLine(x, y, x+w-1 , y);
		
	}
	
	/**
	 * Must equal the vertical steps in drawTitle: the tab strip plus 2, the bold label, the value,
	 * the money line and 1 for the separator.
	 */
	public int titleHeight() {
		return 
		tabFont.getHeight() + 2
		+ boldFont.getHeight()
		+ valueFont.getHeight()
		+ plainFont.getHeight()
		+1;
	}
	
	public void select(int row) {}
	
	/**
	 * Example: on tab 0, right opens Clean; on tab 2, right does nothing, and on tab 0, left does
	 * nothing. Other keys go to the base list.
	 */
	public void keyPressed(int code) {
		int action = getGameAction(code);
		if (action == Canvas.RIGHT) {
			switch(tab) {
			case 0:	Main.show(new CleanScreen());break;
			case 1:	Main.show(new MedicationScreen());break;
			}
		} else if (action == Canvas.LEFT) {
			switch(tab) {
				case 1: Main.show(new FoodScreen());break;
				case 2: Main.show(new CleanScreen());break;
			}
		} else {
			super.keyPressed(code);
		}
	}
}
