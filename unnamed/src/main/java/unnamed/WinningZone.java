/*
 * Game sprite that draws a winning-zone picture: a default image, or a variant image picked by a
 * BytePair2 value. It is drawn at offset (-4,-18) and reports a fixed 75x65 size. changeVariant
 * only swaps the picture, while setVariant also records the variant that getVariant returns; a
 * null variant restores the default picture. A GameStateError in any of these is swallowed,
 * leaving the previous state.
 */
package unnamed;

import java.util.Set;

public class WinningZone extends Sprite {
    private AnimatedImage image;
    private BytePair2 variant;

    public WinningZone(int id, String name, ClientContext context) {
        super(id, name);
        this.image = context.loadImage("pics/smileywars/gameobjects/winning_zone_003b.gif");
    }

    @Override
    public synchronized void paintSelf(GraphicsContext context) {
        try {
            context.getGraphics().drawImage(this.image.getDisplayImage(), -4, -18, context.getDrawableObserver(this.image));
        }
        catch (GameStateError e) {
        }

    }

    @Override
    public int getWidgetWidth() {
        return 75;
    }

    @Override
    public int getWidgetHeight() {
        return 65;
    }

    public synchronized void changeVariant(BytePair2 newVariant, ClientContext context) {
        try {
            if (newVariant != null) {
                // The variant value is appended to the file name, so value v loads
                // winning_zone_003b_v.gif.
                this.image = context.loadImage("pics/smileywars/gameobjects/winning_zone_003b_" + newVariant.value + ".gif");
            }
            else {
                this.image = context.loadImage("pics/smileywars/gameobjects/winning_zone_003b.gif");
            }
        }
        catch (GameStateError e) {
        }

    }

    public synchronized void setVariant(BytePair2 newVariant, ClientContext context, boolean flag) {
        try {
            if (newVariant != null) {
                this.image = context.loadImage("pics/smileywars/gameobjects/winning_zone_003b_" + newVariant.value + ".gif");
            }
            else {
                this.image = context.loadImage("pics/smileywars/gameobjects/winning_zone_003b.gif");
            }

            // Recorded only after the load succeeds; if loading throws GameStateError, both image
            // and variant keep their old values.
            this.variant = newVariant;
        }
        catch (GameStateError e) {
        }

    }

    @Override
    public void collectImages(Set images) {
        try {
            // Adds the current picture to the set through the inherited helper.
            this.collectOne(images, this.image);
        }
        catch (GameStateError e) {
        }

    }

    public BytePair2 getVariant() {
        return this.variant;
    }
}
