/*
 * Holds the whole aquarium state in static fields and advances it in fixed steps of 2501000 ms.
 * launch calls init once, which loads the saved values. run then loads the fish, catches up by
 * calling tick, and schedules tick on a Timer at the same interval. tick replays every step
 * between nextTickTime and now, changing weight, stage and health, food and algae, and logs events
 * through addMessage, which saves state on each message. loadState and saveState keep the scalar
 * fields and the message log as two records of the store "fset".
 */
package de.ralrirel.fishies;

import app.ui.DisplayHelper;

import de.ralrirel.CalibrationCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Main extends MIDlet implements Runnable
{
  /**
   * Set by init; show and addMessage go through it, so they need init to have run first.
   */
  public static Main instance= null;
  
  public static Vector fishes= new Vector();

  /**
   * Algae level.
   */
  public static int algae= 0;
   
  /**
   * Millisecond time of the next tick.
   */
  public static long nextTickTime= System.currentTimeMillis();

  /**
   * Amount of food in percent.
   */
  public static int food= 0;
  
  /**
   * Starting balance, which stays in place when no saved state can be read.
   */
  public static int money= 200;

  /**
   * The message log of TimestampRecord entries, oldest first and capped at 30 by addMessage. The
   * vector itself is the lock for changes to the log.
   */
  public static Vector messages= new Vector();
  
  /**
   * Number of log entries with status 0, recomputed by countUnread after loading, adding or
   * reading a message.
   */
  public static int unreadCount= 0;
  
  /**
   * Stays null until the first run call, which is how run does its setup only once.
   */
  public Timer tickTimer;
  
/**
   * This MIDlet's constructor.
   */
  public Main()
  {
    DisplayHelper.midlet= this;
  }
  
  public void init ()
  {
    // Clearing tickTimer makes the next run call repeat the fish load, the catch-up and the timer
    // setup.
    tickTimer= null;
    instance= this;
    loadState();
  }
  
  public void loadState()
  {
    RecordStore rs= null;
    try
    {
      // Opens without creating. If the store or a record is missing, the exception is printed and
      // the fields keep their current values, so money stays 200 on a first start. Record 1 holds
      // the four scalars and record 2 holds the message entries back to back, read until the
      // stream is empty.
      rs= RecordStore.openRecordStore("fset", false);
      DataInputStream dis= new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
      algae= dis.readInt();
      nextTickTime= dis.readLong();
      food= dis.readInt();
      money= dis.readInt();
      dis= new DataInputStream(new ByteArrayInputStream(rs.getRecord(2)));
      // The log is replaced only once record 2 has been read; a failure partway leaves the entries
      // read so far.
      messages= new Vector();
      while (dis.available() > 0)
      {
        TimestampRecord rec= new TimestampRecord();
        rec.readFrom (dis);
        messages.addElement(rec);
      }
    }
    catch (Exception e) { e.printStackTrace(); }
    try { rs.closeRecordStore(); } catch (Exception e) { }
    // Runs even when loading failed, so unreadCount matches whatever log is in memory.
    countUnread();
  }
  
  public void saveState()
  {
    RecordStore rs= null;
    try
    {
      // Deleting the whole store first means the two addRecord calls below get record IDs 1 and 2
      // in a fresh store, which are the IDs loadState reads. The error is ignored because the
      // store may not exist yet.
      RecordStore.deleteRecordStore("fset");
    }
    catch (Exception e) { }
    try
    {
      rs= RecordStore.openRecordStore("fset", true);
      ByteArrayOutputStream bytes= new ByteArrayOutputStream();
      DataOutputStream dos= new DataOutputStream(bytes);
      // The write order int, long, int, int must match the read order in loadState.
      dos.writeInt(algae);
      dos.writeLong(nextTickTime);
      dos.writeInt(food);
      dos.writeInt(money);
      rs.addRecord(bytes.toByteArray(), 0, bytes.size());
      bytes= new ByteArrayOutputStream();
      dos= new DataOutputStream(bytes);
      for (int i= 0; i < messages.size(); i++)
      {
        TimestampRecord rec= ((TimestampRecord)messages.elementAt(i));
        rec.writeTo(dos);
      }
      // An empty log still adds an empty record 2, so the record numbering stays fixed.
      rs.addRecord(bytes.toByteArray(), 0, bytes.size());
    }
    catch (Exception e) { e.printStackTrace(); }
    try { rs.closeRecordStore(); } catch (Exception e) { }
  }

  /**
   * Sets a new current displayable on this MIDlet's display.
   * 
   * @param s
   *          the new <code>Displayable</code> to use
   */
  public static void show(Displayable s)
  {
    DisplayHelper.showDisplayable(Display.getDisplay(instance), s);
  }
  
  public static void addMessage (int type, String msg, long timestamp)
  {
    // Adds an unread entry, drops the oldest when more than 30 remain, and saves the whole state
    // at once. A tick with many events therefore writes the store once per event.
    synchronized (messages)
    {
      TimestampRecord rec= new TimestampRecord();
      rec.timestamp= timestamp;
      rec.status= 0;
      rec.type= type;
      rec.text= msg;
      messages.addElement(rec);
      if (messages.size() > 30)
        messages.removeElementAt(0);
      instance.saveState();
    }
    countUnread ();      
  }
  
  public static void countUnread ()
  {
    // Holds the same lock as addMessage, so no entry is added while the list is being counted.
    synchronized (messages)
    {
      unreadCount= 0;
      for (int i= 0; i < messages.size(); i++)
        if (((TimestampRecord)messages.elementAt(i)).status == 0)
          unreadCount++;
    }
  }

  public void run()
  {
    // On the first call only, this loads the fish, replays missed steps, and starts a timer whose
    // first run comes slightly after one step and then repeats every step. Exceptions inside the
    // task are caught and printed, so a failing tick does not end the Timer thread.
    if (tickTimer == null)
    {
      Fish.loadAll ();
      tick();
      tickTimer= new Timer();
      tickTimer.schedule(new TimerTask()
      {
        public void run ()
        {
          try
          {
            tick ();
          }
          catch (Exception e)
          {
            e.printStackTrace ();
          }
        }
      }, 2502000, 2501000);
    }
    // Every call ends on the aquarium menu.
    show(new AquariumMenu(false));    
  }
   
  public void launch()
  {
    // started keeps init, and so loadState, from running again if launch is called more than once.
    if (!started)
    {
      started= true;
      init();
    }
    new CalibrationCanvas (this, this);
  }
  
  /**
   * Called by the timer code to advance the aquarium up to the current time.
   */
  public synchronized void tick()
  {
    // shuffle the order of the fishies
    for (int i= 0; i < Main.fishes.size(); i++)
    {
      // Swaps each position with a random one at or after it; with 3 fish, position 0 swaps with
      // index 0, 1 or 2. The order matters below, because food runs out in list order and the
      // hunting loops take the first matching fish.
      Object o= Main.fishes.elementAt(i);
      int k= i + AquariumMenu.random.nextInt(Main.fishes.size() - i);
      Main.fishes.setElementAt(Main.fishes.elementAt(k), i);
      Main.fishes.setElementAt(o, k);
    }
    long now= System.currentTimeMillis();
    boolean redraw = false;
    // Each pass is one step at time nextTickTime, so a gap of three steps replays three passes.
    // redraw records that at least one step ran.
    while (Main.nextTickTime < now)
    {
      redraw = true;
      Vector deadList= null;
      // One step in 170 brings a bacterium. deadList then collects the fish it kills, and its
      // presence triggers the message after the fish loop.
      if (AquariumMenu.random.nextInt (170)==0)
        deadList= new Vector ();
      // The table is indexed by the number of fish. With 2 fish a meal costs nextInt(38)/10+1,
      // that is 1 to 4 percent of food.
      int[] foodPerMealTab= new int[] { 0, 44, 38, 32, 26, 20 };
      for (int i= 0; i < Main.fishes.size(); i++)
      {
        Fish fish= (Fish)Main.fishes.elementAt(i);
        if (fish.weight!=0)
        {
          // A fish acts only once the step time reaches its feedTime. A meal or a lost gram pushes
          // feedTime one step forward, and prey pushes it by the prey's weight in steps.
          if (Main.nextTickTime >= fish.feedTime)
          {
            boolean ate= false;
            if (Main.food > 0)
            {
              fish.feedTime+= 2501000L;
              // nextInt(30) above 15 gives a 14 in 30 chance to gain a gram per meal.
              if (AquariumMenu.random.nextInt (30) > 15)
                fish.weight++;
              Main.food-= AquariumMenu.random.nextInt (foodPerMealTab[Main.fishes.size ()]) / 10 + 1;
              ate= true;
              // A meal can cost more than is left, so food is clamped at zero.
              if (Main.food < 0)
                Main.food= 0;
            }
            else if (fish.weight < 10+fish.stage*32)
            {
              // With no food, a fish under 10+stage*32 grams (42 for stage 1) hunts. Each living
              // younger-stage fish has a 10% chance of being caught, and the first catch ends the
              // search. The hunter gains the prey's weight and its next feeding is delayed by that
              // many steps.
              for (int k= 0; k < Main.fishes.size (); k++)
              {
                Fish subFish= (Fish)Main.fishes.elementAt(k);
                if (subFish.weight != 0 && subFish.stage < fish.stage && AquariumMenu.random.nextInt(100)<10)
                {
                  fish.weight+= subFish.weight;
                  fish.feedTime+= subFish.weight * 2501000L;
                  ate= true;
                  subFish.weight= 0;
                  addMessage (2, subFish.name + " was eaten by " + fish.name + " because " + fish.name + " was very hungry and there was no food left in the aquarium.", nextTickTime);
                  break;
                }
              }
            }
            // At meal time a baby has a 1 in 250 chance of being eaten by the first living older
            // fish. If no such fish exists it carries on; if eaten, continue skips the rest of its
            // step, including health.
            if (fish.stage == 0 && AquariumMenu.random.nextInt (250) == 0)
            {
              for (int k= 0; k < Main.fishes.size (); k++)
              {
                Fish subFish= (Fish)Main.fishes.elementAt(k);
                if (subFish.weight != 0 && subFish.stage > 0)
                {
                  subFish.weight+= fish.weight;
                  subFish.feedTime+= fish.weight * 2501000L;
                  ate= true;
                  fish.weight= 0;
                  addMessage (2, "Your baby fish "+fish.name+" was eaten by accident by its elder fellow " + subFish.name + ".", nextTickTime);
                  break;
                }
              }
              if (fish.weight == 0) continue;
            }
            // Not eating costs one gram, and at zero the fish dies and is skipped. A warning is
            // logged when the weight falls to exactly stage*32 or to 6 grams.
            if (!ate)
            {
              fish.weight--;
              if (fish.weight <= 0)
              {
                addMessage (0, fish.name+" died of hunger. Thank god you do not own a REAL aquarium! ... do you?!", nextTickTime);
                continue;
              }
              if (fish.weight == fish.stage*32 || fish.weight == 6)
                addMessage (5, fish.name + " weighs only " + fish.weight + " grams, which is not much. Keep treating your fish that way and your little friend will go to fishie heaven soon.", nextTickTime);
              fish.feedTime+= 2501000L;
            }
            // Weight is capped at 127 grams.
            if (fish.weight > 127)
              fish.weight= 127;
            // The stage rises at (1+stage)*32 grams, up to stage 3: a baby reaching 32 becomes a
            // child, and a teen reaching 96 becomes an adult.
            if (fish.weight >= (1+fish.stage)*32 && fish.stage < 3)
            {
              fish.stage++;
              String[] stageTab= { "a baby", "a child", "a teen", "an adult" };
              addMessage (6, fish.name+" has grown from "+stageTab[fish.stage-1]+" into "+stageTab[fish.stage]+".", nextTickTime);
            }
            
          }
          // calculate fish health   
          if (Main.algae < 350)
          {
            // Health recovers by 4 per step below 350 algae, capped at 256. It holds from 350 to
            // 599 and loses 0 to 2 per step from 600 upward. This runs for every living fish each
            // step, whether or not it was meal time.
            fish.health= Math.min(256, fish.health + 4);
          }
          else if (Main.algae < 600)
          {
            fish.health -= 0;
          }
          else
          {
            fish.health -= AquariumMenu.random.nextInt(3);
          }
          if (fish.health <= 0)
          {
            fish.weight= 0;
            addMessage (0, "Due to too much algae in your aquarium, " + fish.name + " became sick and died. Time for cleaning the water tank, don't you think?", nextTickTime);
          }
          else
          {
            // In one step out of 250 a cold costs 64 health. The message tells a fish that had 243
            // or more health before the cold apart from one that was already weakened.
            if (AquariumMenu.random.nextInt (250) == 0)
            {
              int oldHealth= fish.health;
              fish.health-= 64;
              if (fish.health <= 0)
              {
                fish.weight= 0;
                addMessage (0, fish.name+" died from a cold which would have been harmless normally, but " + fish.name + "'s state was already very bad.", nextTickTime);
                continue;
              }
              else if (oldHealth >= 243)
                addMessage (7, fish.name+" got a flu. Clean water and sufficient food will make "+fish.name+" recover quickly.", nextTickTime);
              else
                addMessage (7, fish.name+"'s state got worse due to another infection. You might consider treating the aquarium with an antibiotic.", nextTickTime);
            }
            if (deadList != null)
            {
              // During a bacterium step each surviving fish loses 128 health. Those that reach
              // zero are only named in deadList, so the whole outbreak becomes one message.
              fish.health-= 128;
              if (fish.health <= 0)
              {
                fish.weight= 0;
                deadList.addElement (fish.name);
                continue;
              }
            } 
            // age of death
            if (fish.stage == 3 && Main.nextTickTime - fish.birthTime > 900360000L && AquariumMenu.random.nextInt(200) == 0)
            {
              // An adult more than 900360000 ms past birthTime has a 1 in 200 chance per step of
              // dying. The reported age is that difference in whole days.
              fish.weight= 0;
              addMessage (0, "After a long and satisfying fish life, " + fish.name + " passed away peacefully at the age of " + ((Main.nextTickTime - fish.birthTime) / 24 / 60 / 60 / 1000) + " days.", nextTickTime);
            }
            fish.imgBuffer= null;
          }
        }
      }
      // With no deaths the survival message is logged. Otherwise names are joined with commas, "
      // and " is placed before the last name when there are several, and "was" or "were" follows
      // the count.
      if (deadList != null)
        if (deadList.size () == 0)
          addMessage (3, "A bacterium got into your aquarium. Your fishies are sick now, but all of them survived. Treating the aquarium with an antibiotic will speed up recovery.", nextTickTime);
        else
        {
          StringBuffer msg= new StringBuffer ();
          msg.append ("A bacterium entered your aquarium. ");
          for (int i= 0; i < deadList.size ()-1; i++)
            msg.append ((String)deadList.elementAt (i)).append (", ");
          if (deadList.size () > 1)
            msg.append (" and ");
          msg.append ((String)deadList.lastElement ());
          msg.append (deadList.size () == 1 ? " was" : " were");
          msg.append (" already stricken and died. Too sad. You might want to treat the aquarium with an antibiotic.");
          addMessage (0, msg.toString (), nextTickTime);
        }
      int oldAlgae= Main.algae;
      {
        // Algae grows each step by 4 plus two thirds of the fish count rounded down, so 4 fish add
        // 2 more. Food above 100 adds another 5 algae and uses up 1 food.
        Main.algae+= 4;
        Main.algae+= 2*Main.fishes.size()/3;
        if (Main.food > 100)
        {
          Main.algae+= 5;
          Main.food--;
        }
        // Each warning fires only in the step that crosses its threshold.
        if (oldAlgae < 350 && Main.algae >= 350)
          addMessage (1, "Some algae have accumulated. A little cleaning, and the water will be crystal clear again.", nextTickTime);
        else if (oldAlgae < 600 && Main.algae >= 600)
          addMessage (1, "The amount of algae has become critical for your little pets' health.", nextTickTime);
        if (Main.algae > 1024)
          Main.algae= 1024;
      }
      Main.nextTickTime+= 2501000L;
    }
    // Dropping the dead, storing the living and saving happen once after catch-up, not after
    // every replayed tick.
    if (redraw)
    {
      // Walks from the end, deleting fish whose weight is 0 and saving the rest, so dead fish stay
      // in the list until every step has been replayed.
      for (int i= Main.fishes.size () - 1; i >= 0; i--)
      {
        Fish fish= (Fish)Main.fishes.elementAt(i);
        if (fish.weight == 0)
          fish.delete();
        else
          fish.save();
      }
      saveState ();
      AquariumMenu.background = null;
    }
  }


  /**
   * Starts the midlet
   */
  public void startApp()
  {
    DisplayHelper.instance.start();
  }

  private boolean started;
  
  /**
   * Pause is a no-op.
   */
  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    // The fish store is closed before saveState writes the settings store, and the timer is
    // cancelled so no further ticks run.
    Fish.closeStore ();
    saveState ();
    if (tickTimer != null)
      tickTimer.cancel ();
    DisplayHelper.shutdown();
    DisplayHelper.shutdown();
  }
}
