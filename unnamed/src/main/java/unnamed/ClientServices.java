/*
 * Adapts a running AppContext2 to the AppContext interface by forwarding every method to the
 * wrapped client, to its fields or to a static of AppContext2. It keeps no state beyond that one
 * reference. The board, audio, root and screen are looked up again with findHandler on each call
 * instead of being cached.
 */
package unnamed;

import java.beans.PropertyChangeSupport;

/**
 * The client's services as the AppContext view that ClientConfig, QuestManager and ChannelConfig
 * are built with; everything is answered by the running AppContext2 (made by it by class name).
 */
public class ClientServices implements AppContext {
    private final AppContext2 client;

    public ClientServices(AppContext2 client) {
        this.client = client;
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        // This is the static change support of AppContext2, shared by every instance, not one per
        // client.
        return AppContext2.changeSupport;
    }

    @Override
    public String getName() {
        return client.getNickname();
    }

    @Override
    public QuestManager getBoard() {
        return client.findHandler(QuestManager.class);
    }

    @Override
    public boolean isItemSelected(ConfigNode selectingItem) {
        // The answer is whatever sendMessage returns for the item; nothing here checks whether it
        // is selected.
        return client.sendMessage(selectingItem);
    }

    @Override
    public ClientConfig getInput() {
        return client.getClientConfig();
    }

    @Override
    public WindowHook getAudio() {
        return client.findHandler(WindowHook.class);
    }

    @Override
    public WeakListenerRegistry getRenderer() {
        return client.listenerRegistry;
    }

    @Override
    public GameListener getRoot() {
        return client.findHandler(GameListener.class);
    }

    @Override
    public ConfigNode getCursor() {
        return client.protocolTemplate;
    }

    @Override
    public TextResolver getPreferences() {
        return client.getProfile();
    }

    @Override
    public ChannelListController getSelection() {
        return client.getChannelListController();
    }

    @Override
    public AppContext2 getImageLoader() {
        return client;
    }

    @Override
    public void removeListener(String key, FramePrompt listener) {
        client.removeCallback(key, listener);
    }

    @Override
    public void addListener(String key, FramePrompt listener) {
        client.setCallback(key, listener);
    }

    /**
     * The time argument is dropped; only key and value reach setStatus.
     */
    @Override
    public void putValue(String key, String value, int time) {
        client.setStatus(key, value);
    }

    @Override
    public String getLocale() {
        return client.getLocaleCode();
    }

    @Override
    public void setLocale(String lang) {
        client.setLocale(lang);
    }

    @Override
    public GraphQlClientManager getScreen() {
        return client.findHandler(GraphQlClientManager.class);
    }
}
