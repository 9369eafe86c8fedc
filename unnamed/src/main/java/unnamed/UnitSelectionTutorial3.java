package unnamed;

/**
 * unnamed's <code>UnitSelectionTutorial3</code> walks the player
 * through the unit selection screen: it makes sure there are at least
 * three Landwehr units and shows how they are added to the field units.
 *
 */
public class UnitSelectionTutorial3 extends AbstractBot
{

    /**
     * Initializes <code>UnitSelectionTutorial3</code>.
     *
     * @param foodBarPanel the <code>LobbyScreen</code> this bot is resident in
     * @param canvas the <code>SpriteCanvas</code> this bot is resident in
     * @param gs the <code>GameScreen</code> this bot is resident in
     */
    public UnitSelectionTutorial3(LobbyScreen foodBarPanel, SpriteCanvas canvas, GameScreen gs)
    {
        super(foodBarPanel, canvas, gs);
    }

    @Override
    public void run()
    {
        // Only InterruptedException reaches the cleanup in the catch block. It comes from sleep
        // and the other calls declared to throw it.
        try{
            // Rules start from a reset with false here, while the interrupt path resets with true.
            resetRules(false);

            // ----------------------------------------------------------------
            // Barrack Disabled/Enabled Request
            // ----------------------------------------------------------------
            Button2 barrack = (Button2)this.game.getCanvas().getSprite("Barracks");
            // The sprite may be absent, and then only the rule below is applied.
            if(barrack != null) barrack.setAlternateEnabled(false);
            putRule("BUBBLECLICK", true, false);

            // ----------------------------------------------------------------
            // Shows Milli-Icon
            // ----------------------------------------------------------------
            String modelName        = "milly";
            String speakerName      = "Millstein";
            // -100 lies within the byte range of -128 to 127, so the literal needs no cast.
            byte speakerPosition    = -100;
            int leftPos             = 100;
            int upPos               = 540;
            showPortraitBubble(modelName,  speakerName, speakerPosition,leftPos, upPos,false);

            // ----------------------------------------------------------------
            // If there are less than three recruits -> tell the player to buy more
            // ----------------------------------------------------------------
            if(this.game.getUnit(0).getQuantity() < 3)
            {
                // This rule is set only when fewer than three units exist, but it is cleared
                // afterwards on both paths.
                putRule("Baracke", true, false);        

                String text = "Für diese Schlacht benötigst " +
                        "du mindestens drei Landwehr Einheiten.#" +
                        "Falls du nicht genügend Gold hast, um die Einheiten" +
                        " zu kaufen, " +
                        "schau doch einmal in deiner Goldmine vorbei.##" +
                        "Klicke auf den \"Baracke\" Knopf, um in " +
                        "der Baracke neue Einheiten zu kaufen.";

                sayWithStyle(2000000000, modelName, text, (byte) 1, false);

                // Wait until the player has at least three units
                while(this.game.getUnit(0).getQuantity() < 3)
                { 
                    // This loop has no timeout. It polls every 500 ms and ends only when unit 0
                    // reaches three or the thread is interrupted. Each pass shows the portrait
                    // again if it is no longer loaded and always shows the text again.
                    sleep(500);
                    if(!isLoaded(modelName)){
                        // redisplay with this modelName

                        showPortraitBubble(modelName,  speakerName, speakerPosition,leftPos, upPos,false);
                    }

                    // Redisplay the text
                    showBubble(-1,modelName,text, (byte) 1,false,true);         
                }

            }

            sleep(200);

            // ----------------------------------------------------------------
            // Enable the Barracke button again
            // ----------------------------------------------------------------
            putRule("Baracke", false, false);

            // ----------------------------------------------------------------
            // Point a green arrow at the first unit back
            // ----------------------------------------------------------------
            showArrowWithText("greenyArrow", "UnitBack:0");
            putRule("UnitstripUnit:0", true, true);


            // ----------------------------------------------------------------
            // Tell the player to add the Landwehr to the field units
            // ----------------------------------------------------------------
            String text2 = "Das ist der Einheitenauswahlbildschirm. Hier wählst du vor jeder Schlacht die Einheiten aus, die du auf das Feld führen möchtest. Oben findest du alle deine Einheiten aus der Baracke. In der Mitte sind die Einheiten, die du mit in die Schlacht nimmst: die Feldeinheiten.##Klicke auf die Landwehr oben, um sie zu den Feldeinheiten hinzuzufügen.";
            sayWithStyle(-1, modelName, text2, (byte) 1, false);

            // Select one Landwehr for the field units
            int[] toMove = new int[1];         
            toMove[0] = 0; // Landwehr
            // Index 0 is the same unit checked with getUnit(0) for the minimum of three.
            waitForUnitsRemoved(toMove);
            flushPending();

            // ----------------------------------------------------------------
            // Explain the limited number of slots
            // ----------------------------------------------------------------                      
            String text3 = "Wie du siehst, ist die Landwehr jetzt Teil der Feldeinheiten. Die Menge der Einheiten ist allerdings begrenzt. Zum einen über die verfügbaren Plätze - in diesem Fall drei. Die Menge der Plätze ist von der Größe der Schlacht abhängig und kannst du daran erkennen, dass die Flächen nicht ausgegraut sind.";
            sayWithStyle(2000000000, modelName, text3, (byte) 1, false);

            // ----------------------------------------------------------------
            // Tell the player about resource points
            // ----------------------------------------------------------------                      
            String text4 = "Die zweite Begrenzung sind die Versorgungskosten. Jede Einheit hat eine bestimmte Menge an Versorgungskosten. Landwehr zum Beispiel 100. Du kannst für diese Schlacht Einheiten im Wert von bis zu 400 Versorgung mitbringen. Davon sind jetzt noch 300 übrig. Das kannst du an dem Balken über den Feldeinheiten erkennen.";
            // The figures in this text are fixed and not read from the game. A budget of 400 minus
            // one Landwehr at 100 leaves 300, so it only matches after exactly one Landwehr was
            // selected at line 104.
            sayWithStyle(2000000000, modelName, text4, (byte) 1, false);

            // ----------------------------------------------------------------
            // Tell the player to add two more Landwehr units
            // ----------------------------------------------------------------  
            String text5 = "Damit wir auch wirklich gerüstet" +
                    " sind, brauchen wir aber ein paar mehr " +
                    "Einheiten. Du weisst ja jetzt, wie es geht.##" +
                    "Ach, eins noch: Normalerweise hast du nur " +
                    "begrenzt Zeit, um deine Armee auszuwählen. " +
                    "Das wird im Balken ganz unten angezeigt.##" +
                    "Füge zwei weitere Landwehreinheiten hinzu.";
            sayWithStyle(-1, modelName, text5, (byte) 1, false);

            showArrowWithText("greenyArrow", "UnitBack:0");

            putRule("UnitstripUnit:0", true, false);

            // Select three Landwehr units
            int[] toMove2 = new int[3];
            // Each entry is unit index 0, the same index whose quantity was brought to at least
            // three above. Three entries match the three slots named in text3.
            toMove2[0] = 0; 
            toMove2[1] = 0; 
            toMove2[2] = 0;
            waitForUnitsRemoved(toMove2);

            // disable the unit-moving buttons
            putRule("UnitstripUnit:0", false, false);

            // ----------------------------------------------------------------
            // Point at the Ready button and tell the player to click it
            // ----------------------------------------------------------------
            putRule("Ready", true, true);
            flushPending();

            showArrowOffset("readyClickArrow", "Ready", 0,20);

            String text6 = "Großartig! Dann kann es jetzt ja losgehen.##" +
                    "Klicke auf den \"Bereit!\"-Knopf.";
            sayWithStyle(-1, modelName, text6, (byte) 1, false);
        }catch(InterruptedException e){
            // The interrupt path flushes pending actions, resets the rules with true and notifies
            // units before the thread ends. The normal path ends after text6 and runs none of
            // these.
            flushPending();
            resetRules(true);
            notifyUnits();
            System.out.println("UnitSelectionTutorial3 INTERRUPTED");
        }
    }

}
