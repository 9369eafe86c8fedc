/*
 * A sprite that draws one AnimatedImage repeatedly as a grid of columns by rows, with extra pixel
 * gaps between tiles. paintSelf walks the grid from the last tile back to the first, while the
 * reported width and height are the tile size times the counts, without the gaps. The optional tag
 * is what getUserData returns, and collectImages reports the single source image.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Set;

public class TiledImage extends Sprite
{
    private AnimatedImage imageSource;
    private int columns;
    private int rows;
    private int spacingX;
    private int spacingY;
    private String tag;

    public TiledImage(int depth, String name, AnimatedImage image, int columns, int rows, int spacingX, int spacingY)
    {
        this(depth, name, image, columns, rows, spacingX, spacingY, null);
    }

    public TiledImage(int depth, String name, AnimatedImage image, int columns, int rows, int spacingX, int spacingY, String tag)
    {
        super(depth, name);
        imageSource = image;
        this.columns = columns;
        this.rows = rows;
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.tag = tag;
    }

    @Override
    public void paintSelf(GraphicsContext context)
    {
        try {
            ImageObserver observer = context.getDrawableObserver(imageSource);
            // Tiles go bottom-right to top-left; each tile's origin is index times tile size plus
            // index times spacing, so tile width 20, spacingX 4 and x 2 give 40 + 8 = 48.
            int y = rows - 1;
            while (y >= 0) {
                int x = columns - 1;
                while (x >= 0) {
                    int x0 = x * imageSource.getWidth(observer);
                    int y0 = y * imageSource.getHeight(observer);
                    // Graphics and the display image are fetched anew for every tile rather than
                    // once per paint.
                    Graphics2D g = context.getGraphics();
                    Image image = imageSource.getDisplayImage();
                    g.drawImage(image, x0 += spacingX * x, y0 += spacingY * y, observer);
                    --x;
                }
                --y;
            }
        }
        catch (ThrottleException e) {
        }
    }

    @Override
    public int getWidgetWidth()
    {
        try {
            // Uses a null observer and leaves out spacing: 3 columns of 20-pixel tiles give 60
            // whatever spacingX is.
            return imageSource.getWidth(null) * columns;
        }
        catch (ThrottleException e) {
            return 0;
        }
    }

    @Override
    public int getWidgetHeight()
    {
        try {
            return imageSource.getHeight(null) * rows;
        }
        catch (ThrottleException e) {
            return 0;
        }
    }

    public int getSpacingX()
    {
        return spacingX;
    }

    public int getSpacingY()
    {
        return spacingY;
    }

    public void setSpacingX(int spacingX)
    {
        try {
            this.spacingX = spacingX;
        }
        catch (ThrottleException e) {
        }
    }

    public void setSpacingY(int spacingY)
    {
        try {
            this.spacingY = spacingY;
        }
        catch (ThrottleException e) {
        }
    }

    @Override
    public Object getUserData()
    {
        // Returns the tag, which is null when the seven-argument constructor was used.
        return tag;
    }

    @Override
    public void collectImages(Set set)
    {
        try {
            this.collectOne(set, imageSource);
        }
        catch (ThrottleException e) {
        }
    }
}
