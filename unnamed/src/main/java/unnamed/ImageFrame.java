/*
 * Draws an AnimatedImage's current display image inside a two-pixel frame: a black outer rectangle
 * and a white inner one, with the image inset by two pixels. The reported widget size adds four
 * pixels to each image dimension so the frame fits, and collectImages adds this frame's one image
 * to the caller's set.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

public class ImageFrame
extends Sprite {
    private AnimatedImage image;
    private int imageWidth;
    private int imageHeight;

    public ImageFrame(int depth, String name, AnimatedImage animatedImage, int imageWidth, int imageHeight) {
        super(depth, name);
        this.image = animatedImage;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void paintSelf(GraphicsContext graphicsContext) {
        Graphics2D graphics2D = graphicsContext.getGraphics();
        // The parent is passed as the ImageObserver, so it is notified as the image data arrives.
        graphics2D.drawImage(this.image.getDisplayImage(), 2, 2, this.imageWidth, this.imageHeight, this.getParent());
        graphics2D.setColor(Color.BLACK);
        // drawRect covers width plus one pixels, so for imageWidth 10 the outer line spans x 0 to
        // 13 (the full widget width of 14), the inner spans 1 to 12, and the image spans 2 to 11.
        graphics2D.drawRect(0, 0, this.imageWidth + 3, this.imageHeight + 3);
        graphics2D.setColor(Color.WHITE);
        graphics2D.drawRect(1, 1, this.imageWidth + 1, this.imageHeight + 1);
    }

    @Override
    public int getWidgetWidth() {
        return this.imageWidth + 4;
    }

    @Override
    public int getWidgetHeight() {
        return this.imageHeight + 4;
    }

    @Override
    public void collectImages(Set set) {
        this.collectOne(set, this.image);
    }
}
