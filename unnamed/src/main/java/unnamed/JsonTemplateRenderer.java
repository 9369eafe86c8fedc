/*
 * Renders JSON arrays delivered for one key into a text store by replacing a tag marker in the
 * store's content with generated text. The constructor splits the details string and registers a
 * listener on the store. Each array element becomes text through an item or error template looked
 * up in the store, with $key placeholders filled from that element. The joined text replaces the
 * marker while holding a lock on the store, and a delayed RefreshTask then redraws it.
 */
package unnamed;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JsonTemplateRenderer {
    private String tagName;
    private TextLabel2 store;
    private String jsonKey;
    private String itemTemplate;
    private String errorTemplate;

    public JsonTemplateRenderer(String tagName, String details, TextLabel2 store) {
        this.tagName = tagName;
        this.store = store;

        // details: jsonKey|itemTemplate|errorTemplate, an escaped \| does not split
        String[] args = details.split("(?<!\\\\)(?:\\\\\\\\)*\\|");
        jsonKey = args[0];
        // Missing parts leave itemTemplate or errorTemplate null.
        if (args.length > 1)
            itemTemplate = args[1];
        if (args.length > 2)
            errorTemplate = args[2];

        // renders the json data received for jsonKey into the tag
        store.addJsonListener(jsonKey, new JsonArrayCallback() {
            @Override
            public void handleJson(String pageUrl, JSONArray jsonData) {
                StringBuilder sb = new StringBuilder();

                // Each object adds its rendering to sb in array order, while other elements are
                // only logged.
                for (int i = 0; i < jsonData.size(); i++) {
                    Object json = jsonData.get(i);

                    if (json instanceof JSONObject) {
                        JSONObject jObj = (JSONObject) json;

                        try {
                            if (jObj.get("error") != null) {
                                System.err.println("Error loading jsonData from url: " + pageUrl + " -> " + jObj.get("error"));
                                // A null errorTemplate appends nothing for this element.
                                renderTemplate(JsonTemplateRenderer.this, sb, jObj, getErrorTemplate(JsonTemplateRenderer.this));
                            } else {
                                if (getItemTemplate(JsonTemplateRenderer.this) != null) {
                                    renderTemplate(JsonTemplateRenderer.this, sb, jObj, getItemTemplate(JsonTemplateRenderer.this));
                                } else {
                                    // Without an item template, the element's own JSON text is
                                    // shown, escaped.
                                    sb.append(TextUtils.escapeSpecialChars(jObj.toString()));
                                }
                            }
                        } catch (Exception e) {
                            System.err.println("Error loading jsonData from url: " + pageUrl);
                            e.printStackTrace();

                            // The failure is rendered like a reported error, through errorTemplate
                            // with the exception message under "error".
                            JSONObject errObj = new JSONObject();
                            errObj.put("error", e.getMessage());
                            renderTemplate(JsonTemplateRenderer.this, sb, errObj, getErrorTemplate(JsonTemplateRenderer.this));
                        }
                    } else {
                        System.err.println("Not a JSONObject: " + json);
                    }
                }

                // Runs even when nothing was rendered, so an empty array replaces the marker with
                // an empty string.
                updateTag(JsonTemplateRenderer.this, sb.toString());
            }
        });
    }

    /**
     * The key is filled from jObj first, so key "row_$type" with type "a" looks up template
     * "row_a"; a missing template puts the resolved key into the output instead.
     */
    private final void appendTemplate(StringBuilder sb, JSONObject jObj, String templateKey) {
        if (templateKey == null)
            return;
        templateKey = fillPlaceholders(templateKey, jObj);
        String template = store.getTemplate(templateKey);
        if (template == null)
            sb.append("Error: missing templateKey: " + templateKey);
        else
            sb.append(fillPlaceholders(template, jObj));
    }

    // replaces the tag marker in the store's content and schedules a refresh
    private final void replaceInStore(String subString) {
        // store.content is read and written only under the store's lock here.
        synchronized (store) {
            String ce = store.content;
            if (ce == null)
                return;
            String orig = ce;
            // Every occurrence of the marker is replaced; after a success the marker is gone, so
            // later data for this tag fails the equality check and is dropped with a log line.
            ce = ce.replace("°>" + tagName + "<°", subString);
            if (orig.equals(ce)) {
                System.err.println("Replacing json-Tag failed: " + tagName + " -> " + subString);
                return;
            }
            store.content = ce;

            // refresh (if changed)
            String transitionTaskId = "AsyncJsonTP" + System.identityHashCode(store);
            AppletUtils.cancelTask(transitionTaskId);
            AppletUtils.scheduleNamedAfter(200L, transitionTaskId, new RefreshTask(JsonTemplateRenderer.this));
        }
    }

    // replaces each $key with the escaped value of key in jObj
    private final String fillPlaceholders(String template, JSONObject jObj) {
        if (template == null)
            return template;
        // Builds an alternation such as \$(name\b|id\b) with keys quoted, so regex characters in
        // keys match literally; \b stops key "a" from matching inside "$ab", which can then match
        // key "ab".
        StringBuilder sb = new StringBuilder();
        Set<String> keys = jObj.keySet();
        for (String key : keys) {
            if (sb.length() > 0)
                sb.append("|");
            sb.append(Pattern.quote(key) + "\\b");
        }
        if (sb.length() == 0)
            return template;
        sb.insert(0, "\\$(");
        sb.append(")");

        String keysRegex = sb.toString();
        Pattern pattern = Pattern.compile(keysRegex);
        Matcher matcher = pattern.matcher(template);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String matchingKey = matcher.group(1);
            Object replacement = jObj.get(matchingKey);
            // Numbers go through formatNumberDe with 0 and 2; a key holding null becomes the text
            // "null".
            if (replacement instanceof Number) {
                replacement = AppletUtils.formatNumberDe((Number) replacement, 0, 2);
            }
            // quoteReplacement keeps $ and \ in values from being read as group references;
            // placeholders naming no key stay unchanged.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(TextUtils.escapeSpecialChars(String.valueOf(replacement))));
        }
        matcher.appendTail(buffer);
        template = buffer.toString();
        return template;
    }

    /**
     * Static accessors like this give the anonymous listener and RefreshTask access to private
     * fields.
     */
    public static String getErrorTemplate(JsonTemplateRenderer obj) {
        return obj.errorTemplate;
    }

    /**
     * TemplateException is swallowed, so the remaining elements still render.
     */
    public static void renderTemplate(JsonTemplateRenderer obj, StringBuilder sb, JSONObject jObj, String itemTemplate) {
        try {
            obj.appendTemplate(sb, jObj, itemTemplate);
        } catch (TemplateException e) {
            // ignored
        }
    }

    public static String getItemTemplate(JsonTemplateRenderer obj) {
        return obj.itemTemplate;
    }

    public static void updateTag(JsonTemplateRenderer obj, String rawData) {
        try {
            obj.replaceInStore(rawData);
        } catch (TemplateException e) {
            // ignored
        }
    }

    public static TextLabel2 getStore(JsonTemplateRenderer obj) {
        return obj.store;
    }
}
