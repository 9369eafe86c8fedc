package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class AppContext2$12 extends KeyAdapter {
    public final AppContext2 this$0;

    public AppContext2$12(AppContext2 context) {
        this$0 = context;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (this$0.passwordPending
                && !TextUtils.isNullOrEmpty(this$0.nickCombo.getSelectedItem())
                && !TextUtils.isNullOrEmpty(AppContext2.canonicalPassword(this$0))) {
            try {
                // Cleared first so an exception below does not make every later keystroke retry.
                this$0.passwordPending = false;
                // show the hint only the first time a password is typed
                if (this$0.getStore().get("firstPwd") == null) {
                    this$0.showMessage(1, "meldeRen.firstPasswordUniqA");
                    this$0.getStore().put("firstPwd", Boolean.TRUE);
                }
            } catch (Exception caught) {
                AppContext2.getLogger().error(caught);
                this$0.showMessage(1, "meldeRen.exception.firstPassword");
            }
        }
    }
}
