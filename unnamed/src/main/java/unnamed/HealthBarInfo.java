/*
 * Paints a small health bar above a unit, plus a status badge and an optional mode number.
 * loadImages fills static image fields shared by every instance and must run before any paintSelf.
 * paintSelf chooses a border frame and overlay from the friendly and hostile flags, crops the bar
 * to the unit's count relative to its owner's total, and then picks a badge from the board cell's
 * marker and the unit's link names. Any exception during painting is printed and swallowed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class HealthBarInfo extends Sprite

{

    /**
     * Supplies the count, owner, position, links and mode that paintSelf reads.
     */
    private PathNode unit;

    private boolean friendly;

    private boolean hostile;

    /**
     * Looked up for the cell under the unit and for the marker attached to that cell's type.
     */
    private RenderListener board;

    /**
     * Eight frames are loaded, but paintSelf only indexes 0, 6 and 7, and drawFieldImage only
     * indexes 0.
     */
    private static AnimatedImage[] borderFrames;

    private static AnimatedImage meField;

    private static AnimatedImage[] fieldFrames;

    private static AnimatedImage bonusStunField;

    private static AnimatedImage stunField;

    private static AnimatedImage bonusField;

    /**
     * Offsets that place the status badge to the right of the bar and slightly above it.
     */
    private static final int barOffsetX = 46;

    private static final int barOffsetY = -9;

    /**
     * Anchor point that every drawing position is computed from.
     */
    private static final int centerX = 32;

    private static final int centerY = 32;

    /**
     * paintSelf indexes these arrays directly, so calling it before this method throws, and the
     * exception is only printed.
     */
    public static void loadImages(ClientContext context)

    {

        borderFrames = new AnimatedImage[8];

        for (int ii = 0; ii < borderFrames.length; ii++) {

            borderFrames[ii] = context.loadImage(

                    "pics/smileywars/healthbar-field_new_" + ii + ".gif");

        }

        // Overlays matched to border frames 0, 6 and 7 through field indexes 0, 1 and 2.
        fieldFrames = new AnimatedImage[3];

        fieldFrames[0] = context.loadImage(

                "pics/smileywars/healthbar-border_0.gif");

        fieldFrames[1] = context.loadImage(

                "pics/smileywars/healthbar-border_6.gif");

        fieldFrames[2] = context.loadImage(

                "pics/smileywars/healthbar-border_7.gif");

        meField = context.loadImage("pics/smileywars/healthbar-field_empty_new.png");

        bonusStunField = context.loadImage("pics/smileywars/me-field.png");

        stunField = context.loadImage("pics/smileywars/enemy-field.png");

        bonusField = context.loadImage("pics/smileywars/friend-field.png");

    }

    public HealthBarInfo(int serial, PathNode unit, boolean friendly, boolean hostile,

                         RenderListener board)

    {

        // The sprite's name is the unit's serial followed by ":Info", for example "12:Info".
        super(serial, unit.getSerial() + ":Info");

        this.unit = unit;

        this.friendly = friendly;

        this.hostile = hostile;

        this.board = board;

    }

    /**
     * Only the flag changes here; the next paintSelf reads it to choose the frame and overlay.
     */
    public void setFriendly(boolean f)

    {

        try {

            friendly = f;

            return;

        } catch (RenderException e) {

            return;

        }

    }

    @Override
    public void paintSelf(GraphicsContext context)

    {

        try {

            Graphics2D g = context.getGraphics();

            // A count of zero or less draws nothing at all.
            if (unit.getCount() > 0) {

                double ratio = (double) unit.getCount() /

                               unit.getOwner().getTotal();

                int frame = 0;

                int field = 0;

                // Friendly gives frame 0 and field 0, whatever the hostile flag says; neither flag
                // gives 6 and 1; hostile but not friendly gives 7 and 2.
                if (!hostile && !friendly) {

                    frame = 6;

                    field = 1;

                } else if (!friendly) {

                    frame = 7;

                    field = 2;

                }

                ImageObserver o1 = context.getDrawableObserver(

                        borderFrames[frame]);

                int maxWidth = borderFrames[frame].getWidth(o1);

                // filled part of the bar, proportional to the remaining count

                int actualWidth = (int) ((maxWidth - 4) * ratio);

                ImageObserver o = context.getDrawableObserver(

                        borderFrames[frame]);

                ImageObserver meObserver = context.getDrawableObserver(meField);

                // The empty field is drawn first as the backdrop, centred horizontally on centerX.
                g.drawImage(meField.getDisplayImage(), -meField.getWidth(meObserver) /

                                                       2 + centerX, centerY - 6, meObserver);

                // Copies source columns 0 to actualWidth into a destination of the same width, so
                // the bar is cropped rather than scaled; with maxWidth 60 and ratio 0.25, 14
                // columns are shown.
                g.drawImage(borderFrames[frame].getDisplayImage(),

                            -borderFrames[frame].getWidth(o) / 2 + centerX,

                            centerY - 6,

                            -borderFrames[frame].getWidth(o) / 2 + actualWidth + centerX,

                            borderFrames[frame].getHeight(o) - 6 + centerY,

                            0,

                            0,

                            actualWidth,

                            borderFrames[frame].getHeight(o),

                            o);

                // The overlay is drawn last, aligned with the left edge of the empty field.
                g.drawImage(fieldFrames[field].getDisplayImage(),

                            -meField.getWidth(meObserver) / 2 + centerX,

                            centerY - 6,

                            context.getDrawableObserver(fieldFrames[field]));

                boolean hasBonus = false;

                boolean hasStun = false;

                Tile cell = board.getCellAt(unit.getPosition());

                if (cell != null) {

                    ByteListHolder type = board.getMarker(cell.type);

                    // A marker whose values contain the owner's tier counts as a bonus.
                    if ((type != null) && (type.values.contains(unit.getOwner().getTier()))) {

                        hasBonus = true;

                    }

                }

                // AttackBonus sets the bonus flag, Stunned and Dot both set the stun flag, and
                // other names are ignored.
                for (Descriptor2 d : unit.getLinks()) {

                    if (d.name.equals("AttackBonus")) {

                        hasBonus = true;

                    } else if (d.name.equals("Stunned")) {

                        hasStun = true;

                    } else if (d.name.equals("Dot")) {

                        hasStun = true;

                    }

                }

                // When neither flag is set, no badge is drawn.
                if ((hasBonus) && (!hasStun)) {

                    drawFieldImage(context, g, 0, bonusField);

                } else if ((hasBonus) && (hasStun)) {

                    drawFieldImage(context, g, 0, bonusStunField);

                } else if ((!hasBonus) && (hasStun)) {

                    drawFieldImage(context, g, 0, stunField);

                }

                // A non-negative mode is drawn in parentheses left of the bar, for example "(2)".
                if (unit.getMode() >= 0) {

                    g.setFont(AppletUtils.getDefaultFont(false, false, 10));

                    ImageObserver o2 = context.getDrawableObserver(borderFrames[frame]);

                    g.setColor(Color.WHITE);

                    g.drawString("(" + unit.getMode() + ")",

                                 -borderFrames[frame].getWidth(o2) / 2 - 8 + centerX, centerY - 5);

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Centres the image on a point shifted by the bar offsets and by half the width of the chosen
     * border frame; frame only selects that width. Example: a 10×10 image with a 60-pixel frame
     * lands at x = 2−5−30+46+32 = 45, y = 2−5−9+32 = 20.
     */
    private final void drawFieldImage(GraphicsContext context, Graphics2D g, int frame, AnimatedImage image)

    {

        try {

            ImageObserver o = context.getDrawableObserver(image);

            g.drawImage(image.getDisplayImage(),

                        2 - image.getWidth(o) / 2 - borderFrames[frame].getWidth(o) / 2 +

                        barOffsetX + centerX,

                        2 -

                        image.getHeight(o) / 2 + barOffsetY + centerY,

                        o);

            return;

        } catch (RenderException e) {

            return;

        }

    }

    /**
     * The widget size is fixed at 65 by 45, whatever the images measure.
     */
    @Override
    public int getWidgetWidth()

    {

        return 65;

    }

    @Override
    public int getWidgetHeight() {

        return 45;

    }

    /**
     * Registers the border frames, the empty field and the three badge images.
     */
    @Override
    public void collectImages(Set names) {

        collectAll(names, borderFrames);

        collectOne(names, meField);

        collectOne(names, bonusStunField);

        collectOne(names, stunField);

        collectOne(names, bonusField);

    }

}
