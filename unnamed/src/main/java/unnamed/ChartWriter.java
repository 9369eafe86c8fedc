/*
 * Builds and drives a frame of scaled sprites: a position slider, a numeric text field, five
 * coloured command buttons, two arrow buttons, eight jump buttons and a stack of toggle rows, each
 * addressed by an integer id and placed through boundsFor. Integer state (start, end, position,
 * volume, low, current, step, scale, paused, locked) feeds refreshLayout, which sets each
 * control's alpha, and refreshLabels, which rewrites captions and the text field. Setters call
 * both only when a value changes. Slider drags, slider clicks, typed digits, arrows and jump
 * buttons all move the position through seekTo or adjustPosition, which clamp it to start..end and
 * move the slider to match. The full layout is built only when setupSession gets non-null bounds,
 * and nothing shows until activate sets the active flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartWriter extends MainFrame implements ChangeListener, KeyListener,
                                                  MouseListener {
    /**
     * Three-colour palette made once in the static block. The constructor uses it as the frame
     * palette, and setupSession and addMainButtons pass it on as header colours and as the colour
     * set of button 32791.
     */
    private static final Color[] palette2;
    static {
        Color[] colors = null;
        try {
            colors = new Color[] { new Color(14661816), new Color(10780029), new Color(7884880) };
        } catch (ChannelException3 ex) {
        }
        // If the catch branch is taken, colors is still null, so palette2 and every use of it get
        // null.
        palette2 = colors;
    }
    /**
     * Compared with end to decide whether the end captions apply, and sent as the value of buttons
     * 32872 and 32870.
     */
    private int volume;
    /**
     * When zero, it switches refreshLayout to the buttons 32870 and 32874 and makes refreshLabels
     * use its fixed 32872 caption.
     */
    private int low;
    /**
     * Lower bound of the position range. When it equals end, the range counts as empty and the
     * slider and arrows are hidden.
     */
    private int start;
    private int end;
    private boolean paused;
    /**
     * Current value, always re-clamped into start..end by adjustPosition. It is shown in the
     * captions and in the text field, and sent by buttons 32876 and 32874.
     */
    private int position;
    /**
     * Chooses the formatValue style and whether typed numbers are multiplied by 100.
     */
    private byte mode;
    /**
     * First argument of every sendLongController call in actionPerformed.
     */
    private long seekTarget;
    /**
     * Chooses which jump-button triple is shown and clickable: 32931, 32933 and 32935 when true,
     * or 32925, 32927 and 32929 when false.
     */
    private boolean locked;
    /**
     * Master visibility gate. Set by activate, cleared by clearAll and by clearLayers for any
     * layer other than 32772. While it is false, refreshLayout gives every control alpha 0 and
     * stateChanged ignores the slider.
     */
    private boolean active;
    /**
     * Slider value last turned into a position. It lets stateChanged skip change events whose
     * value has not changed.
     */
    private int lastSliderValue;
    /**
     * One past the highest row index added through addRowAt, so addRow appends below the existing
     * rows.
     */
    public int rowCount;
    /**
     * While true, refreshLabels leaves the text field alone, so digits typed by the user are not
     * overwritten mid-edit.
     */
    private boolean editing;
    /**
     * Threshold for the slider mapping: when end is below 6 * scale the slider maps linearly,
     * otherwise it uses the three-times-current mark.
     */
    private int scale;
    /**
     * Amount the arrow buttons and clicks beside the slider knob add to or subtract from the
     * position.
     */
    private int step;
    /**
     * Reference mark, clamped into start..end when set. Jump targets are this value times 1, 4/3,
     * 5/3, 3/2 or 2.
     */
    private int current;

    /**
     * Passes null bounds to setupSession, so only the session object is created here. The slider,
     * buttons and rows appear only when setupSession is later called with real bounds.
     */
    public ChartWriter (ClientContext context, MainWindow window, 
            String title, ConfigNode config, NetConnection connection, boolean disabled[], boolean enabled[]) {
        palette = palette2;
        this.setupSession(null, context, window, title, config, connection);
        this.disabled = disabled;
        this.enabled = enabled;
        this.setDefaultCloseOperation(2);
        if (window != null)
            this.setCaption(StringDecoder.endsWith("", 49));
    }

    /**
     * With null bounds it returns right after creating the session. Otherwise it resets the state
     * fields and builds the components in order: group 32772 (slider, arrows, text field, its
     * image), group 32773, picture group 32887, row container 33067 and finally the jump buttons.
     * Most children are linked to 32772, so that group's alpha in refreshLayout shows or hides
     * them together.
     */
    @Override
    public void setupSession(Dimension bounds,
            ClientContext context, MainWindow window, String title,
            ConfigNode config, NetConnection connection) {
        this.session = new GlStateConstants(window, context, title, config,
                connection);
        // State fields keep their old values on the null-bounds path; only the session is
        // replaced.
        if (bounds == null)
            return;
        this.addComponentListener(this);
        this.buildLayout(bounds);
        this.volume = 0;
        this.low = 0;
        this.start = 0;
        this.end = 0;
        this.paused = false;
        this.position = 0;
        this.lastSliderValue = 0;
        this.mode = 0;
        this.rowCount = 0;
        this.addEmptyComponent(32772);
        // The group starts with alpha 0 and stays hidden until refreshLayout paints it with alpha
        // 255 while active.
        this.applyPaint(32772, 0, 0, 0, 0, 0.0f, 0.0f, false);
        this.openChatWindow(284, 855);
        this.openNickList(284, 855);
        AnimatedImage image = this.loadImage(StringDecoder.endsWith("", 119));
        this.addPictureAt(32774, 1, image, null, null, null, 32772);
        this.applyPaint(32774, 0, 200, 583, 255, 1.0f, 0.0f, false);
        Rectangle sliderBounds = this.boundsFor(32871);
        // Slider range 0..100000000. adjustPosition and stateChanged scale positions against
        // getMaximum, so this fixed range sets the slider's resolution.
        JSlider slider = new JSlider(0, 0, 100000000, 0);
        slider.setOpaque(false);
        // The mouse listener lets mouseClicked step the position when the track beside the knob is
        // clicked; the change listener feeds drags into stateChanged.
        slider.addMouseListener(this);
        ScaledComponentPane comp = new ScaledComponentPane(1000, this.board,
                this.componentName(32871), sliderBounds.width,
                sliderBounds.height, slider);
        slider.addChangeListener(this);
        this.replaceComponent(comp);
        this.linkComponents(32772, 32871);
        this.applyPaint(32871, 0, sliderBounds.x, sliderBounds.y, 255, 1.0f, 0.0f, false);
        // Arrow buttons 32919 and 32921 get their position from boundsFor and their three images
        // from addButtonComponent, which handles these two ids as pictures.
        this.addControl(32919, 1000, null, "", "", false, false, null, null);
        this.addControl(32921, 1000, null, "", "", false, false, null, null);
        Rectangle inputBounds = this.boundsFor(32879);
        // The placeholder sprite 32879 is removed and rebuilt as a text input at the same bounds.
        this.removeComponent(32879);
        TextInput input = this.board.createTextInput(1000, this.componentName(32879), "", 
                15, inputBounds.width, inputBounds.height, new Keyframe(0, 0),
                false);
        // Listeners are attached only when the input is a JTextField, so keyReleased and the
        // text-field branch of mouseClicked fire only for that kind of input.
        if (input instanceof JTextField) {
            Font font = AppletUtils.getDefaultFont(true, false, 16);
            input.getInputComponent().setFont(font);
            input.setAlignmentX(1.0f);
            ((JTextField)input).addKeyListener(this);
            input.setHint(StringDecoder.endsWith("", 58));
            ((JTextField)input).addMouseListener(this);
        }
        this.linkComponents(32772, 32879);
        this.applyPaint(
            32879, 0, inputBounds.x, inputBounds.y, 255, 1.0f, 0.0f,
            false);
        Rectangle inputImageBounds = this.boundsFor(32880);
        image = this.loadImage(StringDecoder.endsWith("", 116));
        this.addPictureAt(32880, 2, image, null, null, null, 32772);
        this.applyPaint(32880, 0, inputImageBounds.x, inputImageBounds.y, 255, 1.0f, 0.0f,
                false);
        // Second group, painted with alpha 0. Picture 32775 hangs under it.
        this.addEmptyComponent(32773);
        this.applyPaint(32773, 0, 0, 0, 0, 0.0f, 0.0f, false);
        image = this.loadImage(StringDecoder.endsWith("", 42));
        this.addPictureAt(32775, 1, image, null, null, null, 32773);
        this.closeGroup();
        this.addEmptyComponent(32887);
        this.applyPaint(32887, 0, 23, 16, 255, 1.0f, 0.0f, false);
        image = this.loadImage(StringDecoder.endsWith("", 71));
        this.addPictureAt(32890, 2, image, null, null, "", 32887);
        image = this.loadImage(StringDecoder.endsWith("", 59));
        this.addPictureAt(32889, 1000, image, null, null, "", 32887);
        image = this.loadImage(StringDecoder.endsWith("", 17));
        this.addPictureAt(32888, 1000, image, null, null, "", 32887);
        this.setVisible(true);
        this.setHeader(StringDecoder.endsWith("", 122), palette2);
        this.refreshFrame();
        this.setStatus(StringDecoder.endsWith("", 46));
        this.resetFocus();
        // Container for the toggle rows. addRowAt links each row to it and moves it upward as rows
        // are added.
        this.addEmptyComponent(33067);
        this.setButtonLabels(StringDecoder.endsWith("", 25), StringDecoder.endsWith("", 49),
                StringDecoder.endsWith("", 121), StringDecoder.endsWith("", 44));
        // Ends with setLocked(false), which runs refreshLayout. Unless activate has already run,
        // every control is still painted with alpha 0.
        this.addJumpButtons(1000);
        this.setDefaultCloseOperation(2);
        this.board.register(this);
        this.setVisible(true);
    }

    /**
     * Adds the five coloured command buttons, each with brighter, base and darker shades of one
     * colour, then sets sample values. Traced from zero fields: setStart(2000) while end is still
     * 0 clamps position with max then min, leaving 0. setEnd(2500) then clamps it to 2000. Each
     * setter refreshes because its value differs from the previous one.
     */
    public void initialize() {
        Color foregroundColors[] = new Color[3];
        foregroundColors[0] = Color.red.brighter();
        foregroundColors[1] = Color.red;
        foregroundColors[2] = Color.red.darker();
        String text = StringDecoder.endsWith("", 23);
        this.addControl(32868, 1000, foregroundColors, 
                text, text, false, false, null, null);
        foregroundColors = new Color[3];
        foregroundColors[0] = Color.blue.brighter();
        foregroundColors[1] = Color.blue;
        foregroundColors[2] = Color.blue.darker();
        text = StringDecoder.endsWith("", 75);
        this.addControl(32872, 1000, foregroundColors,
                text, text, false, false, null, null);
        foregroundColors = new Color[3];
        foregroundColors[0] = Color.blue.brighter();
        foregroundColors[1] = Color.blue;
        foregroundColors[2] = Color.blue.darker();
        text = StringDecoder.endsWith("", 112);
        this.addControl(32870, 1000, foregroundColors, 
                text, text, false, false, null, null);
        foregroundColors = new Color[3];
        foregroundColors[0] = Color.green.brighter();
        foregroundColors[1] = Color.green;
        foregroundColors[2] = Color.green.darker();
        text = StringDecoder.endsWith("", 125);
        this.addControl(32876, 1000, foregroundColors, 
                text, text, false, false, null, null);
        foregroundColors = new Color[3];
        foregroundColors[0] = Color.green.brighter();
        foregroundColors[1] = Color.green;
        foregroundColors[2] = Color.green.darker();
        text = StringDecoder.endsWith("", 124);
        this.addControl(32874, 1000, foregroundColors, 
                text, text, false, false, null, null);
        // Volume starts at 0, so both calls count as changes and each runs a refresh.
        this.setVolume(1L);
        this.setVolume(200L);
        this.setStart(2000L);
        this.setEnd(2500L);
        this.setPaused(true);
    }
 
    /**
     * Fixed table of control rectangles. The command buttons share the row at y 637, the jump
     * buttons the row at y 571 with zero size, and the arrows the row at y 593. Any other id gets
     * an empty rectangle at the origin, so applyAlpha paints unknown ids at 0,0.
     */
    private Rectangle boundsFor(int component) {
        try {
        int buttonRowY = 637;
        int jumpRowY = 571;
        int arrowRowY = 593;
        switch (component) {
            case 32871: {
                return new Rectangle(252, 593, 210, 30);
            }
            case 32872:
            case 32870: {
                return new Rectangle(201, buttonRowY, 124,
                        35);
            }
            case 32868: {
                return new Rectangle(74, buttonRowY, 124,
                        35);
            }
            case 32874:
            case 32876: {
                return new Rectangle(327, buttonRowY, 124,
                        35);
            }
            case 32925:
            case 32931: {
                return new Rectangle(207, jumpRowY, 0, 0);
            }
            case 32929:
            case 32935: {
                return new Rectangle(293, jumpRowY, 0, 0);
            }
            case 32927:
            case 32933: {
                return new Rectangle(250, jumpRowY, 0, 0);
            }
            case 32923: {
                return new Rectangle(164, jumpRowY, 0, 0);
            }
            case 32937: {
                return new Rectangle(336, jumpRowY, 0, 0);
            }
            case 32919: {
                return new Rectangle(131, arrowRowY, 24,
                        24);
            }
            case 32921: {
                return new Rectangle(371, arrowRowY, 24,
                        24);
            }
            case 32879: {
                return new Rectangle(58, 595, 79, 26);
            }
            case 32880: {
                return new Rectangle(57, 592, 79, 26);
            }
        }
        return new Rectangle(0, 0, 0, 0);
        } catch (ChannelException3 ex) {
            return null;
        }
    }

    /**
     * Places the control at its boundsFor rectangle and always links it under group 32772 through
     * addControlBounds.
     */
    public Sprite addControl(int item, int layer, Color colors[], String text,
            String command, boolean toggle, boolean selected, String imgKey1, String imgKey2) {
        Rectangle r = this.boundsFor(item);
        return this.addControlBounds(item, layer, colors, r.x, r.y, r.width,
        		r.height, text, command, toggle, selected, imgKey1, imgKey2);
    }

    /**
     * Places the control at 0,0 with the given size. The body is the same as addControlSized's.
     */
    public Sprite addControlAt(int item, int layer, Color[] colors, String text,
            String command, Dimension sz, boolean toggle, boolean selected,
            String imgKey1, String imgKey2) {
        try {
            return this.addControlBounds(item, layer, colors, 0, 0, sz.width,
                    sz.height, text, command, toggle, selected, imgKey1, imgKey2);
        } catch (ChannelException3 ex) {
            return null;
        }
    }

    /**
     * Used by addRowAt, which positions each row itself after creation.
     */
    public Sprite addControlSized(int item, int layer, Color[] colors, String text,
            String command, Dimension sz, boolean toggle, boolean selected,
            String imgKey1, String imgKey2) {
        try {
            return this.addControlBounds(item, layer, colors, 0, 0, sz.width,
                    sz.height, text, command, toggle, selected, imgKey1, imgKey2);
        } catch (ChannelException3 ex) {
            return null;
        }
    }

    /**
     * Fixes the parent as group 32772. Controls that need another parent or none call
     * addButtonComponent directly.
     */
    public Sprite addControlBounds(int item, int layer, Color[] colors,
            int x, int y, int width, int height, String text,
            String command, boolean toggle, boolean selected, String imgKey1,
            String imgKey2) {
        try {
        return this.addButtonComponent(item, layer, colors, x, y, width, height,
                text, command, toggle, selected, imgKey1, imgKey2, 32772);
        } catch (ChannelException3 ex) {
            return null;
        }
    }

    /**
     * Ids 32919 and 32921 become three-image pictures. Every other id becomes a TextButton inside
     * a ScaledComponentPane at x,y. Each control then gets a TextSpan label one layer higher, so
     * the label draws above it, and it is linked to parent unless parent is -32769. Returns the
     * sprite registered under item.
     */
    @Override
    public Sprite addButtonComponent(int item, int layer, Color colors[], int x,
            int y, int width, int height, String text,
            String command, boolean toggle,
            boolean selected, String imgKey1, String imgKey2, int parent) {
        AnimatedImage normalImage, rolloverImage, clickImage;
        normalImage = rolloverImage = clickImage = null;
        switch (item) {
            case 32919: {
                normalImage = this.loadImage(StringDecoder.endsWith("", 50));
                rolloverImage = this.loadImage(StringDecoder.endsWith("", 66));
                clickImage = this.loadImage(StringDecoder.endsWith("", 104));
                break;
            }
            case 32921: {
                normalImage = this.loadImage(StringDecoder.endsWith("", 6));
                rolloverImage = this.loadImage(StringDecoder.endsWith("", 120));
                clickImage = this.loadImage(StringDecoder.endsWith("", 94));
                break;
            }
        }

        if (normalImage == null) {
            TextButton button = new TextButton((AppContext2)this.getGameContext(), "",
                    Color.white, Color.black, Color.black, Color.black);
            // The third colour set is the reversed shades, the same rule setControlColors uses
            // when colours are given.
            if (colors != null)
                button.setColorSets(colors, colors, TextButton.reverseShades(colors));
            button.setEventCommand(command);
            button.noFill = false;
            ScaledComponentPane pane = new ScaledComponentPane(layer, this.board,
                    this.componentName(item), width, height, button);
            pane.addStep(new Keyframe(x, y));
            // For toggles the listeners go on the ToggleSwitch wrapping the button rather than on
            // the button, so item and action events come from the switch.
            if (toggle) {
                button.select();
                ToggleSwitch toggleSwitch = new ToggleSwitch(button, StringDecoder.endsWith("", 76), StringDecoder.endsWith("", 110),
                         imgKey1, imgKey2, selected);
                toggleSwitch.addItemListener(this);
                toggleSwitch.addActionListener(this);
            } else
                button.addActionListener(this);
            // The range 33068..33166 is the row ids from addRowAt. Rows draw without fill, and
            // their labels below use style 0 with no background colour.
            if (item >= 33068 && item <= 33166)
                button.setNoFill(true);
            this.replaceComponent(pane);
        } else
            this.addPictureAt(item, layer, normalImage, rolloverImage, clickImage, "", -32769);
        TextSpan label;
        if (item == 32788 || item == 32789)
            label = new TextSpan(layer + 1, text, 12, 1, Color.white,
                    Color.black, width);
        else if (item == 32868 || item == 32870 || item == 32872 || item == 32874 || item == 32876 || item == 32919 || item == 32921)
            label = new TextSpan(layer + 1, text, 14, 1, Color.white, Color.black, width);
        else if (item >= 33068 && item <= 33166)
            label = new TextSpan(layer + 1, text, 12, 0, Color.white, null, width);
        else
            label = new TextSpan(layer + 1, text, 14, 1, Color.white, Color.black, width);
        // The three command buttons 32872, 32874 and 32876 raise their label by 6 pixels. All
        // other ids keep the label at the origin.
        if (item == 32868 || item == 32870 || item == 32919 || item == 32921)
            label.addStep(new Keyframe(0, 0));
        else if (item == 32872)
            label.addStep(new Keyframe(0, -6));
        else if (item == 32874)
            label.addStep(new Keyframe(0, -6));
        else if (item == 32876)
            label.addStep(new Keyframe(0, -6));
        else
            label.addStep(new Keyframe(0, 0));
        // The label takes its lookup name from the control's sprite, which ties the label to the
        // sprite registered under item.
        label.setLookupName(this.getSprite(item).getName());
        this.board.addSprite(label);
        if (parent != -32769) {
            this.linkComponents(parent, item);
        }
        return this.getSprite(item);
    }

    /**
     * With null colours all three sets become null. Otherwise the pressed set is the reversed
     * shades, as in addButtonComponent. Ids that are not a TextButton pane are left unchanged.
     */
    public void setControlColors(int item, Color colors[]) {
        try {
        Sprite pane = this.getSprite(item);
        if (pane instanceof ScaledComponentPane) {
            Component comp = ((ScaledComponentPane)pane)
                    .getComponent();
            if (comp instanceof TextButton)
                if (colors == null)
                    ((TextButton)comp).setColorSets(colors, colors, colors);
                else
                    ((TextButton)comp).setColorSets(colors, colors,
                            TextButton.reverseShades(colors));
        }
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * The change test compares the long argument, but intValue keeps only the low 32 bits. A long
     * outside int range therefore still counts as a change and triggers a refresh.
     */
    public void setVolume(long v) {
        Long boxed = new Long(v);
        boolean layoutChange = this.volume != v;
        this.volume = boxed.intValue();
        if (layoutChange) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    public void setLow(long v) {
        Long boxed = new Long(v);
        boolean layoutChange = this.low != v;
        this.low = boxed.intValue();
        if (layoutChange) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    /**
     * Must be called before anything becomes visible: refreshLayout forces alpha 0 on every listed
     * control while active is false.
     */
    public void activate() {
        try {
        this.active = true;
        this.refreshLayout();
        this.refreshLabels();
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * Shows or hides group 32772, then gives each listed control an alpha. Hidden controls get 0,
     * jump buttons whose target lies strictly inside start..end get 255, other jump buttons get a
     * dim 125, and everything else gets 255. It ends with adjustPosition(0), which re-clamps
     * position and syncs the slider. Because delta 0 does not refresh, this does not recurse.
     */
    public void refreshLayout() {
        int groupAlpha = this.active ? 255 : 0;
        this.applyPaint(32772, 0, 0, 0, groupAlpha, 1.0f, 0.0f, false);
        int list[] = new int[] { 32874, 32876, 32871, 32870,
                                32872, 32921, 32919, 32931,
                                32933, 32935, 32925, 32927,
                                32929, 32923, 32937 };
        // disablePlay means an empty range. atEnd means volume sits on end. nullStart means volume
        // or low is zero.
        boolean disablePlay = this.end == this.start;
        boolean atEnd = this.volume == this.end;
        boolean nullStart = this.volume == 0 || this.low == 0;

        for (int i = 0; i < list.length; ++i) {
            int alpha;
            boolean visible = false;

            switch (list[i]) {
                case 32870: {
                    visible = nullStart;
                    break;
                }
                case 32872: {
                    visible = nullStart ? false : true;
                    break;
                }
                case 32874: {
                    // 32874 and 32876 are swapped in and out by nullStart, and both are hidden
                    // only when the range is empty and volume equals end.
                    visible = nullStart && (!disablePlay || !atEnd);
                    break;
                }
                case 32876: {
                    visible = (!disablePlay || !atEnd) && !nullStart;
                    break;
                }
                case 32871:
                case 32921:
                case 32919: {
                    visible = disablePlay ? false : true;
                    break;
                }
                case 32925:
                case 32927:
                case 32929: {
                    visible = this.locked ? false : true;
                    break;
                }
                case 32923  :
                case 32937 : {
                    visible = true;
                    break;
                }
                case 32931:
                case 32933:
                case 32935: {
                    visible = this.locked;
                }
            }

            switch (list[i]) {
                case 32925: {
                    // Jump alphas use the same targets as actionPerformed. With start 2000, end
                    // 2500 and current 1800: 32925 targets 1800 (not above start, 125), 32927
                    // targets 1800*4/3 = 2400 (inside, 255), and 32929 targets 3000 (not below
                    // end, 125).
                    alpha = this.current > this.start ? (this.current < this.end ? 255 : 125) : 125;
                    break;
                }
                case 32927: {
                    alpha = (this.current << 2) / 3 > this.start ? ((this.current << 2) / 3 < this.end ? 255 : 125) : 125;
                    break;
                }
                case 32929: {
                    alpha = this.current * 5 / 3 > this.start ? (this.current * 5 / 3 < this.end ? 255 : 125) : 125;
                    break;
                }
                case 32931: {
                    alpha = this.current > this.start ? (this.current < this.end ? 255 : 125) : 125;
                    break;
                }
                case 32933: {
                    alpha = this.current * 3 / 2 > this.start ? (this.current * 3 / 2 < this.end ? 255 : 125) : 125;
                    break;
                }
                case 32935: {
                    alpha = this.current << 1 > this.start ? (this.current << 1 < this.end ? 255 : 125) : 125;
                    break;
                }
                case 32937: {
                    // Bright only while paused over a non-empty range; otherwise dimmed.
                    alpha = this.paused && this.end != this.start ? 255 : 125;
                    break;
                }
                default: {
                    alpha = 255;
                }
            }
            // Visibility and the active flag override the alpha chosen above.
            if (!visible || !this.active)
                alpha = 0;

            this.applyAlpha(list[i], alpha);
        }

        this.adjustPosition(0);
    }

    /**
     * Repaints the control at its table position. A zero alpha also sets the float argument to 0,
     * and any other alpha sets it to 1.
     */
    private final void applyAlpha(int item, int alpha) {
        Rectangle bounds = this.boundsFor(item);
        this.applyPaint(item, 0, bounds.x, bounds.y, alpha,
                alpha == 0 ? 0.0f : 1.0f, 0.0f, false);
    }

    /**
     * Only stores the value. actionPerformed sends it with every command-button press.
     */
    public void setSeekTarget(long target) {
        try {
        this.seekTarget = target;
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * The caption lives at id item+1. Null removes it. If it is missing, a white-on-black span is
     * created at layer 1000, linked to item, dropped if the link fails, and otherwise shifted down
     * 7 pixels. Any existing or new TextSpan then lays out the text.
     */
    public void setControlText(int item, String text) {
        Sprite pane = this.getSprite(item + 1);
        if (text == null)
            this.removeComponent(item + 1);
        else if (pane == null) {
            pane = new TextSpan(this.componentName(item + 1), 1000, text, 11, 1,
                    Color.white, Color.black, -1);
            this.replaceComponent(pane);

            if (!this.linkComponents(item, item + 1))
                this.removeComponent(item + 1);
            pane.addStep(new Keyframe(0, 7));
        }
        if (pane instanceof TextSpan) {
            ((TextSpan)pane).layoutText(text);
        }
    }

    /**
     * Same change-then-refresh pattern as setVolume. Position is re-clamped only through the
     * refresh, so an unchanged start leaves position untouched.
     */
    public void setStart(long value) {
        Long boxed = new Long(value);
        boolean layoutChange = this.start != value;
        this.start = boxed.intValue();
        if (layoutChange) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    public void setEnd(long value) {
        Long boxed = new Long(value);
        boolean layoutChange = this.end != value;
        this.end = boxed.intValue();
        if (layoutChange) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    /**
     * Paused affects the end captions in refreshLabels and the 32937 alpha in refreshLayout, so a
     * change refreshes both.
     */
    public void setPaused(boolean state) {
        boolean layoutChange = this.paused != state;
        this.paused = state;
        if (layoutChange) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    /**
     * handleButtonAction gets the event first, and only when it returns false does this dispatch
     * by source. Command buttons send seekTarget with position, volume or -1. Arrows step by step.
     * 32923 and 32937 seek to start and end. The other jump buttons act only in their locked state
     * and only when their target lies strictly inside start..end, the same test that dims them in
     * refreshLayout. Anything else goes to handleActionCommand.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == null)
            return;
        if (!this.handleButtonAction(e)) {
            if (source == this.getSprite(132767))
                this.dispose();
            else if (MainFrame.isComponentOf(source, this.getSprite(32876)) || 
                     MainFrame.isComponentOf(source, this.getSprite(32874)))
                this.sendLongController(this.seekTarget, this.position);
            else if (MainFrame.isComponentOf(source, this.getSprite(32872)) ||
                     MainFrame.isComponentOf(source, this.getSprite(32870)))
                this.sendLongController(this.seekTarget, this.volume);
            else if (MainFrame.isComponentOf(source, this.getSprite(32868)))
                this.sendLongController(this.seekTarget, -1L);
            else if (source == this.getSprite(32919))
                this.adjustPosition(-this.step);
            else if (source == this.getSprite(32921))
                this.adjustPosition(this.step);
            else if (source == this.getSprite(32923))
                this.seekTo(this.start);
            else if (!this.locked && source == this.getSprite(32925)) {
                if (this.end > this.current
                        && this.current > this.start)
                    this.seekTo(this.current);
            } else if (!this.locked && source == this.getSprite(32927)) {
                // (current << 2) / 3 is current*4/3 with integer division. For current 1800, start
                // 2000 and end 2500 it seeks to 2400.
                if (this.end > (this.current << 2) / 3
                        && (this.current << 2) / 3 > this.start)
                    this.seekTo((this.current << 2) / 3);
            } else if (!this.locked && source == this.getSprite(32929)) {
                if (this.end > this.current * 5 / 3
                        && this.current * 5 / 3 > this.start)
                    this.seekTo(this.current * 5 / 3);
            } else if (this.locked && source == this.getSprite(32931)) {
                if (this.end > this.current
                        && this.current > this.start)
                    this.seekTo(this.current);
            } else if (this.locked && source == this.getSprite(32933)) {
                if (this.end > this.current * 3 / 2
                        && this.current * 3 / 2 > this.start)
                    this.seekTo(this.current * 3 / 2);
            } else if (this.locked && source == this.getSprite(32935)) {
                // Shift binds tighter than comparison, so this tests current*2 against end and
                // start.
                if (this.end > this.current << 1
                        && this.current << 1 > this.start)
                    this.seekTo(this.current << 1);
            } else if (source == this.getSprite(32937))
                this.seekTo(this.end);
            else
                this.handleActionCommand(e);
        }
    }

    /**
     * Rewrites the captions of 32876, 32874 and 32872 from position and low, with extra text when
     * paused exactly at end. Unless the user is typing, it also puts low (empty range) or position
     * (otherwise) into the text field, with '.' turned into ','. keyReleased turns ',' back into
     * '.' before parsing.
     */
    public void refreshLabels() {
        String duration = this.formatValue(this.position);
        String start = this.formatValue(this.low);
        if (this.paused && this.position == this.end) {
            StringBuilder tl = new StringBuilder();
            tl.append(StringDecoder.endsWith("", 67)).append(duration);
            tl.append(StringDecoder.endsWith("", 33));
            this.setControlText(32876, tl.toString());
            StringBuilder sb = new StringBuilder();
            sb.append(duration).append(StringDecoder.endsWith("", 56));
            this.setControlText(32874, sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.endsWith("", 104)).append(duration);
            this.setControlText(32876, sb.toString());
            this.setControlText(32874, duration);
        }
        if (this.low == 0)
            this.setControlText(32872, StringDecoder.endsWith("", 82));
        else if (this.volume >= this.end && this.paused) {
            StringBuilder tl = new StringBuilder();
            tl.append("").append(start);
            this.setControlText(32872, tl.append(StringDecoder.endsWith("", 80)).toString());
        } else {
            StringBuilder tl = new StringBuilder();
            tl.append("").append(start);
            this.setControlText(32872, tl.append("").toString());
        }
        if (!this.editing) {
            Sprite panel = this.getSprite(32879);
            if (panel instanceof ScaledComponentPane) {
                Component comp = ((ScaledComponentPane)panel)
                        .getComponent();
                if (comp instanceof TextInput)
                    if (this.end == this.start)
                        ((TextInput)comp).setText(this.formatValue(this.low).replace('.', ','));
                    else
                        ((TextInput)comp)
                                .setText(this.formatValue(this.position).replace('.', ','));
            }
        }
    }

    /**
     * Zeroing position first turns adjustPosition's relative step into an absolute move, still
     * clamped. With start 2000 and end 2500, seekTo(2400) gives 2400 and seekTo(100) gives 2000.
     */
    private final void seekTo(int positionY) {
        this.position = 0;
        this.adjustPosition(positionY);
        // adjustPosition(0) does not refresh, so a target of zero refreshes here instead.
        if (positionY == 0) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    /**
     * Clamping applies max before min, so if start exceeds end, position ends up at end. The
     * slider is then set from the position's fraction of the range. For example, start 2000, end
     * 2500 and position 2250 give a fraction of 0.5, which goes to Interpolator with the slider
     * maximum.
     */
    private final void adjustPosition(int delta) {
        boolean layoutChange = delta != 0;
        this.position += delta;
        this.position = Math.max(this.position, this.start);
        this.position = Math.min(this.position, this.end);
        JSlider slider = this.getSlider();
        if (slider != null) {
            int sliderValue;
            // short ranges map linearly; long ones use the current mark as the slider midpoint
            if (this.end < 6 * this.scale) {
                float entry = (float) (this.position - this.start)
                        / (float) (this.end - this.start);
                sliderValue = Interpolator.interpolate(entry, slider.getMaximum(), 1.0f, slider.getMaximum());
            } else {
                int range = this.end - this.start;
                float entry = (float) (this.position - this.start) / (float) range;
                // The mark is three times current, taken relative to start, as a fraction of the
                // range, and paired with half the slider maximum. stateChanged inverts this with
                // 0.5 and the same mark.
                float mark = (float) (this.current * 3 - this.start) / (float) range;
                sliderValue = Interpolator.interpolate(entry, slider.getMaximum(), mark, slider.getMaximum() / 2);
            }
            slider.setValue(sliderValue);
        }
        // Only a real move refreshes. refreshLayout itself calls adjustPosition(0), and this guard
        // is what stops that from looping.
        if (layoutChange) {
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    /**
     * The factory argument is ignored; the frame's component list becomes just this one component.
     */
    @Override
    public void registerFactory(Component component,
            ComponentHost.ComponentFactory e) {
        this.setComponents(new Component[] { component });
    }

    /**
     * Turns a slider value back into a position, using the same two mappings as adjustPosition. It
     * runs only while active and when the value differs from the last one handled. Setting the
     * slider value in adjustPosition fires this event too, so programmatic moves also pass back
     * through here.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider slider = this.getSlider();
        if (e.getSource() == slider && slider != null
                && this.lastSliderValue != slider.getValue() && this.active) {
            int value = slider.getValue();
            if (this.end < 6 * this.scale) {
                float entry = (float) value / (float) slider.getMaximum();
                this.position = this.start + Interpolator.interpolate(entry, this.end - this.start,
                        1.0f, this.end - this.start);
            } else {
                int work = this.end - this.start;
                int mark = this.current * 3 - this.start;
                float entry = (float) value / (float) slider.getMaximum();
                this.position = Interpolator.interpolate(entry, work, 0.5f, mark) + this.start;
            }
            this.lastSliderValue = slider.getValue();
            // A slider at its maximum lands exactly on end, whatever the interpolation returned.
            if (slider.getValue() == slider.getMaximum())
                this.position = this.end;
            this.refreshLayout();
            this.refreshLabels();
        }
    }

    /**
     * Returns null when sprite 32871 is missing or does not wrap a JSlider, so every caller checks
     * for null.
     */
    public JSlider getSlider() {
        try {
        Sprite mainSlider = this.getSprite(32871);
        if (mainSlider instanceof ScaledComponentPane) {
            Component comp = ((ScaledComponentPane)mainSlider)
                    .getComponent();
            if (comp instanceof JSlider)
                return (JSlider)comp;
        }
        return null;
        } catch (ChannelException3 ex) {
            return null;
        }
    }

    /**
     * Mode 0 uses formatPercent, mode 1 a trailing space, mode 2 a leading space; any other mode
     * gives plain appendTime output.
     */
    public String formatValue(long v) {
        switch (this.getMode()) {
            case 0 : {
                return this.formatPercent(v);
            }
            case 1 : {
                return this.formatWithSpace(v);
            }
            case 2 : {
                return this.formatSeconds(v);
            }
        }
        StringBuilder builder = new StringBuilder();
        this.appendTime(v, builder);
        return builder.toString();
    }

    private final String formatWithSpace(long value) {
        StringBuilder sbm = new StringBuilder();
        this.appendTime(value, sbm);
        sbm.append(" ");
        sbm.append("");
        return sbm.toString();
    }

    /**
     * The value is multiplied by 100 before appendTime, so the hundredths part is always zero and
     * only the whole number prints. For example, 2000 becomes 200000 and prints as 2000.
     */
    private final String formatPercent(long value) {
        StringBuilder sbm = new StringBuilder();
        this.appendTime(value * 100L, sbm);
        return sbm.toString();
    }

    // writes the value as whole units plus hundredths
    private final void appendTime(long value, StringBuilder sbm) {
        long rem = value % 100L;
        value /= 100L;
        sbm.append(value);
        if (rem >= 10)
            sbm.append("").append(rem);
        else if (rem > 0)
            sbm.append(StringDecoder.endsWith("", 75)).append(rem);
    }

    public String formatSeconds(long value) {
        StringBuilder sbm = new StringBuilder();
        sbm.append("");
        sbm.append(" ");
        this.appendTime(value, sbm);
        return sbm.toString();
    }

    /**
     * Besides storing the threshold, this moves the position to the scale value, clamped into
     * start..end.
     */
    public void setScale(long scale) {
        try {
        this.scale = (int)scale;
        this.seekTo(this.scale);
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * Locked becomes true only when state equals the byte read from values under the two
     * StringDecoder keys.
     */
    public void setModeFrom(byte state, ConfigNode values) {
        try {
        this.setLocked(state == values.getByte(StringDecoder.endsWith("", 61),
                StringDecoder.endsWith("", 91)).byteValue());
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * Refreshes only the layout, since locking changes which jump buttons show but not any
     * caption.
     */
    public void setLocked(boolean state) {
        try {
        this.locked = state;
        this.refreshLayout();
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * Adds the eight jump pictures under group 32772, each with three images. setLocked(false)
     * then applies the initial visibility of both triples.
     */
    private final void addJumpButtons(int num) {
        this.addPictureAt(32923, num, this.loadImage(StringDecoder.endsWith("", 42)), this.loadImage(StringDecoder.endsWith("", 19)), this.loadImage(StringDecoder.endsWith("", 27)), "", 32772);
        this.addPictureAt(32931, num, this.loadImage(StringDecoder.endsWith("", 18)), this.loadImage(StringDecoder.endsWith("", 88)), this.loadImage(StringDecoder.endsWith("", 106)), "", 32772);
        this.addPictureAt(32933, num, this.loadImage(StringDecoder.endsWith("", 53)), this.loadImage(StringDecoder.endsWith("", 124)), this.loadImage(StringDecoder.endsWith("", 43)), "", 32772);
        this.addPictureAt(32935, num, this.loadImage(StringDecoder.endsWith("", 77)), this.loadImage(StringDecoder.endsWith("", 8)), this.loadImage(StringDecoder.endsWith("", 6)), "", 32772);
        this.addPictureAt(32925, num, this.loadImage(StringDecoder.endsWith("", 23)), this.loadImage(StringDecoder.endsWith("", 76)), this.loadImage(StringDecoder.endsWith("", 91)), "", 32772);
        this.addPictureAt(32927, num, this.loadImage(StringDecoder.endsWith("", 121)), this.loadImage(StringDecoder.endsWith("", 103)), this.loadImage(StringDecoder.endsWith("", 79)), "", 32772);
        this.addPictureAt(32929, num, this.loadImage(StringDecoder.endsWith("", 90)), this.loadImage(StringDecoder.endsWith("", 103)), this.loadImage(StringDecoder.endsWith("", 105)), "", 32772);
        this.addPictureAt(32937, num, this.loadImage(StringDecoder.endsWith("", 106)), this.loadImage(StringDecoder.endsWith("", 39)), this.loadImage(StringDecoder.endsWith("", 99)), "", 32772);
        this.setLocked(false);
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Reacts only to the text field 32879, and only to Enter, digits, backspace (8) or delete
     * (127). The text is cleaned, commas become dots, and the result is parsed and passed to
     * seekTo. Any parse failure, including an empty field, is caught and printed, leaving position
     * unchanged.
     */
    @Override
    public void keyReleased(KeyEvent event) {
        Object source = event.getSource();
        if (MainFrame.isComponentOf(source, this.getSprite(32879))) {
            char c = event.getKeyChar();
            boolean passed = c == '\n'
                    || event.getKeyCode() == 10;
            if (passed
                    || (c >= '0' && c <= '9')
                    || event.getKeyCode() == 8
                    || event.getKeyCode() == 127) {
                if (!(source instanceof JTextField))
                    return;
                try {
                    JTextField field = (JTextField)source;
                    String text = field.getText();
                    text = text.replaceAll(StringDecoder.endsWith("", 25), "");
                    text = text.replace(',', '.');
                    text = text.trim();
                    if (text.length() == 0)
                        text = "";
                    double value = Double.parseDouble(text);
                    // Mode 0 uses the typed number as is, while other modes multiply it by 100 to
                    // match appendTime's hundredths, so 25,5 typed in mode 1 seeks 2550.
                    double seconds = value * (this.mode == 0 ? 1 : 100);
                    // For editing keys, refreshLabels skips the text field so the typed text
                    // stays. Enter clears the flag, so the field is rewritten with the clamped,
                    // formatted value.
                    this.editing = !passed;
                    this.seekTo((int)seconds);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Always cleared, even after a parse error, so later refreshes update the
                    // field again.
                    this.editing = false;
                }
            }
        }
    }

    /**
     * Focus is reset before the event reaches the superclass handler.
     */
    @Override
    public void processFocusEvent(FocusEvent event) {
        try {
            this.resetFocus();
            super.processFocusEvent(event);
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * The value is truncated to int. Arrows and slider clicks add or subtract it.
     */
    public void setStep(long step) {
        try {
            this.step = new Long(step).intValue();
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * Clamped against start and end as they are now; later range changes do not re-clamp it. No
     * refresh runs, so jump-button alphas change only at the next refreshLayout. With start 2000
     * and end 2500, setCurrent(3000) stores 2500.
     */
    public void setCurrent(long value) {
        Long boxed = new Long(value);
        this.current = Math.max(Math.min(boxed.intValue(), this.end), this.start);
    }

    /**
     * Style 2 gives an inverted black-on-white label. Every other style value ends up as white on
     * black. A non-null colour adds a ShadowLabel one layer lower and 10 pixels wider behind it.
     * Always returns true.
     */
    public boolean addStatusLabel(int item, int layer, Color color, int inset,
            int width, int height, int parent, int style) {
        TextSpan label;
        if (style != 1 && style != 0 && style != 3) {
            if (style == 2) {
                label = new TextSpan(this.componentName(item), layer, "", 12, 1, Color.black, Color.white, width);
                label.setInverted(true);
            } else if (style == 3) {
                label = new TextSpan(this.componentName(item), layer, "", 12, 0, Color.black, null, width);
            } else {
                label = new TextSpan(this.componentName(item), layer, "", 12, 1, Color.white, Color.black, width);
            }
        } else {
            label = new TextSpan(this.componentName(item), layer, "", 12, 1, Color.white, Color.black, width);
        }
        this.replaceComponent(label);
        this.linkComponents(parent, item);
        if (color != null) {
            ShadowLabel shadow = new ShadowLabel(layer - 1, label.getName() + StringDecoder.endsWith("", 5),
                    color, width + 10, height, label);
            shadow.setPadding(3, 4, inset);
            this.board.addSprite(shadow);
        }
        return true;
    }

    /**
     * Only stores the value. Labels change at the next refreshLabels.
     */
    public void setMode(byte mode) {
        try {
            this.mode = mode;
        } catch (ChannelException3 ex) {
            return;
        }
    }

    public byte getMode() {
        return this.mode;
    }

    /**
     * Clicking the track left of the knob steps back, and clicking elsewhere steps forward. The
     * knob pixel is width * (value - min) / (max - min), computed in long because 210 * 100000000
     * exceeds int range. For a 210-pixel slider at half its range the knob is at 105, so a click
     * at x 40 steps back. Clicking the text field selects all its text.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
       JSlider slider = this.getSlider();
       Sprite info = this.getSprite(32879);
       if (slider != null && event.getSource() == slider) {
           long slidervalue = slider.getValue();
           long minValue = slider.getMinimum();
           long maxValue = slider.getMaximum();
           long width = slider.getWidth();
           Point point = event.getPoint();
           if (point != null) {
               // knob position in pixels
               if (width * (slidervalue - minValue) / (maxValue - minValue) > point.x)
                   this.adjustPosition(-this.step);
               else
                   this.adjustPosition(this.step);
           }
       } else if (MainFrame.isComponentOf(event.getSource(),
               info)) {
           Component comp = ((ScaledComponentPane)info)
                   .getComponent();
           if (comp instanceof JTextField) {
               JTextField field = (JTextField)comp;
               String text = field.getText();
               int length = text.length();
               field.setSelectionStart(0);
               field.setSelectionEnd(length);
           }
       }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    /**
     * The backdrop 32790 at layer 48999 sits just below button 32791 at 49000, and neither is
     * linked to a parent. The backdrop gets alpha 120 and the button is placed at 363,280.
     */
    @Override
    public void addMainButtons() {
        this.addPictureAt(32790, 48999, AnimatedImage.EMPTY2, null,
                null, null, -32769);
        this.addButtonComponent(32791, 49000, palette2, 0, 0, 250, 58, LocalText.getTextById(119), StringDecoder.endsWith("", 40), false, false, "",
                "", -32769);
        this.applyPaint(32790, 0, 0, 0, 120, 1500.0f, 0.0f, false);
        this.applyPaint(32791, 0, 363, 280, 255, 1.0f, 0.0f, false);
    }

    /**
     * Without a board, a new Object is returned each time, so synchronizing on it excludes no
     * other caller.
     */
    public Object getBoardLock() {
        return (this.board == null) ? new Object() : this.board.getLock();
    }

    /**
     * Deactivates first, so later refreshes keep every control hidden until activate runs again.
     */
    @Override
    public void clearAll() {
        try {
        this.active = false;
        super.clearAll();
        } catch (ChannelException3 ex) {
            return;
        }
    }

    @Override
    public void clearLayers(int cutLayer) {
        if (cutLayer != 32772) {
            this.active = false;
        }
        super.clearLayers(cutLayer);
    }

    /**
     * Appends after the highest row added so far.
     */
    public void addRow(String text, boolean state, String imgKey1,
            String imgKey2, byte kind) {
        try {
        this.addRowAt(text, state, imgKey1, imgKey2, kind, this.rowCount);
        } catch (ChannelException3 ex) {
            return;
        }
    }

    /**
     * Row r gets id 33068+r, so rows 0 to 98 stay within the range addButtonComponent styles as
     * rows. Each row is a 107x20 toggle at y = r*20 inside container 33067. The container moves up
     * 20 pixels per row, so the stack grows upward: row 0 puts it at y 562, row 2 at y 522.
     */
    public void addRowAt(String text, boolean state, String imgKey1,
            String imgKey2, byte kind, int row) {
        this.addControlSized(33068 + row, 10, null, text, null,
                new Dimension(107, 20), true, state, imgKey1, imgKey2);
        this.linkComponents(33067, 33068 + row);
        this.applyPaint(33068 + row, 0, 0, row * 20, 255, 1.0f, 0.0f, false);
        this.applyPaint(33067, 0, 64, 562 - row * 20, 255, 1.0f, 0.0f, false);
        this.rowCount = Math.max(this.rowCount, row + 1);
    }

    /**
     * Hands the row container's name to the board and resets the count. The row ids themselves are
     * not removed here.
     */
    public void clearRows() {
        this.board
                .forwardToLayers(this.getSprite(33067).getName());
        this.rowCount = 0;
    }

    /**
     * Removes rows from rowId up to the old count. If rowId is at or above the count, nothing is
     * removed and the count is raised to rowId.
     */
    public void removeRowsFrom(int rowId) {
        for (int row = rowId; row < this.rowCount; ++row)
            this.removeComponent(33068 + row);
        this.rowCount = rowId;
    }

    /**
     * Meant to run on its own thread. It creates status label 132768 at 855,15, then once a second
     * sets one of two texts by the dispatcher's readiness, until the frame is hidden or the
     * dispatcher is null. Interrupts during sleep are swallowed, so they do not end the loop.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            ChartWriter.this.addStatusLabel(132768, 1001, null, 0,
                    284, 100, 0, 0);
            ChartWriter.this.applyPaint(132768, 0, 855, 15, 255, 1.0f, 0.0f, false);
            while (ChartWriter.this.isVisible() && ChartWriter.this.getDispatcher() != null) {
                if (ChartWriter.this.getDispatcher().isReady())
                    ChartWriter.this.setLabelText(132768, StringDecoder.endsWith("", 57));
                else
                    ChartWriter.this.setLabelText(132768, StringDecoder.endsWith("", 98));
                try {
                Thread.sleep(1000L);
                } catch (Exception ex) {
                }
            }
        }
    }
}
