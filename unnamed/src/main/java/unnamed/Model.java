package unnamed;

/**
 * An object a whois popup is shown for that wants to know when its popup is shown or hidden.
 */
public interface Model {
    /** Data of a popup that was given none. */
    Object EMPTY = new Object();

    /**
     * data is EMPTY when the popup was given none.
     */
    void onShow(String title, Object data, Object source);

    void onHide(String title, Object data);
}
