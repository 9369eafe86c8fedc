package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

/**
 * The text view of the chat: it shows lines written in the chat markup and lays effect widgets
 * over them.
 * <p>
 * Markup: {@code #} ends a line, {@code _} switches bold, {@code °R°}, {@code °B°}… set the colour
 * (a number sets the size, {@code °°} resets), and {@code °>…<°} holds tags separated by
 * {@code <>}: {@code text|/command} is a link, a path ending in an image type is a picture
 * ({@code path|/command} a picture link), {@code {…}} and layout words are instructions that
 * this view takes as given.
 */
public class TextLabel2 extends Container implements AdjustmentListener, java.awt.event.KeyListener {
	private static final long serialVersionUID = 1L;

	/** Largest number of characters kept; older lines are dropped. */
	public static int maxBufferSize = 100000;
	public static final char CARET = '\u0001';
	public static final char SELECTION_START = '\u0002';
	public static final char SELECTION_END = '\u0003';
	public static final String TYPE_NAME = "select";

	/** Widgets and sprites that take part in the label's mouse events. */
	public static class EventFilters {
		private final List<EventFilter> filters = new CopyOnWriteArrayList<>();

		public void addFilter(EventFilter filter) {
			if (!filters.contains(filter)) {
				filters.add(filter);
			}
		}

		public void removeFilter(EventFilter filter) {
			filters.remove(filter);
		}

		public void register(EventFilter filter) {
			addFilter(filter);
		}

		public void unregister(EventFilter filter) {
			removeFilter(filter);
		}

