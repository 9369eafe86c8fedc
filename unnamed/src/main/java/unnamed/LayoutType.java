package unnamed;

/**
 * The depth layers of the parts of a channel window; a higher layer is drawn above a lower one.
 */
public enum LayoutType {
    /**
     * Layers are 100 apart, so a layout's ids stay below the next layout's start while it uses
     * fewer than 100.
     */
    CHAT_AREA(100), NICKLIST(200), CHANNEL_HEADER(300), TEXT_INPUT(400), SIDEBAR(500), WEBVIEW(600),
    CHANNEL_SELECTION(700), RECONNECT_BUTTON(800);

    private final int layer;

    LayoutType(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    /** Sprite ids of a layout count up from this value. */
    public int getId() {
        return layer;
    }
}
