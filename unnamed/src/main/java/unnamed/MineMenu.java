/*
 * Builds a six-slot gold-mine screen on a sprite canvas and turns input on it into harvest and
 * upgrade messages for the server. setTool pulls the canvas, loaders, config and player stats from
 * the event sink and registers the key, mouse and action listeners. hide() then rebuilds
 * everything under the "Main" sprite from the array that setMines supplies, and show() detaches
 * the listeners and clears the canvas. Mouse movement picks a tooltip by hit-testing the buff
 * icon, then the storage bars, then the buttons. The cooldowns map and the notifiedMines set carry
 * state from collectReward and setMines into the next rebuild, which draws the matching
 * animations.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import evnotix.tutorial.EvnoTixTutorial;

/**
 * Its sprites are named with the prefixes "Mine:", "StorageBar:" and "MineStorageCounter:", so the
 * input handlers can recover a slot index or a mine start time by splitting the name on ':'.
 */
public class MineMenu implements ToolPanelListener {
    /**
     * collectReward stores now plus this value for each harvested mine, and buildMines replays
     * whatever is left of it as a spinner and a yellow flash.
     */
    private static final long COLLECTION_COOLDOWN_MS = 1200L;
    /**
     * Applied only in formatTimeLeft, while player.lastUpdate lies in the future; the storage bar
     * animation in buildMines uses the base rate.
     */
    private static final float BUFF_MULTIPLIER = 1.25f;

    /**
     * Shared by the upgrade message key and the "UPGRADE_MINE:<id>" strings on the buy and upgrade
     * buttons, which mouseMoved and actionPerformed match with startsWith.
     */
    private static final String upgradeMineKey = "UPGRADE_MINE";

    /**
     * Collaborators are refreshed from the event sink on every setTool; config can also be
     * replaced through setMineConfig.
     */
    private GameEventSink context;
    private SpriteCanvas panel;
    private WidgetFactory2 widgetFactory;
    private ConfigNode message;
    private NetConnection sender;
    /**
     * Owned mines in slot order, replaced wholesale by setMines; it must be set before hide()
     * runs, since buildMines reads mines.length directly.
     */
    private TimingRecord[] mines;
    private ProgressionTable config;
    private ClientContext resources;
    private SessionStats player;

    /**
     * Maps a mine start time to the epoch millisecond at which its collection cooldown ends.
     * collectReward adds entries, and buildMines drops one once now is at least
     * COLLECTION_COOLDOWN_MS past the stored time.
     */
    private final Map<Long, Long> cooldowns = new HashMap();
    private DecimalFormat numberFormat = new DecimalFormat("###,##0");
    /**
     * Keeps setTool from adding the listeners twice; show() clears it, so the next setTool
     * registers them again.
     */
    private boolean initialized = false;
    /**
     * Start times of mines whose level changed in setMines; buildMines consumes each entry once to
     * flash a yellow level label.
     */
    private Set<Long> notifiedMines = new HashSet();
    /**
     * Set through setEnabled; while it is true, actionPerformed ignores every event.
     */
    private boolean paused = false;

    /**
     * When present, it filters and observes every action and is stopped in show().
     */
    private EvnoTixTutorial tutorial;

    /**
     * Can be called repeatedly; collaborators are refreshed each time, but listeners are added
     * only on the first call after construction or after show().
     */
    @Override
    public void setTool(GameEventSink g) {
        context = g;
        panel = g.getShape();
        widgetFactory = new WidgetFactory2(panel);
        message = g.getWeather();
        sender = g.getWorld();
        resources = g.getSound();
        config = g.getLighting();
        player = g.getRegion();

        if (!initialized) {
            initialized = true;
            panel.addKeyListener(this);
            panel.addMouseListener(this);
            panel.addMouseMotionListener(this);
            panel.setActionListener(this);
        }
    }

    /**
     * Stops any tutorial, removes this object as listener and action handler, and empties the
     * canvas, so input stops reaching it until setTool runs again.
     */
    @Override
    public void show() {
        if (tutorial != null)
            tutorial.stop();

        panel.removeKeyListener(this);
        panel.removeMouseListener(this);
        panel.removeMouseMotionListener(this);
        panel.setActionListener(null);
        panel.removeAll();

        initialized = false;
    }

    /**
     * The "Main" sprite is removed and created anew at (0,0), and every background and slot sprite
     * names it as parent through setLookupName. This runs on each refresh, including Escape in
     * keyReleased.
     */
    @Override
    public void hide() {
        panel.removeNamed("Main");
        Sprite particle = panel.createItem("Main");
        particle.addStep(new Keyframe(0, 0));
        buildBackground();
        buildMines();
        context.runScript();
    }

