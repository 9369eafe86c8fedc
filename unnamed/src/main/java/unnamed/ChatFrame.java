package unnamed;

import base.HyperList;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JPanel;

/**
 * The window of one chat channel: header, chat text, nick list (and an optional second list),
 * input line and button bar. The server opens it (AppContext2 "o" line); nick list, chat lines
 * and notices reach it through the DialogHost methods. ChatRoomPanel builds its own look on top
 * of the parts made here and overrides the hooks.
 */
public class ChatFrame extends MainWindow2 implements MainWindow, DialogHost, ComponentHost, ActionListener {
	private static final long serialVersionUID = 1L;

	/** Cleans a typed line before it is sent. */
	public interface InputFilter {
		String filter(String text);
	}

	/** A background drawn on a stage; removed with the stage it was put on. */
	public interface BackgroundHolder {
		void dispose(SpriteCanvas stage);
	}

	/**
	 * Lines kept for up and down recall; older lines are overwritten in a ring.
	 */
	private static final int HISTORY_SIZE = 32;

	public final AppContext2 imageLoader;
	protected String channelName;
	/** Changes whenever the window shows another channel; effects stop when it differs. */
	private String sessionKey;
	private final boolean floating;
	/**
	 * Effect name to a table of nicks; emptied on a channel change and on leaving.
	 */
	private final Map<String, Hashtable<String, Object>> effects = new ConcurrentHashMap<>();
	private final Map<String, ConfigNode> whoisCache = new ConcurrentHashMap<>();
	private final List<MessageHandler2> games = new ArrayList<>();
	private final String[] history = new String[HISTORY_SIZE];
	/**
	 * Counts every remembered line and is never capped; the slot is historyCount % HISTORY_SIZE.
	 */
	private int historyCount;
	/**
	 * -1 means the empty line; 0 is the newest remembered line, higher is older.
	 */
	private int inputIndex = -1;
	private boolean connected;
	private boolean initialized;
	private boolean muted;
	private String gameId;
	private int userCount;
	private Object data;
	private TextInput model;
	private TextFormatter2 formatter;
	private TextFormatter controller;

	/** The window's main panel; ChatRoomPanel lays it out anew. */
	public final Panel contentPanel;
	/** Where LogoutWindowHandler adds ("North") and removes the north panel: the bar above the chat (addToInputBar). */
	public final Container container;
	public final Panel northPanel;
	public final JPanel nickPanel;
	public final TextLabel2 textPanel;
	public final TextLabel2 view;
	public final TextLabel2[] textPanes;
	public final TextLabel2 buttonPanel;
	/** The header text; it carries the channel's colours. */
	public final TextLabel2 candleUpdater;
	public final HyperList[] lists;
	public final HyperList[] hyperLists;
	public final HyperList[] nickLists;
	public final PlaceholderTextPane inputField;
	public final PlaceholderTextPane textInput;
	/**
	 * Drops every separator and makes newlines spaces, so a typed line stays a single line.
	 */
	public InputFilter inputFilter = text -> text.replace(AppContext2.separator, "").replace('\n', ' ');
	public final TextButton button;
	public final Button switchListButton;
	public HiBox hiBox;
	protected BackgroundHolder backgroundHolder;
	protected String videoChatImagePath;
	protected int headerImageCount;
	protected float headerImageScale;
	private final Panel inputPanel;
	private final Panel headerTabs;

