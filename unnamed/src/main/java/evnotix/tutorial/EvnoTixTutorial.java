/*
 * Base for scripted tutorials that run on their own thread: a subclass writes the script in run()
 * and reacts to UI events in actionPerformed. attach must be called before any helper, because
 * every helper uses the canvas and game state it stores and it also registers the tutorial with
 * the panel. The helpers place unit bubbles, speech bubbles and arrows on the canvas as named
 * widgets. speakAndWait blocks the script thread on a shared lock until its duration ends or
 * wake() is called. isAllowed checks player actions against regex flags, and mission progress is
 * reported as MISSION_ACTION messages.
 */
package evnotix.tutorial;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.FlowerConfig;
import unnamed.SpriteCanvas;
import unnamed.ToolPanelListener;
import unnamed.GameState;
import unnamed.ImageButton;
import unnamed.NameGenerator;
import unnamed.ConfigNode;
import unnamed.Keyframe;
import unnamed.PathNode;
import unnamed.SkipException;
import unnamed.SmileyWidget;
import unnamed.SpeechBubbleWidget;
import unnamed.TipBubble;
import unnamed.Sprite;

public abstract class EvnoTixTutorial extends Thread implements
	ActionListener {

    /**
     * Permanent flags keyed by regex. Insertion order is kept, so in isAllowed the last matching
     * pattern in that order decides; putting an existing key again keeps its old position.
     */
    private final HashMap<String, Boolean> globalFlags
	    = new LinkedHashMap<String, Boolean>();
    /**
     * One-shot flags keyed by regex; isAllowed removes each one the first time it matches.
     */
    private final HashMap<String, Boolean> localFlags
	    = new LinkedHashMap<String, Boolean>();
    /**
     * Names of every arrow made by createArrow, so removeArrows can take them all off the canvas.
     */
    private final Set<String> arrowKeys
	    = new HashSet<String>();
    /**
     * Monitor that speakAndWait waits on and wake() notifies.
     */
    private final Object lock = new Object();
    public ToolPanelListener manager;
    private SpriteCanvas session;
    public GameState game;
    /**
     * Set by shutdown; checked after a wait so the script thread interrupts itself again.
     */
    private boolean stopped = false;

    /**
     * Names the thread after the concrete subclass so each tutorial's thread is told apart.
     */
    public void attach(ToolPanelListener screen, SpriteCanvas panel, GameState state) {
	setName(getClass().getSimpleName());
	manager = screen;
	session = panel;
	game = state;
	manager.setTutorial(this);
    }

    @Override
    public abstract void run();

    @Override
    public abstract void actionPerformed(ActionEvent e);

    /**
     * Polls every 200 ms until the named widget stops animating; returns at once if no such widget
     * exists.
     */
    public void waitWhileBusy(String name) throws InterruptedException {
	try {
	    Sprite widget = session.findWidget(name);

	    if (widget != null) {
		while (widget.isAnimating()) {
		    sleep(200);
		}
	    }
	} catch (SkipException e) {
	}
    }

    public void showBubble(String name, String text, byte unitType, int x, int y, boolean animated) {
	Map<Byte, NameGenerator> unitTypes = game.getItemsById();
	NameGenerator unit = unitTypes.get(unitType);

	addBubble(name, text, unit, x, y, animated);
    }

    /**
     * Replaces any widget of the same name. When animated with x=400, the keyframes run from -50
     * through 150, 283 and 350 to 400, using integer division, with steps of 2000, 1500, 1000 and
     * 1000 so the bubble slows near the target.
     */
    public void addBubble(String name, String text, NameGenerator unit, int x, int y, boolean animated) {
	session.removeWidget(name);

	PathNode stats = new PathNode(unit, 0, 0, 0, false);

	stats.setName(text);
	SmileyWidget component = new SmileyWidget(3000001, name, stats, null, game.getSound());
	if (animated) {
	    // enter from the left edge and slow down towards the target
	    component.addAnimation(new Keyframe(-50, y));
	    component.addAnimation(new FlowerConfig(2000, (x / 2) - 50, y, 0.0F, 0.0F));
	    component.addAnimation(new FlowerConfig(1500, ((x / 2) + (x / 3)) - 50, y, 0.0F, 0.0F));
	    component.addAnimation(new FlowerConfig(1000, x - 50, y, 0.0F, 0.0F));
	    component.addAnimation(new FlowerConfig(1000, x, y, 0.0F, 0.0F));
	} else {
	    component.addAnimation(new Keyframe(x, y));
	}

	session.addWidget(component);
    }

    public void dismiss(String name) {
	try {
	    session.removeWidget(name);
	} catch (SkipException e) {
	}
    }

    /**
     * Shows a full speech bubble in style 0 and blocks for the duration.
     */
    public void sayLine(int duration, String name, String text) throws InterruptedException {
	try {
	    sayWithOptions(duration, name, text, (byte) 0, false);
	} catch (SkipException e) {
	}
    }

    /**
     * The bubble is only built if a widget named name exists; the wait below happens either way.
     */
    public void speakAndWait(int duration, String name, String text, byte style, boolean simple, boolean compact)
	    throws InterruptedException {
	// Empty text only removes the current bubble and returns without waiting.
	if (text.equals("")) {
	    session.prepareRemoval(name + ":Bubble");
	    session.removeWidget(name + ":Bubble");
	    return;
	}

	Sprite widget;

	if (session.findWidget("" + name) != null) {
	    widget = session.findWidget("" + name);

	    // Stays -100 unless the speaker is a SmileyWidget, whose limit then selects the portrait
	    // unit.
	    byte unitType = -100;

	    if ((widget instanceof SmileyWidget)) {
		SmileyWidget component = (SmileyWidget) session.findWidget(name);
		unitType = (byte) component.getLimit();
	    }

	    session.prepareRemoval(name + ":Bubble");
	    session.removeWidget(name + ":Bubble");
	    session.removeWidget(name + ":BubblePortrait");

	    TipBubble bubble;

	    if (simple) {
		bubble = new TipBubble(6000000, name + ":Bubble", text, style, 14,
			1, new Rectangle(36, 25));
		bubble.refresh();
		bubble.setLookupName(name);
		bubble.addAnimation(new Keyframe(0, 0, new Rectangle(-1000, -1000, 2000, 2000)));

		session.addWidget(bubble);
	    } else {
		// The last argument is true when duration is -1, the case with no timed visibility.
		bubble = new SpeechBubbleWidget(6000000, name + ":Bubble", text, style, 14, 1, new Rectangle(20, 20), game.getItemsById().get(unitType), game.getSound(), null, duration == -1);
		bubble.setLookupName(name);
		bubble.addAnimation(new Keyframe(0, 0, new Rectangle(-1000, -1000, 2000, 2000)));
		bubble.setAnimated(true, 600);
		bubble.setHighlighted2(duration != -1);

		if (compact) {
		    bubble.setShift(0, 0);
		}

		session.addWidget(bubble);
		((SpeechBubbleWidget) bubble).ensurePortrait(1);
	    }

	    bubble.setUserDataText("BUBBLECLICK");

	    // Duration -1 leaves visibility untimed. Any other negative value, such as -2000 from
	    // isAllowed, shows the bubble for its absolute value, here 2000 ms, but skips the wait
	    // below.
	    if (duration != -1) {
		// a duration of 0 means: derive it from the text length
		if (duration == 0) {
		    // For example, 25 characters give 2000 + 80 * 25 = 4000 ms.
		    duration = 2000 + 80 * text.length();
		}

		bubble.updateVisibility(Math.abs(duration));

		bubble.setHighlighted2(!text.equals("Nicht jetzt!"));
	    }
	}

	// wake() can end the wait early. If shutdown ran, re-interrupting makes the script's next
	// blocking call throw InterruptedException.
	if (duration > 0) {
	    synchronized (lock) {
		lock.wait(duration);

		if (stopped) {
		    this.interrupt();
		}
	    }
	}
    }

    public void sayWithOptions(int duration, String name, String text, byte style, boolean simple)
	    throws InterruptedException {
	try {
	    speakAndWait(duration, name, text, style, simple, false);
	} catch (SkipException e) {
	}
    }

    /**
     * Removes each tracked arrow, then forgets them all.
     */
    public void removeArrows() {
	Iterator<String> keys = arrowKeys.iterator();

	while (keys.hasNext()) {
	    String key = keys.next();

	    session.removeWidget(key);
	}

	arrowKeys.clear();
    }

    /**
     * Removes the widget but leaves its name in arrowKeys.
     */
    public void hideArrow(String name) {
	session.removeWidget("ARROW" + name);
    }

    public void showArrow(String name, int x, int y) {
	try {
	    createArrow(name, null, x, y, false);
	} catch (SkipException e) {
	}
    }

    public void showArrowWithText(String name, String anchor) {
	try {
	    createArrow(name, anchor, 20, -50, false);
	} catch (SkipException e) {
	}
    }

    /**
     * The offset moves the arrow tip onto the point, so (100, 200) gives a keyframe at (120, 150).
     */
    public void showArrowAt(String name, String anchor, int x, int y) {
	try {
	    createArrow(name, anchor, x + 20, y - 50, false);
	} catch (SkipException e) {
	}
    }

    public void showArrowAtFlagged(String name, String anchor, int x, int y, boolean alternate) {
	try {
	    createArrow(name, anchor, x + 20, y - 50, alternate);
	} catch (SkipException e) {
	}
    }

    /**
     * Any arrow with the same name is replaced; alternate selects id 6000001 instead of 6000000.
     */
    public void createArrow(String name, String anchor, int x, int y, boolean alternate) {
	session.removeWidget("" + ("ARROW" + name));
	arrowKeys.add("" + ("ARROW" + name));

	ImageButton arrow = new ImageButton(6000000 + (alternate ? 1 : 0), "ARROW" + name,
		game.getSound().loadImage(
		"pics/smileywars/_interface/other/arrow_tut-sw_001.gif"),
		null, null, null);

	arrow.setAnchor(anchor);

	arrow.addAnimation(new Keyframe(x, y,
		new Rectangle(-100, -100, 200, 200)));

	session.addWidget(arrow);
    }

    /**
     * Wakes one waiter, which ends a pending speakAndWait early.
     */
    public void wake() {
	synchronized (lock) {
	    lock.notify();
	}
    }

    /**
     * once stores the flag in the one-shot map; otherwise it goes into the permanent map.
     */
    public void setFlag(String pattern, boolean allowed, boolean once) {
	try {
	    if (once) {
		localFlags.put(pattern, Boolean.valueOf(allowed));
	    } else {
		globalFlags.put(pattern, Boolean.valueOf(allowed));
	    }
	} catch (SkipException e) {
	}
    }

    public void setDefaultFlag(boolean allowed) {
	try {
	    // ".*" matches every action, so it acts as the permanent default. Patterns added after it
	    // win over it.
	    globalFlags.put(".*", Boolean.valueOf(allowed));
	} catch (SkipException e) {
	}
    }

    /**
     * A full reset: both maps are emptied before the default is set.
     */
    public void setLocalDefaultFlag(boolean allowed) {
	try {
	    localFlags.clear();
	    globalFlags.clear();
	    globalFlags.put(".*", Boolean.valueOf(allowed));
	} catch (SkipException e) {
	}
    }

    /**
     * Returns true unless a flag denies the action. On denial it shows a refusal bubble on the
     * widget named by the action for 2000 ms without blocking.
     */
    public boolean isAllowed(String action) {
	Boolean value = null;

	// the first matching one-shot flag is consumed
	for (Map.Entry<String, Boolean> entry : localFlags.entrySet()) {
	    if (!action.matches(entry.getKey())) {
		continue;
	    }

	    value = entry.getValue();
	    // Removing during the for-each is followed by break, so the iterator is never advanced
	    // again.
	    localFlags.remove(entry.getKey());
	    break;
	}

	// otherwise the last matching permanent flag decides
	if (value == null) {
	    for (Iterator<Map.Entry<String, Boolean>> itr = globalFlags.entrySet().iterator(); itr.hasNext();) {
		Map.Entry<String, Boolean> entry = itr.next();

		if (action.matches(entry.getKey())) {
		    value = entry.getValue();
		}
	    }
	}

	// No matching flag means the action is allowed.
	boolean flag = value == null || value;

	if (!flag) {
	    try {
		sayWithOptions(-2000, action, "Nicht jetzt!", (byte) 1, true);
	    } catch (InterruptedException ie) {
		// Restores the interrupt status, since this method cannot throw InterruptedException.
		Thread.currentThread().interrupt();
	    }
	}

	return flag;
    }

    /**
     * Sends a MISSION_ACTION message of type 2 with the given value as DATA1.
     */
    public void reportActionTwo(int data) {
	ConfigNode message = game.getWeather().createNode("MISSION_ACTION");
	message.putInt("ACTION_TYPE", 2);
	message.putValue("DATA1", data);
	game.getWorld().sendMessage(message);
    }

    /**
     * Same message as above, but of type 3.
     */
    public void reportActionThree(int data) {
	ConfigNode message = game.getWeather().createNode("MISSION_ACTION");
	message.putInt("ACTION_TYPE", 3);
	message.putValue("DATA1", data);
	game.getWorld().sendMessage(message);
    }

    public boolean isRunning() {
	return isAlive();
    }

    /**
     * stopped is set first, so a speakAndWait whose wait returns normally still interrupts the
     * thread.
     */
    public void shutdown() {
	try {
	    stopped = true;
	    interrupt();
	} catch (SkipException e) {
	}
    }
}
