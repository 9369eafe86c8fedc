package unnamed;

/**
 * The settings screen of the SmileyWars window (registration date, play time, battles).
 */
public class MainMenuScreen extends SettingsScreen {
}
