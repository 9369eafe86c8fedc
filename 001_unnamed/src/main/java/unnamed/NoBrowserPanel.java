package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The Class NoBrowserPanel is used if no browser could be found.
 */
public class NoBrowserPanel implements BrowserComponent {
    /** The label. */
    @Nonnull
    private final JLabel label =
            new JLabel("<html><center>Kein<br>Browser<br>verf\u00fcgbar</center></html>");

    /** The ready. */
    private boolean ready;

    /** The url. */
    private String url;

    /**
     * Instantiates a new no browser panel.
     */
    public NoBrowserPanel() {
        // Opaque is needed for the white background to be painted, since a JLabel is transparent
        // by default.
        this.label.setOpaque(true);
        this.label.setBackground(Color.WHITE);
        this.label.setForeground(Color.RED);
        this.label.setFont(AppletUtils.getDefaultFont(true, false, 20));
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBrowserName() {
        // The trailing space is part of the returned name, so callers comparing or concatenating
        // it see it too.
        return "NoBrowser ";
    }

    @Override
    public void addComponent(final Component component) {}

    @Override
    public void bindFrames(final Frame frame, final Frame popupFrame) {}

    @Override
    public void close() {}

    @Override
    public void configure(final String name, final String arch, final boolean debug,
            final boolean trace) {}

    @Override
    public void focusLabel() {
        try {
            this.label.requestFocus();
        } catch (final StateError3 yr) {
        }
    }

    @Override
    public Component getComponent() {
        return this.label;
    }

    /**
     * Returns null only when StateError3 is thrown; otherwise this is the label's current AWT
     * size.
     */
    @Override
    public Dimension getSize() {
        try {
            return this.label.getSize();
        } catch (final StateError3 yr) {
            return null;
        }
    }

    @Override
    public BrowserKind getKind() {
        // NONE marks this component as the fallback used when no browser is available, so callers
        // can check the kind instead of the class.
        return BrowserKind.NONE;
    }

    @Override
    public StateListener getStateListener() {
        return null;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    /**
     * Always false, since this panel cannot display web content.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * The URL is ignored here; only setUrl stores a value, so getUrl returns whatever was last set
     * and null before that.
     */
    @Override
    public void loadUrl(final String url) {}

    @Override
    public void logMessage(final String level, final String message, final Object... details) {}

    /**
     * The ready flag only ever goes from false to true; nothing in this class clears it again.
     */
    @Override
    public void markReady() {
        try {
            this.ready = true;
        } catch (final StateError3 yr) {
        }
    }

    /**
     * Returns a future that is already completed, so callers waiting on preload continue at once.
     */
    @Override
    public CompletableFuture<Void> preload() {
        try {
            // Created and completed in two steps, so the result is a completed future holding
            // null.
            final CompletableFuture<Void> future = new CompletableFuture<Void>();
            future.complete(null);
            return future;
        } catch (final StateError3 yr) {
            return null;
        }
    }

    @Override
    public void reset() {}

    @Override
    public void setBorder(final Border border) {
        try {
            this.label.setBorder(border);
        } catch (final StateError3 yr) {
        }
    }

    @Override
    public void setCallback(final SpriteCanvas spriteCanvas) {}

    @Override
    public void setEventListener(final WebOverlay eventListener) {}

    @Override
    public void setModel(final BrowserOptions model) {}

    @Override
    public void setOption(final String optionName, final String value,
            final boolean defaultValue) {}

    @Override
    public void setPreferredSize(final Dimension preferredSize) {
        try {
            this.label.setPreferredSize(preferredSize);
        } catch (final StateError3 yr) {
        }
    }

    @Override
    public void setProperty(final String propName, final Object arg) {}

    @Override
    public void setSize(final Dimension preferredSize) {
        try {
            this.label.setSize(preferredSize);
        } catch (final StateError3 yr) {
        }
    }

    @Override
    public void setStateListener(final StateListener stateListener) {}

    @Override
    public void setStatus(final String string) {}

    @Override
    public void setTitle(final String title) {}

    @Override
    public void setUrl(final String url) {
        try {
            this.url = url;
        } catch (final StateError3 yr) {
        }
    }

    @Override
    public void stop() {}
}
