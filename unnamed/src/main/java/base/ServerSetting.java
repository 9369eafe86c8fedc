package base;

import java.util.Map;

/**
 * The chat servers the client knows. Each keeps its chat host and ports, the secure web address of
 * the chat server, the GraphQL address and the logo shown in the login window. Saved logins are
 * keyed by the server (see CookieMap2), so the constants stay the same objects across runs.
 * <p>
 * Every value can be replaced: by {@link #identify} with the host and ports the client was started
 * with, by {@link #configure} with start arguments, or by system properties
 * {@code serversetting.<NAME>.<key>} (keys: chatHost, chatPorts, chatServerUrlSecure, graphQlUrl, logo).
 */
public enum ServerSetting {
	DE(1, "chat.chatwelt.example", new int[] { 2710, 80 },
			"https://www.chatwelt.example", "https://graphql.chatwelt.example/graphql", "pics/melderen/logo.png");

	private final int id;
	/**
	 * Every field but id can change at run time, and each constant exists once per JVM, so changes
	 * made by identify, configure or set are seen by every user of that constant.
	 */
	private String chatHost;
	private int[] chatPorts;
	private String chatServerUrlSecure;
	private String graphQlUrl;
	private String logo;

	private ServerSetting(int id, String chatHost, int[] chatPorts, String chatServerUrlSecure,
			String graphQlUrl, String logo) {
		this.id = id;
		this.chatHost = chatHost;
		this.chatPorts = chatPorts;
		this.chatServerUrlSecure = chatServerUrlSecure;
		this.graphQlUrl = graphQlUrl;
		this.logo = logo;
	}

	/**
	 * The server the client talks to when started with this host and these ports: the one whose
	 * chat host is the given host, else the one that serves one of the ports, else DE. The setting
	 * found takes the host and ports over, so its chat address is the one the client really uses.
	 */
	public static ServerSetting identify(String host, int[] ports) {
		ServerSetting found = null;
		for (ServerSetting setting : values()) {
			// The host match ignores case, and a null host goes straight to the port search.
			if (host != null && host.equalsIgnoreCase(setting.chatHost)) {
				found = setting;
				break;
			}
		}
		if (found == null && ports != null) {
			// The first setting in declaration order that owns any of the given ports wins.
			search: for (ServerSetting setting : values()) {
				for (int port : ports) {
					for (int own : setting.chatPorts) {
						if (port == own) {
							found = setting;
							break search;
						}
					}
				}
			}
		}
		if (found == null) {
			found = DE;
		}
		if (host != null && !host.isEmpty()) {
			found.chatHost = host;
		}
		// Ports are taken over only when the first one is positive. The array is copied, so later
		// changes to the caller's array do not reach the setting.
		if (ports != null && ports.length > 0 && ports[0] > 0) {
			found.chatPorts = ports.clone();
		}
		return found;
	}

	/** The setting with this id, or null for an unknown or null id. */
	public static ServerSetting getById(Integer id) {
		if (id == null) {
			return null;
		}
		for (ServerSetting setting : values()) {
			if (setting.id == id.intValue()) {
				return setting;
			}
		}
		return null;
	}

	/**
	 * Takes over the values given as start arguments (chatServerUrlSecure=,
	 * graphQlUrl=, logo=); they apply to every known server.
	 */
	public static void configure(Map<String, String> params) {
		if (params == null) {
			return;
		}
		for (ServerSetting setting : values()) {
			// Only these three keys are read here, so chatHost and chatPorts cannot be set this
			// way.
			for (String key : new String[] { "chatServerUrlSecure", "graphQlUrl", "logo" }) {
				String value = params.get(key);
				if (value != null && !value.isEmpty()) {
					setting.set(key, value);
				}
			}
		}
	}

	private final void set(String key, String value) {
		switch (key) {
		case "chatHost":
			chatHost = value;
			break;
		case "chatPorts":
			// A value of "2710, 80" becomes {2710, 80}. Each part is trimmed, and a part that is
			// not an integer throws NumberFormatException.
			String[] parts = value.split(",");
			int[] ports = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				ports[i] = Integer.parseInt(parts[i].trim());
			}
			chatPorts = ports;
			break;
		case "chatServerUrlSecure":
			chatServerUrlSecure = value;
			break;
		case "graphQlUrl":
			graphQlUrl = value;
			break;
		case "logo":
			logo = value;
			break;
		default:
			break;
		}
	}

	private final String property(String key, String value) {
		String p = System.getProperty("serversetting." + name() + "." + key);
		// An empty property counts as unset.
		return p == null || p.isEmpty() ? value : p;
	}

	public int getId() {
		return id;
	}

	public String getChatHost() {
		return property("chatHost", chatHost);
	}

	public int[] getChatPorts() {
		// Unlike the other getters, this one parses a chatPorts property into the field, so it
		// stays in effect after the property is cleared.
		String p = System.getProperty("serversetting." + name() + ".chatPorts");
		if (p != null && !p.isEmpty()) {
			set("chatPorts", p);
		}
		// Returns a copy, so callers cannot change the stored ports.
		return chatPorts.clone();
	}

	public String getChatServerUrlSecure() {
		return property("chatServerUrlSecure", chatServerUrlSecure);
	}

	public String getGraphQlUrl() {
		return property("graphQlUrl", graphQlUrl);
	}

	public String getLogo() {
		return property("logo", logo);
	}
}
