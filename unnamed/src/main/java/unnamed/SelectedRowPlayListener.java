/*
 * Action handler that walks the playlist table's selected rows, loading each row's file through
 * the panel's player and setting a stat on it. It refreshes the playlist once at the end. With no
 * selection, only the refresh happens.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.table.DefaultTableModel;

import unnamed.PlayerWindow.PlaylistPanel;

/**
 * Loads every selected playlist row in turn and marks it as hidden in the player.
 */
public class SelectedRowPlayListener implements ActionListener {
    public final PlaylistPanel panel;
    public final PlayerWindow player;
    public final DefaultTableModel model;

    public SelectedRowPlayListener(PlaylistPanel panel, PlayerWindow player, DefaultTableModel model) {
        this.panel = panel;
        this.player = player;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        int[] table = PlaylistPanel.getPlaylistTable(panel).getSelectedRows();
        for (int row : table) {
            PlaylistPanel.markCurrentOf(panel, model, row);
            String name =
                    (String) model.getValueAt(
                            row, 0);
            // Column 0 holds the file name, resolved against the directory of the file the player
            // holds at that moment.
            panel.player.loadFile(new File(PlayerWindow.getFile(panel.player).getParentFile(), name));
            PlaylistPanel.setStatOf(panel, "player.hide", "true");

            try {
                // 10 ms pause between rows; an interrupt is ignored and the loop goes on.
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
            }
        }

        panel.refreshPlaylist();
    }
}
