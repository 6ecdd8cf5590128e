package de.ralrirel.fishies;

import app.ui.DisplayHelper;

import de.ralrirel.CalibrationCanvas;
import de.ralrirel.CommandListCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in this JVM as the host does, with in-memory record stores, and acts as its
 * user: keys go to the shown displayable, commands are picked as the host picks them.
 */
public class Phone {

  /**
   * Each code must fit in a byte: StartTest compares the stored soft-key record against these
   * values as bytes.
   */
  public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  /** Starts the MIDlet; extra arguments (such as --propertiesjad) go before its class. */
  public static void start(String... extra) {
    // The MIDlet class must come last and the extra arguments sit between the flag and it. The
    // system class loader makes the Main statics the tests read and set the MIDlet's own.
    String[] args = new String[extra.length + 2];
    args[0] = "--usesystemclassloader";
    System.arraycopy(extra, 0, args, 1, extra.length);
    args[args.length - 1] = Main.class.getName();
    Headless.main(args);
  }

  /** Starts the MIDlet with no page service and calibrates the soft keys: the aquarium shows. */
  public static void startGame() {
    start();
    await(CalibrationCanvas.class);
    // Left before right: the calibration canvas stays shown after the left key alone.
    key(LEFT_SOFT);
    key(RIGHT_SOFT);
    await(AquariumMenu.class);
  }

  /** An empty tank, 200$, no food, algae or messages, and the collapsed aquarium shown. */
  public static AquariumMenu resetTank() {
    // The tank is changed under Main.instance's monitor, so code synchronizing on it sees either
    // the whole reset or none of it.
    synchronized (Main.instance) {
      // This ends only because delete() takes the fish out of Main.fishes; otherwise it loops
      // forever.
      while (Main.fishes.size() > 0) {
        ((Fish) Main.fishes.lastElement()).delete();
      }
      Main.money = 200;
      Main.food = 0;
      Main.algae = 0;
      Main.messages = new Vector();
      Main.countUnread();
    }
    AquariumMenu menu = new AquariumMenu(false);
    Main.show(menu);
    // Returns only once the host has shown the menu.
    settle();
    return menu;
  }

  /** A stored, listed fish. */
  public static Fish fish(String name, int stage, int weight) {
    Fish fish = new Fish();
    fish.name = name;
    fish.stage = stage;
    fish.weight = weight;
    fish.birthTime = System.currentTimeMillis();
    fish.save();
    Main.fishes.addElement(fish);
    return fish;
  }

  /** Opens the menu and picks the entry with this digit key. */
  public static void menu(int digit) {
    key(FIRE);
    // KEY_NUM0 is '0' (48), so digit 3 gives 51, KEY_NUM3. The digit must be 0 to 9.
    key(Canvas.KEY_NUM0 + digit);
  }

  public static Displayable current() {
    // This is null until the MIDlet has started.
    if (DisplayHelper.midlet == null) {
      return null;
    }
    return Display.getDisplay(DisplayHelper.midlet).getCurrent();
  }

  /** Waits up to ten seconds for a displayable of the type to be shown. */
  public static <T> T await(Class<T> type) {
    long end = System.currentTimeMillis() + 10000;
    while (!type.isInstance(current())) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + current());
      }
      sleep(20);
    }
    return type.cast(current());
  }

  /** Waits up to ten seconds for the MIDlet to have ended. */
  public static void awaitEnded() {
    // 500 polls of 20 ms make the ten seconds, plus the time the checks take.
    for (int i = 0; i < 500 && Main.instance == MIDletBridge.getCurrentMIDlet(); i++) {
      sleep(20);
    }
    assertNotSame(Main.instance, MIDletBridge.getCurrentMIDlet());
  }

  public static void key(int code) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    // The key's effects have run before the next step.
    settle();
  }

  /** Waits until the host has handled the events put before, and those they put. */
  public static void settle() {
    // Each marker runs after everything queued before it. Repeating lets the events those handlers
    // queued run too, up to three rounds deep.
    for (int round = 0; round < 3; round++) {
      final CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(DisplayHelper.midlet).callSerially(new Runnable() {
        public void run() {
          done.countDown();
        }
      });
      try {
        // A host stuck for ten seconds fails the test here instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Picks the shown displayable's command with this label. */
  public static void command(String label) {
    Displayable shown = current();
    // CommandListCanvas keeps its own command list. Other displayables are read through
    // Displayable's non-public getCommands.
    Vector commands = shown instanceof CommandListCanvas ? ((CommandListCanvas) shown).commands
        : (Vector) invoke(shown, "getCommands");
    for (int i = 0; i < commands.size(); i++) {
      Command command = (Command) commands.elementAt(i);
      // Labels must match exactly, and the first match wins.
      if (command.getLabel().equals(label)) {
        // A CommandListCanvas handles its commands itself rather than through the host.
        if (shown instanceof CommandListCanvas) {
          ((CommandListCanvas) shown).onCommand(command);
        } else {
          MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, shown);
        }
        settle();
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + shown);
  }

  static Object invoke(Object target, String name) {
    try {
      // The method is looked up on Displayable itself with no parameters. Any failure becomes an
      // AssertionError.
      Method method = Displayable.class.getDeclaredMethod(name);
      method.setAccessible(true);
      return method.invoke(target);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
