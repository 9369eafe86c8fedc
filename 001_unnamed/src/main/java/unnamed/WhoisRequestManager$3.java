package unnamed;

/**
 * Delayed task that handles a captured message later.
 */
public class WhoisRequestManager$3 extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager enclosing;
   public final ConfigNode val$message;


   public WhoisRequestManager$3(WhoisRequestManager owner, ConfigNode message) {
      owner.super();
      this.enclosing = owner;
      this.val$message = message;
   }

   @Override
   public void run() {
      try {
         this.enclosing.handleMessage(this.val$message);
      } catch (Exception e) {
         WhoisRequestManager.getFrame(this.enclosing).reportError("iwhoisProt", e, "");
      }

   }
}
