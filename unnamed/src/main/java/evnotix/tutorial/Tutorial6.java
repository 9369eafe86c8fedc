/*
 * Walks the player through joining a challenge on the challenge screen, with run stepping through
 * arrows and speech bubbles while actionPerformed answers button clicks. run polls shared state
 * every 200 ms: refreshDone, set by the Refresh handler, and the screen's selectedIndex, set by
 * the player's clicks. The Refresh handler fills the list with two sample challenges. Once run
 * reaches its last step it sets joinEnabled, and the Join handler then sends a challenge action
 * and unloads the game.
 */
package evnotix.tutorial;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import unnamed.ItemDefinition;
import unnamed.ConfigNode;
import unnamed.ChallengeScreen;

/**
 * Sixth mission: Join a challenge.
 */
public class Tutorial6 extends EvnoTixTutorial {
	
	/**
	 * Written only by the Refresh handler; it lets run leave its first wait and stops a second
	 * refresh from refilling the list.
	 */
	private boolean refreshDone = false;
	/**
	 * Keeps the Join handler inert until run has explained energy, so early Join clicks do
	 * nothing.
	 */
	private boolean joinEnabled;
	
	@Override
	public void run() {
		try {
			// Turned back to true on interrupt, so an aborted tutorial does not leave it off.
			setLocalDefaultFlag(false);
    		
			setFlag("BUBBLECLICK",true,false);
			
			// Auto-show arrow after a short time
			sleep(500);
			showArrowAtFlagged("Refresh Arrow","RefreshText",0,25,true);
			showBubble("milly","Millstein",(byte)-100,90,450,false);
			sayWithOptions(-1,"milly","Willkommen im Herausforderungs-"+
				"#bildschirm. Hier kannst du die"+				
				"#verfügbaren Schlachten anschauen"+
				"#und einer bestehenden"+
				"#Herausforderung beitreten."+					
				"##Wie du siehst, ist die Liste"+
				"#gerade noch leer."+				
				"##Klicke auf \"Liste aktualisieren\", um"+
				"#die Liste zu füllen.",(byte)1,false);
			
			// Wait until the list has been refreshed
			while(!refreshDone) {
				// Busy-wait with sleep; an interrupt here lands in the catch block and cleans up.
				sleep(200);
			}
			hideArrow("Refresh Arrow");
			setFlag("GameEntryBack:0",true,true);
			showArrowAt("Game Entry","GameEntryBack:0",0,25);
			sayWithOptions(-1,"milly","Jetzt siehst du in der Liste"+
				"#die verschiedenen Schlachten."+
				"#Die wichtigsten Informationen"+
				"#sind direkt in der Übersicht"+
				"#zu sehen."+
				"##Klicke auf die erste"+
				"#Herausforderung.",(byte)1,false);	
			while(((ChallengeScreen)manager).selectedIndex==-1) sleep(200);
			// Passing the wait above means some entry is selected, so the arrow moves to the
			// second entry.
			hideArrow("Game Entry");
			setFlag("GameEntryBack:1",true,true);
			showArrowAt("Game Entry","GameEntryBack:1",0,25);
			sayWithOptions(-1,"milly","Rechts kannst du jetzt"+
				"#die Informationen zu"+
				"#dieser Schlacht anschauen."+
				"#Aber wie du unten"+
				"#siehst, kannst du"+
				"#an diesem Kampf nicht"+
				"#teilnehmen. Das erkennst du"+
				"#auch an dem kleinen"+
				"#Vorhängeschloss neben dem"+
				"#Namen."+
				"##Herausforderungen, für die"+
				"#du bestimmte Bedingungen"+
				"#nicht erfüllst, kannst du"+
				"#dir zwar anschauen,"+
				"#aber nicht betreten."+
				"##Klicke jetzt auf die"+
				"#zweite Herausforderung.",(byte)1,false);
			// Exits once the selection moves off index 0, the locked first challenge, to any other
			// index.
			while(((ChallengeScreen)manager).selectedIndex==0) {
				sleep(200);
			}
			hideArrow("Game Entry");
			// Unlike the other calls, this one passes 2000000000 instead of -1 as its first
			// argument.
			sayWithOptions(2000000000,"milly","So. Das sieht schon besser"+
				"#aus. Dieser Schlacht kannst du"+
				"#beitreten. Sie ist zwar nur mit"+
				"#Computergegnern gefüllt, aber"+
				"#das ist ein gutes Training für"+
				"#den Anfang."+				
				"##Um einer Schlacht"+
				"#beitreten zu können, musst"+
				"#du einen Punkt Energie ausgeben."+
				"#Wie viel Energie du hast,"+
				"#kannst du am blauen"+
				"#Balken rechts oben erkennen."+
				"#Glücklicherweise ist deine Energie"+
				"#voll aufgeladen.",(byte)1,false);
			// Set before the join arrow appears, so Join clicks count from the moment the player
			// is told to press it.
			joinEnabled = true;
			showArrowAtFlagged("Join Arrow","Join",0,25,true);
			sayWithOptions(-1,"milly","Hättest du nicht genug"+
				"#Energie, dann müsstest du warten."+
				"#Zu jeder vollen Stunde"+
				"#bekommst du einen Energie-"+
				"#punkt zurück. Mit genug Energie"+
				"#und einem freien Platz"+
				"#in dieser Schlacht kann"+
				"#es losgehen."+
				"##Klicke auf den"+
				"#\"Spiel beitreten\"-Knopf.",(byte)1,false);			
		} catch (InterruptedException e) {				
			// Removes any arrows still showing from an unfinished step.
			removeArrows();
			setLocalDefaultFlag(true);
			System.out.println("MissionTut1 INTERRUPTED");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
        // The !refreshDone check makes every later Refresh click fall through to the Join branch
        // test.
        if(e.getActionCommand().equals("Refresh") && !refreshDone) {
			// Fill the list with two sample challenges after the user has refreshed it
			ItemDefinition challenge0 = new ItemDefinition("Das Wegkreuz",
				700,(byte)8,(byte)2,(byte)5,(byte)10,
				false,true,false,"Central Tower",true
			);
			challenge0.tags.add(new ItemDefinition.Tag("Bot1",(byte)-1));
			challenge0.tags.add(new ItemDefinition.Tag("Bot2",(byte)-1));
			challenge0.tags.add(new ItemDefinition.Tag("Bot3",(byte)-1));
			challenge0.tags.add(new ItemDefinition.Tag("Bot4",(byte)-1));
			challenge0.tags.add(new ItemDefinition.Tag("Bot5",(byte)-1));
			challenge0.tags.add(new ItemDefinition.Tag("Bot6",(byte)-1));
			// The locked second constructor call differs from the first in its numbers and flags,
			// and it gets two tags instead of six.
			ItemDefinition challenge1 = new ItemDefinition(
				"Garde der Königin",400,(byte)4,(byte)1,(byte)1,(byte)4,
				true,false,false,"Unbekannt",true
			);
			challenge1.tags.add(new ItemDefinition.Tag("Bot1",(byte)-1));
			challenge1.tags.add(new ItemDefinition.Tag("Bot2",(byte)-1));
			ChallengeScreen lob2 = (ChallengeScreen)manager;
			ItemDefinition[] ent = {challenge0,challenge1};
			// List order sets the indices: challenge0 is entry 0 and challenge1 is entry 1,
			// matching the first and second entries the tutorial asks for.
			lob2.setEntries(Arrays.asList(ent));
			((ChallengeScreen)manager).hide();			
			// Set last, so run sees the filled list before it points at the first entry.
			refreshDone = true;
		} else if(joinEnabled && e.getActionCommand().equals("Join")) {
			// Send the join action for the selected challenge
			ConfigNode sn = game.getWeather().createNode("CHALLENGE_ACTION");
			sn.putInt("ACTION_TYPE",2);
			sn.putString("TEXT_DATA","");
			sn.putIntData("DATA1",10);
			game.getWorld().sendMessage(sn);
			
			// Closes the dialogue, sets the default flag and unloads the game, ending the
			// tutorial.
			dismiss("milly");
			setDefaultFlag(true);
			game.unload();
        }
    }
}