		/** Hands the event to the first filter that accepts it; true if one did. */
		public boolean dispatch(java.awt.AWTEvent event) {
			for (EventFilter filter : filters) {
				if (filter.acceptEvent(event)) {
					filter.dispatchEvent(event);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The surface the text is painted on when the label is shown on a SpriteCanvas instead of as
	 * a component of its own.
	 */
	public class EditorContent extends Component implements EventFilter, StepListener {
		private static final long serialVersionUID = 1L;
		SpriteCanvas canvas;
		private Component hostComponent;
		private InputField inputField;

		public EditorContent() {
			enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK
					| java.awt.AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		}

		public void setCanvas(SpriteCanvas canvas) {
			this.canvas = canvas;
			hostComponent = canvas;
		}

		public void attachTo(Component host) {
			hostComponent = host;
		}

		public Component getHostComponent() {
			return hostComponent != null ? hostComponent : TextLabel2.this;
		}

		public void setInputField(InputField inputField) {
			this.inputField = inputField;
		}

		public void clearChanged() {
			changed = false;
		}

		public void setContentWidth(int width) {
			setViewSize(width, getHeight());
		}

		public int getContentWidth() {
			return TextLabel2.this.getContentWidth();
		}

		public Component getFocusComponent() {
			return TextLabel2.this.getFocusComponent();
		}

		/** Steps of a component drawn inside the label: it is ready when the label's canvas is. */
		@Override
		public boolean isReady(int ms) {
			return canvas != null && canvas.isReady(ms);
		}

		@Override
		public void onStep() {
			redraw();
		}

		public void redraw() {
			TextLabel2.this.repaint();
		}

		public void refreshLayout() {
			layoutNow();
		}

		@Override
		public void paint(Graphics g) {
			paintContent(g, getWidth(), getHeight());
		}

		/** The surface takes every event no widget took. */
		@Override
		public boolean acceptEvent(java.awt.AWTEvent event) {
			return true;
		}

		@Override
		protected void processMouseEvent(MouseEvent e) {
			TextLabel2.this.processMouseEvent(e);
		}

		@Override
		protected void processMouseMotionEvent(MouseEvent e) {
			TextLabel2.this.processMouseMotionEvent(e);
		}

		@Override
		protected void processMouseWheelEvent(MouseWheelEvent e) {
			TextLabel2.this.processMouseWheelEvent(e);
		}

		@Override
		public void repaint(long tm, int x, int y, int width, int height) {
			if (canvas != null) {
				canvas.repaint();
			} else {
				super.repaint(tm, x, y, width, height);
			}
		}
	}

	/** The drawing surface with the clickable pictures (smileys, buttons) of the text. */
	public class SmileyButton extends EditorContent {
		private static final long serialVersionUID = 1L;
		private Label cursorLabel;
		private Component contentParent;
		private Object style;
		private int selected = -1;

		public void attachLabel(Label label) {
			cursorLabel = label;
		}

		public void setHost(SpriteCanvas host) {
			setCanvas(host);
		}

		public Component getHost() {
			return getHostComponent();
		}

		public void setContentParent(Component parent) {
			contentParent = parent;
		}

		public void relayout(boolean repaint) {
			layoutNow();
			if (repaint) {
				TextLabel2.this.repaint();
			}
		}

		public void hideTips() {
			hoverLink = null;
		}

		public void setStyle(Object style) {
			this.style = style;
		}

		/** Runs the command of the n-th link of the text (as a click on it would). */
		public void select(Integer index) {
			selected = index != null ? index : -1;
			List<Run> links = links();
			if (index != null && index >= 0 && index < links.size()) {
				executeCommand(links.get(index).command);
			}
		}

		public TextLabel2 getLabel() {
			return TextLabel2.this;
		}

		/** A repaint in that many ms (a countdown's next second), on the label's canvas too; one waits at a time. */
		public void scheduleRepaint(long millis) {
			synchronized (TextLabel2.this) {
				if (repaintTimer != null && repaintTimer.isRunning()) {
					return;
				}
				repaintTimer = new javax.swing.Timer((int) millis, e -> {
					TextLabel2.this.repaint();
					if (canvas != null) {
						canvas.repaint();
					}
				});
				repaintTimer.setRepeats(false);
				repaintTimer.start();
			}
		}

		public boolean isDebugMode() {
			return AnimatedImage.debug;
		}

		public void layoutChanged() {
			layoutNow();
			TextLabel2.this.repaint();
		}
	}

	/** A scroll bar holder. */
	public class ScrollHolder {
		public JScrollBar getScrollBar() {
			return scroller;
		}

		public JScrollBar getComponent() {
			return scroller;
		}
	}

	/** One piece of a line: text in one style, a picture, or a link. */
	private static final class Run {
		String text;
		AnimatedImage image;
		String command;
		Color color;
		boolean bold;
		float size;
		Rectangle bounds = new Rectangle();
		int column = -1;
		/** An embedded widget ({snap}) whose sprite floats over the place the run takes. */
		Anchor anchor;
		boolean shown;
		/** The display group of its section: 0 always shown, N while N is chosen, -N while it is not. */
		int group;
		boolean italic;
		/** The tab ({switchtab}) the run is on: null the default one, else shown only in that mode ("log"). */
		String tab;
		/** A {countdown}: its words, each drawn and measured by its segment. */
		Countdown countdown;
		Countdown.Segment[] segments;
		/** A {sprite} drawn in the run's place. */
		Widget sprite;
		/** A form element ({textfield}, {choice}) and its name in serializeValues. */
		ConfigTextField field;
		SelectList choice;
		String name;
		/** A table's mark: {table|columns…}, {tc} (the next cell), {tr} (the next row) or {endtable}. */
		String table;
		/** {table…}: its code's move ("+9NNN": up NNN, from +9500 on down NNN - 500). */
		int shift;
		/** {imageboxstart}: the box drawn behind what lies up to its {imageboxend} (boxEnd). */
		ImageBox box;
		boolean boxEnd;
		/** A {button}'s settings. */
		ButtonConfig button;
		/** A picture's size from its settings (w_, h_), -1 its own. */
		int width = -1, height = -1;
	}

	private final ImageLoader loaderContext;
	private final int minLines;
	private final int maxLines;
	private final List<List<Run>> lines = new ArrayList<>();
	private final List<Widget> widgets = new CopyOnWriteArrayList<>();
	private final Map<String, Object> overlays = new ConcurrentHashMap<>();
	private final Map<Integer, Component> components = new ConcurrentHashMap<>();
	private final Map<String, Object> namedComponents = new ConcurrentHashMap<>();
	private final EventFilters eventFilters = new EventFilters();
	private final StringBuilder text = new StringBuilder();
	private javax.swing.Timer animation, repaintTimer;
	private int totalChars;
	private int contentHeight;
	private int scrollOffset;
	private boolean changed;
	private boolean pendingChange;
	private boolean editable;
	private boolean wrapping = true;
	private boolean selectable = true;
	private boolean mouseable = true;
	private boolean scrollable = true;
	private boolean interactive = true;
	private boolean animated = true;
	private boolean multiline = true;
	private boolean snapEnabled;
	private boolean[] borders = new boolean[4];
	private int margin;
	private int index;
	private int layer;
	private int offsetX, offsetY;
	private Dimension fixedSize;
	private Dimension viewSize;
	private Color textColor = Color.BLACK;
	private Color backgroundColor;
	private Color borderColor = Color.GRAY;
	private Color accentColor;
	private Color linkColor = new Color(0, 0, 170);
	private Color highlightColor = new Color(255, 255, 160);
	private Color selectionColor = new Color(180, 200, 255);
	private Color titleColor;
	private Color fillColor;
	private String fontName = "Arial";
	private String headerText;
	private String header;
	private String placeholder;
	private String label;
	private String order;
	private String requestTag;
	private String channelName;
	private Object ownerObject;
	private Frame ownerFrame;
	private ComponentHost popupHost;
	private ImagePainter painter;
	private AffineTransform hostTransform;
	private String backgroundImage;
	private AnimatedImage backgroundPicture;
	private Run hoverLink;
	private int anchors;
	private final List<Object> commandHandlers = new CopyOnWriteArrayList<>();

	/* ---- public parts, reached by their field names ---- */

	public int fontSize = 12;
	public Font font;
	public int padding = 2;
	public int lineHeight;
	public int lineSpacing;
	public boolean autoScroll = true;
	public final SafePropertyChangeSupport changes = new SafePropertyChangeSupport(this);
	public final SafePropertyChangeSupport events = changes;
	public final SafePropertyChangeSupport propertySupport = changes;
	public final SafePropertyChangeSupport source = changes;
	public final SmileyButton smiley = new SmileyButton();
	public final SmileyButton smileyButton = smiley;
	public final SmileyButton button = smiley;
	public final SmileyButton panel = smiley;
	public final EditorContent content = smiley;
	public final Component contentComponent = this;
	public final TextLabel2 host = this;
	public final TextLabel2 viewport = this;
	public final TextLabel2 canvas = this;
	public final TextLabel2 display = this;
	public final TextLabel2 view = this;
	public final TextLabel2 textLabel = this;
	public final TextLabel2 editor = this;
	public final TextLabel2 owner = this;
	private final ScrollBarWrapper barWrapper = new ScrollBarWrapper();
	public final JScrollBar scroller = barWrapper.scrollBar;
	public final JScrollBar scrollInfo = scroller;
	public final ScrollHolder scrollHolder = new ScrollHolder();
	public final ScrollHolder scrollHost = scrollHolder;
	public final ScrollHolder verticalBar = scrollHolder;
	public final CueControl scrollbar = barWrapper;
	public Container container;
	public ConfigNode node;
	public final Component component = this;
	public final TextLabel2 textPane = this;
	public final TextLabel2 textView = this;
	public final TextLabel2 renderer = this;
	public final TextLabel2 focusTarget = this;
	public final TextLabel2 indexListener = this;
	public final TextLabel2 inputForm = this;
	public final TextLabel2 itemSource = this;
	public final TextLabel2 loader = this;
	public final TextLabel2 smoothScroller = this;
	public final TextLabel2 document = this;
	public final TextLabel2 layout = this;
	public final CueControl scrollControl = barWrapper;
	public final ScrollbarApi scrollBar = () -> scroller;
	/** The input line of the window the label is in (set by the window). */
	public TextInput textInput;
	public final AppContext2 context;
	private InputDispatcher dispatcher;
	private Component focusOwner;
	private Component repaintTarget;
	private String mode;
	private boolean active = true;
	private int marginTop, marginLeft, marginRight, marginBottom;
	private Object anchor;
	private final Set<Integer> displayGroups = ConcurrentHashMap.newKeySet();
	private final Set<Object> selection = ConcurrentHashMap.newKeySet();
	private final List<ComponentHost> items = new CopyOnWriteArrayList<>();

	public TextLabel2(ImageLoader context, int minLines, int maxLines, boolean wrapping, boolean scrollable, boolean editable) {
		this.loaderContext = context;
		this.minLines = minLines;
		this.maxLines = Math.max(1, maxLines);
		this.wrapping = wrapping;
		this.scrollable = scrollable;
		this.editable = editable;
		this.context = context instanceof AppContext2 ? (AppContext2) context : null;
		this.font = AppletUtils.getDefaultFont(false, false, fontSize);
		scroller.addAdjustmentListener(this);
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK
				| java.awt.AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	public TextLabel2(ImageLoader context, int minLines, int maxLines, boolean wrapping, boolean scrollable, boolean editable,
			String requestTag) {
		this(context, minLines, maxLines, wrapping, scrollable, editable);
		this.requestTag = requestTag;
	}

	public TextLabel2(ImageLoader context, int minLines, int maxLines, boolean wrapping, boolean scrollable, boolean editable,
			boolean multiline) {
		this(context, minLines, maxLines, wrapping, scrollable, editable);
		this.multiline = multiline;
	}

	public TextLabel2(ImageLoader context, int minLines, int maxLines, boolean wrapping, boolean scrollable, boolean editable,
			String requestTag, ComponentHost host, Frame ownerFrame) {
		this(context, minLines, maxLines, wrapping, scrollable, editable, requestTag);
		this.popupHost = host;
		this.ownerFrame = ownerFrame;
	}

	public TextLabel2(ImageLoader context, int minLines, int maxLines, boolean wrapping, boolean scrollable, boolean editable,
			String requestTag, ComponentHost host, Frame ownerFrame, boolean resizable, boolean animated) {
		this(context, minLines, maxLines, wrapping, scrollable, editable, requestTag, host, ownerFrame);
		this.animated = animated;
	}

	/* ================================================================ text */

	public void setText(String markup) {
		setText(markup, false, false);
	}

	public void setText(String markup, boolean relayout) {
		setText(markup, relayout, false);
	}

	/** Replaces the whole text; kept scrolled where it is (keepScroll), else from the top or, with autoScroll, the bottom. */
	public synchronized void setText(String markup, boolean relayout, boolean keepScroll) {
		for (List<Run> line : lines) {
			hideAnchors(line);
		}
		lines.clear();
		text.setLength(0);
		totalChars = 0;
		hoverLink = hoverBox = null;
		focusedField = null;
		if (!keepScroll) {
			scrollOffset = 0;
		}
		appendInternal(markup == null ? "" : markup);
		textChanged(autoScroll && !keepScroll);
	}

	public void setText(ImageBox box) {
		setBackgroundBox(box);
	}

	public void setTextWithFlag(String markup, boolean relayout) {
		setText(markup, relayout, false);
	}

	public void updateText(String markup, boolean keepScroll) {
		setText(markup, true, keepScroll);
	}

	public void setContentText(String markup, boolean relayout, boolean keepScroll) {
		setText(markup, relayout, keepScroll);
	}

	public void showText(String markup) {
		setText(markup, true, false);
	}

	public void showText(String markup, boolean relayout, boolean keepScroll) {
		setText(markup, relayout, keepScroll);
	}

	public void setHeaderText(String markup, boolean relayout) {
		headerText = markup;
		setText(markup, relayout, false);
	}

	/** Adds text at the end; every '#' starts a new line. */
	public synchronized void appendText(String markup) {
		if (markup == null) {
			return;
		}
		appendInternal(markup);
		textChanged(autoScroll);
	}

	public void addText(String markup) {
		appendText(markup);
	}

	public void append(String markup, boolean sound, boolean scroll) {
		appendText(markup);
	}

	/** Appends a formatted chat line. */
	public void appendFormatted(String line, boolean sound, boolean scroll) {
		appendText(line.endsWith("#") ? line : line + "#");
	}

	/** A line in the info colour. */
	public void showInfo(String markup) {
		appendText("°B°" + markup + "°°#");
	}

	public void showMessage(String markup) {
		appendText(markup + "#");
	}

	public void sendMessage(String text) {
		executeCommand(text);
	}

	public synchronized void clear() {
		setText("", false, false);
	}

	public void clearText() {
		clear();
	}

	public void clearContent() {
		clear();
	}

	public void resetContent() {
		clear();
	}

	public void reset() {
		clear();
		margin = 0;
	}

	public synchronized String getText() {
		return text.toString();
	}

	public void flush() {
		repaint();
	}

	/** Marks a nick, so its lines stand out. */
	public void addMarking(String nick) {
		markings.add(nick.toLowerCase());
		repaint();
	}

	private final Set<String> markings = ConcurrentHashMap.newKeySet();

	public static String replace(String text, String what, String with) {
		return text == null ? null : text.replace(what, with);
	}

	public static String replaceAll(String text, String what, String with) {
		return replace(text, what, with);
	}

	public static String replaceText(String text, String what, String with) {
		return replace(text, what, with);
	}

	/** The text after the marker, or null when the text has none. */
	public static String extractNotice(String text, String marker) {
		if (text == null || marker == null) {
			return null;
		}
		int at = text.indexOf(marker);
		return at < 0 ? null : text.substring(at + marker.length());
	}

	public static String getTextById(int id) {
		return LocalText.getTextById(id);
	}

	public String getTextById(String id) {
		return LocalText.getText(id);
	}

	/** While parsing: the display group section, a {definetext|…} block, and the text that block gave last. */
	private int group;
	private boolean defining;
	private Run definedText;
	/** While parsing: "…" italic, the tab of {switchtab}, {textborder} outlining, the move of a table in the tags. */
	private int tableShift;
	private boolean italic;
	private String tab;
	private boolean outlined;

	private final void appendInternal(String markup) {
		group = 0;
		defining = false;
		definedText = null;
		italic = false;
		tab = null;
		outlined = false;
		text.append(markup);
		List<Run> line = lines.isEmpty() ? newLine() : lines.get(lines.size() - 1);
		Color color = null;
		boolean bold = false;
		float size = 0;
		StringBuilder plain = new StringBuilder();
		int i = 0;
		while (i < markup.length()) {
			char c = markup.charAt(i);
			if (c == '\\' && i + 1 < markup.length()) {
				plain.append(markup.charAt(i + 1));
				i += 2;
				continue;
			}
			if (c == '#') {
				flushRun(line, plain, color, bold, size);
				line = newLine();
				i++;
				continue;
			}
			if (c == '_') {
				flushRun(line, plain, color, bold, size);
				bold = !bold;
				i++;
				continue;
			}
			if (c == '"') { // "…" is italic (the toolbar's /italic writes it)
				flushRun(line, plain, color, bold, size);
				italic = !italic;
				i++;
				continue;
			}
			if (c == '§') { // § ends the styles of the text before it
				flushRun(line, plain, color, bold, size);
				color = null;
				bold = italic = false;
				size = 0;
				i++;
				continue;
			}
			if (c == '°') {
				int gt = markup.indexOf('>', i + 1);
				if (gt > i && markup.substring(i + 1, gt).matches("[A-Za-z0-9+\\[\\],#]*")) {
					// °CODE>tags<°: the colour of the code holds for the tags; codes after the tags
					// (°CODE>tags<CODE°) hold for the text that follows
					Color tagColor = colorOf(markup.substring(i + 1, gt));
					float tagSize = sizeOf(markup.substring(i + 1, gt), size);
					tableShift = shiftOf(markup.substring(i + 1, gt));
					flushRun(line, plain, color, bold, size);
					line = newLines(line, markup.substring(i + 1, gt));
					int end, close;
					while (true) {
						end = gt;
						do {
							end = markup.indexOf('<', end + 1);
						} while (end > 0 && (markup.startsWith("<>", end) || markup.charAt(end - 1) == '\\'));
						close = end < 0 ? -1 : markup.indexOf('°', end);
						if (close < 0) {
							end = close = markup.length();
						}
						for (String tag : markup.substring(gt + 1, end).split("<>")) {
							addTag(line, tag, tagColor != null ? tagColor : color, bold, tagSize);
						}
						int next = markup.indexOf('>', end + 1);
						if (next < 0 || next > close || !markup.substring(end + 1, next).matches("[A-Za-z0-9+\\[\\],]*")) {
							break;
						}
						// °>tags<CODE>tags<°: the code holds for the tags after it
						Color parsed = colorOf(markup.substring(end + 1, next));
						tagColor = parsed != null ? parsed : tagColor;
						tagSize = sizeOf(markup.substring(end + 1, next), tagSize);
						tableShift = shiftOf(markup.substring(end + 1, next));
						gt = next;
					}
					String after = markup.substring(Math.min(end + 1, close), close), digits = after.replaceAll("[^0-9]", "");
					Color parsed = colorOf(after);
					if (parsed != null) {
						color = parsed;
					}
					if (!digits.isEmpty() && digits.length() <= 2) {
						size = Integer.parseInt(digits);
					}
					i = Math.min(markup.length(), close + 1);
					continue;
				}
				int end = markup.indexOf('°', i + 1);
				if (end < 0) {
					plain.append(c);
					i++;
					continue;
				}
				flushRun(line, plain, color, bold, size);
				String code = markup.substring(i + 1, end);
				line = newLines(line, code);
				if (code.matches("%\\d+")) {
					// °%25°: the next column starts at 25 % of the width
					Run column = new Run();
					column.column = Integer.parseInt(code.substring(1));
					line.add(column);
				} else if (code.isEmpty()) {
					color = null;
					size = 0;
				} else {
					Color parsed = colorOf(code);
					if (parsed != null) {
						color = parsed;
					}
					String digits = code.replaceAll("[^0-9]", "");
					if (!digits.isEmpty() && digits.length() <= 2) {
						size = Integer.parseInt(digits);
					}
				}
				i = end + 1;
				continue;
			}
			plain.append(c);
			i++;
		}
		flushRun(line, plain, color, bold, size);
		totalChars = 0; // the characters of the runs, as the lines dropped give them back
		for (List<Run> kept : lines) {
			for (Run run : kept) {
				totalChars += run.text == null ? 0 : run.text.length();
			}
		}
		while (lines.size() > maxLines || totalChars > maxBufferSize && lines.size() > 1) {
			List<Run> old = lines.remove(0);
			hideAnchors(old);
			for (Run run : old) {
				totalChars -= run.text == null ? 0 : run.text.length();
			}
		}
	}

	/** A '#' in a code starts a new line, as outside one: the last line. */
	private final List<Run> newLines(List<Run> line, String code) {
		for (int k = code.indexOf('#'); k >= 0; k = code.indexOf('#', k + 1)) {
			line = newLine();
		}
		return line;
	}

	private final List<Run> newLine() {
		List<Run> line = new ArrayList<>();
		lines.add(line);
		return line;
	}

	private void flushRun(List<Run> line, StringBuilder plain, Color color, boolean bold, float size) {
		if (plain.length() == 0) {
			return;
		}
		// wrapping, each word is a run of its own, so a long line wraps between its words (a pulldown's text stays one)
		for (int space; wrapping && !defining && (space = plain.indexOf(" ")) >= 0 && space < plain.length() - 1; plain.delete(0, space + 1)) {
			flushRun(line, new StringBuilder(plain.substring(0, space + 1)), color, bold, size);
		}
		Run run = new Run();
		run.text = plain.toString();
		run.color = color;
		run.bold = bold;
		run.size = size;
		run.group = group;
		run.italic = italic;
		run.tab = tab;
		if (defining) {
			definedText = run;
		}
		line.add(run);
		plain.setLength(0);
	}

	private final void addTag(List<Run> line, String tag, Color color, boolean bold, float size) {
		if (tag.toLowerCase().startsWith("{setdisplaygroup}")) { // the group of the label's sections chosen at first
			displayGroups.clear();
			displayGroups.add(Integer.valueOf(tag.substring(17).trim()));
		} else if (tag.startsWith("{displayGroupEnd}")) {
			group = 0;
		} else if (tag.startsWith("{displayGroup}")) { // a section shown while group N is chosen ("!N": while it is not)
			String n = tag.substring(14).trim();
			group = n.startsWith("!") ? -Integer.parseInt(n.substring(1)) : Integer.parseInt(n);
		} else if (tag.startsWith("{definetext|")) { // opens or closes the text of a pulldown
			defining = !defining;
		}
		ButtonConfig button = null;
		if (tag.startsWith("{button}")) { // a button: its text does its call; its settings (text||key|value…) make its ButtonConfig
			tag = tag.substring(8);
			button = new ButtonConfig(anchors++, (short) 0, smiley, pairs(tag.split("(?<!\\\\)\\|", -1), 2));
		}
		if (tag.startsWith("{snap}") && context != null && getSpriteCanvas() != null) { // a snap: its widget on the label's canvas
			Run run = new Run();
			run.anchor = new SnapWidget(anchors++, this, tag);
			line.add(run);
			return;
		}
		if (tag.startsWith("{switchtab}")) { // the text after it is on this tab ("default": the chat's own)
			String name = tag.substring(11).trim();
			tab = name.isEmpty() || name.equals("default") ? null : name;
			return;
		}
		if (tag.startsWith("{textborder}")) { // outlined text on and off
			outlined = !outlined;
			return;
		}
		if (tag.startsWith("{table") || tag.equals("{tc}") || tag.equals("{tr}") || tag.equals("{endtable}")) {
			Run mark = new Run();
			mark.table = tag;
			mark.group = group;
			mark.tab = tab;
			mark.size = size;
			mark.shift = tag.startsWith("{table") ? tableShift : 0;
			line.add(mark);
			return;
		}
		if (tag.startsWith("{imageboxstart}") || tag.equalsIgnoreCase("{imageboxend}")) { // a box behind what lies up to its end
			Run mark = new Run();
			mark.box = tag.startsWith("{imageboxstart}") ? ImageBox.of(tag.substring(15)) : null;
			mark.boxEnd = mark.box == null;
			mark.group = group;
			mark.tab = tab;
			line.add(mark);
			return;
		}
		Run form = new Run();
		form.group = group;
		form.tab = tab;
		form.color = color;
		form.bold = bold;
		form.italic = italic;
		form.size = size;
		if (tag.startsWith("{countdown}") && context != null) { // {countdown}time=ms|format=…|timeUpText=…
			form.countdown = new Countdown(context, smiley, fontFor(form), color != null ? color : textColor, outlined);
			form.countdown.configure(settings(tag.substring(11), '='));
			form.segments = form.countdown.createSegments();
			line.add(form);
			return;
		}
		if (tag.startsWith("{sprite}") && context != null) { // {sprite}type:quest|quest:N
			Hashtable params = settings(tag.substring(8), ':');
			if ("quest".equals(params.get("type"))) {
				form.sprite = new QuestNotificationPanel(context, this, params);
				line.add(form);
			}
			return;
		}
		if (tag.startsWith("{textfield}")) { // {textfield}name|text|key|value…
			String[] parts = tag.substring(11).split("\\|", -1);
			form.name = parts[0];
			form.field = new ConfigTextField(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "", Math.round(fontFor(form).getSize2D()), this,
					pairs(parts, 2), color != null ? color : textColor, this);
			ConfigTextField field = form.field;
			field.setActionListener(e -> executeCommand(field.getOnEnter()));
			line.add(form);
			return;
		}
		if (tag.startsWith("{choice|")) { // {choice|selected|name|elements|a;b;…|key|value…}
			String[] parts = tag.substring(8, tag.endsWith("}") ? tag.length() - 1 : tag.length()).split("\\|", -1);
			form.name = parts[1];
			form.choice = SelectList.create(Integer.parseInt(parts[0]), pairs(parts, 2), this, fontFor(form));
			line.add(form);
			return;
		}
		if (tag.isEmpty() || tag.startsWith("{") || isLayoutWord(tag)) {
			return;
		}
		String[] parts = tag.split("(?<!\\\\)\\|");
		boolean hot = (parts[0].equals("_h") || parts[0].equals("h") || parts[0].isEmpty()) && !line.isEmpty();
		if (hot) {
			// a hot spot (_h|, h| or an empty text |): the element before it does the command
			parts[0] = "";
		}
		Run run = new Run();
		run.group = group;
		run.tab = tab;
		run.italic = italic;
		run.color = color;
		run.bold = bold || parts[0].startsWith("_");
		run.size = size;
		String shown = parts[0].startsWith("_h") ? parts[0].substring(2) : parts[0].startsWith("_") ? parts[0].substring(1) : parts[0];
		if (isImagePath(shown)) {
			if (loaderContext != null && !shown.startsWith("transparent")) { // a transparent picture only takes its place
				run.image = loaderContext.loadImage(imagePath(shown), this);
			}
			Hashtable options = AppletUtils.parseSettings(shown);
			run.width = options.get("w") instanceof Integer ? (Integer) options.get("w") : -1;
			run.height = options.get("h") instanceof Integer ? (Integer) options.get("h") : -1;
		} else {
			run.text = shown.isEmpty() ? null : shown;
		}
		for (int p = 1; p < parts.length; p++) {
			if (parts[p].startsWith("/")) {
				int options = parts[p].indexOf("{{");
				run.command = (options < 0 ? parts[p] : parts[p].substring(0, options)).replace("\\|", "|");
				break;
			}
		}
		run.button = button;
		if (run.command == null && button != null) {
			run.command = button.getClickAction();
		}
		if (hot) {
			Run target = line.get(line.size() - 1);
			target.command = run.command;
			if (target.image != null && target.group != 0 && definedText != null) {
				// a picture of a display group section: the text its pulldown defines (shown inline, as
				// without pictures: {bgimagebox}.noImages) does the command too
				definedText.command = run.command;
			}
		} else if (run.text != null || run.image != null || run.width >= 0 || run.height >= 0) {
			line.add(run);
		}
	}

	/** The settings of a tag, "key=value|…" (or with ':'): whole numbers as Integer. */
	private static Hashtable settings(String text, char separator) {
		Hashtable result = new Hashtable();
		for (String part : text.split("\\|")) {
			int at = part.indexOf(separator);
			if (at > 0) {
				result.put(part.substring(0, at), value(part.substring(at + 1)));
			} else if (!part.isEmpty()) {
				result.put(part, Boolean.TRUE);
			}
		}
		return result;
	}

	/** key|value|key|value… from the index on. */
	private static Hashtable pairs(String[] parts, int from) {
		Hashtable result = new Hashtable();
		for (int p = from; p + 1 < parts.length; p += 2) {
			result.put(parts[p], value(parts[p + 1]));
		}
		return result;
	}

	private static Object value(String text) {
		return text.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(text) : text;
	}

	/** The move a code gives: "+9NNN" up NNN pixels, from +9500 on down NNN - 500 (the colour dialog's click grid over its swatches: +9100). */
	private static int shiftOf(String code) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\+9(\\d{3})").matcher(code);
		int n = m.find() ? Integer.parseInt(m.group(1)) : 500;
		return n < 500 ? -n : n - 500;
	}

	/** The size a code gives ("W15": 15), else the one given. */
	private static float sizeOf(String code, float size) {
		String digits = code.replaceAll("\\+\\d*", "").replaceAll("[^0-9]", "");
		return !digits.isEmpty() && digits.length() <= 2 ? Integer.parseInt(digits) : size;
	}

	private static boolean isLayoutWord(String tag) {
		return tag.equalsIgnoreCase("LEFT") || tag.equalsIgnoreCase("RIGHT") || tag.equalsIgnoreCase("CENTER") || tag.equalsIgnoreCase("JUSTIFY") || tag.equals("--")
				|| tag.equals("_h") || tag.equals("h");
	}

	private static boolean isImagePath(String s) {
		String lower = s.toLowerCase();
		return lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".jpg") || lower.endsWith(".img");
	}

	/** "dir/name...options.png" is the picture "pics/dir/name.png" (the server's pictures, as the client's other ones) with its settings: the loader parts them. */
	private static String imagePath(String s) {
		return s.contains("://") ? s : "pics/" + s;
	}

	private static Color colorOf(String code) {
		int open = code.indexOf('['), close = code.indexOf(']', open);
		if (open >= 0 && close > open) { // °[r,g,b]°
			return AppletUtils.colorFromCode(code.substring(open, close + 1));
		}
		String letters = code.replaceAll("[^A-Za-z]", "");
		if (letters.isEmpty()) {
			return null;
		}
		switch (letters) {
		case "R":
			return Color.RED;
		case "B":
			return new Color(0, 0, 200);
		case "BB":
			return new Color(0, 0, 120);
		case "G":
			return new Color(0, 130, 0);
		case "K":
			return Color.BLACK;
		case "W":
			return Color.WHITE;
		case "O":
			return Color.ORANGE;
		case "P":
			return Color.PINK;
		case "Y":
			return Color.YELLOW;
		case "C":
			return Color.CYAN;
		case "M":
			return Color.MAGENTA;
		case "E":
			return Color.GRAY;
		default:
			return null;
		}
	}

	private final List<Run> links() {
		List<Run> result = new ArrayList<>();
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					if (run.command != null) {
						result.add(run);
					}
				}
			}
		}
		return result;
	}

