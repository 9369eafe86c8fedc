/*
 * Lays out and paints a string as a sprite, either as one measured line or as a set of child spans
 * with one line each. layoutText splits the raw text at newlines and at '#', optionally wraps or
 * truncates the lines, and picks a font. It then sets width, height and the preferred size. Style
 * setters store a value and push it to the children through propagateStyles, while layout setters
 * re-run layoutText on the stored raw text. paintSelf turns the time since the marked timestamp
 * into a count of revealed characters, and paintText draws the children or the single line with
 * its outline, shadow, hover and focus colors. The children array is read and replaced under this
 * span's monitor.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sprite that draws static or animated outlined text.
 */
public class TextSpan extends Sprite
{

    /** Number of characters of pause between lines in animations. */
    public int spacing = 5;

    /** Number of millis per character in animations. */
    public int timeScale = 30;

    /**
     * Shared counter that the constructors raise by 7 each time and that the name-generating
     * constructors fold into the default sprite name.
     */
    private static volatile int threadSeed = 0;

    private Color color;
    private Color outlineColor;
    private Color shadowColor;
    private int maxWidth;
    private boolean wrap = false;
    private String ellipsis = null;
    private final int fontSize;
    private final int fontStyle;
    private String text;
    private Font font;
    /**
     * Distance from the top of the line box to the text baseline, set to the font ascent only when
     * layout yields a single line.
     */
    public int baseline;
    /**
     * One single-line span per laid-out line, or null when layout produced one line; paintText
     * draws these instead of text when present.
     */
    private TextSpan[] children;
    private boolean shadow;
    private int outlineWidth = 2;
    private FontDeriver fontSource;
    private String fontName;
    private boolean highlighted = false;
    public long timestamp = System.currentTimeMillis();
    /**
     * Only stored and returned by its accessors; layout and painting do not read it.
     */
    private int cachedWidth = 0;

    private int mode = 0;

    public static final int MODE_IDLE = 0;
    public static final int MODE_ANIMATE_IN = 1;
    public static final int MODE_ANIMATE_OUT = 2;
    public static final int MODE_WRAPPED = 3;
    public static final int MODE_STACKED = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;

    private int alignment = 0;
    private int verticalAlignment = 5;

    /**
     * Used only in MODE_STACKED: animDuration is how long a line stays still, and animPeriod is
     * how long the scroll to the next line takes.
     */
    private int animDuration = 1000;
    private int animPeriod = 1000;
    public static final int ALIGN_NONE = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_JUSTIFY = 4;
    private boolean done = false;
    public int margin = 0;
    /**
     * Text last passed to layoutText, kept so that refresh can lay it out again after a layout
     * setting changes.
     */
    private String rawText;
    /**
     * Set on children so that alignment in paintText measures against the parent's widget size
     * rather than the child's own.
     */
    private TextSpan parentSpan = null;
    /**
     * Widest child widget width, recomputed by propagateStyles; -1 until then, which makes
     * ALIGN_JUSTIFY fall back to per-child centering.
     */
    private int maxChildWidth;
    private Color hoverColor;
    private Color focusColor;
    private boolean clipping;

    public TextSpan(int depth, String text, int fontSize, int fontStyle)
    {
        this(depth, text, fontSize, fontStyle, Color.black, null);
    }

    public TextSpan(String name, int depth, String text, int fontSize, int fontStyle)
    {
        this(name, depth, text, fontSize, fontStyle, Color.black, null, -1);
    }

    public TextSpan(int depth, String text, int fontSize, int fontStyle, Color color)
    {
        this(depth, text, fontSize, fontStyle, color, null);
    }

    public TextSpan(int depth, String text, int fontSize, int fontStyle, Color color, Color outlineColor)
    {
        this(depth, text, fontSize, fontStyle, color, outlineColor, -1);
    }

