/*
 * Delayed trigger that, on its first apply only, passes its message to the image loader's
 * setLocale when the room setting allows it. It then always defers to the superclass.
 */
package unnamed;

public class LoggingAction extends DelayedTrigger {
   private final String message;
   private boolean logged = false;
   private final AppContext context;

   public LoggingAction(long delay, String message, AppContext context) {
      super(delay);
      this.message = message;
      this.context = context;
   }

   @Override
   public void apply(GraphicsContext graphicsContext, Effect.Mode mode, Sprite sprite) {
      if (!this.logged) {
         // The flag is set before the setting is checked, so the message is considered once even
         // when the setting is off.
         this.logged = true;
         if (this.context.getImageLoader().settings.roomConfig.mapWToW2Enabled) {
            this.context.getImageLoader().setLocale(this.message);
         }
      }

      super.apply(graphicsContext, mode, sprite);
   }
}