    /**
     * Draws the static frame: a tiled background centred on the canvas, a rivet near each corner,
     * glass dividers at y 69 and 339, vertical panels at x 250 and 501, and the title. It then
     * calls setEnabled(false) on the event sink.
     */
    private void buildBackground() {
        TiledImage tile1 = new TiledImage(0, "Background", this.resources.loadImage("pics/smileywars/panel_pattern.gif"), 3, 1, 0, 0);
        tile1.setLookupName("Main");
        tile1.addStep(new Keyframe(this.panel.getCanvasWidth() / 2, this.panel.getCanvasHeight() / 2));
        this.panel.addSprite(tile1);

        AnimatedImage anim1 = this.resources.loadImage("pics/smileywars/_interface/other/rivet.png");
        this.widgetFactory.createWindow(1, anim1, null, "Main", 5, 8, null);
        this.widgetFactory.createWindow(1, anim1, null, "Main", 5, 60, null);
        this.widgetFactory.createWindow(1, anim1, null, "Main", this.panel.getCanvasWidth() - 7, 8, null);
        this.widgetFactory.createWindow(1, anim1, null, "Main", this.panel.getCanvasWidth() - 7, 60, null);

        AnimatedImage anim2 = this.resources.loadImage("pics/smileywars/glass_hr.png");

        TiledImage tile2 = new TiledImage(1, null, anim2, 6, 1, 0, 0);
        tile2.setLookupName("Main");
        tile2.addStep(new Keyframe(this.panel.getCanvasWidth() / 2, 69));
        this.panel.addSprite(tile2);

        TiledImage tile3 = new TiledImage(1, null, anim2, 6, 1, 0, 0);
        tile3.setLookupName("Main");
        tile3.addStep(new Keyframe(this.panel.getCanvasWidth() / 2, 339));
        this.panel.addSprite(tile3);

        AnimatedImage anim3 = this.resources.loadImage("pics/smileywars/panel_vr.png");

        TiledImage tile4 = new TiledImage(1, null, anim3, 1, 5, 0, 0);
        tile4.setLookupName("Main");
        tile4.addStep(new Keyframe(0, 250, 388, 1.0F, 0.5F, -1, false));
        this.panel.addSprite(tile4);

        TiledImage tile5 = new TiledImage(1, null, anim3, 1, 5, 0, 0);
        tile5.setLookupName("Main");
        tile5.addStep(new Keyframe(0, 501, 388, 1.0F, 0.5F, -1, false));
        this.panel.addSprite(tile5);

        TextSpan span = new TextSpan(1, "Goldmine", 16, 1, Color.WHITE, Color.BLACK);
        span.setLookupName("Main");
        span.addStep(new Keyframe(57, 37));
        this.panel.addSprite(span);

        this.context.setEnabled(false);
    }

