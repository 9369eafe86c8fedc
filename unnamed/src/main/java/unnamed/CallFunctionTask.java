/*
 * Calls a JavaScript function in the engine's browser: evaluates objectExpression in the main
 * frame to get an object, reads the property functionName from it and invokes that with args,
 * using the object as the receiver. Nothing runs once checkDisposed reports the engine disposed.
 * Any failure, including a missing frame, object or function, is caught and logged rather than
 * rethrown, followed by the stored cause.
 */
package unnamed;

import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.Optional;

public class CallFunctionTask implements Runnable
{
    public final EngineAccess engine;
    public final String functionName;
    public final Object[] args;
    public final String objectExpression;
    /**
     * Optional exception logged under "Called by:" after any failure in run; when null, only the
     * failure itself is logged.
     */
    public final Exception cause;

    public CallFunctionTask(EngineAccess engine, String functionName, Object[] args, String objectExpression, Exception cause)
    {
        this.engine = engine;
        this.functionName = functionName;
        this.args = args;
        this.objectExpression = objectExpression;
        this.cause = cause;
    }

    @Override
    public String toString()
    {
        // Each run of newlines, tabs or spaces collapses to one space so the label stays on one
        // line, e.g. "a\n\t b" becomes "a b".
        return "Runnable[" +
                EngineAccess.instanceLabel(engine) +
                "callFunction: " + functionName.replaceAll("[\n\r\t ]+", " ") + "(" + TextUtils.joinObjects(", ", args).replaceAll("[\n\r\t ]+", " ") + ") on " + objectExpression.replaceAll("[\n\r\t ]+", " ") +
                "]";
    }

    @Override
    public void run()
    {
        try
        {
            // A true result from checkDisposed ends the task before the browser is touched.
            if (EngineAccess.checkDisposed(engine, "Browser is disposed while calling method", functionName)) return;
            Optional<JsObject> object = engine.getBrowser()
                                              .mainFrame()
                                              .map(f -> {
                                                  try
                                                  {
                                                      // A null returned from map yields an empty Optional,
                                                      // so a ListStateException here ends as the "method
                                                      // not found" error below.
                                                      return (JsObject) f.executeJavaScript(objectExpression);
                                                  }
                                                  catch (ListStateException ignored)
                                                  {
                                                      return null;
                                                  }
                                              });
            Optional<JsFunction> function = object.flatMap(o -> {
                try
                {
                    return o.property(functionName);
                }
                catch (ListStateException ignored)
                {
                    return null;
                }
            });
            // The exception for a missing function is caught by the handler below; invoke gets the
            // evaluated object so the function runs with it as this.
            function.orElseThrow(() -> new RuntimeException("method not found: " + objectExpression + "." + functionName + "()")).invoke(object.get(), args);
        }
        catch (Exception e)
        {
            EngineAccess.logger().error(e);
            if (cause != null)
            {
                EngineAccess.logger().error("Called by:", cause);
            }
        }
    }
}
