/*
 * Renders a label whose leading part, as long as the context key, is drawn as a pink-purple neon
 * sign that now and then flickers, with the rest of the text drawn plainly after it. paint hands
 * off to drawText, which draws the neon prefix through drawNeonText, draws the remainder, and
 * resizes the context bounds to fit. drawNeonText uses the wall clock and the key's hash to find
 * which phase of a repeating cycle it is in, and for flicker phases gets flat triples of state, x
 * offset and text from buildSegments, wrapText and buildWordSegments. The triples are drawn into
 * an ImageCache3 image keyed by font, bounds height, tooltip and segment texts, with drawGlowOn or
 * drawGlowOff per segment. The shared Random is reseeded from a time-derived epoch before each
 * use, so frames in the same epoch get the same values.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class NeonTextRenderer implements Renderer {

    private static final long ONE_MINUTE_MS = 60000L;
    /**
     * Length of the epoch that reseeds the cycle period: 15 minutes, or 900000 ms.
     */
    private static final long RESET_INTERVAL_MS = 15 * 60 * 1000L;
    /**
     * Half of this is added to each segment's x offset when drawing into the cached image.
     */
    private static final int PADDING = 8;
    private static final String PRIMARY_FONT_PATH = "fonts/Miniver-Regular.ttf";
    private HyperList observer;
    private AppContext2 fontFactory;
    /**
     * Shared by drawNeonText and buildWordSegments; each reseeds it before drawing numbers, so
     * earlier state never carries over.
     */
    private Random random;
    public NeonTextRenderer(AppContext2 fontFactory, HyperList observer)
    {
        this.fontFactory = fontFactory;
        this.observer = observer;
        random = new Random();
    }

    /**
     * Takes no attributes; the map is ignored.
     */
    @Override
    public void configure(Map<String, String> attributes)
    {
    }

    @Override
    public boolean paint(java.awt.Graphics g, RenderContext ctx)
    {
        // Any exception while building or drawing the neon part falls back to the whole text drawn
        // plainly, and the bounds are reported as changed.
        try {
            return drawText(g, ctx);
        } catch (Exception e) {
            g.drawString(ctx.text, ctx.x, ctx.y);
        }
        return true;
    }

    /**
     * Draws the key part of the text with a flickering neon effect and the rest in the current font.
     * Returns true when the width of the bounds had to be changed.
     */
    public boolean drawText(Graphics g, RenderContext ctx)
    {
        // Only the key's length picks the split; if ctx.text is shorter than the key, substring
        // throws and paint falls back to plain text.
        String keyText =
                ctx.text.substring(0, (ctx.key).length());
        String rest = ctx.text.substring((ctx.key).length());

        // The neon drawing changes font and color, so both are restored before the plain remainder
        // is drawn.
        Color savedColor = g.getColor();
        Font savedFont = g.getFont();

        int stringPos = drawNeonText(g, ctx, keyText, savedFont);

        g.setColor(savedColor);
        g.setFont(savedFont);
        g.drawString(rest, ctx.x + stringPos + 3, ctx.y);

        FontMetrics lfontMetrics = g.getFontMetrics();
        int lineWidth = lfontMetrics.stringWidth(rest);
        int gap = 3;
        // stringPos is the neon key width plus 5; example: a 60 px key gives 65, and a 40 px
        // remainder gives a bounds width of 108.
        int rWidth = stringPos + lineWidth + gap;

        if(ctx.bounds.width != rWidth) {
            ctx.bounds.width = rWidth;
            return true;
        }
        return false;
    }

    private static final int WINDOW_MS = 150;
    private static final int SEGMENT_MS = 300;

    private final int drawNeonText(Graphics g, RenderContext ctx, String key, Font targetFont) {
        AppContext2 factory = fontFactory;
        String fontPath = PRIMARY_FONT_PATH;

        // The neon face is three points larger than the current font.
        Font neoFont = factory.loadFont(fontPath, false, false, targetFont.getSize() + 3);

        g.setFont(neoFont);
        StringBuilder sb = new StringBuilder();
        // This prefix holds everything apart from the segment texts that changes the cached image;
        // those texts are appended below.
        sb.append("neon").append(neoFont.getName()).append('_').append(neoFont.getSize())
                .append('_').append(ctx.bounds.height).append('_').append(ctx.tooltip);
        String neoFontKey = sb.toString();

        // The flicker schedule is reseeded every 15 minutes, offset by the key
        long now = System.currentTimeMillis();
        long glowCycleMs = RESET_INTERVAL_MS;
        // Adding the key's hash shifts each key's epoch boundaries, so different labels reseed at
        // different moments.
        long epoch = (now + key.hashCode()) / glowCycleMs;

        random.setSeed(epoch);
        // The period is between 300000 and 899999 ms, fixed for the whole epoch.
        double jitter = 300_000f + random.nextInt(600_000);
        long hue = (long) jitter;

        // Position within the current period. Example: a period of 600000 gives glow start 300000
        // and glow end 500000; 100000 is steady on, 300200 falls in the 750 ms lead-in, 400000
        // flickers, 500500 falls in the 1050 ms lead-out, and 520000 is steady again.
        long periodStartMs = (now + key.hashCode()) % hue;
        double jitterGlo = hue / 2.0;
        long periodGlowStartMs = (long) jitterGlo;
        long periodGlowEndMs = periodGlowStartMs + hue/3;

        String[] keys = null;

        // Positions from 1 up to the glow start are steady; position 0 reaches the final else,
        // which is also steady.
        if(!(periodStartMs < 1 || periodStartMs >= periodGlowStartMs)){
            keys = new String[]{"on", "0", key};
        }else if(periodStartMs >= periodGlowStartMs && periodStartMs < periodGlowStartMs + 750){
            keys = buildSegments(g, ctx, key, periodStartMs, periodGlowStartMs, false, hue);
        }else if(periodStartMs >= periodGlowStartMs + 750 && periodStartMs < periodGlowEndMs) {
            keys = wrapText(g, ctx, key, hue);
        }else if(periodStartMs >= periodGlowEndMs && periodStartMs < periodGlowEndMs + 1050){
            keys = buildSegments(g, ctx, key, periodStartMs, periodGlowEndMs, true, hue);
        }else {
            keys = new String[]{"on", "0", key};
        }

        // Lists each segment's text followed by "~"; the triples on/0/N, on/w/ON, off/w/E give
        // "N~ON~E~".
        StringBuilder keyBuild = new StringBuilder();
        if(keys.length==1){
            keyBuild.append(keys[2]);
        }else{
            for(int i=0;i<keys.length;i+=3){
                keyBuild.append(keys[i+2]);
                keyBuild.append("~");
            }
        }

        FontMetrics fm = g.getFontMetrics();

        // Measured in the neon font, which g was given above; plus 5, it is returned as where the
        // plain remainder starts.
        int stringW = fm.stringWidth(key) + 5;
        int lw = stringW;

        String cacheKey = neoFontKey+keyBuild.toString();

        ImageCache3.CachedImage cached = ImageCache3.get(cacheKey);
        if (cached == null) {
            String finalKeyt = neoFontKey+keyBuild.toString();
            // 20 extra pixels of width and three bound-heights of height leave room for the glow
            // around the text.
            int finalTotal = lw + 20;
            ImageCache3.CachedImage entry = ImageCache3.create(
                    finalKeyt,
                    finalTotal,
                    ctx.bounds.height * 3
            );
            Graphics eg = entry.getGraphics();
            eg.setFont(neoFont);

           drawSegments(eg, ctx, targetFont, keys);

            // The image sits 3 px left and one and a half heights above the baseline; segments are
            // drawn one and a half heights down the image, so the neon baseline lines up with
            // ctx.y.
            g.drawImage(entry.getImage(), ctx.x - 3, ctx.y - ctx.bounds.height - ctx.bounds.height / 2, observer);
        }else{
            g.drawImage(cached.getImage(), ctx.x - 3, ctx.y - ctx.bounds.height - ctx.bounds.height / 2, observer);
        }

        return lw;
    }

    private final void drawSegments(Graphics g, RenderContext ctx, Font targetFont, String[] keys) {
        // keys is read in groups of three: state, x offset as decimal text, segment text; any
        // state other than "on" draws unlit.
        for(int i=0;i<keys.length;i+=3){
            if(keys[i].equals("on")){
                drawGlowOn(fontFactory, g,Integer.parseInt(keys[i+1]) + PADDING / 2, ctx.bounds.height + ctx.bounds.height / 2, keys[i+2]);
            }else{
                drawGlowOff(fontFactory, g, Integer.parseInt(keys[i+1]) + PADDING / 2, ctx.bounds.height + ctx.bounds.height / 2, keys[i+2]);
            }
        }
    }

    /**
     * now is the position in the period and startTime the phase start; flicker happens only in 150
     * ms windows at 0, 300 and 600 ms, plus 900 ms when reverse, which fit the 750 ms and 1050 ms
     * phases. Example: 320 ms after start flickers, 200 ms is steady.
     */
    private final String[] buildSegments(Graphics g, RenderContext ctx, String key, double now, long startTime, boolean reverse, long duration){
        final int window = WINDOW_MS;
        String[] keys = null;
        int half = SEGMENT_MS;
        if (now >= startTime  && now < startTime+window){
            keys = wrapText(g, ctx, key, duration);
        }else if(now >= startTime+half && now < startTime+half+window){
            keys = wrapText(g, ctx, key, duration);
        }else if(now >= startTime+half*2 && now < startTime+half*2+window) {
            keys = wrapText(g, ctx, key, duration);
        }else if(reverse && now >= startTime+half*3 && now < startTime+half*3+window) {
            keys = wrapText(g, ctx, key, duration);
        }else{
            keys = new String[]{"on", "0", key};
        }
        return keys;
    }

    private final String[] wrapText(Graphics g, RenderContext ctx, String key, long duration)
    {
        String text = key;
        int length = text.length();
        // One dark character per eight characters, plus one: a 10-character key gets 2, a
        // 7-character key gets 1.
        int darkCount = length/8;

        darkCount++;

        ArrayList<String> list = new ArrayList<>();

        list.addAll(buildWordSegments(text, text, g, 0, ctx.y, darkCount, null, 0, duration));

        String keys[] = list.toArray(new String[list.size()]);

        return keys;
    }

    /**
     * Builds flat triples of state, x offset and text. Each call lights the text before one
     * randomly chosen character and darkens the character chosen by the previous call. It recurses
     * on the remainder until darkCount characters have been darkened.
     */
    private final ArrayList<String> buildWordSegments(String fullText, String remainder, Graphics g, int x, int y, int darkCount, String last, int lastW, long duration){
        ArrayList<String> list = new ArrayList<String>();
        // When nothing remains, only the previous call's darkened character is emitted.
        if(remainder == null || remainder.isEmpty()) {
            if(last != null){
                list.add("off");
                list.add(lastW + "");
                list.add(last);
            }
            return list;
        }

        long midnight = System.currentTimeMillis();

        midnight += fullText.hashCode();
        // The seed epoch is twice the period, at least 600000 ms, so the chosen characters, and
        // with them the cache key, stay the same across frames for minutes.
        long window = duration << 1;
        long epoch = midnight/window;

        random.setSeed(epoch);

        int charIndex = random.nextInt((remainder).length());
        int attempts = 0;

        int maxSpace = 10;

        // Pick a random character that is not a space
        while((remainder).charAt(charIndex)==' ')
        {
            charIndex = random.nextInt((remainder).length());
            attempts++;
            if(attempts>maxSpace){
                if(last != null){
                    list.add("off");
                    list.add(lastW + "");
                    list.add(last);
                }
                break;
            }
        }

        String before = (remainder).substring(0, charIndex);
        String chosen = (remainder).substring(charIndex,charIndex+1);
        String after = (remainder).substring(charIndex+1, (remainder).length());;

        // Widths use g's current font, which drawNeonText set to the neon face.
        FontMetrics beforeMetrics = g.getFontMetrics();
        int beforeWidth = beforeMetrics.stringWidth(before);
        FontMetrics chosenMetrics = g.getFontMetrics();
        int chosenWidth = chosenMetrics.stringWidth(chosen);

        if(!before.isEmpty()){
            list.add("on");
            list.add(x + "");
            list.add(before);
        }

        if(last != null){
            list.add("off");
            list.add(lastW + "");
            list.add(last);
        }

        darkCount--;
        // Example: "NEON" with darkCount 1 and index 1 yields on/0/"N", on/width of "NE"/"ON",
        // off/width of "N"/"E".
        if(darkCount > 0){
            // Recursion moves x past the chosen character and passes that character on, so the
            // next level emits it as dark at its own offset.
            list.addAll(buildWordSegments(fullText, after, g, x+beforeWidth+chosenWidth, y, darkCount, chosen, x+beforeWidth, duration));
        }else{
            list.add("on");
            list.add((x+beforeWidth+chosenWidth) + "");
            list.add(after);
            list.add("off");
            list.add((x+beforeWidth) + "");
            list.add(chosen);
        }
        return list;
    }

    public static void drawGlowOn(AppContext2 fontFactory, Graphics g, int x, int y, String text) {
        GraphicsUtil.setAntialiasing(g, true);
        int textX = x + 3;
        TextOutline.drawOutline(g, textX, y + 4, text, 3, new Color[]{new Color(0, 0, 0, 72), new Color(0, 0, 0, 0)});
        TextOutline.drawOutline(g, textX, y + 4, text, 0, new Color[]{new Color(0, 0, 0, 220)});
        TextOutline.drawOutline(g, textX, y, text, 11,
                new Color[]{new Color(255, 255, 255, 20), new Color(235, 120, 235, 7),
                new Color(255, 0, 255, 0)});
        TextOutline.drawOutline(g, textX, y, text, 0, new Color[]{new Color(255, 255, 255, 220)});
        TextOutline.drawOutline(g, textX, y, text, 4,
                new Color[]{new Color(254, 150, 255, 190), new Color(230, 100, 230, 40),
                new Color(155, 0, 157, 0)});
        TextOutline.drawOutline(g, textX, y + 2, text, 0, new Color[]{new Color(0, 0, 0, 128)});
        TextOutline.drawOutline(g, textX, y + 1, text, 0, new Color[]{new Color(180, 0, 180, 255)});
        TextOutline.drawOutline(g, textX, y, text, 0, new Color[]{new Color(255, 255, 255, 225)});
        GraphicsUtil.setAntialiasing(g, false);
    }

    /**
     * Unlit variant: fainter shadow, no halo or glow, and a white top at alpha 100 of 255.
     */
    public static void drawGlowOff(AppContext2 fontFactory, Graphics g, int x, int y, String text) {
        GraphicsUtil.setAntialiasing(g, true);
        int textX = x + 3;
        TextOutline.drawOutline(g, textX, y + 4, text, 3, new Color[]{new Color(0, 0, 0, 22), new Color(0, 0, 0, 0)});
        TextOutline.drawOutline(g, textX, y + 4, text, 0, new Color[]{new Color(0, 0, 0, 20)});
        TextOutline.drawOutline(g, textX, y + 2, text, 0, new Color[]{new Color(0, 0, 0, 128)});
        TextOutline.drawOutline(g, textX, y + 1, text, 0, new Color[]{new Color(180, 0, 180, 255)});
        TextOutline.drawOutline(g, textX, y, text, 0, new Color[]{new Color(255, 255, 255, 100)});
        GraphicsUtil.setAntialiasing(g, false);
    }

    /**
     * Only the main paint pass draws; the foreground, overlay and shadow passes draw nothing and
     * report no change.
     */
    @Override
    public boolean paintForeground(java.awt.Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintOverlay(java.awt.Graphics g, RenderContext ctx) {
        return false;
    }

    @Override
    public boolean paintShadow(java.awt.Graphics g, RenderContext ctx) {
        return false;
    }

    /**
     * Always painted, and never dirty, interactive or blocking.
     */
    @Override
    public boolean shouldPaint(java.awt.Graphics g, RenderContext ctx) {
        return true;
    }

    @Override
    public boolean isDirty() {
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
