/*
 * Draws a nickname as a row of per-character images, then the rest of the line as plain text, and
 * writes the drawn width back into the render context. paint splits ctx.text into the key and what
 * follows it, rewrites each "<3" in the key as one marker character, and hands the characters to
 * drawEmoticons. drawEmoticons maps each character to an image file, draws it and advances x.
 * Images are loaded once per path into a static cache shared by all instances. The remaining
 * Renderer hooks do nothing and return false.
 */
package unnamed;

import base.HyperList;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

public class FireNickRenderer implements Renderer {

    private final AppContext2 context;
    private final HyperList list;
    private Component component;

    private static final String PIC_DIR = "pics/features/firenick/";
    private static final String PIC_SUFFIX = "...h_25.png";
    private static final String HEART_CODE = "<3";
    private static final String HEART_CHAR = ")";
    private static final int HEART = HEART_CHAR.charAt(0);
    private static final int SIZE = 25;
    /**
     * The cache is static, so all renderers share it. Each image is loaded with the component of
     * whichever instance asks for it first.
     */
    private static final HashMap<String, AnimatedImage> cache = new HashMap<>();

    private final AnimatedImage loadPic(String path) {
        if (!cache.containsKey(path)) {
            cache.put(path, context.loadImage(path, component));
        }

        return cache.get(path);
    }

    @Override
    public void configure(Map<String, String> settings) {
    }

    public FireNickRenderer(AppContext2 context, HyperList list) {
        this.context = context;
        this.list = list;
        component = list;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean paint(Graphics graphics, RenderContext ctx) {
        try {
            String text = ctx.text;
            // Everything after the key's length is taken as the trailing text, so text is expected
            // to begin with the key.
            String rest = text.substring(ctx.key.length());
            // "<3" becomes a single ')' so the heart needs only one image. A literal ')' in the
            // nick also maps to the heart image.
            String nick = ctx.key.replace(HEART_CODE, HEART_CHAR);
            char[] chars = nick.toCharArray();
            int width = drawEmoticons((Graphics2D) graphics, chars, rest, ctx);
            // Stores the measured width so the caller's bounds match what was drawn.
            if (ctx.bounds.width != width) {
                ctx.bounds.width = width;
            }

            return true;
        } catch (RenderException21 e) {
            return false;
        }
    }

    public int drawEmoticons(Graphics2D graphics, char[] chars, String rest, RenderContext ctx) {
        try {
            int x = ctx.x;

            for (int index = 0; index < chars.length; ++index) {
                char ch = chars[index];
                String name;
                // The file name comes from the char code: the heart marker gives "heart", and
                // codes under 100 get a leading 0. For example, 'A' (65) gives "065" and 'z' (122)
                // gives "122".
                if (ch == HEART) {
                    name = "heart";
                } else if (ch < 100) {
                    name = "0" + (int) ch;
                } else {
                    name = (int) ch + "";
                }

                String path = PIC_DIR + name + PIC_SUFFIX;
                AnimatedImage image = loadPic(path);
                int width = image.getWidth(component);
                // Falls back to 14 pixels when the image reports a width of 0.
                width = width == 0 ? 14 : width;
                String strip = "0,0," + width + "," + SIZE + ",32,0,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100,100";
                // The strip settings are rebuilt on every draw from the current width and SIZE.
                image.putString("imgstripev", strip);
                // Image tops sit at ctx.y − 18, which is SIZE 25 minus 7.
                image.drawAt(graphics, x, ctx.y - SIZE + 7, component);

                x += width;
            }

            // The text starts 3 pixels after the last image, on baseline ctx.y + 2.
            graphics.drawString(rest, x + 3, ctx.y - SIZE + 7 + SIZE - 5);
            x = graphics.getFontMetrics().stringWidth(rest) + 3 + x;
            // The returned width covers the images, the 3-pixel gap and the text. For example, two
            // 14-pixel images and 40 pixels of text give 71.
            return x - ctx.x;
        } catch (RenderException21 e) {
            // On failure the width is 0, and paint then stores that 0 in the bounds.
            return 0;
        }
    }

    @Override
    public boolean paintShadow(Graphics graphics, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintForeground(Graphics graphics, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics graphics, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics graphics, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

}
