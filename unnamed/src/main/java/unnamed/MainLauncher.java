/*
 * Thin subclass of DebugChatApplet whose main passes the arguments unchanged to
 * DebugChatApplet.main.
 */
package unnamed;

public class MainLauncher extends DebugChatApplet {
   private static final long serialVersionUID = 7372030397359787575L;

   public MainLauncher(String[] args, String startMsg, int depth) {
      super(args, startMsg, depth);
   }

   public static void main(String[] args) throws Exception {
      DebugChatApplet.main(args);
   }
}