    /**
     * Lays out six slots, each an image named "Mine:<slot index>" with a hidden rectangle tagged
     * "Mine:<id>". Owned slots get a level label, an upgrade button, a storage bar, counters and a
     * cooldown replay. The buyable slot gets a buy button, and locked slots may show the level
     * they require.
     */
    private void buildMines() {
        int x = 124;
        int y = 205;

        long i = -1L;
        int availableMines = countAvailableMines();

        AnimatedImage[] images = new AnimatedImage[3];
        images[0] = this.resources.loadImage("pics/smileywars/_interface/bars/bar-small-yellowglow_empty_left.png");
        images[1] = this.resources.loadImage("pics/smileywars/_interface/bars/bar-small-yellowglow_empty_center.png");
        images[2] = this.resources.loadImage("pics/smileywars/_interface/bars/bar-small-yellowglow_empty_right.png");

        AnimatedImage[] filledImages = new AnimatedImage[3];
        filledImages[0] = this.resources.loadImage("pics/smileywars/_interface/bars/bar-small-yellowglow-yellow_left.png");
        filledImages[1] = this.resources.loadImage("pics/smileywars/_interface/bars/bar-small-yellowglow-yellow_center.png");
        filledImages[2] = this.resources.loadImage("pics/smileywars/_interface/bars/bar-small-yellowglow-yellow_right.png");

        AnimatedImage anim = this.resources.loadImage("pics/smileywars/_interface/other/rivet.png");

        // Because i carries over from the previous slot, a buyable slot appears only right after
        // an owned mine and only below availableMines. After a -1 slot, i is negative, so every
        // later empty slot is locked. Example: two mines with availableMines 4 give slots 0–1
        // owned, slot 2 buyable and slots 3–5 locked.
        for (int idx = 0; idx < 6; ++idx) {
            // -1 marks a slot that can be bought, -2 a locked slot
            if (mines.length > idx)
                i = mines[idx].startTime;
            else if (i >= 0L && idx < availableMines)
                i = -1L;
            else
                i = -2L;

            // Negative ids select the inactive artwork.
            AnimatedImage img = this.resources.loadImage("pics/smileywars/_artwork/dialogs/image-goldmine_" + (i < 0L ? "inactive_" : "") + "TEMP.png");
            HoverImage area = new HoverImage(10, "Mine:" + idx, img, null, null, null);
            area.setLookupName("Main");
            area.addStep(new Keyframe(x, y));
            this.panel.addSprite(area);

            // The string on this rectangle holds the start time, unlike the slot image's name,
            // which holds the slot index; actionPerformed parses a "Mine:" command as a start
            // time.
            ShapeElement line = new ShapeElement(11, null, Color.BLUE, new Rectangle(220, 138), true, "Mine:" + i);
            line.setHidden(true);
            line.setLookupName(area.getName());
            line.addStep(new Keyframe(0, -3));
            this.panel.addSprite(line);
            this.widgetFactory.createCornerWindows(1, anim, area.getName(), 119, 126);

            if (i >= 0L) {
                // Predefined cursor 12 is Cursor.HAND_CURSOR, set only over owned mines.
                line.setCursor(Cursor.getPredefinedCursor(12));

                // flags serves as the mine's level in this label, and below as a 1-based index
                // into the config tables (coinCosts[flags - 1]).
                TextSpan span = new TextSpan("MineLevelText:" + i, 12, "Stufe " + mines[idx].flags, 12, 1, Color.WHITE, Color.BLACK, -1);
                span.setLookupName(area.getName());
                span.addStep(new Keyframe(0, -91));
                this.panel.addSprite(span);

                // Removing the entry as the yellow copy is added means the flash is drawn once;
                // the next rebuild shows only the white label.
                if (this.notifiedMines.contains(mines[idx].startTime)) {
                    this.notifiedMines.remove(mines[idx].startTime);
                    TextSpan msgSpan = new TextSpan(null, 13, "Stufe " + mines[idx].flags, 12, 1, Color.YELLOW, null, -1);
                    msgSpan.setLookupName(area.getName());
                    msgSpan.addStep(new Keyframe(0, -91));
                    msgSpan.addStep(new ShapeRule(500, 0, true));
                    this.panel.addSprite(msgSpan);
                }

                // Below rewardTier the slot gets an upgrade button whose command,
                // UPGRADE_MINE:<start time>, is the string the tooltip and click handlers parse.
                if (mines[idx].flags < this.config.rewardTier) {
                    Button2 btnImg = new Button2(12, null, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 41, 4, "+", 16, Color.WHITE, Color.BLACK, "UPGRADE_MINE:" + i, false, true);
                    btnImg.setOffsetY(-2);
                    btnImg.setLookupName(area.getName());
                    btnImg.addStep(new Keyframe(87, -88));
                    this.panel.addSprite(btnImg);

                    // While player.count is below spawnCounts[flags], the button turns grey and
                    // its alternate state is disabled; the tooltip then names that value as the
                    // next level.
                    if (config.spawnCounts[mines[idx].flags] > player.count) {
                        btnImg.setImagePrefix("pics/smileywars/_interface/buttons/button-grey-large-noglow");
                        btnImg.setAlternateEnabled(false);
                    }
                }

                // Capacity is ten times the hourly output, and currentRate is the space still
                // free. Example: 50 per hour with 200 stored gives a capacity of 500 and 300 free.
                int maxRate = this.config.coinCosts[mines[idx].flags - 1] * 10;
                int currentRate = maxRate - mines[idx].count;

                // One hour in milliseconds.
                long duration = 3600000L;
                float fraction = (float)currentRate;

                int hourlyProduction = this.config.coinCosts[mines[idx].flags - 1];
                // After this division, fraction holds the hours until full: 300 free / 50 per hour
                // = 6.0, so filledTime is 21,600,000 ms.
                fraction /= hourlyProduction;

                // time until the storage is full
                long filledTime = (long)(fraction * duration);

                // Share already stored, 200 / 500 = 0.4, which sets the starting width of the fill
                // clip.
                float baseWidth = mines[idx].count;
                baseWidth /= maxRate;

                // Its name carries the start time, so mouseMoved can find the mine under the
                // pointer.
                ImageTriple bar = new ImageTriple(12, "StorageBar:" + i, images, 120);
                bar.setLookupName(area.getName());
                bar.addStep(new Keyframe(0, 87));
                this.panel.addSprite(bar);

                ImageTriple barFilled = new ImageTriple(13, null, filledImages, 120);
                barFilled.setLookupName(bar.getName());
                // The fill is a clip rectangle anchored at the bar's left edge. With getWidgetWidth()
                // at 120 and a fraction of 0.4 it starts 48 px wide, and the rule below widens it
                // to the full bar over filledTime ms.
                barFilled.addStep(new Keyframe(0, 0, new Rectangle(-barFilled.getWidgetWidth() / 2, -barFilled.getWidgetHeight() / 2, (int) (barFilled.getWidgetWidth() * baseWidth), barFilled.getWidgetHeight())));

                // The target clip is the whole bar, reached after filledTime ms.
                ShapeRule anim2 = new ShapeRule((int) filledTime, Integer.MAX_VALUE, Integer.MAX_VALUE, new Rectangle(-barFilled.getWidgetWidth() / 2, -barFilled.getWidgetHeight() / 2, barFilled.getWidgetWidth(), barFilled.getWidgetHeight()));
                // A lastUpdate at or after now means the gold bonus is active. The icon's
                // "BuffInfo" tag is what mouseMoved tests for the bonus tooltip, and the same
                // string is handled as a command in actionPerformed.
                if (this.player.lastUpdate >= System.currentTimeMillis()) {
                    this.widgetFactory.createWindow(14, this.resources.loadImage("pics/smileywars/_interface/icons/buff-plus.gif"), null, bar.getName(), 60, 10, "BuffInfo");
                }

                // A full store gets the full-storage image at once; the threshold allows for float
                // rounding below 1.0. Otherwise the rule's handler adds the image through
                // showDialogFor, whenever the rule invokes it.
                if (baseWidth >= 0.9999F) {
                    showMessage(area.getName());
                } else {
                    // Captured for the anonymous handler, which needs only the slot's name.
                    final HoverImage msgImg = area;
                    anim2.setSprite(new Handler() {
                        @Override
                        public void handle(Sprite spr) {
                            MineMenu.showDialogFor(MineMenu.this, msgImg.getName());
                        }
                    });
                }

                barFilled.addStep(anim2);
                this.panel.addSprite(barFilled);

                // Gold icon 15 px left of the bar's left edge.
                HoverImage layer = new HoverImage(12, this.resources.loadImage("pics/smileywars/_interface/icons/icon-blackglow_gold.png"), null, null, null);
                layer.setLookupName(bar.getName());
                layer.addStep(new Keyframe(-bar.getWidgetWidth() / 2 - 15, 0));
                this.panel.addSprite(layer);

                // Counts from the stored amount toward capacity over filledTime. harvestMine and
                // collectReward look it up by "MineStorageCounter:<start time>" and treat the text
                // "0" as empty.
                TextSpan storageText = new AnimatedBar("MineStorageCounter:" + i, 14, mines[idx].count, maxRate, filledTime, 12, 1, Color.WHITE, Color.BLACK, -1);
                storageText.setLookupName(bar.getName());
                storageText.addStep(new Keyframe(0, 0));
                this.panel.addSprite(storageText);

                // Capacity shown right of the bar, grouped per the "###,##0" pattern.
                TextSpan hoverText = new TextSpan(14, this.numberFormat.format(maxRate), 12, 1, Color.WHITE, Color.BLACK);
                hoverText.setLookupName(bar.getName());
                hoverText.addStep(new Keyframe(bar.getWidgetWidth() / 2 + hoverText.getWidgetWidth() / 2 + 5, 0));
                this.panel.addSprite(hoverText);

                // The labelled block lets a live cooldown redraw its animation and then skip the
                // cleanup at the end.
                cooldownCheck: {
                    if (this.cooldowns.containsKey(this.mines[idx].startTime)) {
                        long now = System.currentTimeMillis();
                        long cooldownUntil = this.cooldowns.get(this.mines[idx].startTime);

                        // The stored value is the cooldown's end. Example: a harvest at T stores
                        // T+1200. A rebuild at T+200 gives -1000 < 1200 and a blinkCycle of 1000
                        // ms, so the flash steps fall at 50 and 350 ms and the entry is stored
                        // again as now + 1000.
                        if (now - cooldownUntil < COLLECTION_COOLDOWN_MS) {
                            int blinkCycle = (int) (this.cooldowns.get(this.mines[idx].startTime).longValue() - System.currentTimeMillis());
                            HoverImage cooldownWindow = this.widgetFactory.createWindow(15, this.resources.loadImage("pics/smileywars/_interface/icons/icon_refreshlist-refreshing.gif"), null, "Mine:" + idx, 0, 0, null);
                            cooldownWindow.addStep(new ShapeRule(0, 3.0F));
                            cooldownWindow.addStep(new ShapeRule(blinkCycle, true));
                            ShapeElement cooldownOverlay = new ShapeElement(14, null, Color.YELLOW, new Rectangle(220, 138), false, null);
                            cooldownOverlay.setLookupName("Mine:" + idx);
                            cooldownOverlay.addStep(new Keyframe(0, 0, -3, 0));
                            cooldownOverlay.addStep(new ShapeRule((int) (blinkCycle * 0.05F), 81, false));
                            cooldownOverlay.addStep(new ShapeRule((int) (blinkCycle * 0.35F), 0, true));
                            this.panel.addSprite(cooldownOverlay);
                            // Writes back the same end time, recomputed from the current clock.
                            this.cooldowns.put(this.mines[idx].startTime, System.currentTimeMillis() + blinkCycle);
                            break cooldownCheck;
                        }
                    }
                    // Reached when no cooldown is live; it drops any stale entry for this mine,
                    // since i equals its start time here.
                    if (this.cooldowns.containsKey(i)) {
                        this.cooldowns.remove(Long.valueOf(i));
                    }
                }
            } else if (i == -1L) {
                // The buy button reuses the upgrade command with id -1, which mouseMoved and
                // actionPerformed treat as a purchase.
                Button2 buyButton = new Button2(12, null, "pics/smileywars/_interface/buttons/button-large-noglow", "pics/smileywars/_interface/buttons/button-large-noglow_hover", 51, 4, "Mine Kaufen", 16, Color.WHITE, Color.BLACK, "UPGRADE_MINE:" + i, false, true);
                buyButton.setOffsetY(-2);
                buyButton.setLookupName(area.getName());
                buyButton.addStep(new Keyframe(0, 5));
                this.panel.addSprite(buyButton);
            } else if (this.config.spawnLevels[idx] <= 20) {
                TextSpan level = new TextSpan("AvailableText:" + idx, 12, "Level " + this.config.spawnLevels[idx], 12, 1, Color.WHITE, Color.BLACK, -1);
                level.setLookupName(area.getName());
                level.addStep(new Keyframe(0, 21));
                this.panel.addSprite(level);
            }

            // Columns are 252 px apart; after the third slot, x resets and the row moves down 269
            // px.
            x += 252;
            if (idx == 2) {
                x = 124;
                y += 269;
            }
        }
    }

