/*
 * Resizable frame that hosts a SmileyBox built from the handler's tabs, session and settings. Its
 * dispose() does not close the frame itself but defers to the handler's closeWindow; the teardown
 * here sits in closeWindow(), which disposes the frame first and then the panel.
 */
package unnamed;

public final class SmileyWindow extends AppFrame {

    private static final long serialVersionUID = 6031359164640342513L;

    private final SmileyBoxHandler settings;
    private final SmileyBox panel;

    public SmileyWindow(SmileyBoxHandler smileysettings) {
        super("SmileyBox");
        this.settings = smileysettings;
        this.panel = new SmileyBox(smileysettings.smileyTabs, null, smileysettings.session, this.getContentPane(), smileysettings.settings);
        this.panel.attachFrame(this);
        // The frame has no decoration exactly when the handler's tab component is visible at
        // construction time.
        this.setUndecorated(smileysettings.smileyTabs.isVisible());

        this.setResizable(true);
        this.setVisible(true);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        AppletUtils.setMinClientSize(this, 326, 282);
    }

    @Override
    public void dispose() {
        try {
            this.settings.closeWindow();
        } catch (SmileyError ex) {
            // Suppressed
        }
    }

    public void closeWindow() {
        try {
            super.dispose();
            this.panel.dispose();
        } catch (SmileyError ex) {
            // Suppressed
        }
    }

    public SmileyBox getPanel() {
        return this.panel;
    }
}
