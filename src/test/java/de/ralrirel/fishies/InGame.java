package de.ralrirel.fishies;

import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that play: the game is started and calibrated once, the tank reset before each test. */
public abstract class InGame {

  @BeforeClass
  public static void startGame() {
    Phone.startGame();
  }

  /**
   * Before every test, so money, fish and messages from one test do not reach the next.
   */
  @Before
  public void resetTank() {
    Phone.resetTank();
  }
}
