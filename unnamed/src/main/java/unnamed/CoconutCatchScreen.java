/*
 * Runs a coconut-clicking minigame inside a chat frame. A seeded backlog of distinct coconut ids
 * is drained one at a time by drawBackground, which spawns a falling sprite for each id. A press
 * on a coconut sprite removes it, floats a "+1" text and records its id. submitCollected sends the
 * recorded ids as a COCONUT_COLLECT node and reschedules itself while the widget is alive. A
 * JOIN_GROUP property change that retitles the client disposes the screen.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

/**
 * Minigame in which falling coconuts are clicked to collect them.
 */
public class CoconutCatchScreen
	extends ChatComponent
	implements MouseListener, PropertyChangeListener
{
	/**
	 * Divisor for the spawn reserve and the fall speed, and nextInt(difficulty / 2) needs a
	 * positive bound, so it must be at least 2.
	 */
	private int difficulty ;
	/**
	 * Start time plus duration; once it has passed, drawBackground spawns nothing more.
	 */
	private long endTime ;
	private int clickCount = 0 ;
	private boolean paused = false ;
	private String channelName ;
	/**
	 * Spawn spacing is measured from this time.
	 */
	private long lastSpawnTime ;
	/**
	 * Ids not yet spawned, kept in insertion order so the first is always taken next.
	 */
	private final LinkedHashSet<Integer> fallingIds = new LinkedHashSet<Integer>() ;
	/**
	 * Seeded from the server's seed, so the same seed yields the same id backlog.
	 */
	private final Random random ;
	/**
	 * Ids clicked since the last send; this set is replaced on every send.
	 */
	private Set<Integer> collectedIds = new LinkedHashSet<Integer>() ;
	public int score = 0 ;
	/**
	 * Subtracted from a coconut's start y to give its horizontal drift.
	 */
	private final static int MIDPOINT = 250 ;
	private final static String IMAGE_DIR = "pics/features/catch-the-coconut/" ;
	private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) ;
	
	
	/** Kept here: the menu registry holds its listeners weakly. */
	private static MessageListener starter ;

	/**
	 * A COCONUT_START message {CHANNEL_NAME, SEED, DURATION, SIZE, DIFFICULTY} of the server opens
	 * the game in its channel's window; the caught coconuts go back as COCONUT_COLLECT.
	 */
	public static void register(AppContext2 host)
	{
		// Handles COCONUT_START and returns whether a frame for the named channel exists.
		starter = message -> {
			ConfigNode m = (ConfigNode) message ;
			ChatFrame frame = host.getChatFrame(m.getString("CHANNEL_NAME")) ;
			if (frame != null)
				frame.getTextLabel().addWidget(new CoconutCatchScreen(frame, host, frame.getTextLabel(), m.getInt("SEED"),
						m.getInt("DURATION"), m.getInt("SIZE"), m.getInt("DIFFICULTY"))) ;
			return frame != null ;
		} ;
		host.getMenu().register(new Object[] {"COCONUT_START"}, starter) ;
	}

	public CoconutCatchScreen(MainWindow client, ClientContext client2, Container parent, int seed, int duration, int size, int difficulty)
	{
		super(client, client2, parent, new Hashtable(), 10000) ;
		this.difficulty = difficulty ;
		this.channelName = client.getTitle() ;
		
		// Lets propertyChange dispose this screen when its client joins another group.
		AppContext2.propertySupport.addPropertyChangeListener("JOIN_GROUP", this) ;
		setVisible(true) ;
		
		// set up canvas
		canvas.setLocked(true) ;
		canvas.setListener(this) ;
		canvas.setFocusable(false) ;
		canvas.setAutoRepaint(true) ;
		canvas.setLineCount(count()) ;
		canvas.setGap(100) ;
		
		// bg image
		int repeat = 2 ;
		TiledImage img = new TiledImage(-10, "bgRightRepeat", client2.findIcon(IMAGE_DIR + "ft_coconut_channel-bg_rep.jpg"), repeat, 1, 0, 0) ;
		canvas.addSprite(img) ;
		// With repeat 2 the tiled background's keyframe x is 800 + 1600 - 1 = 2399.
		img.addStep(new Keyframe((800 + repeat * 800) - 1, 300)) ;
		
		//bgBox
		HoverImage bgBox = new HoverImage(-11, "bgBox", client2.findIcon(IMAGE_DIR + "ft_coconut_channel-bg_01.jpg"), null, null, null) ;
		canvas.addSprite(bgBox) ;
		bgBox.addStep(new Keyframe(400, 300)) ;
		
		//bgFlag
		HoverImage bgFlag = new HoverImage(-10, "bgFlag1", client2.findIcon(IMAGE_DIR + "ft_coconut_channel-flag.png"), null, null, null) ;
		canvas.addSprite(bgFlag) ;
		bgFlag.addStep(new Keyframe(750, 360)) ;
		
		//bgFlag2 (hover)
		HoverImage bgFlag2 = new HoverImage(-9, "bgFlag2", client2.findIcon(IMAGE_DIR + "ft_coconut_channel-flag-over.gif"), null, null, null) ;
		canvas.addSprite(bgFlag2) ;
		bgFlag2.addStep(new Keyframe(750, 360)) ;
		
		//bgBoat
		HoverImage bgBoat = new HoverImage(-8, "bgBoat", client2.findIcon(IMAGE_DIR + "coconut_channel-bg_boot.png"), null, null, null) ;
		canvas.addSprite(bgBoat) ;
		int y = 385 ;
		// The boat starts at x -30, moves to 700 over duration, then eases out to 800 over
		// duration / 3.5 (60000 gives 17142).
		bgBoat.addStep(new Keyframe(-30, y)) ;
		bgBoat.addStep(new Keyframe(duration, 700, y)) ;
		bgBoat.addStep(new Keyframe((int)(duration / 3.5), 800, y).setInterpolator(new EaseOutQuadratic())) ;
		
		//bgBox front
		HoverImage bgBoxF = new HoverImage(-6, "bgBoxFront", client2.findIcon(IMAGE_DIR + "ft_coconut_channel-bg_02.png"), null, null, null) ;
		canvas.addSprite(bgBoxF) ;
		bgBoxF.addStep(new Keyframe(400, 300)) ;
		
		//bgBottom
		HoverImage bgBottom = new HoverImage(10, "bgBottom", client2.findIcon(IMAGE_DIR + "ft_coconut_channel-bg_header.png"), null, null, null) ;
		canvas.addSprite(bgBottom) ;
		bgBottom.addStep(new Keyframe(400, 550)) ;
		
		// make falling coconuts
		random = new Random(seed + 42) ;
		// The loop body runs at least once, and duplicate ids are absorbed by the set until size
		// distinct ids exist.
		do
			fallingIds.add(Math.abs(random.nextInt())) ;
		while (fallingIds.size() < size) ;
		
		lastSpawnTime = System.currentTimeMillis() ;
		endTime = lastSpawnTime + duration ;
		// The first call has nothing to send but starts the periodic resubmit chain.
		submitCollected() ;
	}
	
	/**
	 * Swaps in a fresh set before sending, so ids clicked afterwards go into the next batch.
	 */
	private final void submitCollected()
	{
		// if there's anything to send
		if (!collectedIds.isEmpty())
		{
			// start a fresh set, then send the collected ids
			Set<Integer> collected = collectedIds ;
			collectedIds = new LinkedHashSet<Integer>() ;
			ConfigNode node = host.getCurrentScreen().createNode("COCONUT_COLLECT") ;
			node.setAttribute("CHANNEL_NAME", getClient().getTitle()) ;
			for (int i : collected)
				node.addAttribute("COCONUT_ID", i) ;
			host.showScreen(node) ;
		}
		
		// submit again later
		if (isAlive())
			((AppContext2) host).taskQueue.submit(new DelayedTask(2000, new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Re-enters submitCollected, which schedules the next run as long as the
						// widget is alive.
						runSubmit(CoconutCatchScreen.this) ;
					}
					catch (TaskException ex)
					{
						// no further submits are scheduled
					}
				}
			})) ;
		
	}
	
	@Override
	public void drawBackground(Graphics g, int w, int h, ImageObserver obs)
	{
		long now = System.currentTimeMillis() ;
		
		// if game already done
		long timeRemaining = endTime - now ;
		if (timeRemaining < 0)
			return ;
		
		// dont go negative
		if (timeRemaining < 0)
			timeRemaining = 0 ;
		
		// keep time in reserve for the last coconuts to fall
		long timePerPlayerMax = 600000 / difficulty + 1000 ;
		timeRemaining = timeRemaining - timePerPlayerMax ;
		// An empty backlog hides the widget.
		if (fallingIds.size() <= 0)
		{
			setVisible(false) ;
			return ;
		}
		
		// if time to spawn a coconut
		long timeBetweenMovements = timeRemaining / fallingIds.size() ;
		if (lastSpawnTime + timeBetweenMovements < now)
		{
			lastSpawnTime = now ;
			
			// pull out a new one from the backlog
			int coconutId = fallingIds.iterator().next() ;
			fallingIds.remove(coconutId) ;
			
			// make a coconut fall
			HoverImage c = new HoverImage(0, "coconut" + coconutId, host.findIcon(IMAGE_DIR + "coconut_falling-coconut.png"), host.findIcon(IMAGE_DIR + "coconut_falling-coconut_hover.png"), null, "coconut" + coconutId) ;
			c.setCursor(handCursor) ;
			c.setEventListener(this) ;
			c.setUserData("coconut" + coconutId) ;
			canvas.addSprite(c) ;
			// pick some props
			int fudge = 25 ;
			int margin = 20 ;
			int x = 0 ;
			int width = 800 ;
			int height = 600 ;
			int startX = random.nextInt(width) + x ;
			int startY = random.nextInt(500) ;
			// Horizontal drift; startY 100 gives -150.
			int midpoint = startY - MIDPOINT ;
			
			// fudge if needed
			if (startX + midpoint - margin < 0 || startX + midpoint + margin > width)
				midpoint = -midpoint ;
			
			// scale down randomly
			float scale = 0.7f ;
			// Scale is drawn from 0.7 up to, but not including, 1.0.
			scale = scale + (1.0f * random.nextFloat() * (1.0f - scale)) ;
			// Vertical scale follows the drift; drift 150 gives -150 / 600 / 4 = -0.0625.
			float scaleY = 1f * -midpoint / height / 4f ;
			c.addStep(new Keyframe(0, startX, -20, scale, scaleY, 0xff, false)) ;
			
			// fall time shrinks with difficulty, with some randomness
			int speedBonus = 1000 ;
			int fallDistance = (height + (x << 1)) * speedBonus ;
			int speed = difficulty + random.nextInt(difficulty / 2) ;
			// The shift binds after the division; difficulty 100 with speed 125 gives 600000 /
			// (125 - 25) = 6000, doubled to 12000.
			int timeTotal = fallDistance / (speed - difficulty / 4) << 1 ;
			
			c.addStep(new Keyframe(timeTotal, startX + midpoint, height - fudge, scale, scaleY, 0xff, true)) ;
		}
	}


	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand() ;
		
		// The "close" command disposes the widget.
		if (cmd.equals("close"))
			dispose() ;
	}
	
	@Override
	public void onResize(int oldW, int oldH, int newW, int newH)
	{
		// determine which state to be in
		Sprite arrows = canvas.getSprite("arrows") ;
		
		// Only width changes move the arrows.
		if (newW == oldW)
			return ;
		
		// Below 800 wide the arrow group is created if needed and moved to the right edge;
		// otherwise any existing group gets a ShapeRule step.
		if (newW < 800)
		{
			// createa lil pickets
			if (arrows == null)
			{
				int i = 1 ;
				arrows = canvas.createItem("arrows") ;
				// Eight arrows with y = i * 60 + 30, running from 90 to 510.
				for (; i < 9 ; i++)
				{
					HoverImage arrowDown = new HoverImage(1000, "arrow" + i, host.findIcon("pics/arrow_fc_short.png"), host.findIcon("pics/arrow_fc_short.png"), null, null) ;
					canvas.queueSprite(arrowDown) ;
					arrowDown.setLookupName("arrows") ;
					arrowDown.addStep(new Keyframe(0, (i * 600) / 10 + 30)) ;
				}
				// The queued arrows are flushed together once all eight are built.
				canvas.flushQueue() ;
			}
			arrows.getScale() ;
			// Moves the group to x newW - 30 over 250.
			arrows.addStep(new Keyframe(250, newW - 30, 0)) ;
		}
		else
		{
			if (arrows != null)
			{
				arrows.getScale() ;
				arrows.addStep(new ShapeRule(250, 0, false)) ;
			}
		}
	}
	
	@Override
	public void paintImage(Graphics g, int w, int h, ImageObserver obs)
	{}

	@Override
	public void drawForeground(Graphics g, int w, int h, ImageObserver obs)
	{}

	@Override
	public int getWidgetWidth()
	{
		return super.getWidgetWidth() ;
	}
	
	@Override
	public int getWidgetHeight()
	{
		return super.getWidgetHeight() ;
	}

	@Override
	public void mouseClicked(MouseEvent ev)
	{}

	@Override
	public void mousePressed(MouseEvent ev)
	{
		// the canvas hands its owner every press too, with itself as the source: a coconut's own press has the coconut
		if (!(ev.getSource() instanceof Sprite))
			return ;
		clickCount = clickCount + 1 ;
		Sprite clicked = (Sprite) ev.getSource() ;
		
        // Only sprites whose parent is the canvas are counted as collected.
        if (clicked.getParent() == canvas)
		{
			canvas.removeSprite(clicked) ;
			// animate sucker out
			TextSpan text = new TextSpan("hit" + clicked.getName(), 10, "+1", null, 24, 1, Color.BLACK, Color.WHITE, 0, 0) ;
			canvas.addSprite(text) ;
			Point2D center = clicked.getCenter() ;
			text.addStep(new Keyframe((int)center.getX(), (int)center.getY())) ;
			text.addStep(new Keyframe(500, (int)center.getX(), (int)center.getY() - 50)) ;
			text.addStep(new Keyframe(500, (int)center.getX(), (int)center.getY() - 100, 0, true)) ;
			
			// add the collected id
			int coconutId = Integer.parseInt(clicked.getName().substring("coconut".length())) ;
			collectedIds.add(coconutId) ;
			
		}
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{}

	@Override
	public void mouseEntered(MouseEvent ev)
	{}

	@Override
	public void mouseExited(MouseEvent ev)
	{}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Disposes only when this screen's own client joined and its title no longer matches the
		// channel captured at construction.
		if ("JOIN_GROUP".equals(evt.getPropertyName()) && getClient() == evt.getNewValue() && !channelName.equals(getClient().getTitle()))
			dispose() ;
	}

	@Override
	public String getWidgetName()
	{
		return "Coconut" ;
	}

    /**
     * Static entry the scheduled task uses to run the next submit.
     */
    public static void runSubmit(CoconutCatchScreen screen)
    {
        screen.submitCollected();
    }
}