    public TextSpan(int depth, String text, int fontSize, int fontStyle, Color color, Color outlineColor, int maxWidth)
    {
        // Builds a default name from threadSeed plus the thread hash reduced mod 7, since % binds
        // before +; for example, seed 14 and masked hash 100 give 14 + 2, so the name is
        // "textsp-16".
        this(
            "textsp-" +
            (
                threadSeed +
                (Thread.currentThread().hashCode() & 0xfffff) % 7
            ), depth, text, fontSize, fontStyle, color, outlineColor, maxWidth);
    }

    public TextSpan(int depth, String text, String fontName, int fontSize, int fontStyle, Color color, Color outlineColor, int maxWidth)
    {
        this(
            "textsp-" +
            (
                threadSeed +
                (Thread.currentThread().hashCode() & 0xfffff) % 7
            ), depth, text, fontName, fontSize, fontStyle, color, outlineColor, maxWidth);
    }

    public TextSpan(String name, int depth, String text, int fontSize, int fontStyle, Color color, Color outlineColor, int maxWidth)
    {
        this(name, depth, text, null, fontSize, fontStyle, color, outlineColor, maxWidth);
    }

    public TextSpan(String name, int depth, String text, String fontName, int fontSize, int fontStyle, Color color, Color outlineColor, int maxWidth)
    {
        this(name, depth, text, fontName, fontSize, fontStyle, color, outlineColor, maxWidth, 0);
    }

    /**
     * All other constructors end here, with margin 0 unless given. The fields are assigned before
     * applyFontName and layoutText because layout reads the size, style, colors, maxWidth, margin
     * and font source. wrap and ellipsis are still off at this point, so the first layout only
     * shrinks the font when maxWidth is positive.
     */
    public TextSpan(String name, int depth, String text, String fontName, int fontSize, int fontStyle, Color color, Color outlineColor, int maxWidth, int margin)
    {
        super(depth, name);
        threadSeed += 7;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.color = color;
        this.outlineColor = outlineColor;
        this.maxWidth = maxWidth;
        this.margin = margin;
        applyFontName(fontName);
        layoutText(text);
        // Registers the span for its own component events so that componentResized below can
        // re-fit ellipsized text.
        addComponentListener(this);
    }

    public void setShadow(boolean shadow)
    {
        this.shadow = shadow;
        if (outlineColor != null) {
            // The shadow is the outline color at alpha 166 of 255; it is computed only here, so a
            // later outline change keeps the old shadow until setShadow runs again, and a null
            // outline leaves any earlier shadowColor in place.
            shadowColor =
                new Color(outlineColor.getRed(),
                          outlineColor.getGreen(),
                          outlineColor.getBlue(),
                          166);
        }
        propagateStyles();
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
        propagateStyles();
    }

    /**
     * Returns the outline color.
     * 
     * @return The outline color. May be <code>null</code>.
     */
    public Color getOutlineColor()
    {
        return outlineColor;
    }

    /**
     * Sets the outline color for this component's text.
     * 
     * @param outlineColor The outline color to set. May be <code>null</code>.
     */
    public void setOutlineColor(Color outlineColor)
    {
        this.outlineColor = outlineColor;
        propagateStyles();
    }

    public void setFontName(String fontName)
    {
        applyFontName(fontName);
        refresh();
    }

    public void setWrap(boolean wrap, int width)
    {
        this.wrap = wrap;
        this.maxWidth = width;
        refresh();
    }

    public void setEllipsis(String ellipsis, int width)
    {
        this.ellipsis = ellipsis;
        this.maxWidth = width;
        refresh();
    }

    public void setMargin(int margin)
    {
        this.margin = margin;
        refresh();
    }

    /**
     * Returns the cached width.
     *
     * @return the cached width
     */
    public int getCachedWidth()
    {
        return cachedWidth;
    }

    /**
     * Sets the cached width.
     *
     * @param cachedWidth the cached width
     */
    public void setCachedWidth(int cachedWidth)
    {
        this.cachedWidth = cachedWidth;
    }

