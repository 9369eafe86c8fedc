package unnamed;

import java.awt.Component;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Repaints a component a fixed time after it is triggered, so a countdown drawn by it moves on;
 * triggers for a component that is already waiting are merged (a shop card triggers on every paint).
 */
public class RepaintNotifier {
    private final long delayMillis;
    private final Set<Component> pending = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public RepaintNotifier(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void trigger(Component component) {
        if (component != null && pending.add(component)) {
            AppletUtils.scheduleAfter(delayMillis, () -> {
                pending.remove(component);
                component.repaint();
            });
        }
    }
}
