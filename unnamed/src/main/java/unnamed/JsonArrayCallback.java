/*
 * Receives a parsed JSON array together with the URL it came from.
 */
package unnamed;

import org.json.simple.JSONArray;

public interface JsonArrayCallback {
    public void handleJson(String url, JSONArray json);
}
