/*
 * Lets the player pick three colors for a new fish, using a preview fish, three slot headers and a
 * 10-by-3 palette grid navigated with game actions. When needsRedraw is set, paint redraws
 * everything; then it redraws only the cursor, erasing the old one in the grid border grey. FIRE
 * on a header makes that slot active, and FIRE on a cell writes its color into the active slot and
 * retints the preview. Star or the left soft key passes the preview fish on to naming, while pound
 * or the right soft key returns to a new aquarium screen.
 */
package de.ralrirel.fishies;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import de.ralrirel.CalibrationCanvas;

public class ColorPicker extends Canvas {
    public Fish previewFish = new Fish();
    /**
     * 30 colors, read as 10 columns of three shades: column i, row j is palette[j + i*3], so
     * column 0 holds the three reds.
     */
    public int palette[] = {0xFF0000, 0xC30000, 0x800000, 0xFC00FF, 0xD600D9, 0x960098, 0x9C00FF,
    0x7400BD, 0x57008F, 0x0000FF, 0x0000BF, 0x000080, 0x00D8FF, 0x00AFCF, 0x007F96, 0x00FCFF,
    0x00CDCF, 0x009193, 0x00FF00, 0x00CB00, 0x009A00, 0xFFFF00, 0xC9CB00, 0x999B00, 0xFF7E00,
    0xBF5E00, 0x8C4500, 0xFFFFFF, 0x878787, 0x0};
    
    /**
     * Which of the three fish colors FIRE on the grid overwrites.
     */
    public int activeSlot = 0;
    public int selectedColor = 0;
    /**
     * Row 0 is the slot headers and rows 1 to 3 are the palette rows. selectedColor is the column:
     * 0..2 on the header row and 0..9 on the grid.
     */
    public int selectedRow = 1;
    /**
     * Set by the full redraw and read by the cursor code, so a full redraw must come before the
     * first cursor; needsRedraw starting true ensures this.
     */
    public int headerY, headerWidth, headerHeight, cellWidth, cellHeight, gridTop;
    /**
     * lastCursorX of -1 means no cursor has been drawn yet, so there is nothing to erase.
     */
    public int lastCursorX = -1, lastCursorY, lastCursorWidth, lastCursorHeight;
    
    public boolean cursorDrawn = false;
    public boolean needsRedraw = true;
    
    public Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    
    public ColorPicker() {
        this.setFullScreenMode(true);
        
        previewFish.stage = 0;
        previewFish.weight = 10;
        
        // Starts with the first shade of columns 0, 3 and 6: red, blue and green.
        previewFish.colors[0] = palette[0];
        previewFish.colors[1] = palette[9];
        previewFish.colors[2] = palette[18];
        previewFish.tintImage();
        
        previewFish.velocityX = -10;
    }
    
