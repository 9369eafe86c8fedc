/*
 * Static text table keyed by a class's simple name, a dot and a category. registerKeys fills the
 * table, and lookups resolve a key against a given class, or against the one set by setBaseClass,
 * before applying placeholder replacements.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class LocalText {
   public static final String KEY_SEPARATOR=".";
   private static Map<String,String> textTable;
    private static Class<?> baseClass;

    static {
        try {
            textTable=new HashMap<>(100);
        } catch(TextLookupException e) {

        }
    }

    public static void registerKeys(final Class<?> requestFrom,final String[][] pairs) {
        for(final String[] pair : pairs) {
            final String category=pair[ 0 ];
            // Every value after the category is written under the same key, so only the last one
            // survives; for example, {"title","A","B"} registered from class Foo stores
            // "Foo.title" -> "B".
            for(int y=1;y<pair.length;y++) {
                textTable.put(new StringBuilder().append(requestFrom.getSimpleName())
                        .append(KEY_SEPARATOR).append(category).toString(),pair[ y ]);
            }
        }
    }
    public static void setBaseClass(final Class<?> v) { baseClass=v; }
    public static String getText(final String var) { return lookup(var,null); }
    public static String getTextById(final int v) {
        return lookup(String.valueOf(v),null);
    }
    public static String lookup(final String var,final Object[][] h) {
        // Until setBaseClass has been called, baseClass is null, so every lookup returns the
        // missing-key marker.
        return lookupText(baseClass,var,h);
    }
    public static String lookupText(final Class<?> requestFrom,final String var,final Object[][] h) {
       String result=null;
      if(textTable!=null&&requestFrom!=null) {
         result=textTable.get(new StringBuilder().append(requestFrom.getSimpleName())
               .append(KEY_SEPARATOR).append(var).toString());
      }
      if(result!=null) {
         // Replacements are literal and run in order, so text produced by an earlier pair can be
         // matched again by a later pair.
         if(h!=null)for(final Object[] h2 : h)
            result=result.replace(h2[ 0 ].toString(),h2[ 1 ].toString());
         return result;
      }
      // An unknown key yields a marker string naming the key, never null.
      return new StringBuilder().append("missing textkey! [").append(var).append("]").toString();
    }
}
