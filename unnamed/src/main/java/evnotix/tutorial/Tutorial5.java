/*
 * Guides the player through unlocking and recruiting the item with id 2. Each step advances by
 * polling game state every 200 ms rather than by events, so actionPerformed stays empty. If item 2
 * still has kind -1, it first waits for the region startTime to reach 400. It then waits for the
 * unlock and frees a slot while getUnitCount reports 10 or more. Finally it waits for item 2's
 * kind to reach at least 1 before reporting progress. An interrupt during any wait removes the
 * arrows and restores the local default flag.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import unnamed.NameGenerator;
import unnamed.SnapAbortException;

/**
 * Erklärt das Freischalten und Rekrutieren von Bogenschützen.
 */
public class Tutorial5 extends EvnoTixTutorial {

  @Override
  public void run() {
    try {

      setLocalDefaultFlag(false);
      setFlag("BUBBLECLICK", true, false);

      showBubble("milly", "Millstein", (byte) -100, 90, 560, false);

      // The gold hint appears only when startTime is below 400 and item 2 still has kind -1; if
      // item 2 has already left -1, no wait happens here.
      if (game.getRegion().startTime < 400) {
        if (game.getItemsById().get((byte) 2).getKind() == -1) {
          sayWithOptions(
              -1,
              "milly",
              "Du hast leider nicht genügend Gold. Schau nach, ob du nicht die Belohnung einer deiner Missionen noch abholen kannst. Falls du keine Missionen mehr offen hast, besuche deine Goldmine.",
              (byte) 1, false);
          while (game.getRegion().startTime < 400) {
            sleep(200);
          }
        }
      }
      setFlag("BuyUnit:2", true, true);
      if (game.getItemsById().get((byte) 2).getKind() == -1) {
        showArrowAt("Unlock Arrow", "Unlock Unit:2", 0, 28);
        sayWithOptions(
            -1,
            "milly",
            "Um Bogenschützensmileys zu rekrutieren musst du die Einheitenklasse erst freischalten. Dies kostet dich zwar eine große Menge Gold, jedoch erlaubt dir dies, die Einheiten immer wieder zu rekrutieren, also für Gold zu kaufen.##Bogenschützen sind sehr wertvoll, weil sie Gegner auch auf Entfernung angreifen können.##Klicke auf den \"Freischalten\" Knopf.",
            (byte) 1, false);

        while (game.getItemsById().get((byte) 2).getKind() == -1) {
          sleep(200);
        }
        hideArrow("Unlock Arrow");
      }
      // The purchase wait below ends once kind is 1 or more, so this whole block is skipped when
      // that already holds.
      if (game.getItemsById().get((byte) 2).getKind() < 1) {
        // With 10 or more counted units one must be dismissed first; for example, two items at
        // level 0 with kinds 6 and 4 count as 10.
        if (getUnitCount() >= 10) {
          setFlag("SellUnit:0", true, false);
          setFlag("SellUnitConfirm:0", true, false);
          showArrowAt("Remove Arrow", "Remove Unit:0", -5, 20);
          sayWithOptions(
              -1,
              "milly",
              "Die Bogenschützen sind zwar verfügbar, aber deine Baracke ist gerade leider voll. So ist kein Platz für deine neuen Bogenschützen. Entlasse#zuerst eine Einheit Landwehr. Klicke dazu auf das rot markierte X. Entlässt du eine deiner Einheiten, bekommst du einen kleinen Teil Gold zurück.",
              (byte) 1, false);
          while (getUnitCount() >= 10) {
            sleep(200);
            // The arrow is shown again on each poll, so it stays on its target for as long as the
            // count is 10 or more.
            showArrowAt("Remove Arrow", "Remove Unit:0", -5, 20);
          }
          // These two flags are switched back off once the count drops below 10.
          setFlag("SellUnit:0", false, false);
          setFlag("SellUnitConfirm:0", false, false);
          hideArrow("Remove Arrow");
        }

        // Jetzt passt der Kauf in die Liste
        setFlag("BuyUnit:2", true, true);
        showArrowAt(
            "Buy Arrow",
            "Buy Unit:2",
            0,
            28);
        sayWithOptions(
            -1,
            "milly",
            "Sehr gut. Jetzt kannst du Bogenschützen rekrutieren und in deine Baracke aufnehmen.##Klicke auf den \"Kaufen\"-Knopf.",
            (byte) 1, false);
        while (game.getItemsById().get((byte) 2).getKind() < 1) {
          sleep(200);
        }
      }

      // Runs on every path, including when no Buy Arrow was ever shown.
      hideArrow("Buy Arrow");

      super.reportActionThree(7);

      sayWithOptions(
          -1,
          "milly",
          "Jetzt ist deine Streitmacht um einen neuen Einheitentyp reicher. Zeit, die Bogenschützen in Aktion zu sehen. Dazu sehen wir uns zunächst einmal an, wie du überhaupt Schlachten beitreten kannst und selbst eine erstellen kannst.##Du kannst das Fenster jetzt schließen.",
          (byte) 1, false);

      // Unlike the interrupt path, the normal end leaves any arrows as they are and only restores
      // the default flag.
      setLocalDefaultFlag(true);

    } catch (InterruptedException e) {
      removeArrows();
      setLocalDefaultFlag(true);
      System.out.println("MissionTut1 INTERRUPTED");
    }
  }

  /**
   * Sums getKind over items with level 0 or higher and a positive kind, so kind acts as a
   * quantity; for example, kinds 3, -1 and 5 at level 0 give 8. A SnapAbortException while
   * iterating makes the count 0.
   */
  public int getUnitCount() {
    try {
      int count = 0;
      Iterator i = game.getItems().iterator();
      while (i.hasNext()) {
        NameGenerator av = (NameGenerator) i.next();
        if (av.getLevel() >= 0 && av.getKind() > 0) {
          count += av.getKind();
        }
      }

      return count;
    } catch (SnapAbortException e) {
      return 0;
    }
  }

  /**
   * Empty because run polls game state rather than reacting to commands.
   */
  @Override
  public void actionPerformed(ActionEvent e) {}
}
