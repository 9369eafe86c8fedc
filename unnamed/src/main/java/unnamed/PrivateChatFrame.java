package unnamed;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat window for private chat dialogs, bound to one or more channels.
 */

public class PrivateChatFrame extends MainWindow2 implements ComponentHost,
		KeyHandler, SessionHandle, InputHost, TimeListener
{	public static Vector<PrivateChatFrame> instances;

	private static Hashtable<String,Byte> notifyFlags = new Hashtable<String,Byte>();
	
	private volatile int historyOffset;

	private volatile int historyIndex;

	public Panel topPanel;

	public TabButton titleLabel;

	public TextLabel2 chatView, notesView;

	public Checkbox soundBox, notifyBox;

	public TextInput inputField;

	public DialogHost con;

	public ImageLoader client;

	//name of the dialog's owner
	private String ownerName;
	
	public String channelNames;

	public Vector<String> channels;

	private boolean blinkEnabled = false;
	
	private boolean active;

	private boolean blinking = false;
	
	private int unreadCount = 0;

	public static final int HISTORY_SIZE = 32; //must be 2^n

	private String history[] = new String[HISTORY_SIZE];

	/** Timestamp of the last focus request */
	private long flash;
	
	/** Panel holding the chat view and the button panel. */
	public Panel centerPanel;

	/** Main panel containing everything else. */
	public Panel mainPanel;

	/** Timestamp of last shown message in ms */
	public long lastMessageTime = -1;
	
	/** Button panel */
	public BufferedPanel buttonPanel;

	private final TypingNotificator rangeController;

	private String lastText = null;
	
	static
	{	instances = new Vector<PrivateChatFrame>(3);
	}
	
	public static String nickListFormat = null;
	
	public static Vector<PrivateChatFrame> getInstances()
	{	return instances;
	}
	
	/**
	 * Searches for an existing PrivateChatFrame chatting on the given rooms.
	 * The rooms list must contain exactly the same elements as the rooms
	 * attached to the dialog (channelNames variable).
	 * 
	 * @return a PrivateChatFrame instance attached to the requested rooms, or
	 *         null if none was found.
	 */
	public static PrivateChatFrame findByChannels(String channels)
	{	LinkedHashSet search_set = TextUtils.toTrimmedSet(channels.toLowerCase().
			split(",")), internal_set=null;

		//a set always contains unique elements, so equal size and
		//containment mean equality
		for(int i = instances.size() - 1; i >= 0; i--)
		{	PrivateChatFrame pwin=instances.elementAt(i);
			// channelNames is joined with ", ", so entries are trimmed before the comparison.
			internal_set = TextUtils.toTrimmedSet(pwin.channelNames.toLowerCase().
				split(","));
			
			// Sets hold no duplicates, so equal size plus containment means the same rooms in any
			// order or case.
			if(search_set.size() == internal_set.size() &&
				search_set.containsAll(internal_set))
					return pwin;
		}
					
		return null;
	}
	
	public PrivateChatFrame(final ImageLoader client, DialogHost con,
		String owner, String rooms)
	{	this(client, con, owner, rooms, false);
	}

	/**
	 * Shows a private line of the server in the dialog with the other party, opening that dialog
	 * (owned by the own nick) when there is none yet.
	 */
	public static PrivateChatFrame deliver(ImageLoader client, DialogHost con, String from, String to, String text)
	{	String partner = from.equalsIgnoreCase(client.getSessionToken()) ? to : from;
		PrivateChatFrame frame = findByChannels(partner);

		if(frame == null)
		{	frame = new PrivateChatFrame(client, con, client.getSessionToken(), partner);
			frame.setVisible(true);
		}
		frame.deliverMessage(false, from, to, text, false, true);
		return frame;
	}
	
	private Panel contentPanel;
	
	/**
	 * Standard core constructor.
	 * 
	 * @param owner name of the dialog's owner
	 * @param rooms comma-separated room(s) of the dialog
	 * @param quiet if true, no creation event is fired
	 */
	public PrivateChatFrame(final ImageLoader client, DialogHost con,
		String owner, String rooms, boolean quiet)
	{	contentPanel=new Panel();
		
		// The frame and its content panel share the same AlignLayout, and external components are
		// added to contentPanel.
		setLayout(new AlignLayout(64, 0, 0));
		
		add(contentPanel);
		contentPanel.setLayout(new AlignLayout(64, 0, 0));

		//store references
		this.con = con;
		this.client = client;

		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					dispose();
				}

				public void windowActivated(WindowEvent e)
				{
					stopBlink();
					requestFocusIfDue();
				}
				
				public void windowDeactivated(WindowEvent e)
				{	chatView.flush();

					//allow blinking again while the window is inactive
					activateFrame(PrivateChatFrame.this);
				}
			});

		//store reference
		instances.addElement(this);

		//create upper panel to assemble all subcomponents
		mainPanel = new Panel();
		mainPanel.setLayout(new BorderLayout());

		if(this.con!=null)
			setFont(this.con.getFont());
		
		//add to container
		contentPanel.add(mainPanel);

		//init history
		historyOffset = 0;
		historyIndex = 0;
		history[0] = "";
		
		this.ownerName=owner;
		
		//set channel attributes
		this.channelNames = rooms;
		this.channels = new Vector<String>(2);
		addChannels(rooms);

		//init topPanel ribbon
		topPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 5, 0));

		titleLabel = new TabButton("");

		notifyBox = new Checkbox(LocalText.getTextById(76),
			client.settings.userConfig.notify);
		notifyBox.setFont(AppletUtils.getDefaultFont(false, false, 12));

		soundBox = new Checkbox(LocalText.getTextById(77),
			client.settings.userConfig.sound);
		soundBox.setFont(AppletUtils.getDefaultFont(false, false, 12));

		//last row: text field
		inputField = new EditorPanel(this);
		
		refreshNicks();
		inputField.setBackground(Color.white);
		inputField.setForeground(Color.black);

		if(inputField instanceof EditorPanel)
		{	TabCompleteKeyListener keyListener =
				new TabCompleteKeyListener(((EditorPanel)inputField).textArea, this, client);
			inputField.getInputComponent().addKeyListener(keyListener);
		}
		else
			inputField.addKeyListener(new InputKeyListener()); //input handling and submit
		
		inputField.addKeyListener(new TypingNotifier(client, getChannels()));
		
		//create main area
		chatView = new TextLabel2(client, 1000, 5000, false, false, false, null,
				this, this);
		
		chatView.viewport.setOptions(client, false, false, 14);
		chatView.setParent(this);

		//set component size
		chatView.setViewSize(480, 310);

		chatView.setFlags(false, true, false, false);
		
		rangeController = new TypingNotificator(chatView, client, null);
		chatView.setListener(rangeController);
		installTabHandler(chatView.viewport);

		if(this.con!=null)
			chatView.setHostTransform(this.con.getContentPanel().getTransform());
		
		buttonPanel = new BufferedPanel(new BorderLayout());
		
		topPanel.add(notifyBox);
		topPanel.add(soundBox);
	
		if(client.isNickListEnabled() && channels.size() == 1)
		{	notesView = new TextLabel2(client, 100, 200, true, true, true);
			notesView.setFlags(false, false, false, false);
			notesView.setViewSize(150, 18);
			notesView.attachTo(topPanel);
			
			//ignore button for the chat partner
			String joined = "°>{-scroll}<°" +
				"°>{-drag}<°" +
				"°>{-scrollbar}<°" +
				"°12°°>icons/ignore/ignore_bright...recolor_T.h_0.png<BB>" +
				"_hIgnorieren|/ig $NICK<°";
			
			// The partner name is escaped so markup characters in it cannot break the ignore
			// button markup.
			joined = joined.replace("$NICK",
				TextUtils.escapeMarkup(channels.get(0)));
			notesView.appendText(joined);
			
			topPanel.add(notesView);
		}
		
		mainPanel.add("North", topPanel);
		
		//chat view and buttons
		centerPanel = new Panel(new BorderLayout());
		centerPanel.add("Center", chatView);
		centerPanel.add("South", buttonPanel);
		
		mainPanel.add("Center", centerPanel);

		//text area at bottom
		mainPanel.add("South", inputField.getInputComponent());

		refreshColors();

		//set position
		move(150, 80);
		
		pack();

		// Flags are loaded before the item listeners are attached, so restoring them does not
		// write back to the cache.
		loadNotifyFlags();
		refreshColors();
		
		ItemListener boxListener = new ItemListener()
		{	public void itemStateChanged(ItemEvent e)
			{	//store settings per channel
				saveNotifyFlags();
			}
		};

		soundBox.addItemListener(boxListener);
		notifyBox.addItemListener(boxListener);

		//notify application of new dialog
		if(!quiet)
			ImageLoader.changeSupport.firePropertyChange("PRIVATEFRAME_CREATED", null, this); //send the event
		
		AppletUtils.setWindowIcons(this, client, "pics/frame_icon_bubble.png");
	}

	public Panel getPanel()
	{	return contentPanel;
	}

	private final void installTabHandler(Component area)
	{	area.setFocusTraversalKeysEnabled(false);

		area.addKeyListener(new KeyAdapter ()
			{
				public void keyPressed(KeyEvent evt)
				{	if(evt.getKeyCode() == KeyEvent.VK_TAB)
					{	requestFocusIfDue();
					
						//component focus redirected to input field - consume TAB
						evt.consume();
					}
				}
			});
	}
	
	public static void setNickListFormat(String format)
	{	nickListFormat = format;
		
		//refresh all open private chat frames
		for(Frame frame : getFrames())
		{	if(frame instanceof PrivateChatFrame)
				((PrivateChatFrame)frame).refreshNicks();
		}
	}

	public void refreshNicks()
	{	String current = nickListFormat;
	
		//set format string
		if(current != null)
			current = current.replace("$NICKS", channelNames);
		
		inputField.setHintText(current);
		inputField.getInputComponent().repaint();
	}
	
	/**
	 * Stores the current notify and sound settings of a single-channel
	 * dialog in the shared cache.
	 */
	public void saveNotifyFlags()
	{	if(channels.size() == 1)
			notifyFlags.put(channels.elementAt(0).toString().toLowerCase(),
				new Byte((byte)((notifyBox.getState() ? 0x1 : 0x0) |
					(soundBox.getState() ? 0x2 : 0x0))));
	}
	
	/**
	 * Loads notify and sound settings for the joined channel
	 */
	public void loadNotifyFlags()
	{	if(channels.size() == 1)
		{	Byte flags = notifyFlags.get(channels.elementAt(0).
				toString().toLowerCase());
			
			if(flags != null)
			{	notifyBox.setState((flags.byteValue() & 0x1) != 0);
				soundBox.setState((flags.byteValue() & 0x2) != 0);
			}
		}
	}
	
	public void requestFocusIfDue()
	{	//request the focus at most once every 500 ms
		if(inputField != null &&
			flash < System.currentTimeMillis() - 500)
		{	AppletUtils.requestFocusOnce(inputField.getInputComponent());
			flash = System.currentTimeMillis();
		}
	}

	private final void enableBlink()
	{	blinkEnabled = true;
		blinking = false;
	}

	/**
	 * Starts blinking if enabled, playing a sound if that is switched on.
	 */
	public void blink()
	{	if(blinkEnabled)
		{	boolean start=!blinking;
		
			if(soundBox.getState() && !blinking)
				client.playSound("toktok.au");

			blinking = true;
			
			incrementUnread();
			
			if(start)
				ImageLoader.changeSupport.firePropertyChange(new PropertyChangeEvent(
					this, "PRIVATE_FRAME_BLINKING", Boolean.valueOf(false), Boolean.valueOf(true)));
		}
	}
	
	/**
	 * Stops blinking and disables it.
	 */
	public void stopBlink()
	{	boolean was_blinking=blinking && blinkEnabled;
	
		blinking = false;
		
		blinkEnabled = false;
		
		if(was_blinking)
			ImageLoader.changeSupport.firePropertyChange(new PropertyChangeEvent(
					this, "PRIVATE_FRAME_BLINKING", Boolean.valueOf(true), Boolean.valueOf(false)));
	}
	
	/**
	 * Counts the number of incoming messages and updates the title.
	 */
	public void incrementUnread()
	{	unreadCount++;
			
		updateTitle();
		
		if(blinking)
			client.notifyActivated(this);
	}
	
	public static void broadcastMessage(String format, String template)
	{	Vector vector = PrivateChatFrame.instances;

		//backward iteration
		for(int i = vector.size()-1; i >= 0; i--)
			((PrivateChatFrame)vector.elementAt(i)).appendMessage(format, template); 
	}

	/**
	 * Forwards a message to all dialogs with their owner as only channel.
	 * 
	 * @return true if any of them reported the message as handled
	 */
	public static boolean notifyAll(boolean force_sound, String target, String nick, String template)
	{	boolean all_found=false;
	
		Vector vector = PrivateChatFrame.instances;

		for(int i= vector.size()-1; i >= 0; i--)
		{	PrivateChatFrame chat=(PrivateChatFrame)vector.elementAt(i);
			
			if(chat.isOwnerDialog())
				all_found|= chat.notifyChannel(force_sound, target, nick, template, true);
		}
		
		return all_found;
	}

	/**
	 * Adds the given comma-separated channels.
	 */
	public void addChannels(String rooms)
	{	parseChannels(rooms, true);
	}

	/**
	 * Removes the given comma-separated channels.
	 */
	public void setChannels(String rooms)
	{	parseChannels(rooms, false);
	}

	public void parseChannels(String rooms, boolean align)
	{	StringTokenizer tokenizer = new StringTokenizer(rooms, ",");
			
		while(tokenizer.hasMoreTokens())
		{	if(align)
				addChannel(tokenizer.nextToken().trim());
			else
				removeChannel(tokenizer.nextToken().trim());
		}
	}

	/**
	 * Adds a channel unless it is empty or already present (ignoring case).
	 */
	public void addChannel(String channel)
	{	if(channel.length() > 0 &&
			!containsChannel(channel))
		{	channels.addElement(channel);
	
			updateChannelNames();
		}
	}
	
	/**
	 * Takes a channel out of the recipient list, unless it is the last one.
	 */
	public void removeChannel(String channel)
	{	if(channels.size() > 1)
			for(String current : channels)
			{	if(current.equalsIgnoreCase(channel))
				{	channels.remove(current);
					
					//channel is processed, can leave
					updateChannelNames();
					return;
				}
			}
	}
	
	/**
	 * Must be invoked always when channels is being changed so
	 * that channelNames makes sense
	 */
	public void updateChannelNames()
	{	//the owner is the only channel
		// The dialog counts as the owner dialog only while its single channel is the owner; this
		// flag picks the branch in deliverMessage and the filter in notifyAll.
		active = channels.size() == 1 && containsChannel(ownerName);

		String target = "";
		
		for(int i = 0; i < channels.size(); i++)
			target += (i > 0 ? ", " : "") + channels.elementAt(i);

		channelNames = target;
		
		updateTitle();
	}

	private final void updateTitle()
	{	setTitle((blinking ? "* " : "") + LocalText.getTextById(19) + channelNames +
			(blinking && (unreadCount & 0x4) == 0 ? LocalText.getTextById(88) : ""));
	}
	
	/**
	 * Reloads the colors of all private chat frames.
	 */
	public static void refreshAll()
	{	Vector dialogs = getInstances();

		for(int i = dialogs.size() - 1; i >= 0; i--)
			((PrivateChatFrame)dialogs.elementAt(i)).refreshColors();
	}

	/**
	 * Resolves the channel from the attached client if the current one is
	 * closed, and disables the input when that is not possible.
	 * 
	 * @return false if the colors can be reloaded, true otherwise
	 */
	public boolean resolveServer()
	{	if(!client.connected || (con != null && !con.isVisible()))
		{	if(!client.connected)
			{	setInputEditable(false);
				
				return true;
			}
			
			ChatFrame channel = client.getChannel();

			if(channel == null)
			{	setInputEditable(false);
				
				return true;
			}
			else
				con = channel;
		}
		
		//continue processing
		return false;
	}
	
	/**
		Re-adjusts panel and text view colors to the connection,
		but does so only if a connection is established.
	*/
	public void refreshColors()
	{	if(resolveServer())
			return;
		
		setInputEditable(true);

		Color FG = con!=null ? con.getForeground() : Color.BLACK;
		Color BG = con!=null ? con.getBackground() : Color.WHITE;
				
		//set default colors for open panel
		notifyBox.setForeground(FG);
		notifyBox.setBackground(BG);
		notifyBox.repaint();
		soundBox.setForeground(FG);
		soundBox.setBackground(BG);
		soundBox.repaint();
		
		titleLabel.setBackground(BG);
		topPanel.setBackground(BG);

		TextLabel2 template = con!=null?con.getContentPanel():
			new TextLabel2(client, 100, 1000, true, true, true);

		//set channel colors
		chatView.setTextColor(FG);
		chatView.setBackgroundColor(BG);
		rangeController.updateColors(FG, BG);
		
		//additional parameters
		chatView.fontSize = template.fontSize;
		chatView.padding = template.padding;
		chatView.scrollbar.setColor(template.getPalette());
		
		chatView.scrollbar.reset();
		chatView.setHeader(template.getHeader());
		chatView.setPlaceholder(template.getPlaceholder());
		chatView.setLabel(template.getLabel());
		chatView.autoScroll = true;

		chatView.layoutNow();
		chatView.repaint();
		
		if(notesView != null)
		{	notesView.setTextColor(FG);
			notesView.setBackgroundColor(BG);
			notesView.setHeader(template.getHeader());
			notesView.setPlaceholder(template.getPlaceholder());
			notesView.setLabel(template.getLabel());
			notesView.autoScroll = true;
			notesView.layoutNow();
			notesView.repaint();
		}
	}
	
	public void setInputEditable(boolean state)
	{	if(state && !inputField.isEditable())
		{	//false->true (undisable)
			inputField.setEditable(true);
			inputField.setBackground(Color.WHITE);

			inputField.setText("");
			buttonPanel.removeAll();
			
			ImageLoader.refreshPanel(buttonPanel);
		}
		else if(!state && inputField.isEditable())
		{	//true->false (disable)
			// Pending input is pushed to history before the field text is replaced by the disabled
			// notice.
			commitInput();
			
			inputField.setEditable(false);
			inputField.setBackground(Color.LIGHT_GRAY);

			inputField.setText(LocalText.getTextById(16));
			
			final DialogHost root = con;
			
			String title = root.getLabel();
			
			//close button in the button panel
			TextButton closeButton = new TextButton((AppContext2) client, LocalText.getTextById(118));

			Dimension dim = new Dimension(150, 40);

			TextButton.applyDefaultStyle(closeButton);

			closeButton.setFont(AppletUtils.getDefaultFont(false, false, 18));

			Panel wrapPanel = new FixedSizePanel (dim);
			
			wrapPanel.setLayout(new GridLayout());
			
			//root channels are not passed on
			final ChatFrame channel = con instanceof ChatFrame ?
				(((ChatFrame)con).isRoot() ? null : ((ChatFrame)con)) : null;
	
			CloseDialogListener listener=new CloseDialogListener(client,
					title, channel, null);

			closeButton.addActionListener(listener);

			wrapPanel.add(closeButton);

			buttonPanel.removeAll();
			buttonPanel.add(wrapPanel);

			ImageLoader.refreshPanel(buttonPanel);
		}
	}

	public boolean isOwnerDialog()
	{	return active;
	}

	@Override
	public TextLabel2 getTheme()
	{	return chatView;
	}

	/**
	 * Appends the template to the chat view if the dialog contains the
	 * given channel.
	 */
	public void appendMessage(String message, String template)
	{	if(containsChannel(message))
			chatView.appendText(new StringBuilder().append("°").
				append(chatView.getLabel()).append("°").append(template).
				toString());
	}

	/**
	 * Toggles the notify box.
	 * 
	 * @return the new state
	 */
	public boolean toggleNotify()
	{	boolean state = !notifyBox.getState();
		notifyBox.setState(state);
		return state;
	}

	public boolean notifyNickOnly(boolean force_sound, String user, String template, boolean send_lf)
	{	return notifyBox.getState() &&
			deliverMessage(force_sound, user, user, template, true, send_lf);
	}							

	/**
	 * Forwards a notification to the shown message list.
	 *
	 * @return true if the message has been handled by this dialog, false
	 *         otherwise
	 */
	public boolean notifyChannel(boolean soundSuppression, String user, String channel, String template, boolean sound)
	{	if(channel == null)
		{	notifyNickOnly(soundSuppression, user, template, sound);
			return false;
		}
		
		return deliverMessage(soundSuppression, user, channel, template, false, sound);
	}

	public boolean deliverMessage(boolean soundSuppression, String user, String channel, String template, boolean nickList, boolean sound)
	{	String aux = channel.toLowerCase();

		//update to current time
		if(!client.getSessionToken().equalsIgnoreCase(user))
			onTick(System.currentTimeMillis());

		if(active)
		{	if(template.toLowerCase().indexOf(aux.toLowerCase()) != -1)
			{	blink();

				// Interactivity follows the sound flag only for this one append and is then always
				// restored to true.
				chatView.setInteractive(sound);
				
				StringBuilder buffer = new StringBuilder();
					
				buffer.append("_").append(user).append("_ ").append(template);
				
				chatView.appendText(buffer.toString());
				
				chatView.setInteractive(true);
				return true;
			}
		}
		else
		{	boolean templated = matchesTemplate(client, user, template, channels);

			if(sameChannels(user, channel) || templated)
			{	String line = client.dispatchMessage(user, channel, template, nickList, "", this, false, false);

				if(shouldSend(line))
				{	chatView.setInteractive(sound);
				
					chatView.appendFormatted(line, soundSuppression, true);

					chatView.setInteractive(true);

					blink();
					
					lastText = line;
					lastMessageTime = System.currentTimeMillis();
				}
				
				// A message admitted only through a template marker is shown but reported as
				// unhandled, so callers may still pass it on elsewhere. A direct channel match
				// returns true.
				return !templated;
			}
		}

		return false;
	}

	/**
	 * Checks if the parties named by user and channel, without the own
	 * session, are exactly the channels of this dialog.
	 * 
	 * @param source comma-separated user names
	 * @param target comma-separated channel names
	 */
	private final boolean sameChannels(String source, String target)
	{	Set<String> sourceChannels=new TreeSet<String>();
	
		if(source != null && source.trim().length() > 0)
			for(String channel : source.split(","))
				if(channel.trim().length() > 0)
					sourceChannels.add(channel.trim().toLowerCase());

		if(target != null && target.trim().length() > 0)
			for(String channel : target.split(","))
				if(channel.trim().length() > 0)
					sourceChannels.add(channel.trim().toLowerCase());
		
		// The own session name is dropped from both participant lists, so a dialog with the other
		// parties equals one where this session is also named.
		sourceChannels.remove(client.getSessionToken().toLowerCase());
				
		Set<String> targetChannels=new TreeSet<String>();
		
		if(channelNames != null && channelNames.trim().length() > 0)
			for(String channel : channelNames.split(","))
				if(channel.trim().length() > 0)
					targetChannels.add(channel.trim().toLowerCase());
		
		targetChannels.remove(client.getSessionToken().toLowerCase());
		
		// TreeSet comparison ignores order and duplicates, and names were lower-cased. Example:
		// "Bob, alice" equals "ALICE,bob".
		return sourceChannels.equals(targetChannels);
	}
	
	private static final Pattern PLACEHOLDER_PATTERN =
		Pattern.compile("°>\\{pp:([^}]+)\\}<°");
	
	/**
	 * Checks if a permitted user's format carries a plain "pp" marker, or a
	 * "pp:" marker naming one of the given channels.
	 */
	public static boolean matchesTemplate(ImageLoader w, String user,
			String format, Collection<String> channels)
	{	if(matchesPlainTemplate(w, user, format))
			return true;
			
		String token = extractTemplateArg(w, user, format);
					
		if(token != null)
			return containsIgnoreCase(token, channels);
					
		return false;
	}
	
	/**
	 * Tests if the plain template marker is set.
	 * 
	 * @param w up-link to facilities
	 * @param user owner (envelope format)
	 * @param format format (envelope format)
	 * @return true if format is plain, false otherwise
	 */
	public static boolean matchesPlainTemplate(ImageLoader w, String user, String format)
	{	return w.hasPermission(user) && format.contains("°>{pp}<°");
	}
	
	/**
	 * @param w up-link to facilities
	 * @param user owner (envelope format)
	 * @param format format (envelope format)
	 * @return the room named by the template marker, or null if not found
	 */
	public static String extractTemplateArg(ImageLoader w, String user, String format)
	{	String token;
		
		if(w.hasPermission(user) &&
			format.contains("°>{pp:") &&
			format.contains("}<°"))
		{	Matcher matcher=PLACEHOLDER_PATTERN.matcher(format);
	
			if(matcher.find())
			{	token = TextUtils.unescape(matcher.group(1));
					
				return token.trim();
			}
		}
			
		return null;
	}
	
	/**
	 * Restricts repetition of the message line by checking if either
	 * the time since the last message has expired, or the message
	 * differs from the last one.
	 * 
	 * @param line message to be sent
	 * @return true if the line should be sent, false otherwise
	 */
	private final boolean shouldSend(String line)
	{	if(RequestThrottle.isExpired(lastMessageTime))
			return true;
		
		return !line.equals(lastText);
	}
	
	/**
	 * Tests presence of a room, ignoring case.
	 */
	public final boolean containsChannel(String room)
	{	return containsIgnoreCase(room, channels);
	}
	
	public static boolean containsIgnoreCase(String room, Collection<String> channels)
	{	for(String channel : channels)
			//ignore case
			if(room.equalsIgnoreCase(channel))
				return true;
		
		return false;
	}
	
	/**
	 * Removes the frame from the instance list before disposing it.
	 */
	@Override
	public void dispose()
	{	instances.removeElement(this);
		
		//static deregistration
		ImageLoader.unregisterWindow(this);
		
		super.dispose();
	}

	public void disposeWindow()
	{	super.dispose();
	}
	
	/**
	 * Adds a line to the input history and resets the browsing position.
	 * 
	 * @param data the line
	 */
	public void pushHistory(String data)
	{	history[historyIndex++] = data;
	
		// Wraps the write position back to 0 after slot 31, so the array acts as a ring buffer;
		// the mask equals a modulo only because HISTORY_SIZE is a power of two. Example: index 31
		// becomes 32, and 32 & 31 = 0.
		historyIndex &= HISTORY_SIZE - 1;
		// The new current slot is cleared so a later Down back to offset 0 shows an empty line
		// instead of a 32-step-old entry.
		history[historyIndex] = "";
		historyOffset = 0;
	}

	/**
	 * Handles Up/Down to scan the command history.
	 * 
	 * @param event description of keystroke
	 */
	@Override
	public boolean handleKey(KeyEvent event)
	{	String[] entries = null;
	
		// Offset stops at 31, because at 32 it would wrap onto the live slot that holds the unsent
		// text.
		if(event.getKeyCode() == KeyEvent.VK_UP &&
			historyOffset < HISTORY_SIZE - 1) //max +31
		{	//store the current text on the first step
			// The first Up press saves the text being typed into the empty current slot, so
			// pressing Down back to offset 0 restores it.
			if(historyOffset == 0)
				history[historyIndex] = inputField.getText();

			historyOffset++;
		}
		else if(event.getKeyCode() == KeyEvent.VK_DOWN &&
			historyOffset > 0)
			historyOffset--;
		else
			return false;
		
		entries = history;

		// Steps back from the current write slot and masks into range, so a negative difference
		// wraps to the ring's end. Example: index 2, offset 5 gives -3 & 31 = 29.
		String line = entries[(historyIndex - historyOffset) & (HISTORY_SIZE - 1)];
		
		//skip empty slots
		if(line == null)
			historyOffset--;
		else
			inputField.setText(line);
		
		client.getEventLogger().log("scrollHistory");
			
		return true;
	}

	@Override
	public void setComponents(Component[] components)
	{	WhoisRequestManager.addComponents(contentPanel,
			components, 0);
	}

	@Override
	public void registerFactory(Component components, ComponentHost.ComponentFactory spec)
	{	setComponents(new Component[]
			{	components
			});
	}

	@Override
	public Rectangle getContentBounds()
	{	return new Rectangle(contentPanel.getSize());
	}

	@Override
	public void removeComponents(Component[] components)
	{	WhoisRequestManager.removeComponents(contentPanel, components);
	}

	@Override
	public Container getContainer()
	{	return contentPanel;
	}

	@Override
	public DialogHost getRoot()
	{	return con;
	}

	@Override
	public ImageLoader getClient()
	{	return client;
	}

	@Override
	public ClientContext getSink()
	{	return (ClientContext)client;
	}
	
	public String getOwnerName()
	{	return ownerName;
	}

	public Vector<String> getChannels()
	{	return channels;
	}
	
	@Override
	public DialogHost getRenderer()
	{	return con;
	}

	/**
	 * Implements custom input insertion.
	 */
	@Override
	public void show(String text, boolean commit, boolean optimize, boolean char_precision)
	{	if(inputField.isEditable())
		{	if(inputField.isShowing())
			{	if(commit)
					commitInput();

				AppletUtils.insertText(inputField, text, optimize, char_precision);
			}
		}
	}

	/**
	 * Stores the current input in the history unless it is blank.
	 * 
	 * @see #submitInput
	 */
	public void commitInput()
	{	String line = inputField.getText();

		if(line != null && !line.trim().equals(""))
			pushHistory(line);
	}
	
	public static void disposeAll()
	{	Vector dialogs = getInstances();

		// Iterates backwards because each dispose removes its frame from this same Vector.
		for(int i = dialogs.size() - 1; i >=0; i--)
			((PrivateChatFrame)dialogs.elementAt(i)).dispose();
			
		instances.clear();
	}

	/**
	 * Submits the input to the server. Text that is not a command is sent
	 * as a private message to the channels of this dialog. On success the
	 * original input is added to the history.
	 * 
	 * @param out command text
	 */
	@Override
	public void submitInput(String out, String tab)
	{	String line = client.formatTarget(out).trim();

		//reject white space strings
		if(line.length() > 0)
		{	inputField.setText("");
			
			// Plain text is wrapped as a private message to every channel of the dialog. Example:
			// "hi" to "a, b" becomes "/p a, b:hi".
			if(!line.startsWith("/"))
				line = "/p " + channelNames + ":" + line;

			if((client.isUnlocked(con, this, chatView, line, true) ||
				con.tryOpen(line, false, false)))
				pushHistory(out);
		}
	}

	@Override
	public void handleKeyTyped(KeyEvent evt)
	{
	}

	@Override
	public String[] getNickList()
	{	return new String[] {};
	}

	@Override
	public String[] getChannelNicks()
	{	if(con instanceof ChatFrame)
			return ((ChatFrame)con).getChannelNicks();
		
		return new String[] {};
	}

	protected class InputKeyListener extends KeyAdapter
	{	public InputKeyListener()
		{
		}

		public void keyPressed(KeyEvent e)
		{	if(e.getKeyCode() == KeyEvent.VK_ENTER &&
				!e.isShiftDown())
			{	if(con.isVisible())
					//submit content of input field
					submitInput(inputField.getText(), null);
			}
			else
				handleKey(e);
		}
	}

	/**
	 * Forwards the time to the typing notificator.
	 */
	@Override
	public void onTick(long now)
	{	if(rangeController != null)
			rangeController.onTick(now);
	}
	
	public static void activateFrame(PrivateChatFrame frame)
	{	frame.enableBlink();
	}
}
