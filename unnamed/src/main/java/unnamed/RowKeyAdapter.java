/*
 * Keyboard handler for the playlist table. Space toggles pause on the panel, Enter opens the
 * playlist using the table model and table, and other keys fall through to KeyAdapter. A
 * KeyHandlingException is swallowed.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.table.DefaultTableModel;

import unnamed.PlayerWindow.PlaylistPanel;

public class RowKeyAdapter extends KeyAdapter {
    public final DefaultTableModel model;
    public final PlaylistPanel panel;
    public final PlayerWindow player;

    public RowKeyAdapter(PlaylistPanel panel, PlayerWindow player, DefaultTableModel model) {
        this.panel = panel;
        this.player = player;
        this.model = model;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                // Consumed so that components handling the event later see it as already used.
                event.consume();
                PlaylistPanel.togglePauseOf(panel);
            } else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                event.consume();
                panel.openPlaylist(model, PlaylistPanel.getPlaylistTable(panel));
            } else {
                super.keyPressed(event);
            }
        } catch (KeyHandlingException ex) {
        }
    }
}
