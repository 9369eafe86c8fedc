/*
 * Draws a rounded quest card whose content depends on its state. Locked tiles show a grey badge, a
 * centred subtitle and a padlock. A tile with no title and no body shows only the caption.
 * Otherwise the tile shows a gradient accent square, a star badge with the progress number, gift
 * and star icons, a title, wrapped body lines and a progress pie at the top right. paint fixes the
 * drawing order, and each helper pushes and pops GraphicsContext state so its transforms and
 * paints stay local. Icons are built lazily when setParent gets a canvas, body wrapping is cached
 * until setBody clears it, and three static evaluators expose alpha, fill color and icon size as
 * doubles for Effect animations.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.PaintContext;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.Raster;
import java.awt.image.VolatileImage;
import java.util.HashMap;
import java.util.List;

/**
 * Quest tile showing an icon badge, a title, wrapped body text and a progress indicator.
 */
public class QuestTile extends BaseComponent {
    /**
     * Blue ramp from opaque to transparent, used by drawBackground for the 8-pixel glow of a
     * highlighted tile. Because drawGlow strokes wide-to-narrow, the opaque end lands next to the
     * card edge and fades outward.
     */
    public static final Color[] glowColors;
    public static final float[] glowFractions;
    /**
     * Grey-green ramp matching the plain border color, used for the 6.5-pixel drop shadow of a
     * tile that is not highlighted.
     */
    public static final Color[] frameColors;
    public static final float[] frameFractions;
    /**
     * Ten-vertex star polygon in a 59-pixel design box; its bounds from the point arrays are x 4,
     * y 2, width 40, height 38, which drawBadge uses to centre it.
     */
    public static final Shape starShape;
    /**
     * 44 by 44 pie drawn 8 pixels in from the top right corner; its own stateHash is folded into
     * this tile's hash.
     */
    private final ProgressPie progressBar;
    private String caption;
    private String subtitle;
    private boolean locked2;
    private boolean selected;
    private boolean framed;
    private boolean highlighted;
    /**
     * Picks the accent gradient band (0 or at least 200, up to 25, up to 75, above) and, when
     * above zero, is printed inside the badge.
     */
    private Integer progress;
    private String title;
    private String body;
    /**
     * Body lines wrapped to computeTextWidth; built on the first drawLines after setBody reset it
     * to null, then reused on later paints.
     */
    private List<String> wrappedLines;
    private boolean pinned;
    private boolean dark;
    private boolean glow;
    private boolean badgeVisible;
    private boolean showStars;
    /**
     * Point size of the body font; labelSize is the title font size.
     */
    private int fontSize;
    private int labelSize;
    /**
     * Side of the accent square in pixels; drawBadge scales the star by iconSize / 59, so 59 draws
     * it unscaled.
     */
    private int iconSize;
    /**
     * Final and set to 0, so it only feeds a constant into stateHash.
     */
    private final int origin;
    /**
     * Left offset of the accent square and icons; a value of 1 or less selects the variant with
     * rounded left corners in drawAccent.
     */
    private int inset;
    /**
     * Pixels cut from the bottom of the widget before any drawing, e.g. a widget 80 high gives a
     * card 70 high.
     */
    private int bottomInset;
    private final int progressBarSize;
    private Font titleFont;
    private Font bodyFont;
    private FontMetrics titleMetrics;
    private FontMetrics bodyMetrics;
    private Font subtitleFont;
    private FontMetrics subtitleMetrics;
    private Font captionFont;
    private FontMetrics captionMetrics;
    private Color textColor;
    private Color fillColor;
    private HoverImage padlockIcon;
    private HoverImage newIcon;
    private HoverImage starsIcon;
    private HoverImage giftSmallIcon;
    private HoverImage giftIcon;
    /**
     * Gap between accent square and text as a fraction of iconSize; the default 0.15 with iconSize
     * 59 gives 8.85 pixels.
     */
    private double spacing;
    /**
     * Opacity of the "new" icon in drawStars; at 0 the icon is skipped entirely.
     */
    private float alpha;
    private boolean bold;
    public static final Effect.Evaluator alphaEvaluator;
    public static final Effect.Evaluator fillColorEvaluator;
    public static final Effect.Evaluator iconSizeEvaluator;

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * Sets the defaults for an unlocked, framed, glowing tile with progress 0 and no title or
     * body, which paint shows as the caption-only view.
     */
    public QuestTile(String id) {
        super(0, id);
        this.progressBar = new ProgressPie("");
        this.caption = "Neue Quests ab morgen";
        this.subtitle = "ab Stufe X";
        this.locked2 = false;
        this.selected = false;
        this.framed = true;
        this.highlighted = false;
        this.progress = Integer.valueOf(0);
        this.title = null;
        this.body = null;
        this.wrappedLines = null;
        this.pinned = false;
        this.dark = false;
        this.glow = true;
        this.badgeVisible = true;
        this.showStars = true;
        this.fontSize = 11;
        this.labelSize = 13;
        this.iconSize = 59;
        this.origin = 0;
        this.inset = 1;
        this.bottomInset = 10;
        this.progressBarSize = 44;
        this.textColor = new Color(136, 136, 136);
        this.fillColor = Color.WHITE;
        this.spacing = 0.15D;
        this.alpha = 1.0F;
        this.bold = false;
        setClipsChildren(true);
        // Fonts and metrics must exist before the first paint, since every text branch measures
        // with them.
        initFonts();
        // Sizes the pie to 44 by 44, the same size drawProgressBar and progressBarSize assume.
        this.progressBar.hitTestBorder(44, 44);
    }

