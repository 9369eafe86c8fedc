/*
 * Paints rows of tendril images into an area tied to a chat element. Each row is 22 pixels high
 * and holds two 128-pixel copies of one image, and the number of rows grows with a progression
 * value read from the attribute table. The constructor records the element's key and whether its
 * foreground is white, then loads one of two 14-image sets. Each paintImage call first checks that
 * the owner has finished loading and that the element still has the same key. It disposes when the
 * element has changed, otherwise it fills rows upward from the bottom of the area.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;

public class FlowerTendrils extends CachedImage
{

    /**
     * Cleared by dispose, after which every paintImage call disposes again and draws nothing.
     */
    private ChatFrame element;
    /**
     * True only when the foreground is the Color.WHITE instance itself, since it is compared by
     * reference; it selects the dark image set and the background fill.
     */
    private final boolean dark;
    /**
     * The element's key at construction; if the key differs at paint time, drawing stops for good.
     */
    private String baseKey;
    /**
     * Filled with 14 images: indices 0 to 8 are each shown once, and indices 9 to 13 repeat in a
     * cycle.
     */
    private final ArrayList<AnimatedImage> tendrilImages = new ArrayList<AnimatedImage>();
    private final int maxVisibleTendrils = 9;
    private final int cycleLength = 5;
    private final int tileHeight = 22;
    private final int tileWidth = 128;
    /**
     * Progression is clamped to this value and divided by it to get the fraction of rows drawn; a
     * progression of -1 ends drawing.
     */
    private final int progressionScale = 50;
    private int progression;
    private final ImageLoader owner;

    public FlowerTendrils( ClientContext game, Hashtable att, TextLabel2 p, ChatFrame elem, ImageLoader owner )
    {
        super( game, att, 6000 );
        this.owner = owner;
        this.element = elem;
        this.baseKey = element.getKey();
        // A non-numeric attribute makes parseInt throw from the constructor.
        this.progression = Integer.parseInt( getStringOr( "progression", "0" ) );
        this.dark = element.getForeground() == Color.WHITE;
        // Must come after dark is set, because loadImages reads it to pick the image set.
        this.loadImages();
    }

    @Override
    public boolean paintRegion( Graphics g, int rx, int ry, int rw, int rh, ImageObserver observer )
    {
        // Never paints a region; all drawing goes through paintImage.
        return false;
    }

    @Override
    public void paintImage( Graphics g, int imageWidth, int imageHeight, ImageObserver observer )
    {
        // Draws nothing until the owner has loaded; a null owner means there is nothing to wait
        // for.
        if ( owner != null && !owner.isLoaded() )
        {
            return;
        }

        if ( ( element == null ) || !element.getKey().equals( baseKey ) || ( progression == -1 ) )
        {
            dispose();
            return;
        }

        if ( dark )
        {
            g.setColor( Color.decode( "#623446" ) );
            g.fillRect( 0, 0, imageWidth, imageHeight );
        }

        // Clamped only from above, so the fraction below never exceeds 1.
        progression = Math.min( progression, progressionScale );

        // in welches Tile malen?
        double ceilHeight = imageHeight;
        // Rows needed to cover the height, counting a partial row: a height of 100 gives
        // ceil(4.545) = 5.
        int tileY = ( int ) Math.ceil( ceilHeight / tileHeight );

        // zu welchem Tile gehört der Eintrag?
        int tileEntry = tileY;
        double startImageInEntry = tileEntry - 1;

        // Tendrils einzeichnen
        double progressionPercent = ( double ) progression / progressionScale;
        double tendrilDepth = startImageInEntry * progressionPercent;
        // With a height of 100 and a progression of 25: 4 * 0.5 = 2.0, giving 3 rows; a
        // progression of 50 gives 4 + 1 = 5 rows, filling the area.
        int firstTendrilY = ( int ) tendrilDepth + 1;

        for ( int i = 0; i < firstTendrilY; i++ )
        {
            // Rows run from tileY - firstTendrilY to tileY - 1, so the block sits at the bottom;
            // in the example above they are rows 2, 3 and 4 at y 44, 66 and 88, and the last one
            // reaches past the height, to 110.
            int useTileY = tileY - firstTendrilY + i;

            if ( i < maxVisibleTendrils )
            {
                // von Anfang an
                int tendrilIndex = i;
                cacheImage( tendrilImages.get( tendrilIndex ).getDisplayImage() );
                // Each row shows the same image twice, side by side at x 0 and x 128, scaled to
                // 128 by 22.
                g.drawImage( tendrilImages.get( tendrilIndex ).getDisplayImage(), 0, useTileY * tileHeight, tileWidth, tileHeight, observer );
                g.drawImage( tendrilImages.get( tendrilIndex ).getDisplayImage(), tileWidth, useTileY * tileHeight, tileWidth, tileHeight, observer );
            }
            else
            {
                // wiederholend abspielen
                int tendrilIndex = ( i - maxVisibleTendrils ) % cycleLength + maxVisibleTendrils;
                // Only rows with i up to 14 are cached; later rows are drawn without caching.
                if ( i <= tendrilImages.size() )
                {
                    cacheImage( tendrilImages.get( tendrilIndex ).getDisplayImage() );
                }
                g.drawImage( tendrilImages.get( tendrilIndex ).getDisplayImage(), 0, useTileY * tileHeight, tileWidth, tileHeight, observer );
                g.drawImage( tendrilImages.get( tendrilIndex ).getDisplayImage(), tileWidth, useTileY * tileHeight, tileWidth, tileHeight, observer );
            }
        }
    }

    /**
     * Returns the table's value for key, or def when the key is absent.
     */
    public String getString( String key, String def, Hashtable att )
    {
        String rv = def;

        try
        {
            if ( att.containsKey( key ) )
            {
                rv = ( String ) att.get( key );
            }
        }
        catch ( Exception e )
        {
            // Any failure, such as a non-String value or a null table, falls back to def.
            rv = def;
        }
        return rv;
    }

    @Override
    public void dispose()
    {
        try
        {
            // Once cleared, the null check in paintImage stops all later drawing.
            element = null;
        }
        catch ( RenderException22 e )
        {
        }
    }

    @Override
    public int getWidgetHeight()
    {
        // Reports a zero size for both height and width.
        return 0;
    }

    @Override
    public int getWidgetWidth()
    {
        return 0;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public String getWidgetName()
    {
        return "flowertendrils";
    }

    /**
     * Images are added in stage order, because paintImage indexes them by position: nine single
     * stages followed by five looping ones.
     */
    private final void loadImages()
    {
        if ( dark )
        {
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe1_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe2_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe3_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe4_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe5_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe6_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe7_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe8_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe9_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10a_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10b_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10c_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10d_dunkel.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10e_dunkel.gif" ) );
        }
        else
        {
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe1_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe2_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe3_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe4_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe5_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe6_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe7_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe8_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe9_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10a_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10b_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10c_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10d_hell.gif" ) );
            tendrilImages.add( host.loadImage( "pics/features/blumenranken/stufe10e_hell.gif" ) );
        }
    }
}
