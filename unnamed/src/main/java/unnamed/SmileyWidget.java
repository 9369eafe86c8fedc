/*
 * Draws a unit's smiley image once for each point its PathNode lays out, inside a 75×65 pixel box,
 * with an optional outlined "N×" counter badge on top. The constructor and updateImage choose the
 * image, and updateImage also picks the offset pair that shifts every drawn copy. updateImage
 * takes the image name from one of the owner's name arrays, chosen by mode and indexed by anchor,
 * and falls back to the base smiley whenever that name is empty, out of range or loads no image.
 * paintSelf and updateImage share the object's lock, so paintSelf never runs while updateImage has
 * image cleared to null.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.List;
import java.util.Set;

public class SmileyWidget extends Sprite {

    // Rendering mode constants
    public static final int MODE_BASE        = 0;
    /**
     * MODE_ANIMATED reads the owner's sound names when the unit is hovered and its label names
     * otherwise; the other modes read owners, menus, notes or variants.
     */
    public static final int MODE_ANIMATED    = 1;
    public static final int MODE_DIRECTIONAL = 2;
    public static final int MODE_VARIANT     = 3;
    public static final int MODE_STATE       = 4;
    public static final int MODE_ALT         = 5;

    private static final int DEFAULT_SIZE = 11;

    /**
     * Supplies the owner whose names and offsets choose the image, the layout points, the default
     * copy count and the enabled and hovered flags.
     */
    public PathNode unit;
    /**
     * Null when no smiley could be loaded; paintSelf then draws nothing.
     */
    public AnimatedImage image;
    /**
     * Drawn as the "N×" badge when positive; while fading is set, any value below 1 makes
     * paintSelf draw at quarter opacity.
     */
    private int counter = 0;
    private String label;
    private int mode = MODE_BASE;
    /**
     * Pixel shift {x, y} added to every drawn copy; updateImage replaces it with the array
     * matching the chosen image.
     */
    public int[] offset;
    private int anchor = Anchor4.BOTTOM_CENTER.getValue();
    /**
     * When non-null, overrides unit.computeMaxRows() as the number of copies to draw.
     */
    private Integer count = null;
    private boolean fading = false;

    /** Loads the smiley image of the unit's owner. */
    public SmileyWidget(int id, String name, PathNode unitIn, String labelIn, IconSource imageSource) {
        super(id, name);
        this.unit = unitIn;
        // The owner's hidden flag picks which folder the image is looked up in.
        this.image = loadSmiley(unitIn.getOwner().getName(), unitIn.getOwner().isHidden(), imageSource);
        if (image != null) {
            // Keeps a copy made with options (true, false), while updateImage's base mode copies
            // with (false, false).
            this.image = image.copyWithOptions(true, false);
        }
        // drawCountBadge calls addOffsets() again and uses its second entry to place the badge
        // vertically.
        this.offset = this.unit.getOwner().addOffsets();
        this.label = labelIn;
    }

    public static AnimatedImage loadSmiley(String name, boolean isHidden, IconSource imageSource) {
        // A LoadException6 from findIcon becomes null, so every caller must check the result for
        // null.
        try {
            // Example: name "x" with isHidden false looks up "pics/smileywars/smileys/x".
            return imageSource.findIcon((isHidden ? "pics/smileywars/_units/knuddels/" : "pics/smileywars/smileys/") + name);
        } catch (LoadException6 ex) {
            return null;
        }
    }

    public static AnimatedImage loadProjectile(NameGenerator unit, IconSource imageSource) {
        // There is no catch here, so a LoadException6 from findIcon reaches the caller.
        return imageSource.findIcon((unit.isHidden() ? "pics/smileywars/_units/projectiles/" : "pics/smileywars/smileys/") + unit.getBanner());
    }

    @Override public synchronized void paintSelf(GraphicsContext gc) {
        if (image == null) {
            return;
        }
        Graphics2D g = gc.getGraphics();
        // This quarter-opacity composite is set back to full opacity after the badge is drawn.
        if (fading && counter < 1) {
            try {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (getParent().isDebugMode()) {
            g.setColor(Color.RED);
            g.setStroke(new BasicStroke(2f));
            g.drawRect(0, 0, getWidgetWidth(), getWidgetHeight());
            g.drawLine(0, 0, getWidgetWidth(), getWidgetHeight());
            g.drawLine(0, getWidgetHeight(), getWidgetWidth(), 0);
        }
        // A count of zero or less returns before any image, mirroring or badge is drawn.
        Integer maxim = count;
        if (maxim == null) {
            maxim = unit.computeMaxRows();
        }
        if (maxim <= 0) {
            return; // no smileys to draw!
        }
        AffineTransform oldTform = g.getTransform();
        // Scaling by -1 and then translating by -75 maps x to 75 - x, flipping the drawing inside
        // the 75-pixel width: x 0 lands at 75 and x 75 lands at 0.
        if (image.getBoolean("mirror")) {
            AffineTransform trans = new AffineTransform(oldTform);
            trans.scale(-1, 1);
            trans.translate(-75, 0);
            g.setTransform(trans);
        }
        if (!unit.getEnabled() && mode == MODE_ANIMATED) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        }
        ImageObserver observ = gc.getDrawableObserver(image);
        List<Point> points = unit.layoutPoints(maxim);
        for (Point p : points) {
            // Each copy is centred horizontally on its point, with its top edge at the point's y.
            // Example: width 30, point (40, 10) and offset {2, -5} draw at (27, 5).
            g.drawImage(image.getDisplayImage(), p.x - image.getWidth(observ) / 2 + offset[0], p.y + offset[1], observ);
        }
        // The transform is restored before the badge is drawn, so the badge text is never
        // mirrored.
        g.setTransform(oldTform);
        if (counter > 0) {
            drawCountBadge(gc);
        }
        if (fading && counter < 1) {
            try {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a black outline as the text at the 24 shifts within two pixels of the centre, then the
     * white text over it at the centre.
     */
    private final void drawCountBadge(GraphicsContext gc) {
        Color white = Color.WHITE;
        Color color = Color.BLACK;
        Graphics2D g = gc.getGraphics();
        g.setFont(AppletUtils.getDefaultFont(true, false, 11));
        String str = counter + "×";
        float baseAlpha = gc.getAlpha();
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D bb = fm.getStringBounds(str, g);
        g.setColor(color);
        double x = 65 + bb.getHeight() / 2;
        int y = (int)x + 2;
        // Places the baseline from the owner's vertical offset. Example: an offset of 10 puts it
        // at y 32.
        y = -unit.getOwner().addOffsets()[1] + 42;
        // Centres the text on x 37, about half of the 75-pixel width; text wider than 74 pixels
        // starts at 0.
        int init = (int)(37 - bb.getWidth() / 2);
        if (init < 0) {
            init = 0;
        }
        // outline: draw the text shifted around the center with falling alpha
        for (int i = -2; i <= 2; i++) {
            for (int i2 = -2; i2 <= 2; i2++) {
                if ((i | i2) == 0) {
                    continue;
                }
                // Alpha falls off toward the corners. With base alpha 1, shifts along an axis get
                // 1/1.5 ≈ 0.67 and the (±2, ±2) corners get 1/5.5 ≈ 0.18.
                gc.setAlpha((baseAlpha * baseAlpha * baseAlpha) / (1.5f + Math.abs(i) * Math.abs(i2)));
                g.drawString(str, init + i, y + i2);
            }
        }
        // Base alpha is restored before the white text, so the text itself draws at the caller's
        // alpha.
        gc.setAlpha(baseAlpha);
        g.setColor(white);
        g.drawString(str, init, y);
    }

    /**
     * Fixed size; the mirror translate in paintSelf depends on this 75-pixel width.
     */
    @Override public int getWidgetWidth() {
        return 75;
    }

    @Override public int getWidgetHeight() {
        return 65;
    }

    @Override public Object getUserData() {
        return label;
    }

    public void increment() {
        try {
            counter++;
        } catch (LoadException6 ex) {
        }
    }

    public void decrement() {
        try {
            counter--;
        } catch (LoadException6 ex) {
        }
    }

    public synchronized void updateImage(int n, int anchorNum, IconSource imageSource, int freeze, boolean gray) {
        // Clearing image first means each branch's null check sees only what this call loaded.
        image = null;
        NameGenerator generator = unit.getOwner();
        if (anchorNum < 0)
            anchorNum = Anchor4.BOTTOM_CENTER.getValue();
        anchor = anchorNum;
        // For any n outside 0..5, image stays null and mode is unchanged, so nothing is drawn.
        switch(n) {
            case MODE_BASE: {
                image = loadSmiley(generator.getName(), unit.getOwner().isHidden(), imageSource);
                if (image != null) {
                    image = image.copyWithOptions(false, false);
                    // A negative freeze leaves the image's freeze setting unset.
                    if (freeze >= 0) {
                        image.putInt("freeze", freeze);
                    }
                    if (gray) {
                        image.putInt("gray", 1);
                    }
                    // Only the base mode starts the image, and only the base mode sets gray.
                    image.start(null);
                }
                // The base mode never recurses, so every fallback below ends here with mode set to
                // MODE_BASE.
                offset = generator.getChecks();
                mode = n;
                break;
            }
            case MODE_ANIMATED: {
                if (unit.getHovered()) {
                    // When the unit is hovered, image names come from the sounds array and offsets
                    // from getPixels.
                    final String[] sounds = generator.getSounds();
                    int anchorNum2 = resolveIndex(anchorNum, sounds.length);
                    if (sounds.length > anchorNum2) {
                        if (!"".equals(sounds[anchorNum2])) {
                            image = loadSmiley(generator.getSounds()[anchorNum2], unit.getOwner().isHidden(), imageSource);
                        }
                    }
                    if (image == null || image.getDisplayImage() == null) {
                        // This fallback passes the resolved index, so anchor ends as that index;
                        // the other branches pass the original anchorNum.
                        updateImage(0, anchorNum2, imageSource, freeze, gray);
                    } else {
                        offset = generator.getPixels()[anchorNum2];
                        mode = n;
                    }
                } else {
                    final String[] labels = generator.getLabels();
                    int anchorNum2 = resolveIndex(anchorNum, labels.length);
                    if (labels.length > anchorNum2) {
                        if (!labels[anchorNum2].equals("")) {
                            image = loadSmiley(generator.getLabels()[anchorNum2], unit.getOwner().isHidden(), imageSource);
                            if (image != null) {
                                // Here freeze is stored even when it is -1.
                                image.putInt("freeze", freeze);
                            }
                        }
                    }
                    if (image == null || image.getDisplayImage() == null) {
                        updateImage(0, anchorNum, imageSource, freeze, gray);
                    } else {
                        offset = generator.getMatrix()[anchorNum2];
                        mode = n;
                    }
                }
                break;
            }
            case MODE_DIRECTIONAL: {
                // Image names come from the owners array, and offsets from getTiles.
                int anchorNum2 = resolveIndex(anchorNum, generator.getOwners().length);
                if (generator.getOwners().length > anchorNum2) {
                    if (!"".equals(generator.getOwners()[anchorNum2])) {
                        image = loadSmiley(generator.getOwners()[anchorNum2], unit.getOwner().isHidden(), imageSource);
                    }
                }
                if (image == null || image.getDisplayImage() == null) {
                    updateImage(0, anchorNum, imageSource, freeze, gray);
                } else {
                    offset = generator.getTiles()[anchorNum2];
                    mode = n;
                }
                break;
            }
            case MODE_VARIANT: {
                // Image names come from the menus array, and offsets from getTable.
                int anchorNum2 = resolveIndex(anchorNum, generator.getMenus().length);
                if (generator.getMenus().length > anchorNum2) {
                    if (!"".equals(generator.getMenus()[anchorNum2])) {
                        image = loadSmiley(generator.getMenus()[anchorNum2], unit.getOwner().isHidden(), imageSource);
                    }
                }
                if (image == null || image.getDisplayImage() == null) {
                    updateImage(0, anchorNum, imageSource, freeze, gray);
                } else {
                    offset = generator.getTable()[anchorNum2];
                    mode = n;
                }
                break;
            }
            case MODE_STATE: {
                // A single notes name, not indexed by anchor, and the offset comes from getFrames.
                if (!"".equals(generator.getNotes())) {
                    image = loadSmiley(generator.getNotes(), unit.getOwner().isHidden(), imageSource);
                }
                if (image == null || image.getDisplayImage() == null) {
                    updateImage(0, anchorNum, imageSource, freeze, gray);
                } else {
                    offset = generator.getFrames();
                    mode = n;
                }
                break;
            }
            case MODE_ALT: {
                // Image names come from the variants array, and offsets from getLayers.
                int anchorNum2 = resolveIndex(anchorNum, generator.getMenus().length);
                if (generator.getVariants().length > anchorNum2) {
                    if (!generator.getVariants()[anchorNum2].equals("")) {
                        image = loadSmiley(generator.getVariants()[anchorNum2], unit.getOwner().isHidden(), imageSource);
                    }
                }
                if (image == null || image.getDisplayImage() == null) {
                    updateImage(0, anchorNum, imageSource, freeze, gray);
                } else {
                    offset = generator.getLayers()[anchorNum2];
                    mode = n;
                }
                break;
            }
        }
    }

    /** Maps the anchor to an image index when fewer than 8 images are available. */
    private final int resolveIndex(int anchorNum, int imageCount) {
        // With 8 or more images, the anchor value itself is used as the index.
        if (imageCount < 8) {
            anchorNum = Anchor4.fromValue(anchorNum).getIndex();
        }
        return anchorNum;
    }

    public void refresh(int state, IconSource input) {
        try {
            // Reloads the current mode for a new anchor, with freeze -1 (unset) and gray off.
            updateImage(mode, state, input, -1, false);
        } catch (LoadException6 ex) {
        }
    }

    public void setCounter(byte number) {
        try {
            counter = number;
        } catch (LoadException6 ex) {
        }
    }

    public void activate() {
        // Sets the counter to the owner's kind and turns on fading; a kind below 1 then draws
        // translucent, and above 0 shows the badge.
        counter = unit.getOwner().getKind();
        fading = true;
    }

    public int getCounter() {
        return counter;
    }

    public int getMode() {
        return mode;
    }

    public int getAlignment() {
        return anchor;
    }

    @Override public void collectImages(Set references) {
        try {
            // Adds only the current image, which may be null.
            collectOne(references, image);
        } catch (LoadException6 e) {
        }
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer number) {
        // Passing null restores the default copy count from unit.computeMaxRows().
        try {
            count = number;
        } catch (LoadException6 ex) {
        }
    }

    public int getLimit() {
        try {
            // Returns the owner's level, or 0 if reading it throws LoadException6.
            return unit.getOwner().getLevel();
        } catch (LoadException6 e) {
        }
        return 0;
    }
}
