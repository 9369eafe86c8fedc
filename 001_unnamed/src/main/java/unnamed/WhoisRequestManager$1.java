package unnamed;

import java.awt.Rectangle;

/**
 * Delayed task capturing the owner and request arguments so serveOn runs later with the same
 * values.
 */
public class WhoisRequestManager$1 extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager enclosing;
   public final String val$channel;
   public final String val$nick;
   public final Object val$target;
   public final ComponentHost val$host;
   public final Rectangle val$bounds;
   public final String val$label;


   public WhoisRequestManager$1(WhoisRequestManager owner, String channel, String nick, Object target, ComponentHost host, Rectangle bounds, String label) {
      // Inner class of WhoisRequestManager, so it needs the owner as enclosing instance.
      owner.super();
      this.enclosing = owner;
      this.val$channel = channel;
      this.val$nick = nick;
      this.val$target = target;
      this.val$host = host;
      this.val$bounds = bounds;
      this.val$label = label;
   }

   @Override
   public void run() {
      WhoisRequestManager.serveOn(this.enclosing, this.val$channel, this.val$nick, this.val$target, this.val$host, this.val$bounds, this.val$label);
   }
}