    /**
     * Builds four fonts with matching metrics: the bold title at labelSize, the body at fontSize
     * with the bold flag, the subtitle at 13 and the caption at 20. setFontSize and setBold call
     * it again.
     */
    private void initFonts() {
        Font font = AppletUtils.getDefaultFont(true, false, this.labelSize);
        this.titleFont = font;
        this.bodyFont = AppletUtils.getDefaultFont(this.bold, false, this.fontSize);
        this.titleMetrics = TextUtils.getFontMetrics(this.titleFont);
        this.bodyMetrics = TextUtils.getFontMetrics(this.bodyFont);
        this.subtitleFont = AppletUtils.getDefaultFont(true, false, 13);
        this.subtitleMetrics = TextUtils.getFontMetrics(this.subtitleFont);
        this.captionFont = AppletUtils.getDefaultFont(true, false, 20);
        this.captionMetrics = TextUtils.getFontMetrics(this.captionFont);
    }

    /**
     * Chooses one of three layouts. locked2 wins first. Next comes the caption view, when title
     * and body are both null and a caption is set. Everything else gets the full layout. The
     * background is drawn before the branch, so every layout sits on the filled card when framed.
     */
    @Override
    public void paint(GraphicsContext context) {
        int inset;
        context.pushState();
        Graphics2D g2 = context.getGraphics();
        GraphicsUtil.setAntialiasing(g2, true);
        GraphicsUtil2.setInterpolationQuality(g2, true);
        // All vertical centring uses this reduced height, not the widget height.
        int height = getWidgetHeight() - this.bottomInset;
        if (this.framed)
            drawBackground(context, 0, height);
        if (this.locked2) {
            inset = this.inset;
            if (this.glow)
                drawAccent(context, g2, height, inset);
            if (this.framed)
                drawBorder(context, 0, height);
            if (this.badgeVisible) {
                drawBadge(context, height, inset, new Color(250, 250, 250), new Color(227, 227, 227), new Color(141, 141, 141));
            }
            g2.setColor(this.textColor);
            g2.setFont(this.subtitleFont);
            // Centres the subtitle in the area right of the first 48 pixels: with width 300 and a
            // 60-pixel string, x = 348 / 2 - 30 = 144. The baseline adds half of ascent plus
            // leading to the middle, e.g. height 70 with metrics height 16 and descent 4 gives 35
            // + 6 = 41.
            g2.drawString(this.subtitle, (48 + getWidgetWidth()) / 2 - this.subtitleMetrics.stringWidth(this.subtitle) / 2, height / 2 + (this.subtitleMetrics.getHeight() - this.subtitleMetrics.getDescent()) / 2);
            if (this.padlockIcon != null) {
                drawIcon(context, height, this.padlockIcon);
            }
        } else if ((this.title == null) && (this.body == null) && (this.caption != null)) {
            if (this.framed)
                drawBorder(context, 0, height);
            g2.setFont(this.captionFont);
            g2.drawString(this.caption, getWidgetWidth() / 2 - this.captionMetrics.stringWidth(this.caption) / 2, height / 2 + (this.captionMetrics.getHeight() - this.captionMetrics.getDescent()) / 2);

        } else {
            inset = this.inset;
            if (this.glow)
                drawAccent(context, g2, height, inset);
            if (this.framed)
                drawBorder(context, 0, height);
            if (this.badgeVisible)
                if (this.dark) {
                    drawBadge(context, height, inset, new Color(255, 255, 255), new Color(237, 237, 237), new Color(201, 201, 201));
                } else {
                    drawBadge(context, height, inset, new Color(203, 223, 231), new Color(255, 255, 6), new Color(197, 140, 30));
                }
            // Tiles taller than 70 pixels get the large gift image; the gift only appears while
            // progress is 0 and a title is set.
            HoverImage gift = getWidgetHeight() > 70 ? this.giftIcon : this.giftSmallIcon;
            if ((gift != null) && (this.progress.intValue() == 0) && (this.title != null)) {
                drawIcon(context, height, gift);
            }
            // Compact tiles of 70 pixels or less also get the stars and "new" overlays.
            if (getWidgetHeight() <= 70)
                drawStars(context, height);
            if (this.body != null) {
                drawLines(g2, height);
            }
            // showStars gates the progress pie, not the star overlay.
            if (this.showStars) {
                drawProgressBar(context);
            }
        }
        context.popState();
    }

