package base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javafx.application.Platform;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

import melderen.logging.LogHelper;
import melderen.persistence.CookieMap;
import melderen.persistence.CookieMap2;
import melderen.persistence.CookiePersistence;
import melderen.persistence.IPersistence;

import unnamed.AliasObjectInputStream;
import unnamed.AppContext2;
import unnamed.AppletUtils;
import unnamed.BufferedPanel;
import unnamed.CategoryPanel;
import unnamed.DesktopLinkMaker;
import unnamed.DialogHost;
import unnamed.FrameTimer;
import unnamed.JxBrowserFactory;
import unnamed.JxTempCleaner;
import unnamed.LayoutContainer;
import unnamed.LayoutSupport;
import unnamed.LayoutableComponent;
import unnamed.LocalText;
import unnamed.Orientation;
import unnamed.ProtocolWatcher;
import unnamed.SoundPlayer2;
import unnamed.StatsRegistry;
import unnamed.TabButton;
import unnamed.TextLabel2;
import unnamed.TextUtils;
import unnamed.TimerError;
import unnamed.TimerRegistry;
import unnamed.TranslucentFrame;
import unnamed.UserContextAction;
import unnamed.UserContextManager;
import unnamed.AwtHangDetector;
import unnamed.Widget2;

public class GroupChatStandalone extends AppContext2 {

	private static final Logger logger;
	static {
		Logger temp;
		try {
			temp = LogHelper.getLogger();
			standaloneClient = true;
		} catch (TimerError e) {
			temp = null;
		}
		logger = temp;
	}
	private static final long serialVersionUID = -8323580938119446747L;


	private DesktopLinkMaker shortcuts;
	private String metaSession;
	private long installModified;
	private UserContext userContext;

	public Frame frame;

	public static void main(String[] args) throws Exception {
		try {
			LogHelper.reconfigurationOfLog4j();
		} catch (Throwable t) {
			t.printStackTrace();
			logger.error(t);
		}
		try {
			File file = new File("update.log");
			if (file.length() > 10000000L) {
				file.deleteOnExit();
			}
		} catch (Throwable t) {
			logger.error("Failed to mark update.log for deletion: " + t.getMessage());
		}
		String host = args.length > 0 && !args[0].contains("=") ? args[0] : null;
		int port = args.length > 1 && !args[1].contains("=") ? Integer.parseInt(args[1]) : 0;
		new GroupChatStandalone(args, host, port);
	}

	public GroupChatStandalone(String args[], String host, int port) {
		super(host, port != 0 ? port : 2710);
		initDefaultParams();
		loadArgsFile();
		parseArgs(args);
		try {
			JxBrowserFactory.configureLogging(JxBrowserFactory.debugMode);
		} catch (Throwable t) {
			logger.error(t);
		}
		try {
			JxTempCleaner.INSTANCE.resetIfNeeded();
		} catch (Throwable t) {
			logger.error(t);
		}
		try {
			Runtime.getRuntime().addShutdownHook(new Thread(JxTempCleaner.INSTANCE));
		} catch (Throwable t) {
			logger.error(t);
		}
		applySslFix();
		new ResourceLoader().start();
		frameTimer = new FrameTimer(this, 25, true);
		shortcuts = new DesktopLinkMaker();
		nickDeleteButton = new GatedPanel();
		AwtHangDetector.install();
		initPersistence();
		checkFirstStart();
		applyStartupArgs(host, port);
		restoreUserSession();
		buildMainWindow();
		finishStartup();
		nickBox.init();
		AppContext2.changeSupport.addPropertyChangeListener("UPDATE_CLIENT_CONFIG", new ClientConfigListener());
	}

	private final void loadArgsFile() {
		try {
			readArgsFile((Properties p) -> {
				logger.info("Loading args from file: " + argsFile);
				p.forEach((key, value) -> {
					try {
						if (key == null || value == null) {
							return;
						}
						params.put(String.valueOf(key), String.valueOf(value));
						if ("password".equals(key) || "p".equals(key)) {
							value = "***";
						}
						logger.info("Loaded argument: " + key + " = " + value);
					} catch (TimerError e) {
						return;
					}
				});
			});
		} catch (TimerError e) {
			return;
		}
	}

