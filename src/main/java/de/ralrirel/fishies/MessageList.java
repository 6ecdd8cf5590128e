package de.ralrirel.fishies;

import de.ralrirel.CommandListCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the message log as a list, newest first, each row showing a read or unread icon, the
 * timestamp and the text. List index 0 maps to the last entry in Main.messages. With no messages
 * it still reports one row, drawn as placeholder text. Selecting a row marks it read, opens its
 * detail view and recounts unread messages, and any command returns to the aquarium menu.
 */
public class MessageList extends CommandListCanvas
{
  public Image unreadIcon= null;
  public Image readIcon= null;
  public Font timeFont= Font.getFont (Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
  public Font textFont= Font.getFont (Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
  public int rowHeight;
  public String emptyText= null;
  
  public MessageList()
  {
    super (Math.max (Main.messages.size(), 1), 0, Main.messages.size() != 0, "Messages");
    try
    {
      // Load failures are ignored, but the code below reads unreadIcon's size, so both images are
      // expected to load.
      unreadIcon= Image.createImage("/brief_zu.png");
      readIcon= Image.createImage("/brief_auf.png");
    }
    catch (Exception e)
    {
    }
    addCommand(new Command ("Back", Command.CANCEL, 1));
    // The row height matches drawItem's layout: 1 pixel of padding, the taller of the icon and the
    // time font, then one line of text.
    rowHeight= 1 + Math.max(unreadIcon.getHeight(), timeFont.getHeight()) + textFont.getHeight();
    if (Main.messages.size() == 0)
      emptyText= "No Messages.";
  }
  
  public void drawItem(Graphics g, int index, int x, int y, int width)
  {
    g.setFont(timeFont);
    g.setColor(0x000000);
    if (emptyText != null)
      g.drawString(emptyText, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    else
    {
      // Reverses the index so that row 0 shows the newest entry.
      TimestampRecord t= (TimestampRecord)Main.messages.elementAt(Main.messages.size() - 1 - index);
      y+= 1;
      g.drawImage (t.status == 0 ? unreadIcon : readIcon, x, y, Graphics.LEFT | Graphics.TOP);
      x+= unreadIcon.getWidth() + 2;
      g.drawString (TimestampRecord.formatTimestamp (t.timestamp), x, y, Graphics.LEFT | Graphics.TOP);
      y+= Math.max(unreadIcon.getHeight(), timeFont.getHeight());
      g.setFont(textFont);
      g.drawString(t.text, x, y, Graphics.LEFT | Graphics.TOP);
    }
  }
  
  public int itemHeight(int index)
  {
    return rowHeight;
  }
  
  public void select(int index)
  {
    TimestampRecord t= (TimestampRecord)Main.messages.elementAt(Main.messages.size() - 1 - index);
    // Status 1 marks the entry read, and countUnread runs afterwards so a newly read entry lowers
    // unreadCount by one.
    t.status= 1;
    Main.show(new MessageDetail(t, this));
    Main.countUnread ();
  }

  public void onCommand(Command c)
  {
    Main.show(new AquariumMenu());
  }

}
