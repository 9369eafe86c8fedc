/*
 * Builds and runs a settings screen on a shared sprite panel. setTool caches the panel, loader and
 * player data from the game context and attaches this object as key, mouse and screen listener,
 * once. hide() rebuilds the whole "Main" sprite group: background, rivets, info box with start
 * date, play time and battle count, and three buttons. Button commands open yes/no popups through
 * the context, and a confirmed choice sends a command string through the main window's askOption.
 * The popupOpen flag splits action handling into popup and non-popup modes. show() detaches all
 * listeners and clears the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import evnotix.tutorial.EvnoTixTutorial;

public class SettingsScreen implements ToolPanelListener {

    /**
     * Source of the info box values: start holds date digits, end a millisecond value read through
     * a Calendar, step the battle count.
     */
    private LongTriple playerData;
    /**
     * Guards setTool so the listeners are registered only once; show() clears it so the next
     * setTool attaches them again.
     */
    private boolean listenersAttached;
    private SessionStats playerProfile;
    private GameEventSink gameContext;
    /**
     * While true, actionPerformed handles only the popup answers, and the three screen buttons are
     * ignored. setEnabled can also set it from outside.
     */
    private boolean popupOpen = false;
    private WidgetFactory2 uiBuilder;
    private SpriteCanvas gamePanel;
    private ClientContext resourceLoader;
    /**
     * Created on the first credits request and then reused.
     */
    private CreditsWindow creditsDialog;
    /**
     * Each command string is both the action command given to a button or popup choice and the
     * value matched in actionPerformed.
     */
    private static final String closePopupCommand = "ClosePopup";
    private static final String resetAccountCommand = "ResetAccount";
    private static final String confirmResetCommand = "ConfirmReset";
    private static final String skipTutorialCommand = "SkipTutorial";
    private static final String showCreditsCommand = "ShowCredits";
    private static final String confirmSkipTutorialCommand = "ConfirmSkipTutorial";

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent event) {
        try {
            // Key code 27 is KeyEvent.VK_ESCAPE. Nothing happens until AppletUtils.ready is set,
            // and Escape calls hide(), which rebuilds the screen.
            if (AppletUtils.ready && event.getKeyCode() == 27) {
                this.hide();
            }

        } catch (QuestStateException ignored) {
            // A QuestStateException thrown while rebuilding is dropped, so the key event ends
            // quietly.
            ;
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Popup mode: both confirm branches close the popup first through finish() and clear the
        // flag before sending their command. A command matching no branch leaves the popup open.
        if (this.popupOpen) {
            if (event.getActionCommand().equals(closePopupCommand)) {
                this.gameContext.finish();
                this.popupOpen = false;
            } else if (event.getActionCommand().equals(confirmResetCommand)) {
                this.gameContext.finish();
                this.popupOpen = false;
                MainWindow mainWindow = this.gameContext.getTexture();
                StringBuilder command = new StringBuilder();
                // The reset command is this fixed prefix followed directly by the session token
                // from the loader.
                command.append("/smw resetme:");
                command.append(this.resourceLoader.getSessionToken());
                mainWindow.askOption(command.toString(), false, true);
            } else if (event.getActionCommand().equals(confirmSkipTutorialCommand)) {
                this.gameContext.finish();
                this.popupOpen = false;
                MainWindow mainWindow = this.gameContext.getTexture();
                mainWindow.askOption("/smw idclev", false, true);
            }
        } else if (event.getActionCommand().equals(resetAccountCommand)) {
            // Choice labels and commands match by index: the first button confirms and the second
            // closes the popup.
            String[] labels = new String[]{"Ja", "Nein"};
            String[] commands = new String[]{confirmResetCommand, closePopupCommand};
            Sprite popup = this.gameContext.createField(10, "Bist du sicher das du deinen Account#zur\u00fccksetzen m\u00f6chtest?#(Dein Fortschritt wird zur\u00fcckgesetzt)", labels, commands);
            // The popup is centred in the panel's view. Setting the flag afterwards makes the next
            // action event go to the popup branch.
            popup.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2, this.gamePanel.getViewHeight() / 2));
            this.popupOpen = true;
        } else if (event.getActionCommand().equals(skipTutorialCommand)) {
            String[] labels = new String[]{"Ja", "Nein"};
            String[] commands = new String[]{confirmSkipTutorialCommand, closePopupCommand};
            Sprite popup = this.gameContext.createField(10, "Bist du sicher das du die Einf\u00fchrung#\u00fcberspringen m\u00f6chtest?#(Du k\u00f6nntest Tutorial Belohnungen verpassen)", labels, commands);
            popup.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2, this.gamePanel.getViewHeight() / 2));
            this.popupOpen = true;
        } else if (event.getActionCommand().equals(showCreditsCommand)) {
            if (this.creditsDialog == null) {
                this.creditsDialog = new CreditsWindow(this.resourceLoader);
            }

            // init() runs before every showCredits(), not only when the window is first created.
            this.creditsDialog.init();
            this.creditsDialog.showCredits();
        }

    }

    @Override
    public void setTool(GameEventSink context) {
        // All cached references are replaced on every call, so a new context fully takes over the
        // fields used by the builders.
        this.gameContext = context;
        this.gamePanel = this.gameContext.getShape();
        this.uiBuilder = new WidgetFactory2(this.gamePanel);
        this.resourceLoader = this.gameContext.getSound();
        this.playerProfile = this.gameContext.getRegion();
        this.playerData = this.gameContext.getScript();
        // Without this check, a repeated setTool would register the same listener twice and each
        // event would be handled twice.
        if (!this.listenersAttached) {
            this.listenersAttached = true;
            this.gamePanel.addKeyListener(this);
            this.gamePanel.addMouseListener(this);
            this.gamePanel.addMouseMotionListener(this);
            this.gamePanel.setScreenListener(this);
        }

    }

    @Override
    public void show() {
        // Undoes the setTool registration. removeAll() drops every sprite, and resetting the flag
        // lets a later setTool register again.
        this.gamePanel.removeKeyListener(this);
        this.gamePanel.removeMouseListener(this);
        this.gamePanel.removeMouseMotionListener(this);
        this.gamePanel.setScreenListener(null);
        this.gamePanel.removeAll();
        this.listenersAttached = false;
    }

    @Override
    public void hide() {
        // The old "Main" item is removed before a new one is created, so repeated rebuilds
        // (Escape, for example) don't stack copies. The new item is anchored at 0,0.
        this.gamePanel.removeNamed("Main");
        Sprite mainItem = this.gamePanel.createItem("Main");
        Keyframe origin = new Keyframe(0, 0);
        mainItem.addStep(origin);
        // addBackground must run before buildInfoBox, because it adds the DisplayBox named
        // "InfoBox" that the info labels name as their parent.
        this.addBackground();
        this.addMenuButtons();
        this.buildInfoBox();
        this.gameContext.runScript();
    }

    private final void buildInfoBox() {
        this.uiBuilder.createColoredLabel(2, "Spielt SmileyWars seit:", "InfoBox", 12, 1, Color.WHITE, Color.BLACK, -47, -27);
        this.uiBuilder.createColoredLabel(2, "Insgesamt gespielte Zeit:", "InfoBox", 12, 1, Color.WHITE, Color.BLACK, -41, -9);
        this.uiBuilder.createColoredLabel(2, "Insgesamt gespielte Schlachten:", "InfoBox", 12, 1, Color.WHITE, Color.BLACK, -20, 10);

        // the start value holds the digits yyyyMMdd and is shown as dd.MM.yyyy
        String stamp = this.playerData.start + "";
        // Characters 6–7, 4–5 and 0–3 give day, month and year. For a value of 12345678 this
        // yields "78.56.1234". A value with fewer than eight digits makes substring throw
        // StringIndexOutOfBoundsException.
        String startDate = stamp.substring(6, 8) + "." + stamp.substring(4, 6) + "." + stamp.substring(0, 4);
        TextSpan startLabel = this.uiBuilder.createColoredLabel(2, startDate, "InfoBox", 12, 1, AppletUtils.parseColor("196,196,196"), Color.BLACK, 0, -27);
        // Each value label is created at a placeholder spot and then moved: half its measured text
        // width is added to a fixed base x, so a wider text shifts right by half its width.
        startLabel.addStep(new Keyframe(21 + startLabel.getTextWidth() / 2, -27));

        // the play time is read as a calendar date, so one is taken off the day of year and the hour
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.playerData.end);
        // Example: day-of-year 3, hour 5 and minute 20 give "2d 4h 20m". Day 1, hour 1 and minute
        // 7 give just "7m". Hour 0 gives -1, so the hours part is also left out.
        // Calendar.getInstance() uses the default time zone, so the hour read depends on it.
        int days = calendar.get(Calendar.DAY_OF_YEAR) - 1;
        int hours = calendar.get(Calendar.HOUR_OF_DAY) - 1;
        int minutes = calendar.get(Calendar.MINUTE);
        StringBuilder playTimeText = new StringBuilder().append(days > 0 ? days + "d " : "").append(hours > 0 ? hours + "h " : "");
        playTimeText.append(minutes).append("m");
        TextSpan playTimeLabel = this.uiBuilder.createColoredLabel(2, playTimeText.toString(), "InfoBox", 12, 1, AppletUtils.parseColor("196,196,196"), Color.BLACK, 0, -27);
        playTimeLabel.addStep(new Keyframe(33 + playTimeLabel.getTextWidth() / 2, -9));

        // The battle count text is the context's formatTime result for step, placed at base x 77
        // on the third row (y 10).
        String battles = this.gameContext.formatTime(this.playerData.step);
        TextSpan battlesLabel = this.uiBuilder.createColoredLabel(2, battles, "InfoBox", 12, 1, AppletUtils.parseColor("196,196,196"), Color.BLACK, 0, -27);
        battlesLabel.addStep(new Keyframe(77 + battlesLabel.getTextWidth() / 2, 10));
    }

    private final void addMenuButtons() {
        // All three buttons share the same large button images and predefined cursor 12
        // (Cursor.HAND_CURSOR). They are tagged "Main" so the next rebuild removes them. The two
        // upper buttons sit 130 pixels right of the view centre, at y 140 and y 233, and the
        // credits button is centred at y 325.
        Button2 skipButton = new Button2(2, skipTutorialCommand, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 45, 5, "Spieleinstieg \u00fcberspringen", 12, Color.WHITE, Color.BLACK, skipTutorialCommand, false, true);
        skipButton.setCursor(Cursor.getPredefinedCursor(12));
        skipButton.setLookupName("Main");
        skipButton.setOffsetY(-3);
        skipButton.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2 + 130, 140));
        this.gamePanel.addSprite(skipButton);
        Button2 resetButton = new Button2(2, resetAccountCommand, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 45, 11, "Spielkonto zur\u00fccksetzen", 12, Color.WHITE, Color.BLACK, resetAccountCommand, false, true);
        resetButton.setCursor(Cursor.getPredefinedCursor(12));
        resetButton.setLookupName("Main");
        resetButton.setOffsetY(-3);
        resetButton.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2 + 130, 233));
        this.gamePanel.addSprite(resetButton);
        Button2 creditsButton = new Button2(2, showCreditsCommand, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 45, 9, "Entwicklerteam anzeigen", 12, Color.WHITE, Color.BLACK, showCreditsCommand, false, true);
        creditsButton.setCursor(Cursor.getPredefinedCursor(12));
        creditsButton.setLookupName("Main");
        creditsButton.setOffsetY(-3);
        creditsButton.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2, 325));
        this.gamePanel.addSprite(creditsButton);
    }

    private final void addBackground() {
        // The tiled pattern is tagged "Main" and centred in the view, and it is added first so the
        // later sprites go on top of it.
        TiledImage background = new TiledImage(0, null, this.resourceLoader.loadImage("pics/smileywars/panel_pattern.gif"), 3, 1, 0, 0);
        background.setLookupName("Main");
        background.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2, this.gamePanel.getViewHeight() / 2));
        this.gamePanel.addSprite(background);
        this.uiBuilder.createColoredLabel(1, "Einstellungen", "Main", 16, 1, Color.WHITE, Color.BLACK, 61, 37);
        AnimatedImage rivet = this.resourceLoader.loadImage("pics/smileywars/_interface/other/rivet.png");
        // Rivets sit 9 pixels in from each corner, plus left/right pairs at y 65, 80, 291 and 306
        // that frame the two relief strips at y 74 and 300.
        this.uiBuilder.createWindow(1, rivet, null, "Main", 9, 9, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", 9, this.gamePanel.getViewHeight() - 9, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", this.gamePanel.getViewWidth() - 9, 9, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", this.gamePanel.getViewWidth() - 9, this.gamePanel.getViewHeight() - 9, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", 9, 65, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", this.gamePanel.getViewWidth() - 9, 65, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", 9, 80, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", this.gamePanel.getViewWidth() - 9, 80, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", 9, 291, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", this.gamePanel.getViewWidth() - 9, 291, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", 9, 306, null);
        this.uiBuilder.createWindow(1, rivet, null, "Main", this.gamePanel.getViewWidth() - 9, 306, null);
        TiledImage topRelief = new TiledImage(1, null, this.resourceLoader.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"), 9, 1, 0, 0);
        topRelief.setLookupName("Main");
        topRelief.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2, 74));
        this.gamePanel.addSprite(topRelief);
        TiledImage bottomRelief = new TiledImage(1, null, this.resourceLoader.loadImage("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png"), 9, 1, 0, 0);
        bottomRelief.setLookupName("Main");
        bottomRelief.addStep(new Keyframe(this.gamePanel.getViewWidth() / 2, 300));
        this.gamePanel.addSprite(bottomRelief);
        // A 262 by 100 box named "InfoBox", placed at x 153 just below the vertical centre; the
        // labels in buildInfoBox use this name as their parent.
        DisplayBox infoBox = new DisplayBox(2, "InfoBox", 262, 100);
        infoBox.setLookupName("Main");
        infoBox.addStep(new Keyframe(153, this.gamePanel.getViewHeight() / 2 + 5));
        this.gamePanel.addSprite(infoBox);
    }

    @Override
    public void setTutorial(EvnoTixTutorial tutorial) {
    }

    @Override
    public boolean isActive() {
        // Always false, whatever state the screen is in.
        return false;
    }

    @Override
    public void setStatus(String status, byte code) {
    }

    @Override
    public void setEnabled(boolean popupOpen) {
        try {
            // Writes popupOpen directly, so a caller can switch actionPerformed between popup and
            // button handling without opening a popup.
            this.popupOpen = popupOpen;
        } catch (QuestStateException ignored) {
            ;
        }

    }
}
