/*
 * Draws a beer case in the lower-right corner of the paint region and turns left-button presses on
 * it into a "/bier +drink" chat command. The constructor reads "endtime" and "nrBeers" from the
 * config, hides randomly chosen bottle slots for the missing beers and registers the widget as an
 * event filter. paintRegion draws the back image, the visible bottles and then the front image,
 * and moves the shared bounds rectangle to where the case landed. acceptEvent and dispatchEvent
 * test mouse positions against that rectangle, so clicks only hit after a paint has placed it.
 * dispose unregisters the filter and sets endTime to now, so the next paint returns true.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements a basic widget representing a beercase.
 */
public class BeerCaseWidget extends CachedImage implements EventFilter {

    /**
     * The hit rectangle always has this unscaled 185x160 size, whatever scale paintRegion uses.
     */
    private static final int CASE_WIDTH = 185;
    private static final int CASE_HEIGHT = 160;
    private static final int BOTTLE_OFFSET_X = 190;
    private static final int CASE_DEPTH = 202;
    private static final int CASE_OFFSET_Y = 178;

    private static final String BACK_IMAGE_PATH = "features/bierkasten/bierkasten_back.png";
    private static final String BOTTLE_IMAGE_PATH = "features/bierkasten/bierflasche.png";
    private static final String FRONT_IMAGE_PATH = "features/bierkasten/bierkasten_front.png";

    private static final int DEFAULT_BEERS = 20;

    /**
     * Bottle offsets in unscaled case coordinates, four rows of five; a list index is the slot
     * number stored in hiddenSlots.
     */
    private final List<Point> slots = new ArrayList<Point>();

    private TextLabel2 game;
    private ChatFrame chatFrame;
    private String sessionId;

    /**
     * Millisecond timestamp after which paintRegion returns true; a missing "endtime" gives 0, so
     * the first paint already returns true.
     */
    private long endTime;

    private int nrBeers;

    private AnimatedImage bottleImage;
    private AnimatedImage backImage;
    private AnimatedImage frontImage;

    private Rectangle bounds;

    /**
     * Indices of slots whose bottle is not drawn; it only grows, so bottles never come back.
     */
    private HashSet<Integer> hiddenSlots;

    /**
     * Instantiates the beercase widget.
     * 
     * @param host
     *            ClientContext
     * @param config
     *            Hashtable
     * @param game
     *            TextLabel2
     * @param chatFrame
     *            ChatFrame
     */
    @SuppressWarnings("unchecked")
    public BeerCaseWidget(ClientContext host, Hashtable config, TextLabel2 game, ChatFrame chatFrame) {
        super(host, config, 4000);

        // row 1
        slots.add(new Point(61, 9));
        slots.add(new Point(81, 17));
        slots.add(new Point(102, 26));
        slots.add(new Point(122, 34));
        slots.add(new Point(146, 44));

        // row 2
        slots.add(new Point(47, 23));
        slots.add(new Point(67, 31));
        slots.add(new Point(88, 40));
        slots.add(new Point(108, 48));
        slots.add(new Point(132, 58));

        // row 3
        slots.add(new Point(32, 35));
        slots.add(new Point(53, 44));
        slots.add(new Point(75, 54));
        slots.add(new Point(96, 63));
        slots.add(new Point(120, 75));

        // row 4
        slots.add(new Point(18, 46));
        slots.add(new Point(40, 57));
        slots.add(new Point(63, 68));
        slots.add(new Point(84, 76));
        slots.add(new Point(108, 88));

        this.game = game;

        this.chatFrame = chatFrame;
        // Captured once so paintRegion can tell when the chat frame has switched to another
        // session.
        this.sessionId = this.chatFrame.getSessionId();

        String timeout = getStringOr("endtime", "0");
        this.endTime = Long.parseLong(timeout);

        // A missing "nrBeers" means a full case of 20; a non-numeric value makes parseInt throw.
        this.nrBeers = Integer.parseInt(getStringOr("nrBeers", "" + DEFAULT_BEERS));

        bottleImage = loadPicFor(BOTTLE_IMAGE_PATH, game);
        backImage = loadPicFor(BACK_IMAGE_PATH, game);
        frontImage = loadPicFor(FRONT_IMAGE_PATH, game);

        bounds = new Rectangle();
        bounds.setSize(CASE_WIDTH, CASE_HEIGHT);

        // pick the slots of the bottles that should not be shown
        hiddenSlots = new HashSet<Integer>();
        if (nrBeers < DEFAULT_BEERS) {
            // Hides one slot per missing beer, so 17 beers hide 3 slots; the size guard stops at
            // 20 hidden slots for zero or negative counts, where pickFreeSlot could never find a
            // free slot.
            for (int i = 0; i < DEFAULT_BEERS - nrBeers && hiddenSlots.size() < slots.size(); i++) {
                int slot = pickFreeSlot();
                hiddenSlots.add(slot);
            }
        }

        // add as event filter
        game.getRegistry().register(this);
    }

