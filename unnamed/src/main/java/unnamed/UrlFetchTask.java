/*
 * Fetches the bytes at one URL through the owner's loader, decodes them as UTF-8, parses them as
 * JSON and hands the owner a JSONArray together with the same URL. An array is passed on as is,
 * and a single object is wrapped in a one-element array. A failure to fetch or parse, or any other
 * JSON type, is instead reported as a one-element array whose object maps "error" to the exception
 * message, which may be null.
 */
package unnamed;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/** Downloads a URL and hands its JSON content, or an error entry, to the owner **/
public class UrlFetchTask implements Runnable {
    public final String url;
    public final TextLabel2 owner;

    public UrlFetchTask(final TextLabel2 owner, final String url) {
        this.owner = owner;
        this.url = url;

    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            if (AppletUtils.ready) System.out.println("requesting url: " + url);

            final String raw = new String(this.owner.loader.fetchBytes(this.url), "UTF-8");


            if (AppletUtils.ready) System.out.println("data from url (" + this.url + "): " + raw);

            final Object obj = JSONValue.parse(raw);

            // json-simple's parse returns null rather than throwing on unparsable text, so this
            // sends such input to the error path.
            if (obj == null) throw new Exception("unknown data: " + raw);

            if (obj instanceof JSONArray) this.owner.onFetched(url, (JSONArray)obj);
            else if (obj instanceof JSONObject) {
                JSONObject jo = (JSONObject)obj;
                JSONArray ja = new JSONArray();
                ja.add(jo);
                this.owner.onFetched(url, ja);
            }
            else throw new Exception("unknown data type: " + obj.getClass());

        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jo = new JSONObject();
            jo.put("error", e.getMessage());
            JSONArray a = new JSONArray();
            a.add(jo);
            this.owner.onFetched(this.url, a);
        }
    }
}
