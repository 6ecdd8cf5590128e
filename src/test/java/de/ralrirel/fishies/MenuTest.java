/*
 * Checks the aquarium menu: FIRE expands it, each digit 1 to 5 opens its screen, and pound
 * collapses it. A CommandListCanvas submenu opened by pound takes one key and closes. Opening the
 * newest message marks only it read. Help resets the whole aquarium after the digits 1, 3, 7, 9
 * and a confirm.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import de.ralrirel.CommandListCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class MenuTest extends InGame {

  @Test
  public void fireExpandsTheMenuEachDigitOpensItsScreenAndPoundCollapses() {
    // These are the screens for digits 1 to 5 in order. Digit 3 gives a MessageDialog while the
    // tank is empty; with a fish it opens the status screen, checked after the loop.
    Class[] screens = {MessageList.class, ColorPicker.class, MessageDialog.class, FoodScreen.class, HelpScreen.class};
    for (int i = 0; i < screens.length; i++) {
      AquariumMenu menu = Phone.resetTank();
      Phone.key(Phone.FIRE);
      assertTrue(menu.expanded);
      // KEY_NUM1 + i relies on the digit key codes being consecutive, as they are in MIDP.
      Phone.key(Canvas.KEY_NUM1 + i);
      Phone.await(screens[i]);
    }
    Phone.resetTank();
    Phone.fish("Nemo", 0, 10);
    Phone.menu(3);
    Phone.await(FishStatusScreen.class);

    AquariumMenu menu = Phone.resetTank();
    Phone.key(Phone.FIRE);
    Phone.key(Canvas.KEY_POUND);
    assertFalse(menu.expanded);
  }

  @Test
  public void poundOpensTheSubmenuOfThreeCommandsWhichTakesOneKeyAndCloses() {
    final Vector picked = new Vector();
    // Its items draw nothing and are each 10 pixels high; onCommand records each command's label.
    CommandListCanvas list = new CommandListCanvas(2, 0, true, "List") {
      public int itemHeight(int i) {
        return 10;
      }

      public void drawItem(Graphics g, int i, int x, int y, int w) {
      }

      public void select(int i) {
      }

      public void onCommand(Command c) {
        picked.addElement(c.getLabel());
      }
    };
    for (int i = 0; i < 3; i++) {
      list.addCommand(new Command("C" + i, Command.SCREEN, 1));
    }
    list.keyPressed(Canvas.KEY_POUND);
    // Digit 2 runs the third command, C2. The submenu then closes, so down moves the list's own
    // selection.
    list.keyPressed(Canvas.KEY_NUM2);
    assertEquals("C2", picked.lastElement());
    list.keyPressed(list.getKeyCode(Canvas.DOWN));
    assertEquals(1, list.selectedIndex);
    list.keyPressed(Canvas.KEY_STAR);
    assertEquals("C0", picked.lastElement());
  }

  @Test
  public void openingTheNewestMessageMarksItReadAndBackReturns() {
    // Both messages start unread; the list opens with the newest selected.
    Main.addMessage(1, "older", 1000);
    Main.addMessage(2, "newer", 2000);
    assertEquals(2, Main.unreadCount);
    Phone.menu(1);
    MessageList list = Phone.await(MessageList.class);
    Phone.key(Phone.FIRE);
    MessageDetail detail = Phone.await(MessageDetail.class);
    assertEquals("newer", detail.lines.elementAt(0));
    // Only the opened message is marked read, with status 1.
    assertEquals(1, ((TimestampRecord) Main.messages.lastElement()).status);
    assertEquals(0, ((TimestampRecord) Main.messages.firstElement()).status);
    assertEquals(1, Main.unreadCount);
    Phone.command("Ok");
    // Ok returns to the same list instance.
    assertSame(list, Phone.await(MessageList.class));
    Phone.command("Back");
    Phone.await(AquariumMenu.class);
  }

  @Test
  public void helpResetsTheAquariumAfter1379AndOk() {
    Phone.fish("Nemo", 1, 40);
    Main.money = 50;
    Main.food = 30;
    Main.algae = 400;
    Main.addMessage(1, "hello", 1000);
    Phone.menu(5);
    HelpScreen help = Phone.await(HelpScreen.class);
    Phone.key(Canvas.KEY_NUM1);
    Phone.key(Canvas.KEY_NUM3);
    Phone.key(Canvas.KEY_NUM7);
    // After 1, 3 and 7 the help screen stays; only the final 9 asks for confirmation.
    assertSame(help, Phone.current());
    Phone.key(Canvas.KEY_NUM9);
    Phone.await(ConfirmDialog.class);
    Phone.command("Ok");
    Phone.await(AquariumMenu.class);
    assertEquals(0, Main.fishes.size());
    // The reset brings back the start values: no fish, 200 dollars, and no food, algae or
    // messages.
    assertEquals(200, Main.money);
    assertEquals(0, Main.food);
    assertEquals(0, Main.algae);
    assertEquals(0, Main.messages.size());
    assertEquals(0, Main.unreadCount);
  }
}
