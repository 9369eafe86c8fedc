/*
 * Runs a timed intro of three text blocks and a "Weiter" button on a sprite canvas. A mouse click
 * skips ahead, and the button ends the intro. setTool must run first: it takes the canvas, text
 * factory, config node and network connection from the game context, and it registers this object
 * as key, mouse and canvas listener once. hide then builds the labels and the button, each with a
 * sequence of rules, and handlers attached to some rules advance the shared step counter.
 * mouseReleased reads that counter, actionPerformed sends a mission message and unloads the
 * context, and show unregisters and clears the canvas.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import evnotix.tutorial.EvnoTixTutorial;

public class IntroScreen implements ToolPanelListener
{
    public IntroScreen()
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Clicks are acted on only in mouseReleased, so press and click do nothing here.
     */
    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * The step counter picks what a release does. At 0 the intro text gets a rule with 0 where
     * hide used 4000, and the other three widgets are given new handler-bearing 4000 rules. At 1
     * the same happens for the info text, at 2 for the bottom text, and at 3 for the button, after
     * which step becomes -1.
     */
    public void mouseReleased(MouseEvent e)
    {
        if (this.step == 0)
        {
            this.introText.getScale();
            this.introText.addStep(new ShapeRule(0, -1, false));
            this.infoText.getAnimatedScale(false);
            ShapeRule fadeIn = new ShapeRule(4000, -1, false);
            // Each handler calls incrementStep, so every rule carrying one can raise the counter
            // by one when its handler is invoked.
            fadeIn.setSprite(new Handler()
            {
                public void handle(Sprite slave)
                {
                    IntroScreen.incrementStep(IntroScreen.this);
                }
            });
            this.infoText.addStep(fadeIn);
            this.bottomText.getAnimatedScale(false);
            this.bottomText.addStep(new ShapeRule(5000));
            fadeIn = new ShapeRule(4000, -1, false);
            fadeIn.setSprite(new Handler()
            {
                public void handle(Sprite slave)
                {
                    IntroScreen.incrementStep(IntroScreen.this);
                }
            });
            this.bottomText.addStep(fadeIn);
            this.nextButton.getAnimatedScale(false);
            // The button again waits behind a 1000 rule before its handler-bearing rule, as in the
            // later branches.
            this.nextButton.addStep(new ShapeRule(1000));
            fadeIn = new ShapeRule(4000, -1, false);
            fadeIn.setSprite(new Handler()
            {
                public void handle(Sprite slave)
                {
                    IntroScreen.incrementStep(IntroScreen.this);
                }
            });
            this.nextButton.addStep(fadeIn);
        }
        else if (this.step == 1)
        {
            this.infoText.getScale();
            this.infoText.addStep(new ShapeRule(0, -1, false));
            this.bottomText.getAnimatedScale(false);
            ShapeRule fadeIn = new ShapeRule(4000, -1, false);
            fadeIn.setSprite(new Handler()
            {
                public void handle(Sprite slave)
                {
                    IntroScreen.incrementStep(IntroScreen.this);
                }
            });
            this.bottomText.addStep(fadeIn);
            this.nextButton.getAnimatedScale(false);
            this.nextButton.addStep(new ShapeRule(1000));
            fadeIn = new ShapeRule(4000, -1, false);
            fadeIn.setSprite(new Handler()
            {
                public void handle(Sprite slave)
                {
                    IntroScreen.incrementStep(IntroScreen.this);
                }
            });
            this.nextButton.addStep(fadeIn);
        }
        else if (this.step == 2)
        {
            // This is the only place that passes true to getAnimatedScale.
            this.bottomText.getAnimatedScale(true);
            this.bottomText.addStep(new ShapeRule(0, -1, false));
            this.nextButton.getAnimatedScale(false);
            this.nextButton.addStep(new ShapeRule(1000));
            ShapeRule fadeIn = new ShapeRule(4000, -1, false);
            fadeIn.setSprite(new Handler()
            {
                public void handle(Sprite slave)
                {
                    IntroScreen.incrementStep(IntroScreen.this);
                }
            });
            this.nextButton.addStep(fadeIn);
        }
        else if (this.step == 3)
        {
            this.nextButton.getScale();
            this.nextButton.addStep(new ShapeRule(0, -1, false));
            // With step at -1 no branch matches, so further releases do nothing unless a handler
            // raises the counter back to 0 or above.
            this.step = -1;
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void actionPerformed(ActionEvent a)
    {
        // Only the command equal to the "Weiter" string given to the button's constructor is
        // handled; any other command is ignored.
        if (a.getActionCommand().equals("Weiter"))
        {
            // The MISSION_ACTION node comes from the config node taken in setTool and carries
            // ACTION_TYPE 1 and DATA1 -9. It is sent through the connection before the game
            // context is unloaded.
            ConfigNode message = this.missionData.createNode("MISSION_ACTION");
            message.put("ACTION_TYPE", 1);
            message.putNumber("DATA1", -9);
            this.dispatcher.sendMessage(message);
            this.gameContext.unload();
        }
    }

    public void show()
    {
        // Undoes the registration done in setTool and empties the canvas. Clearing active lets a
        // later setTool register the listeners again.
        this.panel.removeKeyListener(this);
        this.panel.removeMouseListener(this);
        this.panel.removeMouseMotionListener(this);
        this.panel.setListener(null);
        this.panel.removeAll();
        this.active = false;
        System.out.println("deactivated Introhandler");
    }

    public void hide()
    {
        this.panel.clearBothLayers();
        this.panel.setBackground(Color.BLACK);
        WidgetFactory2 wf = this.textFactory;
        int loadtype = 1;
        String fileName = "1";
        String title = "Auf der magischen Scheibenwelt Kalea lebt das Volk der Knuddels#in Einklang mit seiner Umwelt. Diese fr\u00f6hlichen Gesch\u00f6pfe#entspringen aus Blumen und leben gl\u00fccklich und sorgenfrei#in den Tag hinein. Sie wohnen zusammen in Siedlungen unter der#Obhut eines Stadtvaters oder einer Stadtmutter.";
        int size = 16;
        int alignment = 1;
        Color col = Color.WHITE;
        Color shadowColor = Color.BLACK;
        // Every widget is placed relative to the panel's horizontal centre. For an 800-pixel panel
        // the keyframes put the intro text at 376,100, the info text at 380,250, the bottom text
        // at 404,418 and the button at 400,545.
        int posx = this.panel.getPanelWidth() / 2;
        int posy = 100;
        this.introText = wf.buildLabel(loadtype, fileName, title, null, size, alignment, col, shadowColor, posx, posy);
        this.introText.setAlignment(4);
        this.introText.addStep(new Keyframe(0, this.panel.getPanelWidth() / 2 - 24, 100, 0));
        // In hide only the three labels receive a handler, so only their rules can advance the
        // counter from here. The button's rules carry none.
        ShapeRule fadeIn = new ShapeRule(4000, -1, false);
        fadeIn.setSprite(new Handler()
        {
            public void handle(Sprite slave)
            {
                IntroScreen.incrementStep(IntroScreen.this);
            }
        });
        this.introText.addStep(fadeIn);
        wf = this.textFactory;
        loadtype = 1;
        fileName = "2";
        title = "Ist ein Knuddel ausgewachsen und hat eine starke Leidenschaft,#so kann er sich in einen Smiley verwandeln. Dazu trinkt er einen#Zaubertrank, der aus magischen Pflanzen gebraut wurde. Diese#Mixturen können völlig unterschiedliche Smileys hervorbringen.#Als Smiley bekommt er dann besondere Fähigkeiten und Kräfte,#die ihm und seiner Stadt zugutekommen.";
        size = 16;
        alignment = 1;
        col = Color.WHITE;
        shadowColor = Color.BLACK;
        posx = this.panel.getPanelWidth() / 2;
        posy = 250;
        this.infoText = wf.buildLabel(loadtype, fileName, title, null, size, alignment, col, shadowColor, posx, posy);
        this.infoText.setAlignment(4);
        this.infoText.addStep(new Keyframe(0, this.panel.getPanelWidth() / 2 - 20, 250, 0));
        // The info text, bottom text and button get a leading rule of 5000, 10000 and 15000
        // respectively before their next rule, while the intro text has none.
        this.infoText.addStep(new ShapeRule(5000));
        fadeIn = new ShapeRule(4000, -1, false);
        fadeIn.setSprite(new Handler()
        {
            public void handle(Sprite slave)
            {
                IntroScreen.incrementStep(IntroScreen.this);
            }
        });
        this.infoText.addStep(fadeIn);
        wf = this.textFactory;
        loadtype = 1;
        fileName = "3";
        title = "Eine ausgesprochen wichtige Form ist die der Stadteltern. Als#solcher ist es jetzt deine Aufgabe, für deine junge Siedlung zu#sorgen. In Schlachten mit anderen Stadteltern kannst du für Ruhm#und Gold kämpfen und in den Rängen der Stadteltern aufsteigen.#Vielleicht schaffst du es sogar zum König oder Königin, denn#dafür brauchen wir die Besten. Besonders jetzt, da sich am#Horizont dunkle Wolken abzeichnen...";
        size = 16;
        alignment = 1;
        col = Color.WHITE;
        shadowColor = Color.BLACK;
        posx = this.panel.getPanelWidth() / 2;
        posy = 250;
        // The label is built at y 250 like the info text, but its first keyframe places it at y
        // 418.
        this.bottomText = wf.buildLabel(loadtype, fileName, title, null, size, alignment, col, shadowColor, posx, posy);
        this.bottomText.setAlignment(4);
        this.bottomText.addStep(new Keyframe(0, this.panel.getPanelWidth() / 2 + 4, 418, 0));
        this.bottomText.addStep(new ShapeRule(10000));
        fadeIn = new ShapeRule(4000, -1, false);
        fadeIn.setSprite(new Handler()
        {
            public void handle(Sprite slave)
            {
                IntroScreen.incrementStep(IntroScreen.this);
            }
        });
        this.bottomText.addStep(fadeIn);
        this.nextButton = new Button2(1, null, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow" + "_hover", 55, 50, "Weiter", 14, Color.WHITE, Color.BLACK, "Weiter", false, true);
        // Predefined cursor 12 is AWT's HAND_CURSOR.
        this.nextButton.setCursor(Cursor.getPredefinedCursor(12));
        this.nextButton.addStep(new Keyframe(0, this.panel.getPanelWidth() / 2, 545, 0));
        this.nextButton.addStep(new ShapeRule(15000));
        this.nextButton.addStep(new ShapeRule(5000, -1, false));
        // Only the button is passed to addSprite here. The labels are built by the factory, which
        // was created with this panel in setTool.
        this.panel.addSprite(this.nextButton);
    }

    /**
     * The fields are reassigned on every call, but listeners are added only while active is false.
     * Calling setTool twice therefore does not register them twice.
     */
    public void setTool(GameEventSink main)
    {
        this.gameContext = main;
        this.panel = main.getShape();
        this.textFactory = new WidgetFactory2(this.panel);
        this.missionData = this.gameContext.getWeather();
        this.dispatcher = this.gameContext.getWorld();

        if (!this.active)
        {
            this.active = true;
            this.panel.addKeyListener(this);
            this.panel.addMouseListener(this);
            this.panel.addMouseMotionListener(this);
            this.panel.setListener(this);
            System.out.println("initiated Introhandler");
        }
    }

    public void setTutorial(EvnoTixTutorial tutor)
    {
    }

    public void setStatus(String playername, byte clientstatus)
    {
    }

    public void setEnabled(boolean enable)
    {
    }

    /**
     * Returns false in every case; the active field is read only by setTool.
     */
    public boolean isActive()
    {
        return false;
    }

    // Advances the intro to its next step; called when a fade finishes.
    public static byte incrementStep(IntroScreen screen)
    {
        return screen.step++;
    }

    /**
     * Holds the values 0 to 3 that mouseReleased branches on, and -1 after the final click. It is
     * a byte, so each increment by incrementStep wraps past 127.
     */
    private byte step = (byte)0;
    private GameEventSink gameContext;
    private SpriteCanvas panel;
    private WidgetFactory2 textFactory;
    private ConfigNode missionData;
    private NetConnection dispatcher;
    /**
     * Set by setTool when it registers the listeners and cleared by show when it removes them.
     */
    private boolean active;
    private TextSpan introText;
    private TextSpan infoText;
    private TextSpan bottomText;
    private Button2 nextButton;
}