    /**
     * Centres the icon inside the accent square. The first term is integer division before the
     * float conversion, e.g. iconSize 59 and a 40-pixel icon give 9 + inset 1 + 2 for a compact
     * tile = 12. The icon sits 2 pixels below vertical centre.
     */
    private void drawIcon(GraphicsContext context, int height, HoverImage icon) {
        context.pushState();
        float exactX = (this.iconSize - icon.getWidgetWidth()) / 2 + this.inset * 1 + (getWidgetHeight() > 70 ? 0 : 2);
        int x = Math.round(exactX);
        int centredY = (height - icon.getWidgetHeight()) / 2;
        int y = (int) Math.round(centredY + 2.0D);

        context.translateInts(x, y);
        icon.render(context);
        context.popState();
    }

    /**
     * Lays out the title and wrapped body as one block centred in the available height. With glow
     * that height is iconSize - 5, e.g. 54. Suppose the title step (ascent plus leading plus 2) is
     * 14 and there are two 14-pixel body lines. Then top = (40 - 28) / 2 = 6, the title baseline
     * is 6 + 16 = 22, and the body baselines are 38 and 52.
     */
    private void drawLines(Graphics2D g2, int height) {
        int textX;
        int availableHeight = this.glow ? this.iconSize - 5 : height;
        int textWidth = computeTextWidth();
        if (this.wrappedLines == null)
            wrapBody();
        List lines = this.wrappedLines;

        int titleStep = this.title != null ? this.titleMetrics.getHeight() - this.titleMetrics.getDescent() + 2 : 0;

        int lineHeight = this.bodyMetrics.getHeight();
        int bodySpace = availableHeight - titleStep;
        int lineCount = lines.size();
        // Can go negative when the lines are taller than the space, which moves the block above
        // the top.
        int top = (bodySpace - lineHeight * lineCount) / 2;

        int titleHeight = this.title != null ? this.titleMetrics.getHeight() : 0;

        // With neither accent nor badge there is no icon column, so the text block is centred;
        // otherwise it starts after the icon plus the spacing gap, e.g. 1 + 59 + 8.85 truncated to
        // 68.
        if ((!this.glow) && (!this.badgeVisible)) {
            textX = (getWidgetWidth() - textWidth) / 2;
        } else {
            textX = (int) (this.inset + this.iconSize + this.iconSize * this.spacing);
        }
        g2.setColor(Color.BLACK);
        if (this.title != null) {
            g2.setFont(this.titleFont);
            g2.drawString(this.title, textX, top + titleHeight);
        }
        g2.setColor(this.textColor);
        g2.setFont(this.bodyFont);

        String line;
        for (int i = 0; i < lines.size(); i++) {
            line = (String) lines.get(i);
            int baseline = lineHeight + lineHeight * i + titleHeight + top + 2;

            // Each line is shortened with an ellipsis to textWidth before drawing, so lines
            // wrapped at an older width still fit.
            line = TextBlock.ellipsize(line, this.bodyMetrics, textWidth);
            // without accent and title the lines are centered
            int lineX = this.glow || (this.title != null) ? textX : (getWidgetWidth() - this.bodyMetrics.stringWidth(line)) / 2;
            g2.drawString(line, lineX, baseline);
        }
    }

    /**
     * Places the 44-pixel pie 8 pixels from the right and top edges, e.g. x 248 on a 300-pixel
     * tile.
     */
    private void drawProgressBar(GraphicsContext context) {
        context.pushState();
        context.translateInts(getWidgetWidth() - 44 - 8, 8);
        this.progressBar.paint(context);
        context.popState();
    }

    /**
     * The stars image shows only at progress 0 or above 75. The "new" image is drawn 1 pixel in,
     * with the tile's alpha applied through the context, and is skipped when alpha is 0.
     */
    private void drawStars(GraphicsContext context, int height) {
        if ((this.starsIcon != null) && ((this.progress.intValue() == 0) || (this.progress.intValue() > 75))) {
            context.pushState();
            this.starsIcon.render(context);
            context.popState();
        }
        if ((this.newIcon != null) && (this.alpha > 0.0F)) {
            context.pushState();
            context.translateInts(1, 1);
            context.setAlpha(this.alpha);
            this.newIcon.render(context);
            context.popState();
        }
    }

