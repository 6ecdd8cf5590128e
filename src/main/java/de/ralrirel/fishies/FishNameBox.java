/*
 * Asks for the name of a new fish. OK with a non-blank name stores the fish and welcomes it into
 * the aquarium. Back returns to the screen it came from.
 */
package de.ralrirel.fishies;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class FishNameBox extends TextBox implements CommandListener{
	public Fish fish;
	public Command okCommand = new Command("Ok",Command.OK,1);
	public Command backCommand = new Command("Back",Command.BACK,2);
	public Displayable previous;
	
	public FishNameBox(Fish f,Displayable d) {
		super("Fish Name","",25,TextField.ANY);
		fish = f;
		previous = d;
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c == okCommand) {
			// A blank or all-space name only shows an alert; nothing is saved or charged, and the
			// box stays for another try.
			if(getString().trim().length() == 0) {
				Main.show(new Alert("Info","Please Enter a Name for your new fish and then select 'Ok'.",null,AlertType.ERROR));
			} else {
				// Locks on Main.instance, which the reset in HelpScreen also locks on, while the
				// fish list and money change.
				synchronized(Main.instance) {
					fish.name = getString().trim();
					fish.birthTime = System.currentTimeMillis();
					// Saving before adding gives the fish its record id, so later saves overwrite
					// that record.
					fish.save();
					Main.fishes.addElement(fish);
					Main.addMessage(4, fish.name+" has entered the aquarium. Welcome, "+fish.name+"!",System.currentTimeMillis());
					// Charges the $7 price only after the fish is stored.
					Main.instance.money -= 7;
					Main.show(new AquariumMenu());
				}
			}
		} else {
			Main.show(previous);
		}
	}
}
