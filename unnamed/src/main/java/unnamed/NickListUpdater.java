package unnamed;

import base.HyperList;

import java.util.Enumeration;

/**
 * Updates the entry for a name, then makes every frame's "wash" renderer forget that name.
 */
public class NickListUpdater implements Runnable {
    public final boolean present;
    public final String name;
    public final String channel;
    public final AppContext2 context;

    public NickListUpdater(AppContext2 context, boolean present, String name, String channel) {
        this.context = context;
        this.present = present;
        this.name = name;
        this.channel = channel;
    }

    @Override
    public void run() {
        try {
            // The entries change before any renderer forgets the name.
            AppContext2.updateEntries(context, present, name, channel);
            for (Enumeration e = context.entries.elements(); e.hasMoreElements(); ) {
                // Every element must be a ChatFrame with at least one list.
                HyperList[] lists = ((ChatFrame) e.nextElement()).lists;
                Renderer waterjet = lists[0].renderers.lookup("wash");
                // Frames without a "wash" renderer on their first list are skipped.
                if (waterjet != null)
                    ((WaterjetRenderer) waterjet).forget(name);
            }
        } catch (HideException hideException) {}
    }
}
