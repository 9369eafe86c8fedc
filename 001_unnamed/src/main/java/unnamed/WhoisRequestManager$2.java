package unnamed;

/**
 * Delayed task that runs onChannelRemoved for the captured channel.
 */
public class WhoisRequestManager$2 extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager this$0;
   public final String val$channel;


   public WhoisRequestManager$2(WhoisRequestManager owner, String channel) {
      owner.super();
      this.this$0 = owner;
      this.val$channel = channel;
   }

   @Override
   public void run() {
      try {
         this.this$0.onChannelRemoved(this.val$channel);
      } catch (SendException e) {
         // ignored
      }

   }
}
