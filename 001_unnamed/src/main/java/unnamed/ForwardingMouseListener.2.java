package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Forwards mouse events of the editor content to its handler and
 * notifies its hover tracker on enter and exit.
 */
public class ForwardingMouseListener implements MouseListener {
    public final TextLabel2 label;
    public final EditorContent owner;

    public ForwardingMouseListener(EditorContent owner, TextLabel2 label) {
        this.owner = owner;this.label = label;
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        // A HandlerException during press, release or click is dropped, and the event is not
        // handled further.
        try { EditorContent.getHandler(owner).handleMouse(event); } catch (HandlerException _err) { }
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        try { EditorContent.getHandler(owner).handleMouse(event); } catch (HandlerException _err) { }
    }

    @Override
    public void mouseExited(final MouseEvent event) {
        // The hover tracker is updated before the handler runs. Unlike press, release and click, a
        // HandlerException from enter or exit is not caught here.
        owner.getHoverTracker().onExit();
        EditorContent.getHandler(owner).handleMouse(event);
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
        owner.getHoverTracker().onEnter();
        EditorContent.getHandler(owner).handleMouse(event);
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
        try { EditorContent.getHandler(owner).handleMouse(event); } catch (HandlerException _err) { }
    }
}
