/*
 * Runs a timed overlay animation on a board: a walker image crosses the area from left to right,
 * trailed by a row of portraits spaced 67 pixels apart, each drawn with a hut. The constructor
 * loads portraits from params, sets a deadline 30 seconds plus 4 seconds per portrait after start,
 * and registers the layer as an event filter. addEntry extends both the row and the deadline.
 * paintRegion draws each frame and records where every portrait landed; the mouse handlers
 * hit-test those spots to show a hand cursor and send a "/w" command with the name.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Polonaise layer: a walker moves in from the left, followed by a row of
 * portraits, each drawn together with a hut.
 */
public class PolonaiseLayer extends CachedImage implements EventFilter {

	private static final long NANOS_PER_MILLI = 1000000; // This is 10^6!
	/**
	 * Set in the static block below to 10^9 ns, which makes initialDelay 30 seconds and stepDelay
	 * 4 seconds, both counted in nanoseconds.
	 */
	private static long NANOS_PER_SECOND;
	private static long initialDelay;
	private static long stepDelay;
    private static String walkerImagePath;
    /**
     * Three hut images, assigned by portrait index as i % 3.
     */
    private static String[] hutImagePaths;
    /**
     * The six values are read in pairs. Portrait i takes its hut x shift from index (2i) % 6 and
     * its y shift from (2i + 1) % 6, so the pattern repeats every three portraits.
     */
    private static int[] offsets;
    private AnimatedImage[] huts;
    private ChatFrame session;
    private String sessionKey;
    private long startTime;
    /**
     * Kept in the same time base as now(). It starts at startTime + initialDelay and grows by
     * stepDelay for each portrait.
     */
    private long deadline;
    /**
     * Guarded by synchronizing on the list itself in paintRegion, addEntry and nameAt.
     */
    public ArrayList<Portrait> portraits;
    private AnimatedImage walker;
    private TextLabel2 board;
    private AppContext2 appContext;
	static {
		try {
			NANOS_PER_SECOND = 1000 * NANOS_PER_MILLI;
			initialDelay = 30 * NANOS_PER_SECOND;
			stepDelay = 4 * NANOS_PER_SECOND;
	        walkerImagePath = "features/polonaise/ft_james-walk2.gif";
	        hutImagePaths = new String[] {
	            "features/polonaise/hut_01.png",
	            "features/polonaise/hut_02.png",
	            "features/polonaise/hut_03.png",
	        };
	        offsets = new int[] {
	        	-8, 0, -12, -1, -3, 2
	        };
		} catch (DataException5 ex) { }
	}

	public PolonaiseLayer(ClientContext context, Hashtable params, TextLabel2 board, ChatFrame session) {
		super(context, params, 2000);
        huts = new AnimatedImage[hutImagePaths.length];
        this.session = session;
        // The state id is captured now; paintRegion compares it with the session's current id on
        // every frame.
        sessionKey = session.getStateId();
        this.board = board;
        appContext = (AppContext2) context;
        startTime = now();
        deadline = startTime + initialDelay;
        portraits = new ArrayList();
        // The starter portrait is added first and addEntry only appends, so it always trails
        // closest behind the walker.
        String starter = (String) params.get("picstarter");
        Object nameStarter = params.get("namestarter");
        portraits.add(new Portrait(loadPic(starter), (String) nameStarter));
        // Each portrait adds 4 seconds. A starter plus pic0 and pic1 gives a deadline of start +
        // 30 + 3 * 4 = 42 seconds.
        deadline += stepDelay;
        // Stops at the first missing picN key or after 1000 entries. With pic0 and pic2 but no
        // pic1, only pic0 is loaded. A missing nameN leaves that portrait's name null.
        for (int i = 0; i < 1000; i++) {
        	Object picValue = params.get("pic" + i);
        	if (picValue == null) {
        		break;
        	}
        	String picPath = (String) picValue;
        	Object nameValue = params.get("name" + i);
        	portraits.add(new Portrait(loadPic(picPath), (String) nameValue));
            deadline += stepDelay;
        }
        walker = loadPic(walkerImagePath);
        for (int i = 0; i < hutImagePaths.length; i++) {
        	huts[i] = loadPic(hutImagePaths[i]);
        }
        // Registration comes last, after all portraits and images are loaded.
        board.getEventDispatcher().addFilter(this);
    }
	
    @Override
    public String getWidgetName() {
        return "Polonaise";
    }
    
    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
    
    @Override
    public void dispose() {
    	if (board.getEventDispatcher() != null) {
    		board.getEventDispatcher().removeFilter(this);
    	}
        // Moving the deadline to the present makes paintRegion return true as soon as now() passes
        // it.
        deadline = now();
    }
    
	@Override
    public void paintImage(Graphics graphics, int xPos, int yPos, ImageObserver observer) { }
	
