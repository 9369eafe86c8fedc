/*
 * Callback interface whose single method receives the main window and a message handler.
 */
package unnamed;

public interface EventHandler2 {
    void handle(MainWindow mainWindow, MessageHandler2 messageHandler);
}
