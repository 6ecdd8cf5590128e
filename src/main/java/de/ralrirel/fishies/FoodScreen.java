/*
 * Shows how much food is in the tank, with a colored bar, and offers a Feed action. Feeding first
 * checks for at least one dollar. If money is short, a message dialog appears that reopens a fresh
 * FoodScreen when closed. Otherwise a confirmation dialog reports back to commandAction, where an
 * OK adds 10 food and takes one dollar.
 */
package de.ralrirel.fishies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class FoodScreen extends TextCommandForm
{

  public String getLabel(int item)
  {
    // Item 0 is the caption, and any other index yields the current food percentage.
    switch (item)
    {
    case 0:
      return "Food in Tank:";
    }
    return Main.instance.food + "%";
  }
  
  public int getBarColor ()
  {
    int red, green;
    if (Main.instance.food <= 100)
    {
      // Up to 100 the bar moves from red to green: at 25 red is capped at 255 and green is 128,
      // and at 100 red is 0 and green is 255. Blue is always 0.
      red= Math.min(255, 512 * (100 - Main.instance.food) / 100);
      green= Math.min(255, 512 * Main.instance.food / 100);
    }
    else
    {
      // Above 100 red rises again and green falls: at 125 both are capped at 255, and at 150 green
      // reaches 0.
      red= Math.min(255, 512 * (Main.instance.food - 100) / 50);
      green= Math.max(0, Math.min(255, 512 - 512 * (Main.instance.food - 100) / 50));
    }
    return (red << 16) | (green << 8);
  }

  public FoodScreen ()
  {
    super ("Select 'Feed' to add food to the tank. 10 units of food cost you 1 dollar.\n" +
        "Tips:\n" +
        "* The more fishies you have the quicker the food will be consumed.\n" +
        "* Food exceeding a level of 100% will support algae growth.", "Feed");
  }
  
  public void onCommand (Command c)
  {
    if (c == backCommand) Main.show (new AquariumMenu ());
    else if (c == actionCommand)
    {
      String warn= "You do not have enough money ($1) to feed your fish.";
      // Under one dollar the feed is refused, and the hint about selling is added only when at
      // least one fish exists. Otherwise the confirm text warns about algae when adding 10 would
      // pass 100, for example with food at 95.
      if (Main.instance.money < 1)
      {
        if (Main.fishes.size() > 0)
          warn+= " You might sell one of your fish (in the 'Fish Status' menu) to raise money.";
        Main.show (new MessageDialog ("No Money", warn)
        {
          public void onClose(boolean ok)
          {
            Main.show (new FoodScreen ());
          }
        });
      }
      else Main.show (new ConfirmDialog (
          Main.instance.food+10 > 100 ? "Adding food exceeding the 100% level will support algae growth. Still proceed?" : "This action will cost you $1.", this));
    }
  }
  
  
  public void commandAction (Command c, Displayable displayable)
  {
    // Any command from the confirmation lands here. Only an OK-type command adds 10 food and
    // charges one dollar, and the screen is rebuilt either way so the new level shows.
    if (c.getCommandType () == Command.OK)
    {
      Main.instance.food+= 10;
      Main.instance.money--;
    }
    Main.show (new FoodScreen());
  }

}
