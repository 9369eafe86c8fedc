/*
 * Plays one sound URL at a time through a shared static JavaFX MediaPlayer. Both methods queue
 * their work on the JavaFX application thread with Platform.runLater, so they return before
 * anything plays or stops, and errors at either stage are printed rather than thrown.
 */
package unnamed;

import javafx.application.Platform;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

public class SoundPlayer2 {

    public static MediaPlayer mediaPlayer;

    public static void playUrl(final String url) {
        try {
            Platform.runLater(new Runnable() {

                public void run() {
                    try {
                        Media media = new Media(url);
                        // The previous clip is stopped before the reference is replaced, so a new
                        // URL cuts off the old sound instead of overlapping it.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer = new MediaPlayer(media);
                        mediaPlayer.play();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

            });
        } catch (Throwable ex) {
            // Reached if runLater itself fails, for example when the JavaFX toolkit has not been
            // started.
            ex.printStackTrace();
        }
    }

    public static void stopPlayback() {
        try {
            Platform.runLater(new Runnable() {

                public void run() {
                    try {
                        // With no sound played yet the player is null and stopping does nothing.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
