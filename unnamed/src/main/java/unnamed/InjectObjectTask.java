/*
 * Sets a global in the engine's page: evaluates "window" in the main frame and puts value on it
 * under name, so page scripts can read it. The task does nothing when the engine is disposed or
 * there is no main frame, and any exception is logged, not rethrown.
 */
package unnamed;

import com.teamdev.jxbrowser.js.JsObject;

import java.util.Optional;

public class InjectObjectTask implements Runnable
{
    public final EngineAccess engine;
    public final String name;
    public final Object value;

    public InjectObjectTask(EngineAccess engine, String name, Object value)
    {
        this.engine = engine;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "Runnable[injectToJavascript: " + name + " = " + value + "]";
    }

    @Override
    public void run()
    {
        try
        {
            // A disposed engine makes the task return before the browser is used.
            if (EngineAccess.checkDisposed(engine, "Browser is disposed while injecting object", name)) return;
            Optional<JsObject> object = engine.getBrowser()
                                              .mainFrame()
                                              .map(f -> {
                                                  try
                                                  {
                                                      // Returning null from map leaves the Optional empty,
                                                      // so a ListStateException skips the injection
                                                      // without an error.
                                                      return (JsObject) f.executeJavaScript("window");
                                                  }
                                                  catch (ListStateException ignored)
                                                  {
                                                      return null;
                                                  }
                                              });
            // The name is copied into a local final so the lambda below captures it.
            final String objectName = name;
            object
                .ifPresent(o -> {
                    if (AppletUtils.debugMode)
                        EngineAccess.logger().debug("Injecting object: " + objectName + " = " + value);
                    // The property is set only when a window object was obtained; in debug mode
                    // the assignment is logged first.
                    o.putProperty(objectName, value);
                });
        }
        catch (Exception e)
        {
            EngineAccess.logger().error(e);
        }
    }
}