    /**
     * Width for body text: the widget width minus the icon column, minus 54 more when the pie is
     * shown. The icon column is inset + 1.24 × iconSize with an accent or badge, else 30. Example:
     * 300 - (1 + 73.16) - 54 = 171.84, truncated to 171. Returns 0 if a GuardedFailure is thrown.
     */
    private int computeTextWidth() {
        try {
            double textWidth = getWidgetWidth() - 0;
            textWidth -= ((this.glow) || (this.badgeVisible) ? this.inset + this.iconSize + this.iconSize * 0.24D : 30.0D);
            textWidth -= (this.showStars ? 54 : 0);
            return (int) textWidth;
        } catch (GuardedFailure e) {
            return 0;
        }
    }

    /**
     * Picks the border style by priority: highlighted gives opaque blue at 1 pixel, hover on an
     * unlocked tile gives half-transparent blue at 1.5 pixels, and anything else gives the
     * grey-green default.
     */
    private void drawBorder(GraphicsContext context, int offset, int height) {
        context.pushState();
        Graphics2D g2 = context.getGraphics();
        RoundRectangle2D.Float frame = new RoundRectangle2D.Float(0 + offset, 0 + offset, getWidgetWidth() - (offset << 1), height - (offset << 1), 5.0F, 5.0F);
        boolean hovered = isHitBy(context);

        Color color = new Color(156, 178, 170, 255);
        float strokeWidth = 1.0F;
        if (this.highlighted) {
            color = new Color(46, 96, 213, 255);
        } else if ((hovered) && (!this.locked2)) {
            color = new Color(40, 90, 207, 127);
            strokeWidth = 1.5F;
        }
        g2.setColor(color);
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.draw(frame);
        context.popState();
    }

    /**
     * Draws the glow or drop shadow first and then the fill on top, so only the part of the
     * strokes outside the card stays visible.
     */
    private void drawBackground(GraphicsContext context, int offset, int height) {
        context.pushState();
        Graphics2D g2 = context.getGraphics();
        RoundRectangle2D.Float frame = new RoundRectangle2D.Float(0 + offset, 0 + offset, getWidgetWidth() - (offset << 1), height - (offset << 1), 5.0F, 5.0F);
        if (this.highlighted) {
            drawGlow(g2, frame, 8.0F, glowFractions, glowColors);
        }
        if (!this.highlighted) {
            // The shadow frame is moved 2 right and 4 down and made 4 smaller, so it shows mostly
            // along the bottom edge.
            frame = new RoundRectangle2D.Float(0 + offset + 2, 0 + offset + 4, getWidgetWidth() - (offset << 1) - 4, height - (offset << 1) - 4, 5.0F, 5.0F);
            drawGlow(g2, frame, 6.5F, frameFractions, frameColors);
        }
        g2.setColor(this.fillColor);
        g2.fillRoundRect(0 + offset, 0 + offset, getWidgetWidth() - (offset << 1), height - (offset << 1), 5, 5);
        context.popState();
    }

    /**
     * Paints a soft halo around a shape by stroking it repeatedly on a translucent offscreen image
     * grown by glowWidth on each side. The image is then drawn back shifted by -glowWidth, so the
     * halo lines up with the shape on g2.
     */
    public static void drawGlow(Graphics2D g2, Shape shape, float glowWidth, float[] fractions, Color[] colors) {
        GraphicsConfiguration config = g2.getDeviceConfiguration();
        int shapeWidth = shape.getBounds().width;
        int imageWidth = (int) (shapeWidth + glowWidth * 2.0F);
        int shapeHeight = shape.getBounds().height;
        int imageHeight = (int) (shapeHeight + glowWidth * 2.0F);
        // Transparency 3 is Transparency.TRANSLUCENT, so the image keeps per-pixel alpha.
        VolatileImage image = config.createCompatibleVolatileImage(imageWidth, imageHeight, 3);
        Graphics2D imageGraphics = (Graphics2D) image.getGraphics();
        imageGraphics.setComposite(PassThroughComposite.instance);
        imageGraphics.setColor(new Color(0, 0, 0, 0));
        // The image is cleared to fully transparent before any stroke, so the halo has no
        // background.
        imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        imageGraphics.translate(glowWidth, glowWidth);
        LinearGradientPaint gradient = new LinearGradientPaint(0.0F, 0.0F, 0.0F, glowWidth, fractions, colors);

        PaintContext paintContext = gradient.createContext(null, new Rectangle((int) glowWidth, (int) glowWidth), new Rectangle((int) glowWidth, (int) glowWidth), new AffineTransform(), new RenderingHints(new HashMap()));

        // sample the gradient once per pixel row and stroke the shape from wide to narrow
        Raster raster = paintContext.getRaster(0, 0, 1, (int) Math.ceil(glowWidth));
        float strokeWidth = glowWidth;
        while (strokeWidth > 0.0F) {
            int[] pixel = raster.getPixel(0, (int) Math.ceil(strokeWidth - 1.0F), (int[]) null);
            // A raster with only three bands gives alpha 0.
            imageGraphics.setColor(new Color(pixel[0], pixel[1], pixel[2], pixel.length > 3 ? pixel[3] : 0));

            imageGraphics.setStroke(new BasicStroke(strokeWidth));
            imageGraphics.draw(shape);
            strokeWidth -= 1.0F;
        }
        g2.drawImage(image, (int) -glowWidth, (int) -glowWidth, null);
        // Releases the offscreen image's resources, since a new one is made on every call.
        image.flush();
    }

