package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * Top bar box of the reinforcements interface, drawn from tiled images
 */

public class ReinforcementTopBar extends Sprite
{
    private static AnimatedImage topCenterImage;
    private static AnimatedImage[] cornerImages = new AnimatedImage[2];
    private int widgetHeight;
    
    /**
     * Must be called before any instance is painted, since the images are shared static fields.
     */
    public static void loadImages(GameScreen screen)
    {
        topCenterImage = screen.loadImage("pics/smileywars/_interface/boxes-n-bubbles/box-topbar-reinforcement_cc.png");

        cornerImages[0] = screen.loadImage("pics/smileywars/_interface/boxes-n-bubbles/box-topbar-reinforcement_tc.png");
        cornerImages[1] = screen.loadImage("pics/smileywars/_interface/boxes-n-bubbles/box-topbar-reinforcement_bc.png");
    }
    
    
    public ReinforcementTopBar(int maxIndex, String label, int height)
    {
        super(maxIndex, label);
        
        widgetHeight = height;
    }    

    
    
    @Override
    public void paintSelf(GraphicsContext context)
    {
        Graphics2D g = context.getGraphics();
        
        ImageObserver centerObserver = context.getDrawableObserver(topCenterImage);
        
        // Keep tiling the center image until we reach the bottom
        for(int yPos = 26; yPos < widgetHeight - 13; yPos += 256)
        {
            int drawHeight = 256;
            // For example, with widgetHeight of 300 the loop covers 26 to 287: the first tile draws 256
            // rows, the second is cut to 5.
            if(yPos + 256 > widgetHeight - 13) 
            {
                // If this is the last piece then reduce the height of it so it draws to fill the bottom
                drawHeight = (widgetHeight - 13) - yPos;
            }
            
            int x1 = 0;
            int x2 = 92;
            
            int y1 = 0;
            int y2 = drawHeight;
            
            int x3 = x1 + 0;
            int x4 = x2 + 0;
            
            int y3 = yPos;
            int y4 = yPos + drawHeight;
        
            // Source and destination widths are both 92, so tiles are copied unscaled and only
            // cropped vertically.
            g.drawImage(topCenterImage.getDisplayImage(), x3, y3, x4, y4, x1, y1, x2, y2, centerObserver);
        }
        
        g.drawImage(cornerImages[0].getDisplayImage(), 0, 0, context.getDrawableObserver(cornerImages[0]));
        // The bottom cap is placed at widgetHeight minus 13, matching the end of the tiled strip.
        g.drawImage(cornerImages[1].getDisplayImage(), 0, widgetHeight - 13, context.getDrawableObserver(cornerImages[1]));
    }

    @Override
    public int getWidgetWidth()
    {
        // Fixed width equal to the tile width of 92 pixels.
        return 92;
    }

    @Override
    public int getWidgetHeight()
    {
        return widgetHeight;
    }

    @Override
    public void collectImages(Set set)
    {
        set.add(topCenterImage);

        set.add(cornerImages[0]);
        set.add(cornerImages[1]);
    }

    @Override
    public void setHeight(int h)
    {
        widgetHeight = h;
    }
}
