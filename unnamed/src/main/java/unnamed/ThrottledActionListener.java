/*
 * Refreshes AppContext2.imageCache on action events, at most once per two seconds, because the
 * check uses twice intervalMillis.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ThrottledActionListener implements ActionListener {
   private static final int intervalMillis = 1000;
   public long lastRunMillis = 0;

   @Override
   public void actionPerformed(ActionEvent e) {
      // With the last run at 10000 ms, an event at 11500 is ignored and one at 12001 refreshes.
      if (lastRunMillis + 2 * intervalMillis < System.currentTimeMillis()) {
         AppContext2.imageCache.refresh();
         lastRunMillis = System.currentTimeMillis();
      }
   }

}
