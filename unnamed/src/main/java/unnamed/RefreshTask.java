/*
 * Redraws a renderer's store: invalidates it, then sets its current content back as its text with
 * the flag false.
 */
package unnamed;

public class RefreshTask implements Runnable {
    private final JsonTemplateRenderer obj;

    public RefreshTask(JsonTemplateRenderer obj) {
        this.obj = obj;
    }

    @Override
    public void run() {
        JsonTemplateRenderer.getStore(obj).invalidate();
        String continuedTarget = JsonTemplateRenderer.getStore(this.obj).content;
        JsonTemplateRenderer.getStore(obj).setText(continuedTarget, false);
    }
}
