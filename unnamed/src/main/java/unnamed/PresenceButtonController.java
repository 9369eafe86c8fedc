/*
 * handle stores the dialog and subscribes to its source, and every property change then recounts
 * the selected entries. handle must run before any change event, because propertyChange reads the
 * stored panel. Each handle call adds another listener registration.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Enables the confirm button only when exactly three entries are selected. */
public class PresenceButtonController implements MessageHandler, PropertyChangeListener {
    private static final String DIALOG_NAME = "presentDialog";
    private static final int FIRST_ENTRY = 1;
    private static final int LAST_ENTRY = 6;
    private static final int CONFIRM_BUTTON = 10;
    private static final int REQUIRED_COUNT = 3;
    private TextLabel2 panel;

    @Override
    public void handle(ControlPanel container, final String s) {
        panel = ((TextLabel2) (container.findComponent(DIALOG_NAME)));
        panel.source.addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        final TextButton button = panel.getButton(CONFIRM_BUTTON);
        if (button != null) {
            int count = 0;
            // Checks entries 1 to 6: for example, entries 1, 3 and 5 selected enable the button,
            // and a fourth selection disables it again.
            for (int i = FIRST_ENTRY; i <= LAST_ENTRY; ++i) {
                if (panel.getEntry(i) != null && panel.getEntry(i).isSelected()) ++count;
            }
            button.setEnabled(count == REQUIRED_COUNT);
        }
    }
}
