package unnamed;

/**
 * Delayed task that handles a captured message later.
 */
public class WhoisRequestManager$3 extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager this$0;
   public final ConfigNode val$message;


   public WhoisRequestManager$3(WhoisRequestManager owner, ConfigNode message) {
      owner.super();
      this.this$0 = owner;
      this.val$message = message;
   }

   @Override
   public void run() {
      try {
         this.this$0.handleMessage(this.val$message);
      } catch (Exception e) {
         WhoisRequestManager.getFrame(this.this$0).reportError("iwhoisProt", e, "");
      }

   }
}
