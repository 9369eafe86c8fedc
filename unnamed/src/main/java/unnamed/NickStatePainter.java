/*
 * Paints sprite frames around nickname text, chosen per entry by a "state:level" string. configure
 * parses each map value into a NickState, and paint and paintShadow later look that state up by
 * the RenderContext key, so configure must run before either. Sprite parts are loaded once per
 * state/level pair into spriteCache and checked for readiness on each paint. paintShadow draws the
 * images (head and tail for state 0, otherwise head, tiled middles and tail), while paint hands a
 * derived width to TextDrawing for the text; the other Renderer hooks return false.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

public class NickStatePainter implements Renderer
{
    private AppContext2 imageLoader;
    private HyperList observer;
    /**
     * Parsed states under the same keys as the configure map; null until configure first succeeds.
     */
    private Map<String,NickState> states;
    /**
     * One NickSprites per NickState key such as "1/5"; entries are created on first use and are
     * never replaced or removed.
     */
    private Map<String,NickSprites> spriteCache = new HashMap<>();
    public NickStatePainter(AppContext2 imageLoader, HyperList observer)
    {
        this.imageLoader = imageLoader;
        this.observer = observer;
    }
    @Override
    public void configure(Map<String,String> states)
    {
        // The new map is assigned only after every value has parsed, so an ImageLoadException2
        // leaves the previous states in place.
        try
        {
            Map<String,NickState> copy = new HashMap<>();
            for (String key : states.keySet())
            {
                copy.put(key, new NickState(states.get(key)));
            }
            this.states = copy;
        } catch (ImageLoadException2 e)
        {
        }
    }
    @Override
    public boolean paint(Graphics g, RenderContext data)
    {
        NickState state = this.states.get(data.key);
        // Returns true without drawing while any sprite part still lacks a positive size; data.key
        // must be present in the configured states.
        if (!ensureSprites(state))
        {
            return true;
        }
        NickSprites sprite = spriteCache.get(state.getKey());
        int nickWidth = sprite.measureWidth(g, data.text);
        // State 0 passes its constant head width, other states the halved surplus from
        // measureWidth, each to a different TextDrawing style.
        if (state.state == 0)
        {
            return TextDrawing.drawOffsetLabel(g, data, nickWidth);
        } else if (state.state == 1)
        {
            return TextDrawing.drawOutlinedColored(g, data, new Color(197, 254, 195, 255), true, nickWidth, new Color(0, 0, 0, 255), 1);
        } else
        {
            return TextDrawing.drawStyledText(g, data, new Color(255, 255, 255, 255), true, nickWidth, new Color(0, 0, 0, 255), 2, new Color(83, 184, 72, 255), 1);
        }
        
    }
    @Override
    public boolean paintOverlay(Graphics g, RenderContext data)
    {
        return false;
    }
    @Override
    public boolean isBlocking()
    {
        return false;
    }
    @Override
    public boolean paintForeground(Graphics g, RenderContext data)
    {
        return false;
    }
    @Override
    public boolean shouldPaint(Graphics g, RenderContext data)
    {
        return false;
    }
    @Override
    public boolean isDirty()
    {
        return false;
    }
    @Override
    public boolean isInteractive()
    {
        return false;
    }
    @Override
    public boolean paintShadow(Graphics g, RenderContext data)
    {
        NickState state = this.states.get(data.key);
        if (!ensureSprites(state))
        {
            return true;
        }
        NickSprites sprite = spriteCache.get(state.getKey());
        // State 0 has no middle part, so its two pieces are placed by position; other states tile
        // the middle to fit the text.
        if (state.state == 0)
        {
            drawLeftAligned(g, data, sprite);
        } else
        {
            drawStretched(g, data, sprite);
        }
        return false;
    }
    private final boolean ensureSprites(NickState state)
    {
        // A cached entry is reused even if its images were not ready, so later calls poll the same
        // images again.
        NickSprites cached = spriteCache.get(state.getKey());
        if (cached != null)
        {
            return cached.isReady();
        }
        NickSprites sprites = new NickSprites(state);
        spriteCache.put(state.getKey(), sprites);
        return sprites.isReady();
    }
    private final void drawLeftAligned(Graphics g, RenderContext data, NickSprites sprite)
    {
        FontMetrics fm = g.getFontMetrics();
        int nickWidth = fm.stringWidth(data.text);
        drawPart(g, data, sprite.state, sprite.head, data.x);
        // The tail's right edge lands at x + headWidth + text width + tailWidth: with x 100, text
        // 40, state 0 level 5 (13 and 13) and a 20-wide tail image, 100+40+13-20+13 = 146, so it
        // spans 146 to 166.
        nickWidth += data.x + sprite.state.getHeadWidth();
        nickWidth -= sprite.tail.getWidth(null);
        drawPart(g, data, sprite.state, sprite.tail, nickWidth + sprite.state.getTailWidth());
    }
    private final void drawStretched(Graphics g, RenderContext data, NickSprites sprite)
    {
        FontMetrics fm = g.getFontMetrics();
        int nickWidth = fm.stringWidth(data.text);
        // Example: text 50 wide, state 1 level 5 (head and tail constants 12), images 20, 8 and 20
        // wide give round((50+12+12-20-20)/8) = round(4.25) = 4 middle tiles.
        nickWidth = sprite.stretchedWidth(nickWidth);
        // Each drawPart returns the right edge of what it drew, chaining head, middles and tail
        // side by side.
        int posX = drawPart(g, data, sprite.state, sprite.head, data.x);
        for (int i = 0; i < nickWidth; i++)
        {
            posX = drawPart(g, data, sprite.state, sprite.middle, posX);
        }
        drawPart(g, data, sprite.state, sprite.tail, posX);
    }
    private final int drawPart(Graphics g, RenderContext data, NickState state, AnimatedImage image, int posX)
    {
        try
        {
            // Parts are lifted above data.y by the state's Y offset.
            g.drawImage(image.getDisplayImage(), posX, data.y - state.getOffsetY(), observer);
            return posX + image.getWidth(null);
        } catch (ImageLoadException2 e)
        {
            // On ImageLoadException2 the part is not drawn and 0 is returned as the next position.
            return 0;
        }
    }
    private class NickSprites
    {
        public NickSprites(NickState state)
        {
            this.state = state;
            // State 0 loads parts 1 and 2 as head and tail with no middle; other states load 1, 2
            // and 3 as head, middle and tail.
            this.head = loadPart(state, 1);
            if (state.state > 0)
            {
                this.middle = loadPart(state, 2);
                this.tail = loadPart(state, 3);
            } else
            {
                this.middle = null;
                this.tail = loadPart(state, 2);
            }
        }
        public boolean isReady()
        {
            // Each loaded part needs positive width and height; the absent middle of state 0 is
            // skipped.
            return (head.getWidth(null) > 0 && head.getHeight(null) > 0)
                    && (middle == null || (middle.getWidth(null) > 0 && middle.getHeight(null) > 0))
                    && (tail.getWidth(null) > 0 && tail.getHeight(null) > 0);
        }
        public int measureWidth(Graphics g, String text)
        {
            if (state.state == 0)
            {
                return state.getHeadWidth();
            } else
            {
                int head = this.head.getWidth(null);
                int middle = this.middle.getWidth(null);
                int tail = this.tail.getWidth(null);
                FontMetrics fm = g.getFontMetrics();
                int nameLength = fm.stringWidth(text);
                // Uses the same tile count as drawStretched, so the surplus matches the frame
                // paintShadow draws.
                int multiple = scaleValue(head, middle, tail, nameLength);
                // Surplus of the assembled sprite over the text, halved
                int newLength = head + multiple * middle + tail - nameLength;
                // For states 1 and 2 the integer quotient tailWidth/headWidth is 1 at both levels
                // (12/12, 11/9, 12/10, 10/8), so with the example sizes 20+4*8+20-50 = 22 gives
                // 11.
                return (int)(newLength / (2.0 * (state.getTailWidth() / state.getHeadWidth())));
            }
        }
        public int stretchedWidth(int nickWidth)
        {
            int head = this.head.getWidth(null);
            int middle = this.middle.getWidth(null);
            int tail = this.tail.getWidth(null);
            return scaleValue(head, middle, tail, nickWidth);
        }
        public int scaleValue(int head, int middle, int tail, int nickWidth)
        {
            // Widens the text by the state's head and tail constants, removes the real end-image
            // widths and rounds the rest to whole middle tiles; a negative remainder gives a
            // negative count, and then the loop draws no tiles.
            nickWidth += state.getHeadWidth();
            nickWidth += state.getTailWidth();
            nickWidth -= head;
            nickWidth -= tail;
            return (int)Math.round(nickWidth / (double)middle);
        }
        private final AnimatedImage loadPart(NickState state, int part)
        {
            StringBuilder fileName = new StringBuilder();
            // For state 0, level 5, part 2 this builds
            // "pics/features/ivy/nick_state_1_health_5_part_2.png"; the number in the name is
            // state plus one.
            fileName.append("pics/features/ivy/nick_state_");
            fileName.append(state.state + 1);
            fileName.append("_health_");
            fileName.append(state.level);
            fileName.append("_part_");
            fileName.append(part);
            fileName.append(".png");
            return imageLoader.loadImage(fileName.toString(), observer);
        }
        public final NickState state;
        public final AnimatedImage head;
        public final AnimatedImage middle;
        public final AnimatedImage tail;
    }
    private class NickState
    {
        public NickState(String state)
        {
            // Expects "state:level": "1:5" gives state 1, level 5 and key "1/5"; fields after the
            // second are ignored.
            String[] elements = state.split(":");
            this.state = Integer.valueOf(elements[0]);
            this.level = Integer.valueOf(elements[1]);
        }
        public String getKey()
        {
            StringBuilder builder = new StringBuilder();
            builder = builder.append(this.state);
            builder = builder.append("/");
            builder = builder.append(this.level);
            return builder.toString();
        }
        /**
         * Level 5 adds 3 to each state's offset (5, 10, 20 become 8, 13, 23); states outside 0 to
         * 2 get 0, as in both width tables.
         */
        public int getOffsetY()
        {
            if (this.state == 0)
            {
                return this.level == 5 ? 8 : 5;
            } else if (this.state == 1)
            {
                return this.level == 5 ? 13 : 10;
            } else if (this.state == 2)
            {
                return this.level == 5 ? 23 : 20;
            }
            return 0;
        }
        /**
         * Head and tail widths only match for state 0 and for state 1 at level 5; elsewhere the
         * tail constant is larger.
         */
        public int getHeadWidth()
        {
            if (this.state == 0)
            {
                return this.level == 5 ? 13 : 10;
            } else if (this.state == 1)
            {
                return this.level == 5 ? 12 : 9;
            } else if (this.state == 2)
            {
                return this.level == 5 ? 10 : 8;
            }
            return 0;
        }
        public int getTailWidth()
        {
            if (this.state == 0)
            {
                return this.level == 5 ? 13 : 10;
            } else if (this.state == 1)
            {
                return this.level == 5 ? 12 : 11;
            } else if (this.state == 2)
            {
                return this.level == 5 ? 12 : 10;
            }
            return 0;
        }
        public final int level;
        public final int state;
    }
}