	@Override
    public boolean paintRegion(Graphics graphics, int xPos, int yPos, int width, int height, ImageObserver observer) {
        // A null session or a changed state id returns true without drawing anything.
        if (session == null || !session.getStateId().equals(sessionKey)) {
            return true;
		}
        // The walker starts 80 pixels left of the area and travels width + 80 pixels. With width
        // 800 and a value of 0.5 from fractionSince, x = 0.5 * 880 - 80 = 360.
        int walkerInitialOffsetX = -80;
        // The 30-second nanosecond delay is passed on as 30000 milliseconds.
        long initialDelayMillis = initialDelay / NANOS_PER_MILLI;
        float travelSince = fractionSince(startTime, initialDelayMillis);
        int walkerFullTravelX = width - walkerInitialOffsetX;
        float walkerCurrentX = travelSince * walkerFullTravelX + walkerInitialOffsetX;
        cacheImage(walker.getDisplayImage());
        walker.drawAt(graphics, (int) walkerCurrentX, height - 72, observer);
        synchronized (portraits) {
            for (int i = 0; i < portraits.size(); i++) {
                // Portrait i sits (i + 1) * 67 pixels behind the walker. With the walker at 360,
                // portrait 0 is at 293 and portrait 1 at 226. Because 67 exceeds the 47-pixel box,
                // drawn portraits do not overlap.
                int x = (int) walkerCurrentX - ((i + 1) * 67);
                // Don't render the portrait if it is off screen
                if (x < -70 || x > width + 70) {
                    // A skipped portrait keeps the bounds from the last frame that drew it.
                    continue;
                }
                Portrait entry = portraits.get(i);
                AnimatedImage img = entry.getImage();
                cacheImage(img.getDisplayImage());
                int iX = x;
                int iY = height - 61;
                // draw pic
                int picSize = 47;
                TextLabel2.drawFrame(board, graphics, iX, iY, img, 2, 0, 2, Color.BLACK, Color.WHITE, new Dimension(picSize, picSize));
                TextLabel2.drawScaled(graphics, img, iX, iY, picSize, observer, new AnimatedImage.RenderOptions(observer));
                // This records where the portrait was drawn. nameAt hit-tests against these
                // bounds, so clickable areas follow the last painted frame.
                Portrait.moveEntry(entry, iX, iY);
                // draw hut
                AnimatedImage hut = huts[i % huts.length];
                cacheImage(hut.getDisplayImage());
                // For i = 1 the shifts are offsets[2] = -12 and offsets[3] = -1, so the hut goes
                // to x = iX - 12 and y = height - 79.
                hut.drawAt(graphics, iX + offsets[(i * 2) % offsets.length], height - (80 + offsets[(i * 2 + 1) % offsets.length]), observer);
            }
        }
        // Stays false while now() is at or before the deadline.
        return now() > deadline;
    }
	
	/**
	 * Appends a portrait built from the picjoin and namejoin params, placing it behind every
	 * earlier portrait. It adds 4 seconds to the deadline, just like a portrait loaded in the
	 * constructor.
	 */
	public void addEntry(Hashtable params) {
		String path = (String) params.get("picjoin");
		String name = (String) params.get("namejoin");
		synchronized (portraits) {
			portraits.add(new Portrait(loadPic(path), name));
		}
        deadline += stepDelay;
	}

	@Override
	public boolean acceptEvent(AWTEvent event) {
	    // Only a mouse event over a portrait with a non-null name returns true; every other event
	    // returns false.
	    if (event instanceof MouseEvent) {
	        MouseEvent me = (MouseEvent) event;
	        if (nameAt(me.getX(), me.getY()) != null) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Reads portraits under the same lock that paintRegion and addEntry take.
	 */
	private final String nameAt(int xPos, int yPos) {
		// Returns the name of the first portrait, in list order, whose bounds contain the point. A
		// portrait with a null name returns null, which callers treat as no hit.
		synchronized (portraits) {
		try {
		    Iterator it = portraits.iterator();
		    while (it.hasNext()) {
		        Portrait entry = (Portrait) it.next();
		        if (entry.contains(xPos, yPos)) {
		            return entry.getName();
		        }
		    }
		} catch (DataException5 ex) { }
		}
		return null;
	}
	
	@Override
	public void dispatchEvent(AWTEvent event) {
	    if (event instanceof MouseEvent) {
	        MouseEvent me = (MouseEvent) event;
	        String name = nameAt(me.getX(), me.getY());
	        if (name != null) {
	            // The hand cursor is set on every mouse event over a named portrait, plain motion
	            // included.
	            board.display.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	            // A click counts only as a left-button press with a positive click count. It sends
	            // "/w " plus the name through handleCommand.
	            boolean click = (me.getID() == MouseEvent.MOUSE_PRESSED)
	                    && (me.getButton() == MouseEvent.BUTTON1)
	                    && (me.getClickCount() > 0);
	            if (click) {
	                appContext.handleCommand(null, null, board.getParentWindow(), "/w " + name, false);
	            }
	        }
	    }
	}
	
	/**
	 * Pairs a loaded image with a display name and a 47 by 47 hit box. The box sits at 0,0 until
	 * the first paint moves it.
	 */
	private static class Portrait {

	    private final AnimatedImage image;
	    private final String name;
	    public Rectangle bounds;

	    public Portrait(AnimatedImage image, String name) {
	        this.image = image;
	        this.name = name;
	        this.bounds = new Rectangle(47, 47);
	    }

	    public AnimatedImage getImage() {
	        return image;
	    }

	    public String getName() {
	        return name;
	    }

	    private final void moveTo(int xPos, int yPos) {
	    	try {
	           bounds.setLocation(xPos, yPos);
	    	} catch (DataException5 ex) { }
	    }

	    public boolean contains(int xPos, int yPos) {
	    	try {
	            return bounds.contains(xPos, yPos);
	    	} catch (DataException5 ex) { }
	    	return false;
	    }

		public static void moveEntry(Portrait portrait, int iX, int iY) {
			try {
				portrait.moveTo(iX, iY);
			} catch (DataException5 ex) { }
		}

	}
	
}
