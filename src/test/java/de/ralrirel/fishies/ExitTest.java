/*
 * Ends a running game through its menu and checks the saved state. Bytes 12 to 19 of record 1 in
 * fset hold 0, then the money, 77.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import app.ui.DisplayHelper;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void exitStoresTheStateAndEndsTheMidlet() throws Exception {
    Phone.startGame();
    Main.money = 77;
    Phone.key(Phone.FIRE);
    // With the menu expanded by FIRE, key 6 is sent straight to the display.
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_NUM6);
    Phone.awaitEnded();
    RecordStore state = RecordStore.openRecordStore("fset", false);
    DataInputStream in = DisplayHelper.dataStream(state.getRecord(1), 12, 8);
    assertEquals(0, in.readInt());
    assertEquals(77, in.readInt());
  }
}
