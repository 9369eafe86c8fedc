/*
 * Turns JSON strings for video actions into ConfigNode messages sent through the client. It also
 * tracks push-to-talk and streaming flags. Each handle method parses its input with parseJsonMap,
 * pulls typed fields and calls a private sender that fills a node by name and sends it.
 * Push-to-talk and streaming changes are also broadcast on the shared static change support, but
 * only when the flag actually changes.
 */
package unnamed;

import java.util.Map;

import org.json.simple.JSONValue;

public class VideoChannelHandler {

	private final AppContext2 client;
	/**
	 * These flags are volatile, so a change written on one thread is visible to readers on other
	 * threads.
	 */
	private volatile boolean pushToTalkPressed;
	private volatile boolean streaming;

	public VideoChannelHandler(AppContext2 client) {
		this.client = client;
	}

	public void handleRequestVideoToken(String value) {
		Map<String, Object> json = this.parseJsonMap(value);
		// A null, unparseable or non-object input yields null and is skipped; a missing key or
		// wrong type throws inside the try, is printed, and no message is sent.
		if (json != null) {
			try {
				this.sendVideoTokenRequest(json.get("channelName").toString(), (Boolean) json.get("publishRight"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleBlockVideo(String value) {
		Map<String, Object> json = this.parseJsonMap(value);
		if (json != null) {
			try {
				this.sendBlockVideoRequest(json.get("channelName").toString(), (Long) json.get("uid"), (Boolean) json.get("videoBlockBool"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleSetVolume(String value) {
		Map<String, Object> json = this.parseJsonMap(value);
		if (json != null) {
			try {
				// json-simple yields Long for JSON integers, so audioVolume must be an integer; a
				// decimal arrives as Double and fails this cast.
				this.sendSetVolumeRequest(json.get("channelName").toString(), (Long) json.get("uid"), ((Long) json.get("audioVolume")).floatValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handlePushToTalk(String value) {
		Map<String, Object> json = this.parseJsonMap(value);
		if (json != null) {
			try {
				this.updatePushToTalk(json.get("channelName").toString(), (Boolean) json.get("pressed"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the parsed object only when it is a JSON object, and returns null for a null input,
	 * a parse error, or an array or scalar.
	 */
	private final Map<String, Object> parseJsonMap(String value) {
		Object parsed = null;
		if (value != null) {
			try {
				parsed = JSONValue.parseWithException(value);
				if (parsed instanceof Map) {
					return (Map<String, Object>) parsed;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private final void sendVideoTokenRequest(String channel, boolean publishRight) {
		ConfigNode pm = client.getNodeFactory().createNode("REQUEST_VIDEO_TOKEN");
		pm.put("CHANNEL_NAME", channel);
		pm.putBoolean("PUBLISH_RIGHT", publishRight);
		client.sendMessage(pm);
	}

	private final void sendBlockVideoRequest(String channel, long uid, boolean videoBlockBool) {
		ConfigNode pm = client.getNodeFactory().createNode("BLOCK_VIDEO");
		pm.put("CHANNEL_NAME", channel);
		pm.put("NICK", "");
		pm.putLong("UID", uid);
		pm.putBoolean("VIDEO_BLOCK_BOOL", videoBlockBool);
		client.sendMessage(pm);
	}

	private final void sendSetVolumeRequest(String channel, long uid, float audioVolume) {
		ConfigNode pm = client.getNodeFactory().createNode("VIDEO_SET_VOLUME");
		pm.put("CHANNEL_NAME", channel);
		pm.put("NICK", "");
		pm.putLong("UID", uid);
		pm.putFloat("AUDIO_VOLUME", audioVolume);
		client.sendMessage(pm);
	}

	public void updatePushToTalk(String channel, boolean pressed) {
		// A repeated value sends nothing, and since the flag starts false, an initial release
		// (false) is also ignored.
		if (pushToTalkPressed != pressed) {
			pushToTalkPressed = pressed;

			ConfigNode pm = client.getNodeFactory().createNode("VIDEO_PUSH_TO_TALK");
			pm.put("CHANNEL_NAME", channel);
			// Unlike block and volume requests, which pass the JSON uid, push-to-talk always sends
			// UID 0 and no NICK.
			pm.putLong("UID", 0L);
			pm.putBoolean("PRESSED", pressed);
			client.sendMessage(pm);

			AppContext2.changeSupport.firePropertyChange("VIDEO_PUSH_TO_TALK", !pressed, pressed);
		}
	}

	public void setStreaming(boolean b) {
		try {
			// Streaming changes only fire the VIDEO_STREAMING event; no message is sent to the
			// client.
			if (streaming != b) {
				streaming = b;
				AppContext2.changeSupport.firePropertyChange("VIDEO_STREAMING", !b, b);
			}
		} catch (StateError2 e) {
			/* empty */
		}
	}

	public boolean isStreaming() {
		return streaming;
	}

	public boolean isPushToTalk() {
		return pushToTalkPressed;
	}
}
