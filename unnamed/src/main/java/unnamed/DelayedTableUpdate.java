/*
 * Runs itself again and again at random intervals. Each run calls updateMessage(true, false) on
 * the bubble and refreshes the side-bar head of every chat-room frame, then resets the message
 * with updateMessage(false, false) half a second later. Construction schedules the first run, and
 * every run schedules the next one.
 */
package unnamed;

import java.util.Random;

public class DelayedTableUpdate implements Runnable {

  private final AppContext2 game;

  private final KnuddelBuyBubble table;

  private volatile boolean stopped = false;

  public DelayedTableUpdate(AppContext2 game, KnuddelBuyBubble myPanel) {
    this.game = game;
    this.table = myPanel;
    scheduleNext();
  }

  /**
   * Valid till next activation.
   */
  public void cancel() {
    try {
      stopped = true;
    }
    catch (SafeException2 e) {
      // ignore
    }
  }

  @Override
  public void run() {
    if (!stopped) {
      table.updateMessage(true, false);
      fireTableUpdates();
    }

    scheduleNext();
    // reset after half a second
    AppletUtils.scheduleDelayed(500, new Runnable() {
      public void run() {
        try {
          table.updateMessage(false, false);
        }
        catch (SafeException2 e) {
          // ignore
        }
      }
    });

  }

  private final void scheduleNext() {
    stopped = false;
    // nextInt(45000) yields 0 to 44999, so the delay is 15000 to 59999 ms.
    long interval = 15000 + new Random().nextInt(45000);
    AppletUtils.scheduleDelayed(interval, DelayedTableUpdate.this);
  }

  public final void fireTableUpdates() {
    // Only frames that are ChatRoomPanel instances get their side-bar head updated; other frames
    // are skipped.
    ChatFrame[] chatFrames = (ChatFrame[]) game.getFrames();
    for (int i = 0, len = chatFrames.length; i < len; i++) {
      ChatFrame frame = chatFrames[i];
      if (frame instanceof ChatRoomPanel) {
        ((ChatRoomPanel) frame).updateSideBarHead();
      }
    }
  }
}
