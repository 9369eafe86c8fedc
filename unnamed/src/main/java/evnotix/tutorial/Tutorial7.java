/*
 * Runs a closing tutorial script: it shows a character bubble, plays three German farewell
 * messages in order, dismisses the bubble and reports action 13; actionPerformed is empty, so only
 * run drives the script.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;

public class Tutorial7 extends EvnoTixTutorial{

  @Override
  public void run() {
    try {
      // The local default flag is cleared here and set back to true in the interrupt handler, so
      // an interrupted script still restores it.
      setLocalDefaultFlag(false);
      setFlag("BUBBLECLICK", true, false);
      sleep(500);

      showBubble("milly", "Millstein", (byte)-100, 90, 350 , false);
      sayWithOptions(2000000000, "milly", "Gute Arbeit bisher. Du lernst wirklich fix!##Deine Ausbildung als Anf\u00fchrer ist jetzt#abgeschlossen und einer steilen Karriere#steht nun nichts mehr im Weg.",(byte)1,false);
      sayWithOptions(2000000000, "milly", "Aber wie du siehst gibt es daf\u00fcr noch einiges#zu tun... und auch noch einiges zu entdecken!##Die neuen Missionen hier geben dir einen#Hinweis auf das was noch auf dich zukommt.",(byte)1,false);
      sayWithOptions(2000000000, "milly", "Ich habe jetzt aber meine Aufgabe erf\u00fcllt.#Da drau\u00dfen sind ja schlie\u00dflich noch viele#Stadteltern, die meine Hilfe brauchen.##Und du kommst ja auch sehr gut alleine#zurecht, wie ich gesehen habe.",(byte)1,false);
      dismiss("milly");
      setDefaultFlag(true);

      // Reached only when every step above finishes without interruption.
      super.reportActionTwo(13);

    } catch (InterruptedException ex) {
      removeArrows();
      setLocalDefaultFlag(true);
      System.out.println("MissionTut7 INTERRUPTED");
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev){
  }

}
