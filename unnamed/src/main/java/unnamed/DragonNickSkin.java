/*
 * Renders a nickname in one of two styles, chosen by whether the parameter stored under the render
 * context's key equals "gold". The constructor loads two looping backgrounds and four coloured
 * icons through the context, all observed by the same HyperList. configure must supply the
 * parameter map before any paint hook runs, because getParam dereferences it directly. paintShadow
 * draws a background 28 pixels above the text baseline, paint draws the styled text, and
 * paintForeground draws the icon named by the same parameter.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class DragonNickSkin implements Renderer{
    private AppContext2 context;
    private HyperList hyperList;
    private Map<String, String> params;

    private AnimatedImage bg, bgGold;
    private Map<String, AnimatedImage> icons = new HashMap<>();
    public DragonNickSkin(AppContext2 context, HyperList hyperList){
        this.context = context;
        this.hyperList = hyperList;
        bg = context.loadImage("pics/features/dragon-nick/dragon-nick_bg-loop.png", hyperList);
        bgGold = context.loadImage("pics/features/dragon-nick/dragon-nick_gold_bg-loop.png", hyperList);
        // The icon map keys are these four names; paintForeground looks the parameter value up
        // here, so any other value finds no image.
        for(String icon: new String[] {"green", "blue", "red", "gold"}){
            icons.put(icon, context.loadImage("pics/features/dragon-nick/dragon_" + icon + ".gif", hyperList));
        }
    }

    @Override
    public void configure(Map<String, String> params){
        try {
            this.params = params;
        } catch (ImageException e) {
        }
    }

    private final String getParam(String key){
        try{
            return this.params.get(key);
        }catch (ImageException e){
        }
        return null;
    }

    @Override
    public boolean paint(Graphics g, Renderer.RenderContext rc) {
        if("gold".equals(getParam(rc.key))){

            Color gradColor1 = new Color(255,252,194);
            Color gradColor2 = new Color(235,220,35);
            Color glowColor = new Color(255,255,255, 40);

            Color shadowColor = new Color(0,68,132);
            Color textColor = new Color(0,0,0,0);

            FontMetrics fm = g.getFontMetrics();
            int y = rc.y;

            // Cyclic vertical gradient that repeats every quarter of the font height; a 16-pixel
            // font gives 4-pixel bands from pale to deep yellow.
            GradientPaint gradientPaint = new GradientPaint(0, y, gradColor1, 0, y + fm.getHeight()/4, gradColor2 , true);

            // The text colour passed here has alpha 0; the visible letters come from the gradient
            // drawString below.
            TextDrawing.drawStyledText(g, rc, textColor, true, 0, glowColor, 3, shadowColor, 1);
            Graphics2D gr2 = (Graphics2D)g;
            // Saves the previous paint and restores it after drawing, so later drawing on the same
            // Graphics is not filled with the gradient.
            Paint oldPaint = gr2.getPaint();
            gr2.setPaint(gradientPaint);
            g.drawString(rc.text, rc.x, rc.y);

            gr2.setPaint(oldPaint);
        }else{
            Color textColor = new Color(39,18,0);
            Color gradientPaint = new Color(255, 233, 52, 25);
            Color orangeColor = new Color(239,90,39);

            TextDrawing.drawStyledText(g, rc, textColor, true, 0, gradientPaint, 3, orangeColor, 1);
        }

        // Widens the bounds to the text width plus 4 and shifts both rc.x and bounds.x left by 4;
        // for example, text 50 wide gives a width of 54. The width check means the shift happens
        // once rather than on every repaint, as long as the text width stays the same.
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(rc.text);
        if(rc.bounds.width != w + 4){
            rc.bounds.width = w + 4;
            rc.x -= 4;
            rc.bounds.x = rc.bounds.x - 4;
        }
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, Renderer.RenderContext rc) {
        return false;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, Renderer.RenderContext rc) {
        return false;
    }

    @Override
    public boolean paintForeground(Graphics g, Renderer.RenderContext rc) {
        String icon = getParam(rc.key);
        AnimatedImage iconImg = icons.get(icon);
        // Draws the icon 4 left of the text origin and 25 above it; unlike the other paint hooks,
        // this one returns true.
        iconImg.drawAt(g, rc.x - 4, rc.y - 25, hyperList);
        return true;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean paintShadow(Graphics g, Renderer.RenderContext rc) {
        try{
            // Uses the same gold test as paint to pick the matching background, drawn at the text
            // x and 28 above its y; an ImageException from drawing is ignored.
            if("gold".equals(getParam(rc.key))){
                bgGold.drawAt(g, rc.x, rc.y - 28, hyperList);
            }else {
                bg.drawAt(g, rc.x, rc.y - 28, hyperList);
            }

        }catch (ImageException e){
        }
        return false;
    }
}
