/*
 * Scripts a lobby tutorial. run sets rules, sends bot slots 0 and then 1, and prompts the player
 * to switch to team 2 and back. It polls the selected player's order every 200 ms before each next
 * step, then shows the Ready prompt and returns. actionPerformed reacts to a later Ready command
 * by sending a bot slot that depends on the player's team. If any sleep is interrupted, run stops
 * and cleans up.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UnitSelectionTutorial extends AbstractBot
{
	public UnitSelectionTutorial(ActionListener listener, SpriteCanvas panel,
			GameScreen gameState) {
		super(listener, panel, gameState);
	}

	public void run()
	{
		try
		{
			resetRules(false);
			
			putRule("BUBBLECLICK", true, false);
			
			sleep(500);
			
			((LobbyScreen)listener).sendBotSlot(0);
			sleep(200);

			((LobbyScreen)listener).sendBotSlot(1);
			sleep(200);

			putRule("Team:1", true, true);
			
			putRule("Color:\\d*", true, false);
			
			
			showPortraitBubble("milly", "Millstein", (byte) -100, 100, 510, false);
			sayWithStyle(-1, "milly", "Das ist die Teamauswahl vor jeder Herausforderung. " +
					"Hier kannst du sehen, wie viele Teams es gibt und welcher Spieler in welchem ist. " +
					"Falls du die Herausforderung gestartet hast, dann kannst du auch Spieler entfernen oder Bots hinzufügen.##" +
					"Klicke auf \"Team 2\", um das Team zu wechseln.", (byte) 1, false);
			
			showArrowOffset("teamArrow", "Team:2", 0, 20);
			// wait until the player has switched to the second team
			while (game.getSelectedPlayer().order != 1)
			{
				// The loop ends only when the selected player's order becomes 1 or the thread is
				// interrupted, because there is no timeout.
				sleep(200);
			}
						
			putRule("Team:0", true, true);
			
			sayWithStyle(-1, "milly", "Falls dir das ausgewählte Team nicht zusagt, kannst du auch wieder zurückwechseln. " +
					"Klicke auf \"Team 1\", um zum ursprünglichen Team zu wechseln.", (byte) 1, false);
			
			showArrowOffset("teamArrow", "Team:1", 0, 20);
			// wait until the player is back in the first team
			while (game.getSelectedPlayer().order != 0)
			{
				sleep(200);
			}
			
			removeArrow("teamArrow");
			
			showArrowOffset("readyArrow", "Ready", 0, 20);
			
			putRule("Ready", true, false);
			
			sayWithStyle(-1, "milly", "Klicke auf \"Bereit!\", um fortzufahren.", (byte) 1, false);			
		}
		catch (InterruptedException e)
		{
			// Reached from any interrupted sleep. The remaining tutorial steps are skipped, and
			// this cleanup runs in order before run returns.
			flushPending();
			resetRules(true);
			notifyUnits();
			System.out.println("UnitSelectionTutorial3 INTERRUPTED");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getActionCommand().equals("Ready"))
		{
			// Example: when the player's order is 0, slot 1 is sent; for any other order, slot 0
			// is sent.
			if (game.getSelectedPlayer().order == 0)
				((LobbyScreen)listener).sendBotSlot(1);
			else
				((LobbyScreen)listener).sendBotSlot(0);
		}
	}
}