    /**
     * Draws the beer case widget.
     */
    @Override
    public boolean paintRegion(Graphics g, int x, int y, int w, int h,
            ImageObserver observer) {
        // Draws only while the frame still has the session seen at construction; otherwise it
        // falls through and returns true.
        if (chatFrame != null && chatFrame.getSessionId().equals(sessionId)) {
            Graphics2D g2d = (Graphics2D) g;
            AffineTransform oldTransform = g2d.getTransform();
            double scale = 1;
            // When the smaller side is under 500 the scale falls linearly: w=300, h=600 gives size
            // 300, (300-250)=50, scale 0.75+0.25*50/250=0.8. The value is not clamped, so sides
            // under 250 give less than 0.75.
            if (w < 500 || h < 500) {
                /*
                 * adjust scale if the area is small.
                 */
                int size = w < h ? w : h;
                final int IDEAL_SIZE = 250;
                size = size - IDEAL_SIZE;
                final double MIN_QUALITY = 0.75;
                scale = MIN_QUALITY + ((1 - MIN_QUALITY) * size) / IDEAL_SIZE;
            }

            // Places the case from the right and bottom edges: with w=300 and scale 0.8, xbox =
            // 300-190*0.8 = 148.
            int xbox = (int) (w - BOTTLE_OFFSET_X * scale);
            int ybox = (int) (h - CASE_DEPTH * scale);

            // CASE_OFFSET_Y is 24 smaller than CASE_DEPTH, so in a ChatRoomPanel the case sits
            // lower by 24 scaled pixels.
            if (chatFrame instanceof ChatRoomPanel) {
                // in chat room panel, box is special case, align bottom
                ybox = (int) (h - CASE_OFFSET_Y * scale);
            }

            // Only the location follows the paint; the rectangle starts 5 pixels left of the drawn
            // case.
            bounds.setLocation(xbox - 5, ybox);

            // Translating before scaling keeps (0,0) at the case corner, so image and slot offsets
            // stay in unscaled coordinates.
            g2d.translate(xbox, ybox);
            g2d.scale(scale, scale);

            // case backside
            cacheImage(backImage.getDisplayImage());
            // The back is drawn first and the front last, so the front image covers the lower
            // parts of the bottles.
            backImage.drawAt(g, 0, 0, game);

            // bottles
            for (int i = 0; i < slots.size(); i++) {
                Point p = slots.get(i);
                if (!hiddenSlots.contains(i)) {
                    cacheImage(bottleImage.getDisplayImage());
                    bottleImage.drawAt(g, p.x, p.y, game);
                }
            }

            // case front
            cacheImage(frontImage.getDisplayImage());
            frontImage.drawAt(g, 0, 0, game);

            // Restores the caller's transform so later painting on the same Graphics is not
            // shifted or scaled.
            g2d.setTransform(oldTransform);

            return System.currentTimeMillis() > endTime;
        }
        // other session -> remove
        return true;
    }

    @Override
    public void dispose() {
        if (game.getRegistry() != null) {
            game.getRegistry().unregister(this);
        }
        // Moving endTime to now makes the next paintRegion report the widget as done.
        endTime = now();
    }

    @Override
    public boolean acceptEvent(AWTEvent e) {
        try {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                // Claims every mouse event inside the current bounds, so this widget receives it.
                return bounds.contains(me.getX(), me.getY());
            }
            return false;
        } catch (ConnectionPoolFailure ex) {
            return false;
        }
    }

    @Override
    public void dispatchEvent(AWTEvent event) {
        try {
            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;
                if (bounds.contains(me.getX(), me.getY())) {
                    game.textInput.getInputComponent().setCursor(
                            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    // A press of the first mouse button counts as a click; releases and moves only
                    // set the hand cursor.
                    boolean click = me.getID() == MouseEvent.MOUSE_PRESSED
                            && me.getButton() == 1 && me.getClickCount() > 0;
                    if (click) {
                        chatFrame.sendCommand("/bier +drink", false, false);
                    }
                }
            }
        } catch (ConnectionPoolFailure ex) {
        }
    }

    /**
     * Hides one more bottle when the number of beers dropped.
     */
    @SuppressWarnings("unchecked")
    public void applyConfig(Hashtable config) {
        // A missing "nrBeers" key makes parseInt throw. A drop from 15 to 12 still hides just one
        // slot, and a rise only updates the count.
        int newCount = Integer.parseInt((String) config.get("nrBeers"));
        if (newCount < nrBeers && hiddenSlots.size() < slots.size()) {
            int slot = pickFreeSlot();
            hiddenSlots.add(slot);
        }
        nrBeers = newCount;
    }

    /**
     * Picks a free slot for a bottle.
     * 
     * @return slot number
     */
    private final int pickFreeSlot() {
        // Rejection sampling: draws a random index from 0 to 19 until one is not hidden, so it
        // never returns when every slot is hidden; both callers check that first.
        int slot = (int) (Math.random() * slots.size());
        while (hiddenSlots.contains(slot)) {
            slot = (int) (Math.random() * slots.size());
        }
        return slot;
    }

    @Override
    public void paintImage(Graphics g, int x, int y, ImageObserver observer) {
    }

    /**
     * The widget reports no size of its own; paintRegion sizes and places the drawing from the
     * region it is given.
     */
    @Override
    public int getWidgetWidth() {
        return 0;
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getWidgetName() {
        return "BeerCase";
    }
}