    /**
     * Draws the star badge centred in the 59-pixel design box and scaled by iconSize / 59. With
     * the star bounds, offsetX = (19 - 4) / 2 = 7 and offsetY = (21 - 2) / 2 = 9. The passes are a
     * grey 2-pixel outline, a faint black shadow shifted 0.5 right and 4 - scale down, a white
     * copy 1 pixel down, and finally the three-color vertical gradient.
     */
    private void drawBadge(GraphicsContext context, int height, int inset, Color topColor, Color middleColor, Color bottomColor) {
        Graphics2D g2 = context.getGraphics();

        float scale = this.iconSize / 59.0F;

        Rectangle starBounds = starShape.getBounds();
        int spareWidth = 59 - starBounds.width;
        int offsetX = (spareWidth - starBounds.x) / 2;
        int spareHeight = 59 - starBounds.height;
        int offsetY = (spareHeight - starBounds.y) / 2;
        int baseState;
        context.pushState();
        context.translateInts(offsetX, offsetY);
        context.scale(scale, scale);
        // This level is the translated and scaled state. Each restoreState(baseState) returns here
        // between passes, and the two popState calls at the end undo both pushes.
        baseState = context.pushState();
        g2.setColor(new Color(220, 220, 220));
        g2.setStroke(new BasicStroke(2.0F));
        g2.draw(starShape);
        g2.setColor(new Color(0, 0, 0, 60));
        g2.setStroke(new BasicStroke(1.0F));
        context.translateDoubles(0.5D, 4.0F - 1.0F * scale);
        g2.fill(starShape);
        g2.setColor(Color.WHITE);
        context.restoreState(baseState);
        context.translateInts(0, 1);
        g2.fill(starShape);
        context.restoreState(baseState);

        // The gradient runs over the top 40 units of the scaled star, which covers its 38-unit
        // height.
        g2.setPaint(new LinearGradientPaint(new Point(offsetX, 0), new Point(offsetX, 40), new float[]{0.0F, 0.55F, 0.95F}, new Color[]{topColor, middleColor, bottomColor}));
        g2.fill(starShape);
        // The number is centred on the star: a 15-point text 18 pixels wide gives x = (44 - 18) /
        // 2 + 2 = 15. With metrics height 18 and descent 4, y = (40 + 14) / 2 + 2 = 29.
        if ((this.progress != null) && (this.progress.intValue() > 0)) {
            Font font = AppletUtils.getDefaultFont(true, false, 15);
            FontMetrics metrics = TextUtils.getFontMetrics(font);
            g2.setFont(font);
            String text = "" + this.progress;
            int textX = metrics.stringWidth(text);
            double freeWidth = starBounds.width + starBounds.x - textX;
            textX = (int) freeWidth / 2 + 2;
            int textY = (starBounds.height + starBounds.y + metrics.getHeight() - metrics.getDescent()) / 2 + 2;
            GlyphVector glyphs = font.createGlyphVector(metrics.getFontRenderContext(), text);
            // outlined number first, then the filled text on top
            g2.setColor(this.dark ? new Color(255, 255, 255, 100) : Color.WHITE);
            // A 3-pixel white outline offset half a pixel up and left goes under the black fill,
            // which keeps the digits readable on any gradient.
            context.translateDoubles(textX - 0.5D, textY - 0.5D);
            g2.setStroke(new BasicStroke(3.0F));
            g2.draw(glyphs.getOutline());
            context.restoreState(baseState);
            context.translateInts(textX, textY);
            g2.setColor(this.dark ? new Color(105, 105, 105, 130) : Color.BLACK);
            g2.drawString(text, 0, 0);
            context.restoreState(baseState);
        }
        context.popState();
        context.popState();
    }