	private final void restoreUserSession() {
		this.loadInstallProperties();
		long timestamp = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
		if (metaSession == null || this.installModified <= timestamp) {
			return;
		}
		JSONObject store = this.fetchMetaStore(metaSession);
		if (store == null) {
			return;
		}
		String nick = store.get("authNick").toString();
		String hash = store.get("authHash").toString();
		if (this.getContextManager().lookupUserOnServer(ServerSetting.DE, nick) == null) {
			UserContext uc = new UserContext(nick, hash, ServerSetting.DE);
			uc.setLastLogin(System.currentTimeMillis());
			IPersistence persistence = getContextManager().getPersistence();
			persistence.putUserEntry(ServerSetting.DE, uc.getNick(), "userContext", uc);
		}
	}

	private final void finishStartup() {
	}

	private final void applyStartupArgs(String host, int port) {
		String nick = params.get("n");
		if (nick != null) {
			String pass = params.get("p");
			ServerSetting setting = ServerSetting.identify(host, new int[]{port});
			UserContext uc = getContextManager().lookupUserOnServer(setting, nick);
			if (uc == null) {
				uc = new UserContext(nick, pass, setting);
			}
			if (uc.getPassword() == null) {
				uc.setPassword(pass);
			}
			uc.setLastLogin(System.currentTimeMillis());
			IPersistence persistence = getContextManager().getPersistence();
			persistence.putUserEntry(setting, uc.getNick(), "userContext", uc);
		}
	}

	private final void checkFirstStart() {
		if (new File("cookies.data").exists()) {
			try {
				firstStart = Boolean.TRUE.equals(getContextManager().getEntryTyped("standaloneFirststart", Boolean.class));
			} catch (Exception e) {
				logger.error(e);
			}
		} else {
			StatsRegistry.record("meldeRen.firstStart", "1");
			countEvent(1, "meldeRen.firstStartUniqA");
			firstStart = true;
			getContextManager().putEntry("standaloneFirststart", Boolean.TRUE);
		}
		StatsRegistry.record("meldeRen.start", "1");
	}

	public void initDefaultParams() {
		params.put("categories", "Flirt|3|Über 20>Alle>Lokalrunde|4|Unter 18|5|Lokalrunde>Alle>20+>Fußball|6|Spiele>Alle>Billard>Mafia2|7|Kartenspiele>Alle>Poker Kn>Poker $>MauMau|10|Themen>Alle>Fußball>Classic|9|Classic|8|Nutzer-Channel>Alle>Aktuell>Neu|12|Empfohlen|14|Alle Channel|0");
		if (this.serverPort == 2710) {
			params.put("PORT", "2710,80");
		}
		params.put("plzCategories", "6");
		params.put("doNotEmbed", "true");
		params.put("tracking", "yes");
		params.put("languageID", "0");
		params.put("layoutID", "8");
		params.put("plzParam", "");
		params.put("idPic", "-");
		params.put("tunnel", "true");
		params.put("background", "ECECEC");
		params.put("foregroud", "0");
		params.put("foregroundList", "000000");
		params.put("backgroundList", "FFFFFF");
		params.put("suggestionNoNick", "Flirt");
		params.put("boxbgcolor", "ECECEC");
		params.put("name", "chatapplet");
		params.put("rempwd", "yes");
		params.put("userAgent", "standalone");
		params.put("java_status_events", "true");
		params.put("channelListHoverColor", "888888");
	}

	private final void loadInstallProperties() {
		File file = new File("install.properties");
		if (!file.exists()) {
			return;
		}

		installModified = file.lastModified();

		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream(file));

