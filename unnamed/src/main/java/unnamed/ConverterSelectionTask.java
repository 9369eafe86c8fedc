/*
 * Runnable that, when run, passes false to ConverterPanel.setEnabledFlag for its panel, then asks
 * ConverterPanel.buildItems to rebuild that panel's items for the stored category.
 */
package unnamed;

public class ConverterSelectionTask implements Runnable {
    public final int category;
    public final ConverterPanel panel;

    public ConverterSelectionTask(final ConverterPanel panel, final int category) {
        this.panel = panel;
        this.category = category;
    }

    @Override // java.lang.Runnable
    public void run() {
        ConverterPanel.setEnabledFlag(this.panel, false);
        ConverterPanel conv = this.panel;
        // Only the panel and category vary; null, 10 and the two group keys are passed as fixed
        // values.
        ConverterPanel.buildItems(conv, ConverterPanel.getItems(conv), this.category, null, 10, ConverterPanel.getDetails(this.panel), "contentgroupidDetails", "clippinggroupidDetails");
    }
}
