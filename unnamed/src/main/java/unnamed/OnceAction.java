/*
 * ContainerNode whose apply runs execute once per instance by default, or on every apply when
 * built with false.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OnceAction extends ContainerNode {

    private final boolean runOnce;
    private final AtomicBoolean executed;

    public OnceAction() {
        this(true);
    }

    public OnceAction(boolean runOnce) {
        this.runOnce = runOnce;
        this.executed = new AtomicBoolean(false);
    }

    @Override
    public synchronized void apply(GraphicsContext g, Mode mode, Sprite parent) {
        if (!runOnce || executed.compareAndSet(false, true)) {
            execute();
        }
        // accept and the repaint run on every apply, even when execute is skipped.
        accept(parent);
        if (parent.getParent() != null) {
            parent.getParent().repaint();
        }
    }

    public abstract void execute();

    /**
     * Returns the same instance, so a clone shares the executed flag and runs at most once in
     * total.
     */
    @Override
    public ContainerNode clone() throws CloneNotSupportedException {
        return this;
    }

}