	public ChatFrame(String channel, ImageLoader imageLoader, int width, int height, int chatWeight, int nickWeight,
			int padding, String subject, int verticalChatWeight, boolean connected, boolean floating) {
		super(channel);
		this.imageLoader = (AppContext2) imageLoader;
		this.channelName = channel;
		// Starts as the plain channel name; setChannelName later adds a time suffix.
		this.sessionKey = channel;
		this.floating = floating;
		this.connected = connected;

		textPanel = new TextLabel2(this.imageLoader, 1000, 10000, true, true, false);
		view = textPanel;
		textPanes = new TextLabel2[] { textPanel };
		textPanel.setOwner(this);
		candleUpdater = new TextLabel2(this.imageLoader, 20, 100, true, true, false);
		candleUpdater.setOwner(this);
		buttonPanel = new TextLabel2(this.imageLoader, 20, 100, true, true, false);
		buttonPanel.setOwner(this);

		// lists[0] is the nick list and lists[1] the second list; hyperLists and nickLists are
		// this same array.
		lists = new HyperList[] { new HyperList(this.imageLoader, this, 1, Color.WHITE, true, true, true, false),
				new HyperList(this.imageLoader, this, 1, Color.WHITE, true, true, true, false) };
		hyperLists = lists;
		nickLists = lists;
		// the nick list's renderers, by the name of the server's list of the nicks they draw
		lists[0].renderers.register("wash", new WaterjetRenderer(this.imageLoader, lists[0]));
		lists[0].renderers.register("lovenick", new NicknameRenderer(this.imageLoader, lists[0]));
		lists[0].renderers.register("watchingyou", new WatchingYouRenderer(this.imageLoader, lists[0]));
		lists[0].renderers.register("smileynick", new SmileyTagRenderer(this.imageLoader, lists[0]));
		lists[0].renderers.register("beAUnicorn", new NickListIcon(this.imageLoader, lists[0]));
		lists[0].renderers.register("butterfly", new ButterflyEffect(this.imageLoader, lists[0]));
		lists[0].renderers.register("slapPicNick", new StarsEffect(this.imageLoader, lists[0]));
		// these lists are the window's own (getEffects), as HeartyNickSprite reads them
		lists[0].renderers.register("biglove", new OverlayRenderer2(this.imageLoader, lists[0]));
		lists[0].renderers.register("channelClown", new NickHatDecorator(this.imageLoader, lists[0]));
		lists[0].renderers.register("fairylights", new FairyLightDecoration(this.imageLoader, lists[0]));
		lists[0].renderers.register("somuchinlove", new HeartTrailEffect(this.imageLoader, lists[0]));
		lists[0].renderers.register("dancing", new AnimatedTextRenderer(this.imageLoader, lists[0]));

		inputField = new PlaceholderTextPane();
		textInput = inputField;
		textPanel.textInput = inputField;
		inputField.addKeyListener(new SubmitKeyListener(this));

		button = new TextButton(this.imageLoader, "Abmelden");
		// the logout button of the north panel (shown while the applet settings turn it on)
		button.addActionListener(e -> AppContext2.call(this.imageLoader.getHandler("unnamed.LogoutWindowHandler"), "onAppletConfigChange"));
		switchListButton = new Button(channel);
		switchListButton.addActionListener(this);

		contentPanel = new Panel(new BorderLayout());
		// Holds no children itself: add puts the component into contentPanel's North through
		// addToInputBar, and remove takes it from contentPanel.
		container = new Container() {
			@Override
			protected void addImpl(Component c, Object where, int index) {
				addToInputBar(c);
			}

			@Override
			public void remove(Component c) {
				removeFromInputBar(c);
			}
		};
		northPanel = new Panel(new BorderLayout());
		headerTabs = new Panel(new java.awt.GridLayout(0, 1));
		northPanel.add("Center", candleUpdater);
		northPanel.add("East", button);
		northPanel.add("South", headerTabs);
		nickPanel = new JPanel(new BorderLayout());
		nickPanel.add(lists[0], BorderLayout.CENTER);
		// At least 1 so the division below cannot be by zero; width 800 with weights 3 and 1 gives
		// a nick panel 800 * 1 / 4 = 200 wide.
		int total = Math.max(1, chatWeight + nickWeight);
		nickPanel.setPreferredSize(new Dimension(width * nickWeight / total, height));
		inputPanel = new Panel(new BorderLayout());
		inputPanel.add("Center", inputField);
		inputPanel.add("South", buttonPanel);
		Panel center = new Panel(new BorderLayout(padding, padding));
		center.add("Center", textPanel);
		center.add("East", nickPanel);
		contentPanel.add("North", northPanel);
		contentPanel.add("Center", center);
		contentPanel.add("South", inputPanel);

		setLayout(new BorderLayout());
		add("Center", contentPanel);
		setSize(width, height);
		setTitle(channel);
		hiBox = new HiBox(this.imageLoader, this);
		// Set directly: subclasses are not built yet, so no overridable method runs here.
		candleUpdater.setText(subject == null ? "" : subject, false);
		// Set last, so isReady stays false until every part above exists.
		initialized = true;
	}

	/* ---- names ---- */

	public String getChannelName() {
		return channelName;
	}

	public String getChatName() {
		return channelName;
	}

	public String getChannel() {
		return channelName;
	}

	@Override
	public String getLabel() {
		return channelName;
	}

	public boolean isRoot() {
		return !floating;
	}

	public boolean isFloating() {
		return floating;
	}

