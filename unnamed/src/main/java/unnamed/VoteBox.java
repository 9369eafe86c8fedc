package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The box of a running vote (SHOW_VOTEBOX) laid over a bingo sheet: the vote's text in its top box,
 * its images to click (a click sends VOTEBOX_IMAGE_CLICKED), the votes of each, the log line and the
 * time left. It follows the vote's messages (UPDATE_VOTEBOX: the votes, UPDATE_VOTEBOX_TIMEOUT, SET_VOTEBOX_LOG,
 * VOTEBOX_IMAGE_CLICKED_SUCCESS: the own vote counted, FINALIZE_VOTEBOX: the end) through its loader;
 * the sheet's BingoManager repaints it after each. The boxes take the theme's colors (LinkedPropertyListener).
 * A native component, so that the sheet's scene, which repaints itself all the time, does not paint over it.
 */
public class VoteBox extends Canvas implements MessageListener {

    static final String[] MESSAGES = { "UPDATE_VOTEBOX", "UPDATE_VOTEBOX_TIMEOUT", "SET_VOTEBOX_LOG", "VOTEBOX_IMAGE_CLICKED_SUCCESS",
            "FINALIZE_VOTEBOX" };
    /**
     * Width is max(260, GAP + n*(CELL+GAP)). Three images give 260 and five give 360. Height is
     * always 20+10+60+56 = 146.
     */
    private static final int CELL = 60, GAP = 10, TOP = 20;

    private final ImageLoader loader;
    private final MainWindow owner;
    private final ConfigNode message;
    private final VoteBarTheme theme;
    private final AnimatedImage[] images;
    private final int[] votes;
    private final ColorBox2 topBox, box;
    private final javax.swing.Timer clock;
    private String log = "";
    private long deadline;
    private int voted = -1;
    private boolean ended;

    public VoteBox(ImageLoader loader, MainWindow owner, ConfigNode message, VoteBarTheme theme) {
        this.loader = loader;
        this.owner = owner;
        this.message = message;
        this.theme = theme;
        Vector names = message.getVector("IMAGE");
        // With no IMAGE vector, the box has no images and keeps the minimum width.
        images = new AnimatedImage[names == null ? 0 : names.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = loader.loadImage((String) names.get(i), this);
        }
        votes = new int[images.length];
        // 1000L keeps the product in long arithmetic, so large timeouts do not overflow int.
        deadline = AppletUtils.millis() + 1000L * message.getInt("TIMEOUT_SECONDS");
        setFont(AppletUtils.getDefaultFont(true, false, 12));
        setSize(Math.max(260, GAP + images.length * (CELL + GAP)), TOP + GAP + CELL + 56);
        topBox = new ColorBox2(0, "votebox-top", null, getWidth(), TOP);
        box = new ColorBox2(0, "votebox", null, getWidth(), getHeight());
        LinkedPropertyListener style = new LinkedPropertyListener(this, topBox, box);
        addPropertyChangeListener(style);
        // Applies the theme colors once right away, without waiting for a property change.
        style.propertyChange(null);
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
        // Only an AppContext2 loader gets vote messages and can send clicks. With any other
        // loader, the box stays static.
        if (loader instanceof AppContext2) {
            ((AppContext2) loader).listenerRegistry.register(MESSAGES, this);
        }
        // the time left is drawn each second until the vote ends
        clock = new javax.swing.Timer(1000, e -> repaint());
        clock.start();
    }

    public static VoteBarTheme getTheme(VoteBox box) {
        return box.theme;
    }

    public ConfigNode getMessage() {
        return message;
    }