    /**
     * Fills the accent square, centred vertically, e.g. top 35 - 29 = 6 for height 70. With inset
     * 1 or less, the rounded rectangle reaches the left edge and the extra rectangle over its
     * right 5 pixels squares off the right corners; otherwise a plain square starts at inset.
     */
    private void drawAccent(GraphicsContext context, Graphics2D g2, int height, int inset) {
        Point origin = gradientOrigin(height, inset);
        g2.setPaint(createGradient(origin));
        if (inset <= 1) {
            g2.fillRoundRect(0, height / 2 - this.iconSize / 2, this.iconSize + inset, this.iconSize, 5, 5);

            g2.fillRect(0 + this.iconSize - 5, height / 2 - this.iconSize / 2, 5 + inset, this.iconSize);
        } else {
            g2.fillRect(inset, height / 2 - this.iconSize / 2, this.iconSize, this.iconSize);
        }
    }

    /**
     * Builds the accent paint whose transform moves the gradient centre to the point from
     * gradientOrigin. Locked uses white to grey; progress 0 or at least 200 uses a vertical linear
     * gradient over iconSize. The other bands use a radial gradient of radius iconSize in green
     * (up to 25), blue (up to 75) or orange.
     */
    private MultipleGradientPaint createGradient(Point origin) {
        try {
            int size = this.iconSize;
            AffineTransform transform = new AffineTransform();
            transform.translate(origin.getX(), origin.getY());
            float[] fractions;
            Color[] colors;
            if (this.locked2) {
                fractions = new float[]{0.35F, 1.0F};
                colors = new Color[]{new Color(255, 255, 255), new Color(205, 205, 205)};
            } else if ((this.progress.intValue() >= 200) || (this.progress.intValue() == 0)) {
                // this state uses a vertical linear gradient instead of a radial one
                return new LinearGradientPaint(new Point(), new Point(0, size), new float[]{0.15F, 0.86F}, new Color[]{new Color(0, 0, 0), new Color(167, 154, 220)}, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, transform);
            } else if (this.progress.intValue() <= 25) {
                fractions = new float[]{0.27F, 0.65F};
                colors = new Color[]{new Color(219, 245, 179), new Color(69, 214, 96)};
            } else if (this.progress.intValue() <= 75) {
                fractions = new float[]{0.19F, 0.67F};
                colors = new Color[]{new Color(158, 235, 240), new Color(87, 140, 237)};
            } else {
                fractions = new float[]{0.27F, 0.75F};
                colors = new Color[]{new Color(252, 208, 33), new Color(206, 78, 33)};
            }
            return new RadialGradientPaint(new Point(), size, new Point(), fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, transform);
        } catch (GuardedFailure e) {
            return null;
        }
    }

    /**
     * Mirrors the bands of createGradient. With iconSize 59 the centres are (29, 0) for locked,
     * (29, 10) up to 25, (59, 49) up to 75 and (49, 59) above. Negative progress falls into the
     * up-to-25 band.
     */
    private Point gradientOrigin(int height, int inset) {
        try {
            if (this.locked2) {
                return new Point(this.iconSize / 2, this.iconSize * 0);
            }
            if ((this.progress.intValue() >= 200) || (this.progress.intValue() == 0)) {
                return new Point();
            }
            if (this.progress.intValue() <= 25) {
                return new Point(this.iconSize / 2, (int) (this.iconSize * 0.17D));
            }
            if (this.progress.intValue() <= 75) {
                return new Point(this.iconSize, this.iconSize - (int) (this.iconSize * 0.17D));
            }
            return new Point(this.iconSize - (int) (this.iconSize * 0.17D), this.iconSize);
        } catch (GuardedFailure e) {
            return null;
        }
    }