	/** Shows another channel in this window: effects bound to the old one end. */
	public void setChannelName(String channel) {
		channelName = channel;
		// The time suffix makes the key differ even when the same channel is shown again, so
		// effects started earlier stop.
		sessionKey = channel + "#" + System.nanoTime();
		effects.clear();
		setTitle(channel);
	}

	/** The number the client knows this window by: AppContext2.getChannel(number) gives it back. */
	public int getNumber() {
		// -1 when this window is not among the client's channels.
		return java.util.Collections.list(imageLoader.getChannels()).indexOf(this);
	}

	public String getKey() {
		return sessionKey;
	}

	public String getId() {
		return sessionKey;
	}

	public String getSessionId() {
		return sessionKey;
	}

	public String getStateId() {
		return sessionKey;
	}

	public String getStateName() {
		return sessionKey;
	}

	public String getCurrentState() {
		return sessionKey;
	}

	/** Nicks that currently show the named effect (alien, dancing, …), by nick. */
	public Hashtable<String, Object> getEffects(String name) {
		// Creates an empty table on first use, so the result is never null.
		return effects.computeIfAbsent(name, k -> new Hashtable<>());
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}

	/* ---- parts ---- */

	public TextLabel2 getTextLabel() {
		return textPanel;
	}

	public TextLabel2 getChatView() {
		return textPanel;
	}

	public TextLabel2 getChatText() {
		return textPanel;
	}

	public TextLabel2 getContent() {
		return textPanel;
	}

	@Override
	public TextLabel2 getContentPanel() {
		return textPanel;
	}

	@Override
	public TextLabel2 getTheme() {
		return textPanel;
	}

	public TextLabel2 getHeaderLabel() {
		return candleUpdater;
	}

	@Override
	public HyperList getHyperList() {
		return lists[0];
	}

	public HyperList getSpriteList() {
		return lists[0];
	}

	/** Where the input line lives: the input bar, or the content panel once a subclass took the bar out. */
	public Container getInputContainer() {
		return inputPanel.getParent() != null ? inputPanel : contentPanel;
	}

	public Container getContentPane() {
		return contentPanel;
	}

	public Container getOverlayContainer() {
		return contentPanel;
	}

	public ClientContext getHost() {
		return imageLoader;
	}

	@Override
	public Container getContainer() {
		return contentPanel;
	}

	@Override
	public DialogHost getRoot() {
		return this;
	}

	@Override
	public Frame getFrame() {
		return this;
	}

	@Override
	public DialogHost getRenderer() {
		return this;
	}

