/*
 * Declares the contract for shared application state: a property-change support object, a name, a
 * locale that can be read and set, string-keyed listener registration and timed value posting,
 * plus accessors for collaborating services.
 */
package unnamed;

import java.beans.PropertyChangeSupport;

public interface AppContext
{
	PropertyChangeSupport getChangeSupport();

	String getName();

	QuestManager getBoard();

	boolean isItemSelected( ConfigNode selectingItem );

	ClientConfig getInput();

	WindowHook getAudio();

	WeakListenerRegistry getRenderer();

	GameListener getRoot();

	ConfigNode getCursor();

	TextResolver getPreferences();

	ChannelListController getSelection();

	AppContext2 getImageLoader();

	void removeListener( String key, FramePrompt listener );

	/**
	 * Pairs with removeListener under the same string key.
	 */
	void addListener( String key, FramePrompt listener );

	void putValue( String key, String value, int time );

	String getLocale();

	void setLocale( String lang );

	GraphQlClientManager getScreen();

}