	private final void textChanged(boolean scroll) {
		changed = true;
		pendingChange = true;
		layoutNow();
		if (scroll) {
			scrollOffset = Math.max(0, contentHeight - getHeight());
		}
		updateScroller();
		changes.firePropertyChange("text", null, this);
		repaint();
	}

	/* ================================================================ layout and painting */

	public void layoutNow() {
		int width = getWidth() > 0 ? getWidth() : viewSize != null ? viewSize.width : 300;
		layoutText(width);
	}

	public void layoutText() {
		layoutNow();
	}

	public void relayout() {
		layoutNow();
		repaint();
	}

	public void updateLayout() {
		relayout();
	}

	public void redraw() {
		repaint();
	}

	public void refresh() {
		relayout();
	}

	public void requestRepaint() {
		repaint();
	}

	public void init() {
		relayout();
	}

	public void build() {
		relayout();
	}

	public void start() {
		relayout();
	}

	/** Lays the runs out in lines of the width and returns the height of the text. */
	private synchronized int layoutText(int width) {
		FontMetrics base = getFontMetrics(font.deriveFont((float) fontSize));
		int y = padding + margin + marginTop;
		int left = padding + margin + marginLeft;
		int right = Math.max(20, width - padding - margin - marginRight - (scrollable ? scroller.getPreferredSize().width : 0));
		// in a table: the cell's left and right, the columns' edges, the cell, its row's top and the lowest line of the row
		int cellLeft = left, cellRight = right, col = 0, rowTop = 0, rowBottom = 0, cellHeight = 0;
		int[] cols = null;
		List<Run> boxes = new ArrayList<>(); // the boxes open, each taking in what is laid out in it
		for (List<Run> line : lines) {
			if (!shown(line)) {
				for (Run run : line) {
					run.bounds.setBounds(0, -1000, 0, 0);
				}
				continue;
			}
			int x = cellLeft;
			int lineHeightNow = Math.max(base.getHeight(), lineHeight) + lineSpacing;
			for (Run run : line) {
				if (run.group != 0 && run.group > 0 != displayGroups.contains(Math.abs(run.group)) || !onTab(run)) {
					run.bounds.setBounds(0, -1000, 0, 0); // a section of a display group not shown, or of another tab
					continue;
				}
				if (run.box != null || run.boxEnd) {
					if (run.boxEnd && !boxes.isEmpty()) {
						boxes.remove(boxes.size() - 1);
					} else if (!run.boxEnd) {
						run.bounds.setBounds(x, y, 0, 0);
						boxes.add(run);
					}
					continue;
				}
				if (run.table != null) { // the cells of a table side by side, each at its column, rows below each other
					rowBottom = Math.max(rowBottom, y + lineHeightNow);
					if (run.table.startsWith("{table")) { // its size holds for its rows; its code may move it
						y += run.shift;
						cellHeight = getFontMetrics(fontFor(run)).getHeight();
						cols = columns(run.table, cellLeft, cellRight);
						col = 0;
						rowTop = rowBottom = y;
					} else if (cols == null) {
						continue;
					} else if (run.table.equals("{endtable}")) {
						y = rowBottom;
						x = cellLeft = left;
						cellRight = right;
						cols = null;
						lineHeightNow = 0;
						continue;
					} else if (run.table.equals("{tc}")) { // the next cell; past the last, the last again
						col = Math.min(col + 1, cols.length - 2);
						y = rowTop;
					} else {
						col = 0;
						y = rowTop = rowBottom;
					}
					x = cellLeft = cols[col];
					cellRight = Math.max(cellLeft, cols[col + 1]);
					lineHeightNow = Math.max(cellHeight, lineHeight) + lineSpacing;
					continue;
				}
				if (run.column >= 0) {
					x = Math.max(x, left + (right - left) * run.column / 100);
				}
				if (run.image != null || run.anchor != null || run.countdown != null || run.sprite != null || run.field != null
						|| run.choice != null || run.width >= 0 || run.height >= 0) {
					int w, h;
					if (run.countdown != null) { // its words as they were last drawn
						w = 0;
						h = getFontMetrics(fontFor(run)).getHeight();
						for (Countdown.Segment segment : run.segments) {
							w += segment.getWidth();
						}
					} else if (run.sprite != null) {
						w = run.sprite.getWidgetWidth();
						h = run.sprite.getWidgetHeight();
					} else if (run.field != null) {
						w = run.field.getWidth();
						h = run.field.getHeight();
					} else if (run.choice != null) {
						w = run.choice.getWidth();
						h = run.choice.getItemHeight();
					} else {
						w = run.anchor != null ? run.anchor.getWidth() : run.width >= 0 || run.image == null ? Math.max(0, run.width) : Math.max(0, run.image.getWidth(this));
						h = run.anchor != null ? run.anchor.getHeight() : run.height >= 0 || run.image == null ? Math.max(0, run.height) : Math.max(0, run.image.getHeight(this));
					}
					if (wrapping && w > 0 && x + w > cellRight && x > cellLeft) { // one that takes no room stays on the line
						y += lineHeightNow;
						x = cellLeft;
					}
					run.bounds.setBounds(x, y, w, h);
					boxes.forEach(box -> box.bounds.add(run.bounds));
					lineHeightNow = Math.max(lineHeightNow, h);
					x += w;
				} else if (run.text != null) {
					FontMetrics fm = getFontMetrics(fontFor(run));
					int w = fm.stringWidth(run.text);
					if (wrapping && x + w > cellRight && x > cellLeft) {
						y += lineHeightNow;
						x = cellLeft;
					}
					run.bounds.setBounds(x, y, w, fm.getHeight());
					boxes.forEach(box -> box.bounds.add(run.bounds));
					lineHeightNow = Math.max(lineHeightNow, fm.getHeight() + lineSpacing);
					x += w;
				}
			}
			y += lineHeightNow;
		}
		contentHeight = Math.max(y, rowBottom) + padding + marginBottom;
		return contentHeight;
	}

