/*
 * Shows a titled message as a list of word-wrapped lines, one font-height row each, with an Ok
 * command. Subclasses supply onClose, which receives true when the Ok command fires, from the
 * command or the star key.
 */
package de.ralrirel.fishies;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import de.ralrirel.CommandListCanvas;
import de.ralrirel.TextWrap;

public abstract class MessageDialog extends CommandListCanvas {
    public Vector lines;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public Image backgroundImage = null;
    public Command okCommand;
    
    public abstract void onClose(boolean ok);
    
    public MessageDialog(String title, String message) {
        super(0, 0, false, title);
        
        // Wraps to the screen width minus 4 and sets itemCount so the list shows one row per line.
        this.lines = TextWrap.wrap(message, font, this.getWidth() - 4);
        this.itemCount = lines.size();
        
        this.addCommand(okCommand = new Command("Ok", Command.OK, 1));
    }
    
    public void drawItem(Graphics g, int index, int x, int y, int width) {
        g.setFont(font);
        g.setColor(0);
        g.drawString((String)lines.elementAt(index), x + 2, y, Graphics.TOP|Graphics.LEFT);
    }
    
    public int itemHeight(int index) {
        return font.getHeight();
    }
    
    public void select(int index) {}
    
    public void onCommand(Command command) {
       this.onClose(command.getCommandType() == Command.OK);
    }
    
    public void keyPressed(int keyCode) {
        if(keyCode == KEY_STAR)
        	this.onCommand(okCommand);
        else
            super.keyPressed(keyCode);
    }
}
