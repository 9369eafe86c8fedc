package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that shows the first-nickname hint once per store, the first time a key is typed
 * while a nickname is pending and one is selected.
 */
public class AppContext2$11 extends KeyAdapter {
    public final AppContext2 this$0;

    public AppContext2$11(AppContext2 context) {
        this$0 = context;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (this$0.nickPending && !TextUtils.isNullOrEmpty(this$0.nickCombo.getSelectedItem())) {
            try {
                // Cleared before the store lookup so a failure below still stops further attempts
                // from this listener.
                this$0.nickPending = false;
                // show the hint only the first time a nickname is typed
                if (this$0.getStore().get("firstNick") == null) {
                    this$0.showMessage(1, "meldeRen.firstNicknameUniqA");
                    this$0.getStore().put("firstNick", Boolean.TRUE);
                }
            } catch (Exception caught) {
                AppContext2.getLogger().error(caught);
                this$0.showMessage(1, "meldeRen.exception.firstNickname");
            }
        }
    }
}