	/**
	 * The columns' edges of a {table|col|col…}: a number is a width, "minN" too, "wN" a share N of the
	 * width the numbers leave (a part such as "middle" places the content and takes nothing).
	 */
	private static int[] columns(String tag, int left, int right) {
		String[] specs = tag.replaceAll("^\\{table\\|?|\\}$", "").split("\\|");
		int[] fixed = new int[specs.length], weight = new int[specs.length];
		int fixedSum = 0, weightSum = 0;
		for (int c = 0; c < specs.length; c++) {
			for (String part : specs[c].split(",")) {
				if (part.matches("w\\d+")) {
					weight[c] = Integer.parseInt(part.substring(1));
				} else if (part.matches("(min)?\\d+")) {
					fixed[c] = Integer.parseInt(part.replace("min", ""));
				}
			}
			fixedSum += fixed[c];
			weightSum += weight[c];
		}
		int[] edges = new int[specs.length + 1];
		edges[0] = left;
		int rest = Math.max(0, right - left - fixedSum);
		for (int c = 0; c < specs.length; c++) {
			edges[c + 1] = edges[c] + fixed[c] + (weightSum == 0 ? 0 : rest * weight[c] / weightSum);
		}
		return edges;
	}

	/** The run is on the tab shown: the mode ("log"), or without one the default tab. */
	private final boolean onTab(Run run) {
		String shown = mode == null || mode.equals("default") ? null : mode;
		return shown == null ? run.tab == null : shown.equals(run.tab);
	}

