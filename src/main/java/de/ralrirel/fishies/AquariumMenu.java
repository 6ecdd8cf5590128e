/*
 * Runs the main aquarium screen: a full-screen canvas that animates fish and rising bubbles over a
 * cached gradient background and shows a numbered menu. A timer task started in showNotify changes
 * fish speeds, marks fish as fed and spawns bubbles every 500 ms. Meanwhile paint moves the fish
 * by elapsed time, draws everything and queues itself again through callSerially and run, which
 * keeps the screen redrawing. Both threads lock Main.instance while they touch Main.fishes and the
 * bubble list. hideNotify stops the timer so the next showNotify starts a new one, and keyPressed
 * opens the other screens through Main.show.
 */
package de.ralrirel.fishies;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AquariumMenu extends Canvas implements Runnable {
    
    public Font font = Font.getDefaultFont();
    /**
     * Row height for the header: the larger of the default font height and the envelope image
     * height, used to centre that image vertically.
     */
    public int menuHeight;
    /**
     * Alpha levels the display reports, capped at 16; the algae overlay is built only when this
     * exceeds 2.
     */
    public static int alphaLevels;
    
    /**
     * Each element is a long[2]: the start time in ms, then the wobble, y and x packed into one
     * long (see the timer task). Both the timer thread and paint use this list.
     */
    public Vector bubbles = new Vector();
    
    public static Random random = new Random();
    
    public Timer timer = null;
    public TimerTask timerTask = null;
    
    /**
     * Static, so the background, cursor image, overlay and selected index carry over when a fresh
     * AquariumMenu is shown. The background is built once, on the first paint that finds it null.
     */
    public static Image background = null;
    public static Image menuCursor = null;
    
    public Image menuImage = null, briefImage, bubbleImage;
    
    public static int selectedIndex = 0;
    public boolean expanded;
    
    /**
     * One column of ARGB pixels as tall as the screen, which paint repeats across the width; null
     * when no algae tint applies.
     */
    public static int overlay[] = null;
    
    public AquariumMenu() {
        this(true);
    }
    
    /**
     * A failed image load is swallowed and leaves that image null. The field expanded starts false
     * and menu0 is already loaded, so setExpanded(false) changes nothing while setExpanded(true)
     * swaps in menu1.
     */
    public AquariumMenu(boolean expanded) {
        this.setFullScreenMode(true);
        this.menuHeight = font.getHeight();
        
        try {
            this.menuImage = Image.createImage("/menu0.png");
            this.briefImage = Image.createImage("/brief_zu.png");
            this.menuHeight = Math.max(menuHeight, briefImage.getHeight());
            
            this.bubbleImage = Image.createImage("/bubb.png");
            
            if(menuCursor == null)
                menuCursor = Image.createImage("/menut.png");
        } catch(Exception e) {}
        
        this.setExpanded(expanded);
        alphaLevels = Math.min(Display.getDisplay(Main.instance).numAlphaLevels(), 16);
    }
    
    public void showNotify() {
        // Returns at once if a timer is already running, so repeated show events don't stack
        // timers.
        if(timer != null)
            return;
        
        timer = new Timer();
        
        synchronized(Main.instance) {
            // Resetting lastXTime and lastYTime keeps paint from applying the time spent hidden as
            // one big jump. random.nextInt needs a positive bound, so the screen must be wider and
            // taller than the fish.
            for(int i = 0; i < Main.fishes.size(); i++) {
                Fish fish = (Fish)Main.fishes.elementAt(i);
                // Jitter the speed and place the fish randomly
                fish.velocityX += random.nextInt(11) - 5;
                fish.velocityY += random.nextInt(7) - 3;
                fish.posX = random.nextInt(this.getWidth() - Fish.bodyWidths[fish.stage][0]);
                fish.posY = random.nextInt(this.getHeight() - fish.imgHeight);
                
                fish.lastXTime = fish.lastYTime =
                        System.currentTimeMillis();
            }
                
            // Runs on the timer thread every 500 ms, after a first delay of 500 ms.
            timer.schedule(timerTask = new TimerTask() {
                public Random random = new Random();
                
                public void run() {
                    synchronized(Main.instance) {                   
                        for(int i = 0; i < Main.fishes.size(); i++) {
                            Fish fish = ((Fish)Main.fishes.elementAt(i));
                            
                            // Halves runaway speeds over several ticks, e.g. 240 becomes 120 and
                            // then 60.
                            if(Math.abs(fish.velocityX) > 60)
                                fish.velocityX /= 2;
                            
                            if(Math.abs(fish.velocityY) > 10)
                                fish.velocityY /= 2;
                            
                            // One draw per fish per tick, in 0..1999. Below 500 it marks a random
                            // fish as fed, and below 1000 it nudges a random fish. At or above
                            // 1965 - algae/8 it spawns bubbles, so with algae 0 the bubble chance
                            // is 35 in 2000 and it grows with algae. The ranges overlap, so one
                            // draw can do several of these.
                            int chance = random.nextInt(2000);
                            if(chance < 500 && Main.fishes.size() != 0) {
                                Fish targetFish = ((Fish)Main.fishes.elementAt(random.nextInt(Main.fishes.size())));
                                targetFish.lastFedTime = System.currentTimeMillis();
                            }
                                
                            if(chance >= 1965 - Main.algae / 8) {
                                // Bubbles leave from mid-body, or from the side the fish swims
                                // toward once its horizontal speed passes 4.
                                int centerX = Fish.bodyWidths[fish.stage][1] / 2;
                                if(fish.velocityX > 4)
                                    centerX = Fish.bodyWidths[fish.stage][2];
                                else if(fish.velocityX < -4)
                                    centerX = 0;
                                
                                int numBubbles = random.nextInt(3) + 1;
                                
                                // Bubbles of one burst start 150 ms apart, so they rise as a short
                                // trail.
                                long bubbleTime = System.currentTimeMillis();
                                for(int k = 0; k < numBubbles; k++) {
                                    long bubble[] = new long[2];
                                    long wobbleType = random.nextInt(100);
                                    bubble[0] = bubbleTime;
                                    bubbleTime += 150;
                                    // Pack wobble, y and x into one long
                                    bubble[1] = wobbleType;
                                    // Layout: the wobble sits in bits 32 and up, y in bits 16-31
                                    // and x in bits 0-15. E.g. wobble 40, y 100 and x 50 give
                                    // 40<<32 | 100<<16 | 50, and paint unpacks the same fields.
                                    bubble[1] <<= 16;
                                    bubble[1] += fish.posY & 0xFFFF;
                                    bubble[1] <<= 16;
                                    bubble[1] += (fish.posX + centerX) & 0xFFFF;
                                    bubbles.addElement(bubble);
                                }
                            }
                                
                            if(chance < 1000 && Main.fishes.size() != 0) {
                                Fish targetFish = ((Fish)Main.fishes.elementAt(random.nextInt(Main.fishes.size())));
                                // A draw of 51..999 gives a small nudge, clamped to ±30
                                // horizontally and ±5 vertically. A draw of 0..50 replaces the
                                // speed outright with up to ±240 and ±40, which the halving above
                                // trims on later ticks.
                                if(chance > 50) {
                                    targetFish.velocityX += random.nextInt(11) - 5;
                                    targetFish.velocityY += random.nextInt(7) - 3;
                                    
                                    if(targetFish.velocityX > 30)
                                        targetFish.velocityX = 30;
                                    if(targetFish.velocityX < -30)
                                        targetFish.velocityX = -30;
                                    if(targetFish.velocityY > 5)
                                        targetFish.velocityY = 5;
                                    if(targetFish.velocityY < -5)
                                        targetFish.velocityY = -5;
                                } else {
                                    // Rarely give a random burst of speed
                                    targetFish.velocityX = random.nextInt(481) - 240;
                                    targetFish.velocityY = random.nextInt(81) - 40;
                                }
                            }
                        }
                    }
                }
            }, 500, 500);
        }
    }
    
    public void hideNotify() {
        // Cancels and clears both, so showNotify finds timer null and starts a new one the next
        // time the screen shows.
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
    
    public void paint(Graphics g) {
        // Holds Main.instance for the whole frame so the timer task can't change the fish or
        // bubbles mid-draw.
        synchronized(Main.instance) {
            Fish fish;
            
            if(background == null)
                buildBackground(this.getWidth(), this.getHeight());
            
            g.drawImage(background, 0, 0, g.TOP | g.LEFT);
            
            long currentTime = System.currentTimeMillis();
            
            for(int i = 0; i < Main.fishes.size(); i++) {
                // Reset each time because fish.paint may narrow the clip.
                g.setClip(0, 0, this.getWidth(), this.getHeight());
                
                fish = ((Fish)Main.fishes.elementAt(i));
                fish.paint(g);
                
                // Pick a new frame 250 ms after lastFedTime was set
                if(currentTime - fish.lastFedTime > 250 && fish.lastFedTime != 0) {
                    fish.lastFedTime = 0;
                    fish.eyeShift = Math.max(0, random.nextInt(6) - 3);
                }
                
                // Bounce at the edges; about one in five bounces stops the fish horizontally
                int calming = ((currentTime % 5L == 0) ? 1 : 0);
                
                // Speeds are in pixels per 1024 ms. If the elapsed time moves a fish less than one
                // pixel, the result is 0 and lastXTime stays put, so time builds up. E.g. speed 10
                // moves nothing after 50 ms but moves 1 pixel after 103 ms (1030/1024).
                int velocityX = fish.velocityX * (int)(currentTime - fish.lastXTime) / 1024;
                if(velocityX != 0) {
                    fish.posX += velocityX;
                    fish.lastXTime = currentTime;
                    
                    if(fish.posX < 0) {
                        fish.posX = 0;
                        fish.velocityX *= -1;
                        if(calming != 0) fish.velocityX = 0;
                    }
                    // The right edge limit is the screen width minus the body width for the fish's
                    // stage.
                    if(fish.posX >= this.getWidth() - Fish.bodyWidths[fish.stage][0]) {
                        fish.posX = this.getWidth() - Fish.bodyWidths[fish.stage][0];
                        fish.velocityX *= -1;
                        if(calming != 0) fish.velocityX = 0;
                    }
                }
                
                int velocityY = fish.velocityY * (int)(currentTime - fish.lastYTime) / 1024;
                if(velocityY != 0) {
                    fish.posY += velocityY;
                    fish.lastYTime = currentTime;
                    
                    if(fish.posY < 0) {
                        fish.posY = 0;
                        fish.velocityY *= -1;
                        if(calming != 0) fish.velocityX = 0;
                    }
                    if(fish.posY >= this.getHeight() - fish.imgHeight) {
                        fish.posY = this.getHeight() - fish.imgHeight;
                        fish.velocityY *= -1;
                        if(calming != 0) fish.velocityX = 0;
                    }
                }
            }
            
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            
            // Draw bubbles
            for(int i = bubbles.size() - 1; i >= 0; i--) {
                long bubble[] = (long[])bubbles.elementAt(i);
                
                int age = (int)(currentTime - bubble[0]);
                // A negative age means a staggered bubble that isn't due yet; it is skipped until
                // its start time.
                if(age >= 0) {
                    // Unpacks y from bits 16-31, x from bits 0-15 and the wobble from bits 32 and
                    // up.
                    int y = (int)(bubble[1] & 0xFFFFFFFFFFFF0000L) >> 16;
                    int x = (int)(bubble[1] & 0xFFFFL);
                    int wobbleNoise = (int)((bubble[1] & 0xFFFF00000000L) >> 32);
                    
                    // Rise speed depends on the wobble. Wobble 40 gives a divisor of 16, so after
                    // 1600 ms the bubble has risen 100 pixels; it is removed once it passes the
                    // top.
                    y -= age / (15 + wobbleNoise / 30);
                    if (y < 0){
                        bubbles.removeElementAt(i);
                    } else {
                        x -= 20;
                        // The sideways sway is a triangle wave with a period of wobble*2+800 ms
                        // and an offset of 0..15 pixels, shifted 20 to the left. E.g. wobble 40
                        // gives an 880 ms period.
                        int wobble = (wobbleNoise * 2 + 800);
                        x += 30 * Math.abs(((age + 750) % wobble) - wobble / 2) / wobble;
                        g.drawImage(bubbleImage, x, y, g.TOP | g.LEFT);
                    }
                }
            }
            
            g.drawImage(Fish.foregroundImage, 20, this.getHeight(), g.BOTTOM | g.LEFT);
            
            // Draw algae overlay
            if(overlay != null) {
                for(int x = 0; x < this.getWidth(); x++) {
                    // drawRGB with scan length 1 draws the one-pixel-wide column at full screen
                    // height with alpha blending on; repeating it for each x covers the screen.
                    g.drawRGB(overlay, 0, 1, x, 0, 1, this.getHeight(), true);
                }
            }
            
            // Draw menu
            int menuX = (this.getWidth() - menuImage.getWidth()) / 2;
            // The menu image is centred and bottom-aligned. The cursor sits 107 pixels right of
            // its left edge, with rows 19 pixels apart starting 125 above the bottom.
            g.drawImage(menuImage, menuX, this.getHeight(), g.BOTTOM | g.LEFT);
            if(this.expanded) {
                menuX += 107;
                g.drawImage(menuCursor, menuX, this.getHeight() - 125 + selectedIndex * 19, g.TOP|g.LEFT);
            }
            
            int headerX = 1;
            // With unread messages, the envelope icon and the count sit at the top left and push
            // the food warning to the right.
            if(Main.unreadCount != 0) {
                g.setColor(0x00000000);
                g.drawImage(briefImage, headerX, this.menuHeight / 2, Graphics.LEFT | Graphics.VCENTER); 
                headerX += 5 + briefImage.getWidth();

                g.drawString("(" + String.valueOf(Main.unreadCount) + ")", headerX, 1, g.TOP|g.LEFT);
                headerX += g.getFont().stringWidth(String.valueOf(Main.unreadCount));
            }
            
            if(Main.fishes.size() != 0) {
                g.setColor(0x00000000);
                if(Main.food < 15)
                    g.drawString("Low food!", headerX + 10, 1, g.TOP|g.LEFT);
            }
            
            // Queues run on the event thread after this paint, and run calls repaint, so the
            // screen keeps redrawing while it is shown.
            Display.getDisplay(Main.instance).callSerially(this);
        }
    }
    
    public void run() {
        this.repaint();
    }
    
    /**
     * Builds a vertical gradient from light blue (0x9F,0xE1,0xFF) at the top to dark blue
     * (0x00,0x5C,0x91) at the bottom, mixed linearly per row, so row h/2 gets about the average of
     * each channel.
     */
    public void buildBackground(int w, int h) {
        Graphics g;
        background = null;
        
        background = Image.createImage(w, h);
        g = background.getGraphics();
        
        int colors[][] = {{0x9F, 0xE1, 0xFF},{0x00, 0x5C, 0x91}};
        
        // Draw blue gradient
        for(int i = 0; i < h; i++) {
            g.setColor((colors[0][0] * (h - i) + colors[1][0] * i) / h,
                    (colors[0][1] * (h - i) + colors[1][1] * i) / h,
                    (colors[0][2] * (h - i) + colors[1][2] * i) / h);
            
            g.drawLine(0, i, w - 1, i);
        }
        
        // Try and draw the background images
        try {
            // The edge images are anchored to the bottom corners. On screens 176 wide or less they
            // are pushed 40 pixels outward. If loading fails, the remaining edge images are
            // skipped without error.
            g.drawImage(Image.createImage("/bg_r.png"), w > 176 ? w : w + 40, h, Graphics.BOTTOM|Graphics.RIGHT);
            g.drawImage(Image.createImage("/bg_l.png"), w > 176 ? 0 : -40, h, Graphics.BOTTOM|Graphics.LEFT);
        } catch(Exception e) {}
        
        // Algae overlay
        overlay = null;
        
        // Tint strength grows with algae from 350 up to 750: alphaScale = algae - 210, capped at
        // 540, and alpha = alphaScale*255/540. E.g. algae 350 gives alpha 66 and a minimum alpha
        // of 33.
        if(alphaLevels > 2 && Main.algae >= 350) {
            int alphaScale = Main.algae - 210;
            if(alphaScale > 540) alphaScale = 540;
            int alpha = (alphaScale * 255) / 540;

            int minAlpha = alpha / 2;

            overlay = new int[1 * h];
            for(int i = 0; i < 1 * h; i++) {
                // Alpha is lowest at mid-height and rises linearly toward full alpha at the top
                // and bottom rows; the color is the green 0xAA00.
                int pixelAlpha = minAlpha + ((alpha - minAlpha) * 2 * Math.abs(i - h / 2)) / h;

                overlay[i] = 0xAA00;
                overlay[i] = overlay[i] | (pixelAlpha << 24);
            }
        }
    }
    
    public void setExpanded(boolean expand) {
        // Reloads menu0 or menu1 only when the state changes; if the load fails, menuImage stays
        // null.
        if(expand != this.expanded) {
            this.expanded = expand;
            this.menuImage = null;
            
            try {
                this.menuImage = Image.createImage("/menu" + (this.expanded ? 1 : 0) + ".png");
            } catch(Exception e) {}
        }
    }
    /**
     * Menu rows in order. selectedIndex picks the key that FIRE replays, and index 6 is #, which
     * collapses the menu.
     */
    public static int[] keyCodes = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
    Canvas.KEY_NUM6, Canvas.KEY_POUND};
    
    public void keyPressed(int key) {
        int action = this.getGameAction(key);
        // When the menu is collapsed, FIRE only expands it, with the cursor on the first row;
        // other keys do nothing.
        if(action == Canvas.FIRE && !expanded) {
            this.selectedIndex = 0;
            this.setExpanded(true);
            return;
        }
        // When the menu is expanded, FIRE replays the number key of the cursor row through this
        // method. Key 5 is excluded so that, where 5 maps to FIRE, it opens help instead of
        // replaying.
        if(action == Canvas.FIRE && expanded && key != Canvas.KEY_NUM5) {
            this.keyPressed(keyCodes[selectedIndex]);
            return;
        }
        
        
        if(expanded) {
            if(action == Canvas.DOWN) {
                this.selectedIndex = Math.min(keyCodes.length - 1, this.selectedIndex + 1);
                this.repaint();
                return;
            } else if(action == Canvas.UP && key != Canvas.KEY_NUM2) {
                this.selectedIndex = Math.max(0, this.selectedIndex - 1);
                this.repaint();
                return;
            }
            
            // Each number key also moves the cursor to its own row; selectedIndex is static, so
            // the new row carries over.
            switch(key) {
                case Canvas.KEY_POUND:
                    if(expanded)
                        this.setExpanded(false);
                    break;
                case Canvas.KEY_NUM1:
                    selectedIndex = 0;
                    Main.show(new MessageList());
                    
                    break;
                case Canvas.KEY_NUM2:
                    selectedIndex = 1;
                    
                    // Buying needs at least 7 money and fewer than 5 fish. Each refusal dialog
                    // opens a new AquariumMenu when it closes.
                    if(Main.money < 7) {
                        Main.show(new MessageDialog("Out of Money", "A new fish costs 7$ which you do not have.") {
                            public void onClose(boolean ok) {
                                Main.show(new AquariumMenu());
                            }
                        });
                        break;
                    }
                    
                    if(Main.fishes.size() >= 5) {
                        Main.show(new MessageDialog("Tank Full", "Your aquarium can occupy at most 5 fishies.") {
                            public void onClose(boolean ok) {
                                Main.show(new AquariumMenu());
                            }
                        });
                        break;
                    }
                    Main.show(new ColorPicker());
                    break;
                case Canvas.KEY_NUM3:
                    selectedIndex = 2;
                    
                    // Any exception while building the status screen shows the no-fish dialog
                    // instead.
                    try {
                        Main.show(new FishStatusScreen());
                    } catch(Exception e) {
                        Main.show(new MessageDialog("Status", "There are no fish in the tank.") {
                            public void onClose(boolean ok) {
                                Main.show(new AquariumMenu());
                            }
                        });
                    }
                    
                    break;
                case Canvas.KEY_NUM4:
                    selectedIndex = 3;
                    Main.show(new FoodScreen());
                    break;
                case Canvas.KEY_NUM5:
                    selectedIndex = 4;
                    Main.show(new HelpScreen());
                    break;
                case Canvas.KEY_NUM6:
                    selectedIndex = 5;
                    Main.instance.destroyApp(true);
                    break;
            }
        }
    }
}
