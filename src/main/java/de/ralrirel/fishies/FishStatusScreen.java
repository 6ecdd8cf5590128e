/*
 * Scrollable status page showing one fish at a time from Main.fishes. The header draws the fish
 * over the aquarium background, with arrow markers when there are several fish. The list rows are
 * the fish's description wrapped to the screen width. Left and right keys step through the fishes
 * and rewrap the text. Sell opens a ConfirmDialog with this screen as listener; a confirmed sale
 * credits Main.money, posts a message, deletes the fish and returns to the aquarium menu.
 */
package de.ralrirel.fishies;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import de.ralrirel.CommandListCanvas;
import de.ralrirel.TextWrap;

public class FishStatusScreen extends CommandListCanvas implements CommandListener {

    public Font plainFont = Font.getDefaultFont(), boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public Fish currentFish;
    public int fishIndex = 0;

    public Vector wrappedLines;

    public Command okCommand, sellCommand;

    public FishStatusScreen() throws Exception {
        super(0, 0, false, null);
        // Construction fails when there are no fish, so callers must handle the exception; every
        // other method relies on currentFish being set.
        if (Main.fishes.size() == 0) {
            throw new Exception("");
        }
        currentFish = (Fish) Main.fishes.firstElement();
        // Wrapping to width minus 2 leaves room for the one-pixel indent that drawItem adds.
        wrappedLines = TextWrap.wrap(currentFish.describe(), plainFont, getWidth() - 2);
        itemCount = wrappedLines.size();

        addCommand(okCommand = new Command("Ok", Command.OK, 1));
        addCommand(sellCommand = new Command("Sell", Command.SCREEN, 1));
    }

    public int titleHeight() {
        // The height is the bold title line, one separator pixel, a picture band of imgHeight plus
        // 4 px padding above and below, and a closing separator; drawTitle lays out exactly this
        // height.
        return boldFont.getHeight() + 1 + 4 + currentFish.imgHeight + 4 + 1;
    }

    public void drawTitle(Graphics g, int x, int y, int width) {
        g.setColor(barColor);
        g.setFont(boldFont);

        g.fillRect(x, y, width, titleHeight());
        g.setColor(0x00000000);
        g.drawString("Status", x + width / 2, y, Graphics.HCENTER | Graphics.TOP);

        y += boldFont.getHeight();
        g.drawLine(x, y, x + width - 1, y);
        y++;

        // Clips to the picture band so the background and the fish cannot draw over the text; the
        // clip is reset to the whole canvas afterwards.
        g.setClip(x, y, width, currentFish.imgHeight + 8);
        try {
            g.drawImage(AquariumMenu.background, x, y, Graphics.VCENTER | Graphics.LEFT);
        } catch (Exception e) {
        }
        // These writes change the shared Fish object itself so that paint draws it centred
        // horizontally, 4 px into the band.
        currentFish.velocityX = -5;
        currentFish.posX = x + (width - Fish.bodyWidths[currentFish.stage][0]) / 2;
        currentFish.posY = y + 4;
        currentFish.paint(g);
        g.setClip(0, 0, getWidth(), getHeight());

        if (Main.fishes.size() > 1) {
            // Each arrow sits halfway across the margin left beside a stage-1 body, e.g. width 128
            // and body 40 give (128-40)/4 = 22 px from each edge.
            int arrowWidth = (width - Fish.bodyWidths[1][0]) / 4;
            int arrowY = y + currentFish.imgHeight / 2;

            int w = boldFont.stringWidth(" > ");
            g.fillRect(x + arrowWidth - w / 2, arrowY, w, boldFont.getHeight());
            g.fillRect(x + width - arrowWidth - w / 2, arrowY, w, boldFont.getHeight());

            g.setColor(0x00ffffff);
            g.drawString("<", x + arrowWidth, arrowY, Graphics.TOP | Graphics.HCENTER);
            g.drawString(">", x + width - arrowWidth, arrowY, Graphics.TOP | Graphics.HCENTER);
        }
        y += currentFish.imgHeight + 8;
        g.setColor(0x00000000);
        g.drawLine(x, y, x + width - 1, y);
        y++;
    }

    public int itemHeight(int index) {
        return plainFont.getHeight();
    }

    public void drawItem(Graphics g, int i, int x, int y, int width) {
        g.setFont(plainFont);
        g.setColor(0x00000000);

        x++;

        g.drawString((String) wrappedLines.elementAt(i), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void select(int itemIndex) {
    }

    public void onCommand(Command c) {
        if (c == okCommand) {
            Main.show(new AquariumMenu());
        } else {
            Main.show(new ConfirmDialog("Sell this fish for $" + currentFish.getPrice() + "?", this));
        }
    }

    public void commandAction(Command c, Displayable d) {
        // The ConfirmDialog reports here; an OK-type command confirms the sale, anything else
        // redisplays this screen unchanged.
        if (c.getCommandType() == Command.OK) {
            Main.money += currentFish.getPrice();
            Main.addMessage(4, currentFish.name + " was sold for " + currentFish.getPrice() + "$. Good bye, " + currentFish.name + "!",
                    System.currentTimeMillis());
            currentFish.delete();
            // After delete the screen switches to the aquarium menu rather than showing this page
            // again.
            Main.show(new AquariumMenu());
        } else {
            Main.show(this);
        }
    }

    public void keyPressed(int key) {
        int gameAction = getGameAction(key);
        // left/right cycles through the fish
        if (gameAction == LEFT || (gameAction == RIGHT && Main.fishes.size() > 1)) {
            if (gameAction == LEFT) {
                // Adding size-1 before the modulus steps back one without going negative, e.g.
                // with 3 fish index 0 becomes (0+2)%3 = 2.
                fishIndex += Main.fishes.size() - 1;
            } else {
                fishIndex++;
            }
            fishIndex %= Main.fishes.size();
            currentFish = (Fish) Main.fishes.elementAt(fishIndex);
            wrappedLines = TextWrap.wrap(currentFish.describe(), plainFont, getWidth() - 2);
            itemCount = wrappedLines.size();
            // The new text starts scrolled to the top, and showNotify reruns the canvas's
            // show-time setup for the new item count.
            firstIndex = 0;

            showNotify();
            repaint();
        } else {
            super.keyPressed(key);
        }
    }

}