    /** A message of this vote (its channel) changes what the box shows; it goes on to the sheet's manager. */
    @Override
    public boolean onMessage(Payload payload) {
        ConfigNode update = (ConfigNode) payload;
        // Every path returns false, so other listeners still receive the message.
        if (!ChatFrame.matches(update, this)) {
            return false;
        }
        if (update.isType("UPDATE_VOTEBOX")) {
            Vector counts = update.getVector("COUNT");
            // Extra counts are ignored and missing counts leave the old numbers. A non-number
            // entry throws ClassCastException.
            for (int i = 0; counts != null && i < counts.size() && i < votes.length; i++) {
                votes[i] = ((Number) counts.get(i)).intValue();
            }
        } else if (update.isType("UPDATE_VOTEBOX_TIMEOUT")) {
            deadline = AppletUtils.millis() + 1000L * update.getInt("TIMEOUT_SECONDS");
        } else if (update.isType("SET_VOTEBOX_LOG")) {
            log = update.getString("TEXT");
        } else if (update.isType("VOTEBOX_IMAGE_CLICKED_SUCCESS")) {
            voted = update.getInt("INDEX");
        } else if (update.has("TEXT")) { // FINALIZE_VOTEBOX: its result
            log = update.getString("TEXT");
        }
        // The old value is null, so the change always fires.
        firePropertyChange("vote", null, update);
        return false;
    }

    /** The vote is over: no more clicks count, the box shows it. */
    public void endVote() {
        ended = true;
        clock.stop();
        repaint();
    }

    /** Taken off its sheet (REMOVE_VOTEBOX, a new vote): its clock stops. */
    @Override
    public void removeNotify() {
        clock.stop();
        super.removeNotify();
    }

    /** The place of the n-th image. */
    public Rectangle getImageBounds(int index) {
        return new Rectangle(GAP + index * (CELL + GAP), TOP + GAP, CELL, CELL);
    }

    /** A click on an image votes for it, once and while the vote runs. */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // voted changes only on VOTEBOX_IMAGE_CLICKED_SUCCESS, so every click before that sends
        // its own message.
        if (e.getID() == MouseEvent.MOUSE_CLICKED && !ended && voted < 0) {
            for (int i = 0; i < images.length; i++) {
                // Image cells do not overlap, so at most one index matches a point.
                if (getImageBounds(i).contains(e.getPoint()) && loader instanceof AppContext2) {
                    ConfigNode click = ((AppContext2) loader).messageFactory.createNode("VOTEBOX_IMAGE_CLICKED");
                    click.put("CHANNEL_NAME", message.getString("CHANNEL_NAME"));
                    click.put("INDEX", i);
                    ((AppContext2) loader).sendMessage(click);
                }
            }
        }
        super.processMouseEvent(e);
    }

    @Override
    public Dimension getPreferredSize() {
        return getSize();
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The full box is painted first and the top box over it.
        box.paintSelf(new GraphicsContext(g2, null, System.nanoTime()));
        topBox.paintSelf(new GraphicsContext(g2, null, System.nanoTime()));
        g.setFont(getFont());
        g.setColor(Color.white);
        g.drawString(message.has("TEXT") ? message.getString("TEXT") : "", 6, TOP - 5);
        long left = Math.max(0, deadline - AppletUtils.millis());
        // Rounds up to whole seconds: 1001 ms shows "2s" and 0 ms "0s". Past the deadline it shows
        // "0s" until endVote.
        String time = ended ? "beendet" : (left + 999) / 1000 + "s";
        g.drawString(time, getWidth() - 6 - g.getFontMetrics().stringWidth(time), TOP - 5);
        for (int i = 0; i < images.length; i++) {
            Rectangle b = getImageBounds(i);
            // The image voted for is filled with the theme's top box color.
            g.setColor(i == voted ? theme.getTopBoxBackgroundColor() : Color.white);
            g.fillRect(b.x, b.y, b.width, b.height);
            images[i].drawScaled(g, b.x, b.y, b.width, b.height, this);
            g.setColor(theme.getBoxBorderColor());
            g.drawRect(b.x, b.y, b.width - 1, b.height - 1);
            g.setColor(ended ? Color.gray : Color.black);
            g.drawString(String.valueOf(votes[i]), b.x + b.width / 2 - 3, b.y + b.height + 16);
        }
        g.setColor(ended ? Color.gray : Color.black);
        g.drawString(log == null ? "" : log, 6, getHeight() - 10);
    }
}
