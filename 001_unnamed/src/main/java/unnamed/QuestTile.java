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
    public static final Color[] glowColors;
    public static final float[] glowFractions;
    public static final Color[] frameColors;
    public static final float[] frameFractions;
    public static final Shape starShape;
    private final ProgressPie progressBar;
    private String caption;
    private String subtitle;
    private boolean locked2;
    private boolean selected;
    private boolean framed;
    private boolean highlighted;
    private Integer progress;
    private String title;
    private String body;
    private List<String> wrappedLines;
    private boolean pinned;
    private boolean dark;
    private boolean glow;
    private boolean badgeVisible;
    private boolean showStars;
    private int fontSize;
    private int labelSize;
    private int iconSize;
    private final int origin;
    private int inset;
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
    private double spacing;
    private float alpha;
    private boolean bold;
    public static final Effect.Evaluator alphaEvaluator;
    public static final Effect.Evaluator fillColorEvaluator;
    public static final Effect.Evaluator iconSizeEvaluator;

    public void setSpacing(double paramDouble) {
        this.spacing = paramDouble;
    }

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
        initFonts();
        this.progressBar.hitTestBorder(44, 44);
    }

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

    @Override
    public void paint(GraphicsContext paramGraphicsContext) {
        int i;
        paramGraphicsContext.pushState();
        Graphics2D localGraphics2D = paramGraphicsContext.getGraphics();
        GraphicsUtil.setAntialiasing(localGraphics2D, true);
        GraphicsUtil2.setInterpolationQuality(localGraphics2D, true);
        // The frame and content stop bottomInset pixels above the component's bottom edge, which
        // leaves room below for the frame shadow.
        int height = getHeight3() - this.bottomInset;
        if (this.framed)
            drawBackground(paramGraphicsContext, 0, height);
        // Locked tiles show the subtitle and padlock instead of title, body and progress.
        if (this.locked2) {
            i = this.inset;
            if (this.glow)
                drawAccent(paramGraphicsContext, localGraphics2D, height, i);
            if (this.framed)
                drawBorder(paramGraphicsContext, 0, height);
            if (this.badgeVisible) {
                drawBadge(paramGraphicsContext, height, i, new Color(250, 250, 250), new Color(227, 227, 227), new Color(141, 141, 141));
            }
            localGraphics2D.setColor(this.textColor);
            localGraphics2D.setFont(this.subtitleFont);
            // The subtitle is centred horizontally in the area right of the first 48 px, and
            // vertically on its ascent.
            localGraphics2D.drawString(this.subtitle, (48 + getWidth2()) / 2 - this.subtitleMetrics.stringWidth(this.subtitle) / 2, height / 2 + (this.subtitleMetrics.getHeight() - this.subtitleMetrics.getDescent()) / 2);
            if (this.padlockIcon != null) {
                drawIcon(paramGraphicsContext, height, this.padlockIcon);
            }
        } else if ((this.title == null) && (this.body == null) && (this.caption != null)) {
            if (this.framed)
                drawBorder(paramGraphicsContext, 0, height);
            localGraphics2D.setFont(this.captionFont);
            localGraphics2D.drawString(this.caption, getWidth2() / 2 - this.captionMetrics.stringWidth(this.caption) / 2, height / 2 + (this.captionMetrics.getHeight() - this.captionMetrics.getDescent()) / 2);

        } else {
            i = this.inset;
            if (this.glow)
                drawAccent(paramGraphicsContext, localGraphics2D, height, i);
            if (this.framed)
                drawBorder(paramGraphicsContext, 0, height);
            if (this.badgeVisible)
                if (this.dark) {
                    drawBadge(paramGraphicsContext, height, i, new Color(255, 255, 255), new Color(237, 237, 237), new Color(201, 201, 201));
                } else {
                    drawBadge(paramGraphicsContext, height, i, new Color(203, 223, 231), new Color(255, 255, 6), new Color(197, 140, 30));
                }
            // Tiles taller than 70 px use the large gift icon; smaller tiles use the small one and
            // also get the stars overlay.
            HoverImage localHoverImage = getHeight3() > 70 ? this.giftIcon : this.giftSmallIcon;
            // The gift shows only when there is a title and progress is exactly 0.
            if ((localHoverImage != null) && (this.progress.intValue() == 0) && (this.title != null)) {
                drawIcon(paramGraphicsContext, height, localHoverImage);
            }
            if (getHeight3() <= 70)
                drawStars(paramGraphicsContext, height);
            if (this.body != null) {
                drawLines(localGraphics2D, height);
            }
            if (this.showStars) {
                drawProgressBar(paramGraphicsContext);
            }
        }
        paramGraphicsContext.popState();
    }

    private void drawIcon(GraphicsContext paramGraphicsContext, int paramInt, HoverImage paramHoverImage) {
        paramGraphicsContext.pushState();
        // Centres the icon in the icon column, then adds the inset, plus 2 px on small tiles.
        float i = (this.iconSize - paramHoverImage.getWidth2()) / 2 + this.inset * 1 + (getHeight3() > 70 ? 0 : 2);
        int j = Math.round(i);
        int k = (paramInt - paramHoverImage.getHeight3()) / 2;
        int m = (int) Math.round(k + 2.0D);

        paramGraphicsContext.translateInts(j, m);
        paramHoverImage.render(paramGraphicsContext);
        paramGraphicsContext.popState();
    }

    private void drawLines(Graphics2D paramGraphics2D, int paramInt) {
        int j;
        // With the accent on, the text is centred against the icon height minus 5 rather than the
        // tile height.
        int i = this.glow ? this.iconSize - 5 : paramInt;
        int k = computeTextWidth();
        if (this.wrappedLines == null)
            wrapBody();
        List localList = this.wrappedLines;

        int m = this.title != null ? this.titleMetrics.getHeight() - this.titleMetrics.getDescent() + 2 : 0;

        int n = this.bodyMetrics.getHeight();
        int i1 = i - m;
        int i2 = localList.size();
        // Centres the title and body block vertically in the available height. For example, with
        // an available height of 54, a title step of 14, a line height of 14 and 2 lines:
        // (54-14-28)/2 = 6.
        int i3 = (i1 - n * i2) / 2;

        int i4 = this.title != null ? this.titleMetrics.getHeight() : 0;

        if ((!this.glow) && (!this.badgeVisible)) {
            j = (getWidth2() - k) / 2;
        } else {
            // With the accent or badge shown, text starts right of the icon plus a gap. For
            // example, inset 1, icon 59 and spacing 0.15 give 1+59+8.85, which truncates to 68.
            j = (int) (this.inset + this.iconSize + this.iconSize * this.spacing);
        }
        paramGraphics2D.setColor(Color.BLACK);
        if (this.title != null) {
            paramGraphics2D.setFont(this.titleFont);
            paramGraphics2D.drawString(this.title, j, i3 + i4);
        }
        paramGraphics2D.setColor(this.textColor);
        paramGraphics2D.setFont(this.bodyFont);

        String str;
        for (int i5 = 0; i5 < localList.size(); i5++) {
            str = (String) localList.get(i5);
            // Baseline of line i: one line height, plus i line heights, plus the title height, the
            // top offset and 2 px.
            int i6 = n + n * i5 + i4 + i3 + 2;

            // Each line is cut to the text width in case the wrap still left it too long.
            str = TextBlock.ellipsize(str, this.bodyMetrics, k);
            // without accent and title the lines are centered
            int i7 = this.glow || (this.title != null) ? j : (getWidth2() - this.bodyMetrics.stringWidth(str)) / 2;
            paramGraphics2D.drawString(str, i7, i6);
        }
    }

    private void drawProgressBar(GraphicsContext paramGraphicsContext) {
        paramGraphicsContext.pushState();
        // Places the 44 px pie 8 px from the top-right corner. This 44 must match the size set in
        // the constructor, and the 54 reserved in computeTextWidth covers 44 plus margins.
        paramGraphicsContext.translateInts(getWidth2() - 44 - 8, 8);
        this.progressBar.paint(paramGraphicsContext);
        paramGraphicsContext.popState();
    }

    private void drawStars(GraphicsContext paramGraphicsContext, int paramInt) {
        // Stars are drawn when progress is 0 or above 75. The new marker is skipped once alpha
        // reaches 0.
        if ((this.starsIcon != null) && ((this.progress.intValue() == 0) || (this.progress.intValue() > 75))) {
            paramGraphicsContext.pushState();
            this.starsIcon.render(paramGraphicsContext);
            paramGraphicsContext.popState();
        }
        if ((this.newIcon != null) && (this.alpha > 0.0F)) {
            paramGraphicsContext.pushState();
            paramGraphicsContext.translateInts(1, 1);
            paramGraphicsContext.setAlpha(this.alpha);
            this.newIcon.render(paramGraphicsContext);
            paramGraphicsContext.popState();
        }
    }

    private int computeTextWidth() {
        try {
            double i = getWidth2() - 0;
            // Usable text width is the tile width minus the icon column, or minus 30 without it,
            // and minus 54 when the progress pie is shown. For example, width 300 with the icon:
            // 300 - (1+59+14.16) - 54 = 170.84, which becomes 170.
            i -= ((this.glow) || (this.badgeVisible) ? this.inset + this.iconSize + this.iconSize * 0.24D : 30.0D);
            i -= (this.showStars ? 54 : 0);
            return (int) i;
        } catch (GuardedFailure e) {
            return 0;
        }
    }

    private void drawBorder(GraphicsContext paramGraphicsContext, int paramInt1, int paramInt2) {
        paramGraphicsContext.pushState();
        Graphics2D localGraphics2D = paramGraphicsContext.getGraphics();
        RoundRectangle2D.Float local1 = new RoundRectangle2D.Float(0 + paramInt1, 0 + paramInt1, getWidth2() - (paramInt1 << 1), paramInt2 - (paramInt1 << 1), 5.0F, 5.0F);
        boolean bool = isHitBy(paramGraphicsContext);

        Color localColor = new Color(156, 178, 170, 255);
        float f = 1.0F;
        // Highlight wins over hover. Locked tiles never take the hover colour, and hover also
        // thickens the stroke to 1.5.
        if (this.highlighted) {
            localColor = new Color(46, 96, 213, 255);
        } else if ((bool) && (!this.locked2)) {
            localColor = new Color(40, 90, 207, 127);
            f = 1.5F;
        }
        localGraphics2D.setColor(localColor);
        localGraphics2D.setStroke(new BasicStroke(f));
        localGraphics2D.draw(local1);
        paramGraphicsContext.popState();
    }

    private void drawBackground(GraphicsContext paramGraphicsContext, int paramInt1, int paramInt2) {
        paramGraphicsContext.pushState();
        Graphics2D localGraphics2D = paramGraphicsContext.getGraphics();
        RoundRectangle2D.Float local1 = new RoundRectangle2D.Float(0 + paramInt1, 0 + paramInt1, getWidth2() - (paramInt1 << 1), paramInt2 - (paramInt1 << 1), 5.0F, 5.0F);
        if (this.highlighted) {
            // When highlighted, the blue glow replaces the grey drop shadow; the two never both
            // draw.
            drawGlow(localGraphics2D, local1, 8.0F, glowFractions, glowColors);
        }
        if (!this.highlighted) {
            // The shadow rectangle is shifted 2 right and 4 down and shrunk by 4. Its glow
            // therefore shows mostly below and to the right of the fill drawn next.
            local1 = new RoundRectangle2D.Float(0 + paramInt1 + 2, 0 + paramInt1 + 4, getWidth2() - (paramInt1 << 1) - 4, paramInt2 - (paramInt1 << 1) - 4, 5.0F, 5.0F);
            drawGlow(localGraphics2D, local1, 6.5F, frameFractions, frameColors);
        }
        // The fill is painted after the glow so it covers the glow's inner half.
        localGraphics2D.setColor(this.fillColor);
        localGraphics2D.fillRoundRect(0 + paramInt1, 0 + paramInt1, getWidth2() - (paramInt1 << 1), paramInt2 - (paramInt1 << 1), 5, 5);
        paramGraphicsContext.popState();
    }

    /**
     * Paints a soft outer glow around the shape. The shape is stroked repeatedly, from the full
     * width down to 1 px, with colours sampled from a vertical gradient of the given fractions and
     * colours.
     */
    public static void drawGlow(Graphics2D paramGraphics2D, Shape paramShape, float paramFloat, float[] paramArrayOfFloat, Color[] paramArrayOfColor) {
        GraphicsConfiguration localGraphicsConfiguration = paramGraphics2D.getDeviceConfiguration();
        int i = paramShape.getBounds().width;
        // The image is padded by the glow width on every side, because a stroke of width w reaches
        // w/2 beyond the outline. For example, a 100x50 shape with width 8 gets a 116x66 image.
        int j = (int) (i + paramFloat * 2.0F);
        int k = paramShape.getBounds().height;
        int m = (int) (k + paramFloat * 2.0F);
        VolatileImage localVolatileImage = localGraphicsConfiguration.createCompatibleVolatileImage(j, m, 3);
        Graphics2D localGraphics2D = (Graphics2D) localVolatileImage.getGraphics();
        localGraphics2D.setComposite(PassThroughComposite.instance);
        localGraphics2D.setColor(new Color(0, 0, 0, 0));
        // The whole image is first filled with fully transparent black, so pixels that no stroke
        // touches add nothing when the image is drawn back.
        localGraphics2D.fillRect(0, 0, localVolatileImage.getWidth(), localVolatileImage.getHeight());
        // The shape is drawn shifted by the pad inside the image, and drawImage below shifts it
        // back by the same amount. The two offsets must stay equal or the glow is misaligned with
        // the shape.
        localGraphics2D.translate(paramFloat, paramFloat);
        LinearGradientPaint localLinearGradientPaint = new LinearGradientPaint(0.0F, 0.0F, 0.0F, paramFloat, paramArrayOfFloat, paramArrayOfColor);

        PaintContext localPaintContext = localLinearGradientPaint.createContext(null, new Rectangle((int) paramFloat, (int) paramFloat), new Rectangle((int) paramFloat, (int) paramFloat), new AffineTransform(), new RenderingHints(new HashMap()));

        // sample the gradient once per pixel row and stroke the shape from wide to narrow
        Raster localRaster = localPaintContext.getRaster(0, 0, 1, (int) Math.ceil(paramFloat));
        float f1 = paramFloat;
        while (f1 > 0.0F) {
            // Rows are sampled from the far end inwards. With a width of 8, the first pass reads
            // row 7 and strokes 8 px wide. Each narrower pass is drawn over it with a colour
            // nearer the gradient start, so the shape's edge gets the first colour and it fades
            // outwards.
            int[] arrayOfInt = localRaster.getPixel(0, (int) Math.ceil(f1 - 1.0F), (int[]) null);
            // A raster without an alpha band gives alpha 0, so such a colour is drawn fully
            // transparent.
            localGraphics2D.setColor(new Color(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt.length > 3 ? arrayOfInt[3] : 0));

            localGraphics2D.setStroke(new BasicStroke(f1));
            localGraphics2D.draw(paramShape);
            f1 -= 1.0F;
        }
        paramGraphics2D.drawImage(localVolatileImage, (int) -paramFloat, (int) -paramFloat, null);
        // The volatile image is made on every call and released right after use.
        localVolatileImage.flush();
    }

    private void drawBadge(GraphicsContext paramGraphicsContext, int paramInt, int paramInt2, Color paramColor1, Color paramColor2, Color paramColor3) {
        Graphics2D localGraphics2D = paramGraphicsContext.getGraphics();

        // The badge geometry is designed for a 59 px icon and scaled to the current iconSize.
        float f1 = this.iconSize / 59.0F;

        Rectangle localRectangle = starShape.getBounds();
        // Centres the star polygon's bounds inside the 59 px reference box before scaling.
        int i = 59 - localRectangle.width;
        int j = (i - localRectangle.x) / 2;
        int k = 59 - localRectangle.height;
        int m = (k - localRectangle.y) / 2;
        int n;
        paramGraphicsContext.pushState();
        paramGraphicsContext.translateInts(j, m);
        paramGraphicsContext.scale(f1, f1);
        // This level is the translated and scaled state. Each restoreState(n) returns here between
        // passes, and the two popState calls at the end undo both pushes.
        n = paramGraphicsContext.pushState();
        localGraphics2D.setColor(new Color(220, 220, 220));
        localGraphics2D.setStroke(new BasicStroke(2.0F));
        localGraphics2D.draw(starShape);
        localGraphics2D.setColor(new Color(0, 0, 0, 60));
        localGraphics2D.setStroke(new BasicStroke(1.0F));
        // The dark fill is offset downwards as a drop shadow. The white fill drawn after the
        // restore is offset 1 px and covers most of it.
        paramGraphicsContext.translateDoubles(0.5D, 4.0F - 1.0F * f1);
        localGraphics2D.fill(starShape);
        localGraphics2D.setColor(Color.WHITE);
        paramGraphicsContext.restoreState(n);
        paramGraphicsContext.translateInts(0, 1);
        localGraphics2D.fill(starShape);
        paramGraphicsContext.restoreState(n);

        // The gradient spans y 0 to 40, roughly the star's height, with stops at 0, 0.55 and 0.95.
        localGraphics2D.setPaint(new LinearGradientPaint(new Point(j, 0), new Point(j, 40), new float[]{0.0F, 0.55F, 0.95F}, new Color[]{paramColor1, paramColor2, paramColor3}));
        localGraphics2D.fill(starShape);
        // The number is shown only for progress above 0. A null progress is checked here, although
        // other paths read it without a check.
        if ((this.progress != null) && (this.progress.intValue() > 0)) {
            Font localFont = AppletUtils.getDefaultFont(true, false, 15);
            FontMetrics localFontMetrics = TextUtils.getFontMetrics(localFont);
            localGraphics2D.setFont(localFont);
            String str = "" + this.progress;
            int i1 = localFontMetrics.stringWidth(str);
            double d1 = localRectangle.width + localRectangle.x - i1;
            // Centres the number horizontally within the star's bounds, shifted 2 px right.
            // Vertically it is centred on the text ascent, shifted 2 px down.
            i1 = (int) d1 / 2 + 2;
            int i2 = (localRectangle.height + localRectangle.y + localFontMetrics.getHeight() - localFontMetrics.getDescent()) / 2 + 2;
            GlyphVector localGlyphVector = localFont.createGlyphVector(localFontMetrics.getFontRenderContext(), str);
            // outlined number first, then the filled text on top
            localGraphics2D.setColor(this.dark ? new Color(255, 255, 255, 100) : Color.WHITE);
            // A 3 px outline is drawn half a pixel up and left, then the filled text goes on top,
            // so the digits read on any badge colour.
            paramGraphicsContext.translateDoubles(i1 - 0.5D, i2 - 0.5D);
            localGraphics2D.setStroke(new BasicStroke(3.0F));
            localGraphics2D.draw(localGlyphVector.getOutline());
            paramGraphicsContext.restoreState(n);
            paramGraphicsContext.translateInts(i1, i2);
            localGraphics2D.setColor(this.dark ? new Color(105, 105, 105, 130) : Color.BLACK);
            localGraphics2D.drawString(str, 0, 0);
            paramGraphicsContext.restoreState(n);
        }
        paramGraphicsContext.popState();
        paramGraphicsContext.popState();
    }

    private void drawAccent(GraphicsContext paramGraphicsContext, Graphics2D paramGraphics2D, int paramInt1, int paramInt2) {
        Point localPoint = gradientOrigin(paramInt1, paramInt2);
        paramGraphics2D.setPaint(createGradient(localPoint));
        // With an inset of 1 or less, the accent touches the left edge: its left side is rounded,
        // and the extra rectangle squares off the right corners. Larger insets draw a plain
        // square.
        if (paramInt2 <= 1) {
            paramGraphics2D.fillRoundRect(0, paramInt1 / 2 - this.iconSize / 2, this.iconSize + paramInt2, this.iconSize, 5, 5);

            paramGraphics2D.fillRect(0 + this.iconSize - 5, paramInt1 / 2 - this.iconSize / 2, 5 + paramInt2, this.iconSize);
        } else {
            paramGraphics2D.fillRect(paramInt2, paramInt1 / 2 - this.iconSize / 2, this.iconSize, this.iconSize);
        }
    }

    private MultipleGradientPaint createGradient(Point paramPoint) {
        try {
            int i = this.iconSize;
            AffineTransform localAffineTransform = new AffineTransform();
            localAffineTransform.translate(paramPoint.getX(), paramPoint.getY());
            float[] arrayOfFloat;
            Color[] arrayOfColor;
            if (this.locked2) {
                arrayOfFloat = new float[]{0.35F, 1.0F};
                arrayOfColor = new Color[]{new Color(255, 255, 255), new Color(205, 205, 205)};
            } else if ((this.progress.intValue() >= 200) || (this.progress.intValue() == 0)) {
                // this state uses a vertical linear gradient instead of a radial one
                return new LinearGradientPaint(new Point(), new Point(0, i), new float[]{0.15F, 0.86F}, new Color[]{new Color(0, 0, 0), new Color(167, 154, 220)}, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, localAffineTransform);
            } else if (this.progress.intValue() <= 25) {
                arrayOfFloat = new float[]{0.27F, 0.65F};
                arrayOfColor = new Color[]{new Color(219, 245, 179), new Color(69, 214, 96)};
            } else if (this.progress.intValue() <= 75) {
                arrayOfFloat = new float[]{0.19F, 0.67F};
                arrayOfColor = new Color[]{new Color(158, 235, 240), new Color(87, 140, 237)};
            } else {
                arrayOfFloat = new float[]{0.27F, 0.75F};
                arrayOfColor = new Color[]{new Color(252, 208, 33), new Color(206, 78, 33)};
            }
            return new RadialGradientPaint(new Point(), i, new Point(), arrayOfFloat, arrayOfColor, MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, localAffineTransform);
        } catch (GuardedFailure e) {
            return null;
        }
    }

    private Point gradientOrigin(int paramInt1, int paramInt2) {
        try {
            if (this.locked2) {
                return new Point(this.iconSize / 2, this.iconSize * 0);
            }
            // The bands here must match createGradient, so each gradient gets the origin meant for
            // it.
            if ((this.progress.intValue() >= 200) || (this.progress.intValue() == 0)) {
                return new Point();
            }
            if (this.progress.intValue() <= 25) {
                // 0.17 of the icon size; at 59 px this is 10 px.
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
    public void setParent(SpriteCanvas paramSpriteCanvas) {
        super.setParent(paramSpriteCanvas);
        if (paramSpriteCanvas != null) {
            if (this.padlockIcon == null) {
                // Icons are loaded once, on the first attach to a non-null parent. Every later
                // call, including a detach with null, only passes the parent on to them.
                this.padlockIcon = new HoverImage(getDepth(), ((AppContext2) paramSpriteCanvas.getEventSink()).loadImage("pics/quests/padlock.png", true, paramSpriteCanvas));

                this.padlockIcon.setAnimated(true);
            }
            if (this.giftSmallIcon == null) {
                this.giftSmallIcon = new HoverImage(getDepth(), ((AppContext2) paramSpriteCanvas.getEventSink()).loadImage("pics/quests/gift_small.png", true, paramSpriteCanvas));

                this.giftSmallIcon.setAnimated(true);
            }
            if (this.giftIcon == null) {
                this.giftIcon = new HoverImage(getDepth(), ((AppContext2) paramSpriteCanvas.getEventSink()).loadImage("pics/quests/gift.png", true, paramSpriteCanvas));

                this.giftIcon.setAnimated(true);
            }
            if (this.newIcon == null) {
                this.newIcon = new HoverImage(getDepth(), ((AppContext2) paramSpriteCanvas.getEventSink()).loadImage("pics/quests/new.png", true, paramSpriteCanvas));

                this.newIcon.setAnimated(true);
            }
            if (this.starsIcon == null) {
                this.starsIcon = new HoverImage(getDepth(), ((AppContext2) paramSpriteCanvas.getEventSink()).loadImage("pics/quests/stars.png", true, paramSpriteCanvas));

                this.starsIcon.setAnimated(true);
            }
        }
        if (this.padlockIcon != null) {
            this.padlockIcon.setParent(paramSpriteCanvas);
        }
        if (this.giftSmallIcon != null) {
            this.giftSmallIcon.setParent(paramSpriteCanvas);
        }
        if (this.giftIcon != null) {
            this.giftIcon.setParent(paramSpriteCanvas);
        }
        if (this.newIcon != null) {
            this.newIcon.setParent(paramSpriteCanvas);
        }
        if (this.starsIcon != null) {
            this.starsIcon.setParent(paramSpriteCanvas);
        }
        if (this.progressBar != null)
            this.progressBar.setParent(paramSpriteCanvas);
    }

    private void wrapBody() {
        this.wrappedLines = TextBlock.wrapText(this.body, this.bodyMetrics, computeTextWidth(), 2);
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String paramString) {
        this.caption = paramString;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String paramString) {
        this.subtitle = paramString;
    }

    public boolean getLocked() {
        return this.locked2;
    }

    public void setLocked2(boolean paramBoolean) {
        this.locked2 = paramBoolean;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected5(boolean paramBoolean) {
        this.selected = paramBoolean;
    }

    public Integer getProgress() {
        return this.progress;
    }

    public void setProgress(Integer paramInteger) {
        this.progress = paramInteger;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String paramString) {
        this.title = paramString;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String paramString) {
        this.body = paramString;
        // The wrapped lines are cached and rebuilt only after setBody clears them. Later changes
        // to width, fonts, icon size or flags do not re-wrap the text.
        this.wrappedLines = null;
    }

    public boolean getFramed() {
        return this.framed;
    }

    public void setFramed(boolean paramBoolean) {
        this.framed = paramBoolean;
    }

    public boolean getHighlighted() {
        return this.highlighted;
    }

    public void setHighlighted(boolean paramBoolean) {
        this.highlighted = paramBoolean;
    }

    public void setDark(boolean paramBoolean) {
        this.dark = paramBoolean;
        // The dark style switches the pie to pie mode and resets its colour to the completed
        // green.
        this.progressBar.setPieMode(paramBoolean);
        this.progressBar.setColor(new Color(178, 203, 57, 255));
    }

    public boolean getDark() {
        return this.dark;
    }

    public void setPinned(boolean paramBoolean) {
        this.pinned = paramBoolean;
    }

    public void setProgressFraction(float paramFloat) {
        try {
            this.progressBar.setProgress(paramFloat);
            // A fraction of 1 or more shows green; anything less shows orange.
            this.progressBar.setColor(paramFloat >= 1.0F ? new Color(178, 203, 57, 255) : new Color(255, 141, 7, 255));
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

    public void setGlow(boolean paramBoolean) {
        this.glow = paramBoolean;
    }

    public void setShowStars(boolean paramBoolean) {
        this.showStars = paramBoolean;
    }

    /**
     * Setting the font size rebuilds all fonts and metrics. setLabelSize only stores the value,
     * which takes effect on the next initFonts call.
     */
    public void setFontSize(int paramInt) {
        try {
            this.fontSize = paramInt;
            initFonts();
        } catch (GuardedFailure e) {
            return;
        }
    }

    public void setBold(boolean paramBoolean) {
        try {
            this.bold = paramBoolean;
            initFonts();
        } catch (GuardedFailure e) {
            return;
        }
    }

    public void setLabelSize(int paramInt) {
        this.labelSize = paramInt;
    }

    public void setIconSize(int paramInt) {
        this.iconSize = paramInt;
    }

    public void setTextColor(Color paramColor) {
        this.textColor = paramColor;
    }

    public void setInset(int paramInt) {
        this.inset = paramInt;
    }

    public void setBottomInset(int paramInt) {
        this.bottomInset = paramInt;
    }

    public void setFillColor(Color paramColor) {
        this.fillColor = paramColor;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setAlpha(float paramFloat) {
        this.alpha = paramFloat;
    }

    public void setBadgeVisible(boolean paramBoolean) {
        this.badgeVisible = paramBoolean;
    }

    @Override
    public int stateHash() {
        // Combines the drawn state into one hash, using the Boolean.hashCode values 1231 and 1237
        // for flags.
        int i = 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * 1 + (this.pinned ? 1231 : 1237)) + (this.dark ? 1231 : 1237)) + (this.framed ? 1231 : 1237)) + (this.glow ? 1231 : 1237)) + (this.showStars ? 1231 : 1237)) + (this.progress == null ? 0 : this.progress.hashCode())) + (this.caption == null ? 0 : this.caption.hashCode())) + (this.padlockIcon == null ? 0 : this.padlockIcon.computeHashCode())) + (this.newIcon == null ? 0 : this.newIcon.computeHashCode())) + (this.starsIcon == null ? 0 : this.starsIcon.computeHashCode())) + (this.giftSmallIcon == null ? 0 : this.giftSmallIcon.computeHashCode());

        i = 31 * i + this.inset;

        i = 31 * i + this.iconSize;

        i = 31 * i + this.origin;

        i = 31 * i + this.bottomInset;

        i = 31 * (31 * i + (this.selected ? 1231 : 1237)) + (this.locked2 ? 1231 : 1237);

        // Alpha is hashed by its bit pattern, so any change to it changes the hash.
        i = 31 * i + Float.floatToIntBits(this.alpha);

        i = 31 * i + (this.progressBar == null ? 0 : this.progressBar.stateHash());

        i = 31 * i + this.progressBarSize;

        i = 31 * (31 * (31 * (31 * (31 * (31 * i + (this.body == null ? 0 : this.body.hashCode())) + (this.wrappedLines == null ? 0 : this.wrappedLines.hashCode())) + (this.title == null ? 0 : this.title.hashCode())) + (this.highlighted ? 1231 : 1237)) + (this.textColor == null ? 0 : this.textColor.hashCode())) + (this.fillColor == null ? 0 : this.fillColor.hashCode());

        i = 31 * i + this.fontSize;

        return 31 * i + this.labelSize;
    }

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
        Color[] arrayOfColor1 = {new Color(46, 96, 213, 255), new Color(46, 96, 213, 0)};
        glowColors = arrayOfColor1;

        float[] arrayOfFloat1 = {0.2F, 0.9F};
        glowFractions = arrayOfFloat1;

        Color[] arrayOfColor2 = {new Color(156, 178, 170, 255), new Color(156, 178, 170, 0)};
        frameColors = arrayOfColor2;

        float[] arrayOfFloat2 = {0.0F, 1.0F};
        frameFractions = arrayOfFloat2;

        int[] arrayOfInt1 = {24, 30, 44, 34, 37, 24, 13, 15, 4, 19};

        int[] arrayOfInt2 = {2, 15, 17, 26, 40, 33, 40, 26, 17, 15};
        starShape = new Polygon(arrayOfInt1, arrayOfInt2, 10);

        // Animation accessors expose alpha, fill colour and icon size as doubles.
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

        fillColorEvaluator = new AbstractStateListener() {
            @Override
            public Double getValue(GraphicsContext gc, Sprite sprite) {
                // The fill colour travels as its ARGB int held in a double.
                return (double) QuestTile.accessFillColor((QuestTile) sprite).getRGB();
            }

            @Override
            public void setValue(Double value, GraphicsContext gc, Sprite sprite) {
                // The colour is rebuilt with hasAlpha set to true, so the alpha byte of the int is
                // kept.
                QuestTile.assignFillColor((QuestTile) sprite, new Color(value.intValue(), true));
            }
        };

        iconSizeEvaluator = new AbstractStateListener() {
            @Override
            public Double getValue(GraphicsContext gc, Sprite sprite) {
                return (double) QuestTile.accessIconSize((QuestTile) sprite);
            }

            @Override
            public void setValue(Double value, GraphicsContext gc, Sprite sprite) {
                // The icon size is truncated to an int on every set.
                QuestTile.assignIconSize((QuestTile) sprite, value.intValue());
            }
        };
    }
}
