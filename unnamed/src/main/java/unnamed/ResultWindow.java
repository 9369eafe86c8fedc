package unnamed;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Small window that shows the result of a network check (ping, connect) as text.
 */
public class ResultWindow extends Frame {

    private final TextArea text = new TextArea("...", 4, 50, TextArea.SCROLLBARS_NONE);

    /**
     * The constructor packs and shows the frame itself, so callers need not call setVisible.
     */
    public ResultWindow() {
        super("Ergebnis");
        text.setEditable(false);
        add(text);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing releases only this frame and does not end the program.
                dispose();
            }
        });
        pack();
        setVisible(true);
    }

    public TextArea getContentPanel() {
        return text;
    }
}
