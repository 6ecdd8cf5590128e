/*
 * A full-screen canvas page built from a tagged byte stream, measured only when the first paint
 * runs layout. Content items are stacked vertically and scrolled through scrollOffset, which is
 * zero or negative and applied as a vertical translation. A selection marker, selectedY in content
 * coordinates, moves with the scroll and selects the item it falls into. The footer below the view
 * shows scroll arrows, an optional progress bar, the header and, in side mode, a pop-up list of
 * side items.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FormBuilder extends Canvas {

  private boolean ready = false;
  /**
   * Static, so they hold the size from the most recent layout of any instance.
   */
  private static int screenWidth;
  private static int screenHeight;
  private int viewHeight;
  private int footerHeight;
  private int halfHeight;
  private int scrollStep;
  private int scrollOffset;
  private int contentHeight;
  private int selectedIndex;
  /**
   * 0 means the marker is not yet placed; layout then defaults it to halfHeight.
   */
  private int selectedY;
  private int[] itemTops;
  private PageItem[] items;
  private int background;
  private int fill;
  private TextItem header;
  private TextItem[] sideItems;
  private int sideIndex;
  private boolean sideMode;
  private int arrowSize;
  private int arrowLeft;
  private int arrowRight;
  private int arrowMid;
  private boolean canScrollUp;
  private boolean canScrollDown;
  private int colorOn;
  private int colorOff;
  private int progressBack;
  private int progressFill;
  /**
   * Width of one tenth of the progress bar.
   */
  private int progressUnit;
  private int progressWidth;
  private int progress;
  private String progressLabel;
  private int progressTextColor;
  private boolean showProgress;
  /**
   * Cleared by every content change so the next paint reruns layout.
   */
  private boolean laidOut;
  private Image buffer;

  public FormBuilder() {
    DisplayHelper.enableFullScreen(this);
  }
  
  /**
   * Tags: 2 header, 1 layout values, 4 ItemBuilder item, 5 TextItem item, 3 side item; an unknown
   * tag consumes only its own byte. Reading stops at end of stream. Any exception discards the
   * items read so far and shows an error message instead of propagating.
   */
  public static FormBuilder readPage(DataInputStream input, Object[] resources) {
    FormBuilder result = new FormBuilder();
    try {
      int tag;
      while((tag = input.read()) >= 0) {
        switch(tag) {
          case 2:
          {
            TextItem item = new TextItem(resources);
            item.read(input);
            result.setHeader(item);
          }
          break;
          case 1:
            result.readLayout(input);
          break;
          case 4:
          {
            ItemBuilder item = new ItemBuilder(resources);
            item.read(input);
            result.addItem(item);
          }
          break;
          case 5:
          
          {
            TextItem item = new TextItem(resources);
            item.read(input);
            result.addItem(item);
          }
          break;
          case 3:
          {
            TextItem item = new TextItem(resources);
            item.read(input);
            result.addSideItem(item);
          }
          break;
          default:
            
          break;
        }
      }
    }
    catch (Exception e) {
      result.showMessage("Unable to render page\n" + e.getMessage());
    }
    return result;
  }
  
  /**
   * Types other than 2, 3, 4 and 5, including -1 at end of stream, give null having consumed only
   * the type byte.
   */
  public static final PageItem readItem(DataInputStream input, Object[] resources) throws IOException {
    PageItem item = null;
    int type = input.read();
    switch (type) {
      case 4:
        item = new ItemBuilder(resources);
      break;
      case 2:
      case 3:
      case 5:
        item = new TextItem(resources);
      break;
    }
    
    if(null != item) {
      item.read(input);
    }
    
    return item;
  }
  
  /**
   * Field order is fixed: a short footer height, then seven colour bytes for fill, background,
   * progress back, fill and text, then arrow on and off colours.
   */
  public void readLayout(DataInputStream in) throws IOException {
    footerHeight = in.readShort();

    fill = PageItem.decodeColor(in.readByte());
    background = PageItem.decodeColor(in.readByte());
    
    progressBack = PageItem.decodeColor(in.readByte());
    progressFill = PageItem.decodeColor(in.readByte());
    progressTextColor = PageItem.decodeColor(in.readByte());
    
    colorOn = PageItem.decodeColor(in.readByte());
    colorOff = PageItem.decodeColor(in.readByte());
  }
  
  public void setHeader(TextItem item) {
    header = item;
    laidOut = false;
  }

  /**
   * Grows the array by one copy per call, keeping read order.
   */
  public void addSideItem(TextItem item) {
    if(sideItems == null) {
      sideItems = new TextItem[] {item};
    } else {
      TextItem[] items = new TextItem[sideItems.length + 1];
      System.arraycopy(sideItems, 0, items, 0, sideItems.length);
      items[sideItems.length] = item;
      sideItems = items;
    }
    laidOut = false;
  }
  
  public void addItem(PageItem item) {
    if(items == null) {
      items = new PageItem[] {item};
    } else {
      PageItem[] tmp = new PageItem[items.length + 1];
      System.arraycopy(items, 0, tmp, 0, items.length);
      tmp[items.length] = item;
      items = tmp;
    }
    laidOut = false;
  }

  /**
   * Example: height 320 with a resolved footer of 40 gives viewHeight 280, halfHeight 140 and
   * scrollStep 56, and arrowSize (40 - 6) / 2 = 17. The footer is never shorter than the header's
   * measured height.
   */
  private void layout() {

    screenWidth = getWidth();
    screenHeight = getHeight();

    footerHeight = PageItem.resolveSize(footerHeight, screenHeight);
    if(header != null) {
      header.setBounds(screenHeight, getWidth(), 0);
      footerHeight = Math.max(footerHeight, header.measureHeight());
    }
    
    viewHeight = screenHeight - footerHeight;
    halfHeight = viewHeight / 2;
    scrollStep = viewHeight / 5;

    arrowSize = (footerHeight - 6) / 2;
    arrowRight = screenWidth - 2;
    arrowMid = arrowRight - arrowSize / 2;
    arrowLeft = arrowRight - arrowSize;

    if(scrollStep > halfHeight) {
      scrollStep = halfHeight;
    }

    
    contentHeight = 0;
    if(null != items) {
      
      itemTops = new int[items.length];
      for(int i = 0 ; i < items.length ; i++) {
        itemTops[i] = contentHeight;
        items[i].setBounds(viewHeight, screenWidth, screenWidth);
        items[i].setPosition(0, itemTops[i]);
        items[i].layout();
        contentHeight += items[i].measureHeight();

        // While the marker is unplaced or at its default middle, the selection becomes the last
        // item starting above halfHeight; an item of tag type 1 pins the marker just inside its
        // top, which stops further changes.
        if((selectedY == 0 || selectedY == halfHeight) && itemTops[i] < halfHeight) {
          selectedIndex = i;
          if(items[i].getTagType() == 1) {
            selectedY = itemTops[i] + 1;
          }
        }
      }
      
      
      items[selectedIndex].setSelected(true);
      
      if(selectedY == 0) {
        selectedY = halfHeight;
      }
      
    }
    
    canScrollUp = scrollOffset < 0;
    canScrollDown = (viewHeight - scrollOffset) < contentHeight;

    // The bar is a whole number of tenths: width 240, no header icon and arrowSize 17 give a unit
    // of (240 - 17 - 6) / 10 = 21 and a 210-pixel bar.
    progressUnit = (screenWidth - (header == null ? 0 : header.getIconWidth()) - arrowSize - 6) / 10;
    progressWidth = progressUnit * 10;
    if(sideItems != null) {
      for(int i = 0 ; i < sideItems.length ; i++) {
        sideItems[i].setBounds(viewHeight, screenWidth, screenWidth / 2);
      }
    }
  }

  public void setShowProgress(boolean show) {
    showProgress = show;
    setProgress(0);
  }

  /**
   * Repaints only the footer strip; before the first layout that strip has zero height.
   */
  public void setProgress(int percent) {
    progress = percent;
    progressLabel = new StringBuffer().append(String.valueOf(progress)).append("%").toString();
    repaint(0, viewHeight, screenWidth, footerHeight);
  }

  /**
   * Replaces the page with one text item and no footer, header or side list.
   */
  public void showMessage(String msg) {
    header = null;
    sideItems = null;
    selectedIndex = 0;
    footerHeight = 0;
    scrollOffset = 0;

    PageItem item = new TextItem(msg);
    items = new PageItem[]{item};
    
    laidOut = false;
  }
  
  /**
   * The translation is set to scrollOffset absolutely, subtracting any translation the Graphics
   * already carries. The background fill at y -scrollOffset covers exactly the visible view in
   * content coordinates.
   */
  public void paint(Graphics g) {
    if(!laidOut) {
      layout();
      laidOut = true;
    }

    Graphics target = g;
    if(!isDoubleBuffered()) {
      if(buffer == null) {
        buffer = Image.createImage(getWidth(), screenHeight);
      }
      target = buffer.getGraphics();
    }

    target.translate(0, scrollOffset - target.getTranslateY());

    target.setColor(background);
    target.fillRect(0, -scrollOffset, screenWidth, viewHeight);
    
    if(null != items) {
      int itemCount = items.length;
      for(int i = 0 ; i < itemCount ; i++) {
        items[i].paint(target);
      }
    }
    
    paintFooter(target);
    
    if(buffer != null) {
      g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * Digits 1 to 9 give num 1 to 9. In side mode digit n activates side item n only if its tag type
   * is n; otherwise the first content item with tag type n that accepts activation handles it. Any
   * key nothing handles, including UP or DOWN with nowhere to move, toggles side mode.
   */
  public void keyPressed(int keyCode) {
    switch(keyCode) {
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
        int num = keyCode - Canvas.KEY_NUM0;
        int index = num - 1;
        
        
        if(sideMode) {
          if(num <= sideItems.length && sideItems[index].getTagType() == num && sideItems[index].activate(this)) {
            return;
          }
        } else {
          for(int i = 0 ; null != items && i < items.length ; i++) {
            if(items[i].getTagType() == num && items[i].activate(this)) {
              return;
            }
          }
        }
        
        // not handled -> toggle mode
        toggleSideMode();
        return;
        
      default:
        switch(getGameAction(keyCode)) {
          case Canvas.UP:
            if(moveUp()) {
              return;
            }
          break;
          case Canvas.DOWN:
            if(moveDown()) {
              return;
            }
          break;
          
          case Canvas.FIRE:
            if(sideMode) {
              if(sideIndex < sideItems.length) {
                if(sideItems[sideIndex].activate(this)) {
                  return;
                }
              }
            } else {
              if(null != items && selectedIndex < items.length) {
                if(items[selectedIndex].activate(this)) {
                  return;
                }
              }
            }
          break;
        }

        // not handled -> toggle mode
        toggleSideMode();
      break;
    }
  }

  /**
   * Side items cycle with wraparound; with a single side item nothing moves and false makes the
   * caller close side mode.
   */
  private boolean moveDown() {
    boolean hit = false;
    if(sideMode) {
      if(sideItems.length == 1) return hit;
      sideItems[sideIndex].setSelected(false);
      sideIndex++;
      if(sideIndex == sideItems.length) {
        sideIndex = 0;
      }
      sideItems[sideIndex].setSelected(true);
      hit = true;
      repaint();
      return hit;
    }
    
    // delta is how much content still lies below the view; at 0 or less the view stays and the
    // selection jumps to the next item with a positive tag type.
    int delta = contentHeight - viewHeight + scrollOffset;
    if(delta < 1) {
      for(int i = selectedIndex + 1 ; null != items && i < items.length ; i++) {
        if(items[i].getTagType() > 0) {
          items[selectedIndex].setSelected(false);
          selectedIndex = i;
          items[selectedIndex].setSelected(true);
          selectedY = items[i].y;
          hit = true;
          break;
        }
      }
    } else {
      hit = true;
      
      // get max scroll distance in current page
      int scrollTargetDelta = Math.min(delta, scrollStep);
      
      // get delta to next element
      int maxElementDelta = (selectedIndex + 1) == items.length ? Integer.MAX_VALUE: 
        itemTops[selectedIndex + 1] - selectedY;

      // determine distance to scroll
      int moveDelta = Math.min(scrollTargetDelta, maxElementDelta);

      // The move is the smallest of remaining content, scrollStep and the marker's distance to the
      // next item's top. Example: delta 100, step 56, selectedY 140, next top 170 give a 30-pixel
      // move; the marker reaches 170 and the next item is selected.
      scrollOffset -= moveDelta;
      selectedY += moveDelta;

      if((maxElementDelta != Integer.MAX_VALUE) && (selectedY >= itemTops[selectedIndex + 1])) {
        items[selectedIndex].setSelected(false);
        selectedIndex++;
        items[selectedIndex].setSelected(true);
        // If the new item is actionable and the marker is still above the view's middle
        // (halfHeight - scrollOffset in content space), the scroll is undone so only the selection
        // advances; in the example 170 is not below 170, so the scroll stays.
        if(items[selectedIndex].getTagType() > 0 && selectedY < halfHeight - scrollOffset) {
          scrollOffset += moveDelta;
        }
      }
    }

    if(scrollOffset < 0) {
      canScrollUp = true;
    }

    if((contentHeight - viewHeight + scrollOffset) < 1) {
      canScrollDown = false;
    } else {
      canScrollDown = true;
    }

    repaint();
    return hit;
  }

  /**
   * Mirror of moveDown: delta is how far the view is scrolled down; with none left the selection
   * jumps to the previous item with a positive tag type.
   */
  private boolean moveUp() {
    boolean move = false;
    if(sideMode) {
      if(sideItems.length == 1) return move;
      sideItems[sideIndex].setSelected(false);
      sideIndex--;
      if(sideIndex < 0) {
        sideIndex = sideItems.length - 1;
      }
      sideItems[sideIndex].setSelected(true);
      move = true;
      repaint();
      return move;
    }

    int delta = 0 - scrollOffset;

    if(delta < 1) {
      for(int i = selectedIndex - 1 ; i >= 0 ; i--) {
        if(items[i].getTagType() > 0) {
          items[selectedIndex].setSelected(false);
          selectedIndex = i;
          items[selectedIndex].setSelected(true);
          selectedY = items[i].y;
          move = true;
          break;
        }
      }
    } else {

      move = true;
      
      // get max scroll distance in current page
      int scrollTargetDelta = Math.min(delta, scrollStep);
      
      // get delta to next element
      int maxElementDelta = selectedIndex == 0 ? Integer.MAX_VALUE: selectedY - itemTops[selectedIndex - 1];

      int moveDelta = Math.min(scrollTargetDelta, maxElementDelta);

      scrollOffset += moveDelta;
      selectedY -= moveDelta;
      // Crossing above the current item's top selects the previous item, with the same
      // middle-of-view test.
      if(selectedY < itemTops[selectedIndex]) {
        items[selectedIndex].setSelected(false);
        selectedIndex--;
        items[selectedIndex].setSelected(true);
        if(items[selectedIndex].getTagType() > 0 && selectedY > halfHeight - scrollOffset) {
          scrollOffset -= moveDelta;
        }
      }
    }

    if((viewHeight - scrollOffset) < contentHeight) {
      canScrollDown = true;
    }

    canScrollUp = scrollOffset < 0;

    repaint();
    return move;
  }

  /**
   * Does nothing unless a header and side items exist, so side-mode handlers can index sideItems.
   */
  private void toggleSideMode() {
    if(header != null && sideItems != null) {
      sideMode = !sideMode;
      if(sideMode) {
        sideItems[sideIndex].setSelected(true);
      }
      repaint();
    }
  }

  /**
   * Draws in content coordinates, so pos and end are the footer's screen rows viewHeight and
   * screenHeight minus scrollOffset. Each arrow is a three-line triangle at the right edge,
   * coloured by whether that scroll is possible.
   */
  private void paintFooter(Graphics g) {
    if(footerHeight < 1) return;
    
    int pos = viewHeight - scrollOffset;
    int end = screenHeight - scrollOffset;

    g.setColor(fill);
    g.fillRect(0, pos, screenWidth, screenHeight);

    // down
    g.setColor(canScrollDown ? colorOn : colorOff);
    int y3 = end - 2;
    int y1 = y3 - arrowSize;
    g.drawLine(arrowLeft, y1, arrowMid, y3);
    g.drawLine(arrowMid, y3, arrowRight, y1);
    g.drawLine(arrowRight, y1, arrowLeft, y1);

    // up

    g.setColor(canScrollUp ? colorOn : colorOff);
    y1 = pos + 2;
    y3 = y1 + arrowSize;

    g.drawLine(arrowMid, y1, arrowLeft, y3);
    g.drawLine(arrowLeft, y3, arrowRight, y3);
    g.drawLine(arrowRight, y3, arrowMid, y1);

    // progress
    if(showProgress) {
      int left = 2 + (header == null ? 0 : header.getIconWidth());
      int progressHeight = footerHeight - 4;
      g.setColor(progressBack);
      g.fillRect(left, y1, progressWidth, progressHeight);
      g.setColor(progressFill);
      // Fill grows in whole tenths: 47 percent fills 4 units.
      int fillWidth = (progress / 10) * progressUnit;
      g.fillRect(left, y1, fillWidth, progressHeight);

      // label
      g.setColor(progressTextColor);
      g.drawString(progressLabel, left + progressWidth / 2, y1, Graphics.HCENTER | Graphics.TOP);
    }
    
    // footer item
    if(header != null) {
      header.setPosition(0, pos);
      header.layout();
      header.paint(g);

      // side items
      if(sideMode) {
        // Side items stack upward from the footer top, the last one lowest.
        for(int i = sideItems.length - 1 ; i >= 0 ; i--) {
          pos -= sideItems[i].measureHeight();
          sideItems[i].setPosition(0, pos);
          sideItems[i].layout();
          sideItems[i].paint(g);
        }
      }
    }
      
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  /**
   * Blocks until signalReady runs on this canvas; an interrupt ends the wait silently.
   */
  public synchronized void awaitReady() {
    try {
      while(!ready) {
        wait();
      }
    } catch (InterruptedException e) {
    }

  }

  public synchronized void signalReady() {
    ready = true;
    notifyAll();

  }
}
