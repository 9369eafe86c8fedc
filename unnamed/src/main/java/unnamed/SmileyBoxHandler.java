/*
 * Keeps one smiley-box controller per client session in a shared static map. The first instance
 * whose handleMessage runs for a session registers itself there, and later instances only refresh
 * that handler's current section. A registered handler listens for group and private-frame events
 * and for sb- command callbacks. It adds or removes an embedded SmileyBox widget in each chat
 * frame, depending on which games run there, and opens a standalone SmileyWindow on request.
 * Server messages reaching onMessage2 feed tab lists, smiley entries, favorites and details into
 * the session's SidebarManager, which the widgets and the window share.
 */
package unnamed;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SmileyBoxHandler implements MessageHandler2, SceneLifecycle, PropertyChangeListener, FramePrompt, EventHandler2
{
	/**
	 * Session this handler serves and its key in instances; set once, when the handler registers.
	 */
	public ClientContext session;
	/**
	 * Tab and smiley data for this session, passed to every SmileyBox and read by the standalone
	 * window; onMessage2 updates it in place.
	 */
	public SidebarManager smileyTabs;
	/**
	 * Settings handed unchanged to each new SmileyBox.
	 */
	public Hashtable<String, Object> settings;

	private String moduleName;
	/**
	 * Maps each session to its registered handler; every read and write synchronizes on the map
	 * itself.
	 */
	private static Map<ClientContext, SmileyBoxHandler> instances;
	/**
	 * Standalone window; null until openWindow first runs and again after closeWindow.
	 */
	private SmileyWindow smileyBoxFrame;

	static
	{
		try { SmileyBoxHandler.instances = new HashMap<ClientContext, SmileyBoxHandler>(); } catch (RuntimeFailureA e) { }
	}

	/**
	 * The lookup and the put share one lock, so two concurrent calls for one session cannot both
	 * register. The registering instance returns true. An instance that finds a handler already
	 * registered returns false and stays unregistered.
	 */
	@Override
	public boolean handleMessage(String moduleName, ClientContext session, MainWindow window, ConfigNode message, Hashtable settings)
	{
		SmileyBoxHandler handler;

		synchronized (SmileyBoxHandler.instances)
		{
			handler = SmileyBoxHandler.instances.get(session);

			if (handler == null)
			{
				this.moduleName = moduleName;
				this.session = session;
				this.settings = settings;
				this.smileyTabs = new SidebarManager(session);
				SmileyBoxHandler.instances.put(session, this);
			}
		}
		if (handler != null)
		{
			// The existing handler is refreshed, not this instance, whose fields were never set.
			handler.smileyTabs.setCurrentSection(session.getSessionToken());

			return false;
		}

		// Runs outside the lock, after the handler is already visible in instances.
		session.addPlayer(this);

		AppContext2.events.addPropertyChangeListener("JOIN_GROUP", this);
		AppContext2.events.addPropertyChangeListener("ENTER_GROUP", this);
		AppContext2.events.addPropertyChangeListener("CLOSE_GROUP_FRAME", this);
		AppContext2.events.addPropertyChangeListener("PRIVATEFRAME_CREATED", this);
		AppContext2.events.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);

		// Each command name routes to promptUser with the command as cmd.
		session.setCallback("sb-show-details", this);
		session.setCallback("sb-open-tab", this);
		session.setCallback("sb-open-tab-sa", this);
		session.setCallback("sb-open", this);
		session.setCallback("sb-on", this);
		session.setCallback("sb-off", this);
		session.setCallback("sb-show", this);
		session.setCallback("sb-hide", this);
		session.setCallback("sb-toggle", this);

		GraphicsUtil.installLookAndFeel();

		// Windows already open get their widget now, since the listeners below only see frames
		// created later.
		Enumeration e = session.listEntries();

		while (e.hasMoreElements())
		{
			MainWindow mainWindow = (MainWindow)e.nextElement();

			updateWindow(mainWindow);
		}

		// The private-frame list covers all sessions, so only frames whose sink is this session
		// are synced.
		e = PrivateChatFrame.getInstances().elements();

		while (e.hasMoreElements())
		{
			PrivateChatFrame privateFrame = (PrivateChatFrame)e.nextElement();

			if (privateFrame.getSink() == session)
				updateWindow(privateFrame);
		}
		// A toolbar button that issues /sb-open, with normal and hover images, offered only for
		// game channels.
		ItemRecord openButton = new ItemRecord((byte)6, "SmileyBoxButton", "/sb-open", "smileybox/sb_button_open_sa.png", "smileybox/sb_button_open_sa-hover.png", 37, 23, EnumSet.of(ChannelType.GAME_CHANNEL));

		session.getSession().addChannel(openButton);

		return true;
	}

	/**
	 * Decides visibility with canShowIn, then applies it through syncPanel.
	 */
	public void updateWindow(SessionHandle frame)
	{
		try
		{
			syncPanel(frame, canShowIn(frame));
		}
		catch (RuntimeFailureA e)
		{
		}
	}

	/**
	 * The work runs later through AppletUtils.executeSingle, so callers return before the widget
	 * changes. If the theme holds several SmileyBox widgets, the loop keeps the last. Example:
	 * enabled, a chat frame running Poker and an existing widget leads to the widget being
	 * disposed. Enabled, no Poker or MauMau and no widget leads to a new widget being created.
	 * Disabled leads to any widget being disposed.
	 */
	private final void syncPanel(final SessionHandle frame, final boolean enabled)
	{
		try
		{
			AppletUtils.executeSingle(new Runnable()
			{
				public void run()
				{
					SmileyBox smileyBox = null;

					for (Widget widget : frame.getTheme().getWidgets())
					{
						if ((widget instanceof SmileyBox))
						{
							smileyBox = (SmileyBox)widget;
						}
					}

					boolean bool = false;

					if ((enabled) && (!bool) && ((frame instanceof ChatFrame)))
					{
						for (MessageHandler2 game : ((ChatFrame)frame).getGames())
						{
							if (("Poker".equals(game.getModuleName())) || ("MauMau".equals(game.getModuleName())))
							{
								bool = true;
								break;
							}
						}

					}

					if (enabled)
					{
						if (bool)
						{
							if (smileyBox != null)
							{
								smileyBox.dispose();
								smileyBox = null;
							}
						}
						else if (smileyBox == null)
						{
							// Points the shared tabs at this session's token before the widget is
							// built.
							SmileyBoxHandler.this.smileyTabs.setCurrentSection(SmileyBoxHandler.this.session.getSessionToken());

							// Only a ChatFrame is passed as the MainWindow; a private frame gets
							// null here and is set as owner below.
							MainWindow window = frame instanceof ChatFrame ? (MainWindow)frame : null;

							smileyBox = new SmileyBox(SmileyBoxHandler.this.smileyTabs, window, SmileyBoxHandler.this.session, frame.getTheme(), SmileyBoxHandler.this.settings);

							if ((frame instanceof PrivateChatFrame))
							{
								// Private-frame widgets get the frame as owner and start unfrozen.
								smileyBox.setOwner(frame);
								smileyBox.setFrozen(false);
							}

							frame.getTheme().addWidget(smileyBox);
						}
					}
					else if (smileyBox != null)
						smileyBox.dispose();
				}
			});
		}
		catch (RuntimeFailureA e)
		{
		}
	}

	/**
	 * Static entry point; does nothing when no handler is registered for the session.
	 */
	public static void openFor(ClientContext session)
	{
		// Read under the lock that guards registration, so a handler found here has its fields set.
		SmileyBoxHandler handler;

		synchronized (instances)
		{
			handler = instances.get(session);
		}

		if (handler != null)
		{
			handler.openWindow();
		}
	}

	/**
	 * Synchronized on this, so concurrent calls create at most one window. Later calls bring the
	 * existing window to the front, and every call refreshes the smileys with "open".
	 */
	public synchronized void openWindow()
	{
		try
		{
			this.smileyTabs.setCurrentSection(this.session.getSessionToken());

			if (this.smileyBoxFrame == null)
			{
				this.smileyBoxFrame = new SmileyWindow(this);

				FrameLocator.placeFrame(this.smileyBoxFrame);
			}
			else
			{
				this.smileyBoxFrame.toFront();
			}

			this.smileyTabs.refreshSmileys("open");
		}
		catch (RuntimeFailureA e)
		{
		}
	}

	/**
	 * Closes and forgets the window so the next openWindow builds a fresh one.
	 */
	public synchronized void closeWindow()
	{
		if (this.smileyBoxFrame != null)
		{
			this.smileyBoxFrame.closeWindow();
			this.smileyBoxFrame = null;
		}
	}

	@Override
	public void onMessage2(ConfigNode message)
	{
		AppContext2.debugLog(new StringBuilder().append("SBox received ").append(message.getText()).toString());

		// Keys are tested in a fixed order and only the first match runs.
		String tabName = null;

		if (message.hasKey("SB_INVALIDATE"))
		{
			tabName = message.getString("TAB_NAME");

			smileyTabs.clearSection(tabName);
		}
		else if (message.hasKey("SB_TABS"))
		{
			List tabNames = new ArrayList(message.getList("TAB_NAME"));
			List tabDisplayNames;

			if (message.hasParam("TAB_DISPLAY_NAME"))
			{
				tabDisplayNames = new ArrayList(message.getList("TAB_DISPLAY_NAME"));

				// Names and display names pair by position, so the display list must have at least
				// as many entries as the name list.
				for (int i = 0; i < tabNames.size(); i++)
				{
					smileyTabs.setLabelOverride((String)tabNames.get(i), (String)tabDisplayNames.get(i));
				}

			}

			boolean openOnLoad = message.getBoolean("OPEN_ON_LOAD");
			boolean closeOnInsert = message.getBoolean("CLOSE_ON_INSERT");
			byte boxPosition = message.getByte("BOX_POSITION");
			// Transparency and animations default to true when the message omits them.
			boolean useTransparency = true;
			if (message.hasParam("USE_TRANSPARENCY")) useTransparency = message.getBoolean("USE_TRANSPARENCY");
			boolean useAnimations = true;
			if (message.hasParam("USE_ANIMATIONS")) useAnimations = message.getBoolean("USE_ANIMATIONS");

			smileyTabs.applySettings(tabNames, openOnLoad, closeOnInsert, boxPosition, useTransparency, useAnimations);
		}
		else if (message.hasKey("SB_FAVORITE"))
		{
			String replacement = message.getString("REPLACEMENT");
			boolean favorite = message.getBoolean("FAVORITE");

			smileyTabs.setEntryFlag(replacement, favorite);
		}
		else if (message.hasKey("SB_TAB"))
		{
			tabName = message.getString("TAB_NAME");

			String tabDisplayName = message.getString("TAB_DISPLAY_NAME");

			if (tabDisplayName != null)
			{
				smileyTabs.setLabelOverride(tabName, tabDisplayName);
			}

			Vector smileys = message.getList("SMILEY");

			// One label per SMILEY entry, filled in list order.
			TimedLabel[] labels = new TimedLabel[smileys.size()];

			int i = 0;

			for (Object smiley : smileys)
			{
				ConfigNode smileyNode = (ConfigNode)smiley;
				String imageName = smileyNode.getString("IMAGE");
				String nameKey = smileyNode.getString("NAME");
				String replacement = smileyNode.getString("REPLACEMENT");
				byte count = smileyNode.getByte("AMOUNT");
				boolean favorite = smileyNode.getBoolean("FAVORITE");

				labels[(i++)] = new TimedLabel(nameKey, imageName, replacement, count, favorite);
			}
			// SMILEY_INDEX addresses the labels built above and must lie in 0 to labels.length-1.
			// For example, index 2 gives the third SMILEY entry its command, fallback name and a
			// running cooldown timer.
			for (Object special : message.getList("SMILEY_SPECIAL"))
			{
				ConfigNode smileyNode = (ConfigNode)special;
				String cmd = smileyNode.getString("FEATURE_CMD");
				String name = smileyNode.getString("FEATURE_NAME");
				long cooldown = smileyNode.getLong("FEATURE_COOLDOWN");
				short smileyIndex = smileyNode.getShort("SMILEY_INDEX");

				labels[smileyIndex].caption = cmd;
				labels[smileyIndex].fallbackKey = name;

				labels[smileyIndex].startTimer(cooldown);
			}

			String advert = message.getString("ADVERTISEMENT");

			smileyTabs.registerEntries(tabName, labels, advert);
		}
		else if (message.hasKey("SB_DETAILS"))
		{
			String replacement = message.getString("REPLACEMENT");

			String text = message.getString("TEXT");

			smileyTabs.notifyValueChanged(replacement, text);
		}
	}

	/**
	 * The lifecycle callbacks below do nothing, and isActive and isReady always return false.
	 */
	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	@Override
	public void onMessage(ConfigNode message)
	{
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public void setActive(boolean active)
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	@Override
	public void dispose()
	{
		// Only prints a message to standard error.
		System.err.println(new StringBuilder().append("MODULE KILLED - WARNING !! NOT IMPLEMENTED !! ").append(SmileyBoxHandler.class.getName()).toString());
	}

	@Override
	public String getModuleName()
	{
		return this.moduleName;
	}

	/**
	 * Frame events act only for this handler's session. ENTER_GROUP and CLOSE_GROUP_FRAME are
	 * registered but match no branch, so they cause no action.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (("JOIN_GROUP".equals(event.getPropertyName())) && ((event.getNewValue() instanceof MainWindow)))
		{
			MainWindow window = (MainWindow)event.getNewValue();
			if (session == window.getSink())
				updateWindow((SessionHandle)window);
		}
		else if (("PRIVATEFRAME_CREATED".equals(event.getPropertyName())) && ((event.getNewValue() instanceof PrivateChatFrame)))
		{
			PrivateChatFrame privateFrame = (PrivateChatFrame)event.getNewValue();
			if (session == privateFrame.getSink())
				updateWindow((SessionHandle)privateFrame);
		}
		else if ("CLOSE_ALL_WINDOWS".equals(event.getPropertyName()))
		{
			closeWindow();
		}
	}

	/**
	 * Returns true for each of the nine sb- commands, even when no widget is found, and false for
	 * any other command.
	 */
	@Override
	public boolean promptUser(String cmd, String text, String detailsText, Frame frame, String key)
	{
		if ("sb-open".equals(cmd))
		{
			openWindow();
			return true;
		}

		if ("sb-open-tab".equals(cmd))
		{
			SmileyBox smileyBox = findSmileyBox(frame);

			if (smileyBox != null)
			{
				smileyBox.showTab(text);
			}

			return true;
		}
		if ("sb-open-tab-sa".equals(cmd))
		{
			// Opening first makes smileyBoxFrame non-null before its panel is used.
			openWindow();

			smileyBoxFrame.getPanel().showTab(text);

			return true;
		}

		if ("sb-on".equals(cmd))
		{
			// Forces the widget on or off directly, without consulting canShowIn; non-chat frames
			// are ignored.
			if ((frame instanceof ChatFrame))
				syncPanel((SessionHandle)frame, true);
			return true;
		}

		if ("sb-off".equals(cmd))
		{
			if ((frame instanceof ChatFrame))
				syncPanel((SessionHandle)frame, false);
			return true;
		}

		if ("sb-show-details".equals(cmd))
		{
			SmileyBox smileyBox = findSmileyBox(frame);

			if (smileyBox != null)
			{
				smileyBox.setCurrentSmiley(text);
			}

			return true;
		}

		if ("sb-show".equals(cmd))
		{
			SmileyBox smileyBox = findSmileyBox(frame);

			if (smileyBox != null)
			{
				smileyBox.setFrozen(true);
			}

			return true;
		}

		if ("sb-hide".equals(cmd))
		{
			SmileyBox smileyBox = findSmileyBox(frame);

			if (smileyBox != null)
			{
				smileyBox.setFrozen(false);
			}

			return true;
		}

		if ("sb-toggle".equals(cmd))
		{
			SmileyBox smileyBox = findSmileyBox(frame);

			if (smileyBox != null)
			{
				// Flips the frozen state; sb-show sets it to true and sb-hide to false.
				smileyBox.setFrozen(!smileyBox.isFrozen());
			}

			return true;
		}

		return false;
	}

	/**
	 * Checks the standalone window first and otherwise returns the last SmileyBox widget of a chat
	 * frame. It returns null for any other frame or on RuntimeFailureA.
	 */
	private final SmileyBox findSmileyBox(Frame frame1)
	{
		try
		{
			SmileyBox smileyBox = null;

			if (frame1 == this.smileyBoxFrame)
			{
				return this.smileyBoxFrame.getPanel();
			}

			if ((frame1 instanceof ChatFrame))
			{
				for (Widget widget : ((ChatFrame)frame1).getTheme().getWidgets())
				{
					if ((widget instanceof SmileyBox))
					{
						smileyBox = (SmileyBox)widget;
					}
				}

			}

			return smileyBox;
		}
		catch (RuntimeFailureA e)
		{
		}return null;
	}

	/**
	 * A null window is ignored. Auction refreshes every tab, FotoMeet changes nothing, and any
	 * other game re-evaluates the window.
	 */
	@Override
	public void handle(MainWindow window, MessageHandler2 game)
	{
		if (window != null)
			if ("Auction".equals(game.getModuleName()))
				smileyTabs.refreshAll();
			else if ("FotoMeet".equals(game.getModuleName()))
				return;
			else
				updateWindow(window);
	}

	/**
	 * Private frames always qualify. A chat frame qualifies only if every game in it is allowed,
	 * and any other frame qualifies. RuntimeFailureA yields false.
	 */
	private final boolean canShowIn(SessionHandle frame)
	{
		try
		{
			if ((frame instanceof PrivateChatFrame))
			{
				return true;
			}

			if ((frame instanceof ChatFrame))
			{
				for (MessageHandler2 game : ((ChatFrame)frame).getGames())
				{
					if (!isAllowedGame(game))
					{
						return false;
					}
				}

			}

			return true;
		}
		catch (RuntimeFailureA e)
		{
		}return false;
	}

	/**
	 * Any module name other than SmileyWars is allowed.
	 */
	private final boolean isAllowedGame(MessageHandler2 game)
	{
		try
		{
			// Disables smileys for the Smiley Wars game instances
			if ("SmileyWars".equals(game.getModuleName())) {
				return false;
			}

			return true;
		}
		catch (RuntimeFailureA e)
		{
		}return false;
	}
}
