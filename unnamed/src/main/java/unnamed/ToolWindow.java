/*
 * Frame that is set up by MainWindow2.configureWindow in both constructors and that removes itself
 * from AppContext2 when disposed. As a ValueListener, it returns itself as its value and ignores
 * property-change events.
 */
package unnamed;

import java.beans.PropertyChangeEvent;

public class ToolWindow extends FadingFrame implements ValueListener {

    private static final long serialVersionUID = -4520778394833562186L;

    private static AppContext2 registry;

    public static void setRegistry(final AppContext2 registry) {
        ToolWindow.registry = registry;
    }

    public ToolWindow(final String title) {
        super(title);
        MainWindow2.configureWindow(this);
    }

    public ToolWindow() {
        MainWindow2.configureWindow(this);
    }

    @Override
    public void dispose() {
        // The frame is disposed before removal; if super.dispose throws DisposeException, removal
        // is skipped and the exception is swallowed.
        try {
            super.dispose();
            AppContext2.removeWindow(this);
        } catch (final DisposeException e) {
        }
    }

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
    }

}
