/*
 * Copies the vote box's current theme colors into the two boxes; the event's contents are ignored,
 * so any property change triggers a full refresh.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates the linked color boxes from the vote box's theme whenever a
 * property changes.
 */

public class LinkedPropertyListener implements PropertyChangeListener {
   public final ColorBox2 firstBox,secondBox;
   public final VoteBox voteBox;

   public LinkedPropertyListener(VoteBox vc,ColorBox2 c1,ColorBox2 c2) {
      voteBox=vc;
      firstBox=c1;
      secondBox=c2;
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      // firstBox may be null and is then skipped, but secondBox is used without a check, so it
      // must be non-null.
      if(firstBox!=null)firstBox.setBaseBorder(VoteBox.getTheme(voteBox).getTopBoxBackgroundColor());
      secondBox.setBaseBorder(VoteBox.getTheme(voteBox).getBackgroundColor());
      secondBox.setPressedFill(VoteBox.getTheme(voteBox).getBoxBorderColor());
   }
}
