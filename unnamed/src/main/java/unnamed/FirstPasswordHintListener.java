/*
 * On each typed key, checks that a password is pending and that a nickname and a canonical
 * password are both present. When they are, it shows a one-time hint and stores a "firstPwd" flag
 * so that later runs skip the hint.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class FirstPasswordHintListener extends KeyAdapter {
    public final AppContext2 context;

    public FirstPasswordHintListener(AppContext2 context) {
        this.context = context;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (context.passwordPending
                && !TextUtils.isNullOrEmpty(context.nickCombo.getSelectedItem())
                && !TextUtils.isNullOrEmpty(AppContext2.canonicalPassword(context))) {
            try {
                // The flag is cleared before the store lookup, so the check runs once per pending
                // phase even if the lookup throws.
                context.passwordPending = false;
                // show the hint only the first time a password is typed
                if (context.getStore().get("firstPwd") == null) {
                    context.showMessage(1, "meldeRen.firstPasswordUniqA");
                    context.getStore().put("firstPwd", Boolean.TRUE);
                }
            } catch (Exception caught) {
                AppContext2.getLogger().error(caught);
                context.showMessage(1, "meldeRen.exception.firstPassword");
            }
        }
    }
}
