/*
 * Asks for a "tag = value" string, then applies it to each selected playlist row by loading that
 * row's file and setting the stat. It pauses 10 ms between rows and refreshes the playlist at the
 * end.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import unnamed.PlayerWindow.PlaylistPanel;

public class TagValueInputListener implements ActionListener {
    public final PlaylistPanel panel;
    public final PlayerWindow player;
    public final DefaultTableModel model;

    public TagValueInputListener(PlaylistPanel panel, PlayerWindow player, DefaultTableModel model) {
        this.panel = panel;
        this.player = player;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String input = JOptionPane.showInputDialog("Please input tag = value");
        // Cancelling the dialog gives null and ends the action here.
        if (input == null) {
            return;
        }
        String[] parts = input.split("=");
        // "genre = rock" gives tag genre and value rock, and "a=b=c" uses a and b. "x=" yields one
        // part and stops here.
        if (parts.length < 2) {
            return;
        }
        int[] table = PlaylistPanel.getPlaylistTable(panel).getSelectedRows();
        String name;
        for (int row : table) {
            PlaylistPanel.markCurrentOf(panel, model, row);
            name =
                    (String) model.getValueAt(
                            row, 0);
            panel.player.loadFile(new File(PlayerWindow.getFile(panel.player).getParentFile(), name));
            PlaylistPanel.setStatOf(panel, parts[0].trim(), parts[1].trim());

            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
            }
        }

        panel.refreshPlaylist();
    }
}
