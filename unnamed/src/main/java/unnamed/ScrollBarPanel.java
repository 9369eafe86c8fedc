/*
 * Joins a Sprite and a Swing JScrollBar in one panel. The bar is restyled, wrapped in a
 * ScaledComponentPane that is added to the canvas, and laid out horizontally after the sprite in a
 * LayoutContainer that also listens to this panel's component events. Mouse-wheel events on the
 * sprite move the bar, and the panel tracks the bar's enabled property to show or hide the
 * wrapper. detach removes that property listener again.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;

public class ScrollBarPanel
extends PlaceholderShape
implements PropertyChangeListener {
    private final ScaledComponentPane scrollBarWrapper;
    private final LayoutContainer container;
    private final JScrollBar scrollBar;
    private Sprite owner;

    public ScrollBarPanel(String name, int x, int y, Sprite sprite, JScrollBar scrollBar, SpriteCanvas canvas) {
        super(name);
        this.owner = sprite;
        this.scrollBar = scrollBar;
        scrollBar.setUI(new ColoredScrollBarUI());
        // The wrapper takes the sprite's depth, name, height, lookup name and parent anchor, so it
        // stays tied to the sprite it scrolls.
        this.scrollBarWrapper = new ScaledComponentPane(sprite.getDepth(), canvas, new StringBuilder().append("ScrBar:").append(sprite.getName()).toString(), 20, sprite.getWidgetHeight(), scrollBar);
        this.scrollBarWrapper.addStep(new Keyframe(0, 0, 0, 0));
        this.scrollBarWrapper.setLookupName(sprite.getLookupName());
        this.scrollBarWrapper.setParentAnchor(sprite.getParentAnchor());
        this.setParentAnchor(sprite.getParentAnchor());
        canvas.addSprite(this.scrollBarWrapper);
        this.container = new LayoutContainer(name);
        this.addComponentListener(this.container);
        this.container.add(sprite, Orientation.Horizontal, "w1");
        this.container.add(this.scrollBarWrapper, Orientation.Horizontal, "FIX_PREFERRED_SIZE");
        this.scrollBarWrapper.setSelected(false);
        sprite.setEventListener(new MouseAdapter(){

            @Override
            public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {
                JScrollBar bar = ScrollBarPanel.scrollBarOf(ScrollBarPanel.this);
                if (bar.isEnabled()) {
                    // Each wheel unit moves the bar by 5, so three units down add 15, and negative
                    // units scroll up. JScrollBar.setValue keeps the value within the bar's range.
                    bar.setValue(bar.getValue() + mouseWheelEvent.getUnitsToScroll() * 5);
                }
            }
        });
        scrollBar.addPropertyChangeListener("enabled", this);
        // The listener only fires on later changes, so the current state is applied once here.
        this.updateEnabled();
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        this.updateEnabled();
    }

    public void updateEnabled() {
        // The code goes on only when isHidden differs from isEnabled. It then passes the enabled
        // state to showVisible and applies the result to the container so the layout is redone.
        if (this.scrollBarWrapper.isHidden() == this.scrollBar.isEnabled()) return;
        this.scrollBarWrapper.showVisible(this.scrollBar.isEnabled()).applyLayout(this.container);
    }

    /** Shows or hides the sprite and its bar with the panel (the bar only while it is enabled). */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.owner.setSelected(selected);
        this.scrollBarWrapper.setSelected(selected && this.scrollBar.isEnabled());
    }

    @Override
    public void detach() {
        super.detach();
        // This removes the listener the constructor registered, so the bar no longer calls this
        // panel after it is detached.
        this.scrollBar.removePropertyChangeListener("enabled", this);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        // When the superclass reports no preferred size, the wrapped sprite's preferred size is
        // used.
        return dimension != null ? dimension : this.owner.getPreferredSize();
    }

    public JScrollBar getScrollBar() {
        return this.scrollBar;
    }

    public static JScrollBar scrollBarOf(ScrollBarPanel scrollBarPanel) {
        // Gives the same result as getScrollBar; the anonymous wheel listener uses this static
        // form.
        return scrollBarPanel.scrollBar;
    }

    public ScrollBarPanel(String name, int x, int y, ZoomPanel zoomPanel, SpriteCanvas canvas) {
        // The zoom panel serves as the sprite, and its view's vertical bar serves as the scroll
        // bar; x and y are passed on unchanged.
        this(name, x, y, zoomPanel, zoomPanel.getView().verticalBar.getComponent(), canvas);
    }
}
