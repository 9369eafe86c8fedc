/*
 * Shows a centered red-on-white label reading that no browser is available, in place of a real
 * browser view, and returns that label from getComponent. Most browser operations have empty
 * bodies; the rest forward focus, size and border to the label or store the URL and the closed
 * flag. Each of those bodies catches StateError3, ignoring it or returning null. The stored URL
 * changes only through setUrl.
 */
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

    /** Set once the panel is disposed. */
    private boolean closed;

    /** The url. */
    private String url;

    /**
     * Instantiates a new no browser panel.
     */
    public NoBrowserPanel() {
        // Needed for the white background to be painted, since a non-opaque JLabel does not fill
        // its background.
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
        return "NoBrowser ";
    }

    @Override
    public void setFocusComponent(final Component component) {}

    @Override
    public void setParentWindow(final Frame frame, final Frame popupFrame) {}

    @Override
    public void reload() {}

    @Override
    public void clear2(final String name, final String payload, final boolean flag,
            final boolean secondFlag) {}

    @Override
    public void requestFocus() {
        try {
            this.label.requestFocus();
        } catch (final StateError3 e) {
        }
    }

    @Override
    public Component getComponent() {
        // The label itself is the visible component, so the size, border and focus calls below act
        // on what callers place in their layout.
        return this.label;
    }

    @Override
    public Dimension getSize() {
        try {
            // Before the label has been laid out this is a zero-sized dimension; on StateError3
            // callers get null instead, so they must check for it.
            return this.label.getSize();
        } catch (final StateError3 e) {
            return null;
        }
    }

    @Override
    public BrowserKind getKind() {
        // Callers can check this kind to tell that no real browser backs this component.
        return BrowserKind.NONE;
    }

    @Override
    public StateListener getHandler() {
        // Always null, even after setHandler, because setHandler discards its argument.
        return null;
    }

    @Override
    public String getUrl() {
        // Null until setUrl is called; loadUrl leaves this value unchanged.
        return this.url;
    }

    @Override
    public String getBrowserVersion() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public boolean isLocked() {
        // Never locked, since no page load or script ever runs here.
        return false;
    }

    @Override
    public void loadUrl(final String url) {}

    @Override
    public void callFunction(final String target, final String function, final Object... args) {}

    /**
     * The closed flag only ever goes from false to true; nothing in this class clears it again.
     */
    @Override
    public void dispose() {
        try {
            this.closed = true;
        } catch (final StateError3 e) {
        }
    }

    /**
     * Returns a future that is already completed, so callers waiting on the clear continue at once.
     */
    @Override
    public CompletableFuture<Void> clearCache() {
        try {
            // Completing the future right away means dependent stages run at once, with no cache
            // to clear.
            final CompletableFuture<Void> future = new CompletableFuture<Void>();
            future.complete(null);
            return future;
        } catch (final StateError3 e) {
            // Null rather than a future on StateError3, so a caller chaining on the result must
            // null-check it.
            return null;
        }
    }

    @Override
    public void clear() {}

    @Override
    public void setBorder(final Border border) {
        try {
            this.label.setBorder(border);
        } catch (final StateError3 e) {
        }
    }

    @Override
    public void setParent(final SpriteCanvas spriteCanvas) {}

    @Override
    public void setClientHandler(final WebOverlay eventListener) {}

    @Override
    public void setLinkHandling(final BrowserOptions model) {}

    @Override
    public void queueEvent(final String name, final String payload,
            final boolean flag) {}

    @Override
    public void setPreferredSize(final Dimension preferredSize) {
        try {
            // Only a hint to layout managers, unlike setSize, which sets the label's current size
            // directly and may be overridden by the next layout pass.
            this.label.setPreferredSize(preferredSize);
        } catch (final StateError3 e) {
        }
    }

    @Override
    public void bindObject(final String name, final Object value) {}

    @Override
    public void setSize(final Dimension preferredSize) {
        try {
            this.label.setSize(preferredSize);
        } catch (final StateError3 e) {
        }
    }

    @Override
    public void setHandler(final StateListener stateListener) {}

    @Override
    public void executeScript(final String script) {}

    @Override
    public void setHtmlContent(final String html) {}

    @Override
    public void setUrl(final String url) {
        try {
            this.url = url;
        } catch (final StateError3 e) {
        }
    }

    @Override
    public void checkSendEventsFromQueue() {}
}
