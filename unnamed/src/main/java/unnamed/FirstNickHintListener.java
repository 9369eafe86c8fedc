/*
 * Key listener that, on the first keystroke after a nickname becomes pending with a non-empty
 * selection, shows a hint message once, remembered in the context's store under firstNick.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class FirstNickHintListener extends KeyAdapter {
    public final AppContext2 context;

    public FirstNickHintListener(AppContext2 context) {
        this.context = context;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (context.nickPending && !TextUtils.isNullOrEmpty(context.nickCombo.getSelectedItem())) {
            try {
                // The flag is cleared before the store lookup, so a failure below still keeps the
                // hint or its error message from repeating on later keys.
                context.nickPending = false;
                // show the hint only the first time a nickname is typed
                if (context.getStore().get("firstNick") == null) {
                    context.showMessage(1, "meldeRen.firstNicknameUniqA");
                    context.getStore().put("firstNick", Boolean.TRUE);
                }
            } catch (Exception caught) {
                AppContext2.getLogger().error(caught);
                context.showMessage(1, "meldeRen.exception.firstNickname");
            }
        }
    }
}
