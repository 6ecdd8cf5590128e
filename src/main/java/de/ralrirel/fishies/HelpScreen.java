/*
 * Shows the help text and also watches for a hidden reset sequence, the keys 1, 3, 7, 9 pressed in
 * order. Finishing the sequence opens a ConfirmDialog with this screen as its listener. Confirming
 * deletes every fish, resets algae, money and food, replaces the message log, saves state and
 * opens a fresh AquariumMenu. Cancelling shows the help again.
 */
package de.ralrirel.fishies;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class HelpScreen extends MessageDialog implements CommandListener {
	public HelpScreen() {
		super("Help",
				"Mobile Aquarium\n(c) 2008 by Aquaworks.example\n\n"+
				"The aim of this game is to grow up little fishies in a virtual fish tank. At the start you have 200$ which you spend on buying new baby fishies "+
				"and on taking care of them. If you feed your fish regularly and keep the aquarium clean the fish will be happy, gain weight, and grow up quickly. If not --- well, see for yourself. " +
				"You can sell your fish in the Status menu. The price of a fish is determined by its weight and its health status.\n" +
				"Game Menu:\n" +
				"<Messages> Event Log.\n" +
				"<Buy New Fish> Buy a new baby fish. Chose its name and colors. Cost: 7$.\n"+
				"<Fish Status> View information about each individual fish or sell them.\n" +
				"<Care> Add food, clean the tank, or buy medication.\n"+
				"<Help> View this text.\n" +
				"<Exit> Exit the program.\n" +
				"In case your aquarium ends up in a hopeless situation, you can reset the program by pressing the key sequence 1 3 7 9 while viewing this help message."
		);
	}
	public void onClose(boolean ok) {
		Main.show(new AquariumMenu());
	}
	public int keyCodes[] = { 
			Canvas.KEY_NUM1	,
			Canvas.KEY_NUM3	,
			Canvas.KEY_NUM7	,
			Canvas.KEY_NUM9	,
			};
	public int keyIndex = 0;
	
	public void keyPressed(int code) {
		// Any wrong key resets the progress and goes to normal dialog handling. Example: 1, 1, 3
		// fails because the second 1 is compared against 3 and sets the index back to 0.
		if(code == keyCodes[keyIndex]) {
			keyIndex++;
			if(keyIndex == keyCodes.length) {
				keyIndex = 0;
				Main.show(new ConfirmDialog("Select 'Ok' to reset the Aquarium. You'll start again with a clean and empty fish tank and 200$ of funds.",this));
			}
		} else {
			keyIndex = 0;			
			super.keyPressed(code);
		}
	}
	public void commandAction(Command c, Displayable d) {
		// Only an OK command resets; a null or other command returns to the help screen.
		if(c != null && c.getCommandType() == Command.OK) {
			synchronized(Main.instance) {
					// delete() removes the fish from Main.fishes, so the loop ends when the list
					// is empty, with each record also deleted.
					while(Main.fishes.size() != 0) {
						((Fish)Main.fishes.lastElement()).delete();
					}
					Main.instance.algae = 0;
					Main.instance.money = 200;
					Main.instance.food = 0;
					AquariumMenu.background = null;
			}
			// The log is replaced and state saved under the lock of the message vector.
			synchronized(Main.messages) {
				Main.instance.messages = new Vector();
				Main.instance.saveState();
			}
			// Recounts unread messages now that the log is empty.
			Main.countUnread();
			Main.show(new AquariumMenu(false));
		} else {
			Main.show(this);
		}
	}
}
