package unnamed;

/**
 * Delayed task that runs onChannelRemoved for the captured channel.
 */
public class WhoisRequestManager$2 extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager enclosing;
   public final String val$channel;


   public WhoisRequestManager$2(WhoisRequestManager owner, String channel) {
      owner.super();
      this.enclosing = owner;
      this.val$channel = channel;
   }

   @Override
   public void run() {
      try {
         this.enclosing.onChannelRemoved(this.val$channel);
      } catch (SendException e) {
         // ignored
      }

   }
}
