/*
 * Destroys the MIDlet during calibration and checks that the money was saved. The int at byte 16
 * of record 1 in record store fset must hold 77.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import app.ui.DisplayHelper;

import de.ralrirel.CalibrationCanvas;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CloseTest {

  @Test
  public void closingDuringCalibrationStoresTheStateAndEndsTheMidlet() throws Exception {
    Phone.start();
    Phone.await(CalibrationCanvas.class);
    Main.money = 77;
    MIDletBridge.getMIDletAccess().destroyApp(true);
    Phone.awaitEnded();
    RecordStore state = RecordStore.openRecordStore("fset", false);
    assertEquals(77, DisplayHelper.dataStream(state.getRecord(1), 16, 4).readInt());
  }
}
