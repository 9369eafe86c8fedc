/*
 * Places a TextLabel2 inside a host component as a widget configured from an attribute table. The
 * constructor reads size, preferred size, fixed position, margins and a detach flag, then builds
 * the label, sizes and attaches its panel, and fills it with text. paintRegion draws that panel
 * clipped to the widget rectangle and translated so the panel paints from its own origin. The
 * widget reports its preferred size and uses the detach flag as its enabled state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Текстовое поле в игре
 */
public class TextPanel extends CachedImage {

    private Component owner;
    private TextLabel2 textArea;

    private int width, height, preferredWidth, preferredHeight, posX, posY, marginX, marginY;
    private boolean detach;

    public TextPanel(ClientContext w, Component owner, Hashtable attrs){
        super(w, attrs, readZIndex(attrs));
        this.owner = owner;
        width = getIntOr("width", 100);
        height = getIntOr("height", 100);
        preferredWidth = getIntOr("w", width);
        preferredHeight = getIntOr("h", height);
        // Integer.MAX_VALUE marks an unset position, so paintRegion keeps the caller's coordinate
        // for that axis.
        posX = getIntOr("x", Integer.MAX_VALUE);
        posY = getIntOr("y", Integer.MAX_VALUE);
        marginX = getIntOr("mx", 0);
        marginY = getIntOr("my", 0);
        // Only a value of exactly 1 turns detach on.
        detach = getIntOr("detach", 0) == 1;

        textArea = new TextLabel2((AppContext2)w, 10, 100, true, true, false, null, null, null, false, false);
        textArea.panel.setSize(width, height);
        textArea.configure(true, false);
        textArea.panel.attachTo(owner);
        String text = (String)attrs.get("text");
        // When the owner is a TextLabel2, the owner's text for "textid" replaces the "text"
        // attribute; a missing id becomes the string "null" through concatenation.
        if(owner instanceof TextLabel2){
            String textid = "" + attrs.get("textid");
            String content = ((TextLabel2) owner).getTextById(textid);
            text = content;
        }
        if (null != text) textArea.setText(text);
    }

    /**
     * Any failure reading zindex, such as a missing key or a non-Integer value, falls back to 1.
     */
    private static int readZIndex(Hashtable attrs) {
        try{
            return (Integer) attrs.get("zindex");
        }catch(Exception e){}
        return 1;
    }

    @Override
    public void paintImage(Graphics g, int x, int y, ImageObserver obs) {
    }

    @Override
    public boolean paintRegion(Graphics g, int x, int y, int w, int h, ImageObserver obs) {

        Shape oldClip = g.getClip();
        // Margins shift the caller's position; for example, x 10 with mx 5 gives 15, but a fixed
        // posX of 40 overrides it and the margin then has no effect.
        x += marginX;
        y += marginY;

        int paintX = x;
        int paintY = y;

        if(posX != Integer.MAX_VALUE) paintX = posX;
        if(posY != Integer.MAX_VALUE) paintY = posY;


        Shape clip = AppletUtils.intersectShapes(oldClip, new Rectangle(paintX, paintY, width, height));
        // Paints when the intersection is null or covers some area; an empty intersection skips
        // painting entirely.
        if (clip==null || !clip.getBounds().isEmpty()) {
            g.setClip(clip);

            g.translate(paintX, paintY);

            try {

                textArea.panel.paint(g);
                // A magenta outline marks the widget bounds when the owner is editable or
                // AnimatedImage.debug is set.
                if((owner instanceof TextLabel2 && ((TextLabel2) owner).isEditable()) || AnimatedImage.debug){
                    g.setColor(Color.MAGENTA);
                    g.drawRect(0, 0, width - 1, height - 1);
                }
            } finally {
                // Restores the translation and clip even if painting throws, so the caller's
                // Graphics is left as it was.
                g.translate(-paintX, -paintY);
                g.setClip(oldClip);
            }

        }
        return false;
    }

    /**
     * Reports the w/h attributes, not the width and height used for painting and clipping.
     */
    @Override
    public int getWidgetHeight() {
        return preferredHeight;
    }

    @Override
    public int getWidgetWidth() {
        return preferredWidth;
    }

    @Override
    public boolean isEnabled() {
        return detach;
    }

    @Override
    public void dispose() {

    }

    @Override
    public String getWidgetName() {
        return "TextPanel";
    }

    public TextLabel2 getTextArea() {
        return textArea;
    }
}
