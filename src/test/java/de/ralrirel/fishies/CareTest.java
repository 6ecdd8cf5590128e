/*
 * Checks feeding, cleaning and medication from the care screens. With Ok the price is paid and the
 * effect applied: 1, 10 and 20 dollars from the 200 a reset gives. With less money a No Money
 * dialog leaves food, algae and health unchanged.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import org.junit.Test;

public class CareTest extends InGame {

  /**
   * Both helpers run a command and answer its dialog with Ok: confirm expects a ConfirmDialog,
   * refused a MessageDialog titled No Money.
   */
  static void confirm(String action) {
    Phone.command(action);
    Phone.await(ConfirmDialog.class);
    Phone.command("Ok");
  }

  static void refused(String action) {
    Phone.command(action);
    assertEquals("No Money", Phone.await(MessageDialog.class).title);
    Phone.command("Ok");
  }

  @Test
  public void feedingWithOkAddsTenFoodForOneDollar() {
    Phone.menu(4);
    Phone.await(FoodScreen.class);
    confirm("Feed");
    Phone.await(FoodScreen.class);
    assertEquals(10, Main.food);
    assertEquals(199, Main.money);

    Main.money = 0;
    // 0 is below the one-dollar price, as 9 and 19 are below the later prices.
    refused("Feed");
    Phone.await(FoodScreen.class);
    assertEquals(10, Main.food);
  }

  @Test
  public void cleaningWithOkClearsTheAlgaeForTenDollars() {
    Main.algae = 500;
    Phone.menu(4);
    Phone.key(Phone.RIGHT);
    Phone.await(CleanScreen.class);
    confirm("Clean");
    Phone.await(CleanScreen.class);
    assertEquals(0, Main.algae);
    assertEquals(190, Main.money);

    Main.algae = 500;
    Main.money = 9;
    refused("Clean");
    Phone.await(CleanScreen.class);
    assertEquals(500, Main.algae);
  }

  @Test
  public void medicationWithOkHealsAndStoresEveryFishForTwentyDollars() throws Exception {
    Fish sick = Phone.fish("Sick", 1, 40);
    sick.health = 100;
    Phone.menu(4);
    Phone.key(Phone.RIGHT);
    Phone.key(Phone.RIGHT);
    Phone.await(MedicationScreen.class);
    confirm("Med");
    Phone.await(MedicationScreen.class);
    // Health 100 becomes 256 in the stored record, so the heal reaches storage.
    assertEquals(256, FishTest.stored(sick).health);
    assertEquals(180, Main.money);

    sick.health = 100;
    Main.money = 19;
    refused("Med");
    // After a refused medication the aquarium menu comes back, not the medication screen.
    Phone.await(AquariumMenu.class);
    assertEquals(100, sick.health);
  }
}