    @Override
    public void setParent(SpriteCanvas canvas) {
        // Images are loaded only on the first non-null canvas and kept afterwards; each is created
        // at this tile's depth from the canvas event sink, which must be an AppContext2.
        super.setParent(canvas);
        if (canvas != null) {
            if (this.padlockIcon == null) {
                this.padlockIcon = new HoverImage(getDepth(), ((AppContext2) canvas.getEventSink()).loadImage("pics/quests/padlock.png", true, canvas));

                this.padlockIcon.setAnimated(true);
            }
            if (this.giftSmallIcon == null) {
                this.giftSmallIcon = new HoverImage(getDepth(), ((AppContext2) canvas.getEventSink()).loadImage("pics/quests/gift_small.png", true, canvas));

                this.giftSmallIcon.setAnimated(true);
            }
            if (this.giftIcon == null) {
                this.giftIcon = new HoverImage(getDepth(), ((AppContext2) canvas.getEventSink()).loadImage("pics/quests/gift.png", true, canvas));

                this.giftIcon.setAnimated(true);
            }
            if (this.newIcon == null) {
                this.newIcon = new HoverImage(getDepth(), ((AppContext2) canvas.getEventSink()).loadImage("pics/quests/new.png", true, canvas));

                this.newIcon.setAnimated(true);
            }
            if (this.starsIcon == null) {
                this.starsIcon = new HoverImage(getDepth(), ((AppContext2) canvas.getEventSink()).loadImage("pics/quests/stars.png", true, canvas));

                this.starsIcon.setAnimated(true);
            }
        }
        // The canvas, null included, is passed on to every icon and the pie, so attaching or
        // detaching the tile moves its children too.
        if (this.padlockIcon != null) {
            this.padlockIcon.setParent(canvas);
        }
        if (this.giftSmallIcon != null) {
            this.giftSmallIcon.setParent(canvas);
        }
        if (this.giftIcon != null) {
            this.giftIcon.setParent(canvas);
        }
        if (this.newIcon != null) {
            this.newIcon.setParent(canvas);
        }
        if (this.starsIcon != null) {
            this.starsIcon.setParent(canvas);
        }
        if (this.progressBar != null)
            this.progressBar.setParent(canvas);
    }