    /**
     * Adds the full-storage image as a child of the named sprite at offset (33, 34); the parameter
     * is a parent sprite name and shadows the message field.
     */
    private void showMessage(String message) {
        HoverImage detailsPanel = new HoverImage(12, this.resources.loadImage("pics/smileywars/_artwork/dialogs/image-goldmine-fullcar_TEMP.png"), null, null, null);
        detailsPanel.setLookupName(message);
        detailsPanel.addStep(new Keyframe(33, 34));
        this.panel.addSprite(detailsPanel);
    }

    // Formats the time until the mine is full as "h:mm" (hours omitted when zero)
    private final String formatTimeLeft(TimingRecord mine) {
        // Unlike the bar in buildMines, this projects the stored amount forward from mine.endTime
        // at the current rate, with the bonus multiplier applied.
        long minute = 60000L;
        long duration = minute * 60L;
        int capacity = this.config.coinCosts[mine.flags - 1] * 10;
        int stored = mine.count;
        long elapsed = System.currentTimeMillis() - mine.endTime;

        float rate = this.config.coinCosts[mine.flags - 1];
        rate = rate * (this.player.lastUpdate > System.currentTimeMillis() ? BUFF_MULTIPLIER : 1.0F);

        // Example: capacity 500, 200 stored, one hour since endTime and a bonus rate of 62.5 give
        // current 262 and remaining 238. timeNeeded is then 13,708,800 ms, which is 3 hours and 48
        // minutes, so the label is "3:48".
        int current = (int) ((float) stored + (float) elapsed / (float) duration * rate);
        int remaining = capacity - current;
        long timeNeeded = (long) ((float) remaining / rate * duration);
        String label = "";

        if (timeNeeded / duration > 0L) {
            label = label + timeNeeded / duration + ":";
        }

        long remainder = timeNeeded;
        // Strips whole hours, then converts the rest to minutes; with 5 minutes left and no hours,
        // the label is "05".
        remainder -= remainder / duration * duration;
        remainder /= minute;

        if (remainder < 10L) {
            label = label + "0";
        }

        label = label + remainder;
        return label;
    }

