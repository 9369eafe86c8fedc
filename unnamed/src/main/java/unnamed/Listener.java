package unnamed;

/**
 * A behaviour bound to a sprite by name (see {@link LayoutItemFactory#addItemTo}); it gets the
 * sprite and its parameter text.
 */
public interface Listener {
	/**
	 * Implementations get the bound sprite and that sprite's parameter text.
	 */
	void onChange(Sprite target, String params);
}
