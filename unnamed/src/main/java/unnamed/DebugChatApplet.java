/*
 * A debug launcher for the group chat client: main reads a nick, a channel and optional flags from
 * the command line and builds the client, whose constructor turns release mode off and debug
 * logging on. The static block runs when the class loads, before main, and puts the applet
 * utilities into a ready, debug state and reconfigures log4j. Image and resource loading are
 * overridden to prefer files under a sibling ../ChatApplet/bin directory and, with the
 * directimages flag, fetch image bytes directly. handleCommand adds slash commands for testing
 * overlays, fonts, sprites and hi-box protocol messages, but only for messages the superclass does
 * not handle.
 */
package unnamed;

import base.GroupChatStandalone;
import base.HyperList;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

public class DebugChatApplet extends GroupChatStandalone {

	private static Logger logger = LogHelper.getLogger();

	private static final long serialVersionUID = 1L;

	static {
		AppletUtils.ready = true;
		AppletUtils.setDebugMode(true);
		try {
			// A failure here is printed and logged but not rethrown, so class loading still
			// completes.
			LogHelper.reconfigurationOfLog4j();
		} catch (Throwable e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Static, so it applies to every instance; only main sets it and only loadImage reads it.
	 */
	private static boolean directImages = false;

	/**
	 * Expects at least two arguments (fewer throw ArrayIndexOutOfBoundsException): args[0] is the
	 * nick, where the literal text "null" means no nick, and args[1] is the channel, which must
	 * parse as an int. For example "bob 5 directimages" starts as bob in channel 5 with direct
	 * image loading.
	 */
	public static void main(String[] args) throws Exception {
		// Starts at index 2 because the first two arguments are positional.
		for (int i = 2; i < args.length; ++i) {
			if (args[i].equals("directimages")) {
				directImages = true;
			}
		}
		String lastNick = args[0];
		if ("null".equals(lastNick)) lastNick = null;
		// The whole args array, including nick and channel, is passed as the cookies argument.
		new DebugChatApplet(args, lastNick, Integer.parseInt(args[1]));
	}
	
	public DebugChatApplet(String[] cookies, String nick, int channel) {
		super(cookies, nick, channel);
		releaseMode = false;
		debugLogging = true;
		TextLabel2.maxBufferSize = 200000;
		// Runs the command locally through processInput with null context, host and frame.
		processInput(null, null, null, "/enableappletplayer", false);
	}
	
	@Override
	public void initDefaultParams() {

		try {
			// If the superclass throws InitializationException, the "updstream" entry is not added
			// and no error is reported.
			super.initDefaultParams();
			defaultParams.put("updstream", "debug");
		} catch (InitializationException e) {

		}

	}
	
	@Override
	public void loadOrnamentAssets() {
		// Sets one fixed window icon instead of loading ornament assets.
		AppletUtils.setWindowIcons(frame, this, new String[] { "pics/xmas/ornaments/topper_knuddel_blue.gif" }); // Client-Icon für Debug setzen
	}
	
	@Override
	public void loadImage(String path, AnimatedImage imgBox, ImageObserver[] observers) {
		if(!directImages) {
			super.loadImage(path, imgBox, observers);
			return;
		}
		
		URL url = null;
		
		try {
			ImageProxyConfig config = imageLoader.proxyConfig;
			Matcher matcher = imageIdPattern.matcher(path);
			// Proxy URLs are used only when the path matches imageIdPattern and proxies are
			// configured. For an id of "1234567" the URL ends in "/<serverId>/123/1234567.img". An
			// id shorter than three characters makes substring throw, and the catch below falls
			// back to the superclass loader.
			if (matcher.matches() && config.hasProxies()) {
				String id = String.valueOf(matcher.group(1));
				url = new URL(config.pickRandomProxy() + "/" + config.serverId + "/" + id.substring(0, 3) + "/" + id + ".img");
				loadImageFromUrl(url, imgBox, observers);
			} else {
				// Relativer Pfad, erst im aktuellen Verzeichnis und dann auf dem Server suchen
				if (!path.startsWith("http://") && !path.startsWith("https://")) {
					File file;
					String localPath = path;
					// The query string is cut off before looking for a file, so "pics/a.gif?v=2"
					// is looked up as "pics/a.gif".
					int s = path.indexOf('?');
					if (s >= 0) {
						localPath = path.substring(0, s);
					}
					file = new File("../ChatApplet/bin/" + localPath);
					if (file.exists()) {
						loadImageFromUrl(url = file.toURI().toURL(), imgBox, observers);
						return;
					}
					// Without a local file, the path is fetched from a fixed https host, with
					// ".local" in the path replaced by ".de".
					loadImageFromUrl(url = new URL("https://chat.example/" + TextLabel2.replaceText(path, ".local", ".de")), imgBox, observers);
				} else {
					// Bereits absolute Adresse
					loadImageFromUrl(url = new URL(path), imgBox, observers);
				}
			}
		} catch (Exception e) {
			// Any failure in the branches above is logged with the URL tried, which is still null
			// if the error came before it was assigned, and the superclass loader is used instead.
			AppContext2.logException("Exception loading image (DEBUG) [trying loadFromUrl]: " + url, e);
			super.loadImage(path, imgBox, observers);
		}
	}
	
	private final void loadImageFromUrl(URL url, AnimatedImage imgBox, ImageObserver[] observers) throws IOException {
		URLConnection con = url.openConnection();
		// Caching is off, so every load fetches the bytes again.
		con.setUseCaches(false);

		con.connect();
		InputStream is = con.getInputStream();

		// The full byte content is handed to the image box before prepareImages runs with the
		// given observers.
		byte[] rawData = TextUtils.readAllBytes(is);
		imgBox.setData(rawData);
		imgBox.prepareImages(observers);
	}
			
	@Override
	public boolean handleCommand(AppContext2 appContext, DialogHost dialogHost, Frame frame, TextLabel2 sb,
			String message, boolean retainMessage, boolean fromServer, boolean fromHistory, boolean resourceMessage) {
		
		// The superclass is asked first, so a debug command whose prefix it already handles is
		// never reached here.
		if (super.handleCommand(appContext, dialogHost, frame, sb, message,
				retainMessage, fromServer, fromHistory, resourceMessage)) { // Superclass-Commands prüfen
			return true;
		}
		
    	else if (message.startsWith("/testmymacro")) {
    		MacroPanel macroPanel = (MacroPanel) sb.findOverlay(MacroPanel.macroName);
    		// The first call adds the macro overlay, and later calls update the text of the
    		// existing one.
    		if (macroPanel != null) {
    			macroPanel.updateMacro("TXT", "BOTTOM TXT", 2);
    		} else {
    			sb.addOverlay(new MacroPanel(getContentPanel(), appContext, sb, null));
    		}
    	} else if (message.startsWith("/testalwayscopy")) {
    		AnimatedImage image = getAnimatedImage("pics/features/starlight/star.gif", null);
    		// Builds a new toolkit image from the same bytes 100 times and asks each one for its
    		// width.
    		for (int i = 0; i < 100; i++) {
    			AppletUtils.getToolkit().createImage(image.getData()).getWidth(null);
    		}
    	} else if (message.startsWith("/debugGlobal")) {
    		ImageBox.debugAll = !ImageBox.debugAll;
    	} else if (message.startsWith("/fonts")) {
    		// Names are lowercased so system and cache names compare without regard to case.
    		Set systemFonts = new HashSet();
    		String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    		for (int i = 0; i < fontNames.length; i++) {
    			systemFonts.add(fontNames[i].toLowerCase());
    		}
    		sb.appendText("°24°Verfügbare System Fonts:#°20°");
    		// Cached fonts are listed in two groups, those that are also system font families and
    		// then the rest, each line set in its own font.
    		for (Enumeration en = AppletUtils.fontCache.keys(); en.hasMoreElements();) {
    			String name = (String) en.nextElement();
    			if (systemFonts.contains(name.toLowerCase())) {
    			    sb.appendText("°>{font}" + name + "<°Dies ist der Font " + name + "#");
    			}
    		}
    		sb.appendText("##°24°Verfügbare Chat Fonts:#°20°");
    		for (Enumeration en = AppletUtils.fontCache.keys(); en.hasMoreElements();) {
    			String name = (String) en.nextElement();
    			if (!systemFonts.contains(name.toLowerCase())) {
    			    sb.appendText("°>{font}" + name + "<°Dies ist der Font " + name + "#");
    			}
    		}    		    		    		
    	} else if (message.startsWith("/confetti")) {
    		sb.addOverlay(new ConfettiEffect(appContext, new Hashtable()));
    	} else if (message.startsWith("/jamesdisco")) {
    		sb.addOverlay(new DiscoJamesScene(appContext, new Hashtable()));
    	} else if (message.equalsIgnoreCase("/stageDemo")) {
    	} else if (message.startsWith("/ladder")) {
    		// Throws ClassCastException if the dialog host is not a ChatFrame; the sprite goes
    		// into the first hyper list.
    		ChatFrame cf = (ChatFrame) dialogHost;
    		HyperList h0 = cf.hyperLists[0];
			Hashtable params = new Hashtable();
			params.put("type", new Integer(4));
			params.put("nickFrom", "TestSender");
			params.put("nickTo", "James");
			params.put("velocity", new Integer(20));
			KnuddelSprite plex = new KnuddelSprite(appContext, h0, params);
			h0.addSprite("TestSender", plex);
    	} else if (message.startsWith("/hidbg ")) {
    		// Hi-Box-Debugging: /hidbg <add | remove | close>
    		message = message.substring("/hidbg ".length());
    		
    		ConfigNode protocol = null;
    		if ("add".equals(message)) {
    			protocol = protocolTemplate.createNode("HI_BOX_ADDLINE");
    			protocol.setField("CHANNEL_NAME", dialogHost.getLabel());
    			protocol.setField("NICK", "TEST");
    			protocol.setField("TEXT", "°13° °12+0005°Er hat ein knall rotes gummi boot.");
    		} else if ("remove".equals(message)) {
    			protocol = protocolTemplate.createNode("HI_BOX_REMOVE_LINE");
    			protocol.setField("CHANNEL_NAME", dialogHost.getLabel());
    			protocol.setField("NICK", "TEST");
    		} else if ("close".equals(message)) {
    			protocol = protocolTemplate.createNode("HI_BOX_REMOVE_BOX");
    			protocol.setField("CHANNEL_NAME", dialogHost.getLabel());
    		}
    		
    		if (protocol != null) {
    			// The length passed is the payload length, or 0 when the node has no payload.
    			appContext.send(protocol.encode(protocol), protocol.payload == null ? 0 : protocol.payload.length);
    		}
    	} else {
    		// Unknown commands return false so the caller can handle them.
    		return false;
    	}
	
		return true;
	}
	
	@Override
	public byte[] loadLocalResource(String resource) {
		try {
			// The path is relative to the working directory; when the file is missing or reading
			// fails, null is returned, so callers must handle null.
			File file = new File("../ChatApplet/bin/resources/" + resource);
			if (file.isFile()) {
				logger.info("Loading local resource: " + resource + " --> " + file.getAbsolutePath());
				return TextUtils.readAllBytes(new FileInputStream(file));
			} else {
				logger.info("Local resource not found: " + resource + " --> " + file.getAbsolutePath());
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return null;
	}
}
