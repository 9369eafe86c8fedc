/*
 * Navigates the engine's browser to a URL after normalizing it, records on the engine whether real
 * content is present, and logs timed start, call and done markers in debug mode. A null, blank or
 * unusable URL loads about:blank instead and marks content absent. Errors are logged, not
 * rethrown.
 */
package unnamed;

public class LoadUrlTask implements Runnable
{
    public final String url;
    public final EngineAccess engine;

    public LoadUrlTask(EngineAccess engine, String url)
    {
        this.engine = engine;
        this.url = url;
    }

    @Override
    public String toString()
    {
        return "Runnable[" +
                EngineAccess.instanceLabel(engine) +
                "loadURL: " + (url == null ? null : url.replaceAll("[\n\r\t ]+", " ")) +
                "]";
    }

    @Override
    public void run()
    {
        try {
            if (JxBrowserFactory.debugMode)
                EngineAccess.logger().info(EngineAccess.instanceLabel(engine) + "JX loadURL START: " + url + ", time: " + AppletUtils.throttleElapsed());
            String url2 = null;
            if (url != null)
            {
                url2 = EngineAccess.normalizeUrl(url);
                if (url2 == null)
                {
                    url2 = EngineAccess.normalizeUrl("http://" + url);
                }
            }
            // Blank or null url2 falls back to about:blank and clears the content-present flag;
            // any other result sets it.
            if (TextUtils.isBlank(url2))
            {
                EngineAccess.setContentPresent(engine, false);
                url2 = "about:blank";
            }
            else
            {
                EngineAccess.setContentPresent(engine, true);
            }
            // The loading flag is cleared before the navigation call is made.
            engine.loading = false;
            if (JxBrowserFactory.debugMode)
                EngineAccess.logger().info(EngineAccess.instanceLabel(engine) + "JX loadURL CALL: " + url + ", time: " + AppletUtils.throttleElapsed());
            engine.getBrowser().navigation().loadUrl(url2);
            if (JxBrowserFactory.debugMode)
                EngineAccess.logger().info(EngineAccess.instanceLabel(engine) + "JX loadURL DONE: " + url + ", time: " + AppletUtils.throttleElapsed());
        }
        catch (Exception e)
        {
            EngineAccess.logger().error(e);
        }
    }
}
