/*
 * Callbacks a view implements to close, repaint, refresh, retitle, show messages, toggle busy or
 * visible, update state, and select or look up items by index.
 */
package unnamed;

import java.util.Map;

public interface ViewCallbacks {
	public void close();

	void repaint();

	void setTitle(String text);
	void showMessage(String message, boolean hyperText, boolean lowerCase);
	void dismiss();

	void setBusy(boolean busy);

	void refresh();

	void updateState (Map<Integer, Object> states);

	void reset();

	void selectIndex(int index);

	void setVisible(boolean visible);

	void openItem(ImageFilter item);

	TextButton getItem(int index);
}
