package unnamed;

import base.HyperList;

import java.util.Enumeration;

/**
 * Updates the entry for a name, then makes every frame's "wash" renderer forget that name.
 */
public class AppContext2$19 implements Runnable {
    public final boolean val$enabled;
    public final String val$name;
    public final String val$detail;
    public final AppContext2 this$0;

    public AppContext2$19(AppContext2 context, boolean enabled, String name, String detail) {
        this$0 = context;
        val$enabled = enabled;
        val$name = name;
        val$detail = detail;
    }

    @Override
    public void run() {
        try {
            AppContext2.updateEntries(this$0, val$enabled, val$name, val$detail);
            for (Enumeration e = this$0.entries.elements(); e.hasMoreElements(); ) {
                HyperList[] lists = ((ChatFrame) e.nextElement()).lists;
                Renderer waterjet = lists[0].renderers.lookup("wash");
                // Frames without a "wash" renderer on their first list are skipped.
                if (waterjet != null)
                    ((WaterjetRenderer) waterjet).forget(val$name);
            }
        } catch (HideException hideException) {}
    }
}
