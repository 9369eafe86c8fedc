/*
 * Runs the barracks lesson as a chain of guarded waits: each step checks game state, shows an
 * arrow and text, then polls every 200 ms until that state moves on. A game flag of 0 is treated
 * as the barracks not being built, and the kind value of item 0 as the number of units bought.
 * Steps the player is already past are skipped. Once the count reaches 6, buying is switched off,
 * completion is reported via reportActionThree(3) and a closing message is shown. An interrupt
 * clears the arrows and restores the local default flag.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;
import java.util.Map;

import unnamed.NameGenerator;

/**
 * Description of Tutorial3: Lesson 3 of the Meta-Game. Explains building the
 * barracks and buying the first units.
 * 
 */
public class Tutorial3 extends EvnoTixTutorial {
	@Override
	public void run() {
		try {
			setLocalDefaultFlag(false);
			setFlag("BUBBLECLICK", true, false);
			showBubble("milly", "Millstein", (byte) -100, 90, 560, false);
			// Skipping this block when the flag is already nonzero lets a player who has built the
			// barracks start directly at buying.
			if (game.getFlag() == 0) {
				setFlag("UpgradeBarracks", true, true);
				showArrow("buildBarracksArrow", 150, 65);
				sayWithOptions(-1, "milly",
						"Dies ist das Barackenfenster. Damit wir hier aber irgendwas tun#"+
						"k"+(char)246+"nnen, musst du erstmal eine Baracke errichten. Das Errichten#"+
						"einer Baracke kostet dich zwar Gold, aber dank der Goldmine haben#"+
						"wir ja nun erstmal genug.#" +
						"#Klicke nun auf \"Baracke bauen\".",
						(byte) 1, false);
				// waiting for click on "UpgradeBarracks"
				while (game.getFlag() == 0)
					sleep(200);
				removeArrows();
			}
			// Buying is enabled before the count checks so that it is available in every branch
			// below.
			setFlag("BuyUnit:0", true, false);
			if (this.game.getItemsById().get(Byte.valueOf((byte) 0)).getKind() == 0) {
				// waiting for the first purchase
				showArrow("buyArrow", 630, 75);
				sayWithOptions(-1, "milly",
						"Sehr sch"+(char)246+"n! Die Baracke ist nun errichtet. Deine Stadt hat nun nicht nur Gold,"+
						" sondern auch einen Unterschlupf f"+(char)252+"r deine Smileys, die dir als Soldaten " +
						"dienen. In der Baracke kannst du also Smileys rekrutieren.#" +
						"#Klicke auf den \"Kaufen\"-Knopf.",
						(byte) 1, false
				);
				while (this.game.getItemsById().get(Byte.valueOf((byte) 0)).getKind() == 0)
					sleep(200);
			}
			// These are separate ifs rather than an else chain, so each wait falls through into
			// the next step, e.g. a count going from 0 to 1 enters this block at once.
			if (this.game.getItemsById().get(Byte.valueOf((byte) 0)).getKind() == 1) {
				// waiting for the next purchase
				showArrow("buyArrow", 630, 75);
				sayWithOptions(-1, "milly",
						"Sehr sch"+(char)246+"n. Der erste Trupp steht bereit. Links siehst du eine "+
						(char)220+"bersicht, wie viele Einheiten du insgesamt in dieser Baracke besitzen kannst "+
						"und wie viele du schon gekauft hast.#" +
						"#Merke dir: Smileys, die in einer Schlacht fallen, sind verloren. " +
						"Sie werden zwar irgendwann wiedergeboren, aber du musst sie " +
						"dennoch ersetzen.#" +
						"#Kaufe insgesamt sechs Landwehr-Einheiten.",
						(byte) 1, false
				);
				while (this.game.getItemsById().get(Byte.valueOf((byte) 0)).getKind() == 1)
					sleep(200);
			}
			if (this.game.getItemsById().get(Byte.valueOf((byte) 0)).getKind() < 10) {
				showArrow("buyArrow", 630, 75);
				speakAndWait(-1, "milly",
						"Kaufe insgesamt sechs Landwehr-Einheiten.",
						(byte) 1, false, true
				);
				// Exits once item 0's kind reaches 6; e.g. at 4 it keeps polling until two more
				// units are bought.
				while (this.game.getItemsById().get(Byte.valueOf((byte) 0)).getKind() < 6)
					sleep(200);
			}
			// Buying is switched off again once the target count has been reached, and only then
			// is completion reported.
			setFlag("BuyUnit:0", false, false);
			reportActionThree(3);
			removeArrows();
			sayWithOptions(-1, "milly",
					"Deine Landwehr freut sich schon auf ihren Einsatz. Es wird also Zeit,#"+
					"sie in die Schlacht zu f"+(char)252+"hren.#" +
					"#Du kannst dieses Fenster jetzt schlie"+(char)223+"en.",
					(byte) 1, false);
		} catch (InterruptedException e) {
			removeArrows();
			setLocalDefaultFlag(true);
			System.out.println("Tutorial3 INTERRUPTED");
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {}
}
