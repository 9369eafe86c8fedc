/*
 * Deserializes objects while letting callers map class names recorded in the stream to other class
 * names. readClassDescriptor swaps each descriptor whose name was registered through addAlias for
 * the local descriptor of the aliased class. resolveClass then loads classes through the thread
 * context class loader before falling back to the default lookup. Because aliases are consulted as
 * descriptors are read, they must be added before reading the objects that need them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AliasObjectInputStream extends ObjectInputStream {

    private final Map<String, String> aliases = new HashMap<String, String>(20);
    /**
     * Keyed by the name found in the stream and checked before the alias map, so once a name is
     * cached, a later addAlias for that name has no effect.
     */
    private final Map<String, Class<?>> classCache = new ConcurrentHashMap<String, Class<?>>(20);

    public void addAlias(String alias, String className) {

        aliases.put(alias, className);

    }

    public AliasObjectInputStream(InputStream is) throws IOException {

        super(is);
    }

    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {

        ObjectStreamClass osc = super.readClassDescriptor();

        Class<?> resolvedClass = classCache.get(osc.getName());

        if (resolvedClass != null) {

            osc = ObjectStreamClass.lookup(resolvedClass);
        }
        else {

            String alias = aliases.get(osc.getName());

            if (alias != null) {

                // A missing target class throws ClassNotFoundException out of readClassDescriptor.
                Class type = Class.forName(alias);

                classCache.put(osc.getName(), type);

                osc = ObjectStreamClass.lookup(type);
            }
        }

        return osc;
    }

    @Override
    public Class<?> resolveClass(ObjectStreamClass o) throws IOException, ClassNotFoundException {

        try {

        	// Passing false loads the class without running its static initializers.
        	return Class.forName(o.getName(), false, Thread.currentThread().getContextClassLoader());
        }
        catch (ClassNotFoundException cnfe) {

            return super.resolveClass(o);
        }
      }
}
