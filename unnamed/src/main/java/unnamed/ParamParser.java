/*
 * Turns a comma-separated list of key=value pairs into a Map from trimmed keys to trimmed values.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamParser implements Listener
{
    public static Map parseParams(String params) // *** Parameter string interpreter ***
    {
        try
        {
            Map result = new HashMap();
            String[] paramArray = params.split(",");

            for (int i = 0; i < paramArray.length; i++)
            {
                // The split limit of 2 keeps any later '=' inside the value, so "a=b=c" gives key
                // "a" and value "b=c".
                String[] keyValue = paramArray[i].trim().split("=", 2);
                if (keyValue.length > 1)
                {
                    result.put(keyValue[0].trim(), keyValue[1].trim());
                }
                else
                {
                    // A part with no '=' still gets its key, mapped to null, so "flag" yields
                    // {flag=null}.
                    result.put(keyValue[0].trim(), null);
                }
            }
            return result;
        }
        catch (KeyFormatException e)
        {
        }
        return null;
    }
}
