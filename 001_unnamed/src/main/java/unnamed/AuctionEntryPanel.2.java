package unnamed;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel for entering auction searches. refreshSearchBox keeps the search button icon, the header
 * bar cursor and the header bar command in step with whether the search field holds text.
 */
public final class AuctionEntryPanel extends BaseFrame2 implements ActionListener, WindowListener, ComponentListener, AdjustmentListener, MouseMotionListener, MouseListener, Refreshable
{
	private static final String picsDir = "pics/";

	private static final int ICON_SIZE = 13;

	private static final int ROW_HEIGHT = 40;

	private static final int MAX_ROWS = 50;

	private final GameContext2 imageLoader;
	private final GamePanel host;
	private String sortKey = "";
	private volatile boolean loading;

	private List<Widget> indicators = Collections.synchronizedList(new ArrayList<Widget>());

	private Button3 buttonPanel;
	private SearchField searchField;
	private ColorBox2 headerBar;
	private volatile String searchText = "";
	private long lastUpdate;

	private final void refreshSearchBox()
	{
		if (!searchField.getText().isEmpty())
		{
			buttonPanel.setIcon(imageLoader.loadImage(picsDir + "auction/searchBoxClear.png"));
			headerBar.setHoverCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			headerBar.setCommand("clearSearch");
		}
		else
		{
			buttonPanel.setIcon(imageLoader.loadImage(picsDir + "auction/searchBoxEmpty.png"));
			headerBar.setHoverCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			headerBar.setCommand("focusSearch");
		}

		// Read again after the branch, so this always matches the field at this point.
		searchText = searchField.getText();
		// An empty search sorts by "series"; any text sorts by "match".
		sortKey = searchText.isEmpty() ? "series" : "match";

		loading = false;
		// Schedule the next update half a second from now
		lastUpdate = System.currentTimeMillis() + 500L;

		host.repaint();
	}
}