    /**
     * Wraps with the width current at call time; a later resize keeps the old lines, which
     * drawLines still ellipsizes to fit.
     */
    private void wrapBody() {
        this.wrappedLines = TextBlock.wrapText(this.body, this.bodyMetrics, computeTextWidth(), 2);
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean getLocked() {
        return this.locked2;
    }

    public void setLocked2(boolean locked) {
        this.locked2 = locked;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }

    public Integer getProgress() {
        return this.progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        // Dropping the cached lines makes the next drawLines rewrap the new text.
        this.body = body;
        this.wrappedLines = null;
    }

    public boolean getFramed() {
        return this.framed;
    }

    public void setFramed(boolean framed) {
        this.framed = framed;
    }

    public boolean getHighlighted() {
        return this.highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Switches the pie mode with the theme and resets its color to the green that
     * setProgressFraction uses for a full fraction.
     */
    public void setDark(boolean dark) {
        this.dark = dark;
        this.progressBar.setPieMode(dark);
        this.progressBar.setColor(new Color(178, 203, 57, 255));
    }

    public boolean getDark() {
        return this.dark;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Full or overflowing fractions turn the pie green; anything below 1, e.g. 0.5, turns it
     * orange.
     */
    public void setProgressFraction(float fraction) {
        try {
            this.progressBar.setProgress(fraction);
            this.progressBar.setColor(fraction >= 1.0F ? new Color(178, 203, 57, 255) : new Color(255, 141, 7, 255));
        } catch (GuardedFailure e) {
            return;
        }
    }

    public float getProgressFraction() {
        try {
            return this.progressBar.getProgress();
        } catch (GuardedFailure e) {
            return 0.0F;
        }
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public void setShowStars(boolean showStars) {
        this.showStars = showStars;
    }

    /**
     * Rebuilds all fonts and metrics so the new body size is used for measuring and drawing.
     */
    public void setFontSize(int fontSize) {
        try {
            this.fontSize = fontSize;
            initFonts();
        } catch (GuardedFailure e) {
            return;
        }
    }

    public void setBold(boolean bold) {
        try {
            this.bold = bold;
            initFonts();
        } catch (GuardedFailure e) {
            return;
        }
    }

    public void setLabelSize(int labelSize) {
        this.labelSize = labelSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public void setInset(int inset) {
        this.inset = inset;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
    }

    /**
     * Folds drawing-related fields into one int with the usual 31-multiplier chain; booleans add
     * 1231 or 1237 as Boolean.hashCode does. Any change to a listed field normally changes the
     * result, and equal field values always give equal hashes.
     */
    @Override
    public int stateHash() {
        int hash = 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * 1 + (this.pinned ? 1231 : 1237)) + (this.dark ? 1231 : 1237)) + (this.framed ? 1231 : 1237)) + (this.glow ? 1231 : 1237)) + (this.showStars ? 1231 : 1237)) + (this.progress == null ? 0 : this.progress.hashCode())) + (this.caption == null ? 0 : this.caption.hashCode())) + (this.padlockIcon == null ? 0 : this.padlockIcon.computeHashCode())) + (this.newIcon == null ? 0 : this.newIcon.computeHashCode())) + (this.starsIcon == null ? 0 : this.starsIcon.computeHashCode())) + (this.giftSmallIcon == null ? 0 : this.giftSmallIcon.computeHashCode());

        hash = 31 * hash + this.inset;

        hash = 31 * hash + this.iconSize;

        hash = 31 * hash + this.origin;

        hash = 31 * hash + this.bottomInset;

        hash = 31 * (31 * hash + (this.selected ? 1231 : 1237)) + (this.locked2 ? 1231 : 1237);

        // Uses the raw float bits, so each distinct alpha changes the hash.
        hash = 31 * hash + Float.floatToIntBits(this.alpha);

        // Includes the pie's own hash, so a progress change inside the pie changes this tile's
        // hash.
        hash = 31 * hash + (this.progressBar == null ? 0 : this.progressBar.stateHash());

        hash = 31 * hash + this.progressBarSize;

        hash = 31 * (31 * (31 * (31 * (31 * (31 * hash + (this.body == null ? 0 : this.body.hashCode())) + (this.wrappedLines == null ? 0 : this.wrappedLines.hashCode())) + (this.title == null ? 0 : this.title.hashCode())) + (this.highlighted ? 1231 : 1237)) + (this.textColor == null ? 0 : this.textColor.hashCode())) + (this.fillColor == null ? 0 : this.fillColor.hashCode());

        hash = 31 * hash + this.fontSize;

        return 31 * hash + this.labelSize;
    }

    /**
     * Static accessors used by the evaluators below, which only see a Sprite and cast it to
     * QuestTile.
     */
    public static float accessAlpha(QuestTile questTile) {
        return questTile.alpha;
    }

    public static float assignAlpha(QuestTile questTile, float alpha) {
        questTile.alpha = alpha;
        return alpha;
    }

    public static Color accessFillColor(QuestTile questTile) {
        return questTile.fillColor;
    }

    public static Color assignFillColor(QuestTile questTile, Color fillColor) {
        questTile.fillColor = fillColor;
        return fillColor;
    }

    public static int accessIconSize(QuestTile questTile) {
        return questTile.iconSize;
    }

    public static int assignIconSize(QuestTile questTile, int iconSize) {
        questTile.iconSize = iconSize;
        return iconSize;
    }

    static {
        // Shared paint constants and animation evaluators are built once when the class loads.
        Color[] glowColorValues = {new Color(46, 96, 213, 255), new Color(46, 96, 213, 0)};
        glowColors = glowColorValues;

        float[] glowFractionValues = {0.2F, 0.9F};
        glowFractions = glowFractionValues;

        Color[] frameColorValues = {new Color(156, 178, 170, 255), new Color(156, 178, 170, 0)};
        frameColors = frameColorValues;

        float[] frameFractionValues = {0.0F, 1.0F};
        frameFractions = frameFractionValues;

        // Star vertices in the 59-pixel design box, alternating outer points and inner corners.
        int[] xPoints = {24, 30, 44, 34, 37, 24, 13, 15, 4, 19};

        int[] yPoints = {2, 15, 17, 26, 40, 33, 40, 26, 17, 15};
        starShape = new Polygon(xPoints, yPoints, 10);

        // Maps alpha to and from a Double so an effect can interpolate it.
        alphaEvaluator = new AbstractStateListener() {
            @Override
            public Double getValue(GraphicsContext gc, Sprite sprite) {
                return (double) QuestTile.accessAlpha((QuestTile) sprite);
            }

            @Override
            public void setValue(Double value, GraphicsContext gc, Sprite sprite) {
                QuestTile.assignAlpha((QuestTile) sprite, value.floatValue());
            }
        };

        // Animates the fill as its packed ARGB int stored in a double; setValue rebuilds the color
        // with alpha taken from the top byte.
        fillColorEvaluator = new AbstractStateListener() {
            @Override
            public Double getValue(GraphicsContext gc, Sprite sprite) {
                return (double) QuestTile.accessFillColor((QuestTile) sprite).getRGB();
            }

            @Override
            public void setValue(Double value, GraphicsContext gc, Sprite sprite) {
                QuestTile.assignFillColor((QuestTile) sprite, new Color(value.intValue(), true));
            }
        };

        // Icon size animates as a double and is truncated to whole pixels when written back.
        iconSizeEvaluator = new AbstractStateListener() {
            @Override
            public Double getValue(GraphicsContext gc, Sprite sprite) {
                return (double) QuestTile.accessIconSize((QuestTile) sprite);
            }

            @Override
            public void setValue(Double value, GraphicsContext gc, Sprite sprite) {
                QuestTile.assignIconSize((QuestTile) sprite, value.intValue());
            }
        };
    }
}
