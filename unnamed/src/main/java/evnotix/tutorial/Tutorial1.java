/*
 * Runs the first lesson as a scripted sequence in run(): it shows the Millstein bubble, points an
 * arrow at the missions entry, then polls every 200 ms until actionPerformed records a "Mission
 * Click" command, and only then points at the confirm button. actionPerformed is the only writer
 * of missionClicked, so run() stays in its wait loop until that event arrives. A "Confirm Click"
 * command is passed on through reportActionTwo(0). An interrupt at any step clears the arrows and
 * restores the local default flag.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;

import unnamed.ParticleException;

/**
 * Description of Tutorial1: lesson 1 of the SmileyWars tutorial
 * 
 */
public class Tutorial1 extends EvnoTixTutorial {
	private boolean missionClicked = false;

	@Override
	public void run() {
		try {
			setLocalDefaultFlag(false);
			setFlag("BUBBLECLICK", true, false);

			sleep(500);
			showBubble("milly", "Millstein", (byte) -100, 350, 500, false);
			waitWhileBusy("milly");
			setFlag("Mission Click:\\d*", true, true);
			
			// next step: point at the missions entry
			showArrowAt("missionsArrow", "GameEntryBack:0", -90, 25);
			sayWithOptions(-1, "milly",
				"Sehr sch"+(char)246+"n! Du hast zum Missionsbildschirm gefunden.#" +
				"Hier kannst du deine Aufgaben ansehen. Deine erste#" +
				"Mission ist es, dich um deine Goldmine zu k"+(char)252+"mmern.#" +
				"Um mehr "+(char)252+"ber die Mission zu erfahren, musst du sie#" +
				"zuerst ausw"+(char)228+"hlen.#"+
				"#Klicke auf \"Alles Gold gl"+(char)228+"nzt\".",
				(byte) 0, false);
			
			while (!missionClicked)
				sleep(200);
			removeArrows();
			setFlag("Confirm Click", true, false);
			
			// next step: show arrow towards "Confirm" and make event available
			showArrow("buttonArrow", 570, 480);
			sayWithOptions(-1, "milly",
				"Sehr gut. Rechts kannst du jetzt#" +
				"eine Beschreibung der Mission#" +
				"und die Belohnung daf"+(char)252+"r sehen.#" +
				"Mit dem Knopf unten kannst#" +
				"du direkt die Mission beginnen.#" +
				"#Klicke auf \"Mission starten\".",
				(byte) 0, false);
		} catch (InterruptedException e) {
			removeArrows();
			setLocalDefaultFlag(true);
			System.out.println("MissionTut1 INTERRUPTED");
		}
	}

	// reacts to the click on a mission and on the confirm button.
	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			// startsWith accepts any suffix after the prefix, such as a mission index, while the
			// confirm command must match exactly.
			if (evt.getActionCommand().startsWith("Mission Click")) {
				missionClicked = true;
				return;
			}
			if (evt.getActionCommand().equals("Confirm Click"))
				super.reportActionTwo(0);
		} catch (ParticleException e) {}
	}
}