    /**
     * Returns the width of the laid-out text, margins included.
     */
    public int getTextWidth()
    {
        return width;
    }

    /**
     * refresh re-runs layoutText, which restarts the animation clock. It also rebuilds the
     * children, because MODE_STACKED changes how their heights combine.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        refresh();
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * Returns true if the <code>TextSpan</code> has completed all of its
     * animation. If it is not animated or that time has elapsed, returns
     * true.
     */
    public boolean isDone()
    {
        return mode == MODE_IDLE || done ? true : false;
    }

    /**
     * Marks the time.
     */
    public void markTime()
    {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Moves the marked time far into the past, so that the next
     * call will complete any animation.
     */
    public void expireTime()
    {
        // Pushes the timestamp back a billion milliseconds, so that at 30 ms per character the
        // elapsed count far exceeds any text length and paintSelf marks the animation done.
        timestamp = System.currentTimeMillis() - 1000000000L;
    }

    private final void applyFontName(String fontName)
    {
        this.fontName = fontName;
        // A null name keeps fontSource null, so fitFont falls back to the default font.
        fontSource = fontName == null ? null : AppletUtils.findFont(fontName);
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
        propagateStyles();
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        super.componentResized(e);
        // Only ellipsized spans follow resizes: maxWidth becomes the new widget width and the text
        // is truncated again.
        if (ellipsis != null) {
            maxWidth = getWidgetWidth();
            refresh();
        }
    }

    private final void refresh()
    {
        layoutText(rawText);
    }

    /**
     * Sets the text.
     */
    public void setText(String text)
    {
        // Changes only the stored line; size, baseline and children stay as the last layout left
        // them, and when children exist, painting draws them, not this text.
        this.text = text;
    }

    /** Splits the text into lines, wraps or truncates them and recomputes the size.
     * @see #paintSelf(GraphicsContext)
     * @see #paintText(GraphicsContext, int)
     */
    public void layoutText(String text)
    {

        // Layout restarts the reveal animation: the clock is reset and done cleared.
        markTime();
        done = false;
        rawText = text;

        // Newlines are mapped to '#' so that both act as line breaks in the split below.
        String hyphenatedText = text.replace('\n', '#');
        String[] lines = TextUtils.splitString(hyphenatedText, '#');
        // Add support for word-wrapping
        if (wrap && maxWidth > 0) {
            // Derive a font for the current text
            font = fitFont(hyphenatedText, fontSize, fontStyle, 0, fontSource);
            // When wrapping, each line is broken with a font at the full requested size (width 0
            // disables shrinking), and the pieces are flattened in order into a new line array.
            List v = new ArrayList();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String[] wrappedLns = TextUtils.wrapLinesLimited(line, maxWidth, font, TextUtils.getFontMetrics(font), 1000, "...");
                for (int ii = 0; ii < wrappedLns.length; ii++) {
                    v.add(wrappedLns[ii]);
                }
            }
            String[] newLines = new String[v.size()];
            for (int i = 0; i < newLines.length; i++) {
                newLines[i] = (String) v.get(i);
            }
            lines = newLines;
        }
        int maxSize = -1;

        // With an ellipsis, maxSize records the widest line before truncation, and each line is
        // cut to maxWidth using the font currently held; that width later sets the preferred
        // width, so the span asks for room for the full text.
        if (ellipsis != null && maxWidth > 0) {
            for (int i = 0; i < lines.length; i++) {
                maxSize = Math.max(maxSize, TextUtils.measureWidth(lines[i], font));
                lines[i] = TextUtils.truncateText(lines[i], maxWidth, font, ellipsis);
            }
        } else {
            // Without an ellipsis, the font is shrunk until the whole text, '#' separators
            // included, fits maxWidth; this replaces any font chosen for wrapping.
            font = fitFont(hyphenatedText, fontSize, fontStyle, maxWidth, fontSource);
        }

        // Several lines become child spans built with this span's font and colors and maxWidth but
        // margin 0. Each child's text holds no '#' or newline, so each child lays out as a single
        // line. MODE_STACKED shows one line at a time, so height is the tallest child; otherwise
        // the heights add up.
        if (lines.length > 1) {
            synchronized (this) {
                children = new TextSpan[lines.length];
                height = 0;
                width = 0;
                for (int i = 0; i < lines.length; i++) {
                    TextSpan child = new TextSpan(getDepth(), lines[i], fontName, fontSize, fontStyle, color, outlineColor, maxWidth);
                    child.parentSpan = this;
                    children[i] = child;
                    if (mode == MODE_STACKED) {
                        height = Math.max(height, child.getWidgetHeight());
                    } else {
                        height += child.getWidgetHeight();
                    }
                    width = Math.max(width, child.getWidgetWidth());
                }
                propagateStyles();
            }
        } else {
            // A single line is measured directly: width from the string, height and baseline from
            // the font metrics.
            this.text = lines[0];
            FontMetrics fontMetrics = TextUtils.getFontMetrics(font);
            width = fontMetrics.stringWidth(this.text);
            height = fontMetrics.getHeight();
            baseline = fontMetrics.getAscent();
            synchronized (this) {
                children = null;
            }
        }

        // The margin is added on both sides; for example, a margin of 3 adds 6 to each dimension.
        height += margin << 1;
        width += margin << 1;
        setPreferredSize(maxSize > -1 ? maxSize + (margin << 1) : width, height);
        if (getParent() != null) {
            getParent().repaint();
        }
    }