	/** Without a filter every line is shown; with one, only lines naming one of its nicks. A line wholly on another tab is not. */
	private final boolean shown(List<Run> line) {
		if (!line.isEmpty() && line.stream().noneMatch(this::onTab)) {
			return false;
		}
		Hashtable f = filter;
		if (f == null) {
			return true;
		}
		StringBuilder sb = new StringBuilder();
		for (Run run : line) {
			if (run.text != null) {
				sb.append(run.text);
			}
		}
		for (Object nick : f.keySet()) {
			if (sb.indexOf(String.valueOf(nick)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** The face of the label's font, at the run's size or else the label's font size. */
	private final Font fontFor(Run run) {
		Font f = font.deriveFont(run.size > 0 ? run.size : (float) fontSize);
		return run.bold || run.italic ? f.deriveFont((run.bold ? Font.BOLD : 0) | (run.italic ? Font.ITALIC : 0)) : f;
	}

	public int getContentHeight() {
		layoutNow();
		return contentHeight;
	}

	public boolean needsScrollBar() {
		return scrollable && contentHeight > getHeight();
	}

	private final void updateScroller() {
		int visible = Math.max(1, getHeight());
		int value = Math.min(scrollOffset, Math.max(0, contentHeight - visible)), max = Math.max(contentHeight, visible);
		// the scroll bar lays itself out under the AWT tree lock: off the event thread (text set
		// under this label's lock, which painting takes inside the tree lock) it is left to that thread
		if (java.awt.EventQueue.isDispatchThread()) {
			scroller.setValues(value, visible, 0, max);
		} else {
			java.awt.EventQueue.invokeLater(() -> scroller.setValues(value, visible, 0, max));
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		scrollOffset = e.getValue();
		repaint();
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int offset) {
		scrollOffset = Math.max(0, offset);
		updateScroller();
		repaint();
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		paintContent(g, getWidth(), getHeight());
	}

	private final void paintContent(Graphics g, int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		if (painter != null) {
			painter.paintTo(g, new Rectangle(0, 0, w, h), this);
		} else if (opaque && (backgroundColor != null || fillColor != null)) {
			g.setColor(fillColor != null ? fillColor : backgroundColor);
			g.fillRect(0, 0, w, h);
		}
		if (backgroundPicture != null) {
			backgroundPicture.drawAt(g, 0, 0, this);
		}
		// the widgets' layer behind the text: paint gets the size; paintWidgets draws their front
		for (Widget widget : widgets) {
			Graphics wg = g.create();
			widget.paint(wg, w, h, this, new Hashtable());
			wg.dispose();
		}
		if (contentHeight == 0 || w != getWidth()) {
			layoutText(w);
		}
		// an offset taken while the label had no height yet must not scroll past the content
		int shift = -Math.min(scrollOffset, Math.max(0, contentHeight - h));
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					Rectangle b = run.bounds;
					int y = b.y + shift;
					if (run.anchor != null) {
						placeAnchor(run, y, h);
					}
					if (y + b.height < 0 || y > h) {
						continue;
					}
					if (run.box != null) { // hovered or pushed, the box of that state
						(run != hoverBox ? run.box : pressed ? run.box.getPush() : run.box.getHover()).paint(g, b.x, y, b.width, b.height, this, this);
					} else if (run.image != null) { // moved by its settings (mx, my), at their size (mw, mh), with their label
						run.image.drawScaled(g, b.x + run.image.getInt("mx"), y + run.image.getInt("my"), run.image.getWidth(this, w), run.image.getScaledHeight(this), this);
					} else if (run.countdown != null) {
						int x = b.x, baseline = y + getFontMetrics(fontFor(run)).getAscent();
						for (Countdown.Segment segment : run.segments) {
							segment.draw((Graphics2D) g, x, baseline);
							x += segment.getWidth();
						}
					} else if (run.sprite != null) {
						Graphics sg = g.create(); // a sprite may leave its graphics moved (the quest notice's tile)
						run.sprite.paintWithEffects(sg, b.x, y, b.width, b.height, this, new Hashtable());
						sg.dispose();
					} else if (run.field != null) {
						Graphics fg = g.create(b.x, y, b.width, b.height);
						fg.setFont(run.field.getFont());
						run.field.paintContents(fg, run.field == focusedField);
						fg.dispose();
					} else if (run.choice != null) {
						Graphics cg = g.create();
						run.choice.paintItem(cg, b.x, y + b.height, b.height, fontFor(run));
						cg.dispose();
					} else if (run.text != null) {
						Font f = fontFor(run);
						g.setFont(f);
						boolean link = run.command != null;
						if (run == hoverLink && highlightColor != null) {
							g.setColor(highlightColor);
							g.fillRect(b.x, y, b.width, b.height);
						}
						g.setColor(link ? linkColor : run.color != null ? run.color : textColor);
						int baseline = y + g.getFontMetrics().getAscent();
						g.drawString(run.text, b.x, baseline);
						if (link && (run.button == null || run.button.isEnabled())) { // a disabled button is not underlined
							g.drawLine(b.x, baseline + 1, b.x + b.width, baseline + 1);
						}
					}
				}
			}
		}
		paintWidgets(g, w, h);
		g.setColor(borderColor);
		if (borders[0]) {
			g.drawLine(0, 0, w - 1, 0);
		}
		if (borders[1]) {
			g.drawLine(0, 0, 0, h - 1);
		}
		if (borders[2]) {
			g.drawLine(0, h - 1, w - 1, h - 1);
		}
		if (borders[3]) {
			g.drawLine(w - 1, 0, w - 1, h - 1);
		}
	}

	/**
	 * Puts the sprite of an embedded widget at its run's place on the canvas (its bottom left, the
	 * label's bounds being where its sprite draws it), or hides it while the place is not wholly in view.
	 */
	private final void placeAnchor(Run run, int y, int h) {
		Rectangle b = run.bounds;
		boolean in = y >= 0 && y + b.height <= h;
		Point p = new Point(getX() + b.x, getY() + y + b.height);
		if (in != run.shown || in && !p.equals(run.anchor.getEndPoint())) {
			run.shown = in;
			run.anchor.update(in ? 0 : -1, p.x, p.y, b.width, b.height);
		}
	}

	/** Hides the sprites of the embedded widgets of a line that leaves the text. */
	private final void hideAnchors(List<Run> line) {
		for (Run run : line) {
			if (run.anchor != null) {
				placeAnchor(run, -1, 0);
			}
		}
	}

	/**
	 * Paints the widgets over the text; a widget whose paint reports it expired is removed. A
	 * "finished" widget (isDisposed) only needs no more animation frames: it stays.
	 */
	private final void paintWidgets(Graphics g, int w, int h) {
		if (widgets.isEmpty()) {
			return;
		}
		Hashtable properties = new Hashtable();
		for (Widget widget : widgets) {
			Graphics wg = g.create();
			try {
				if (widget.paintWithEffects(wg, 0, 0, w, h, this, properties)) {
					removeWidget(widget);
				}
			} finally {
				wg.dispose();
			}
		}
	}

	/* ================================================================ widgets and overlays */

	public void addWidget(Widget widget) {
		widgets.add(widget);
		if (widget instanceof EventFilter) {
			eventFilters.addFilter((EventFilter) widget);
		}
		startAnimation();
		repaint();
	}

	public void removeWidget(Widget widget) {
		if (widgets.remove(widget)) {
			if (widget instanceof EventFilter) {
				eventFilters.removeFilter((EventFilter) widget);
			}
			widget.dispose();
		}
	}

	public List<Widget> getWidgets() {
		return new ArrayList<>(widgets);
	}

	/** Overlays are widgets kept under their class name as well. */
	public void addOverlay(Widget overlay) {
		overlays.put(overlay.getClass().getSimpleName(), overlay);
		addWidget(overlay);
	}

	/** The widget of this name or class, over the text or in it ({sprite}). */
	public Object findOverlay(String name) {
		for (Widget widget : widgets) {
			if (name.equals(widget.getWidgetName()) || name.equals(widget.getClass().getSimpleName())) {
				return widget;
			}
		}
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					if (run.sprite != null && (name.equals(run.sprite.getWidgetName()) || name.equals(run.sprite.getClass().getSimpleName()))) {
						return run.sprite;
					}
				}
			}
		}
		return overlays.get(name);
	}

	public void addComponent(Widget component) {
		addWidget(component);
	}

	/** The widget or component of this name. */
	public Widget findComponent(String name) {
		for (Widget widget : widgets) {
			if (name.equals(widget.getWidgetName())) {
				return widget;
			}
		}
		return null;
	}

	public EventFilters getLayoutHandler() {
		return eventFilters;
	}

	/** Buttons (and check entries) of the text, by their id. */
	public void registerComponent(int id, Component component) {
		components.put(id, component);
	}

	public TextButton getButton(int id) {
		Component c = components.get(id);
		return c instanceof TextButton ? (TextButton) c : null;
	}

	public TextButton findButton(int id) {
		return getButton(id);
	}

	public javax.swing.AbstractButton getEntry(int id) {
		Component c = components.get(id);
		return c instanceof javax.swing.AbstractButton ? (javax.swing.AbstractButton) c : null;
	}

	private final void startAnimation() {
		if (!animated) {
			return;
		}
		synchronized (this) {
			if (animation == null) {
				animation = new javax.swing.Timer(40, e -> {
					if (widgets.stream().allMatch(Widget::isDisposed)) { // none needs more frames
						((javax.swing.Timer) e.getSource()).stop();
						synchronized (TextLabel2.this) {
							animation = null;
						}
					} else {
						repaint();
					}
				});
				animation.start();
			}
		}
	}

	/* ================================================================ events */

	public EventFilters getEventFilters() {
		return eventFilters;
	}

	public EventFilters getEventDispatcher() {
		return eventFilters;
	}

	public EventFilters getRegistry() {
		return eventFilters;
	}

	public EventFilters getResultConsumer() {
		return eventFilters;
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (mouseable && !eventFilters.dispatch(e)) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED) {
				mouseClicked(e);
			} else if (e.getID() == MouseEvent.MOUSE_EXITED) {
				mouseExited(e);
			} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				mousePressed(e);
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				mouseReleased(e);
			}
		}
		super.processMouseEvent(e);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		if (mouseable && !eventFilters.dispatch(e)) {
			mouseMoved(e);
		}
		super.processMouseMotionEvent(e);
	}

	@Override
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		if (scrollable) {
			setScrollOffset(Math.min(Math.max(0, contentHeight - getHeight()), scrollOffset + e.getUnitsToScroll() * 8));
		}
		super.processMouseWheelEvent(e);
	}

	private final Run linkAt(int x, int y) {
		for (Run run : links()) {
			Rectangle b = new Rectangle(run.bounds);
			b.translate(0, -Math.min(scrollOffset, Math.max(0, contentHeight - getHeight())));
			if (b.contains(x, y) && (run.button == null || run.button.isEnabled())) { // a disabled button takes no click
				return run;
			}
		}
		return null;
	}

	public void mouseClicked(MouseEvent e) {
		Run link = linkAt(e.getX(), e.getY());
		Run form = formAt(e.getX(), e.getY()), box = boxAt(e.getX(), e.getY());
		if (form == null && focusedField != null) { // a click elsewhere takes the keys from the field
			focusedField = null;
			repaint();
		}
		if (form != null) { // a text field takes the keys typed; a choice opens its list
			focusedField = form.field;
			if (form.choice != null) {
				int y = form.bounds.y - Math.min(scrollOffset, Math.max(0, contentHeight - getHeight()));
				form.choice.layoutComponent(form.bounds.x, y, form.bounds.x, y + form.bounds.height, true, true, false, false, this);
			}
			repaint();
		} else if (link != null && interactive) {
			executeCommand(link.command);
		} else if (box != null && box.box.getClick() != null && interactive) { // a box's click ("_p/…": its command from the "/")
			executeCommand(box.box.getClick().substring(Math.max(0, box.box.getClick().indexOf('/'))));
		} else if (actionHandler != null) {
			java.awt.event.ActionEvent action = javax.swing.SwingUtilities.isRightMouseButton(e) ? secondaryAction : primaryAction;
			if (action != null) {
				actionHandler.actionPerformed(action);
			}
		}
	}

	/** The innermost box at the point that changes on the mouse or takes a click. */
	private final Run boxAt(int x, int y) {
		int shift = Math.min(scrollOffset, Math.max(0, contentHeight - getHeight()));
		Run found = null;
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					if (run.box != null && (run.box.hasHover() || run.box.hasPush() || run.box.getClick() != null) && area(run).contains(x, y + shift)) {
						found = run;
					}
				}
			}
		}
		return found;
	}

	/** Where a box is drawn: its bounds with its margins and size (as ImageBox.paint takes them). */
	private static Rectangle area(Run run) {
		Rectangle b = run.bounds;
		int w = b.width + run.box.getInt("mw", 0);
		return new Rectangle(b.x + run.box.getInt("mx", 0), b.y + run.box.getInt("my", 0), run.box.resolveWidth(w, w), run.box.getInt("h", b.height + run.box.getInt("mh", 0)));
	}

	/** The box under the mouse, and whether the button is down on it. */
	private Run hoverBox;
	private boolean pressed;

	/** The form element ({textfield}, {choice}) at the point. */
	private final Run formAt(int x, int y) {
		int shift = Math.min(scrollOffset, Math.max(0, contentHeight - getHeight()));
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					if ((run.field != null || run.choice != null) && run.bounds.contains(x, y + shift)) {
						return run;
					}
				}
			}
		}
		return null;
	}

	/** The text field that takes the keys typed at the label. */
	private ConfigTextField focusedField;

	public void mouseMoved(MouseEvent e) {
		Run link = linkAt(e.getX(), e.getY()), box = boxAt(e.getX(), e.getY());
		if (link != hoverLink || box != hoverBox) {
			hoverLink = link;
			hoverBox = box;
			setCursor(Cursor.getPredefinedCursor(link != null ? Cursor.HAND_CURSOR : box != null ? box.box.getCursor() : Cursor.DEFAULT_CURSOR));
			repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public void mousePressed(MouseEvent e) {
		pressed = true;
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		pressed = false;
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		hoverLink = null;
		hoverBox = null;
		repaint();
	}

	/** True when a widget of the label takes the event. */
	public boolean consumesEvent(MouseEvent e) {
		return eventFilters.dispatch(e);
	}

	public void addCommandHandler(Object handler) {
		commandHandlers.add(handler);
	}

	/** Runs a command of the text (a link) in the window the label belongs to. */
	public void executeCommand(String command) {
		if (command == null || command.isEmpty()) {
			return;
		}
		for (Object handler : commandHandlers) {
			if (handler instanceof FramePrompt && ((FramePrompt) handler).promptUser(command, null, null, getParentWindow(), null)) {
				return;
			}
			// a toolbar's dialog: its buttons' calls (/fontsize, /link …) go to the toolbar
			if (handler instanceof ImageFilter && ((ImageFilter) handler).accept(context, null, getParentWindow(), this, command, false, false, false, false)) {
				return;
			}
		}
		if (loaderContext instanceof AppContext2) {
			DialogHost dialog = ownerObject instanceof DialogHost ? (DialogHost) ownerObject : null;
			((AppContext2) loaderContext).processInput(dialog, getParentWindow(), this, command, false);
		}
	}

	/* ================================================================ owner and host */

	/** The label keeps the focus among its form fields itself. */
	public TextLabel2 getFocusManager() {
		return this;
	}

	/** Gives the focus to the form field with this index. */
	public void focusField(int formIndex) {
		for (Run run : forms()) {
			if (run.field != null && run.field.getFormIndex() == formIndex) {
				focusedField = run.field;
				repaint();
				return;
			}
		}
	}

	/** The form elements of the text, in their order. */
	private final List<Run> forms() {
		List<Run> result = new ArrayList<>();
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					if (run.field != null || run.choice != null) {
						result.add(run);
					}
				}
			}
		}
		return result;
	}

	/** The label's child panels when it lays them out as cards, one shown at a time. */
	public final Cards cards = new Cards();

	public final class Cards {
		public void showCard(String name) {
			if (getLayout() instanceof java.awt.CardLayout) {
				((java.awt.CardLayout) getLayout()).show(TextLabel2.this, name);
			}
		}
	}

	/** Page up and page down, typed where the label is shown, scroll the text. */
	@Override
	public void keyPressed(java.awt.event.KeyEvent e) {
		if (focusedField != null) { // the keys go to the text field clicked
			focusedField.keyPressed(e);
			return;
		}
		int code = e.getKeyCode();
		if (scrollable && (code == java.awt.event.KeyEvent.VK_PAGE_UP || code == java.awt.event.KeyEvent.VK_PAGE_DOWN)) {
			int step = scroller.getBlockIncrement();
			scroller.setValue(scroller.getValue() + (code == java.awt.event.KeyEvent.VK_PAGE_UP ? -step : step));
		}
	}

	@Override
	public void keyReleased(java.awt.event.KeyEvent e) {
		if (focusedField != null) {
			focusedField.keyReleased(e);
		}
	}

	@Override
	public void keyTyped(java.awt.event.KeyEvent e) {
		if (focusedField != null) {
			focusedField.keyTyped(e);
		}
	}

	/** Hands an event (e.g. the search window's MAX_CHAT or TOGGLE_FILTER action) to the label's widgets. */
	public void handleEvent(Object event) {
		if (event instanceof java.awt.AWTEvent) {
			eventFilters.dispatch((java.awt.AWTEvent) event);
		}
		repaint();
	}

	public void setOwner(Object owner) {
		ownerObject = owner;
	}

	/** The owner set, else the window given as the label's parent (a private chat's text). */
	public Object getOwner() {
		return ownerObject != null ? ownerObject : ownerFrame;
	}

	public void setFrame(ChatFrame frame) {
		setOwner(frame);
	}

	public void bindFrame(ChatFrame frame) {
		setOwner(frame);
	}

	public void setOwnerFrame(Frame frame) {
		ownerFrame = frame;
	}

	public void setParentFrame(Frame frame) {
		ownerFrame = frame;
	}

	public void setParent(Frame frame) {
		ownerFrame = frame;
	}

	/** The window the label is in. */
	public Frame getParentWindow() {
		if (ownerFrame != null) {
			return ownerFrame;
		}
		for (Component c = this; c != null; c = c.getParent()) {
			if (c instanceof Frame) {
				return (Frame) c;
			}
		}
		return ownerObject instanceof Frame ? (Frame) ownerObject : null;
	}

	/** The panel the label lies in; a label drawn on a canvas is its own (its bounds are its place there). */
	public Container getParentPanel() {
		return smiley.canvas != null ? this : getParent();
	}

	public void setHost(ComponentHost host) {
		popupHost = host;
	}

	/** The host of the label's popups (a {choice}'s list): the one set, else the canvas the label is drawn on. */
	public ComponentHost getHost() {
		return popupHost != null ? popupHost : smiley.canvas;
	}

	public void setListener(ComponentHost host) {
		setHost(host);
	}

	public void setListener(Widget widget) {
		addWidget(widget);
	}

	public void attachTo(Container parent) {
		container = parent;
	}

	public void attachTo(SpriteCanvas canvas, Object area) {
		smiley.setCanvas(canvas);
	}

	public void attach(SpriteCanvas canvas) {
		smiley.setCanvas(canvas);
	}

	public void setCanvas(SpriteCanvas canvas) {
		smiley.setCanvas(canvas);
	}

	public void setHostCanvas(SpriteCanvas canvas) {
		smiley.setCanvas(canvas);
	}

	public void attachToRoot(Container parent, DialogHost root) {
		container = parent;
		setOwner(root);
	}

	public void attachHost(JFrame frame, Object owner) {
		ownerFrame = frame;
		setOwner(owner);
	}

	public void release() {
		widgets.clear();
		commandHandlers.clear();
		container = null;
	}

	public Component getComponent() {
		return this;
	}

	public Component asComponent() {
		return this;
	}

	public void setOptions(ImageLoader client, boolean wrapping, boolean editable, int fontSize) {
		this.wrapping = wrapping;
		this.editable = editable;
		setFontSize(fontSize);
	}

	public void setHostTransform(AffineTransform transform) {
		hostTransform = transform;
	}

	public AffineTransform getTransform() {
		return hostTransform != null ? new AffineTransform(hostTransform) : new AffineTransform();
	}

	public String getChannelName() {
		if (channelName != null) {
			return channelName;
		}
		return ownerObject instanceof ChatFrame ? ((ChatFrame) ownerObject).getChannelName() : null;
	}

	public void setChannelName(String channel) {
		channelName = channel;
	}

	public void setRequestTag(String tag) {
		requestTag = tag;
	}

	/* ================================================================ look */

	public void setTextColor(Color color) {
		textColor = color;
		repaint();
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		repaint();
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/** The channel's background, as the header of a channel window carries it. */
	public Color getChannelBackground() {
		return backgroundColor != null ? backgroundColor : Color.WHITE;
	}

	public void setPanelBackground(Color color) {
		setBackgroundColor(color);
	}

	public void setFillColor(Color color) {
		fillColor = color;
		repaint();
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		repaint();
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setAccentColor(Color color) {
		accentColor = color;
	}

	public void setLinkColor(Color color) {
		linkColor = color;
	}

	public Color getLinkColor() {
		return linkColor;
	}

	public void setHighlightColor(Color color) {
		highlightColor = color;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setSelectionColor(Color color) {
		selectionColor = color;
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setTitleColor(Color color) {
		titleColor = color;
	}

	public void setFontName(String name) {
		fontName = name;
		font = new Font(name, font.getStyle(), font.getSize());
		relayout();
	}

	public void setFontSize(float size) {
		fontSize = Math.round(size);
		font = font.deriveFont(size);
		relayout();
	}

	public void setFontSize(int size) {
		setFontSize((float) size);
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if (f != null) {
			font = f;
			relayout();
		}
	}

	public void copyStyleFrom(TextLabel2 other) {
		textColor = other.textColor;
		backgroundColor = other.backgroundColor;
		borderColor = other.borderColor;
		accentColor = other.accentColor;
		linkColor = other.linkColor;
		highlightColor = other.highlightColor;
		selectionColor = other.selectionColor;
		font = other.font;
		relayout();
	}

	/** Keeps the background: the whois popup's (white, InstantWhois) stays under its new text. */
	public void resetStyle() {
		textColor = Color.BLACK;
		fillColor = null;
		font = AppletUtils.getDefaultFont(false, false, fontSize);
	}

	public void setBorders(boolean top, boolean left, boolean bottom, boolean right) {
		borders = new boolean[] { top, left, bottom, right };
		repaint();
	}

	public void setBackgroundImage(String name, Object observer, int mode) {
		backgroundImage = name;
		repaint();
	}

	/** A picture drawn under the text at the top left. */
	public void setBackgroundImage(AnimatedImage image, int mode) {
		backgroundPicture = image;
		repaint();
	}

	private final void setBackgroundBox(ImageBox box) {
		repaint();
	}

	public void setPainter(ImagePainter painter) {
		this.painter = painter;
		repaint();
	}

	public ImagePainter getPainter() {
		return painter;
	}

	public void setMargin(int margin) {
		this.margin = margin;
		relayout();
	}

	public void setPadding(int padding) {
		this.padding = padding;
		relayout();
	}

	/** Horizontal and vertical space around the text. */
	public void setPadding(int horizontal, int vertical) {
		marginLeft = marginRight = horizontal;
		marginTop = marginBottom = vertical;
		relayout();
	}

	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
		relayout();
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setMouseable(boolean mouseable) {
		this.mouseable = mouseable;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScrolling(boolean scrolling) {
		this.scrollable = scrolling;
	}

	public void disableScrolling() {
		scrollable = false;
		scrollOffset = 0;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void setScrollbars(boolean vertical, boolean horizontal) {
		scrollable = vertical;
	}

	public void setSnapEnabled(boolean snap) {
		snapEnabled = snap;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isLocked() {
		return !interactive;
	}

	public void setFlags(boolean wrapping, boolean scrollable) {
		this.wrapping = wrapping;
		this.scrollable = scrollable;
	}

	public void setFlags(boolean wrapping, boolean scrollable, boolean editable, boolean selectable) {
		setFlags(wrapping, scrollable);
		this.editable = editable;
		this.selectable = selectable;
	}

	public void configure(boolean wrapping, boolean scrollable) {
		setFlags(wrapping, scrollable);
	}

	public void applyZoom(int percent) {
		setFontSize(Math.max(6f, 12f * percent / 100f));
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setGeometry(int width, int height) {
		setViewSize(width, height);
	}

	public void setViewSize(int width, int height) {
		viewSize = new Dimension(width, height);
		relayout();
	}

	public void setPreferredDimensions(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}

	public void setFixedSize(int width, int height) {
		fixedSize = new Dimension(width, height);
		setSize(fixedSize);
	}

	public void setGridSize(int columns, int height) {
		setFixedSize(getWidth(), height);
	}

	@Override
	public Dimension getPreferredSize() {
		if (fixedSize != null) {
			return new Dimension(fixedSize);
		}
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		if (viewSize != null) {
			return new Dimension(viewSize);
		}
		return new Dimension(200, Math.max(getFontMetrics(font).getHeight() * Math.max(1, Math.min(minLines, 5)), 20));
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public Color getPalette() {
		return accentColor != null ? accentColor : borderColor;
	}

	public boolean hasChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChangePending() {
		return pendingChange;
	}

	public void setPendingChange(boolean pending) {
		pendingChange = pending;
	}

	public void beginUpdate() {
		pendingChange = true;
	}

	public void endUpdate() {
		pendingChange = false;
		relayout();
	}

	/** Limits set by the server for counters shown in the text (name → value). */
	public void setLimit(String name, int value) {
		namedComponents.put(name, value);
	}

	/* ================================================================ caret positions of an editor */

	/** Index of the character at the point, or -1 (the nearest one when near is set). */
	public int getIndexAt(int x, int y, boolean near) {
		int index = 0;
		synchronized (this) {
			for (List<Run> line : lines) {
				for (Run run : line) {
					int length = run.text == null ? 1 : run.text.length();
					Rectangle b = run.bounds;
					if (y >= b.y - scrollOffset && y < b.y - scrollOffset + Math.max(1, b.height) && x >= b.x
							&& x < b.x + Math.max(1, b.width)) {
						if (run.text == null || b.width == 0) {
							return index;
						}
						return index + Math.min(length - 1, (x - b.x) * length / b.width);
					}
					index += length;
				}
				index++;
			}
		}
		return near ? Math.max(0, index - 1) : -1;
	}

	public Point getLinePointAbove() {
		int lh = getFontMetrics(font).getHeight();
		return new Point(padding, Math.max(0, contentHeight - 2 * lh));
	}

	public Point getLinePointBelow() {
		return new Point(padding, contentHeight);
	}

	/* ================================================================ drawing helpers */

	/** A lighter (or, on light colours, darker) shade for hovering. */
	public static Color deriveHoverColor(Color c) {
		return isDark(c) ? c.brighter() : c.darker();
	}

	public static boolean isDark(Color c) {
		return c != null && (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000 < 128;
	}

	public static boolean isLightColor(Color c) {
		return c == null || !isDark(c);
	}

	/** Text drawn with a dark outline of the given thickness around it. */
	public static void drawTextOutline(Graphics g, String text, int x, int y, int thickness) {
		Color c = g.getColor();
		g.setColor(isDark(c) ? Color.WHITE : Color.BLACK);
		for (int dx = -thickness; dx <= thickness; dx++) {
			for (int dy = -thickness; dy <= thickness; dy++) {
				if (dx != 0 || dy != 0) {
					g.drawString(text, x + dx, y + dy);
				}
			}
		}
		g.setColor(c);
		g.drawString(text, x, y);
	}

	public static void drawOutlined(Graphics g, String text, int x, int y, int thickness) {
		drawTextOutline(g, text, x, y, thickness);
	}

	/** Text with a shadow offset down and right. */
	public static void drawShadowText(Graphics g, String text, int x, int y, int offset) {
		Color c = g.getColor();
		g.setColor(new Color(0, 0, 0, 128));
		g.drawString(text, x + offset, y + offset);
		g.setColor(c);
		g.drawString(text, x, y);
	}

	/** Bold look by drawing the text again shifted to the right. */
	public static void drawBoldString(Graphics g, String text, int x, int y, int weight) {
		for (int i = 0; i <= weight; i++) {
			g.drawString(text, x + i, y);
		}
	}

	/** One line of text in the given style (style 2: outlined, 1: shadowed). */
	public void drawText(Graphics g, float alpha, int x, int y, int size, String text, Color color, byte style) {
		drawText(g, alpha, x, y, size, text, color, style, false, false, 0, 0, null, false, null);
	}

	/**
	 * Draws text centred in the box (or at x/y without box), with the alpha, size, colour and
	 * style; with wrap, words are broken into lines that fit the box.
	 */
	public static void drawText(Graphics g, float alpha, int x, int y, int size, String text, Color color, byte style,
			boolean bold, boolean italic, int padX, int padY, Dimension box, boolean wrap, Font font) {
		if (text == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Font base = font != null ? font : g2.getFont();
			int fontStyle = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
			g2.setFont(base.deriveFont(fontStyle, (float) size));
			g2.setColor(color);
			FontMetrics fm = g2.getFontMetrics();
			List<String> rows = new ArrayList<>();
			if (wrap && box != null) {
				rows.addAll(TextBlock.wrapText(text, fm, Math.max(1, box.width - 2 * padX), 100));
			} else {
				rows.add(text);
			}
			int lineY = box == null ? y : y + padY + Math.max(0, (box.height - 2 * padY - rows.size() * fm.getHeight()) / 2);
			for (String row : rows) {
				int w = fm.stringWidth(row);
				int rowX = box == null ? x - (x == 0 ? 0 : w / 2) : x + padX + Math.max(0, (box.width - 2 * padX - w) / 2);
				int baseline = lineY + fm.getAscent();
				if (style == 2) {
					drawTextOutline(g2, row, rowX, baseline, 1);
				} else if (style == 1) {
					drawShadowText(g2, row, rowX, baseline, 1);
				} else {
					g2.drawString(row, rowX, baseline);
				}
				lineY += fm.getHeight();
			}
		} finally {
			g2.dispose();
		}
	}

	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, Color color, float alpha) {
		Graphics2D g2 = (Graphics2D) g;
		Composite old = g2.getComposite();
		Color oldColor = g2.getColor();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
		g2.setColor(color);
		g2.fillRect(x, y, w, h);
		g2.setComposite(old);
		g2.setColor(oldColor);
	}

	/** Vertical gradient through the colours, evenly spaced. */
	public static void paintGradient(Graphics g, int x, int y, int w, int h, Color[] colors) {
		if (colors == null || colors.length == 0) {
			return;
		}
		if (colors.length == 1) {
			g.setColor(colors[0]);
			g.fillRect(x, y, w, h);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		java.awt.Paint old = g2.getPaint();
		int parts = colors.length - 1;
		for (int i = 0; i < parts; i++) {
			int y0 = y + h * i / parts, y1 = y + h * (i + 1) / parts;
			g2.setPaint(new GradientPaint(x, y0, colors[i], x, y1, colors[i + 1]));
			g2.fillRect(x, y0, w, y1 - y0);
		}
		g2.setPaint(old);
	}

	public static void paintGradient(Graphics2D g, int x, int y, int w, int h, Color top, Color bottom) {
		paintGradient(g, x, y, w, h, new Color[] { top, bottom });
	}

	public static void drawGradient(Graphics g, int x, int y, int w, int h, Color[] colors) {
		paintGradient(g, x, y, w, h, colors);
	}

	public static void drawBackground(Graphics g, int w, int h, Color dark, Color light) {
		paintGradient(g, 0, 0, w, h, new Color[] { light, dark });
	}

	public static void paintBackground(Graphics g, Color top, Color bottom, int x, int y, int w, int h) {
		paintGradient(g, x, y, w, h, new Color[] { top, bottom });
	}

	/** A gradient rectangle with rounded corners of the given arc. */
	public static void drawGradientRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH, Color top, Color bottom) {
		Graphics2D g2 = (Graphics2D) g;
		java.awt.Paint old = g2.getPaint();
		g2.setPaint(new GradientPaint(x, y, top, x, y + h, bottom));
		g2.fillRoundRect(x, y, w, h, arcW, arcH);
		g2.setPaint(old);
	}

	/** A filled box with a border in the second colour. */
	public static void drawHighlightBox(Graphics2D g, Color fill, Color border, int x, int y, int w, int h) {
		Color old = g.getColor();
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(old);
	}

	/** A label box: rounded, filled, with a border. */
	public static void drawLabel(Graphics2D g, Color fill, Color border, int x, int y, int w, int h) {
		Color old = g.getColor();
		g.setColor(fill);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(border);
		g.setStroke(new BasicStroke(1f));
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
		g.setColor(old);
	}

	/** A bar split into equal segments, one per colour. */
	public static void fillBarSegments(Graphics g, int x, int y, int w, int h, Color[] colors) {
		if (colors == null || colors.length == 0) {
			return;
		}
		for (int i = 0; i < colors.length; i++) {
			int x0 = x + w * i / colors.length, x1 = x + w * (i + 1) / colors.length;
			g.setColor(colors[i]);
			g.fillRect(x0, y, x1 - x0, h);
		}
	}

	/** The picture scaled into a square of the size. */
	public static void drawScaled(Graphics g, AnimatedImage image, int x, int y, int size, ImageObserver observer,
			AnimatedImage.RenderOptions options) {
		if (image != null) {
			image.drawScaled(g, x, y, size, size, observer);
		}
	}

	/** The middle square of the picture, cut to the size. */
	public static void drawQuadCut(Graphics g, AnimatedImage image, int x, int y, int size, ImageObserver observer,
			AnimatedImage.RenderOptions options) {
		if (image == null) {
			return;
		}
		Image img = image.getDisplayImage();
		if (img == null) {
			return;
		}
		int w = img.getWidth(observer), h = img.getHeight(observer);
		int side = Math.min(w, h);
		int sx = (w - side) / 2, sy = (h - side) / 2;
		g.drawImage(img, x, y, x + size, y + size, sx, sy, sx + side, sy + side, observer);
	}

	/**
	 * The picture placed in the box by the alignment (a keypad digit: 7 top left … 3 bottom right,
	 * 13 centred), optionally scaled to fit.
	 */
	public static void drawAligned(Graphics g, AnimatedImage image, int align, int w, int h, Rectangle box, boolean scale,
			ImageObserver observer) {
		if (image == null) {
			return;
		}
		int iw = Math.max(0, image.getWidth(observer)), ih = Math.max(0, image.getHeight(observer));
		if (scale && iw > 0 && ih > 0) {
			float f = Math.min(box.width / (float) iw, box.height / (float) ih);
			iw = (int) (iw * f);
			ih = (int) (ih * f);
		}
		int col = align % 3, row = (align - 1) / 3;
		int x = box.x + (col == 1 ? 0 : col == 0 ? box.width - iw : (box.width - iw) / 2);
		int y = box.y + (row >= 2 && align < 10 ? 0 : row == 0 ? box.height - ih : (box.height - ih) / 2);
		if (align > 9) {
			x = box.x + (box.width - iw) / 2;
			y = box.y + (box.height - ih) / 2;
		}
		image.drawScaled(g, x, y, iw, ih, observer);
	}

	/** A picture in a frame of the border width and colours, in the board's look. */
	public static void drawFrame(TextLabel2 board, Graphics g, int x, int y, AnimatedImage image, int border, int shadow,
			int inset, Color borderColor, Color fill, Dimension size) {
		g.setColor(fill);
		g.fillRect(x, y, size.width + 2 * border, size.height + 2 * border);
		if (image != null) {
			image.drawScaled(g, x + border + inset, y + border + inset, size.width - 2 * inset, size.height - 2 * inset, board);
		}
		g.setColor(borderColor);
		for (int i = 0; i < border; i++) {
			g.drawRect(x + i, y + i, size.width + 2 * border - 1 - 2 * i, size.height + 2 * border - 1 - 2 * i);
		}
		if (shadow > 0) {
			fillTranslucentRect(g, x + shadow, y + size.height + 2 * border, size.width + 2 * border, shadow, Color.BLACK, 0.3f);
		}
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
		if ((infoflags & (ALLBITS | FRAMEBITS)) != 0) {
			// on the event thread: the image calls this under its own lock, which a paint under this label's lock waits for
			EventQueue.invokeLater(this::relayout);
		}
		return (infoflags & (ALLBITS | ABORT)) == 0;
	}

	/* ================================================================ more parts, reached by callers */

	public AppContext2 getContext() {
		return context;
	}

	/** Mouse events of the label on a SpriteCanvas go through this dispatcher to its targets. */
	public synchronized InputDispatcher getDispatcher() {
		if (dispatcher == null) {
			dispatcher = new InputDispatcher(content);
		}
		return dispatcher;
	}

	public InputDispatcher getInputDispatcher() {
		return getDispatcher();
	}

	public InputDispatcher getEventDelegate() {
		return getDispatcher();
	}

	public Component getFocusComponent() {
		return focusOwner != null ? focusOwner : this;
	}

	public void setFocusOwner(Component owner) {
		focusOwner = owner;
	}

	public SpriteCanvas getSpriteCanvas() {
		return smiley.canvas;
	}

	public Component getView() {
		return this;
	}

	public boolean usesAwt() {
		return smiley.canvas == null;
	}

	public void setRepaintTarget(Object target) {
		repaintTarget = target instanceof Component ? (Component) target : null;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (repaintTarget != null) {
			repaintTarget.repaint(tm);
		}
		super.repaint(tm, x, y, width, height);
	}

	/** Whether the text is an active one; its links stay clickable (the category panel's tabs are set inactive). */
	public void setActive(boolean active) {
		this.active = active;
	}

	/** The tab shown ({switchtab}): "log", or "default" for the text of no tab. */
	public void setMode(String mode) {
		this.mode = mode;
		relayout();
	}

	public void onIndexChanged(int index) {
		setIndex(index);
	}

	/**
	 * The values of the form elements of the text as name:value,… (the toolbar's parseParams reads
	 * them so): a ':' or ',' in a value is written as the character 1 or 2.
	 */
	public String serializeValues() {
		StringBuilder sb = new StringBuilder();
		for (Run run : forms()) {
			String value = run.field != null ? run.field.getText()
					: run.choice.selectedIndex < 0 || run.choice.selectedIndex >= run.choice.items.size() ? ""
							: run.choice.selectedIndex < run.choice.ids.size() ? run.choice.ids.get(run.choice.selectedIndex)
									: run.choice.items.get(run.choice.selectedIndex);
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(run.name).append(':').append(value.replace(':', (char) 1).replace(',', (char) 2));
		}
		return sb.toString();
	}

	/** The bytes behind an address (for JSON parts of the text). */
	public byte[] fetchBytes(String url) throws java.io.IOException {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return ImageLoader.readAll(in);
		}
	}

	public void clear(boolean relayout) {
		clear();
	}

	/** A relayout (an embedded widget changed its size) keeps the end in view while the label scrolls along. */
	public void invalidate(boolean relayout) {
		if (relayout) {
			relayout();
			if (autoScroll) {
				setScrollOffset(contentHeight - getHeight());
			}
		} else {
			invalidate();
		}
	}

	public void setContentBackground(Color color) {
		setBackgroundColor(color);
	}

	public void initialize() {
		relayout();
	}

	public void setComponentGroup(ComponentHost group) {
		setHost(group);
	}

	public void setMarginTop(int margin) {
		marginTop = margin;
		relayout();
	}

	public void setMarginLeft(int margin) {
		marginLeft = margin;
		relayout();
	}

	public void setMarginRight(int margin) {
		marginRight = margin;
		relayout();
	}

	public void setMarginBottom(int margin) {
		marginBottom = margin;
		relayout();
	}

	public String getFontName() {
		return fontName;
	}

	public void setMarkupText(String markup) {
		setText(markup, true, false);
	}

	public void setMarkup(String markup, boolean relayout) {
		setText(markup, relayout, false);
	}

	public void setMarkup(String markup, boolean relayout, boolean keepScroll) {
		setText(markup, relayout, keepScroll);
	}

	public void setContent(String markup) {
		setText(markup);
	}

	public void setContent(String markup, boolean relayout, boolean keepScroll) {
		setText(markup, relayout, keepScroll);
	}

	/** Shows the text with the given entry selected. */
	public void setSelected(String markup, boolean keepScroll) {
		setText(markup, true, keepScroll);
	}

	public void setForegroundColor(Color color) {
		setTextColor(color);
	}

	public Color getSecondaryColor() {
		return accentColor != null ? accentColor : linkColor;
	}

	public void setHighlightColors(Color highlight, Color selection) {
		highlightColor = highlight;
		selectionColor = selection;
	}

	/** The link colour as "[r,g,b]". */
	public void setLinkColorText(String rgb) {
		String[] parts = rgb.replaceAll("[\\[\\]\\s]", "").split(",");
		if (parts.length == 3) {
			linkColor = new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		}
	}

	public void setLineSpacing(int spacing) {
		lineSpacing = spacing;
		relayout();
	}

	public void setDimensions(int width, int height) {
		setViewSize(width, height);
	}

	public int getContentWidth() {
		return viewSize != null ? viewSize.width : getWidth();
	}

	public int getTextWidth() {
		int widest = 0;
		synchronized (this) {
			for (List<Run> line : lines) {
				int right = 0;
				for (Run run : line) {
					right = Math.max(right, run.bounds.x + run.bounds.width);
				}
				widest = Math.max(widest, right);
			}
		}
		return widest;
	}

	public void layoutContent() {
		relayout();
	}

	public void prepare() {
		relayout();
	}

	public void prepare(boolean relayout, boolean repaint) {
		if (relayout) {
			layoutNow();
		}
		if (repaint) {
			repaint();
		}
	}

	public void setVisibility(boolean visible, boolean repaint) {
		setVisible(visible);
		if (repaint) {
			repaint();
		}
	}

	public void setAlignment(Anchor2 alignment) {
		anchor = alignment;
	}

	public void setAnchor(Anchor2 alignment) {
		anchor = alignment;
	}

	public void setImage(String name, Object observer, int mode) {
		setBackgroundImage(name, observer, mode);
	}

	/** Shows only the picture. */
	public synchronized void setImage(AnimatedImage image, Object observer, int mode) {
		for (List<Run> line : lines) {
			hideAnchors(line);
		}
		focusedField = null;
		lines.clear();
		text.setLength(0);
		totalChars = 0;
		if (image != null) {
			Run run = new Run();
			run.image = image;
			newLine().add(run);
		}
		textChanged(autoScroll);
	}

	public void setOverlay(Widget overlay) {
		if (overlay != null) {
			addOverlay(overlay);
		}
	}

	public void setOwnerPanel(ComponentHost panel) {
		setHost(panel);
	}

	public void setContentPane(ComponentHost pane) {
		setHost(pane);
	}

	public void attachPane(ComponentHost pane) {
		setHost(pane);
	}

	/** The actions a click runs: the primary for the left button, the secondary for the right. */
	public void setActions(Object handler, java.awt.event.ActionEvent primary, java.awt.event.ActionEvent secondary) {
		primaryAction = primary;
		secondaryAction = secondary;
		actionHandler = handler instanceof java.awt.event.ActionListener ? (java.awt.event.ActionListener) handler : null;
	}

	public void setClickActions(Object handler, java.awt.event.ActionEvent primary, java.awt.event.ActionEvent secondary) {
		setActions(handler, primary, secondary);
	}

	private java.awt.event.ActionEvent primaryAction, secondaryAction;
	private java.awt.event.ActionListener actionHandler;

	public void setNickHash(int hash) {
		setIndex(hash);
	}

	/** Only lines that mention one of the nicks stay visible. */
	public void applyFilter(Hashtable nicks) {
		filter = nicks == null ? null : new Hashtable(nicks);
		relayout();
	}

	private Hashtable filter;

	public void markSelected(Hashtable selected) {
		selection.clear();
		if (selected != null) {
			selection.addAll(selected.keySet());
		}
		repaint();
	}

	/** The chosen display group (a choice of the label's sections, {setDisplayGroup}). */
	public Set getSelection() {
		return Collections.unmodifiableSet(displayGroups);
	}

	public void setEntries(Set entries) {
		selection.clear();
		if (entries != null) {
			selection.addAll(entries);
		}
	}

	public Set<Integer> getDisplayGroups() {
		return displayGroups;
	}

	public void addItem(ComponentHost item) {
		items.add(item);
	}

	public void removeItem(ComponentHost item) {
		items.remove(item);
	}

	public TextButton buttonAt(int index) {
		return getButton(index);
	}


	public void setTextStyle(Color color) {
		setTextColor(color);
	}

	public void setWrapText(boolean wrap) {
		setWrapping(wrap);
	}

	/** Without opacity no background is painted. */
	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
		repaint();
	}

	private boolean opaque = true;

	/** The actions a click on the text runs (see setActions). */
	public void fireAction(Object handler, java.awt.event.ActionEvent primary, java.awt.event.ActionEvent secondary) {
		setActions(handler, primary, secondary);
	}

	public void appendMessage(String line) {
		appendFormatted(line, false, true);
	}

}
