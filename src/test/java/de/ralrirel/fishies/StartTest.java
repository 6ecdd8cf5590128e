package de.ralrirel.fishies;

import static org.junit.Assert.*;

import de.ralrirel.CalibrationCanvas;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

  @Test
  public void firstStartCalibratesTheSoftKeysThenShowsTheAquarium() throws Exception {
    // no page service address: the game starts at once
    Phone.start();
    CalibrationCanvas calibration = Phone.await(CalibrationCanvas.class);
    Phone.key(Phone.LEFT_SOFT);
    // One soft key alone leaves calibration shown.
    assertSame(calibration, Phone.current());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.await(AquariumMenu.class);
    RecordStore keys = RecordStore.openRecordStore("skeys", false);
    // Record 1 holds both codes as bytes, left first.
    assertArrayEquals(new byte[] {Phone.LEFT_SOFT, Phone.RIGHT_SOFT}, keys.getRecord(1));
    keys.closeRecordStore();

    // a later start finds the keys in the store and goes on at once
    CalibrationCanvas.leftKey = CalibrationCanvas.rightKey = 0;
    final boolean[] done = new boolean[1];
    new CalibrationCanvas(new Runnable() {
      public void run() {
        done[0] = true;
      }
    }, Main.instance);
    // With stored keys the callback runs inside the constructor.
    assertTrue(done[0]);
    assertEquals(Phone.RIGHT_SOFT, CalibrationCanvas.rightKey);
  }
}