	@Override
	public ClientContext getSink() {
		return imageLoader;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public List<MessageHandler2> getGames() {
		return games;
	}

	public MessageHandler2[] getPlugins() {
		// Returns a copy taken under the lock, so callers can iterate while plugins are added or
		// removed.
		synchronized (games) {
			return games.toArray(new MessageHandler2[0]);
		}
	}

	/** A module (game, smiley box…) that lives in this window. */
	public void addPlugin(MessageHandler2 plugin) {
		synchronized (games) {
			// The same plugin is added only once.
			if (!games.contains(plugin)) {
				games.add(plugin);
			}
		}
	}

	public void removePlugin(MessageHandler2 plugin) {
		synchronized (games) {
			games.remove(plugin);
		}
	}

	@Override
	public MessageHandler2[] getButtons() {
		return getPlugins();
	}

	/* ---- nick list ---- */

	@Override
	public void addEntry(String nick, boolean reactivate, boolean icon, boolean groupIcon) {
		lists[0].addEntry(nick);
	}

	@Override
	public void removeEntry(String nick) {
		lists[0].removeEntry(nick);
		// The nick leaves every effect table too, so no effect keeps drawing a nick that has gone.
		for (Hashtable<String, Object> effect : effects.values()) {
			effect.remove(nick);
		}
	}

	public String[] getChannelNicks() {
		return lists[0].getNames().toArray(new String[0]);
	}

	/** Keeps a whois answer for hovering a nick of this channel. */
	public void cacheWhois(String nick, ConfigNode whois) {
		whoisCache.put(nick.toLowerCase(), whois);
	}

	public ConfigNode getCachedWhois(String nick) {
		// Looks the nick up as given; cacheWhois stores keys lowercased, so callers pass the
		// lowercased nick to find an entry.
		return whoisCache.get(nick);
	}

	/* ---- text, header and input ---- */

	@Override
	public void setCaption(String subject) {
		onSubjectChanged(subject);
	}

	@Override
	public void showLabel(String text) {
		textPanel.appendText(text + "#");
	}

	@Override
	public void refresh() {
		textPanel.refresh();
		inputField.requestFocus();
	}

	public void requestInputFocus() {
		inputField.requestFocus();
	}

	public boolean isInputEnabled() {
		return inputField.isEditable();
	}

	public void onSubjectChanged(String subject) {
		candleUpdater.setText(subject == null ? "" : subject, false);
	}

	public void onUserCountChanged(int count) {
		userCount = count;
		setTitle(channelName + " (" + count + ")");
	}

	public int getUserCount() {
		return userCount;
	}

	public void onConnectionChanged(boolean connected) {
		// Only a change of state appends a line; a repeat of the same state adds none.
		if (this.connected != connected) {
			this.connected = connected;
			textPanel.appendText(connected ? "°>_h<°" + channelName + "#" : "°R°_Verbindung getrennt._#");
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** The text on the button that switches between nick list and second list. */
	public void setHeaderText(String text) {
		switchListButton.setLabel(text);
	}

	public void addHeaderPanel(TextLabel2 panel) {
		addTab(panel);
	}

	public void removeHeaderPanel(TextLabel2 panel) {
		removeTab(panel);
	}

	public void addTab(TextLabel2 tab) {
		headerTabs.add(tab);
		validate();
	}

	public void removeTab(TextLabel2 tab) {
		headerTabs.remove(tab);
		validate();
	}

	/** A bar above the chat; ChatRoomPanel lays it out on its stage. */
	public void addToInputBar(Component component, Object... placementParams) {
		// BorderLayout lays out only the last component added at North, so this one takes that
		// place on screen.
		contentPanel.add("North", component);
		validate();
	}

	public void removeFromInputBar(Component component) {
		contentPanel.remove(component);
		validate();
	}

	public void clearTabs() {
		headerTabs.removeAll();
		validate();
	}

	public void hideButtonBar() {
		buttonPanel.reset();
		buttonPanel.setVisible(false);
		validate();
	}

	public void showButtonBar() {
		buttonPanel.setVisible(true);
		validate();
	}

	public void resetSideBarHead() {
		candleUpdater.reset();
		candleUpdater.setMargin(4);
	}

	/** A second list (e.g. of a game) next to the nick list, switched with switchListButton. */
	public void initSecondList(Hashtable map) {
		Object title = map == null ? null : map.get("title");
		setHeaderText(title == null ? channelName : title.toString());
		nickPanel.add(switchListButton, BorderLayout.NORTH);
		validate();
	}

	public void onLeaveSecondList() {
		nickPanel.remove(switchListButton);
		nickPanel.remove(lists[1]);
		nickPanel.add(lists[0], BorderLayout.CENTER);
		validate();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == switchListButton) {
			// True while the nick list is shown, so this click switches to the second list.
			boolean second = lists[0].getParent() == nickPanel;
			nickPanel.remove(second ? lists[0] : lists[1]);
			nickPanel.add(second ? lists[1] : lists[0], BorderLayout.CENTER);
			validate();
		} else if (e.getSource() instanceof HyperList && e.getActionCommand() != null) {
			// A click on a nick opens a private line to it.
			String command = e.getActionCommand();
			// Drops the first character of the action command before building the private-line
			// prefix.
			inputField.setText("/p " + command.substring(1) + ":");
			inputField.requestFocus();
		}
	}

	public void reloadClientConfig() {
		initialized = true;
	}

	public void onReload() {
		refresh();
	}

	public void onRefresh() {
		refresh();
	}

	public void refreshBackground() {
		Color background = candleUpdater.getChannelBackground();
		if (background != null) {
			contentPanel.setBackground(background);
		}
		repaint();
	}

	public void detachBackground() {
		backgroundHolder = null;
		refreshBackground();
	}

	public void updateWebviews() {
	}

	/** Views laid out in the window (sidebar, header, overlay); a plain window has no stage for them. */
	public void addChannelFrame(ComponentHolder frame) {
	}

	public void attachChatArea(ComponentHolder holder) {
	}

	public void removeWebview(ComponentHolder frame) {
	}

	public void onSideBarDrag(int direction) {
		// 0 toggles the nick panel, a positive direction shows it and a negative one hides it.
		nickPanel.setVisible(direction == 0 ? !nickPanel.isVisible() : direction > 0);
		validate();
	}

	public void showReconnectOverlay(boolean fromOtherStage) {
		textPanel.appendText("°R°_Verbindung getrennt._ °>/reconnect|/reconnect<°#");
	}

	/** Colours of the channel for a text view of this window. */
	public void applyChannelStyle(TextLabel2 label) {
		label.copyStyleFrom(candleUpdater);
	}

	/**
	 * A markup snippet with the channel logo for header texts.
	 */
	public void appendChannelLogo(StringBuilder text, boolean large, String hexColor, Color foreground) {
		// Spaces become underscores and the name is lowercased: "Mein Chat", large, "ff0000" gives
		// "°>channel/mein_chat_logo_big...recolor_ff0000.png<°".
		text.append("°>channel/").append(channelName.replace(' ', '_').toLowerCase()).append("_logo").append(large ? "_big" : "")
				.append("...recolor_").append(hexColor).append(".png<°");
	}

	/** Sends a line typed in this window (or a command) through the client. */
	public boolean sendInput(String text, boolean typed, boolean silent, String source) {
		// Only typed lines enter the history; commands and choices do not.
		if (typed) {
			remember(text);
		}
		return imageLoader.processInput(this, this, textPanel, text, false);
	}

	public boolean send(String text, boolean typed, boolean silent) {
		return sendInput(text, typed, silent, "button");
	}

	public boolean sendCommand(String command, boolean typed, boolean silent) {
		return sendInput(command, typed, silent, "command");
	}

	public boolean submitCommand(String command, boolean typed, boolean silent) {
		return sendInput(command, typed, silent, "submit");
	}

	@Override
	public boolean askChoice(String command, boolean ask, boolean updateStatus) {
		// updateStatus is passed on negated, as silent.
		return sendInput(command, false, !updateStatus, "choice");
	}

	@Override
	public boolean askOption(String command, boolean ask, boolean updateStatus) {
		return sendInput(command, false, !updateStatus, "option");
	}

	@Override
	public boolean tryOpen(String command, boolean groupChat, boolean openIgnoredUser) {
		return imageLoader.processInput(this, this, textPanel, command, false);
	}

	/** Messages of the generic protocol addressed to this window; false if not handled. */
	public boolean handleMessage(ConfigNode message) {
		for (MessageHandler2 game : getPlugins()) {
			// Only active plugins receive the message.
			if (game.isActive()) {
				game.onMessage2(message);
			}
		}
		return false;
	}

	@Override
	public void handleEvent(String name, ConfigNode node) {
		handleMessage(node);
	}

	@Override
	public boolean accepts(ConfigNode node) {
		return node != null;
	}

	@Override
	public boolean isAllowed(String nick) {
		return !imageLoader.isIgnored(nick);
	}

	@Override
	public Vector getChildren() {
		Vector children = new Vector();
		children.addElement(this);
		return children;
	}

	@Override
	public String formatValue(int type, long value) {
		return String.valueOf(value);
	}

	@Override
	public void setLimit(String name, int value) {
		textPanel.setLimit(name, value);
	}

	/* ---- input history ---- */

	public static void setInputIndex(ChatFrame frame, int index) {
		frame.inputIndex = index;
	}

	private final void remember(String text) {
		// The slot wraps at HISTORY_SIZE: the 40th line (historyCount 39) overwrites slot 7.
		history[historyCount % HISTORY_SIZE] = text;
		historyCount++;
	}

	/** Up and down walk through the lines typed before. */
	public void handleHistoryKey(KeyEvent e) {
		int code = e.getKeyCode();
		// && binds tighter than ||, so this returns for any other key, or when nothing was
		// remembered yet.
		if (code != KeyEvent.VK_UP && code != KeyEvent.VK_DOWN || historyCount == 0) {
			return;
		}
		// Never more than HISTORY_SIZE lines are available, however many were typed.
		int available = Math.min(historyCount, HISTORY_SIZE);
		if (code == KeyEvent.VK_UP) {
			// Up goes older and stops at the oldest kept line; down goes newer and stops at -1,
			// the empty line.
			inputIndex = Math.min(inputIndex + 1, available - 1);
		} else {
			inputIndex = Math.max(inputIndex - 1, -1);
		}
		((TextInput) e.getSource()).setText(inputIndex < 0 ? "" : history[(historyCount - 1 - inputIndex) % HISTORY_SIZE]);
		e.consume();
	}

	/** Escape empties the input line. */
	public void handleShortcutKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			((TextInput) e.getSource()).setText("");
			inputIndex = -1;
		}
	}