    /**
     * Linear search by start time; it returns null when nothing matches, and each caller checks
     * for that.
     */
    private final TimingRecord findMine(long startTime) {
        for (TimingRecord mine : mines)
            if (mine.startTime == startTime)
                return mine;

        return null;
    }

    /**
     * Slot position of the mine, or -1 when it is absent; collectReward uses it to target the
     * "Mine:<index>" slot image.
     */
    private final int indexOfMine(long startTime) {
        for (int idx = 0; idx < mines.length; ++idx)
            if (mines[idx].startTime == startTime)
                return idx;

        return -1;
    }

    /**
     * The id goes to the server under MINE_ID, and -1 is sent for the buy slot.
     */
    private final void sendUpgradeMessage(long startTime) {
        ConfigNode msg = this.message.createNode(upgradeMineKey);
        msg.setLong("MINE_ID", startTime);
        sender.sendMessage(msg);
    }

    /**
     * The harvest request is skipped when the slot's counter reads "0", but collectReward always
     * runs, so the click still gets a sound and visual feedback.
     */
    private final void harvestMine(long startTime) {
        AnimatedBar bar = (AnimatedBar)this.panel.getSprite("MineStorageCounter:" + startTime);

        if (bar == null || !bar.getText().equals("0")) {
            ConfigNode msg = this.message.createNode("HARVEST_MINE");
            msg.setLong("MINE_ID", startTime);
            this.sender.sendMessage(msg);
        }
        collectReward(startTime);
    }