    /** Return a font that fits within specified maxWidth for specified text at specified point size.
     * @param width maximum allowable width for text
     */
    public static Font fitFont(String text, int fontSize, int fontStyle, int width, FontDeriver fontSource)
    {
        // Only the bold and italic bits of the style are used.
        boolean b =
            (fontStyle & Font.BOLD) > 0,
            i =
                (fontStyle & Font.ITALIC) > 0;

        Font font;

        // Each pass builds the font, then measures the text and lowers the size by one point until
        // it fits; for example, width 100 with text 130 pixels wide at 20 points tries 19, 18 and
        // so on down. A width of zero or less returns the first font.
        for (;;) {
            font = (font = fontSource != null ? fontSource.deriveFont(b, i, fontSize) : AppletUtils.getDefaultFont(b, i, fontSize));
            FontMetrics fm = TextUtils.getFontMetrics(font);
            if (width <= 0 || fm.stringWidth(text) <= width) {
                break;
            }
            fontSize--;
        }

        return font;
    }

    /** Repaint sprite on GraphicsContext.
     * @param g GraphicsContext to render to
     * @see #layoutText(String)
     */
    @Override
    public void paintSelf(GraphicsContext g)
    {
        int charsToRender = 0;
        long currTime = System.currentTimeMillis();
        // Both animated modes reveal characters over time; MODE_ANIMATE_OUT differs only in the
        // centering done in paintText.
        if (mode == MODE_ANIMATE_IN || mode == MODE_ANIMATE_OUT) {
            long elapsed = currTime - timestamp;

            elapsed = Math.max(0, elapsed);

            // Count all characters to show, including the pause between lines.
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // setMode lays each child out again, so each animated frame rebuilds the
                    // children's layout and resets their timestamps.
                    children[i].setMode(mode);
                    // Each line counts its characters plus spacing characters of pause; for
                    // example, lines of 10 and 6 characters with spacing 5 give 26.
                    charsToRender += children[i].getText().length() + spacing;
                }
            } else
            if (text != null) {
                charsToRender = text.length();
            }

