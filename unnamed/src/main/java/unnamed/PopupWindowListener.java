/*
 * Watches a popup frame. On closing, it stores the frame's size as the messenger popup size for
 * messenger keys. On closed, it removes the holder from the owner.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class PopupWindowListener extends WindowAdapter {
   public final String key;
   public final JFrame frame;
   public final ComponentHolder holder;
   public final ProfileStore owner;

   public PopupWindowListener(ProfileStore owner, String key, JFrame frame, ComponentHolder holder) {
      this.owner = owner;
      this.key = key;
      this.frame = frame;
      this.holder = holder;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      if(MessengerManager.isMessengerKey(this.key)) {
         // The size is saved while the frame still has its last size; OpenViewTask reads it back
         // through getPopupDimension when sizing the next messenger popup.
         ProfileStore.getContext(this.owner).messenger().setPopupDimension(this.frame.getSize());
      }

   }

   @Override
   public void windowClosed(WindowEvent event) {
      try {
         this.owner.removeHolder(this.holder);
      } catch (AbortException e) {
         // aborted; nothing to do
      }

   }
}
