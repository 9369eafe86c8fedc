/*
 * Selects and deselects text buttons in sibling pages when an action component fires, driven by
 * regex patterns parsed from the filter's parameter string. onChange stores the parsed map and,
 * for ActionComponent sprites, registers a listener that looks up a pattern under "idx" plus the
 * component's current value. Matching ignores case and must cover the whole page name. An optional
 * "ignore" pattern keeps matching names from being deselected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class TagFilter extends ParamParser {
    private static final String INDEX_KEY = "idx";
    private static final String IGNORE_KEY = "ignore";
    private Map<String, String> patterns = null;

    @Override
    public void onChange(Sprite sprite, String params) {
        // Each call replaces patterns and adds one more listener; every listener reads the field
        // at event time, so all of them use the latest map.
        this.patterns = this.parseParams(params);
        if (sprite instanceof ActionComponent) {
            ActionComponent component = (ActionComponent) sprite;
            component.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // A component value of 2 gives key "idx2"; with no entry for that key the
                    // event does nothing.
                    String key = INDEX_KEY + String.valueOf(component.getValue());
                    if (TagFilter.this.patterns.containsKey(key)) {
                        String matchRegex = TagFilter.this.patterns.get(key);
                        // Flag 2 is Pattern.CASE_INSENSITIVE; patterns are compiled on every
                        // event, so an invalid regex throws at event time rather than in onChange.
                        Pattern matchPattern = Pattern.compile(matchRegex, 2);
                        Pattern ignorePattern = null;
                        if (TagFilter.this.patterns.containsKey(IGNORE_KEY)) {
                            ignorePattern = Pattern.compile(TagFilter.this.patterns.get(IGNORE_KEY), 2);
                        }

                        // Candidates are the parent's pages found under this sprite's lookup name;
                        // only ScaledComponentPane pages holding a TextButton with an attachment
                        // are touched.
                        Iterator pages = sprite.getParent().findPagesNamed(sprite.getLookupName()).iterator();

                        while (pages.hasNext()) {
                            Sprite page = (Sprite) pages.next();
                            if (page instanceof ScaledComponentPane) {
                                ScaledComponentPane pane = (ScaledComponentPane) page;
                                if (pane.getComponent() instanceof TextButton) {
                                    TextButton button = (TextButton) pane.getComponent();
                                    if (button.getAttachment() != null) {
                                        // A name matching the idx pattern is selected; otherwise
                                        // it is deselected unless it matches the ignore pattern,
                                        // in which case its state is left unchanged.
                                        if (matchPattern.matcher(pane.getName()).matches()) {
                                            button.getAttachment().setSelected(true);
                                        } else if (ignorePattern == null || !ignorePattern.matcher(pane.getName()).matches()) {
                                            button.getAttachment().setSelected(false);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }

    }

    /**
     * Returns the stored map itself, or null before the first onChange.
     */
    public static Map getPatterns(TagFilter filter) {
        return filter.patterns;
    }
}
