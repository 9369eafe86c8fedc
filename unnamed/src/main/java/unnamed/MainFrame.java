/*
 * Builds and drives a game client window whose content is a scaled sprite board. Integer ids
 * become sprite names through idToString, and most helpers look a sprite up by that name and push
 * a Keyframe step onto it through applyPaint and sendUpdate. buildLayout must run before the other
 * helpers because it creates the board they use, and session must be set before the getters that
 * read through it. Buttons and pictures report clicks back to this frame, and handleButtonAction
 * matches the event source against sprites found by id. A 500 ms Swing timer runs while the window
 * is shown and calls onResizeTick to refit the board to the window.
 */
package unnamed;

import base.HyperList;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Subclasses supply setupSession; every helper below needs board and session to be non-null when
 * called.
 */
public abstract class MainFrame extends AppFrame implements ComponentListener, ActionListener, ItemListener, ComponentHost {

    /**
     * Created by buildLayout and set to null by disposeBoard; helpers dereference it without
     * checks, so it must be set before they are called.
     */
    public SpriteCanvas board;
    /**
     * Source of the controller, game context, params, dispatcher and user name; the getters below
     * read it without a null check.
     */
    public ClassFieldChecker session;
    /**
     * One-element array, so that playSound can hand the same mutable flag object to
     * WindowFocusCondition; index 0 is read by updateSoundButtons and written by
     * handleButtonAction.
     */
    public boolean[] enabled = {true};
    /**
     * Shared in the same way with each ToggleableFlags created by playLoopingSound;
     * updateSoundButtons and handleButtonAction read and write index 0.
     */
    public boolean[] disabled = {true};
    /**
     * Holds only the flags of the latest looping sound; each playLoopingSound call overwrites it,
     * so stopSound reaches only that one.
     */
    private ToggleableFlags sound;
    /**
     * Board size seen on the previous resize tick; it starts at 1 by 1, so the first tick sees a
     * non-zero change in both directions.
     */
    private Dimension lastSize = new Dimension(1, 1);
    /**
     * Default colour set for the buttons made by addNoticeLine, showAdminCallButton and
     * addMainButtons.
     */
    public Color[] palette = {new Color(14661816), new Color(10780029), new Color(7884880)};
    /**
     * These four image paths are kept by setTabPics so that switchTabs can reload them later; all
     * are null until then.
     */
    private String chatPic = null;
    private String logPic = null;
    private String defaultPic = null;
    private String historyPic = null;
    /**
     * Replaced by buildLayout; the ComponentHost methods at the end add to, remove from and
     * measure this panel.
     */
    private JPanel panel = new JPanel();
    /**
     * Returned by getRoot and cleared in dispose.
     */
    private DialogHost listener;
    /**
     * Fires every 500 ms; componentShown starts it, and componentHidden and dispose stop it.
     */
    private Timer repaintTimer = TimerRegistry.newSwingTimer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            MainFrame.this.onResizeTick();
        }
    });

    /**
     * Close operation 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window goes through
     * dispose below. The frame listens to its own component events, so showing and hiding it start
     * and stop the resize timer; the initial client area is 500 by 340.
     */
    public MainFrame() {
        this.setDefaultCloseOperation(2);
        this.addComponentListener(this);
        AppContext2.registerFrame(this);
        AppletUtils.setClientSize(this, 500, 340);
    }

    public void setListener(DialogHost newListener) {
        this.listener = newListener;
    }

    public abstract void setupSession(Dimension windowSize, ClientContext userContext, MainWindow ui, String name,
                                      ConfigNode config, NetConnection controller);

    /**
     * Starts over each time: the old board's audio is cleared, then a new panel and a board of the
     * given size are installed, so sprites on the previous board are no longer reachable.
     * Placeholder 32775 is linked under 32773, both get initial steps, and pack sizes the frame to
     * the board's preferred size.
     */
    public void buildLayout(Dimension size) {
        this.disposeBoard();
        this.panel = new JPanel();
        this.board = new SpriteCanvas(this.getGameContext(), size.width, size.height);
        this.setContentPane(this.panel);
        this.panel.setLayout(new AlignLayout(64, 0, 0));
        this.panel.add(this.board);
        this.board.setPreferredSize(size);
        this.board.setScaleToFit(true);
        this.addEmptyComponent(32773);
        this.applyPaint(32773, 0, 0, 0, 0, 0.0F, 0.0F, false);
        this.addEmptyComponent(32775);
        // linkComponents(parent, child) gives the child sprite the parent's name as its lookup
        // name.
        this.linkComponents(32773, 32775);
        this.applyPaint(32775, 1, 0, 0, 255, 1.0F, 0.0F, false);
        this.pack();
    }

    /**
     * Adds three sprites for the chat: a ZoomPanel named "chat" at vposition,278; an event pane
     * that looks up "chat" and sits at offset 0,0 from it; and a text input at vposition,514 that
     * becomes the controller's model. Both panels are width by 437.
     */
    public void openChatWindow(int width, int vposition) {
        TextLabel2 chatController = this.getController().getTheme();
        chatController.attachHost(this, (DialogHost)this.getController());

        ZoomPanel zoombox = new ZoomPanel(1, this.getGameContext(), "chat", width, 437, chatController);
        zoombox.addStep(new Keyframe(vposition, 278));
        // On Mac the zoom panel receives null instead of this frame.
        zoombox.addItem(AppletUtils.isMac ? null : this);
        zoombox.setScaleDisabled(true);
        this.board.addSprite(zoombox);
        InputDispatcher eventIE = chatController.getInputDispatcher();
        eventIE.setSize(width, 437);
        ScaledComponentPane eventIC = new ScaledComponentPane(2, this.board, "chatEventDelegator", width, 437, eventIE);
        eventIC.setLookupName("chat");
        this.board.addSprite(eventIC);
        eventIC.addStep(new Keyframe(0, 0));
        // The input is 4 pixels narrower than the chat panel and 24 high.
        TextInput area = this.board.createLabel(1, (String)null, "", 15, width - 4, 24, new Keyframe(vposition, 514), true);
        this.getController().setModel(area);
    }

    /**
     * Sizes the controller's nick list and its listPanel to width by 150, then wraps listPanel in
     * a scaled pane placed at vposition,603.
     */
    public void openNickList(int width, int vposition) {
        HyperList nicks = this.getController().getHyperList();
        nicks.setRepaintComponent(this.board);
        nicks.setSize(new Dimension(width, 150));
        nicks.listPanel.setSize(new Dimension(width, 150));
        nicks.setInstantWhoisTarget(AppletUtils.isMac ? null : this);
        // The frame is shown before painting because Component.getGraphics returns null for a
        // component that is not yet displayable.
        this.setVisible(true);
        nicks.listPanel.paint(this.getGraphics());
        ScaledComponentPane eventP = new ScaledComponentPane(1, this.board, "nicks", width, 150, nicks.listPanel);
        eventP.setScaled(true);
        eventP.addStep(new Keyframe(vposition, 603));
        this.board.addSprite(eventP);
    }

    /**
     * Builds container 32776 with the picture defPic on layer 49999 inside it, and an OK button
     * 32770 linked under it; handleButtonAction answers a click on 32770 with resetBackground. A
     * null defPic gives a picture with no image, because loadPic returns null.
     */
    public void addOkDialog(String defPic, Color[] palette) {
        this.addEmptyComponent(32776);
        this.applyPaint(32776, 0, 0, 0, 0, 0.0F, 0.0F, false);
        this.addPictureAt(32787, 49999, loadPic(defPic), (AnimatedImage)null, (AnimatedImage)null, (String)null, 32776);
        this.applyPaint(32787, 0, 0, 0, 255, 1.0F, 0.0F, false);
        // -32769 as the parent id skips the link inside addButtonComponent, so the link is made on
        // the next line instead.
        this.addButtonComponent(32770, 50001, palette, 0, 0, 100, 22, "OK", "FLEX_FRAME_OK", false, false, (String)null, (String)null, -32769);
        this.linkComponents(32776, 32770);
        this.applyPaint(32770, 0, 0, 60, 255, 1.0F, 0.0F, false);
    }

    public void addNoticeLine(String line) {
        // The line is passed in the clickPic slot, which addButtonComponent installs as the
        // button's event command; the caption is text 73.
        this.addButtonComponent(32789, 60000, this.palette, 747, 15, 70, 24, TextLabel2.getTextById(73), line, false, false, "", "", -32769);
    }

    public void showAdminCallButton() {
        // The event command starts with "/", which handleActionCommand forwards to askChoice.
        this.addButtonComponent(32788, 60000, this.palette, 965, 15, 70, 24, TextLabel2.getTextById(74), "/admincall -", false, false, "", "", -32769);
    }

    /**
     * All four paths are stored even when no tab is created. Chat tab 32881 needs both chatPic and
     * logPic, while history tab 32882 needs only hisTabPic; switchTabs casts both tabs unchecked,
     * so it needs both of them to exist.
     */
    public void setTabPics(String chatPic, String logPic, String defTabPic, String hisTabPic) {
        this.chatPic = chatPic;
        this.logPic = logPic;
        this.defaultPic = defTabPic;
        this.historyPic = hisTabPic;
        if(chatPic != null && logPic != null) {
            this.addPictureAt(32881, 999, this.loadPic(chatPic), (AnimatedImage)null, (AnimatedImage)null, "++TabChat", -32769);
            this.applyPaint(32881, 0, 739, 42, 255, 1.0F, 0.0F, false);
        }

        if(hisTabPic != null) {
            this.addPictureAt(32882, 999, this.loadPic(hisTabPic), (AnimatedImage)null, (AnimatedImage)null, "++TabHis", -32769);
            this.applyPaint(32882, 0, 813, 42, 255, 1.0F, 0.0F, false);
        }
    }

    /**
     * With visible true the sprite is first taken off the board through removeComponent and then
     * given this step; with false it is only looked up. Every call in this file passes false.
     * Returns false when no sprite has the id.
     */
    public boolean applyPaint(int componentId, int channelR, int channelG, int channelB, int channelD, float scaleX,
                              float scaleY, boolean visible) {
        Sprite sprite = visible?this.removeComponent(componentId):this.findComponent(componentId);
        return sprite == null?false:this.sendUpdate(sprite, channelR, channelG, channelB, channelD, scaleX, scaleY, visible);
    }

    public boolean sendUpdate(Sprite sprite, int channelR, int channelG, int channelB, int channelD, float scaleX,
                              float scaleY, boolean visible) {
        // clamp to the 0..255 byte range
        channelD = Math.min(channelD, 255);
        channelD = Math.max(channelD, 0);
        // After clamping, the cast keeps the low eight bits: 255 becomes byte -1 and 128 becomes
        // -128, while 0 to 127 stay unchanged.
        Keyframe effect = new Keyframe(channelR, channelG, channelB, scaleX, scaleY, (byte)channelD, visible);
        sprite.addStep(effect);
        // Returns true in every case once the step is queued and a repaint is requested.
        this.board.repaint();
        return true;
    }

    /**
     * delay is in milliseconds. Zero or a negative value acts at once; otherwise a one-shot Swing
     * timer acts later. A missing id yields null, which applyDelayedAction ignores.
     */
    public void showComponentDelayed(int componentId, int delay, boolean visible) {
        Sprite component = this.findComponent(componentId);
        if(delay <= 0) {
            applyDelayedAction(this.board, component, visible);
        } else {
            // The action holds only weak references, so a pending timer does not keep the board or
            // sprite reachable; if either has been collected by then, nothing happens.
            Timer timer = TimerRegistry.newSwingTimer(delay, new DelayedComponentAction(this.board, component, visible));
            timer.setRepeats(false);
            timer.start();
        }

    }

    /**
     * visible true pushes an all-zero step flagged visible; false takes the sprite off the board.
     * A null board or sprite does nothing, including no repaint.
     */
    public static void applyDelayedAction(SpriteCanvas board, Sprite component, boolean visible) {
        if(board != null && component != null) {
            if(visible) {
                component.addStep(new Keyframe(0, 0, 0, 0.0F, 0.0F, 0, true));
            } else {
                board.removeSprite(component);
            }

            board.repaint();
        }
    }

    /**
     * Done under the board's lock. A different sprite already holding the same name is removed,
     * and its top step, copied with step id 0 and a null shape, is carried over unless the copy
     * reports deleted, so the newcomer continues from the old state. When the same object is
     * passed again nothing is removed and addSprite is still called.
     */
    public void replaceComponent(Sprite component) {
        Object lock = this.board.getLock();
        synchronized(lock) {
            Sprite old = this.board.getSprite(component.getName());
            if(old != null && old != component) {
                this.logMessage((new StringBuilder()).append("Replacing component ").append(component.getName()).toString());
                this.board.removeSprite(old);
                Keyframe effect = old.getTopStep();
                if(effect != null) {
                    effect = effect.copyWith(0, null);
                    if(!effect.isDeleted()) {
                        component.addStep(effect);
                    }
                }
            }

            this.board.addSprite(component);
        }
    }

    /**
     * A null path returns null; any other path is prefixed with "pics/", so "tab.png" loads
     * "pics/tab.png".
     */
    public AnimatedImage loadPic(String path) {
        return path == null?null:this.getGameContext().loadImage((new StringBuilder()).append("pics/").append(path).toString());
    }

    /**
     * When mono is true the TextSpan is built without componentId's name. Callers fill these slots
     * by position: addButtonComponent passes its width as dy and its height as w. If cid names a
     * sprite, the label looks up that sprite's name and starts at offset 0,0 from it.
     */
    public TextSpan addLabel(int componentId, int layer, Color backColor, int dx, int dy, int w, int cid, int h, int vspacing, Color textColor, Color shadow, boolean mono) {
        TextSpan component;
        if(!mono) {
            component = new TextSpan(this.idToString(componentId), layer, "", vspacing, h, textColor, shadow, dy);
        } else {
            component = new TextSpan(layer, "", vspacing, h, textColor, shadow, dy);
        }

        Sprite position = this.findComponent(cid);
        if(position != null) {
            component.setLookupName(position.getName());
            component.addStep(new Keyframe(0, 0));
        }

        // Added after the 0,0 step, so a step carried over from a replaced sprite lands on top.
        this.replaceComponent(component);
        if(backColor != null) {
            // The background sits one layer below the label, takes the label's name plus "C_BOX",
            // and is given dy + 10 and w.
            ColorBox2 background = new ColorBox2(layer - 1, component.getName() + "C_BOX", backColor, dy + 10, w, component);
            background.setPadding(3, 4, dx);
            this.board.addSprite(background);
        }

        return component;
    }

    /**
     * It only creates a label through addLabel with vspacing 12. With h 3 and in the final branch
     * the label uses white text with a black shadow; only the return value differs, true for h 3
     * and false otherwise.
     */
    public boolean addButton(int id, int background, Color backColor, int dx, int dy, int w, int cid, int h, boolean edge3d) {
        if(h == 3) {
            this.addLabel(id, background, backColor, dx, dy, w, cid, 1, 12, Color.white, Color.black, edge3d);
            return true;
        } else if(h == 3) {
            this.addLabel(id, background, backColor, dx, dy, w, cid, 0, 12, Color.black, (Color)null, edge3d);
            return true;
        } else {
            this.addLabel(id, background, backColor, dx, dy, w, cid, 1, 12, Color.white, Color.black, edge3d);
            return false;
        }
    }

    /**
     * Clears the previous dialog first, then places container 32776 with step values 355,277.
     * Label 32769 shows label inside it, and when name is given label 32778 shows it with step
     * values -123,-73.
     */
    public void showDialog(String name, String label) {
        this.resetBackground();
        this.applyPaint(32776, 0, 355, 277, 255, 1.0F, 0.0F, false);
        this.addButton(32769, 50001, (Color)null, 180, 300, 400, 32776, 3, false);
        this.setLabelText(32769, label);
        this.applyPaint(32769, 0, 0, -2, 255, 1.0F, 0.0F, false);
        if(name != null) {
            this.addButton(32778, 50001, (Color)null, 180, 300, 400, 32776, 3, false);
            this.setLabelText(32778, name);
            this.applyPaint(32778, 0, -123, -73, 255, 1.0F, 0.0F, false);
        }

    }

    /**
     * Hides container 32776 and removes both dialog labels; removeComponent ignores ids that are
     * already gone.
     */
    public void resetBackground() {
        this.applyPaint(32776, 0, 0, 0, 0, 0.0F, 0.0F, false);
        this.removeComponent(32769);
        this.removeComponent(32778);
    }

    /**
     * True only when the sprite is a ScaledComponentPane that wraps exactly caller; a null sprite
     * fails the instanceof test and gives false.
     */
    public boolean isComponentOf(Object caller, Sprite component) {
        return component instanceof ScaledComponentPane?((ScaledComponentPane)component).getComponent() == caller:false;
    }

    /**
     * The sound loads from "pics/" plus location, and the priority id is turned into its decimal
     * name. WindowFocusCondition receives the enabled array itself, not its current value. A sound
     * that fails to load is skipped.
     */
    public void playSound(int priority, String location, int volume) {
        AudioClip sound = this.getGameContext().loadSound((new StringBuilder()).append("pics/").append(location).toString());
        if(sound != null) {
            this.board.playAudioWith(sound, volume, this.idToString(priority), new WindowFocusCondition(this.enabled, this));
        }

    }

    /**
     * Each call wraps the shared disabled array in a new ToggleableFlags and stores it, dropping
     * the reference to any earlier one.
     */
    public void playLoopingSound(int priority, String fileLocation, int volume) {
        AudioClip sound = this.getGameContext().loadSound((new StringBuilder()).append("pics/").append(fileLocation).toString());
        if(sound != null) {
            this.sound = new ToggleableFlags(this.disabled);
            this.board.playAudioWith(sound, volume, this.idToString(priority), this.sound);
        }

    }

    /**
     * Does nothing when no looping sound has been started.
     */
    public void stopSound() {
        if(this.sound != null) {
            this.sound.setDisabled(true);
        }

    }

    /**
     * start and end are fractions of a full turn: start 0.25 and end 0.75 give a 90 degree start
     * and a 180 degree extent. The arc is centred on the origin inside a square of side 2 *
     * radius; type 2 is Arc2D.PIE. It is attached to a copy of the top step under stepID, and
     * nothing happens without a sprite or a top step.
     */
    public void drawArc(int id, float start, float end, int stepID, float radius) {
        Sprite component = this.findComponent(id);
        Keyframe effect = component == null?null:component.getTopStep();
        if(effect != null) {
            Rectangle2D.Double bounds = new Rectangle2D.Double((double) -radius, (double) -radius, (double)(2.0F * radius), (double)(2.0F * radius));
            Arc2D.Double arc = new Arc2D.Double(bounds, (double)(360.0F * start), (double)(360.0F * (end - start)), 2);
            component.addStep(effect.copyWith(stepID, arc));
        }

    }

    /**
     * Sprites are keyed by the decimal id string, so 32775 is looked up as "32775".
     */
    public Sprite findComponent(int id) {
        return this.board.getSprite(this.idToString(id));
    }

    /**
     * Pushes an all-zero step flagged visible before removing the sprite, and returns the sprite,
     * or null if the id is unknown.
     */
    public Sprite removeComponent(int id) {
        Sprite component = this.findComponent(id);
        if(component != null) {
            this.sendUpdate(component, 0, 0, 0, 0, 0.0F, 0.0F, true);
            this.board.removeSprite(component);
        }

        return component;
    }

    /**
     * False when the id is missing or its sprite is not a TextSpan.
     */
    public boolean setLabelText(int id, String text) {
        Sprite component = this.findComponent(id);
        if(component instanceof TextSpan) {
            ((TextSpan)component).layoutText(text);
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the picture is built, properties of the normal image tune it. "transparent" sets hit
     * testing; "circcut" sets a fixed width, and only when it is not positive does "quadcut" set a
     * fixed height, with -1 meaning absent. Example: circcut 40 and quadcut 20 give width 40 and
     * ignore quadcut.
     */
    public boolean addPicture(int componentId, int layer, String normalImage, String rolloverImage, String clickImage, String clickCommand, int protaNodeID) {
        AnimatedImage normal = this.loadPic(normalImage);
        AnimatedImage rollover = this.loadPic(rolloverImage);
        AnimatedImage click = this.loadPic(clickImage);
        boolean superOK = this.addPictureAt(componentId, layer, normal, rollover, click, clickCommand, protaNodeID);
        if(normal != null) {
            // The cast holds because addPictureAt has just stored a HoverImage under this id.
            HoverImage pic = (HoverImage)this.findComponent(componentId);
            boolean trans = normal.getBoolean("transparent");
            pic.setHitTestEnabled(trans);
            int cc = normal.getIntOrDefault("circcut", -1);
            int qc = normal.getIntOrDefault("quadcut", -1);
            if(cc > 0) {
                pic.setFixedWidth(cc);
            } else if(qc > 0) {
                pic.setFixedHeight(qc);
            }
        }

        return superOK;
    }

    /**
     * Always returns true. The picture replaces any sprite with the same name, and the link to
     * parentId has no effect when parentId names no sprite.
     */
    public boolean addPictureAt(int componentId, int layer, AnimatedImage normal, AnimatedImage rollover, AnimatedImage click, String clickCommand, int parentId) {
        HoverImage pic = new HoverImage(layer, this.idToString(componentId), normal, rollover, click, clickCommand);
        this.replaceComponent(pic);
        this.linkComponents(parentId, componentId);
        return true;
    }

    /**
     * Creates a placeholder only if the id is free; for an existing id it returns false and leaves
     * that sprite alone.
     */
    public boolean addEmptyComponent(int rID) {
        Sprite component = this.findComponent(rID);
        if(component == null) {
            component = new PlaceholderShape(this.idToString(rID));
            this.replaceComponent(component);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The sprite found for linkId (held in the local parent) gets the name of parentId's sprite as
     * its lookup name; false when either id is missing.
     */
    public boolean linkComponents(int parentId, int linkId) {
        Sprite parent = this.findComponent(linkId);
        Sprite link = this.findComponent(parentId);
        if(parent != null && link != null) {
            parent.setLookupName(link.getName());
            return true;
        } else {
            return false;
        }
    }

    /**
     * defaultPic becomes the caption text and clickCommand the button's event command.
     */
    public Sprite addSimpleButton(int rID, int bg, Color[] backdrop, int dx, int dy, int w, int h, String defaultPic, String clickCommand, int cParentID) {
        return this.addButtonComponent(rID, bg, backdrop, dx, dy, w, h, defaultPic, clickCommand, false, false, (String)null, (String)null, cParentID);
    }

    /**
     * Produces a check button; checked sets the switch's initial state, and clickCommand and
     * checkClickCommand go to the ToggleSwitch.
     */
    public Sprite addCheckButton(int rID, int bg, Color[] backdrop, int dx, int dy, int w, int h, boolean checked, String normalPic, String clickPic, String clickCommand, int cParentID) {
        return this.addButtonComponent(rID, bg, backdrop, dx, dy, w, h, normalPic, (String)null, true, checked, clickPic, clickCommand, cParentID);
    }

    /**
     * Wraps a TextButton in a ScaledComponentPane named by rID on layer bg, placed at dx,dy. A
     * check button is selected and wrapped in a ToggleSwitch with two checkbox images, with this
     * frame as item and action listener; a plain button reports actions straight to this frame. A
     * non-null defaultPic is laid out as caption text two layers higher.
     */
    public Sprite addButtonComponent(int rID, int bg, Color[] backdrop, int dx, int dy, int w, int h, String defaultPic, String clickPic, boolean isCB, boolean checked, String clickCommand, String checkClickCommand, int cParentID) {
        TextButton button = new TextButton((AppContext2)this.getGameContext(), "", Color.white, Color.black, Color.black, Color.black);
        if(backdrop != null) {
            // The pressed colour set is the backdrop with its shades reversed.
            button.setColorSets(backdrop, backdrop, TextButton.reverseShades(backdrop));
        }

        button.setEventCommand(clickPic);
        button.buffered = false;
        ScaledComponentPane delegator = new ScaledComponentPane(bg, this.board, this.idToString(rID), w, h, button);
        delegator.addStep(new Keyframe(dx, dy));
        if(isCB) {
            button.select();
            ToggleSwitch sw = new ToggleSwitch(button, "poker/checkbox_1.png", "poker/checkbox_0.png", clickCommand, checkClickCommand, checked);
            sw.addItemListener(this);
            sw.addActionListener(this);
        } else {
            button.addActionListener(this);
        }

        this.replaceComponent(delegator);
        if(defaultPic != null) {
            // The green backColor also makes addLabel add a background box; with mono true the id
            // -1 is not used for the name.
            TextSpan label = this.addLabel(-1, bg + 2, Color.green, 0, w, h, rID, 1, 12, Color.white, Color.black, true);
            label.layoutText(defaultPic);
        }

        // -32769 means no parent link.
        if(cParentID != -32769) {
            this.linkComponents(cParentID, rID);
        }

        return delegator;
    }

    /**
     * bgPic, okPic and cancelPic become the normal, rollover and click images of one picture with
     * an empty click command; the optional text is laid over it one layer higher.
     */
    public Sprite addTextLabel(int rID, int layer, int x, int y, int w, int h, String bgPic, String okPic, String cancelPic, String text, String extraText) {
        AnimatedImage bg = this.loadPic(bgPic);
        AnimatedImage ok = this.loadPic(okPic);
        AnimatedImage cancel = this.loadPic(cancelPic);
        this.addPictureAt(rID, layer, bg, ok, cancel, "", -32769);
        if(text != null) {
            TextSpan label = this.addLabel(-1, layer + 1, (Color)null, 0, w, h, rID, 1, 12, Color.white, Color.black, true);
            label.layoutText(text);
        }

        return this.findComponent(rID);
    }

    /**
     * True when either side exceeds the screen, even if the other side fits.
     */
    public boolean isTooLarge(Dimension windowSize) {
        Dimension screen = AppletUtils.getToolkit().getScreenSize();
        return windowSize.width > screen.width || windowSize.height > screen.height;
    }

    /**
     * upscaled true picks the smaller factor and false the larger. With an 800x600 input and
     * factors 1.2 and 0.9, true gives 720x540 and false gives 960x720; each side is rounded.
     */
    public Dimension scaleDimension(Dimension d1, double upScale, double downScale, boolean upscaled) {
        double scaleFactor;
        if(upscaled) {
            scaleFactor = upScale < downScale?upScale:downScale;
        } else {
            scaleFactor = upScale > downScale?upScale:downScale;
        }

        Dimension d2 = new Dimension();
        d2.width = (int)Math.round(scaleFactor * (double)d1.width);
        d2.height = (int)Math.round(scaleFactor * (double)d1.height);
        return d2;
    }

    @Override
    public void componentHidden(ComponentEvent ce) {
        // Stopping the timer pauses resize checks while the window is hidden.
        this.repaintTimer.stop();
    }

    @Override
    public void componentMoved(ComponentEvent ce) {
    }

    @Override
    public void componentResized(ComponentEvent ce) {
    }

    // Rescales the board to the current window size, keeping the preferred aspect ratio.
    public void onResizeTick() {
        // Component.getSize returns a new Dimension, so the clamping below does not touch the
        // board; lastSize records the unclamped size.
        Dimension newSize = this.board.getSize();
        Dimension oldSize = this.lastSize;
        this.lastSize = new Dimension(newSize);
        // A zero side, as before the first layout, skips the whole tick.
        if(newSize.height > 0 && newSize.width > 0) {
            Dimension preferredSize = this.board.getPreferredDimension();
            int smallestW = 650;
            if(newSize.width < smallestW) {
                newSize.width = smallestW;
            }

            double fracW = (double)newSize.width / (double)preferredSize.width;
            double fracH = (double)newSize.height / (double)preferredSize.height;
            int deltaW = newSize.width - oldSize.width;
            int deltaH = newSize.height - oldSize.height;
            // False only when one side grew and the other stayed the same; that case takes the
            // larger factor, and every other case takes the smaller. Example: preferred 800x600,
            // width grown by 200 to 1000 with height fixed at 600, gives factors 1.25 and 1.0, so
            // the larger is used and the target is 1000x750.
            boolean scaleUpB = (deltaW != 0 || deltaH <= 0) && (deltaW <= 0 || deltaH != 0);
            Dimension target = this.scaleDimension(preferredSize, fracW, fracH, scaleUpB);
            // If fitting by the smaller factor would go under 650 wide, the larger factor is used
            // instead; the next check does the reverse when the larger factor would exceed the
            // screen.
            if(scaleUpB && target.width < smallestW) {
                target = this.scaleDimension(preferredSize, fracW, fracH, false);
            }

            if(!scaleUpB && this.isTooLarge(target)) {
                target = this.scaleDimension(preferredSize, fracW, fracH, true);
            }

            // Setting the size only on change keeps the board from being resized with an equal
            // value every tick.
            if(!this.board.getSize().equals(target)) {
                this.board.setSize(target);
            }

            AppletUtils.setClientSize(this, target.width, target.height);
        }

    }

    @Override
    public void componentShown(ComponentEvent ce) {
        // Resize checks run only while the window is shown.
        this.repaintTimer.start();
    }

    /**
     * These getters each read through session and return what its accessors give.
     */
    public MainWindow getController() {
        return this.session.owner();
    }

    public ClientContext getGameContext() {
        return this.session.sink();
    }

    public ConfigNode getParams() {
        return this.session.listener();
    }

    public NetConnection getDispatcher() {
        return this.session.handler();
    }

    public String getUserName() {
        return this.session.path();
    }

    /**
     * Plain decimal text, used as the sprite name key; -1 becomes "-1".
     */
    public String idToString(int rID) {
        return String.valueOf(rID);
    }

    /**
     * Empty here, so replaceComponent's messages go nowhere unless a subclass overrides this.
     */
    public void logMessage(String msg) {
    }

    /**
     * Clears the board's audio before dropping it; a second call does nothing.
     */
    public void disposeBoard() {
        if(this.board != null) {
            this.board.clearAudio();
            this.board = null;
        }
    }

    /**
     * Content and controller go first, then the frame itself, then the timer and board. Afterwards
     * board is null, so the sprite helpers need buildLayout again.
     */
    @Override
    public void dispose() {
        this.getContentPane().removeAll();
        this.removeAll();
        if(this.getController() != null) {
            this.getController().dispose();
        }

        super.dispose();
        this.listener = null;
        this.repaintTimer.stop();
        this.disposeBoard();
    }

    /**
     * Sends a LONG_CONTROLLER node carrying CONTROLLER_ID and LONG; any exception is printed and
     * not passed on.
     */
    public void sendLongController(long controllerId, long value) {
        try {
            ConfigNode e = this.getParams().createNode("LONG_CONTROLLER");
            e.put("CONTROLLER_ID", controllerId);
            e.put("LONG", value);
            this.getDispatcher().sendMessage(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Exactly one of 32888, 32889 and 32890 gets a full step (255, scale 1) and the others zero.
     * Clicks cycle them: 32888 sets enabled false, which shows 32889; 32889 clears both, which
     * shows 32890; 32890 sets both true, which shows 32888 again.
     */
    public void updateSoundButtons() {
        if(this.enabled[0]) {
            this.applyPaint(32888, 0, 0, 0, 255, 1.0F, 0.0F, false);
            this.applyPaint(32889, 0, 0, 0, 0, 0.0F, 0.0F, false);
            this.applyPaint(32890, 0, 0, 0, 0, 0.0F, 0.0F, false);
        } else if(this.disabled[0]) {
            this.applyPaint(32888, 0, 0, 0, 0, 0.0F, 0.0F, false);
            this.applyPaint(32889, 0, 0, 0, 255, 1.0F, 0.0F, false);
            this.applyPaint(32890, 0, 0, 0, 0, 0.0F, 0.0F, false);
        } else {
            this.applyPaint(32888, 0, 0, 0, 0, 0.0F, 0.0F, false);
            this.applyPaint(32889, 0, 0, 0, 0, 0.0F, 0.0F, false);
            this.applyPaint(32890, 0, 0, 0, 255, 1.0F, 0.0F, false);
        }

    }

    /**
     * true sets "log" mode and shows logPic and defaultPic on tabs 32881 and 32882; false sets
     * "default" mode and shows chatPic and historyPic. Clicking 32881 passes false and clicking
     * 32882 passes true.
     */
    public void switchTabs(boolean leftSelected) {
        this.getController().getTheme().itemSource.setMode(leftSelected?"log":"default");
        Sprite tab1 = this.findComponent(32881);
        Sprite tab2 = this.findComponent(32882);
        if(leftSelected) {
            ((HoverImage)tab1).setNormalImage(this.loadPic(this.logPic));
            ((HoverImage)tab2).setNormalImage(this.loadPic(this.defaultPic));
        } else {
            ((HoverImage)tab1).setNormalImage(this.loadPic(this.chatPic));
            ((HoverImage)tab2).setNormalImage(this.loadPic(this.historyPic));
        }

        this.board.repaint();
    }

    /**
     * Appends to the chat controller the command wrapped between two switchtab markers, with the
     * flags true and false.
     */
    public void sendSwitchTabCommand(String command) {
        TextLabel2 chatController = this.getController().getTheme();
        chatController.append((new StringBuilder()).append("°>{switchtab}log<°").append(command).append("§°>{switchtab}default<°").toString(), true, false);
    }

    /**
     * Wrapped buttons (32791, 32770) are matched through isComponentOf, and picture sprites are
     * matched by identity. Returns true when the source is one of the known sprites.
     */
    public boolean handleButtonAction(ActionEvent e) {
        Object src = e.getSource();
        if(src == null) {
            return false;
        } else if(this.isComponentOf(src, this.findComponent(32791))) {
            // session is still set after dispose, so the user name can be read and saved to an
            // AppContext2 context.
            this.dispose();
            ClientContext ip = this.session.sink();
            if(ip instanceof AppContext2) {
                ((AppContext2)ip).setPlayerName(this.getUserName());
                ((AppContext2)ip).saveUserName(this.getUserName());
            }

            return true;
        } else if(src == this.findComponent(32881)) {
            this.switchTabs(false);
            return true;
        } else if(src == this.findComponent(32882)) {
            this.switchTabs(true);
            return true;
        } else if(this.isComponentOf(src, this.findComponent(32770))) {
            this.resetBackground();
            return true;
        } else if(src == this.findComponent(32888)) {
            this.enabled[0] = false;
            this.updateSoundButtons();
            return true;
        } else if(src == this.findComponent(32889)) {
            this.enabled[0] = false;
            this.disabled[0] = false;
            this.updateSoundButtons();
            return true;
        } else if(src == this.findComponent(32890)) {
            this.enabled[0] = true;
            this.disabled[0] = true;
            this.updateSoundButtons();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A command starting with "/" goes to askChoice, so "/admincall -" is handled there. Any other
     * non-empty text is parsed as a long and sent as a VOID_CONTROLLER id, so "42" sends 42. Text
     * that fails to parse is printed, yet true is still returned; a null or empty command returns
     * false.
     */
    public boolean handleActionCommand(ActionEvent e) {
        if(e.getActionCommand() != null && e.getActionCommand().startsWith("/")) {
            this.getController().askChoice(e.getActionCommand(), false, true);
            return true;
        } else if(e.getActionCommand() != null && e.getActionCommand().length() > 0) {
            try {
                long e1 = Long.parseLong(e.getActionCommand());
                ConfigNode params = this.getParams().createNode("VOID_CONTROLLER");
                params.put("CONTROLLER_ID", e1);
                this.getDispatcher().sendMessage(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * The full-size picture 32790 on layer 48999 lies just below button 32791 on layer 49000 and
     * gets D 120 with scale 1500; the button's caption is text 119, and clicking it takes the
     * dispose path in handleButtonAction.
     */
    public void addMainButtons() {
        this.addPictureAt(32790, 48999, AnimatedImage.EMPTY2, (AnimatedImage)null, (AnimatedImage)null, (String)null, -32769);
        this.addButtonComponent(32791, 49000, this.palette, 0, 0, 250, 58, TextLabel2.getTextById(119), "---", false, false, "", "", -32769);
        this.applyPaint(32790, 0, 0, 0, 120, 1500.0F, 0.0F, false);
        this.applyPaint(32791, 0, 353, 310, 255, 1.0F, 0.0F, false);
    }

    /**
     * Does nothing when 32775 is missing; otherwise its name is forwarded to the board's layers
     * before it is moved.
     */
    public void updateSelection() {
        Sprite sel = this.findComponent(32775);
        if(sel == null) {
            return;
        }

        this.board.forwardToLayers(sel.getName());
        this.applyPaint(32775, 0, 200, 623, 255, 1.0F, 0.0F, false);
    }

    /**
     * clearLayers skips 32773, so only 32772 is hidden before 32773 gets a full step.
     */
    public void initSoundLayer() {
        this.clearLayers(32773);
        this.applyPaint(32773, 0, 0, 0, 255, 1.0F, 0.0F, false);
    }

    /**
     * Stops the looping sound, then zeroes 32772 and 32773 except the one equal to id.
     */
    public void clearLayers(int id) {
        this.stopSound();
        int[] layers = new int[2];
        layers[0] = 32772;
        layers[1] = 32773;

        for(int layer : layers) {
            if(id != layer) {
                this.applyPaint(layer, 0, 0, 0, 0, 0.0F, 0.0F, false);
            }
        }

    }

    public void clearAll() {
        // -32769 matches neither layer, so both are zeroed.
        this.clearLayers(-32769);
    }

    @Override
    public void setComponents(Component[] comps) {
        // Components are added to the content panel starting at index 0.
        WhoisRequestManager.addComponents(this.panel, comps, 0);
    }

    @Override
    public void removeComponents(Component[] comps) {
        WhoisRequestManager.removeComponents(this.panel, comps);
    }

    @Override
    public Rectangle getContentBounds() {
        // The panel's size at origin 0,0.
        return new Rectangle(this.panel.getSize());
    }

    @Override
    public Container getContainer() {
        return this.panel;
    }

    @Override
    public DialogHost getRoot() {
        return this.listener;
    }

    /**
     * remove is passed through as applyDelayedAction's visible flag: true pushes the visible step
     * and false takes the sprite off the board. The fields are raw WeakReferences, so get results
     * are cast back to SpriteCanvas and Sprite.
     */
    protected static class DelayedComponentAction implements ActionListener {

        public final WeakReference componentRef;
        public final WeakReference targetRef;
        public final boolean remove;

        public DelayedComponentAction(SpriteCanvas board, Sprite component, boolean remove) {
            this.componentRef = new WeakReference<>(board);
            this.targetRef = new WeakReference<>(component);
            this.remove = remove;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SpriteCanvas board = (SpriteCanvas)this.componentRef.get();
            Sprite component = (Sprite)this.targetRef.get();
            MainFrame.applyDelayedAction(board, component, this.remove);
        }

    }
}
