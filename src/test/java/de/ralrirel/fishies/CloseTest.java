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
    for (int i = 0; i < 500 && Main.instance == MIDletBridge.getCurrentMIDlet(); i++) {
      Phone.sleep(20);
    }
    assertNotSame(Main.instance, MIDletBridge.getCurrentMIDlet());
    RecordStore state = RecordStore.openRecordStore("fset", false);
    assertEquals(77, DisplayHelper.dataStream(state.getRecord(1), 16, 4).readInt());
  }
}