    private final void collectReward(long startTime) {
        // When player.startTime has reached player.elapsedNanos, that value is shown in red after
        // "Kapazität:", the slot flashes red and the warning sound plays; otherwise the reward
        // sound plays.
        if (player.startTime >= player.elapsedNanos) {
            TextSpan levelUp = this.widgetFactory.createColoredLabel(3, "Kapazit\u00e4t:", "MaxMoneyString1", 14, 1, Color.RED, null, 0, 0);
            levelUp.addStep(new ShapeRule(500, 0, true));
            String xpText = this.numberFormat.format(player.elapsedNanos);
            levelUp = this.widgetFactory.createColoredLabel(3, xpText, "MaxMoneyString2", 14, 1, Color.RED, null, 0, 0);
            levelUp.addStep(new ShapeRule(500, 0, true));

            ShapeElement xpLabel = new ShapeElement(14, null, Color.RED, new Rectangle(220, 138), false, null);
            xpLabel.setLookupName("Mine:" + indexOfMine(startTime));
            xpLabel.addStep(new Keyframe(0, 0, -3, 0));
            xpLabel.addStep(new ShapeRule(60, 81, false));
            xpLabel.addStep(new ShapeRule(420, 0, true));
            this.panel.addSprite(xpLabel);
            this.panel.playAudio(this.resources.loadSound("pics/smileywars/_sounds/menu/button_warning_Splashdust_converted.wav"), 0L, null);
        } else {
            this.panel.playAudio(this.resources.loadSound("pics/smileywars/_sounds/menu/button_getReward_JustinBW_converted.wav"), 0L, null);
        }

        // An empty counter only flashes red and returns, so no cooldown starts for a harvest that
        // sent nothing.
        AnimatedBar bar = (AnimatedBar)this.panel.getSprite("MineStorageCounter:" + startTime);

        if (bar != null && bar.getText().equals("0")) {
            TextSpan infoSpan = this.widgetFactory.createColoredLabel(15, bar.getText(), "MineStorageCounter:" + startTime, 12, 1, Color.RED, null, 0, 0);
            infoSpan.addStep(new ShapeRule(500, 0, true));
            return;
        }

        // A new cooldown starts only when none is live, so clicks during one don't extend it;
        // buildMines draws it on the next rebuild.
        if (!this.cooldowns.containsKey(startTime) || this.cooldowns.get(startTime) - System.currentTimeMillis() <= 0L) {
            this.cooldowns.put(startTime, System.currentTimeMillis() + COLLECTION_COOLDOWN_MS);
        }
    }

    /**
     * Compares the new array with the old one by position: a slot with the same start time but
     * different flags counts as a level change and goes into notifiedMines. Mines that are new or
     * moved slots are not flagged. Once an array has been set, a later one must not be null.
     */
    public void setMines(TimingRecord[] mines) {
        if (this.mines != null) {
            for (int idx = 0; idx < this.mines.length; ++idx)
                if (mines.length > idx && this.mines[idx].startTime == mines[idx].startTime && this.mines[idx].flags != mines[idx].flags)
                    this.notifiedMines.add(this.mines[idx].startTime);
        }

        this.mines = mines;
    }

    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {}

