/*
 * Keeps every chat frame's mute flag in step with the applet's sound setting. The constructor
 * subscribes to the shared static change support, and each config change rereads the current
 * setting and passes it to applySoundSetting. That method acts only when the state really flips,
 * so a true state mutes all chats and a false one unmutes them. Each flip is then broadcast as a
 * GLOBAL_SOUND event.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

public class SoundSettingsListener implements PropertyChangeListener {

	public final AppContext2 client;
	/**
	 * Null means no setting has been applied yet, so the first applySoundSetting call always acts,
	 * whichever value it gets.
	 */
	public Boolean soundState = null;

	public SoundSettingsListener(AppContext2 client) {
		this.client = client;
		// The listener is added to static shared support, so it stays registered and keeps
		// receiving events for as long as that support lives.
		AppContext2.changeSupport.addPropertyChangeListener("APPLETCONFIG_CHANGE_SOUND", this);
	}

	public void muteAll() {
		try {
			Enumeration chats = client.listEntries();
			while (chats.hasMoreElements()) {
				// Every entry from listEntries must be a ChatFrame, or this cast throws
				// ClassCastException.
				ChatFrame chat = (ChatFrame) chats.nextElement();
				chat.setMuted(true);
			}
		} catch (SoundSettingsException e) {
		}
	}

	public void unmuteAll() {
		try {
			Enumeration chats = client.listEntries();
			while (chats.hasMoreElements()) {
				ChatFrame chat = (ChatFrame) chats.nextElement();
				chat.setMuted(false);
			}
			client.isInputEnabled();
		} catch (SoundSettingsException e) {
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		try {
			// The event's own values are ignored; the state is read fresh from the client's
			// config, so the listener always applies the latest setting.
			boolean newSoundState = client.appletConfig.soundSettings.state;
			applySoundSetting(newSoundState);
		} catch (SoundSettingsException e) {
		}
	}

	public void applySoundSetting(boolean newSoundState) {
		// A repeated value does nothing: for example, with soundState true, a second true matches
		// neither branch, so chats are not muted again and no event fires.
		if ((soundState == null || !soundState) && newSoundState) {
			soundState = newSoundState;
			muteAll();
			AppContext2.changeSupport.firePropertyChange("GLOBAL_SOUND", false, true);
		} else if ((soundState == null || soundState) && !newSoundState) {
			soundState = newSoundState;
			unmuteAll();
			AppContext2.changeSupport.firePropertyChange("GLOBAL_SOUND", true, false);
		}
	}
}
