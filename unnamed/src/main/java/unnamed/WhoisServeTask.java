/*
 * Delayed task of the whois request manager that holds one request's nick, tag, target, host,
 * bounds and group, and when run passes them unchanged to serveOn together with its owning
 * manager.
 */
package unnamed;

import java.awt.Rectangle;

public class WhoisServeTask extends WhoisRequestManager.DelayedTask {
   public final WhoisRequestManager enclosing;
   public final String nick;
   public final String tag;
   public final Object target;
   public final ComponentHost host;
   public final Rectangle bounds;
   public final String group;


   public WhoisServeTask(WhoisRequestManager owner, String nick, String tag, Object target, ComponentHost host, Rectangle bounds, String group) {
      // owner.super() binds this inner DelayedTask to the manager instance.
      owner.super();
      this.enclosing = owner;
      this.nick = nick;
      this.tag = tag;
      this.target = target;
      this.host = host;
      this.bounds = bounds;
      this.group = group;
   }

   @Override
   public void run() {
      WhoisRequestManager.serveOn(this.enclosing, this.nick, this.tag, this.target, this.host, this.bounds, this.group);
   }
}
