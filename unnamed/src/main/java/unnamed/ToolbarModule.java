/*
 * Keeps one toolbar module per client context and routes server messages, user commands and
 * application events into a shared TradeBoard cache and the two windows that show it.
 * handleMessage registers the first instance for a context, hooks its command callbacks and event
 * listeners, and mutes the context; a later instance for the same context only pushes its settings
 * into the registered one. onMessage2 feeds incoming data to the cache and wraps bulk updates in
 * suspendUpdates and resumeUpdates, so open windows are marked busy and then repainted. promptUser
 * acts on commands only while the context is muted, and dispose undoes the registration.
 * buildPageLinks is a static helper that renders a pager as markup text.
 */
package unnamed;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class ToolbarModule implements MessageHandler2, SceneLifecycle, PropertyChangeListener, FramePrompt
{
	public static final String FRAME_PREFIX = "TB_SD";
	/**
	 * Used with String.matches, which must match the whole id, so "TB_SD12" qualifies but "TB_SD"
	 * and "TB_SD12a" do not.
	 */
	public static final String FRAME_PATTERN = FRAME_PREFIX + "[0-9]+";
	public static final String FRAME_STYLE = ".noImages." + "bgColor_[248,240,211]" + ".bgBorderColor_[193,189,173]" + ".mh_-1";
	public ClientContext client;
	public Hashtable<String, Object> settings;
	public TradeBoard cache;
	private String moduleName;
	// one module instance per client context
	private static Map<ClientContext, ToolbarModule> instances;
	static 
	{
		instances = new HashMap<ClientContext, ToolbarModule>();
	}
			
	/**
	 * The window references are written only inside the synchronized open and close methods but
	 * are read elsewhere without the lock, so callers such as onMessage2 and resumeUpdates copy
	 * them into a local and test that local for null.
	 */
	public volatile ListUtils pageWindow;
	public volatile AuctionEntryPanel secondaryWindow;
	/**
	 * Set from isLoggedIn at registration and updated by setActive; while false, the tb-fav
	 * command returns without changing anything.
	 */
	public volatile boolean connected;
	private volatile boolean showTags = false;
	private List<String> autoTags = new ArrayList<String>();
	private String searchTooltipText;
	public StatsCollector log;
	public StatsCollector dataLog;
	public boolean logUpdates = false;
	/**
	 * Incremented only when logUpdates is on, giving each logged data message a running number.
	 */
	public AtomicInteger updateCounter = new AtomicInteger();
	/**
	 * Index i is true when the "ptFilters" setting contains the digit i; applySettings restores
	 * these defaults when the setting is missing.
	 */
	public final boolean[] ptFilters = new boolean[] { true, false, true, false };
	
	/**
	 * The check and the put happen under one lock, so only one module can claim a context. The
	 * claiming call returns true after full setup. A later call returns false and leaves this
	 * instance uninitialized, after handing its settings to the registered module and notifying
	 * that module's cache.
	 */
	@Override
	public boolean handleMessage(String moduleName, ClientContext context, MainWindow parent, ConfigNode configNode, Hashtable settings)
	{
		ToolbarModule module;

		synchronized(instances)
		{
			module = instances.get(context);

			if(module == null)
			{
				instances.put(context, this);
			}
		}
			
		if(module != null)
		{
			context.setMuted(true);
			module.applySettings(settings);
			module.cache.onStateChanged(true);
			
			return false;
		}
		
		this.moduleName = moduleName;
		this.client = context;
		this.log = new StatsCollector(context, moduleName);
		this.dataLog = new StatsCollector(context, "log");
		
		applySettings(settings);

		// The same COMMANDS array is walked in dispose to remove exactly these callbacks.
		String[] y = COMMANDS;
		
		for(String x: y)
		{
			context.setCallback(x, this);
		}
		
		GraphicsUtil.installLookAndFeel();

		this.cache = new TradeBoard(this);
		// The muted flag gates the module: refreshAuctionButton adds the channel button and
		// promptUser handles commands only while it is true, and closeWindows clears it. It must
		// be set before the refreshAuctionButton call below, or the button would be removed
		// instead.
		context.setMuted(true);
		this.connected = context.isLoggedIn();
		// propertyChange acts on CLOSE_ALL_WINDOWS, FRAME_CLOSED, FRAME_CREATED and
		// AUCTION_ENABLED; the other events registered here only reach its session refresh.
		AppContext2.events.addPropertyChangeListener("CONNECTED", this);
		AppContext2.events.addPropertyChangeListener("JOIN_GROUP", this);
		AppContext2.events.addPropertyChangeListener("LEAVE_GROUP", this);
		AppContext2.events.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
		AppContext2.events.addPropertyChangeListener("FRAME_CLOSED", this);
		AppContext2.events.addPropertyChangeListener("FRAME_CREATED", this);
		AppContext2.events.addPropertyChangeListener("AUCTION_ENABLED", this);
		AppContext2.events.addPropertyChangeListener("PRIVATEFRAME_CREATED", this);
		refreshAuctionButton();

		return true;
	}

	/**
	 * Boolean.valueOf on a missing key yields false, so absent flags mean off. Every value read
	 * here is cast to String, so a non-string value throws ClassCastException.
	 */
	private final void applySettings(Hashtable<String, Object> settings)
	{
		this.settings = settings;
		this.showTags = Boolean.valueOf((String)settings.get("showTags")).booleanValue();
		this.logUpdates = Boolean.valueOf((String)settings.get("logUpdates")).booleanValue();
		
		String ptFilter = (String)settings.get("ptFilters");
		
		if(ptFilter != null)
		{
			// Substring test per index: "12" gives [false, true, true, false], and "0" gives
			// [true, false, false, false].
			for(int index = 0; index < ptFilters.length; ++index)
			{
				ptFilters[index] = ptFilter.contains(Integer.toString(index));
			}
		}
		else
		{
			ptFilters[0] = true;
			ptFilters[1] = false;
			ptFilters[2] = true;
			ptFilters[3] = false;
		}
		
		String autoTags = (String)settings.get("autoTags");
		
		// Without the key, the previous tag list stays in place. Arrays.asList returns a
		// fixed-size list, so callers of getAutoTags cannot add to or remove from it.
		if(autoTags != null)
		{
			this.autoTags = Arrays.asList(autoTags.split(","));
		}
		
		// Overwritten even when absent; getSearchTooltipText then falls back to its fixed message.
		this.searchTooltipText = (String)settings.get("searchTooltipText");
	}
	
	/**
	 * Reads the map without the lock; does nothing when no module is registered for the context,
	 * and always opens tab 0.
	 */
	public static void openPageFor(ClientContext context, String url)
	{
		ToolbarModule module = instances.get(context);
		
		if(module != null)
		{
			module.openPage(url, (byte)0);
		}
	}

	/**
	 * A hidden window is disposed and dropped, so the next step builds a fresh one and notifies
	 * the cache. A visible window is reused: its tab is updated and it is brought to the front,
	 * without a cache notification.
	 */
	public synchronized ListUtils openPage(String url, byte tabIndex)
	{
		if(this.pageWindow == null || this.pageWindow.isVisible() == false)
		{
			if(this.pageWindow != null)
			{
				this.pageWindow.dispose();
				this.pageWindow = null;
			}
		}

		if(this.pageWindow == null)
		{
			this.log.increment("tb.open");
			this.pageWindow = new ListUtils(this);
			this.pageWindow.loadPage(url, tabIndex);
			this.cache.onStateChanged(false);
		}
		else
		{
			this.log.increment("tb.front");
			this.pageWindow.updateTab(tabIndex, url);
			AppletUtils.showFrame(this.pageWindow);
		}

		return this.pageWindow;
	}

	/**
	 * The reference is cleared only when the given window is the current one, so closing a stale
	 * window leaves the current page window in place.
	 */
	public synchronized void closePage(ListUtils window)
	{
		if(window != null)
		{
			log.increment("tb.close");
			window.hide();

			if(this.pageWindow == window)
			{
				this.pageWindow = null;
				this.cache.onStateChanged(false);
			}
		}
	}

	/**
	 * When no panel exists, a new one is built from the arguments and the cache is notified.
	 * Otherwise the existing panel is brought to the front and txId, forceCreate and oldSmiley are
	 * not used.
	 */
	public synchronized AuctionEntryPanel openSecondaryWindow(long txId, boolean forceCreate, Smiley oldSmiley)
	{
		if(this.secondaryWindow != null && this.secondaryWindow.isVisible() == false)
		{
			this.log.increment("tssf.replace");
			this.secondaryWindow.dispose();
		}

		if(this.secondaryWindow == null)
		{
			this.log.increment("tssf.open");
			this.secondaryWindow = new AuctionEntryPanel(this, txId, forceCreate, oldSmiley);
			this.secondaryWindow.buildWindow();
			this.cache.onStateChanged(false);
		}
		else
		{
			this.log.increment("tssf.front");
			AppletUtils.showFrame(this.secondaryWindow);
		}

		return this.secondaryWindow;		
	}

	/**
	 * As with closePage, only the current panel clears the field and triggers a cache
	 * notification.
	 */
	public synchronized void closeSecondaryWindow(AuctionEntryPanel panel)
	{
		if(panel != null)
		{
			log.increment("tssf.close");
			panel.release();

			if(this.secondaryWindow == panel)
			{
				this.secondaryWindow = null;
				this.cache.onStateChanged(false);
			}
		}
	}

	/**
	 * Dispatches on the first matching token in the order below. Both windows are captured once at
	 * entry, so later branches act on the windows that were open when the message arrived.
	 */
	@Override
	public void onMessage2(ConfigNode configNode)
	{
		ListUtils pageWindow = this.pageWindow;
		AuctionEntryPanel panel = this.secondaryWindow;

 		if(configNode.has("TB_DATA"))
		{
			this.suspendUpdates();
			// The finally block clears the busy state even if a cache update throws.
			try
			{
				long timestamp = configNode.getLong("TIMESTAMP");
				Vector entries = configNode.getList("TB_ENTRY");
				Vector financialEntries = configNode.getList("TB_OWN_ENTRY");
				Vector financialBuyEntries = configNode.getList("TB_BUY_ENTRY");

				if(this.logUpdates)
				{
					this.dataLog.increment(new StringBuilder().append("TB_DATA:").append(this.updateCounter.incrementAndGet()).append(":").append(timestamp).append(":").append(entries.size()).append(":").append(financialEntries.size()).append(":").append(financialBuyEntries.size()).toString());
				}

				this.cache.updateData(timestamp, entries);
				// A positive timestamp is passed in the position that the TB_OWN branch fills from
				// CLEAR_OLD_RESULTS.
				this.cache.updateOwn(financialEntries, timestamp > 0);
				this.cache.updateOwnBuy(financialBuyEntries, timestamp > 0);
			}
			finally
			{
				this.resumeUpdates();
			}
		}
		else if(configNode.has("TB_FAVS"))
		{
			Vector ids = configNode.getList("SHORT_ID");
			this.cache.highlightIds.clear();
			
			for(Object obj: ids)
			{
				// Each element must be a Short, or the cast throws ClassCastException; it is
				// widened to int, so short -5 is stored as -5.
				this.cache.highlightIds.add((int)(short)(Short)obj);
			}

			// No suspendUpdates precedes this call; it only clears busy flags and repaints the
			// open windows.
			this.resumeUpdates();
			this.cache.updateSmileys();
			AppContext2.print("Received TB_FAVS: " + ids.size());
		}
		else if(configNode.has("TB_TAG_DATA"))
		{
			this.suspendUpdates();
			try
			{
				Vector entries = configNode.getList("TB_TAG_ENTRY");
				
				if(this.logUpdates)
				{
					this.dataLog.increment(new StringBuilder().append("TB_TAG_DATA:").append(this.updateCounter.incrementAndGet()).append(":").append(entries.size()).toString());
				}
				
				this.cache.updateTags(entries);
			}
			finally
			{
				this.resumeUpdates();
			}
		}
		else if(configNode.has("TB_RANK"))
		{
			this.cache.flags = configNode.getByte("PERCENT");
			this.cache.statusText = configNode.getString("NAME");
			// The ignored set is replaced, not merged, before updateFilterHash recomputes the
			// value derived from it.
			this.cache.ignoredIds.clear();
			
			Vector vector = configNode.getList("SHORT_ID");

			for(Object obj: vector)
			{
				this.cache.ignoredIds.add((int)(short)(Short)obj);
			}
			
			this.updateFilterHash();
		}
		else if(configNode.has("TB_UPDATE"))
		{
			this.suspendUpdates();
			try
			{
				this.cache.enqueue(configNode);
			}
			finally
			{
				this.resumeUpdates();
			}
		}
		else if(configNode.has("TB_OWN"))
		{
			this.suspendUpdates();
			
			try
			{
				Vector ownEntries = configNode.getList("TB_OWN_ENTRY");
				Vector buyEntries = configNode.getList("TB_BUY_ENTRY");
				boolean reload = configNode.getBoolean("CLEAR_OLD_RESULTS");

				if(this.logUpdates)
				{
					this.dataLog.increment(new StringBuilder().append("TB_OWN:").append(this.updateCounter.incrementAndGet()).append(":").append(ownEntries.size()).append(":").append(reload).toString());
				}

				this.cache.updateOwn(ownEntries, reload);				
				this.cache.updateOwnBuy(buyEntries, reload);
			}
			finally
			{
				this.resumeUpdates();
			}
		}
		else if(configNode.has("TB_KNUDDELS"))
		{
			// The page window is refreshed through the copy captured at entry, so a window opened
			// during this call is not refreshed.
			this.cache.setRevision(client.getSessionToken(), configNode.getInt("INT_VALUE"));
			
			if(pageWindow != null)
			{
				pageWindow.refreshRows();
			}
		}
		else if(configNode.has("TB_SELECT"))
		{
			// Any open secondary panel is closed before the item request, so the next
			// openSecondaryWindow call builds a new panel.
			if(panel != null)
			{
				this.closeSecondaryWindow(panel);
			}
			long id = configNode.getLong("TX_ID");
			short shortId = configNode.getShort("SHORT_ID");
			boolean cancel = configNode.getBoolean("CANCEL");
			this.cache.requestItem(id, cancel, shortId);
		}
		else if(configNode.has("TB_OPEN"))
		{
			byte tabId = configNode.getByte("TAB_ID");

			// Tab -1 closes both windows and unmutes the context. Tab -2 resets the cache and
			// reloads everything only if a window was open at entry. Any other value opens that
			// tab with url "server".
			if(tabId == (byte)-1)
			{
				this.closeWindows();
				return;
			}
			else if(tabId == (byte)-2)
			{
				this.cache.reset();
				
				if(pageWindow != null || panel != null)
				{
					this.cache.requestAllData();
				}
				
				return;
			}

			String text = configNode.getString("TEXT");
			ListUtils list = this.openPage("server", tabId);
			
			if(text != null)
			{
				list.applyFilter(text, false);
			}
		}
		else
		{
			AppContext2.print("Auction received UNKNOWN TOKEN: " + configNode.describe());
		}
	}

	private final void updateFilterHash()
	{
		// Stores a value derived from the ignored ids' contents, then refreshes, repaints and
		// reloads the page window if one is open.
		this.cache.pendingCount = this.cache.ignoredIds.hashCode();

		ListUtils pageWindow = this.pageWindow;

		if(pageWindow != null)
		{
			pageWindow.refreshRows();
			pageWindow.repaintTable();
			pageWindow.refreshAll();
		}
	}
	
	/**
	 * promptUser compares "tb-tab" case-insensitively and every other command exactly.
	 */
	private static final String[] COMMANDS = new String[]
 	{
 		"tb-sort", "tb-sortk", "tb-sort2", "tb-sort2k", "tb-page", "tb-page2", "tb-clearcache", "tb-reloadcache", "tb-tab", "tb-fav", "tb-cls"
 	};

	@Override
	public void start()
	{
	}
	
	@Override
	public void stop()
	{
	}
	
	@Override
	public void reset()
	{
	}
	
	@Override
	public void onMessage(ConfigNode configNode)
	{
	}
	
	/**
	 * Teardown closes the windows first, while the callbacks are still registered. The
	 * two-argument remove drops the map entry only if it still maps this client to this module, so
	 * a different registered instance is left alone.
	 */
	@Override
	public void dispose()
	{
		this.closeWindows();
		
		for(String s: COMMANDS)
		{
			this.client.removeCallback(s, this);
		}
				
		
		AppContext2.events.removeListenerAndProxies(this);
		
		synchronized(instances)
		{
			instances.remove(this.client, this);
		}
		System.err.println(("MODULE KILLED: " + ToolbarModule.class.getName()));
	}

	/**
	 * Unmuting first means promptUser ignores commands from this point on.
	 */
	public void closeWindows()
	{
		this.client.setMuted(false);
		this.closePage(this.pageWindow);
		this.closeSecondaryWindow(this.secondaryWindow);
	}
	
	@Override
	public String getModuleName()
	{
		return this.moduleName;
	}
	
	/**
	 * The cache session is refreshed on every event, including those with no branch below. Frame
	 * events count only when the frame id matches FRAME_PATTERN.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		this.cache.setSession(this.client.getSessionToken());

		if("CLOSE_ALL_WINDOWS".equals(e.getPropertyName()) == true)
		{
			this.closePage(this.pageWindow);
			this.closeSecondaryWindow(this.secondaryWindow);
		}
		else if("FRAME_CLOSED".equals(e.getPropertyName()) == true && e.getOldValue() instanceof ControlPanel)
		{
			String frameId = ((ControlPanel)e.getOldValue()).getFrameId();
			
			if(frameId != null && frameId.matches(FRAME_PATTERN) == true)
			{				
				this.cache.onStateChanged(false);
			}
		}
		else if("FRAME_CREATED".equals(e.getPropertyName()) == true && e.getNewValue() instanceof ControlPanel)
		{
			String frameId = ((ControlPanel)e.getNewValue()).getFrameId();
			
			if(frameId != null && frameId.matches(FRAME_PATTERN) == true)
			{
				this.cache.onStateChanged(false);
			}
		}
		else if("AUCTION_ENABLED".equals(e.getPropertyName()) == true)
		{
			this.refreshAuctionButton();
		}
	}

	/**
	 * Channel id 10 is used both to add and to remove the button, so the removal targets the entry
	 * added here.
	 */
	public void refreshAuctionButton()
	{
		if(this.client.isMuted() == true)
		{
			this.client.getSession().addChannel(new ItemRecord((byte)10, "Auction", "/tb sid~channelButton|/tb sid~channelButtonSell:sell", "auction/auctionButton.png", "auction/auctionButton_hover.png", 55, 23, EnumSet.of(ChannelType.NORMAL_CHANNEL, ChannelType.GAME_CHANNEL)));
		}
		else
		{
			this.client.getSession().removeChannel((byte)10);
		}
	}
	
	/**
	 * Returns false at once when the context is not muted. Recognised commands return true, except
	 * tb-fav without a "!" prefix, which falls through to the final false.
	 */
	@Override
	public boolean promptUser(String command, String value, String value2, Frame frame, String url)
	{
		this.cache.setSession(this.client.getSessionToken());
		if(this.client.isMuted() == false) return(false);

		if("tb-tab".equalsIgnoreCase(command) == true)
		{
			// "~<id>" adds an id to the filter set, a bare "~" clears it
			if(AppletUtils.ready == true && value.startsWith("~") == true)
			{
				String idText = value.substring(1);
				
				if(idText.isEmpty() == true)
				{
					this.cache.ignoredIds.clear();
				}
				else
				{
					this.cache.ignoredIds.add(Integer.parseInt(idText));
				}
				
				this.updateFilterHash();
			}
			else
			{
				if("defaultApplet".equals(url) == true)
				{
					url = "tb-tab-link";
				}

				// The byte cast keeps the low eight bits, so "300" becomes tab 44. A non-numeric
				// value throws NumberFormatException.
				this.openPage(url, (byte)Integer.parseInt(value));
			}

			return(true);
		}
		else if("tb-sort".equals(command) == true)
		{
			ListUtils pageWindow = this.pageWindow;

			if(pageWindow != null)
			{
				pageWindow.sort(value, false);
			}

			return(true);
		}
		else if("tb-sortk".equals(command) == true)
		{
			ListUtils pageWindow = this.pageWindow;

			if(pageWindow != null)
			{
				pageWindow.sort(value, true);
			}

			return(true);
		}
		else if("tb-sort2".equals(command) == true)
		{
			AuctionEntryPanel secondaryWindow = this.secondaryWindow;

			if(secondaryWindow != null)
			{
				secondaryWindow.sortBy(value, false);
			}

			return(true);
		}
		else if("tb-sort2k".equals(command) == true)
		{
			AuctionEntryPanel secondaryWindow = this.secondaryWindow;

			if(secondaryWindow != null)
			{
				secondaryWindow.sortBy(value, true);
			}

			return(true);
		}
		else if("tb-page".equals(command) == true)
		{
			ListUtils pageWindow = this.pageWindow;

			if(pageWindow != null)
			{
				pageWindow.setPage(Integer.parseInt(value), false);
			}

			return(true);
		}
		else if("tb-page2".equals(command) == true)
		{
			AuctionEntryPanel secondaryWindow = this.secondaryWindow;

			if(secondaryWindow != null)
			{
				secondaryWindow.setPage(Integer.parseInt(value), false);
			}

			return(true);
		}
		else if("tb-clearcache".equals(command) == true)
		{
			this.cache.reset();

			return(true);
		}		
		else if("tb-reloadcache".equals(command) == true)
		{
			// "+" requests only changes; any other value, including null, resets the cache and
			// then requests all data.
			if("+".equals(value))
			{
				this.cache.requestChanges(true);
			}
			else
			{
				this.cache.reset();
				this.cache.requestAllData();
			}

			return(true);
		}
		else if("tb-cls".equals(command) == true)
		{
			// Only a page window passed in as frame has its filter cleared; other frames are
			// ignored.
			if(frame instanceof ListUtils)
			{
				((ListUtils)frame).applyFilter("", true);
			}

			return(true);
		}
		else if("tb-fav".equals(command) == true)
		{
			if(this.connected == false) return(true);
			boolean clear = false;
			
			// With "!", the id is toggled and the change is also sent: "!17" adds 17 and sends
			// "/tb-fav 17", or if 17 is already present removes it and sends "/tb-fav -17".
			// Without "!", the change is local: "17" adds and "-17" removes 17.
			if(value.startsWith("!") == true)
			{
				value = value.substring(1);
				clear = true;
			}
			
			int txId = Integer.parseInt(value);

			if(clear == true)
			{
				if(this.cache.highlightIds.add(txId) == true)
				{
					client.setNickname(null, new StringBuilder().append("/tb-fav ").append(value).toString());
				}
				else
				{
					this.cache.highlightIds.remove(txId);
					client.setNickname(null, new StringBuilder().append("/tb-fav -").append(value).toString());
				}

				this.resumeUpdates();
				this.cache.updateSmileys();
				return(true);
			}
			else
			{
				if(txId > 0)
				{
					this.cache.highlightIds.add(txId);
				}
				else
				{
					this.cache.highlightIds.remove(-txId);
				}

				this.resumeUpdates();
				this.cache.updateSmileys();
			}
		}

		return(false);
	}
	
	@Override
	public boolean isActive()
	{
		return(false);
	}
	
	@Override
	public boolean isReady()
	{
		return(false);
	}
	
	/**
	 * Marks each open window busy so it stops reacting while the cache is rewritten; resumeUpdates
	 * undoes this.
	 */
	public void suspendUpdates()
	{		
		ListUtils pageWindow = this.pageWindow;

		if(pageWindow != null)
		{
			pageWindow.setBusy(true);
		}

		AuctionEntryPanel secondaryWindow = this.secondaryWindow;

		if(secondaryWindow != null)
		{
			secondaryWindow.setBusy(true);
		}
	}
	
	public void resumeUpdates()
	{
		ListUtils pageWindow = this.pageWindow;

		if(pageWindow != null)
		{
			pageWindow.setBusy(false);
			pageWindow.repaintTable();
		}

		AuctionEntryPanel secondaryWindow = this.secondaryWindow;

		if(secondaryWindow != null)
		{
			secondaryWindow.setBusy(false);
			secondaryWindow.touch();
		}
	}

	public boolean getShowTags()
	{
		return(this.showTags);
	}

	public List<String> getAutoTags()
	{
		return(this.autoTags);
	}

	/**
	 * Fallback shown when no searchTooltipText setting was supplied.
	 */
	public String getSearchTooltipText()
	{
		if(this.searchTooltipText == null)
		{
			return("Fehler: Info nicht geladen!");
		}
		else
		{
			return(this.searchTooltipText);
		}
	}
	
	/**
	 * Indices are zero-based and run from 0 to totalPages inclusive; each is labelled index+1. The
	 * result is two tables: the first puts the current page's highlighted box in its cell, and the
	 * second holds the back arrow, the clickable page numbers and the forward arrow. Returns an
	 * empty string when totalPages is zero or less.
	 */
	public static String buildPageLinks(int offset, int totalPages, String url)
	{
		if(totalPages <= 0) return("");
		String pageFrom = "_\u00b015+9508\u00b0";

        String next = pageFrom + "\u00b0>{table|w1";
        // page indices to show; -1 marks a gap rendered as an ellipsis
        List links = new ArrayList();
        int leftBound = 0;
        int rightBound = totalPages;
        
        // Up to ten pages, every index is shown. Above that, a window of about nine indices is
        // shown near the start, the end or around the offset.
        if(totalPages > 10)
        {
        	if(offset <= 5)
        	{
        		rightBound = 10;
        	}
        	else if(totalPages - offset <= 5)
        	{
        		leftBound = totalPages - 10;
        	}
        	else
        	{
        		// Example: totalPages 20 and offset 12 give bounds 8 to 16, so the links are 0,
        		// -1, 8 through 16, -1, 20.
        		leftBound = offset - 4;
        		rightBound = offset + 4;
        	}
        }
        
        if(leftBound > 0)
        {
        	links.add(0);
        	
        	// A gap of exactly one page shows that page instead of an ellipsis: totalPages 20 and
        	// offset 6 give leftBound 2, so 1 is added between 0 and 2.
        	if(leftBound == 2)
        	{
        		links.add(1);
        	}
        	else if(leftBound > 2)
        	{
        		links.add(-1);
        	}
        }

        for(int index = leftBound; index <= rightBound; ++index)
        {
        	links.add(index);
        }

        if(rightBound < totalPages)
        {
        	// Mirrors the left side: a single missing page before the last index is listed, and a
        	// larger gap gets -1.
        	if(rightBound == totalPages - 2)
        	{
        		links.add(totalPages - 1);
        	}
        	else if(rightBound < totalPages - 2)
        	{
        		links.add(-1);
        	}

    		links.add(totalPages);
        }
        
        // One "|25" entry per link between two "|w1" entries, so both tables get one cell per
        // link.
        for(Object link: links)
        {
        	next += "|25";
        }
        
        next += "|w1}<\u00b0";
        
        for(Object link: links)
        {
        	next += "\u00b0>{tc}<\u00b0";
        	
			// Only the cell whose index equals offset gets the highlighted box; the other cells
			// stay empty.
			if(((Integer)link).intValue() == offset)
			{
				next += "\u00b0K>center<\u00b0" +
	                  "\u00b0>{imageboxstart}page_number_current.path_auction.h_37.w_37.my_-9.mx_-6.cursor_12.loadimages_16<\u00b0" +
	                  (((Integer)link).intValue() + 1) + "\u00b0>{imageboxend}<\u00b0";			
			}
        }

        next += "\u00b0>{endtable}<\u00b0";
        next += "\u00b0+9018\u00b0";
        next += "\u00b0>{table|w1";

        for(Object link: links)
        {
        	next += "|25";
        }

        next += "|w1}<\u00b0";

        next += "\u00b0>right<\u00b0 ";
        
        // The back arrow links to offset-1 only when the current page is not the first; otherwise
        // the disabled image is shown.
        if(offset > 0)
        {
            next += "\u00b0>auction/page_back...h_10.mouseh_35.my_1.png|auction/page_back_hover...h_10.mouseh_35.my_1.png<>|" + url + " " + (offset - 1) + "<\u00b0";
        }
        else
        {
        	next += "\u00b0>auction/page_back_disabled...h_10.my_1.png<\u00b0";
        }
        
        next += "\u00b0>{tc}<>center<+0000\u00b0";

        for(Object link: links)
        {
        	// A -1 renders as "..."; the current page gets no clickable box in this row, and every
        	// other index clicks through to url plus a space plus that index.
        	if(((Integer)link).intValue() == -1)
        	{
        		next += "\u00b0B\u00b0...";
        	}
        	else if(((Integer)link).intValue() != offset)
        	{
        		next += "\u00b0>{imageboxstart}noImages.hoverid_page_number.path_auction.hover.textHover_0.h_37.w_37.mouseh_25.mousex_-1.mousey_-4.my_-9.mx_-6.cursor_12.loadimages_16.click_" + url + " " + ((Integer)link).intValue() + "<B\u00b0" + (((Integer)link).intValue() + 1) + "\u00b0>{imageboxend}<\u00b0";
        	}

        	next += "\u00b0>{tc}<\u00b0";
        }
        
        next += "\u00b0>left<\u00b0";
        
        // The forward arrow links to offset+1 while offset is below totalPages.
        if(offset < totalPages)
        {
            next += "\u00b0>auction/page_forward...h_10.mouseh_35.my_1.png|auction/page_forward_hover...h_10.mouseh_35.my_1.png<>|" + url + " " + (offset + 1) + "<\u00b0";
        }
        else
        {
        	next += "\u00b0>auction/page_forward_disabled...h_10.my_1.png<\u00b0";
        }

        next += " " + "\u00b0>{endtable}<\u00b0";
        return(next);
	}

	/**
	 * Windows are told about a reconnect only on a change from disconnected to connected; a
	 * disconnect is reported on every false call. The field is updated last, so the check above
	 * sees the previous state.
	 */
	@Override
	public void setActive(boolean connected)
	{
		if(connected)
		{
			if(this.connected == false)
			{
				if(this.pageWindow != null)
				{
					this.pageWindow.onReconnected();
				}

				if(this.secondaryWindow != null)
				{
					this.secondaryWindow.onReconnected();
				}

				// reload data only if a window is showing it
				if(this.pageWindow != null || this.secondaryWindow != null)
				{
					this.cache.requestUpdates();
				}
			}
		}
		else
		{
			if(this.pageWindow != null)
			{
				this.pageWindow.onDisconnected();
			}

			if(this.secondaryWindow != null)
			{
				this.secondaryWindow.onDisconnected();
			}
		}

		this.connected = connected;
	}
}
