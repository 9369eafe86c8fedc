/*
 * Runs a scripted post-battle tutorial in run. The script resets the rules and adds named ones,
 * pauses, shows a character's speech bubbles and opens the level-up screen. It then blocks until
 * actionPerformed receives the "Close Overlay" command and sets overlayClosed, which the run loop
 * polls. After that it shows further messages, calls setDefaultRule(true) and places an arrow near
 * "Ready".
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PostGameTutorial
extends AbstractBot {
    /**
     * Written by the action handler and polled by the run loop on another thread; volatile so the
     * update is seen.
     */
    private volatile boolean overlayClosed = false;


    public PostGameTutorial(ActionListener actionListener,
                            SpriteCanvas spriteCanvas, GameScreen component) {
        super(actionListener, spriteCanvas, component);
    }

    @Override
    public void run() {
        try {
            resetRules(false);
            putRule("BUBBLECLICK", true, false);
            // Five-second pause before the first bubble; an interrupt here or in any later sleep
            // jumps to the catch block and skips the rest of the script.
            Thread.sleep(5000);
            showPortraitBubble("milly", "Millstein",
                    (byte) -100, 1050, 520, false);
            sayWithStyle(2000000000,"milly","Gut gemacht! Nach einer erfolgreichen#" +
                    "Schlacht wirst du immer reich belohnt!#" +
                    "Lass uns gemeinsam schauen, was du#" +
                    "alles gewonnen hast. Das wichtigste#" +
                    "sind die Erfahrungspunkte.##" +
                    "Davon hast du gleich stolze 200#" +
                    "eingeheimst.",(byte)3, false);

            game.buildLevelUpScreen();
            // Uses the same string that actionPerformed compares against to end the wait below.
            putRule("Close Overlay", true, true);
            showArrow("buttonArrow", 520, 400);
            sayWithStyle(-1,"milly","Mit jedem Stufenaufstieg bekommst du einzigartige Belohnungen.#" +
                    "Schau dir an, was du bekommst: Eine neue Einheit! Die Bogenschützen.##" +
                    "Klicke auf \"Schließen\", um fortzufahren",(byte)3,false);
            // wait until the overlay is closed
            while (!overlayClosed) {
                // Polls every 200 ms; if the command never arrives, the thread stays in this loop
                // until it is interrupted.
                Thread.sleep(200);
            }

            showPortraitBubble("milly", "Millstein", (byte) -100, 1050, 520, false);
            sayWithStyle(2000000000, "milly",
                    "Hast du eine Schlacht erfolgreich#"  +
                    "geschlagen, bekommst du außerdem#"   +
                    "noch Gold.", (byte) 3, false);
            setDefaultRule(true);
            showArrowOffset("buttonarrow","Ready",0,20);
            sayWithStyle(-1, "milly",
                    "Als Letztes bekommst du noch einen#"   +
                    "Überblick über die Einheiten, die in#" +
                    "der Schlacht gefallen sind. Diese#"    +
                    "solltest du nun in der Baracke#"       +
                    "ersetzen.##"                           +
                    "Falls du aber noch mehr wissen#"       +
                    "möchtest, kannst du rechts auf den#"   +
                    "Pfeil klicken. Dort werden dir#"       +
                    "Statistiken und weitere Informationen#"+
                    "über die Schlacht angezeigt.##"        +
                    "Klicke auf den \"Spiel beenden\" Knopf.", (byte)3, false);

        }
        catch (InterruptedException exception) {
            // On interrupt, flushes pending work and calls resetRules(true), unlike the
            // resetRules(false) at the start, before logging.
            flushPending();
            resetRules(true);
            System.out.println("SmileyWarsPostGame Tutorial INTERRUPTED");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other command is ignored; once set, the flag stays true for the object's lifetime.
        if (e.getActionCommand().equals("Close Overlay")) {
            overlayClosed = true;
        }
    }

}