            // At timeScale 30, 450 ms gives 15 characters; once the count reaches the total, the
            // full total is kept so that every line draws.
            int charsElapsed = (int) (elapsed / timeScale);
            done = charsElapsed >= charsToRender;
            if (!done) {
                charsToRender = charsElapsed;
            }
        } else {
            // Modes other than the two animated ones, MODE_STACKED included, count as done at once
            // and pass 0 characters, which paintText ignores outside the animated modes.
            done = true;
        }

        // Highlighting forces antialiasing only for this paint and then restores the earlier
        // setting.
        Boolean oldAntialias = null;
        if (highlighted) {
            oldAntialias = new Boolean(GraphicsUtil.isAntialiasing(g.getGraphics()));
            GraphicsUtil.setAntialiasing(g.getGraphics(), highlighted);
        }
        paintText(g, charsToRender);
        if (oldAntialias != null) {
            GraphicsUtil.setAntialiasing(g.getGraphics(), oldAntialias.booleanValue());
        }
        // markFinished on the context is called only while characters remain to be revealed.
        if (!done) {
            g.markFinished();
        }
    }

    /**
     * Copies the color, hover, outline, focus, shadow, highlight and alignment settings to each
     * child, but not verticalAlignment. The children have no children of their own, so their own
     * propagation stops there. The null check is repeated inside the lock because layoutText can
     * replace the array.
     */
    private final void propagateStyles()
    {
        if (children != null) {
            synchronized (this) {
                if (children != null) {
                    maxChildWidth = -1;
                    for (int i = 0; i < children.length; i++) {
                        children[i].setColor(color);
                        children[i].setHoverColor(hoverColor);
                        children[i].setOutlineColor(outlineColor);
                        children[i].setFocusColor(focusColor);
                        children[i].setShadow(shadow);
                        children[i].setHighlighted(highlighted);
                        children[i].setAlignment(alignment);
                        if (maxChildWidth < children[i].getWidgetWidth()) {
                            maxChildWidth = children[i].getWidgetWidth();
                        }
                    }
                }
            }
        }
    }

    public void paintText(GraphicsContext g, int chars)
    {
        // Ensure that this component's text or children do not render outside of the specified bounds.
        Shape oldClip = null;
        // Clips to this span's bounds, intersected with any clip already set. The old clip, or no
        // clip, is put back after painting.
        if (clipping) {
            // The clip is this span's own rectangle at the origin, intersected with any existing
            // clip, and the previous clip is restored after painting.
            oldClip = g.getClip();
            Area clip = new Area(new Rectangle(getWidgetWidth(), getWidgetHeight()));
            if (oldClip != null) {
                clip.intersect(new Area(oldClip));
            }
            g.setClip(clip);
        }
        Graphics2D graphics = g.getGraphics();
        float oldAlpha = g.getAlpha();
        synchronized (this) {
            if (children != null) {
                // Lines start below the margin, centered vertically in any widget height beyond
                // the laid-out height.
                double y = margin + ((getWidgetHeight() - this.height) / 2);
                // This pass draws nothing; it only moves y, and the drawing loop below starts from
                // the y it leaves.
                if (mode == MODE_ANIMATE_IN || mode == MODE_ANIMATE_OUT) {
                    int cumChars = 0;
                    double overshoot = -1.0;
                    for (int i = 0; i < children.length; i++) {
                        TextSpan child = children[i];
                        if (child == null || child.getText() == null) {
                            continue;
                        }
                        if (overshoot >= 0.0) {
                            // interline from previous rendered child
                            y += child.getWidgetHeight() / 2.0 - child.getWidgetHeight() * overshoot / 2.0;
                        }
                        String txt = child.getText();
                        int thisWidth = txt.length();
                        // Each line takes its characters plus its pause, capped by what is left.
                        // For example, with spacing 5 and a 10-character line given 13, overshoot
                        // is 3/5 = 0.6, so the next line adds 0.2 of its height to y.
                        int nextWidth = Math.min(chars - cumChars, thisWidth + spacing);
                        cumChars += nextWidth;
                        overshoot = 0.0;
                        if (nextWidth > txt.length()) {
                            overshoot = (nextWidth - txt.length()) / (double) spacing;
                        }
                    }
                } else if (mode == MODE_STACKED) {
                    long animTime = 0;
                    long now = System.currentTimeMillis();

                    now -= timestamp;
                    animTime = Math.max(animTime, now);
                    int period = animDuration + animPeriod;
                    int frame = (int) (animTime / period);
                    animTime = animTime % period;
                    frame = frame % children.length;
                    if (animTime <= animDuration) {
                        children[frame].paintText(g, chars);
                    } else {
                        // interpolate
                        int offscreenSpace = children[frame].getWidgetHeight();
                        // While scrolling, drawing is clipped to this span so that the outgoing
                        // and incoming lines do not show outside it.
                        Shape oldClip2 = g.getClip();
                        Area clip = new Area(new Rectangle(getWidgetWidth(), getWidgetHeight()));
                        if (oldClip2 != null) {
                            clip.intersect(new Area(oldClip2));
                        }
                        g.setClip(clip);
                        double frac = (animTime - animDuration) / ((double) animPeriod);
                        int next = (frame + 1) % children.length;
                        y = y - offscreenSpace * frac;
                        graphics.translate(0, y);
                        children[frame].paintText(g, chars);
                        graphics.translate(0, -y);
                        y += offscreenSpace;
                        graphics.translate(0, y);
                        children[next].paintText(g, chars);
                        graphics.translate(0, -y);
                        g.setClip(oldClip2);
                    }
                }
                if (mode != MODE_STACKED) {
                    int cumChars = 0;
                    for (int i = 0; i < children.length; i++) {
                        TextSpan child = children[i];
                        if (child == null || child.getText() == null) {
                            continue;
                        }
                        String txt = child.getText();
                        int nextWidth = txt.length();
                        // In the animated modes each child gets only its share of the revealed
                        // characters, which it truncates to because paintSelf set its mode too.
                        if (mode == MODE_ANIMATE_IN || mode == MODE_ANIMATE_OUT) {
                            nextWidth = Math.min(chars - cumChars, nextWidth + spacing);
                            cumChars += nextWidth;
                        }
                        double x = (getWidgetWidth() - child.getWidgetWidth()) / 2;
                        if (alignment == ALIGN_JUSTIFY) {
                            if (maxChildWidth != -1) {
                                x = (getWidgetWidth() - maxChildWidth) / 2;
                            }
                        }
                        graphics.translate(x, y);
                        child.paintText(g, nextWidth);
                        graphics.translate(-x, -y);
                        y += child.getWidgetHeight();
                        // In the animated modes, lines after the revealed count are not drawn yet.
                        if ((mode == MODE_ANIMATE_IN || mode == MODE_ANIMATE_OUT) && cumChars >= chars) {
                            break;
                        }
                    }
                }
            } else
            if (this.text != null) {
                String text = this.text;
                if (mode == MODE_ANIMATE_IN || mode == MODE_ANIMATE_OUT) {
                    // Only a non-negative character count truncates, and the prefix is capped at
                    // the text length.
                    if (chars > -1) {
                        text = text.substring(0, Math.min(text.length(), chars));
                    }
                }
                double x = margin + ((getWidgetWidth() - this.width) / 2);
                double y = margin + ((getWidgetHeight() - this.height) / 2);
                FontMetrics fm = TextUtils.getFontMetrics(font);
                // ALIGN_CENTER and MODE_ANIMATE_OUT center the text against the parent's width, or
                // this span's when there is no parent; alignment value 3 right-aligns it instead.
                if (alignment == ALIGN_CENTER || mode == MODE_ANIMATE_OUT) {
                    // center horizontally within the parent span
                    x = (x + ((parentSpan != null ? parentSpan : this).getWidgetWidth() - fm.stringWidth(text)) / 2);
                } else if (alignment == 3) {
                    // align to the right edge of the parent span
                    x += (parentSpan != null ? parentSpan : this).getWidgetWidth() - fm.stringWidth(text);
                }
                // Vertical centering applies only when verticalAlignment is 1, and the default of
                // 5 leaves it off.
                if (verticalAlignment == 1) {// center vertically
                    y = y + ((parentSpan != null ? parentSpan : this).getWidgetHeight() / 2 - (fm.getHeight() - fm.getDescent()) / 2);
                }
                graphics.translate(x, y);
                graphics.setFont(font);
                // With shadow on, the outline is skipped and a single copy is drawn one pixel
                // lower, and only if a shadow color was derived.
                if (shadow) {
                    // Render a slight drop shadow beneath text if enabled
                    if (shadowColor != null) {
                        graphics.setColor(shadowColor);
                        graphics.drawString(text, 0, baseline + 1);
                    }
                } else {
                    Color outlineColor = this.outlineColor;
                    if (focusColor != null && isHitBy(g)) {
                        outlineColor = focusColor;
                    }
                    if (outlineColor != null) {
                        // Draw outline text
                        graphics.setColor(outlineColor);
                        // The outline draws the text at every offset in a square of the outline
                        // width around the center, which is 24 copies for width 2. Alpha is the
                        // old alpha cubed over 1.5 plus |xx|·|yy|, so offsets on an axis get 1/1.5
                        // of it and the corner (2,2) gets 1/5.5. These copies reach up to
                        // outlineWidth pixels beyond the measured text box.
                        for (int xx = -outlineWidth; xx <= outlineWidth; xx++) {
                            for (int yy = -outlineWidth; yy <= outlineWidth; yy++) {
                                if ((xx | yy) != 0) {
                                    g.setAlpha((oldAlpha * oldAlpha * oldAlpha) / (1.5f + Math.abs(xx) * Math.abs(yy)));
                                    graphics.drawString(text, xx, baseline + yy);
                                }
                            }
                        }
                        g.setAlpha(oldAlpha);
                    }
                }
                if (hoverColor != null && isHitBy(g)) {
                    graphics.setColor(hoverColor);
                } else {
                    graphics.setColor(color);
                }
                // The text is drawn at the baseline, so y marks the top of the line box.
                graphics.drawString(text, 0, baseline);
                graphics.translate(-x, -y);
            }
        }
        if (clipping) {
            g.setClip(oldClip);
        }
    }

    public void setOutlineWidth(int outlineWidth)
    {
        // Takes effect at the next paint; layout is not repeated, so the measured size does not
        // include the outline.
        this.outlineWidth = outlineWidth;
    }

    public boolean hasChildren()
    {
        // True only when the last layout produced more than one line.
        return children == null ? false : true;
    }

    public String getText()
    {
        return this.text;
    }

    /**
     * Adds nothing to the set.
     */
    @Override
    public void collectImages(Set s)
    {
    }

    public int getAnimDuration()
    {
        return animDuration;
    }

    public void setAnimDuration(int animDuration)
    {
        this.animDuration = animDuration;
    }

    public int getAnimPeriod()
    {
        return animPeriod;
    }

    public void setAnimPeriod(int animPeriod)
    {
        this.animPeriod = animPeriod;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
        propagateStyles();
    }

    public void setVerticalAlignment(int alignment)
    {
        // Read only by this span's own single-line painting; propagateStyles does not pass it to
        // children.
        this.verticalAlignment = alignment;
        propagateStyles();
    }

    public void setHoverColor(Color hoverColor)
    {
        this.hoverColor = hoverColor;
        propagateStyles();
    }

    public Color getHoverColor()
    {
        return hoverColor;
    }

    public void setFocusColor(Color focusColor)
    {
        this.focusColor = focusColor;
        propagateStyles();
    }

    public Color getFocusColor()
    {
        return focusColor;
    }

    public void setClipping(boolean clipping)
    {
        // Read at the start and end of each paintText call; the layout is not changed.
        this.clipping = clipping;
    }

    public boolean isClipping()
    {
        return clipping;
    }

}
