package unnamed;

/**
 * A component host whose bounds are given relative to the text panel's content, so a popup placed
 * for it has the content component's offset taken away (PopupPanel.computePosition).
 */
public interface SizedObserver extends ComponentHost {
}