			if (properties.containsKey("metasession")) {
				String value = properties.getProperty("metasession");
				if (!value.equals("stappx") && !value.equals("deskx")) {
					metaSession = value;
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private final JSONObject fetchMetaStore(String session) {
		try {
			return loadJson(ServerSetting.DE.getChatServerUrlSecure() + "/rest/metastore/" + session);
		} catch (TimerError e) {
			return null;
		}
	}

	@Override
	public void updateTitle(UserContext uc) {
		super.updateTitle(uc);
		frame.setTitle("Chatwelt - " + uc.getNick());
	}

	private final void buildMainWindow() {
		try {
			String host = serverHost;
			int port = serverPorts[0] == 80 ? -1 : serverPorts[0];
			this.baseUrl = new URL("http", host, port, "/");
		} catch (Exception e) {
			logger.error(e);
		}
		//add window
		frame = new TranslucentFrame("Chatwelt");
		frame.setMinimumSize(new Dimension(420, 490));
		setupFrame();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				GroupChatStandalone.this.saveFrameState();
				frame.dispose();
				TimerRegistry.cancelAll();
				GroupChatStandalone.this.shutdownJavaFx();
				System.setProperty("appletExited", "TRUE");

				if (System.getProperty("melderenUpdateRunning") == null) {
					System.exit(0);
				}
			}

			@Override
			public void windowActivated(WindowEvent e) {
				// it's in AWT thread
				try {
					GroupChatStandalone.this.windowActive = true;
				} catch (TimerError te) {
					return;
				}
			}
		});
		frame.setFont(new Font("Arial", Font.PLAIN, 16));
		frame.add("Center", this);
		UserContextManager relocated = getContextManager();
		relocated.refreshCurrentUser(); // the last user, under whom the window state was saved
		Object stat = relocated.getUserEntry("frameStat");
		int defaultWidth = 420;
		int defaultHeight = 600;
		if (stat instanceof int[]) {
			int[] cookie = (int[])stat;
			frame.setLocation(cookie[0], cookie[1]);
			int w = cookie[2];
			int h = cookie[3];
			frame.setSize(Math.max(w, defaultWidth), Math.max(h, defaultHeight));
		} else {
			frame.setSize(defaultWidth, defaultHeight);
		}
		frame.setResizable(true);
		this.prepareDisplay();
		frame.setVisible(true);
		frame.revalidate();
		positionWindow();
	}

	private final void shutdownJavaFx() {
		try {
			if (JxBrowserFactory.isJavaFxStarted()) {
				final Thread shutdownThread = new Thread(Platform::exit, "JFX Shutdown Thread");
				shutdownThread.start();

				try {
					shutdownThread.join(TimeUnit.SECONDS.toMillis(5));
					if (shutdownThread.isAlive()) {
						logger.warn("JFXShutdownThread did not stop within 5 seconds. Forcing shutdown.");
					}
				} catch (InterruptedException e) {
					logger.warn(e);
				}
			}
		} catch (Throwable e) {
			logger.error(e);
		}
	}

	@Override
	public void positionWindow() {
		try {
			AppletUtils.setWindowIcons(frame, this, AppletUtils.FRAME_ICONS);
		} catch (TimerError e) {
			return;
		}
	}

	@Override
	public void refreshLogo() {
		if (this.logoPanel != null) {
			this.logoPanel.setIcon(this.loadImage(getContextManager().getUserContext().getServerSetting().getLogo()));
			this.logoPanel.repaint();
		}
	}

	private final void saveFrameState() {
		int[] cookie = new int[4];
		cookie[0] = frame.getX();
		cookie[1] = frame.getY();
		cookie[2] = frame.getWidth();
		cookie[3] = frame.getHeight();
		getContextManager().putUserEntry("frameStat", cookie);
	}

	@Override
	public boolean handleCommand(AppContext2 appCtx, DialogHost host, Frame dOwnerFrame, TextLabel2 dOwner, String command, boolean askNickname, boolean askEmail, boolean askProfile, boolean setNickname) {
		try {
			if (command.startsWith("/turboicon")) {
				String label = host.getLabel();

				if (shortcuts.desktopLinkExists(this.getUsedPath())) {
					JOptionPane.showMessageDialog(dOwnerFrame, "Eine Desktop-Verknüpfung wurde bereits auf dem Desktop für dich angelegt.");
				} else {
					shortcuts.createDesktopLink(this.getUsedPath().replace(" ", "_"), null, this.serverHost, this.serverPort, label.replace(" ", "_"));
				}
				return true;
			} else if (command.equalsIgnoreCase("/apps login")) {
				String desktopLinkName = "Chatwelt Dev-Server Login";
				if (shortcuts.desktopLinkExists(desktopLinkName)) {
					JOptionPane.showMessageDialog(dOwnerFrame, "Eine Desktop-Verknüpfung wurde bereits auf dem Desktop für dich angelegt:\n" + desktopLinkName);
				} else {
					shortcuts.createJarDesktopLink(desktopLinkName, "", null, "developer.chatwelt.example", 1337, "");
					JOptionPane.showMessageDialog(dOwnerFrame, "Es wurde eine Desktop-Verknüpfung für den Login auf dem Dev-Server angelegt:\n" + desktopLinkName);
				}
				return true;
			} else if (command.startsWith("/channelicon")) {
				String fileName = host.getLabel();
				shortcuts.createChannelDesktopLink(this.getUsedPath().replace(" ", "_"), null, this.serverHost, this.serverPort, fileName.replace(" ", "_"));
				return true;
			} else {
				return super.handleCommand(appCtx, host, dOwnerFrame, dOwner, command, askNickname, askEmail, askProfile, setNickname);
			}
		} catch (TimerError e) {
			return false;
		}
	}

	private final void parseArgs(String args[]) {
		Map aliases = new HashMap();
		aliases.put("category", "appletID");
		aliases.put("layout", "layoutID");
		aliases.put("channel", "suggestion");
		aliases.put("pw", "password");

		aliases.put("p", "password");

		for (String arg : args) {
			if (arg.contains("=")) {
				int i = arg.indexOf("=");
				String rawKey = arg.substring(0, i);
				String key = (String) aliases.getOrDefault(rawKey, rawKey);
				String value = arg.substring(i + 1);
				if ("nick".equals(key)) {
					params.put("n", value.replace("_", " "));
				} else if ("password".equals(key)) {
					params.put("p", value);
				} else if ("suggestion".equals(key)) {
					params.put("suggestion", "@" + value.replace("_", " "));
					params.put("autologin", "true");
				} else if ("plz".equals(key)) {
					params.put("plzParam", value);
				} else if ("port".equalsIgnoreCase(key)) {
					try {
						int port = Integer.parseInt(value);
						this.serverPorts = Arrays.copyOf(this.serverPorts, this.serverPorts.length + 1);
						this.serverPorts[this.serverPorts.length - 1] = port;
					} catch (Exception e) {
						logger.error(e);
					}
				} else {
					params.put(key, value);
				}
				if ("layoutID".equals(key) && "6".equals(value)) {
					params.put("background", "ECECEC");
				}
			} else if ("videochatMasterCompatibility".equals(arg)) {
				params.put("videochatMasterCompatibility", "true");
			} else if ("videochatNoSsl".equals(arg)) {
				params.put("videochatNoSsl", "true");
			}
		}
		if (params.get("appletID") == null) {
			params.put("appletID", prefersRecommended() ? "14" : "3");
		}
		ServerSetting.configure(params); // chatServerUrlSecure= etc. before the metastore is asked
	}

	private final void initPersistence() {
		File persistence2 = new File("persistence2.data");
		File[] files = new File[]{persistence2, new File("cookies.data")};
		CookieMap2 map = this.loadCookieMap(files);
		map.setCookiePersistence(new CookiePersistence(persistence2));
		getContextManager().setPersistence(map);
	}

	// Uses the first file that loads successfully.
	private final CookieMap2 loadCookieMap(File... files) {
		CookieMap2 map = null;
		File[] files1 = files;
		int count = files.length;
		for (int index = 0; index < count; ++index) {
			File file = files1[index];
			if (file == null || !file.isFile()) {
				continue;
			}
			File file2 = file.getAbsoluteFile();
			try (AliasObjectInputStream in = new AliasObjectInputStream(new FileInputStream(file2))) {
				in.addAlias("uV", ServerSetting.class.getName());
				in.addAlias("Xo", ServerSetting.class.getName());
				in.addAlias("fy", ServerSetting.class.getName());
				in.addAlias("fs", ServerSetting.class.getName());
				map = toCookieMap2(in.readObject());
				map.removeAllInvalidPasswordHashes();
				break;
			} catch (Exception e) {
				logger.error("Error loading cookie file: " + file2, e);
			}
		}
		if (map == null) {
			map = new CookieMap2();
		}
		return map;
	}

	private final CookieMap2 toCookieMap2(Object obj) {
		if (obj instanceof CookieMap2) {
			return (CookieMap2) obj;
		} else if (obj instanceof CookieMap) {
			CookieMap map = (CookieMap) obj;
			CookieMap2 map2 = new CookieMap2();
			map.getPersistenceInternal().forEach((BiConsumer<ServerSetting, Map>) (setting, m) -> {
				map2.getPersistenceInternal().put(setting == null ? null : Integer.valueOf(setting.getId()), m);
			});
			return map2;
		} else {
			return null;
		}
	}

	@Override
	public void buildLayout(Font f, Font smallFont, String userAgent) {
		this.setBackground(Color.white);
		this.setLayout(new LayoutSupport.CoverLayout());
		LayoutContainer nc = new LayoutContainer("NewMain");
		JPanel background = new JPanel();
		background.setBackground(Color.white);
		background.setLayout(new LayoutSupport.CoverLayout());
		background.addComponentListener(nc);
		this.add("COVER", background);
		this.styleComponent(this.nickBox, this.foregroundColor, f);
		this.styleComponent(this.passwordField, this.foregroundColor, f);
		this.styleComponent(this.channelSearchField, this.foregroundColor, f);
		TabButton m1_emovie = new TabButton(LocalText.getTextById(3));
		this.styleComponent(m1_emovie, this.foregroundColor, null);
		TabButton event_emovie = new TabButton(LocalText.getTextById(4));
		this.styleComponent(event_emovie, this.foregroundColor, null);
		TabButton list_emovie = new TabButton(LocalText.getText("melderen.chanlst.cats"));
		this.styleComponent(list_emovie, this.foregroundColor, null);
		TabButton channel_emovie = new TabButton(LocalText.getText("melderen.chanlst.chan"));
		this.styleComponent(channel_emovie, this.foregroundColor, null);
		//add logo
		LayoutContainer logoCont = null;
		nc.add(new Widget2(), Orientation.Vertical, 18);
		logoCont = new LayoutContainer("LogoBar");
		nc.add(logoCont, Orientation.Vertical, 50);
		//add buttons
		this.nickDeleteButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.nickDeleteButton.setIcon(this.loadIcon("pics/melderen/nick-delete.png", true, this.nickDeleteButton));
		this.nickDeleteButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (!nickBox.isNickEmpty()) {
					if (JOptionPane.showConfirmDialog(GroupChatStandalone.this, "Möchtest du diesen Nick wirklich aus der Schnellwahl entfernen?", "Nick entfernen?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						GroupChatStandalone.this.nickBox.setSelectedItem("");
						getContextManager().clearCurrentUser();
					}
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				GroupChatStandalone.this.nickDeleteButton.setIcon(GroupChatStandalone.this.loadIcon("pics/melderen/nick-delete_h.png", true, GroupChatStandalone.this.nickDeleteButton));
				GroupChatStandalone.this.nickDeleteButton.repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				try {
					GroupChatStandalone.this.nickDeleteButton.setIcon(GroupChatStandalone.this.loadIcon("pics/melderen/nick-delete.png", true, GroupChatStandalone.this.nickDeleteButton));
					GroupChatStandalone.this.nickDeleteButton.repaint();
				} catch (TimerError te) {
					return;
				}
			}
		});
		this.logoPanel = new BufferedPanel(new BorderLayout(), this.loadIcon(getContextManager().getUserContext().getServerSetting().getLogo(), true, this.logoPanel));
		this.logoPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.logoPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				try {
					GroupChatStandalone.this.onLogoClicked();
				} catch (TimerError te) {
					return;
				}
			}
		});
		background.add(logoPanel);
		background.add(this.nickDeleteButton);
		logoCont.add(new Widget2(), Orientation.Horizontal, "w1", "max304");
		logoCont.add(new LayoutableComponent(logoPanel), Orientation.Horizontal, 222);
		logoCont.add(new Widget2(), Orientation.Horizontal, "w1", "max304");
		nc.add(new Widget2(), Orientation.Vertical, 20);
		//tabs
		addTabs(m1_emovie, event_emovie, nc, background);
		addAgentRow(nc, background, userAgent);
		//chanlist
		LayoutContainer catCont = new LayoutContainer("Categories");

		categoryPanel = new CategoryPanel(this, frame);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					getContextManager().getPersistence().persist();
				} catch (TimerError te) {
					return;
				}
			}
		});
		AppletUtils.executeGeneral(new Runnable() {
			@Override
			public void run() {
				try {
					categoryPanel.refresh();
				} catch (TimerError te) {
					return;
				}
			}
		});
		background.add(list_emovie);
		background.add(categoryPanel);
		nc.add(catCont, Orientation.Vertical, 50, new Insets(15, 20, 0, 20));

		// category
		catCont.add(new LayoutableComponent(list_emovie), Orientation.Horizontal, "w1", "max70");
		catCont.add(new LayoutableComponent(categoryPanel), Orientation.Horizontal, "w1", "max690");

		//channelsearch
		LayoutContainer chanCont = new LayoutContainer("InputChannel");
		nc.add(chanCont, Orientation.Vertical, 35, new Insets(5, 20, 0, 20));
		background.add(channelSearchField);
		background.add(channel_emovie);
		this.channelSearchField.setBackground(Color.white);
		chanCont.add(new LayoutableComponent(channel_emovie), Orientation.Horizontal, "w1", "max70");
		chanCont.add(new LayoutableComponent(channelSearchField), Orientation.Horizontal, "w1", "max690");

		//channel list
		LayoutContainer channelList = new LayoutContainer("ChannelList");
		nc.add(channelList, Orientation.Vertical, "w1", new Insets(5, 20, 5, 20));
		background.add(this.channelListView);
		this.channelListView.setBorders(true);
		channelList.add(new LayoutableComponent(this.channelListView), Orientation.Horizontal, "w1", "max760");

		LayoutContainer buttonBar = new LayoutContainer("ButtonBar");
		nc.add(buttonBar, Orientation.Vertical, 50, new Insets(10, 20, 15, 20));
		background.add(this.connectButton);
		this.connectButton.setFont(smallFont);
		this.connectButton.applyTheme("green", null, null);
		buttonBar.add(new LayoutableComponent(this.connectButton), Orientation.Horizontal, "w1", "max760");
		this.initButtonBar();
		this.registerActions();
		// listener
		ContextListener listener = new ContextListener();
		getContextManager().addListener(listener);
		applyUserContext(getContextManager().getUserContext());
	}

	public void applyUserContext(UserContext uc) {
		if(!nickBox.isNickEmpty()) {
			if(ProtocolWatcher.isActive(loginForm)) {
				setBusyCursor(true);
			}
		} else {
			setBusyCursor(false);
		}
		this.nickBox.setSelectedItem(uc.getNick());
		String pw = uc.getPassword();
		this.passwordField.setText(pw);
		this.rememberPassword.setState(!TextUtils.isNullOrEmpty(pw));
		this.selectPanel(14);
		this.loginView.refresh();
		if (userContext == null || !userContext.equals(uc)) {
			resetChannelState();
			userContext = uc;
		}
	}

	private final void setBusyCursor(boolean busy) {
		if (nickDeleteButton == null) {
			return;
		}

		nickDeleteButton.repaint();
		
		Cursor cursor = busy ? new Cursor(12) : new Cursor(Cursor.DEFAULT_CURSOR);
		nickDeleteButton.setCursor(cursor);
	}

	private final void resetChannelState() {
		this.channelQueue = new Vector();
		this.openChannels = new Vector();
		this.channelLog = new Vector();
		if (this.channelCache != null) {
			this.channelCache.clear();
		}

		this.knownChannels = new HashSet<>();
		this.ignoredChannels = new HashSet<>();

		this.channelsLoaded = false;
	}

	@Override
	public void touchUrl(String urlString, String type) {
		try {
			scheduleAfter(this, 1L, new Runnable() {

				final String urlText;

				{
					String url = sanitizeText(urlString);
					urlText = url;
				}

				@Override
				public void run() {
					try {
						if (AppletUtils.ready) {
							logger.debug("Touching URL: " + urlText);
						}
						URL url = new URL(urlText);
						URLConnection connection = url.openConnection();

						connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(30));
						connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
						connection.setUseCaches(false);

						connection.getContentLength();

						if (connection instanceof HttpURLConnection) {
							((HttpURLConnection) connection).disconnect();
						}
					} catch (Exception e) {
						if (AppletUtils.ready) {
							logger.error("DEBUG-ERROR: Error on touchURL: " + urlText, e);
						} else {
							logError("Error GCSt.tU", e.getClass().getSimpleName() + ": " + e.getMessage());
						}
					}
				}
			});
		} catch (TimerError e) {
			return;
		}
	}

	private final String sanitizeText(String text) {
		return text.replace('\n', '_').replace('\'', '_').replace('\u0000', '_');
	}

	@Override
	public void onShutdown() {
		try {
			super.onShutdown();
			categoryPanel.refresh();
		} catch (TimerError e) {
		}
	}

	private final void applySslFix() {
		try {
			logger.info("Try SSL Fix..." + (System.nanoTime() - startNanos) / 1000000L);
			SSLSocketFactory ssl = (SSLSocketFactory) SSLSocketFactory.getDefault();
			if (ssl != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(ssl);
				logger.info("SSL Fix: Success");
			}
		} catch (Throwable t) {
			logger.error(t);
		}
	}

	private static class ResourceLoader extends Thread {
		public ResourceLoader() {
			this.setDaemon(true);
		}

		@Override
		public void run() {
			File file = new File("bin/resources.zip");
			if (file.exists()) {
				try {
					FileInputStream input = new FileInputStream(file);
					AppContext2.loadResources(input);
				} catch (IOException e) {
					GroupChatStandalone.getLogger().error(e);
				}
			}
		}
	}

	@Override
	public void setStyle(String urlRaw) {
		try {
			if ("-".equals(urlRaw)) {
				SoundPlayer2.stopPlayback();
			} else {
				SoundPlayer2.playUrl(urlRaw);
			}
		} catch (TimerError e) {
			return;
		}
	}

	@Override
	public void resetStyle() {
		SoundPlayer2.stopPlayback();
	}

	private final class ClientConfigListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			if ("UPDATE_CLIENT_CONFIG".equals(propertyChangeEvent.getPropertyName()) && propertyChangeEvent.getSource() == GroupChatStandalone.this) {
				String hash;
				if (!TextUtils.isNullOrEmpty(hash = GroupChatStandalone.this.getClientConfig().getString("channelQueryHash"))) {
					GroupChatStandalone.this.getContextManager().putUserEntry("channelQueryHash", hash);
				}
			}
		}
	}

	private class GatedPanel extends BufferedPanel {
		private static final long serialVersionUID = 6101573508100329666L;

		@Override
		public void paint(Graphics g) {
			if (!nickBox.isNickEmpty()) {
				super.paint(g);
			}
		}
	}

	private class ContextListener implements UserContextAction {
		@Override
		public void accept(UserContext uc) {
			try {
				GroupChatStandalone.this.applyUserContext(uc);
			} catch (TimerError e) {
				return;
			}
		}
	}

	public static Logger getLogger() {
		return logger;
	}
}