	/** Typing leaves the history. */
	public void handleTypingKey(KeyEvent e) {
		// Arrow and other action keys keep the history position; keys that type a character leave
		// it.
		if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !e.isActionKey()) {
			inputIndex = -1;
		}
	}

	/* ---- sound ---- */

	/** The sound setting (SoundSettingsListener); the channel header shows it. */
	public void setMuted(boolean muted) {
		this.muted = muted;
		onRefresh();
	}

	public boolean isMuted() {
		return muted;
	}

	/* ---- components put into the window ---- */

	public void addComponents(Component[] components) {
		for (Component component : components) {
			// Index 0 puts each component at the front of the child list, which AWT paints on top,
			// so the array's last component ends up foremost.
			contentPanel.add(component, 0);
		}
		validate();
	}

	@Override
	public void setComponents(Component[] components) {
		addComponents(components);
	}

	@Override
	public void removeComponents(Component[] components) {
		for (Component component : components) {
			contentPanel.remove(component);
		}
		validate();
	}

	@Override
	public void registerFactory(Component source, ComponentFactory factory) {
	}

	public Rectangle getContentBounds() {
		Insets insets = getInsets();
		// Size inside the window's insets, with its origin at 0,0.
		return new Rectangle(0, 0, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
	}

	public Rectangle getContentBounds(boolean sidebar) {
		return getChildArea(sidebar);
	}

	public Rectangle getChildArea(boolean sidebar) {
		return getContentBounds();
	}

	/* ---- MainWindow ---- */

	@Override
	public void setModel(TextInput model) {
		this.model = model;
		// Adds another SubmitKeyListener on every call.
		model.addKeyListener(new SubmitKeyListener(this));
	}

	@Override
	public void setView(TextFormatter2 formatter) {
		this.formatter = formatter;
	}

	@Override
	public TextFormatter2 getView() {
		return formatter;
	}

	@Override
	public void setController(TextFormatter controller) {
		this.controller = controller;
	}

	@Override
	public TextFormatter getController() {
		return controller;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public VoteBox getStatusBar() {
		return null;
	}

	@Override
	public boolean isReady() {
		return initialized && isShowing();
	}

	/** Puts the text into the input line (a smiley or a feature's command from the smiley box). */
	@Override
	public void show(String text, boolean commit, boolean optimize, boolean charPrecision) {
		// A non-blank current line is remembered before the new text goes in, so a commit keeps it
		// in the history.
		if (commit && !inputField.getText().trim().isEmpty()) {
			remember(inputField.getText());
		}
		AppletUtils.insertText(inputField, text, optimize, charPrecision);
	}

	/* ---- leaving ---- */

	/** The channel was left (window closed or the server moved the user). */
	public void onLeave(boolean networkEvent) {
		for (MessageHandler2 game : getPlugins()) {
			// Disposes from a copy outside the lock, then clears the list under the lock.
			game.dispose();
		}
		synchronized (games) {
			games.clear();
		}
		effects.clear();
		whoisCache.clear();
	}

	/** A closed window lets its stage go: its sprites are detached (and end what they follow). */
	@Override
	public void dispose() {
		super.dispose();
		if (this instanceof ChatContainer) {
			((ChatContainer) this).getPanel().reset();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
	}

	/** Whether a vote box message is about the vote this box shows (same channel). */
	public static boolean matches(ConfigNode message, VoteBox box) {
		if (box == null) {
			return false;
		}
		String channel = message.getString("CHANNEL_NAME");
		// A message without a channel, or a box without a message, counts as a match.
		return channel == null || box.getMessage() == null || channel.equals(box.getMessage().getString("CHANNEL_NAME"));
	}

	/**
	 * Completes the last word of the text with the first entry that starts with it, ignoring case
	 * ("hallo ma" with "Manfred" gives "hallo Manfred"); without a match the text stays.
	 */
	public static String completeWord(String[] entries, String text) {
		// 0 when the text has no space, so the whole text is the word; a trailing space gives an
		// empty word and the text comes back unchanged.
		int start = text.lastIndexOf(' ') + 1;
		String word = text.substring(start).toLowerCase();
		if (word.isEmpty() || entries == null) {
			return text;
		}
		for (String entry : entries) {
			// Takes the first match in array order, not the shortest or closest one.
			if (entry != null && entry.toLowerCase().startsWith(word)) {
				return text.substring(0, start) + entry;
			}
		}
		return text;
	}
}
