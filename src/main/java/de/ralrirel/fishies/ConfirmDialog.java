/*
 * Yes/no dialog built on MessageDialog that adds a Cancel command and reports the user's choice to
 * a supplied listener.
 */
package de.ralrirel.fishies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public class ConfirmDialog extends MessageDialog {

    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

    public CommandListener listener;

    public ConfirmDialog(String msg, CommandListener listener) {
        super("Confirm", msg);
        this.listener = listener;

        addCommand(cancelCommand);
    }
    
    /**
     * Turns the boolean outcome into okCommand or cancelCommand, so the listener can tell the
     * answers apart by command type.
     */
    public void onClose(boolean ok) {
        listener.commandAction(ok ? okCommand : cancelCommand, this);
    }

}
