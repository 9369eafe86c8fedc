package unnamed;

/**
 * Task that clears the panel's enabled flag and then builds the detail items.
 */
public class ConverterPanel$1 implements Runnable {
    public final int val$width;
    public final ConverterPanel this$0;

    public ConverterPanel$1(final ConverterPanel panel, final int i) {
        this.this$0 = panel;
        this.val$width = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The flag is cleared before buildItems runs, so the build sees the panel as disabled.
        ConverterPanel.setEnabledFlag(this.this$0, false);
        ConverterPanel conv = this.this$0;
        ConverterPanel.buildItems(conv, ConverterPanel.getItems(conv), this.val$width, null, 10, ConverterPanel.getDetails(this.this$0), "contentgroupidDetails", "clippinggroupidDetails");
    }
}
