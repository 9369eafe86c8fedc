/*
 * Declares a callback that takes a control panel and a text string, plus a helper that creates
 * handlers by registry name and registers three named instances.
 */
package unnamed;

public interface MessageHandler {
   void handle(ControlPanel container, String text);

   public static class Registrar {
      public static MessageHandler load(String name) {
         try {
            return (MessageHandler)ClassRegistry.createInstance(name);
         } catch (RegistryException e) {
            // A RegistryException is swallowed, so callers must check for null.
            return null;
         }
      }

      public static void registerAll() {
         GameSetup gameSetup = new GameSetup();
         ClassRegistry.register("smwcreate", gameSetup);
         ClassRegistry.register("sparabo", new OptionsCardPanel());
         ClassRegistry.register("givePresent", new PresenceButtonController());
      }
   }
}