    @Override
    public void keyReleased(KeyEvent e) {
        // Key code 27 is KeyEvent.VK_ESCAPE; it rebuilds the view through hide(), but only when
        // AppletUtils.ready is set.
        if (AppletUtils.ready && e.getKeyCode() == 27)
            hide();
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    /**
     * Leaving the canvas clears the tooltip, as every mouse move does.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        this.widgetFactory.removeTooltip();
    }

    @Override
    public void mouseDragged(MouseEvent e) {}

    /**
     * Clears the old tooltip, then tries up to three hit tests and returns after the first match:
     * the bonus icon, a storage bar, then a button whose userData starts with UPGRADE_MINE.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        this.widgetFactory.removeTooltip();
        Vector spriteList = this.panel.findSprites(e.getX(), e.getY(), new Filter2() {
            @Override
            public boolean test(Object obj) {
                Sprite sprite = (Sprite)obj;
                return (sprite.getUserData() == null || !sprite.getUserData().equals("BuffInfo")) ? false : true;
            }
        });

        if (spriteList.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.player.lastUpdate);
            StringBuilder sb = new StringBuilder();
            // Calendar fields 5, 2, 1, 11 and 12 are DAY_OF_MONTH, MONTH (0-based, hence the + 1),
            // YEAR, HOUR_OF_DAY and MINUTE of the bonus end time held in lastUpdate.
            sb.append("Dein Goldbonus h\u00e4lt noch bis zum ").append(calendar.get(5)).append(".").append(calendar.get(2) + 1).append(".");
            sb.append(calendar.get(1)).append(" um ").append(calendar.get(11)).append(":").append(calendar.get(12)).append(" Uhr");
            String tooltipText = sb.toString();
            this.widgetFactory.showTooltip(e.getPoint(), tooltipText);
            return;
        }

        spriteList = this.panel.findSprites(e.getX(), e.getY(), new Filter2() {
            @Override
            public boolean test(Object obj) {
                Sprite sprite = (Sprite)obj;
                return (sprite.getName() == null || !sprite.getName().startsWith("StorageBar:")) ? false : true;
            }
        });

        // The bar's name ends with the mine's start time, and the tooltip's parts are joined with
        // '#'.
        if (spriteList.size() > 0) {
            Sprite sprite = (Sprite)spriteList.get(0);
            String[] parts = sprite.getName().split(":");
            long startTime = Long.parseLong(parts[1]);
            TimingRecord mine = findMine(startTime);

            if (mine != null) {
                String timeLeft = formatTimeLeft(mine);
                ProgressionTable conf = this.config;
                int hourlyProduction = conf.coinCosts[mine.flags - 1];
                this.widgetFactory.showTooltip(e.getPoint(), "Dauer bis voll: " + timeLeft + "#" + "Produktion pro Stunde: " + hourlyProduction);
            }
            return;
        }

        spriteList = this.panel.pagesAt(e.getX(), e.getY());
        if (spriteList.size() > 0) {
            Sprite sprite = (Sprite)spriteList.get(0);
            // Only the buy and upgrade buttons get a tooltip; any other sprite on top ends the
            // search.
            if (sprite.getUserData() == null || !((String)sprite.getUserData()).startsWith(upgradeMineKey))
                return;

            String[] parts = ((String)sprite.getUserData()).split(":");
            long startTime = Long.parseLong(parts[1]);
            // The buy price is read from xpThresholds[0].
            if (startTime == -1L) {
                StringBuilder sb = new StringBuilder();
                sb.append("Preis: ");
                int price = this.config.xpThresholds[0];
                sb.append(this.numberFormat.format(price));
                this.widgetFactory.showTooltip(e.getPoint(),  sb.toString());
            } else {
                TimingRecord mine = findMine(startTime);
                if (mine != null && mine.flags < this.config.rewardTier) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Upgrade Kosten: ");
                    // The cost is xpThresholds[flags]. With flags as the current level, index
                    // flags is the next level's entry, just as coinCosts[flags] below is the next
                    // hourly output; a level-2 mine reads entry 2 in both tables.
                    String xpLabel = this.numberFormat.format(this.config.xpThresholds[mine.flags]);
                    sb.append(xpLabel);

                    String upgradeInfo;
                    // While player.count is below spawnCounts[flags], the required level replaces
                    // the cost line.
                    if (this.config.spawnCounts[mine.flags] > this.player.count) {
                        StringBuilder levelText = new StringBuilder();
                        levelText.append("N\u00e4chste Stufe mit Level ");
                        levelText.append(this.config.spawnCounts[mine.flags]);
                        upgradeInfo = levelText.toString();
                    } else {
                        upgradeInfo = sb.toString();
                    }

                    StringBuilder productionText = new StringBuilder();
                    productionText.append(upgradeInfo);
                    productionText.append("#Neue Produktion: ");
                    int productionRate = this.config.coinCosts[mine.flags];
                    productionText.append(productionRate);
                    productionText.append(" Gold / Stunde");
                    String productionInfo = productionText.toString();

                    StringBuilder capacityText = new StringBuilder();
                    capacityText.append(productionInfo);
                    capacityText.append("#Neues Fassungsverm\u00f6gen: ");
                    // The next capacity is again ten times the hourly output.
                    int capacityRate = this.config.coinCosts[mine.flags] * 10;
                    capacityText.append(capacityRate);
                    capacityText.append(" Gold");
                    String fullInfo = capacityText.toString();

                    this.widgetFactory.showTooltip(e.getPoint(),  fullInfo);
                }
            }
        }
    }


    /**
     * Events are dropped while paused or when a tutorial rejects the command. Otherwise the
     * tutorial sees the event first, and the command is then routed by its text.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.paused) {
            return;
        }

        if (tutorial != null && !tutorial.isAllowed(e.getActionCommand())) {
            return;
        }
        if (this.tutorial != null) {
            this.tutorial.actionPerformed(e);
        }

        if (e.getActionCommand().equals("BUBBLECLICK")) {
            // The source of this command must be a TipBubble. A finished bubble wakes the tutorial;
            // an unfinished one is expired by the click instead.
            TipBubble bubble = (TipBubble) e.getSource();
            if (bubble.isDone()) {
                if (this.tutorial != null) {
                    this.tutorial.wake();
                }
            } else {
                bubble.expireTime();
            }
        } else if (e.getActionCommand().startsWith("Mine:")) {
            String[] params = e.getActionCommand().split(":");
            long startTime = Long.parseLong(params[1]);
            harvestMine(startTime);
        } else if (e.getActionCommand().startsWith(upgradeMineKey)) {
            // The id after the colon is a start time, or -1 for the buy slot.
            String[] params = e.getActionCommand().split(":");
            long startTime = Long.parseLong(params[1]);
            TimingRecord mine = findMine(startTime);
            // The block only picks a sound; the upgrade message is sent afterwards whatever the
            // outcome, even when no mine matches.
            label133: {
                // For the buy slot, a player.startTime of at least 400 gets the build sound and
                // anything less gets the warning.
                if (startTime == -1L && this.player.startTime >= 400L) {
                    this.panel.playAudio(this.resources.loadSound("pics/smileywars/_sounds/menu/button_build_klankbeeld_converted.wav"), 0L, null);
                    break label133;
                }
                if (startTime == -1L) {
                    this.panel.playAudio(this.resources.loadSound("pics/smileywars/_sounds/menu/button_warning_Splashdust_converted.wav"), 0L, null);
                    break label133;
                }
                // For an existing mine, the build sound plays when xpThresholds[flags] is within
                // player.startTime and the warning plays otherwise; an id that matches no mine
                // plays nothing.
                if (mine != null && this.config.xpThresholds[mine.flags] <= this.player.startTime)
                    this.panel.playAudio(this.resources.loadSound("pics/smileywars/_sounds/menu/button_build_klankbeeld_converted.wav"), 0L, null);
                else if (mine != null && this.config.xpThresholds[mine.flags] > this.player.startTime) {
                    this.panel.playAudio(this.resources.loadSound("pics/smileywars/_sounds/menu/button_warning_Splashdust_converted.wav"), 0L, null);
                }
            }
            sendUpgradeMessage(startTime);
        } else if (e.getActionCommand().equals("BuffInfo")) {
            // Passes the text command to the texture's askOption.
            this.context.getTexture().askOption("/smw showgoldbonus", false, true);
        }
    }

    /**
     * Counts the leading slots whose spawnLevels entry is within player.count, stopping at the
     * first entry above it. Example: spawnLevels {1, 5, 10, ...} with a count of 7 gives 2.
     */
    private final int countAvailableMines() {
        for (int idx = 0; idx < this.config.spawnLevels.length; ++idx) {
            ProgressionTable conf = this.config;
            int level = conf.spawnLevels[idx];

            if (level > this.player.count)
                return idx;
        }
        // Every entry is within reach, so all slots count.
        return this.config.spawnLevels.length;
    }

    /**
     * Replaces the table that setTool set; it takes effect on the next hide().
     */
    public void setMineConfig(ProgressionTable config) {
        this.config = config;
    }

    @Override
    public void setTutorial(EvnoTixTutorial tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * True only while a tutorial is set and still alive.
     */
    @Override
    public boolean isActive() {
        return this.tutorial != null && this.tutorial.isAlive();
    }

    @Override
    public void setStatus(String msg, byte kind) {}

    /**
     * The flag is stored as paused, so passing true makes actionPerformed ignore events and
     * passing false resumes them.
     */
    @Override
    public void setEnabled(boolean enabled) {
        paused = enabled;
    }

    /**
     * Static bridge that the anonymous rule handler in buildMines uses to reach showMessage for a
     * given parent sprite name.
     */
    public static void showDialogFor(MineMenu mm, String mineId) {
        mm.showMessage(mineId);
    }

}
