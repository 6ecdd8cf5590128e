/*
 * Shows the tank's algae level on the Clean tab and lets the player pay $10 to clean it. The
 * action command first checks that at least $10 is available, then asks for confirmation with this
 * screen as the listener. Confirming sets algae to 0, takes the money and clears the cached
 * aquarium background.
 */
package de.ralrirel.fishies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class CleanScreen extends TextCommandForm {
	
	
	public String getLabel(int line) {
		switch(line){
		case 0: return "Alge Level:";
		// Example: algae 512 gives 512*102/1024 = 51, shown as "51%".
		default:  return Main.instance.algae*102/1024+"%";
		}
	}


	/**
	 * Red grows and green shrinks as algae rises; each is capped at 255. Example: algae 0 gives
	 * pure green, and algae 512 gives red 255 and green 255.
	 */
	public int getBarColor() {
		return
				Math.min(255,Main.instance.algae*512/1024) << 16
				| Math.min(255,(1024-Main.instance.algae)*512/1024) << 8
				;
	}


	public CleanScreen() {
		super(
				"Select 'Clean' to clean the tank and replace the water. This action costs you 10$.\n"
				+"A high algae level not only looks disgusting but also can affect your fishies' health."
		,"Clean");
		// Marks Clean as the current tab for the tab strip and the left/right navigation in
		// TextCommandForm.
		tab = 1;
	}
	
	public void onCommand(Command c) {
		if(c == backCommand) {
			Main.show(new AquariumMenu());
		} else if (c == actionCommand) {
			if(Main.instance.money < 10) {
				Main.show(new MessageDialog("No Money","You do not have enough money ($10) to clean the aquarium.") { public void onClose(boolean ok) { Main.show(new CleanScreen());}});
			} else {
				Main.show(new ConfirmDialog("Cleaning the aquarium will cost you $10. Proceed?", this));
			}
		}
	}

	/**
	 * Called back by the ConfirmDialog. Only OK cleans and charges; any other command just reopens
	 * a fresh CleanScreen.
	 */
	public void commandAction(Command c, Displayable d) {
		if(c.getCommandType() == Command.OK) {
			Main.instance.algae = 0;
			Main.instance.money -= 10;
			AquariumMenu.background = null;
		}
		Main.show(new CleanScreen());
	}
	
}
