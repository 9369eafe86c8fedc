package unnamed;

/**
 * A handler for server-defined windows; the same contract as PanelActionListener.
 */
public interface ChatWindowHost extends PanelActionListener {
}
