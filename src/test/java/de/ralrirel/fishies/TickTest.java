/*
 * Drives the aquarium's tick by backdating Main.nextTickTime so that Main.instance.tick() replays
 * a chosen number of missed ticks. Before each test, AquariumMenu.random is replaced by a scripted
 * Random that blocks every chance event. A test enables an event by pairing its bound with 0.
 * Results are read from fish fields, stored records, Main.food, Main.algae and the newest
 * messages.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Before;
import org.junit.Test;

public class TickTest extends InGame {

  /**
   * Length of one tick in milliseconds, as ticks() subtracts it from System.currentTimeMillis().
   */
  static final long TICK = 2501000L;

  @Before
  public void quiet() {
    rolls();
  }

  /**
   * Chance as the tests want it: nextInt(bound) gives the value paired with that bound, any other
   * bound its highest value, where no chance event happens.
   */
  static void rolls(final int... boundAndValue) {
    AquariumMenu.random = new Random() {
      public int nextInt(int bound) {
        for (int i = 0; i < boundAndValue.length; i += 2) {
          if (boundAndValue[i] == bound) {
            return boundAndValue[i + 1];
          }
        }
        // bound - 1 is the highest value nextInt can return.
        return bound - 1;
      }
    };
  }

  /**
   * Runs the ticks of the given count as missed while the MIDlet was closed. The last of them falls
   * half a tick before now, so a slow machine still replays exactly that count.
   */
  static void ticks(int count) {
    // For count 3 the due times are now-2.5T, now-1.5T and now-0.5T. All three are past, and the
    // next one, now+0.5T, is not.
    Main.nextTickTime = System.currentTimeMillis() - count * TICK + TICK / 2;
    Main.instance.tick();
  }

  static String message(int fromLast) {
    // Index 0 is the newest message, 1 the one before it.
    return ((TimestampRecord) Main.messages.elementAt(Main.messages.size() - 1 - fromLast)).text;
  }

  @Test
  public void missedTicksAreReplayedTheDeadLeaveTheLivingAreStored() throws Exception {
    Fish hungry = Phone.fish("Hungry", 0, 10);
    Fish starving = Phone.fish("Starving", 0, 1);
    long start = System.currentTimeMillis();
    ticks(3);
    assertTrue(Main.nextTickTime > start);
    assertEquals(3 * (4 + 1), Main.algae);
    // An unfed tick costs a gram, so 10 drops to 7. The 1-gram fish dies and its record is
    // deleted.
    assertEquals(7, FishTest.stored(hungry).weight);
    assertEquals(3 * TICK, FishTest.stored(hungry).feedTime);
    assertEquals(1, Main.fishes.size());
    try {
      FishTest.stored(starving);
      fail("the dead fish is still stored");
    } catch (InvalidRecordIDException e) {
    }
    assertTrue(message(0).startsWith("Starving died of hunger."));
  }

  @Test
  public void aFedFishGainsGrowsAndFoodOverTheBrimFeedsAlgae() {
    Fish fish = Phone.fish("Nemo", 0, 31);
    Main.food = 110;
    ticks(1);
    assertEquals(32, fish.weight);
    assertEquals(1, fish.stage);
    assertEquals("Nemo has grown from a baby into a child.", message(0));
    // Trace: 110 - (43/10 + 1) - 1 = 110 - 5 - 1 = 104.
    assertEquals(110 - (43 / 10 + 1) - 1, Main.food);
    assertEquals(4 + 5, Main.algae);
    Main.food = 1;
    ticks(1);
    // With only 1 unit of food, the amount stops at 0 and does not go negative.
    assertEquals(0, Main.food);
  }

  @Test
  public void starvingFishIsWarnedAndEatsASmallerOne() {
    Fish thin = Phone.fish("Thin", 1, 33);
    ticks(1);
    // The warning names the weight after this tick's loss: 33 drops to 32.
    assertEquals("Thin weighs only 32 grams, which is not much. Keep treating your fish that way and your little "
        + "friend will go to fishie heaven soon.", message(0));

    Fish baby = Phone.fish("Baby", 0, 8);
    // Bounds 100 and 2 both roll 0, which lets the hungry fish eat the baby.
    rolls(100, 0, 2, 0);
    ticks(1);
    // The eater gains the baby's whole weight: 32 + 8 = 40.
    assertEquals(40, thin.weight);
    assertFalse(Main.fishes.contains(baby));
    assertTrue(message(0).startsWith("Baby was eaten by Thin because Thin was very hungry"));
  }

  @Test
  public void bacteriaKillTheWeakAndNameThem() {
    Fish weak = Phone.fish("Weak", 1, 40);
    Fish frail = Phone.fish("Frail", 1, 40);
    Fish strong = Phone.fish("Strong", 1, 40);
    weak.health = frail.health = 100;
    Main.food = 100;
    // Bound 170 rolling 0 brings the bacterium. Fish at health 100 die, and the healthy one drops
    // from 256 to 128.
    rolls(170, 0);
    ticks(1);
    assertEquals(1, Main.fishes.size());
    assertEquals(256 - 128, strong.health);
    assertEquals("A bacterium entered your aquarium. Weak,  and Frail were already stricken and died. Too sad. You "
        + "might want to treat the aquarium with an antibiotic.", message(0));

    // The next tick is not rescripted, so the same roll hits again. The survivor is the only fish
    // left, and the message reports a survival.
    ticks(1);
    assertTrue(message(0).startsWith("A bacterium got into your aquarium. Your fishies are sick now, but all of them survived."));
  }

  @Test
  public void fluMakesFishSickAndOldFishDieOfAge() {
    Fish fish = Phone.fish("Old", 3, 100);
    Main.food = 100;
    // Bound 250 rolling 0 gives the flu, which costs 64 health.
    rolls(250, 0);
    ticks(1);
    assertEquals(256 - 64, fish.health);
    assertEquals("Old got a flu. Clean water and sufficient food will make Old recover quickly.", message(0));

    rolls(200, 0);
    // Backdating birthTime by 20 days makes the fish old enough to die of age when bound 200 rolls
    // 0.
    fish.birthTime = System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000;
    ticks(1);
    assertTrue(message(0).startsWith("After a long and satisfying fish life, Old passed away peacefully at the age of 19 days"));
    assertEquals(0, Main.fishes.size());
  }

  @Test
  public void algaeWarnAtEachThresholdAndStopAtTheCap() {
    Fish fish = Phone.fish("Nemo", 1, 40);
    Main.food = 100;
    // Each algae value here sits a few units below a level that this tick's growth crosses, which
    // raises that level's message.
    Main.algae = 347;
    ticks(1);
    assertEquals("Some algae have accumulated. A little cleaning, and the water will be crystal clear again.", message(0));
    Main.algae = 597;
    ticks(1);
    assertEquals("The amount of algae has become critical for your little pets' health.", message(0));
    // Reaching the critical level warns but does not yet harm the fish.
    assertEquals(256, fish.health);
    Main.algae = 1023;
    ticks(1);
    // Growth from 1023 stops at the cap of 1024, and the fish loses 2 health at that level.
    assertEquals(1024, Main.algae);
    assertEquals(256 - 2, fish.health);
  }
}
