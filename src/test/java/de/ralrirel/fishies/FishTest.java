/*
 * Checks buying, selling and restoring fish. Buying picks a colour, refuses a blank name, and
 * stores, lists, announces and pays for the fish. It is refused under 7 dollars or with five fish.
 * The status screen steps through the fish, and selling pays, deletes the record and announces. A
 * simulated restart reloads money, food, algae, messages and fish from storage.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Test;

public class FishTest extends InGame {

  /**
   * Reads the fish back from its record in Fish.store, so the checks see what was saved; a deleted
   * record throws InvalidRecordIDException.
   */
  static Fish stored(Fish fish) throws Exception {
    Fish stored = new Fish();
    stored.readFrom(new DataInputStream(new ByteArrayInputStream(Fish.store.getRecord(fish.recordId))));
    return stored;
  }

  static String lastMessage() {
    return ((TimestampRecord) Main.messages.lastElement()).text;
  }

  @Test
  public void buyingPicksColoursRefusesAnEmptyNameThenStoresListsAnnouncesAndPays() throws Exception {
    Phone.menu(2);
    ColorPicker picker = Phone.await(ColorPicker.class);
    // One right and fire set the preview's first colour to palette entry 3.
    Phone.key(Phone.RIGHT);
    Phone.key(Phone.FIRE);
    assertEquals(picker.palette[3], picker.previewFish.colors[0]);
    Phone.key(Phone.LEFT_SOFT);
    FishNameBox box = Phone.await(FishNameBox.class);
    // A name of only spaces brings an alert and adds no fish.
    box.setString("  ");
    Phone.command("Ok");
    Phone.await(Alert.class);
    assertEquals(0, Main.fishes.size());

    box.setString("Nemo");
    // The Ok command goes straight to commandAction with the same box.
    box.commandAction(box.okCommand, box);
    Phone.await(AquariumMenu.class);
    assertEquals(1, Main.fishes.size());
    Fish fish = stored((Fish) Main.fishes.elementAt(0));
    assertEquals("Nemo", fish.name);
    assertEquals(picker.palette[3], fish.colors[0]);
    // A new fish weighs 10 and costs 7, so 200 becomes 193.
    assertEquals(10, fish.weight);
    assertEquals(193, Main.money);
    assertEquals("Nemo has entered the aquarium. Welcome, Nemo!", lastMessage());
  }

  @Test
  public void buyingIsRefusedUnderSevenDollarsAndWithFiveFish() {
    // 6 is one dollar under the price of a fish.
    Main.money = 6;
    Phone.menu(2);
    assertEquals("Out of Money", Phone.await(MessageDialog.class).title);

    Phone.resetTank();
    // Five fish fill the tank.
    for (int i = 0; i < 5; i++) {
      Phone.fish("F" + i, 0, 10);
    }
    Phone.menu(2);
    assertEquals("Tank Full", Phone.await(MessageDialog.class).title);
  }

  @Test
  public void statusTurnsThroughTheFishAndSellingWithOkPaysDeletesAndAnnounces() throws Exception {
    Fish ann = Phone.fish("Ann", 1, 40);
    Fish bob = Phone.fish("Bob", 2, 70);
    Phone.menu(3);
    FishStatusScreen status = Phone.await(FishStatusScreen.class);
    assertSame(ann, status.currentFish);
    Phone.key(Phone.RIGHT);
    assertSame(bob, status.currentFish);
    Phone.key(Phone.RIGHT);
    Phone.key(Phone.LEFT);
    assertSame(bob, status.currentFish);

    int price = bob.getPrice();
    Phone.command("Sell");
    Phone.await(ConfirmDialog.class);
    Phone.command("Ok");
    Phone.await(AquariumMenu.class);
    // Selling adds the fish's price to the 200 from the reset.
    assertEquals(200 + price, Main.money);
    assertEquals(1, Main.fishes.size());
    try {
      stored(bob);
      fail("the sold fish is still stored");
    } catch (InvalidRecordIDException e) {
    }
    assertEquals("Bob was sold for " + price + "$. Good bye, Bob!", lastMessage());
  }

  @Test
  public void aRestartBringsBackMoneyFoodAlgaeMessagesAndFish() {
    Phone.fish("Nemo", 1, 40);
    Main.money = 123;
    Main.food = 45;
    Main.algae = 67;
    Main.addMessage(4, "hello", 5000);

    // what a new start begins with
    Fish.closeStore();
    Main.fishes = new Vector();
    Main.money = 200;
    Main.food = Main.algae = 0;
    Main.messages = new Vector();
    Main.instance.loadState();
    Fish.loadAll();

    assertEquals(123, Main.money);
    assertEquals(45, Main.food);
    assertEquals(67, Main.algae);
    assertEquals("hello", lastMessage());
    // The restored message counts as unread.
    assertEquals(1, Main.unreadCount);
    Fish fish = (Fish) Main.fishes.elementAt(0);
    assertEquals("Nemo", fish.name);
    assertEquals(40, fish.weight);
    assertEquals(1, fish.stage);
  }
}
