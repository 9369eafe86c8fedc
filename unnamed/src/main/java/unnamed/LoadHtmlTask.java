/*
 * Replaces the main frame's content with the given HTML string; a missing main frame, or any
 * failure while loading, is logged, not thrown.
 */
package unnamed;

public class LoadHtmlTask implements Runnable
{
    public final String html;
    public final EngineAccess engine;

    public LoadHtmlTask(EngineAccess engine, String html)
    {
        this.engine = engine;
        this.html = html;
    }

    @Override
    public String toString()
    {
        return "Runnable[" + EngineAccess.instanceLabel(engine) + "setHTMLContent: " + html.replaceAll("[\n\r\t ]+", " ") + "]";
    }

    @Override
    public void run()
    {
        try
        {
            // orElseThrow turns an absent main frame into an exception so it reaches the log
            // below.
            engine.getBrowser()
                  .mainFrame().orElseThrow(() -> new RuntimeException("mainFrame not loaded"))
                  .loadHtml(html);
        }
        catch (Exception e)
        {
            EngineAccess.logger().error(e);
        }
    }
}