    public void paint(Graphics g) {
        if(this.needsRedraw) {
            try {
                g.drawImage(AquariumMenu.background, 0, 0, g.TOP|g.LEFT);
            } catch(Exception e) {}

            int y = 1;

            // Draw header
            g.setFont(boldFont);
            g.setColor(0);
            g.drawString("Choose Colors", this.getWidth() / 2, y, g.TOP|g.HCENTER);
            y += g.getFont().getHeight();

            // Make sure preview fish is centered
            previewFish.posX = (this.getWidth() - Fish.bodyWidths[1][0]) / 2;
            previewFish.posY = y;
            previewFish.paint(g);

            y += previewFish.imgHeight + 5;

            g.setClip(0, 0, this.getWidth(), this.getHeight());

            // Draw color slots
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

            this.headerY = y;
            this.headerWidth = g.getFont().stringWidth(" Col 3 ");
            this.headerHeight = g.getFont().getHeight();

            // Header centres fall at width/6, width/2 and 5*width/6, e.g. 29, 88 and 146 on a
            // screen 176 wide. Each label is drawn in the color its slot holds.
            for(int i = 0; i < 3; i++) {
                g.setColor(0xCCCCCC);
                g.fillRect((1 + i * 2) * this.getWidth() / 6 - headerWidth / 2 - 1, y - 1, headerWidth + 2, headerHeight + 2);

                if(activeSlot == i) {
                    g.setColor(0xFFFFFF);
                    g.drawRect((1 + i * 2) * this.getWidth() / 6 - headerWidth / 2 - 2, y - 2, headerWidth + 3, headerHeight + 3);
                }

                String headerString = "Col " + (i + 1);

                g.setColor(previewFish.colors[i]);
                g.drawString(headerString, (1 + i * 2) * this.getWidth() / 6, y, g.TOP|g.HCENTER);
            }

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            y += headerHeight + 4;

            // Draw palette
            cellWidth = (this.getWidth() - 2 - 20) / 10;
            cellHeight = Math.min(cellWidth, (this.getHeight() - y - g.getFont().getHeight() - 6 - 4) / 3);

            this.gridTop = y;

            g.setColor(0xCCCCCC);
            g.fillRect(0, y - 1, 10 * (cellWidth + 2) + 2, 3 * (cellHeight + 2) + 2);
            
            for(int j = 0; j < 3; j++) {
                y += 1;
                int x = 2;
                for(int i = 0; i < 10; i++) {
                    g.setColor(palette[j + i * 3]);
                    g.fillRect(x, y, cellWidth, cellHeight);
                    x += cellWidth + 2;
                }
                y += cellHeight + 1;
            }

            // Make some spacing
            y += 4;

            // Draw footer
            g.setColor(0);

            int backgroundColor = 0x78C5FF;

            int backgroundHeight = boldFont.getHeight();
            int yPosition = this.getHeight() - boldFont.getHeight();

            // The footer is a soft key bar clipped to the last bold-font line, with Ok and * at
            // the left and Cancel and # at the right.
            g.setClip(0, yPosition, this.getWidth(), boldFont.getHeight());
            g.setColor(0xFFFFFF);
            g.fillRect(0, yPosition, this.getWidth(), boldFont.getHeight());

            g.setColor(0);
            g.drawLine(0, yPosition, this.getWidth(), yPosition);

            yPosition++;

            g.setColor(backgroundColor);
            g.fillRoundRect(-backgroundHeight, yPosition, this.getWidth() / 2, boldFont.getHeight(), backgroundHeight, backgroundHeight);
            g.fillRoundRect(this.getWidth() / 2 + backgroundHeight, yPosition, this.getWidth() / 2, boldFont.getHeight(), backgroundHeight, backgroundHeight);

            int x = italicFont.stringWidth("* ") + 1;
            g.setColor(0x5284);
            g.setFont(italicFont);
            g.drawString("*", 1, this.getHeight(), g.BOTTOM|g.LEFT);
            g.setFont(boldFont);
            g.setColor(0);
            g.drawString("Ok", x, this.getHeight(), g.BOTTOM|g.LEFT);

            x = italicFont.stringWidth("# ") + 1;
            g.setColor(0x5284);
            g.setFont(italicFont);
            g.drawString("#", this.getWidth(), this.getHeight(), g.BOTTOM|g.RIGHT);
            g.setFont(boldFont);
            g.setColor(0);
            g.drawString("Cancel", this.getWidth() - x, this.getHeight(), g.BOTTOM|g.RIGHT);

            g.setClip(0, 0, this.getWidth(), this.getHeight());

        }
        // Erase the previous cursor
        if(lastCursorX != -1) {
            // Redraws the old cursor's two rectangles in the grid border grey to erase it without
            // a full repaint.
            g.setColor(0xCCCCCC);
            g.drawRect(lastCursorX, lastCursorY, lastCursorWidth, lastCursorHeight);
            g.drawRect(lastCursorX - 1, lastCursorY - 1, lastCursorWidth + 2, lastCursorHeight + 2);
        }

        g.setColor(0xFF);

        cursorDrawn = false;

        int cursorX, cursorY, cursorWidth, cursorHeight;
        if(selectedRow == 0) {
            cursorX = (1 + 2 * selectedColor) * this.getWidth() / 6 - this.headerWidth / 2;
            cursorY = this.headerY;
            cursorWidth = this.headerWidth;
            cursorHeight = this.headerHeight;
        } else {
            // The grid cursor frames the cell with a 1-pixel margin: cells start at 2 +
            // col*(cellWidth+2), and the cursor at 1 + col*(cellWidth+2).
            cursorX = 1 + (2 + this.cellWidth) * selectedColor;
            cursorY = this.gridTop + (2 + this.cellHeight) * (selectedRow - 1);
            cursorWidth = 2 + this.cellWidth;
            cursorHeight = 2 + this.cellHeight;
        }

        // drawRect covers width+1 by height+1 pixels, so one is taken off to match the cell frame.
        cursorWidth--;
        cursorHeight--;

        g.drawRect(cursorX, cursorY, cursorWidth, cursorHeight);
        g.drawRect(cursorX - 1, cursorY - 1, cursorWidth + 2, cursorHeight + 2);

        lastCursorX = cursorX;
        lastCursorY = cursorY;
        lastCursorWidth = cursorWidth;
        lastCursorHeight = cursorHeight;
        
    }
    
    public void showNotify() {
        needsRedraw = true;
    }
    
    public void keyPressed(int key) {
        int action = this.getGameAction(key);
        switch(action) {
            case Canvas.LEFT:
                selectedColor = Math.max(0, selectedColor - 1);
                break;
            case Canvas.RIGHT:
                selectedColor = Math.min(9, selectedColor + 1);
                
                if(selectedRow == 0)
                    selectedColor = Math.min(2, selectedColor);
                
                if(selectedRow == 4)
                    selectedColor = Math.min(1, selectedColor);
                
                break;
            case Canvas.UP:
                // Moving up from the grid maps 10 columns onto 3 headers by dividing by 3, e.g.
                // column 7 goes to slot 2. Moving down multiplies by 3, so slot 2 goes to column
                // 6.
                if(selectedRow == 1) {
                    selectedColor /= 3;
                }
                selectedRow = Math.max(0, selectedRow - 1);
                
                if(selectedRow == 0)
                    selectedColor = Math.min(2, selectedColor);
                
                break;
            case Canvas.DOWN:
                if(selectedRow == 0) {
                    selectedColor *= 3;
                }
                selectedRow = Math.min(3, selectedRow + 1);
                
                if(selectedRow == 4)
                    selectedColor = Math.min(1, selectedColor);
                
                break;
            case Canvas.FIRE:
                if(selectedRow == 0) {
                    activeSlot = selectedColor;
                    needsRedraw = true;
                    break;
                }
                
                if(selectedRow == 4)
                    break;
                
                // E.g. row 2, column 4 gives palette[1 + 12], the color 0x00AFCF.
                previewFish.colors[activeSlot] = palette[selectedRow - 1 + 3 * selectedColor];
                previewFish.tintImage();
                
                needsRedraw = true;
                break;
        }
        // These key checks come after the game action switch, so a key that is both a game action
        // and one of these keys triggers both.
        if(key == Canvas.KEY_POUND || key == CalibrationCanvas.rightKey)
            Main.show(new AquariumMenu());
        else if(key == Canvas.KEY_STAR || key == CalibrationCanvas.leftKey)
            Main.show(new FishNameBox(previewFish, this));
        
        this.repaint();
    }
}
