/*
 * Medication page. On construction it scans Main.fishes while holding Main.instance's monitor,
 * counting seriously and mildly sick fish and averaging health as a percentage, then wraps the
 * summary and help text into lines. The action command either explains the lack of money or asks
 * for confirmation. On OK every fish is set to full health and saved, $20 is deducted, and a fresh
 * screen is built.
 */
package de.ralrirel.fishies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import de.ralrirel.TextWrap;

public class MedicationScreen extends TextCommandForm {

    public int seriousCount = 0, mildCount = 0;
    public int averageHealth = 0;

    public String getLabel(int idx) {
        switch (idx) {
            case 0: return "Avg. Health (All Fish):";
            // Index 0 is the caption; any other index gives the value, with -1 meaning there are
            // no fish.
            default: return averageHealth == -1 ? "N/A" : averageHealth + "%";
        }
    }

    public int getBarColor() {
        // Fades from red to green: each channel is 512*share/100 capped at 255, e.g. 30% gives red
        // min(255,358) = 255 and green 153; -1 gives black.
        return averageHealth == -1 ? 0 : (Math.min(0xff, 512 * (100 - averageHealth) / 100) << 16) | (Math.min(0xff, 512 * averageHealth / 100) << 8);
    }

    public MedicationScreen() {
        super("med", "Med");

        tab = 2;

        synchronized (Main.instance) {
            Fish f;
            for (int i = 0; i < Main.fishes.size(); i++) {
                f = (Fish) Main.fishes.elementAt(i);
                averageHealth += f.health;
                // Health of 128 or less counts as serious, 129 to 240 as mild, and above 240 as
                // neither.
                if (f.health <= 128) {
                    seriousCount++;
                } else if (f.health <= 240) {
                    mildCount++;
                }
            }

            if (Main.fishes.size() == 0) {
                averageHealth = -1;
            } else {
                averageHealth /= Main.fishes.size();
                // Converts the mean raw health to a percentage of 255, capped at 100, e.g. a mean
                // of 200 gives 200*100/255 = 78.
                averageHealth = Math.min(100, averageHealth * 100 / 255);
            }
        }

        StringBuffer b = new StringBuffer();
        if (averageHealth != -1) {
            if (seriousCount == 0 && mildCount == 0) {
                b.append("None of your fish is sick.\n");
            } 

            if (seriousCount != 0) {
                b.append(seriousCount).append(" of your fishies are in serious state.\n");
            }

            if (mildCount != 0) {
                b.append(mildCount).append(" of your fishies are not feeling too well.\n");
            }
        }
        b.append("You can learn about the individual states of your fish in the 'Fish Status' menu. Select 'Med' to put an antibiotic into your aquarium (cost: 20$). This action will put all your fish to 100% health immediately. However, even without medication, sick fish will recover slowly provided clean water, sufficient food, and no further bacteria infection.");

        // The wrapped line count becomes the list length.
        lines = TextWrap.wrap(b.toString(), plainFont, getWidth() - 3);
        itemCount = lines.size();
    }

    public void onCommand(Command c) {
        if (c == backCommand) {
            Main.show(new AquariumMenu());
        } else if (c == actionCommand) {
            // The price 20 appears here, in the confirmation text and in the deduction below; all
            // three must stay in step.
            if (Main.money < 20) {
                String txt = "You do not have enough money ($20) to buy the antibiotic.";
                if (Main.fishes.size() > 1) {
                    txt += " You might sell one of your fish (in the 'Fish Status' menu) to raise money.";
                }
                Main.show(new MessageDialog("No Money", txt) {
                    
                    public void onClose(boolean ok) {
                        Main.show(new AquariumMenu());
                    }
                });
            } else {
                Main.show(new ConfirmDialog("The antibiotic will cost $20. Proceed?", this)); 
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Any answer from the ConfirmDialog ends by rebuilding this screen, so the counts and text
        // match the new state.
        if (c.getCommandType() == Command.OK) {
            synchronized (Main.instance) {
                Fish f;
                for (int i = 0; i < Main.fishes.size(); i++) {
                    f = (Fish) Main.fishes.elementAt(i);
                    // Each fish is set to 256 and saved, and its cached imgBuffer is cleared.
                    f.health = 256;
                    f.save();
                    f.imgBuffer = null;
                }
            }
            Main.money -= 20;
        }
        Main.show(new MedicationScreen());
    }

}
