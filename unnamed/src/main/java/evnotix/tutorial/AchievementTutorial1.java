/*
 * Runs a scripted, German-language tutorial over an achievement panel. It hides the manager,
 * disables the panel and has the character "arthor" speak a fixed series of lines, some built from
 * values read from the panel's items. At two points it waits by checking a condition every 200 ms.
 * The first wait is for the panel to report ready; the second is for a click on the
 * "ClaimReward:Stark" sprite, which only actionPerformed reports, through the shared rewardClaimed
 * flag. It re-enables the panel only when the script completes without interruption.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;

import unnamed.AchievementException;
import unnamed.AchievementPanel;
import unnamed.ItemInfo;
import unnamed.Sprite;

public class AchievementTutorial1 extends EvnoTixTutorial
{
  /**
   * Written by actionPerformed and polled by the script loop in run; volatile makes the write
   * visible to that polling thread.
   */
  private volatile boolean rewardClaimed;

  public AchievementTutorial1()
  {
    this.rewardClaimed = false;
  }

  public void run()
  {
    try {
    	
    			this.manager.hide();
    			setLocalDefaultFlag(false);
    			setFlag("BUBBLECLICK", true, false);
    			((AchievementPanel)this.manager).setPanelEnabled(false);
    			sleep(200L);
    			showBubble("arthor", "Arthor", (byte)-101, 90, 400, false);
    			sayWithOptions(2000000000, "arthor", "Ich bin Arthor, der General der Drachenreiter, und ich habe gehört#du willst dich in einer Ruhmeshalle mit anderen Smileyeltern messen?#Da muss ich erst schauen, ob du dessen überhaupt würdig bist!", (byte)1, false);
    			sayWithOptions(2000000000, "arthor", "Und bevor du fragst, warum ausgerechnet ich mich jetzt mit dir abgebe:#Wir Drachenreiter sind der ehrenwerteste aller Orden und darum betreuen auch wir die Ruhmeshallen des Smileykönigreiches. Und ich als General tue meinem alten Freund Millstein einen Gefallen und schaue mir dich persönlich an.", (byte)1, false);
    			// This one array serves every lookup below, including the later "Stark" check
    			// after the build step.
    			ItemInfo[] items = ((AchievementPanel)this.manager).getItems();
    			ItemInfo god = findAchievement("Kriegsgott", items);
    			ItemInfo bot = findAchievement("Botvernichter", items);
				// Java evaluates + left to right, so if createdAt is numeric the two values are
				// added before the text is appended: 30 + 12 gives "42 Schaden…".
				sayWithOptions(2000000000, "arthor", god.createdAt + bot.createdAt + " Schaden Verursacht? Aha...", (byte)1, false);
    			ItemInfo unlimited = findAchievement("Grenzenlos", items);
    			sayWithOptions(2000000000, "arthor", unlimited.createdAt + " Einheiten verloren? Mmmh ja...", (byte)1, false);
    			ItemInfo legendary = findAchievement("Legendär", items);
    			sayWithOptions(2000000000, "arthor", "Stufe " + legendary.createdAt + " erreicht. Ah ja...", (byte)1, false);
    			((AchievementPanel)this.manager).setSelectedIndex(2);
    			setFlag("BuildButton", true, false);
    			sayWithOptions(-1, "arthor", "Na gut. Das kann man ja gerade so durchgehen lassen. Dann fangen wir mal an. Zuerst wird die Ruhmeshalle gebaut. Wie das geht muss ich ja hoffentlich nicht erklären.##Baue jetzt die Ruhmeshalle.", (byte)1, false);
    			showArrowAt("BuildArrow", "BuildButton", 0, 20);
    			// Blocks the script until the panel reports ready, checking every 200 ms; an
    			// interrupt during sleep jumps to the catch block.
    			while (!((AchievementPanel)this.manager).isReady()) {
    				sleep(200L);
    			}
    			hideArrow("BuildArrow");
    			ItemInfo strong = findAchievement("Stark", items);
    			// The claim step, with its arrow and wait, runs only when the "Stark" entry's
    			// directory field is false; otherwise the script goes straight on.
    			if (!strong.directory) {
    				showArrowAt("ButtonArrow", "ClaimReward:Stark", 0, 20);
    				// This flag name, the arrow target and the sprite name matched in
    				// actionPerformed are the same string, which ties the three together.
    				setFlag("ClaimReward:Stark", true, false);
    				sayWithOptions(-1, "arthor", "Und weiter geht es. Das was du hier siehst sind deine Errungenschaften. Kleine und große Aufgaben, die du erfüllen kannst und die manchmal auch eine Belohnung bereit halten.##Meiner Meinung nach sind die meisten viel zu einfach, aber man muss die Latte wohl manchmal etwas tiefer ansetzen. So tief, dass du sogar schon eine Errungenschaft erfüllt hast. Na los, hol sie dir ab.##Hole jetzt deine Errungenschaft ab.", (byte)1, false);
    				// Set by actionPerformed once the reward button has been clicked
    				while (!this.rewardClaimed) {
    					sleep(200L);
    				}
    				hideArrow("ButtonArrow");
    			}
    			// The bubble is dismissed and shown again with a different last coordinate before
    			// each new topic.
    			dismiss("arthor");
    			showBubble("arthor", "Arthor", (byte)-101, 90, 150, false);
    			showArrowAt("toplist", "Toplist", 0, 20);
    			sayWithOptions(2000000000, "arthor", "Groooßartig. Und eine Belohnung gab es auch noch... Kann es jetzt dann weitergehen?##Was du hier siehst ist die Topliste. Dort wirst du mit allen anderen Smileyeltern gemessen. In Schlachten kannst du Punkte sammeln und am Ende jeder Woche bekommen die drei Besten jeweils eine Medaille. Danach werden die Punkte zurückgesetzt und man kann sich erneut mit den anderen messen.", (byte)1, false);
    			hideArrow("toplist");
    			// Chooses between the two follow-up texts by whether the panel hasOptions.
    			if (((AchievementPanel)this.manager).hasOptions()) {
    				sayWithOptions(2000000000, "arthor", "Darunter siehst du deine Freunde und wie sie sich auf den Schlachtfendern so behaupten. Die Liste ist nach Erfahrung sortiert, das heisst, wenn du oben stehen willst, dann soltest du dich anstrengen. Und ob du das schaffst, das werden wir ja noch sehen.##Von hier aus kannst du übrigens auch die Ruhmeshallen deiner Freunde besuchen. Dazu musst du einfach nur auf den Namen klicken.", (byte)1, false);
    			} else {
    				sayWithOptions(2000000000, "arthor", "Darunter würdest du deine Freunde sehen. Aber da du keine Freunde in Knuddels hast wird auch niemand angezeigt. Du kannst dich also damit brüsten den ersten Platz zu belegen. Eine ganz große Leistung. Nun gut, machen wir weiter.##Von hier aus könntest du auch die Ruhmeshallen deiner Freunde besuchen, wenn du welche hättest.", (byte)1, false);
    			}
    			reportActionThree(14);
    			dismiss("arthor");
    			showBubble("arthor", "Arthor", (byte)-101, 90, 450, false);
    			showArrow("fieldarrow", 465, 10);
    			sayWithOptions(-1, "arthor", "Falls du aber mehr über andere Stadteltern erfahren willst, dann musst du einfach nur im Feld oben ihren Namen eingeben und auf den Knopf drücken. Dann kannst du auch deren Ruhmeshalle besuchen und dich genauer mit ihnen messen.##Ich bin jedenfalls fertig hier, aber wie du siehst gibt es für dich noch genug zu tun.##Fenster schließen und weitermachen.", (byte)1, false);
    			((AchievementPanel)this.manager).setPanelEnabled(true);
    		
    } catch (InterruptedException interruptedException) {
      // On interrupt, arrows are removed and the local default flag set false at the start is set
      // back to true before the trace is printed.
      removeArrows();
      setLocalDefaultFlag(true);
      
      System.out.println("Achievement Tutorial1 INTERRUPTED");
      interruptedException.printStackTrace();
    } 
  }
  
  /**
   * Linear search for the first item whose name equals the given name exactly. It returns null
   * when nothing matches, when the array is empty, or when an AchievementException is thrown
   * during the loop.
   */
  private static ItemInfo findAchievement(String name, ItemInfo[] items)
  {
    try
    {
      for (ItemInfo itemInfo : items)
      {
        if (itemInfo.name.equals(name))
        {
          return itemInfo;
        }
      }
    }
    catch (AchievementException achievementException)
    {
      return null;
    }
    
    return null;
  }

  
  public void actionPerformed(ActionEvent event)
  {
    // Ignores every event except one whose source is a Sprite with a non-null name equal to
    // "ClaimReward:Stark". The flag is never reset, so repeated clicks change nothing.
    if (event.getSource() instanceof Sprite && 
      ((Sprite)event.getSource()).getName() != null && ((Sprite)event.getSource()).getName().equals("ClaimReward:Stark"))
    {
      this.rewardClaimed = true;
    }
  }
}
