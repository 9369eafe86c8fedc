/*
 * Delayed task that passes its stored message to the owning whois manager's handleMessage and
 * reports any exception to that manager's frame.
 */
package unnamed;

public class WhoisMessageTask extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager enclosing;
   public final ConfigNode message;


   public WhoisMessageTask(WhoisRequestManager owner, ConfigNode message) {
      owner.super();
      this.enclosing = owner;
      this.message = message;
   }

   @Override
   public void run() {
      try {
         this.enclosing.handleMessage(this.message);
      } catch (Exception e) {
         WhoisRequestManager.getFrame(this.enclosing).reportError("iwhoisProt", e, "");
      }

   }
}
