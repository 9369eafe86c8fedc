/*
 * Shows a clickable notification for one quest, drawn as a QuestTile and opening that quest's
 * panel when clicked. The constructor reads the quest id from the params, finds the quest through
 * QuestManager, styles the tile and registers the panel for input. Each paintRegion call records
 * where the tile was drawn, and acceptEvent and dispatchEvent hit-test against those bounds. As a
 * result, clicks only land where the tile was last painted. dispose marks the panel dismissed,
 * which stops painting, and unregisters it from the dispatcher.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class QuestNotificationPanel extends CachedImage implements EventFilter {
  private final TextLabel2 screen;
  /**
   * Starts empty, so contains rejects every point until the first paintRegion sets the real
   * position and size.
   */
  private final Rectangle bounds = new Rectangle();
  private final QuestTile tile;
  private boolean dismissed;
  private final short questId;
  private final ClientContext client;

  public QuestNotificationPanel(final ClientContext client, final TextLabel2 screen, final Hashtable<String,?> params) {
    super(client, params, 5300);
    this.setVisible(false);
    this.client = client;
    this.screen = screen;

    this.tile = new QuestTile(("NotificationTextPanelSprite:" + (this.getDepth())));
    // params must hold an Integer under "quest"; a missing entry throws NullPointerException and
    // another type throws ClassCastException.
    this.questId = ((Integer)params.get("quest")).shortValue();
    // The client must also be an AppContext2, and questId is used as the key into the quest items.
    final Quest quest = ((AppContext2)client).findHandler(QuestManager.class).getQuests().getItems().get(this.questId);
    this.tile.hitTestBorder(265, 70);
    QuestDialog.fillTile(this.tile, quest);
    this.tile.setFontSize(13);
    this.tile.setBold(true);
    this.tile.setTextColor(new Color(139, 158, 44));
    this.tile.setAlpha(0.0F);
    this.tile.setBody("Belohnung abholen!");
    this.tile.setInset(4);
    this.tile.setIconSize(53);
    this.tile.setFillColor(Color.WHITE);
    // Registering with the dispatcher is what lets this panel receive mouse events; dispose undoes
    // it.
    screen.getDispatcher().addTarget(this);
  }

  @Override
  public void paintImage(final Graphics g, final int x, final int y, final ImageObserver observer) {
  }

  @Override
  public boolean paintRegion(final Graphics g, final int x, final int y, final int width, final int height, final ImageObserver observer) {
    if(this.dismissed) {
      return true;
    }
    // Refreshed on every paint so hit testing follows the tile if the caller draws it somewhere
    // else.
    this.bounds.setBounds(x, y, this.getWidgetWidth(), this.getWidgetHeight());
    final GraphicsContext ctx = new GraphicsContext(((Graphics2D)g), null, System.nanoTime());
    // The state push and pop keep the translation local to this tile's drawing.
    ctx.pushState();
    ctx.translateInts(x, y);
    this.tile.render(ctx);
    ctx.popState();
    return false;
  }

  @Override
  public int getWidgetWidth() {
    // If the tile throws SpriteException, the size is reported as 0 rather than failing layout.
    try {
      return this.tile.getWidgetWidth();
    }
    catch(SpriteException e) {
      return 0;
    }
  }

  @Override
  public int getWidgetHeight() {
    try {
      return this.tile.getWidgetHeight();
    }
    catch(SpriteException e) {
      return 0;
    }
  }

  @Override
  public String getWidgetName() {
    try {
      return this.tile.getName();
    }
    catch(SpriteException e) {
      return null;
    }
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public void dispose() {
    this.dismissed = true;
    final InputDispatcher dispatcher = this.screen.getDispatcher();
    // The dispatcher may be gone by the time the panel is disposed, so removal is skipped when it
    // is null.
    if(dispatcher != null) {
      dispatcher.removeTarget(this);
    }
  }

  @Override
  public boolean acceptEvent(final AWTEvent event) {
    try {
      if(!(event instanceof MouseEvent)) {
          return false;
      } else if(event instanceof MouseWheelEvent) {
          return false;
      } else {
        // Only non-wheel mouse events inside the last painted bounds are claimed.
        return this.bounds.contains(((MouseEvent)event).getPoint());
      }
    }
    catch(SpriteException e) {
      return false;
    }
  }

  @Override
  public void dispatchEvent(final AWTEvent event) {
    try {
      if(event instanceof MouseEvent) {
        final TextLabel2 textLabel2 = this.screen;
        // Events with ID 505 leave before the cursor is changed; every other mouse event sets it.
        if(event.getID() == 505) {
          return;
        }
        textLabel2.view.getComponent().setCursor(Cursor.getPredefinedCursor(12));
        if(event.getID() == 502) {
          final MouseEvent e = (MouseEvent)event;
          if(this.bounds.contains(e.getPoint())) {
            // The command uses questId plus one; for example, questId 6 gives "/quest show 7".
            final String questString = ("/quest show " + (this.questId + 1));
            final String[] strs = TextUtils.splitInternal(questString, '|', true);
            // With modifier bit 4 set, the second part is used when there is one
            client.showPanel(TextUtils.unescape((((e.getModifiers() & 4) != 0 && strs.length > 1) ? strs[1] : strs[0])), this.screen);
            // A click is recorded only after the panel has been requested, and only for ID 502
            // events inside the bounds.
            StatsRegistry.record("quests.clicked.ChatNotification", "1");
          }
        }
      }
      return;
    }
    catch(SpriteException ex) {
      return;
    }
  }
}
