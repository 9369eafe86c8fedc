package unnamed;

/**
 * Delayed task that runs onChannelRemoved for the captured tag.
 */
public class WhoisLeaveTask extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager enclosing;
   public final String tag;


   public WhoisLeaveTask(WhoisRequestManager owner, String tag) {
      // DelayedTask is an inner class, so owner becomes its enclosing instance.
      owner.super();
      this.enclosing = owner;
      this.tag = tag;
   }

   @Override
   public void run() {
      // Send failures during removal are dropped, so the task just ends.
      try {
         this.enclosing.onChannelRemoved(this.tag);
      } catch (SendException e) {
         // ignored
      }

   }
}
