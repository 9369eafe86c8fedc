/*
 * Adds two remote web-font stylesheets to the given JavaFX scene, so its CSS can refer to those
 * font families.
 */
package unnamed;

import javafx.scene.Scene;

public class FontLoader {
    public static void loadFonts(final Scene scene) {
        scene.getStylesheets().add("https://fonts.googleapis.com/css?family=Source+Sans+Pro:400,700,400i,700i");
        scene.getStylesheets().add("https://fonts.googleapis.com/css?family=Dosis:700");
    }
}
