/*
 * Paints a resizable bordered box out of nine tiles: four corners, a top edge, a bottom edge, two
 * side edges and a center. loadTiles must run before any instance paints or collects images,
 * because the tile arrays are static and shared, and both paintSelf and collectImages read them
 * directly. paintSelf draws the corners first, then stretches the center tile over the interior,
 * then repeats the edge tiles in segments along the widget's width and height.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Set;

public class ReliefBox extends Sprite {
    /**
     * In each array, index 0 is the left tile, index 1 the middle tile and index 2 the right tile.
     */
    private static AnimatedImage[] topTiles;
    private static AnimatedImage[] sideTiles;
    private static AnimatedImage[] bottomTiles;
    private int widgetWidth;
    private int widgetHeight;

    /**
     * Later calls return early once all three arrays exist; if any one of them is null, all nine
     * tiles are loaded again.
     */
    public static void loadTiles(IconSource b){
        if(topTiles != null && sideTiles != null && bottomTiles != null){
            return;
        }
        AnimatedImage[] d = new AnimatedImage[3];
        topTiles = d;
        d = new AnimatedImage[3];
        sideTiles = d;
        d = new AnimatedImage[3];
        bottomTiles = d;

        AnimatedImage tile;
        //Top
        d = topTiles;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tl.png");
        d[0] = tile;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tc.png");
        d[1] = tile;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_tr.png");
        d[2] = tile;
        //Side
        d = sideTiles;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cl.png");
        d[0] = tile;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cc.png");
        d[1] = tile;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_cr.png");
        d[2] = tile;
        //Bottom
        d = bottomTiles;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_bl.png");
        d[0] = tile;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_bc.png");
        d[1] = tile;
        tile = b.findIcon("pics/smileywars/_interface/boxes-n-bubbles/reliefbox_br.png");
        d[2] = tile;

    }

    public ReliefBox(int i, String s, int widgetWidth, int widgetHeight) {
        super(i, s);
        this.widgetWidth = widgetWidth;
        this.widgetHeight = widgetHeight;
    }

    @Override
    public void collectImages(Set set) {
        // If loadTiles has not run, these arrays are null and Arrays.asList throws
        // NullPointerException.
        set.addAll(Arrays.asList(topTiles));
        set.addAll(Arrays.asList(sideTiles));
        set.addAll(Arrays.asList(bottomTiles));
    }

    @Override
    public void paintSelf(GraphicsContext context) {
        Graphics2D d = context.getGraphics();
        //draw corners
        ImageObserver observer = context.getDrawableObserver(topTiles[0]);
        d.drawImage(topTiles[0].getDisplayImage(), 0, 0, observer);
        observer = context.getDrawableObserver(topTiles[2]);
        // Corners are assumed to be 8 by 8 pixels, so the right and bottom ones sit 8 pixels in
        // from widgetWidth and widgetHeight.
        d.drawImage(topTiles[2].getDisplayImage(), widgetWidth-8, 0, observer);
        observer = context.getDrawableObserver(bottomTiles[0]);
        d.drawImage(bottomTiles[0].getDisplayImage(), 0, widgetHeight-8, observer);
        observer = context.getDrawableObserver(bottomTiles[2]);
        d.drawImage(bottomTiles[2].getDisplayImage(), widgetWidth-8, widgetHeight-8, observer);

        //draw center
        observer = context.getDrawableObserver(sideTiles[1]);
        // Unlike the edges, the center tile is scaled to fill the interior rather than repeated.
        // For a 100 by 60 widget, it covers 84 by 44 pixels starting at (8,8).
        d.drawImage(sideTiles[1].getDisplayImage(), 8,8, widgetWidth-16, widgetHeight-16, observer);
        //draw lines
        int i = 64;
        int subWidth;
        // Segments are at most 63 pixels wide, and the last one is cut down to end at
        // widgetWidth-8. Example: for widgetWidth 100, the loop draws 63 pixels at x=8, then 21
        // pixels at x=71, then stops at x=134.
        for(int w4 = 8; w4 < widgetWidth-8; w4 += 63){
            //Do segments
            subWidth = (w4+63 < widgetWidth-8)?63:(widgetWidth - 8 - w4);
            //top
            observer = context.getDrawableObserver(topTiles[1]);
            // The source rectangle is trimmed to subWidth, so a short final segment shows the left
            // part of the tile rather than a squeezed copy.
            d.drawImage(topTiles[1].getDisplayImage(), w4, 0, w4+subWidth, 8, 0, 0, subWidth, 8, observer);
            //bottom
            observer = context.getDrawableObserver(bottomTiles[1]);
            d.drawImage(bottomTiles[1].getDisplayImage(), w4, widgetHeight-8, w4+subWidth, widgetHeight, 0, 0, subWidth, 8, observer);
        }
        //Draw vertical lines
        for(int h3 = 8; h3 < widgetHeight-8; h3 += i){
            //Do segments
            subWidth = (h3+i < widgetHeight-8)?i:(widgetHeight - 8 - h3);
            //left
            observer = context.getDrawableObserver(sideTiles[0]);
            d.drawImage(sideTiles[0].getDisplayImage(), 0, h3, 8, h3+subWidth, 0, 0, 8, i, observer);
            //right
            observer = context.getDrawableObserver(sideTiles[2]);
            d.drawImage(sideTiles[2].getDisplayImage(), widgetWidth-8, h3, widgetWidth, h3+subWidth, 0, 0, 8, i, observer);
        }
    }

    public int getWidgetWidth() {
        return this.widgetWidth;
    }

    public int getWidgetHeight() {
        return this.widgetHeight;
    }
}
