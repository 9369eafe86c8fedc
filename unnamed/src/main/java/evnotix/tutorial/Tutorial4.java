/*
 * Runs as a thread that walks the player through handing in the first mission. It shows an arrow
 * and a speech bubble, then waits on missionClicked and confirmClicked in that order, polling
 * every 200 ms; actionPerformed sets each field from its matching command. After reporting
 * progress it keeps the thread sleeping until it is interrupted, and the interrupt handler removes
 * the arrows and restores the local default flag.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;

/**
 * Description der Schritte:
 *
 *        [do] Ausgabe von einigen Erklärungen und Aufforderung, die
 *             Belohnung der ersten Mission abzuholen, sobald die Aufgabe
 *             abgeschlossen ist.
 *
 */
public class Tutorial4 extends EvnoTixTutorial {

  /**
   * Set once by actionPerformed when the matching command arrives and never reset, so each wait in
   * run ends only after that click.
   */
  private boolean missionClicked = false;
  private boolean confirmClicked = false;

  @Override
  public void run() {
    try {

      setLocalDefaultFlag(false);
      setFlag("BUBBLECLICK", true, false);

      sleep(500);
      setFlag("Mission Click:0", true, true);

      showArrowAt("missionsArrow", "GameEntryBack:0", -65, 25);
      showBubble("milly", "Millstein", (byte) -100, 90, 430, false);

      sayWithOptions(
          -1,
          "milly",
          "Sapperlott! Das ging ja schnell. Schon ist deine erste Mission#abgeschlossen. Das erkennst du an dem Haken daneben. Du#kannst sie jetzt abgeben, um deine Belohnung zu kassieren.##Klicke auf den Missionsnamen.",
          (byte) 1, false);

      // Polls instead of blocking; apart from the flag, only an interrupt ends this wait, by
      // jumping to the catch block.
      while (!missionClicked) {
        sleep(200);
      }
      setFlag("Confirm Click", true, true);

      removeArrows();

      showArrow("buttonArrow", 570, 480);
      sayWithOptions(
          -1,
          "milly",
          "Jetzt bekommst du deine Belohnung.##Klicke auf \"Belohnung abholen\".",
          (byte) 1, false);

      while (!confirmClicked) {
        sleep(200);
      }

      removeArrows();

      super.reportActionTwo(4);

      // Verwende alle Mission Click Maskierungen
      setFlag("Mission Click:\\d*", true, false);

      // Einen Confirm Click setzen
      setFlag("Confirm Click", true, false);

      sayWithOptions(-1, "milly",
          "Sehr gut, jetzt kannst du#direkt die nächste Mission beginnen.",
          (byte) 1, false);

      // Wartet, bis der Thread unterbrochen wird
      for (;;) {
        sleep(500);
      }

    } catch (InterruptedException e) {
      // This cleanup runs only on interrupt, because the loop above never exits on its own.
      removeArrows();
      setLocalDefaultFlag(true);
      System.out.println("MissionTut1 INTERRUPTED");
    }

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Mission Click:0")) {
      missionClicked = true;
    } else if (e.getActionCommand().equals("Confirm Click")) {
      confirmClicked = true;
    }
  }
}
