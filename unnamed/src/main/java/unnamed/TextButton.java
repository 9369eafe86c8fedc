package unnamed;

import base.HyperList;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

/**
 * The {@code TextButton} class implements a button-like component.
 * <p>
 * It supports gradient shade sets for its states, image-backed styles,
 * image items drawn next to the text, a segmented progress fill and
 * optional double buffering.
 * </p>
 */
public class TextButton extends Component implements MouseListener, Observer,
        EventProcessor, KeyListener, FocusListener, ResultConsumer {

    /** Left offset of the content in selected mode. */
    private final static int MARGIN = 5;

    /** Default path prefix used when loading images for buttons. */
    private final static String IMAGE_DIR = "pics/";

    /** Border color used by the two-argument constructor. */
    private final static Color DEFAULT_BORDER_COLOR;

    /** Predefined gradient/shade palettes used for standard button visuals. */
    public static final Color[] RED_SHADES;
    public static final Color[] PINK_SHADES;
    public static final Color[] DARK_SHADES;
    public static final Color[] GRAY_SHADES;
    public static final Color[] NEUTRAL_SHADES;
    public static final Color[] NEUTRAL_SHADES_REVERSED;
    public static final Color[] LIGHT_SHADES;
    public static final Color[] BLUE_SHADES;
    public static final Color[] LIGHT_BLUE_SHADES;
    public static final Color[] LIGHT_BLUE_SHADES_REVERSED;
    public static final Color[] GREEN_SHADES;
    public static final Color[] LIGHT_GREEN_SHADES;
    public static final Color[] LIGHT_GREEN_SHADES_REVERSED;


    /**
     * Builds an array of gradient colors from a configuration node.
     * The configuration must contain a "SPECULAR_SHADING" section with
     * <code>TOP_FADE_FROM</code>, <code>MIDDLE_FADE_TO</code> and 
     * <code>BOTTOM_SOLID</code> color nodes.
     *
     * @param parent configuration node containing shading information.
     * @return an array of colors used for specular gradient filling.
     */
    
    public static Color[] fromConfig(ConfigNode parent) {
        final ConfigNode getSection = parent.getChild("SPECULAR_SHADING"),
            topChild = getSection.getChild("TOP_FADE_FROM"),
                getChild = getSection.getChild("MIDDLE_FADE_TO"),
                getChild2 = getSection.getChild("BOTTOM_SOLID");
        return createShades(topChild.getColor(), getChild.getColor(), getChild2
                .getColor());
    }

    /**
     * Creates a new array of colors by adjusting the brightness or 
     * color of each input shade by a fixed offset, clamping values
     * to valid RGB ranges.
     *
     * @param in     source shade array.
     * @param adjust adjustment offset (-255 to +255).
     * @return new adjusted shade array.
     */
    public static Color[] adjustShades(Color[] in, int adjust) {
        // Exactly ten entries are read, so a shorter input array throws
        // ArrayIndexOutOfBoundsException; null entries stay null.
        final int count = 10;
        final Color[] out = new Color[count];
        for (int i = 0; i < count; i++)
            out[i] = adjustColor(in[i], adjust);

        return out;
    }

    /**
     * Adjusts the RGB values of the given color by an integer offset,
     * ensuring each channel stays within 0–255.
     *
     * @param in     base color.
     * @param adjust amount to add/subtract from each channel.
     * @return adjusted color, or null if input was null.
     */
    private static Color adjustColor(Color in, int adjust) {
        if (in == null)
            return null;

        return new Color(Math.max(0, Math.min(in.getRed() + adjust, 255)),
                Math.max(0, Math.min(in.getGreen() + adjust, 255)), Math.max(
                        0, Math.min(in.getBlue() + adjust, 255)));
    }

    /**
     * Creates a vertical gradient shade array based on three key colors.
     * The method interpolates between the first and second color in the
     * upper half, and uses the bottom color for the remaining shades.
     *
     * @param color1 top gradient color.
     * @param color2 middle gradient color.
     * @param color3 bottom gradient color.
     * @return array of interpolated shade colors.
     */
    public static Color[] createShades(Color color1, Color color2,
                                       Color color3) {
        final Color shades[] = new Color[10];
        int i;
        for (i = 0; i < 5; i++) {
            final int term = 100 - 25 * i;
            // The mix weight falls 100, 75, 50, 25, 0 across the top five entries; the lower five
            // all take color3.
            shades[i] = HyperList.getMixColor(color1, color2, term, term);
        }

        for (; i < 10; i++)
            shades[i] = color3;

        return shades;
    }

    /**
     * Rotates the shade array by one position, putting the tenth element
     * at the front.
     *
     * @param in color array to rotate.
     * @return new rotated color array.
     */
    public static Color[] rotateShades(Color[] in) {
        final Color result[] = new Color[in.length];
        System.arraycopy(in, 0, result, 1, in.length - 1);
        // Index 9 is used instead of length-1, so the input needs at least ten entries.
        result[0] = in[9];
        return result;
    }

    /**
     * Returns a copy of the input shades where elements are reversed.
     *
     * @param in source array.
     * @return reversed shade array.
     */
    public static Color[] reverseShades(Color[] in) {
        Color[] dest = new Color[in.length];
        for (int i = 0; i < in.length; i++)
            dest[(in.length - i) - 1] = in[i];

        return dest;
    }

    static {
        DEFAULT_BORDER_COLOR = new Color(186, 186, 186);
        RED_SHADES = createShades(new Color(206, 112, 112), new Color(
                107, 16, 16), new Color(67, 15, 15));
        PINK_SHADES = createShades(new Color(255, 196, 196), new Color(196,
                0, 0), new Color(148, 0, 0));
        DARK_SHADES = createShades(new Color(100, 100, 100), new Color(34,
                34, 34), Color.black);
        GRAY_SHADES = createShades(new Color(160, 160, 160), new Color(55,
                55, 55), Color.black);
        NEUTRAL_SHADES = createShades(new Color(212, 212, 212), new Color(
                72, 72, 72), new Color(32, 32, 32));
        // Reversed sets are built from the sets above them, so those sets must be initialized
        // first in this block.
        NEUTRAL_SHADES_REVERSED = reverseShades(NEUTRAL_SHADES);
        LIGHT_SHADES = createShades(new Color(240, 240, 240), new Color(
                170, 170, 170), new Color(160, 160, 160));
        BLUE_SHADES = createShades(AppletUtils.parseHexColor("B3BCFF"),
                AppletUtils.parseHexColor("7684E4"), AppletUtils
                        .parseHexColor("2637B9"));
        LIGHT_BLUE_SHADES = createShades(AppletUtils.parseHexColor("BAC2FC"),
                AppletUtils.parseHexColor("9FA8F4"), AppletUtils
                        .parseHexColor("404FC2"));
        LIGHT_BLUE_SHADES_REVERSED = reverseShades(LIGHT_BLUE_SHADES);
        GREEN_SHADES = createShades(AppletUtils.parseHexColor("90E0A0"),
                AppletUtils.parseHexColor("70E080"), AppletUtils
                        .parseHexColor("20B030"));
        LIGHT_GREEN_SHADES = createShades(AppletUtils.parseHexColor("BAFCC2"),
                AppletUtils.parseHexColor("9FF4A8"), AppletUtils
                        .parseHexColor("40C24F"));
        LIGHT_GREEN_SHADES_REVERSED = reverseShades(LIGHT_GREEN_SHADES);
    }


    /** If false, disables double buffering for painting. */
    public boolean buffered = true;

    /** Selected layout: items start at the left margin instead of being centered. */
    private boolean selected = false;

    /** Button text label. */
    public String text = null;

    public String label;

    private Color borderColor = null, shadowColor;

    private Color backgroundColor = null, lowerColor = null,
            foregroundColor = null, textColor = Color.BLACK,
            disabledTextColor = Color.gray;

    private int minWidth, fixedWidth, fixedHeight;

    private int textHeight = 0, textWidth = 0, ascent = 0, contentSize = 0;

    private int offsetX = 0, offsetY = 0, gap = 0, innerPadding = 0;

    private Color[] enabledShades = null, focusShades = null, pressedShades = null;

    private boolean hovered = false, pressed = false, focused = false;

    private Image offscreenImage;

    private Graphics offscreenGraphics;

    private AppContext2 host;

    /** ChatFrame receiving the action command on click. */
    private ChatFrame actionHandler = null;

    /** Command string associated with the action handler. */
    private String actionCommand = null;

    /** List of image item identifiers currently assigned to the button. */
    private final Vector<String> items = new Vector<String>();

    /** Image names substituted while the button is hovered or focused. */
    private final Hashtable<String, String> replacements = new Hashtable<String, String>();

    private Vector actionListeners;

    private String eventCommand;

    private volatile boolean disabled = false;

    private boolean lockable = false, dimWhenDisabled = true, doubleHeight;

    /** Number of discrete fill segments in the progress indicator. */
    private int segments, filledSegments = 0;

    private long updateIntervalMs, lastUpdate = 0, segmentDuration,
            segmentStart = 0;

    private int fillWidth;

    private Color barColors[], barHoverColors[], barPressedColors[];

    private boolean outlined;

    private int outlineWidth = 2;

    private boolean forceFire, doubleClickEnabled;

    private long lastClickTime;

    private boolean drawFill;

    private Point hotspot = new Point();

    private boolean showBevel = true;

    private ImageBox normalStyle, hoverStyle, pressedStyle;

    private ToggleSwitch attachment = null;


    private Component target;

    private ImageCache factory;

    /** True while the items changed and the metrics must be recalculated. */
    private volatile boolean metricsDirty = true;

    /** True if any item image has no width yet. */
    private volatile boolean missingItem = false;

    private int lastItemCount;


    private boolean inverted;

    private boolean autoSize = true;

    private int forcedHeight = -1, forcedWidth = -1;

    /**
     * Creates a button with default shading and border configuration.
     *
     * @param host application context
     * @param text label displayed on the button
     */
    public TextButton(AppContext2 host, String text) {
        this(host, text, Color.white, DEFAULT_BORDER_COLOR, Color.black,
                new Color(73, 73, 73));
    }

    /**
     * Creates a button with explicit color choices.
     *
     * @param host       application context
     * @param text       button label
     * @param foreground text color
     * @param border     outline color
     * @param background main fill color
     * @param lower      color of the upper corner pixels
     */
    public TextButton(AppContext2 host, String text, Color foreground,
                      Color border, Color background, Color lower) {
        this(host, text, foreground, border, background, lower, 0, 0, 0);
    }

    /**
     * Full constructor allowing progress and segmented fill support.
     *
     * @param host application context
     * @param text button text
     * @param foreground text color
     * @param border outline color
     * @param background main fill color
     * @param lower color of the upper corner pixels
     * @param segments number of progress segments
     * @param updateIntervalMs interval between progress notifications
     * @param totalDuration total duration distributed across all segments
     */
    public TextButton(AppContext2 host, String text, Color foreground,
                      Color border, Color background, Color lower, int segments, long updateIntervalMs,
                      long totalDuration)
    {
        this.drawFill = true;

        this.segments = segments;

        this.updateIntervalMs = updateIntervalMs;

        this.setTotalDuration(totalDuration);

        super.setBackground(null);

        this.host = host;
        this.text = text;
        this.foregroundColor = foreground;
        this.borderColor = border;
        this.backgroundColor = background;
        this.lowerColor = lower;

        actionListeners = new Vector();

        factory = new ImageCache(host);

        setFont(new Font("Arial", Font.BOLD, 14));
        setColorSets(GRAY_SHADES, NEUTRAL_SHADES, NEUTRAL_SHADES_REVERSED);

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        this.addKeyListener(this);
        this.addFocusListener(this);

        this.addMouseListener(this);

        updateMetrics();
        fitToPreferred();
    }

    public void setNoFill(boolean noFill) {
        this.drawFill = !noFill;
    }

    public void select() {
        this.selected = true;
    }

    /**
     * Disables double-buffering for this button.
     *
     * @return this
     */
    public TextButton disableBuffering() {
        this.buffered = false;
        return this;
    }

    /**
     * Creates an unbuffered blue button without a context (delegates to
     * {@link #createInContext(AppContext2, String)}).
     */
    public static TextButton createNamed(String text) {
        return createInContext(null, text);
    }

    /**
     * Creates a button with a predefined style and context.
     */
    public static TextButton createInContext(AppContext2 host, String text) {
        return createStyled(host, text, false);
    }

    /**
     * Creates a button using a style preset and buffering flag.
     *
     * @param buffered whether double buffering should be enabled
     */
    public static TextButton createWithFlag(String text, boolean buffered) {
        return createStyled(null, text, buffered);
    }

    /**
     * Creates a styled TextButton with preset colors.
     */
    public static TextButton createStyled(AppContext2 host, String text,
                                          boolean buffered) {
        final TextButton field = new TextButton(host, text, Color.white,
                Color.darkGray, null, null);
        field.setColorSets(BLUE_SHADES, LIGHT_BLUE_SHADES,
                LIGHT_BLUE_SHADES_REVERSED);
        return buffered ? field : field.disableBuffering();
    }

    /**
     * Applies a default blue/outlined button style.
     *
     * @param button target button
     */
    public static void applyDefaultStyle(TextButton button) {
        button.setBorderColor(Color.black);
        button.setOutlined(true);
        button.setColorSets(BLUE_SHADES, LIGHT_BLUE_SHADES,
                LIGHT_BLUE_SHADES_REVERSED);
    }

    /**
     * Enables or disables text outlining.
     */
    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    /**
     * Sets the thickness of the text outline.
     */
    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    /**
     * Defines the border color and updates the border color used while focused.
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        // With no border color, white is used while focused.
        shadowColor = borderColor == null ? Color.white : Component2.contrastColor(borderColor);
    }

    /**
     * Sets the color of the text outline.
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * Returns the color of the text outline.
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Image observer callback for asynchronously loaded images.
     *
     * @return true if image updates should continue
     */
    @Override
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        // The image is registered on every callback, before the visibility check.
        ImageLogger.registerImage(img, this.getClass().getName());

        final Component comp = resolveTarget();
        // Returning false ends further updates once the target is hidden or its frame is not in
        // its normal state.
        if (!comp.isShowing() || !AppletUtils.isFrameVisibleNormal(comp))
            return false;

        // A completed image or frame relayouts; a plain progress callback also reaches the refresh
        // in the else branch, so it runs twice on completion.
        if ((flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0)
            refresh();

        if ((flags & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0)
            return false;
        else {
            refresh();

            return true;
        }
    }

    /**
     * Returns the component that should receive repaint requests.
     */
    public Component resolveTarget() {
        return target == null ? this : target;
    }

    /**
     * Sets an alternative repaint target.
     */
    public void setTarget(Component comp) {
        target = comp;
    }

    /**
     * Repaint based on the current target or self.
     */
    @Override
    public void repaint() {
        if (target != null)
            target.repaint();
        else
            super.repaint();
    }

    /**
     * Returns the button's text.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the label text and updates component sizing metrics.
     */
    public void setText(String text) {
        this.text = text;
        updateMetrics();

        repaint();
    }

    /**
     * Computes the total width consumed by all item images.
     */
    private final int computeContentSize() {
        this.missingItem = false;

        int result = 0;

        for (int i = 0; i < items.size(); i++) {
            final AnimatedImage p = lookupElement(items.elementAt(i));

            if (p != null) {
                final int width = p.measureWidth(this);

                // A zero width means the image has not loaded yet; the flag makes paint measure
                // again before drawing.
                if (width <= 0)
                    this.missingItem = true;
                else
                    result += width;
            } else {
                // Items that no longer resolve are dropped from the list, and i is stepped back so
                // the element that shifts into this slot is not skipped.
                items.removeElementAt(i);
                i--;
            }
        }

        if (selected)
            result <<= 1;

        return result;
    }

    /**
     * Resizes the button to its preferred dimensions.
     *
     * @return true if the size changed
     */
    public boolean fitToPreferred() {
        if (autoSize) {
            final Dimension previous = getSize();
            // super.setSize is called so that autoSize stays enabled; the overridden setSize would
            // switch it off.
            super.setSize(this.getPreferredSize());

            // Restores the flag because the size was set through super.setSize, which bypasses
            // this class's override that clears autoSize.
            autoSize = true;

            return !previous.equals(getSize());
        }
        return false;
    }

    /**
     * Recalculates text width, height and content size.
     */
    public void updateMetrics() {
        this.metricsDirty = false;

        this.contentSize = computeContentSize();

        final FontMetrics metrics = TextUtils.getFontMetrics(this.getFont());
        this.textWidth = metrics.stringWidth(text);
        this.textHeight = metrics.getHeight();
        this.ascent = metrics.getAscent();
    }

    /**
     * Looks up an image identifier through the application host.
     */
    private final AnimatedImage lookupElement(String src) {
        return host.lookupImage(src, this);
    }

    /**
     * Enables or disables the button.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;

        repaint();
    }

    /**
     * Returns whether the button is enabled.
     */
    @Override
    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * Sets a new font and updates sizing metrics if non-null.
     */
    @Override
    public void setFont(Font font) {
        if (font != null) {
            super.setFont(font);
            updateMetrics();
        }
    }

    /**
     * Sets shaded gradient colors.
     */
    public void setShades(Color shades[]) {
        // The focus set is 40 brighter and the pressed set is that same brighter set reversed.
        final Color adjusted[] = adjustShades(shades, 40);
        setColorSets(shades, adjusted, reverseShades(adjusted));
    }

    /**
     * Defines the color set for enabled, focus and pressed states.
     */
    public void setColorSets(Color enabledShades[], Color focusShades[],
                             Color pressedShades[]) {
        this.enabledShades = enabledShades;
        this.focusShades = focusShades;
        this.pressedShades = pressedShades;
    }

    /**
     * Defines image style backgrounds.
     */
    public void setStyles(ImageBox normalStyle, ImageBox hoverStyle,
                          ImageBox pressedStyle) {
        this.normalStyle = normalStyle;
        this.hoverStyle = hoverStyle;
        this.pressedStyle = pressedStyle;
    }

    /**
     * Sets the foreground color and repaints.
     */
    @Override
    public void setForeground(Color newColor) {
        foregroundColor = newColor;

        if (!disabled)
            repaint();
    }

    public void setDisabledTextColor(Color color) {
        this.disabledTextColor = color;

        if (disabled)
            repaint();
    }

    /**
     * Sets both plain and lower background colors.
     */
    @Override
    public void setBackground(Color newColor) {
        setBackgroundColors(newColor, newColor);
    }

    /**
     * Sets plain and lower background colors.
     */
    public void setBackgroundColors(Color newColor, Color newLowerColor) {
        backgroundColor = newColor;
        lowerColor = newLowerColor;

        repaint();
    }

    /**
     * Returns the current primary background color.
     */
    @Override
    public Color getBackground() {
        return backgroundColor;
    }

    /**
     * Returns the current foreground color.
     */
    @Override
    public Color getForeground() {
        return foregroundColor;
    }

    public Color getDisabledTextColor() {
        return this.disabledTextColor;
    }

    /**
     * Redirects update to paint.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Updates text and schedules redraw.
     */
    public void setTextAndRefresh(String s) {
        text = s;
        updateMetrics();

        repaint();
    }

    /**
     * Central paint method rendering background, bevel, icons, text,
     * segmented bars and optional outlines.
     */
    @Override
    public void paint(Graphics g) {
        GraphicsUtil.setRenderHints(g, true);

        // Paints only when the metrics are current and, if an item image had no width yet, only
        // once a new measurement still matches the stored contentSize; otherwise the else branch
        // recalculates, revalidates the window and repaints.
        if (isReady() && (!missingItem || contentSize == computeContentSize())) {
            if (isVisible()) {
                fitToPreferred();
                final Rectangle r = getBounds();
                ensureBuffer(r, g);

                // Stays null while buffering is on and the component still has zero width or
                // height, so nothing is painted until a real size exists.
                if (this.offscreenGraphics != null) {
                    float scale = -1f;
                    // scale stays -1 unless dimming is active, and it is used only inside the same
                    // disabled-and-dim condition, so the -1 is never passed to applyAlpha.
                    if (disabled && dimWhenDisabled) {
                        scale = GraphicsUtil.getScale(g);
                        // The half alpha covers only the fill, items and bevel; it is reset before
                        // the bar and again before the text, so the progress bar and label are
                        // drawn at full strength.
                        applyAlpha(g, 0.5f * scale);
                    }

                    if (drawFill) {
                        if (normalStyle != null) {
                            paintStyled(offscreenGraphics, r, disabled, pressed,
                                    hovered, focused);
                        } else if (enabledShades != null) {
                            /* Вертикальный градиент для обычной кнопки (не styled) */
                            Rectangle clip = offscreenGraphics.getClipBounds();
                            if (clip == null) {
                                // The clip leaves the one-pixel border ring unpainted so the bevel
                                // lines drawn later sit on the untouched edge.
                                offscreenGraphics.setClip(1, 1, r.width - 2, r.height - 2);
                            } else {
                                offscreenGraphics.setClip(new Rectangle(1, 1, r.width - 2, r.height - 2).intersection(clip));
                            }

                            // Disabled always uses the enabled shades, and pressed outranks hover
                            // and focus.
                            Color[] colors = disabled ? enabledShades
                                    : (pressed ? pressedShades
                                    : (hovered || focused ? focusShades : enabledShades));

                            TextLabel2.paintGradient(offscreenGraphics, 0, 0, r.width, r.height, colors);

                            // The caller's clip is restored; when it was null this clears the clip
                            // again.
                            offscreenGraphics.setClip(clip);
                        } else if (backgroundColor != null) {
                            offscreenGraphics.setColor(backgroundColor);
                            offscreenGraphics.fillRect(1, 1, r.width - 2, r.height - 2);
                        }

                        if (disabled && dimWhenDisabled)
                            applyAlpha(g, scale);

                        if (segments > 0) {
                            // The float cast avoids integer division, e.g. a width of 100 with 1
                            // of 3 segments filled gives 33.33, which rounds to 33.
                            final float partWidth = r.width * (float) filledSegments / segments;
                            final int targetWidth = Math.min(Math.round(partWidth), r.width);
                            // fillWidth moves toward targetWidth through fillCount, and another
                            // repaint is requested until it arrives, which animates the bar.
                            fillWidth = Component2.fillCount(targetWidth, fillWidth);
                            if (this.fillWidth != targetWidth)
                                host.scheduleRepaint(this, -1.0f);

                            Color shades[] = disabled ? barColors
                                    : (pressed ? barPressedColors
                                    : (hovered ? barHoverColors : barColors));

                            // The bar falls back to red shades if setBarColors was never called
                            // for the current state.
                            if (shades == null)
                                shades = RED_SHADES;

                            TextLabel2.paintGradient(offscreenGraphics, 0, 0, fillWidth, r.height, shades);
                        }
                    }

                    // In selected mode the items start at MARGIN; otherwise the text and items are
                    // centered together. baseY centers the line height and then moves down by
                    // ascent to reach the baseline.
                    int baseX = selected ? MARGIN : centerX(r), baseY = r.height - textHeight, itemsWidth = 0;
                    baseY /= 2;
                    baseY += ascent;

                    /* смещение контента (текст/иконки) при нажатии */
                    final int contentShiftX = (pressed && !disabled) ? 1 : 0;
                    final int contentShiftY = (pressed && !disabled) ? 1 : 0;

                    if (disabled && dimWhenDisabled)
                        applyAlpha(g, 0.5f * scale);

                    final int size = items.size();

                    for (int i = 0; i < size; i++) {
                        String text = items.elementAt(i);
                        if ((hovered || focused) && replacements.containsKey(text))
                            text = replacements.get(text);

                        AnimatedImage p;
                        // Unlike computeContentSize, this path fetches the image through the
                        // factory, so a replacement name used while hovered or focused is also
                        // loaded here.
                        p = factory.getImage(text, text, this);

                        final int w = p.measureWidth(this), h = p.measureHeight(this);

                        itemsWidth += w;
                        final int itemX = baseX + p.getIntParam("mx", 0);

                        int t = r.height;
                        t -= h;
                        t /= 2;

                        t += p.getIntParam("my", 0);

                        p.draw(offscreenGraphics, itemX + contentShiftX, t + contentShiftY, this);
                        // A "w" parameter overrides how far the next item is shifted, while the
                        // advance still counts the measured width.
                        baseX += p.getIntParam("w", w);
                    }

                    if (showBevel) {
                        offscreenGraphics.setColor(focused ? shadowColor
                                : borderColor);
                        offscreenGraphics.drawLine(2, 0, r.width - 3, 0);
                        offscreenGraphics.drawLine(2, r.height - 1, r.width - 3,
                                r.height - 1);
                        offscreenGraphics.drawLine(0, 2, 0, r.height - 3);
                        offscreenGraphics.drawLine(r.width - 1, 2, r.width - 1,
                                r.height - 3);

                        drawCorner(offscreenGraphics, 0, 0, 1, 1, lowerColor);
                        drawCorner(offscreenGraphics, r.width - 1, 0, -1, 1,
                                lowerColor);
                        drawCorner(offscreenGraphics, 0, r.height - 1, 1, -1,
                                backgroundColor);
                        drawCorner(offscreenGraphics, r.width - 1, r.height - 1, -1,
                                -1, backgroundColor);
                    }

                    if (disabled && dimWhenDisabled) {
                        applyAlpha(g, scale);
                    }

                    // itemsWidth is compared against the width drawn last time; a change, for
                    // example when an image finishes loading, triggers relayout and a repaint.
                    if (itemsWidth != lastItemCount) {
                        lastItemCount = itemsWidth;
                        refresh();
                    }

                    offscreenGraphics.setFont(this.getFont());

                    // In selected mode the text x is recalculated from the centered position plus
                    // half of contentSize; computeContentSize has already doubled that size in
                    // selected mode.
                    baseX = selected ? (centerX(r) + contentSize
                            / 2) : baseX;

                    /* сдвиг текста, если кнопка в нажатом состоянии */
                    drawText(baseX + contentShiftX + 1 + offsetX, baseY + contentShiftY + offsetY,
                            disabled ? disabledTextColor : foregroundColor);

                    // Without buffering, offscreenGraphics is g itself, so everything is already
                    // on screen and there is no image to copy.
                    if (buffered)
                        g.drawImage(offscreenImage, 0, 0, null);
                }
            }
        } else {
            updateMetrics();
            Component comp = this;
            // Walks up to the enclosing Window so that the whole window is revalidated for the new
            // size; a button with no window ancestor is only repainted.
            while (comp != null && !(comp instanceof Window))
                comp = comp.getParent();
            if (comp != null)
                AppletUtils.validateComponent(comp);

            repaint();
        }
    }

    /**
     * Triggers internal recalculation and schedules UI refresh.
     */
    private final void refresh() {
        updateMetrics();
        invalidate();
        AppContext2.relayout(this);

        repaint();
    }

    /**
     * Renders styled button backgrounds using {@link ImageBox} presets.
     */
    private final void paintStyled(Graphics graphics, Rectangle r, boolean disabled,
                                   boolean pressed, boolean hovered, boolean focused) {
        ImageBox style = null;
        if (disabled)
            style = normalStyle;
        else if (pressed)
            style = pressedStyle;
        else if (hovered || focused)
            style = hoverStyle;
        else
            style = normalStyle;

        if (style == null)
            style = normalStyle; // fallback

        style.render(graphics, 0, 0, r.width, r.height, this, this);
    }

    /**
     * Applies an alpha value to the graphics context.
     */
    private final void applyAlpha(Graphics g, float alpha) {
        GraphicsUtil.setAlpha(g, alpha);
    }

    public static void setAntialiasing(Graphics g, boolean value) {
        GraphicsUtil.setAntialiasing(g, value);
    }

    /**
     * Draws the button text, optionally using a surrounding outline.
     */
    private final void drawText(int x, int y, Color textColor) {
        final boolean ant = GraphicsUtil.isAntialiasing(offscreenGraphics);
        try {
            GraphicsUtil.setAntialiasing(offscreenGraphics, true);

            if (outlined) {
                offscreenGraphics.setColor(this.textColor);
                for (int i = -outlineWidth; i <= outlineWidth; i++)
                    for (int j = -outlineWidth; j <= outlineWidth; j++)
                        if ((j | i) != 0) {
                            applyAlpha(offscreenGraphics, 0.5f);
                            offscreenGraphics.drawString(text, x + i, y + j);
                        }
                applyAlpha(offscreenGraphics, 1.0f);
            }

            offscreenGraphics.setColor(textColor);
            offscreenGraphics.drawString(text, x, y);
        } finally {
            GraphicsUtil.setAntialiasing(offscreenGraphics, ant);
        }
    }

    /**
     * Returns the X coordinate at which centered text and items start.
     */
    private final int centerX(Rectangle r) {
        return (r.width - textWidth - contentSize) / 2;
    }

    /**
     * Indicates whether the metrics are up to date.
     */
    private final boolean isReady() {
        return !metricsDirty;
    }

    /**
     * Ensures that the off-screen graphics buffer is correctly sized.
     * If buffering is active and the size changed, a new image is created.
     * In non-buffered mode, the provided graphics context is used directly.
     *
     * @param rect bounds of the component
     * @param g incoming graphics object used if buffering is disabled
     */
    private final void ensureBuffer(Rectangle rect, Graphics g) {
        if (buffered) {
            if (offscreenImage == null
                    || offscreenImage.getWidth(null) != rect.width
                    || (offscreenImage.getHeight(null) != rect.height))
                if (rect.width > 0 && rect.height > 0) {
                    offscreenImage = createImage(rect.width, rect.height);
                    offscreenGraphics = offscreenImage.getGraphics();
                }
        } else
            offscreenGraphics = g;
    }

    /**
     * Draws a pixel corner bevel: the given color near the corner
     * and the border color on the diagonal pixel.
     *
     * @param g graphics used for painting
     * @param x0 starting X
     * @param y0 starting Y
     * @param dx direction in X
     * @param dy direction in Y
     * @param pri primary color
     */
    private final void drawCorner(Graphics g, int x0, int y0, int dx, int dy,
                                  Color pri) {
        // Of the 2x2 block at the corner, the three pixels with i+j<2 take the given color (only
        // when buffered), and the diagonal pixel (1,1) takes the border color. Nothing reaches the
        // break branch.
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) {
                if (i + j < 2) {
                    g.setColor(pri);
                    if (buffered)
                        drawPoint(g, x0 + i * dx, y0 + j * dy);
                } else if (i + j == 2) {
                    g.setColor(focused ? shadowColor : borderColor);
                    drawPoint(g, x0 + i * dx, y0 + j * dy);
                } else
                    break;
            }
    }

    /**
     * Draws a single pixel.
     */
    private final void drawPoint(Graphics g, int x, int y) {
        g.drawLine(x, y, x, y);
    }

    /**
     * Returns the minimum size required for layout.
     */
    @Override
    public Dimension minimumSize() {
        return preferredSize();
    }

    /**
     * Computes the preferred size based on content, padding and configuration.
     */
    @Override
    public Dimension preferredSize() {
        updateMetrics();

        // minWidth is only a lower bound on the width; fixedWidth and fixedHeight override the
        // result when positive.
        int width = minWidth, height = getBorderWidth();

        // height is only scratch space here: it holds border plus text plus items plus 5 for the
        // width. E.g. border 2, text 60, items 20 gives 87, so the width is at least 92.
        height += textWidth;
        height += contentSize;
        height += 5;

        width = Math.max(width, height + 5);

        // The real height is the text height plus 6 pixels of padding, or 12 with double height.
        height = textHeight + 6 * (doubleHeight ? 2 : 1);

        return new Dimension(fixedWidth > 0 ? fixedWidth : width,
                fixedHeight > 0 ? fixedHeight : height);
    }

    /**
     * Returns the extra width added to the preferred width, smaller
     * in selected mode.
     */
    private final int getBorderWidth() {
        return selected ? 1 : 2;
    }

    /**
     * Doubles the vertical padding of the preferred size.
     *
     * @return this
     */
    public TextButton enableDoubleHeight() {
        doubleHeight = true;
        return this;
    }

    /**
     * Handles mouse clicks by dispatching a global AWT property change event.
     *
     * @param e the originating {@link MouseEvent}
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        AppContext2.eventSupport.firePropertyChange(
                "GLOBAL_AWT_EVENT", null, e);
    }

    /**
     * Handles mouse press events.
     * Marks the button as pressed and triggers a repaint if not disabled.
     *
     * @param e mouse event
     */
    @Override
    public void mousePressed(MouseEvent e) {
        try {
            if (!disabled) {
                pressed = true;

                if (e != null)
                    repaint();
            }
        } finally {
            AppContext2.eventSupport.firePropertyChange(
                    "GLOBAL_AWT_EVENT", null, e);
        }
    }

    /**
     * Executes the default press / click behavior if the click occurred
     * inside the button's bounding area.
     *
     * @param e mouse event released
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        try {
            if (e != null && pressed && !disabled) {
                final Rectangle r = getBounds();
                // Coordinates are relative to the component, so only a release inside its own
                // width and height counts as a click; dragging off cancels the click.
                if (e.getX() >= 0 && e.getX() < r.width && e.getY() >= 0
                        && e.getY() < r.height) {
                    // Locking happens before the action runs, so a handler that runs again during
                    // the same release already sees the button disabled.
                    lockIfLockable();

                    handleClick(e.getModifiers());
                }
            }
            // pressed is cleared even when the release fell outside the button or the button was
            // disabled.
            pressed = false;

            if (e != null)
                repaint();
        } finally {
            AppContext2.eventSupport.firePropertyChange(
                    "GLOBAL_AWT_EVENT", null, e);
        }
    }

    /**
     * Executes the button's action using either a {@link ChatFrame} pathway
     * (or the segmented fill) or the AWT {@link ActionListener} mechanism.
     *
     * @param modifiers mouse modifier flags
     */
    private final void handleClick(int modifiers) {
        boolean special = false;

        if (actionHandler != null) {
            if (this.segments > 0) {
                // The tick chain is started only on the first click from an empty bar; later
                // clicks just add a segment while ticks are already running.
                if (this.filledSegments == 0) {
                    final long cur = System.currentTimeMillis();
                    this.segmentStart = cur;
                    // lastUpdate is backdated by three quarters of the interval, so the first
                    // progress report goes out after only about a quarter of updateIntervalMs;
                    // e.g. with 400 ms the first report follows about 100 ms after the click.
                    this.lastUpdate = this.segmentStart
                            - (this.updateIntervalMs / 4 * 3);
                    host.scheduleTick(this);
                }
                // Each click adds one segment, capped at segments, so rapid clicking never
                // overfills the bar.
                this.filledSegments = Math.min(segments, this.filledSegments + 1);
            } else
                actionHandler.send(actionCommand, false, true);
        } else if (actionListeners != null && !actionListeners.isEmpty()) {
            final ActionEvent event = new ActionEvent(this,
                    0, getEventCommand(), modifiers);

            // Listeners are read by index on every click, so a listener added during dispatch is
            // called in this same round.
            for (int i = 0; i < actionListeners.size(); i++) {
                final ActionListener listener = (ActionListener) actionListeners
                        .elementAt(i);
                if (listener != null)
                    listener.actionPerformed(event);
            }
        } else
            special = true;

        // The host command fires when no channel or listener is set, or always when forceFire is
        // on; with double-click suppression, repeats within two seconds are dropped.
        if (special || forceFire)
            if (!isDoubleClick() && host != null)
                host.sendCommand(actionCommand, AppContext2.sourceOf(this));
    }

    /**
     * Determines whether the current click follows the last accepted one
     * within two seconds.
     *
     * @return true if the click should be suppressed
     */
    private final boolean isDoubleClick() {
        if (!doubleClickEnabled)
            return false;

        final long cur = System.currentTimeMillis();

        // Only clicks that are let through reset lastClickTime, so the two-second window is
        // counted from the last accepted click, not the last attempt.
        if (cur - lastClickTime > 2000) {
            lastClickTime = cur;
            return false;
        }
        return true;
    }

    /**
     * Returns the event command string used in ActionEvents.
     * Falls back to button text when no explicit command is provided.
     *
     * @return command string
     */
    private final String getEventCommand() {
        return eventCommand == null ? getText() : eventCommand;
    }

    /**
     * Notifies the registered {@link ChatFrame} about segmented progress updates.
     * Updates only occur when the configured interval has elapsed.
     *
     * @param cur current time in milliseconds
     */
    private final void reportProgress(long cur) {
        if (actionHandler != null && cur - this.lastUpdate > updateIntervalMs) {
            actionHandler.send(new StringBuilder().append(actionCommand)
                    .append(" ").append(filledSegments).toString(), false, true);

            this.lastUpdate = cur;
        }
    }

    /**
     * Advances the internal segmented fill progress based on elapsed time.
     * The fill shrinks linearly according to the per-segment duration.
     *
     * @param cur current timestamp
     */
    public final void advanceFill(long cur) {
        if (this.segmentDuration > 0) {
            // Whole segments elapsed since segmentStart; integer division drops the partial
            // remainder, e.g. 2500 ms elapsed with a 1000 ms segmentDuration gives 2.
            final int advance = (int) ((cur - this.segmentStart) / this.segmentDuration);
            if (advance == 0)
                return;

            // segmentStart moves forward only by whole segments, so the leftover 500 ms of the
            // example above carries into the next tick instead of being lost.
            this.segmentStart = this.segmentStart + (this.segmentDuration * advance);

            // Clamped at zero so a long gap between ticks cannot drive the count negative; once it
            // reaches zero, update() stops rescheduling ticks.
            this.filledSegments = Math.max(0, this.filledSegments - advance);
            repaint();
        }
    }

    /**
     * Marks the button as hovered and repaints.
     */
    @Override
    public void mouseEntered(MouseEvent ev) {
        hovered = true;

        if (ev != null)
            repaint();
    }

    /**
     * Clears hover and pressed states and repaints.
     */
    @Override
    public void mouseExited(MouseEvent ev) {
        hovered = pressed = false;

        if (ev != null)
            repaint();
    }

    /**
     * Registers a {@link ChatFrame} and associated command.
     *
     * @param actionHandler message channel.
     * @param actionCommand command string to send.
     */
    public void setActionHandler(ChatFrame actionHandler, String actionCommand) {
        this.actionHandler = actionHandler;
        this.actionCommand = actionCommand;
    }

    /**
     * Adds an image item by name and marks the metrics for recalculation.
     *
     * @param item image logical name + path.
     */
    public void addItem(String item) {
        if (item != null) {
            items.addElement(resolveImagePath(item));
            metricsDirty = true;
        }
    }

    public void setItem(int index, String item) {
        if (item != null) {
            // Past the end, the list is padded with empty names up to index and the item is
            // appended; computeContentSize later removes padding entries that do not resolve.
            if (items.size() > index)
                items.setElementAt(resolveImagePath(item), index);
            else {
                for (int i = 0; i < index; i++)
                    items.addElement("");
                addItem(item);
            }

            metricsDirty = true;
        }
    }

    public void putReplacement(String item_name, String replacement_name) {
        if (item_name == null)
            return;

        // A null replacement removes the mapping; keys use resolved paths so they match the
        // entries stored in items.
        if (replacement_name == null)
            this.replacements.remove(resolveImagePath(item_name));
        else
            this.replacements.put(resolveImagePath(item_name), resolveImagePath(replacement_name));
    }

    /**
     * Normalizes image paths by inserting the standard image directory
     * unless the path is already absolute (HTTP).
     *
     * @param text input image name
     * @return resolved image path
     */
    public String resolveImagePath(String text) {
        // A case-insensitive "http" prefix passes the name through unchanged; every other name
        // gets the image directory prefix, and a null name throws.
        if (text.regionMatches(true, 0, "http", 0, 4))
            return text;
        else
            return IMAGE_DIR + text;
    }

    /**
     * Removes all image items.
     */
    public void clearItems() {
        items.removeAllElements();
        metricsDirty = true;
    }

    /**
     * Adds an {@link ActionListener} receiving AWT-style events.
     *
     * @param l listener to add
     */
    public void addActionListener(ActionListener l) {
        actionListeners.addElement(l);
    }

    /**
     * Sets the AWT event command.
     *
     * @param eventCommand command string.
     */
    public void setEventCommand(String eventCommand) {
        this.eventCommand = eventCommand;
    }

    /**
     * Sets total segmented-fill duration and computes per-segment timing.
     *
     * @param totalDuration duration in milliseconds.
     */
    public void setTotalDuration(long totalDuration) {
        // Integer division, so a total of 1000 ms over 3 segments gives 333 ms each; zero segments
        // gives zero, which turns advanceFill into a no-op.
        this.segmentDuration = this.segments == 0 ? 0 : (totalDuration / this.segments);
    }

    /**
     * Sets the time interval between progress updates.
     */
    public void setUpdateInterval(long updateInterval) {
        this.updateIntervalMs = updateInterval;
    }

    /**
     * Sets the number of fill segments.
     *
     * @param segments number of segments.
     */
    public void setSegments(int segments) {
        this.segments = segments;
    }

    /**
     * Receives timeline notifications and performs progress updates.
     */
    @Override
    public void update(Observable sender, Object object) {
        // Ticks are rescheduled only while segments remain filled; the chain ends on its own once
        // the fill has drained to zero.
        if (filledSegments > 0) {
            // The observed value must be a Long timestamp; any other type throws
            // ClassCastException here.
            onTick((Long) object);
            host.scheduleTick(this);
        }
    }

    /**
     * Handles a timer tick: reports progress and advances the fill.
     *
     * @param cur current timestamp.
     */
    private final void onTick(long cur) {
        reportProgress(cur);
        advanceFill(cur);
    }

    /**
     * Returns a new vector excluding buttons that share the same text.
     *
     * @param in source button list.
     * @param src button to compare against.
     * @return filtered result vector.
     */
    public static Vector withoutSameText(Vector in, TextButton src) {
        final Vector result = new Vector();
        for (int i = 0; i < in.size(); i++) {
            final TextButton button = (TextButton) in.elementAt(i);
            // A null text on either button throws; buttons with equal text are dropped.
            if (!button.text.equals(src.text))
                result.addElement(button);
        }
        return result;
    }

    /**
     * Resets counters for all buttons in a vector.
     *
     * @param buttons list of buttons.
     */
    public static void resetAll(Vector buttons) {
        for (int i = 0; i < buttons.size(); i++)
            ((TextButton) buttons.elementAt(i)).resetCounters();
    }

    /**
     * Resets internal progress counters for this button.
     */
    private final void resetCounters() {
        lastUpdate = System.currentTimeMillis();
        filledSegments = 0;
    }

    /**
     * Sets default bar rendering colors.
     *
     * @param colors normal color set.
     * @param hover color set for hover state.
     * @param pressed color set for pressed state.
     */
    public void setBarColors(Color colors[], Color hover[], Color pressed[]) {
        barColors = colors;
        barHoverColors = hover;
        barPressedColors = pressed;
    }

    /**
     * Processes an AWT event.
     *
     * @param e AWT event.
     */
    @Override
    public void processEvent(AWTEvent e) {
        super.processEvent(e);
    }

    /**
     * Returns the current action command string.
     *
     * @return command identifier.
     */
    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * Sets the current action command string.
     *
     * @param actionCommand new action name.
     */
    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * Assigns command and repeated-click configuration.
     *
     * @param actionCommand command name.
     * @param forceFire forces activation even without listeners.
     * @param doubleClickEnabled suppresses clicks repeated within two seconds.
     */
    public void setCommandFlags(String actionCommand, boolean forceFire,
                                boolean doubleClickEnabled) {
        this.actionCommand = actionCommand;
        this.forceFire = forceFire;
        this.doubleClickEnabled = doubleClickEnabled;
    }

    /**
     * Detects SPACE-key press to visually activate the button.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // SPACE sets pressed even when the button is disabled; keyReleased clears it again.
        if (e.getKeyChar() == ' ') {
            pressed = true;

            repaint();
        }
    }

    /**
     * Detects SPACE-key release and triggers a click.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyChar() == ' ') {
            // A disabled button still shows pressed on SPACE and still clears it on release; only
            // the action is skipped.
            if (!disabled)
                handleClick(0);
            pressed = false;
            repaint();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * The button takes keyboard focus so that SPACE can trigger it.
     */
    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Handles focus acquisition and repaints visual state.
     */
    @Override
    public void focusGained(FocusEvent e) {
        focused = true;
        repaint();
    }

    /**
     * Resets focus state and repaints.
     */
    @Override
    public void focusLost(FocusEvent e) {
        focused = false;
        repaint();
    }

    /**
     * Schedules automatic re-enabling of the button after a delay.
     *
     * @param millis number of milliseconds to wait.
     */
    public void scheduleEnable(int millis) {
        host.timers
                .add(new Expirable(
                        AppletUtils.nanoTime() + millis * 1000000L, "") {
                    @Override
                    public void onExpire() {
                        TextButton.this.setEnabled(true);
                    }
                });
    }

    /**
     * Defines the relative hotspot offset.
     */
    public void setHotspot(int x, int y) {
        hotspot.x = x;
        hotspot.y = y;
    }

    /**
     * Returns the hotspot point.
     */
    public Point getHotspot() {
        return hotspot;
    }

    /**
     * Enables or disables bevel rendering.
     */
    public void setShowBevel(boolean showBevel) {
        this.showBevel = showBevel;
    }

    /**
     * Returns the attached {@link ToggleSwitch} if any.
     */
    public ToggleSwitch getAttachment() {
        return attachment;
    }

    /**
     * Attaches the switch that toggles on this button's actions.
     */
    public void setAttachment(ToggleSwitch attachment) {
        this.attachment = attachment;
    }

    /**
     * Returns custom X offset.
     */
    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Sets custom X offset.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Returns custom Y offset.
     */
    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Sets custom Y offset.
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Returns default cursor for enabled state.
     * DEFAULT_CURSOR is returned if disabled.
     */
    @Override
    public Cursor getCursor() {
        return disabled ? Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) : super
                .getCursor();
    }

    /**
     * Returns a symbolic label identifying this button.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets a symbolic label.
     *
     * @param label arbitrary label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets a minimum preferred width.
     *
     * @param minWidth minimum width in pixels.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Makes the button automatically disable itself after being pressed
     * (if {@link #lockable} is true).
     *
     * @param value true to enable lockable behavior.
     */
    public void setLockable(boolean value) {
        lockable = value;
    }

    /**
     * Disables the button if lockable mode is active.
     */
    public void lockIfLockable() {
        // The field is set directly, skipping the repaint that setEnabled would do; mouseReleased
        // repaints afterwards anyway.
        if (lockable)
            disabled = true;
    }

    /**
     * Defines whether disabled state should visually dim the button.
     *
     * @param dimWhenDisabled true to enable dimming.
     */
    public void setDimWhenDisabled(boolean dimWhenDisabled) {
        this.dimWhenDisabled = dimWhenDisabled;
    }

    /**
     * Sets the inverted flag.
     *
     * @param inverted new flag value.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Returns the inverted flag.
     *
     * @return true if inverted.
     */
    public boolean isInverted() {
        return inverted;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getInnerPadding() {
        return innerPadding;
    }

    public void setInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
    }

    /**
     * Sets all four bounds components and disables autoSize.
     *
     * @param x X coordinate.
     * @param y Y coordinate.
     * @param width width.
     * @param height height.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        setAutoSize(false);
    }

    /**
     * Sets component bounds and disables autoSize.
     *
     * @param r rectangle bounds.
     */
    @Override
    public void setBounds(Rectangle r) {
        super.setBounds(r);
        setAutoSize(false);
    }

    /**
     * Sets the size and disables autoSize.
     *
     * @param size new size.
     */
    @Override
    public void setSize(Dimension size) {
        super.setSize(size);
        setAutoSize(false);
    }

    /**
     * Sets width and height and disables autoSize.
     *
     * @param w width.
     * @param h height.
     */
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        setAutoSize(false);
    }

    /**
     * Forces a fixed width.
     *
     * @param width the width in pixels.
     */
    public void setFixedWidth(int width) {
        this.fixedWidth = width;
        this.fitToPreferred();
    }

    /**
     * Forces a fixed height.
     *
     * @param height height in pixels.
     */
    public void setFixedHeight(int height) {
        this.fixedHeight = height;
        this.fitToPreferred();
    }

    /**
     * Indicates whether the button automatically adjusts its size.
     *
     * @return true by default.
     */
    public boolean isAutoSize() {
        return autoSize;
    }

    /**
     * Enables or disables automatic sizing mode.
     *
     * @param autoSize true to auto-fit.
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Applies a full style preset including colors, outline, fonts and images.
     */
    public static void applyPreset(TextButton obj, Color color,
                                   String img_path, String img_path_hover, String img_path_pressed) {
        obj.setForeground(Color.WHITE);
        obj.setDisabledTextColor(new Color(220, 220, 220));
        obj.setDimWhenDisabled(false);

        obj.setOutlined(color != null);
        obj.setOutlineWidth(1);
        obj.setFixedHeight(25);

        obj.setShowBevel(false);

        Font font = obj.getFont();
        if (!font.isBold())
            obj.setFont(font.deriveFont(Font.BOLD));

        obj.setTextColor(color);

        ImageBox t1 = ImageBox.parse(img_path), t2 = ImageBox
                .parse(img_path_hover);

        // A missing pressed image falls back to the normal one.
        if (img_path_pressed == null)
            img_path_pressed = img_path;

        ImageBox t3 = ImageBox.parse(img_path_pressed);
        obj.setStyles(t1, t2, t3);
    }

    /**
     * Passes the given set to each assigned style.
     */
    @Override
    public void collectImages(Set resources) {
        if (normalStyle != null)
            normalStyle.addResources(resources);
        if (hoverStyle != null)
            hoverStyle.addResources(resources);
        if (pressedStyle != null)
            pressedStyle.addResources(resources);
    }

    public Dimension getForcedSize() {
        Dimension result = this.getSize();
        if (forcedHeight != -1)
            result.height = forcedHeight;
        if (forcedWidth != -1)
            result.width = forcedWidth;
        return result;
    }

    public void setForcedHeight(int forcedHeight) {
        this.forcedHeight = forcedHeight;
    }

    public void setForcedWidth(int forcedWidth) {
        this.forcedWidth = forcedWidth;
    }

    /**
     * Applies a theme to the button by name.
     *
     * @param name        theme name or a color list
     * @param hoverSpec   optional color list for the hover/focus state
     * @param pressedSpec optional color list for the pressed state
     */
    public void applyTheme(String name, String hoverSpec, String pressedSpec) {
        try {
            if (name.equalsIgnoreCase("flatBlue")) {
                applyPreset(this,
                        null, ".noImages.bgColor_101,105,211.bgCornerRadius_9",
                        ".noImages.bgColor_114,119,240.bgCornerRadius_9", ".noImages.bgColor_114,119,240.bgCornerRadius_9");
            } else if (name.equalsIgnoreCase("modernBlue")) {
                applyPreset(
                        this,
                        new Color(80, 80, 150), "strongbut.path_gui...repeat",
                        "hoverstrongbut.path_gui...repeat", null);
            } else if (name.equalsIgnoreCase("modernAccept") || name.equalsIgnoreCase("modernGreen")) {
                applyPreset(this, new Color(80, 80, 150), "strongAccept.path_gui...repeat", "hoverstrongAccept.path_gui...repeat", null);
            } else if (name.equalsIgnoreCase("modernDeny") || name.equalsIgnoreCase("modernRed")) {
                applyPreset(this, new Color(80, 80, 150), "strongDeny.path_gui...repeat", "hoverstrongDeny.path_gui...repeat", null);
            } else if (name.equalsIgnoreCase("modernGray")) {
                applyPreset(
                        this,
                        AppletUtils.colorFromCode("A"), "medbut.path_gui...repeat",
                        "hovermedbut.path_gui...repeat", null);
            } else if (name.equalsIgnoreCase("clearBlack")) {
                applyPreset(this, null, ".noImages.bgColor_0,0,0,50.bgCornerRadius_4",
                        ".noImages.bgColor_0,0,0,100.bgCornerRadius_4", null);
            } else if (name.equalsIgnoreCase("clearWhite")) {
                applyPreset(this, null, ".noImages.bgColor_255,255,255,80.bgCornerRadius_4",
                        ".noImages.bgColor_255,255,255,120.bgCornerRadius_4", null);
            } else if (name.equalsIgnoreCase("strongGreen")) {
                this.setShades(TextButton.createShades(new Color(115, 236, 92), new Color(42, 163, 19), new Color(15, 88, 1)));
            } else if (name.equalsIgnoreCase("defblue")) {
                TextButton.applyDefaultStyle(this);
            } else if (name.equalsIgnoreCase("green")) {
                this.setColorSets(GREEN_SHADES, LIGHT_GREEN_SHADES, LIGHT_GREEN_SHADES_REVERSED);
            } else if (name.equalsIgnoreCase("gray")) {
                this.setColorSets(GRAY_SHADES, NEUTRAL_SHADES, NEUTRAL_SHADES_REVERSED);
            } else {
                final Color shades[] = AppletUtils.parseColorList(name);

                final Color result[];
                // Exactly three colors are expanded into a gradient; any other count is used as
                // given.
                if (shades.length == 3)
                    result = TextButton.createShades(shades[0], shades[1], shades[2]);
                else
                    result = shades;

                // With no hover or pressed list, setShades derives both states; a missing one of
                // two falls back to the base set.
                if ((hoverSpec == null) && (pressedSpec == null))
                    this.setShades(result);
                else {
                    Color[] p1 = null, p2 = null;
                    if (hoverSpec != null)
                        p1 = AppletUtils.parseColorList(hoverSpec);
                    if (pressedSpec != null)
                        p2 = AppletUtils.parseColorList(pressedSpec);

                    if (p1 == null)
                        p1 = result;
                    if (p2 == null)
                        p2 = result;

                    this.setColorSets(result, p1, p2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
