/*
 * Parses configuration from text or bytes through a ByteReader into a tree of nodes, then runs
 * registered Resolver callbacks over attributes whose keys map to numeric element ids. Resolvers
 * are registered by element name and kept in two tables, one by name and one by id, and the id
 * table is rebuilt after initialize. A resolver returning null makes the root record that id and
 * value as pending. Loaded roots that still have pending entries are held in children until
 * extractCompleted retries them. Accessors read location, size and color from named entries, and
 * most methods turn an ElementException into null or false.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ConfigNode extends ConfigElement implements Payload {

    public static ConfigNode parse(String cfgTxt) {
        try {
            ConfigNode cn = new ConfigNode();
            cn.initialize(cfgTxt);
            return cn;
        } catch (ElementException le) {
            return null;
        }
    }

    public static interface Resolver {
        public Object resolve(Object ref);
    }

    public ConfigNode() {
        // NOP
    }

    /**
     * The name must map to a numeric id in elementIds, because a null id would be rejected as a
     * Hashtable key. Registering the same name again replaces the earlier resolver.
     */
    public void addResolver(String elementName, Resolver r) {
        if (resolversById == null) {
            resolversById = new Hashtable<Integer, Resolver>();
            resolversByName = new Hashtable<String, Resolver>();
        }
        Integer id = lookupId(elementName);
        resolversById.put(id, r);
        resolversByName.put(elementName, r);
    }

    /**
     * Yields null when the name is absent, when its entry is not a Number, or when the lookup
     * throws.
     */
    private final Integer lookupId(String elementName) {
        try {
            Object elementId = elementIds.get(elementName);
            if (elementId instanceof Number) {
                return new Integer(((Number) elementId).intValue());
            }
            return null;
        } catch (ElementException le) {
            return null;
        }
    }

    private Hashtable<Integer, Resolver> resolversById;

    private Hashtable<String, Resolver> resolversByName;

    private Vector<ConfigNode> children;

    private Vector<Object> pendingRefs;

    private ConfigNode(String name) {
        super(name);
    }

    /**
     * The child shares this node's id table by reference, so resolvers added later are visible to
     * it, but it does not get the name table.
     */
    public ConfigNode createNode(String name) {
        ConfigNode es = new ConfigNode(name);
        super.initChild(es);
        es.resolversById = resolversById;
        return es;
    }

    @Override
    public synchronized void initialize(String elementName) {
        try {
            super.initialize(elementName);
            rebuildIdMap();
        } catch (ElementException le) {
            // NOP
        }
    }

    /**
     * Ids can differ after a new initialize, so the id table is rebuilt from the name table.
     * Nothing is done if no resolver was ever added.
     */
    private final void rebuildIdMap() {
        if (resolversById != null) {
            resolversById = new Hashtable<Integer, Resolver>();
            for (Enumeration enumeration = resolversByName.keys(); enumeration
                    .hasMoreElements();) {
                String name = (String) enumeration.nextElement();
                Integer id = lookupId(name);
                resolversById.put(id, resolversByName.get(name));
            }
        }
    }

    /**
     * The node is returned even when some references are still unresolved; addChild then keeps it
     * for later retries.
     */
    public ConfigNode loadFrom(String configText, int gameId) {
        try {
            ConfigNode cfg = loadFromStream(new ByteReader(configText, gameId));
            addChild(cfg);
            return cfg;
        } catch (ElementException le) {
            return null;
        }
    }

    public ConfigNode loadFromBytes(byte[] configBytes) {
        try {
            ConfigNode cfg = loadFromStream(new ByteReader(configBytes, 0));
            addChild(cfg);
            return cfg;
        } catch (ElementException le) {
            return null;
        }
    }

    public ConfigNode loadFromStream(ByteReader br) {
        try {
            ConfigNode cfg = (ConfigNode) super.readElement(br);
            resolveReferences(cfg);
            return cfg;
        } catch (ElementException le) {
            return null;
        }
    }

    /**
     * Only roots with pending references are kept, and null results from a failed load are
     * ignored.
     */
    private final void addChild(ConfigNode child) {
        if (child != null && !child.isResolved()) {
            if (children == null)
                children = new Vector<ConfigNode>();
            children.addElement(child);
        }
    }

    /**
     * Walks backwards so that removeElementAt does not shift entries that have not been visited
     * yet. Returns null when nothing is held, and an empty vector when nothing has finished.
     */
    public Vector extractCompleted() {
        if ((children == null) || (children.size() == 0))
            return null;
        Vector<ConfigNode> completed = new Vector<ConfigNode>();
        for (int A = children.size() - 1; A >= 0; A--) {
            ConfigNode check = children.elementAt(A);
            if (processPending(check)) {
                completed.addElement(check);
                children.removeElementAt(A);
            }
        }
        return completed;
    }

    private final void resolveReferences(ConfigNode cfg) {
        try {
            resolveNode(cfg, cfg);
        } catch (ElementException le) {
            // NOP
        }
    }

    /**
     * Iterates over a copy of the key set, because attrs is modified inside the loop. Keys without
     * a numeric id are skipped. Vector values are resolved element by element in place, and a null
     * scalar result removes the key.
     */
    private final void resolveNode(ConfigNode root, ConfigNode node) {
        Hashtable attrs = node.getAttributes();
        Iterator iterator = new ArrayList(attrs.keySet()).iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            Integer typeId = lookupId(key.toString());
            if (typeId != null) {
                Object val = attrs.get(key);
                if (val instanceof Vector) {
                    Vector v = (Vector) val;
                    for (int A = 0; A < v.size(); A++) {
                        Object present = v.elementAt(A);
                        v.setElementAt(resolveValue(root, typeId, present), A);
                    }
                } else {
                    val = resolveValue(root, typeId, val);
                    if (val == null) {
                        attrs.remove(key);
                    } else {
                        attrs.put(key, val);
                    }
                }
            }
        }
    }

    /**
     * Nested nodes are resolved depth-first before their own value. Both branches return val
     * unchanged; the resolver result only decides whether the pair is recorded on root.
     */
    private final Object resolveValue(ConfigNode root, Integer id, Object val) {
        if (val instanceof ConfigNode) {
            resolveNode(root, (ConfigNode) val);
        }
        Resolver r = resolversById == null ? null : resolversById
                .get(id);
        if (r == null) {
            return val;
        } else {
            Object rval = r.resolve(val);
            if (rval == null) {
                root.recordPending(id, val);
            }
            return val;
        }

    }

    /**
     * Stored flat as alternating id and value, so two failures give [id1, ref1, id2, ref2].
     */
    private final void recordPending(Integer id, Object ref) {
        if (pendingRefs == null)
            pendingRefs = new Vector<Object>();
        pendingRefs.addElement(id);
        pendingRefs.addElement(ref);
    }

    /**
     * The list is detached before the retry, so resolveValue can append the references that still
     * fail to a fresh list. Returns true once none are left, using this node's resolver table.
     */
    public boolean processPending(ConfigNode root) {
        try {
            if (!root.hasPending())
                return true;
            int A;
            final Vector refs = root.pendingRefs;
            // Cleared first; references that still fail are recorded again.
            root.pendingRefs = null;
            // Steps by two to read each id together with its value.
            for (A = 0; A < refs.size(); A += 2) {
                final Object name = refs.elementAt(A);
                Integer n;
                Object ref;
                n = (Integer) name;
                ref = refs.elementAt(A + 1);
                resolveValue(root, n, ref);
            }
            return !root.hasPending();
        } catch (ElementException le) {
            return false;
        }
    }

    public ConfigNode getChild(Object key) {
        try {
            return (ConfigNode) (super.child(key));
        } catch (ElementException le) {
            return null;
        }
    }

    public Point getChildLocation(String key) {
        try {
            ConfigNode loc = getChild(key);
            return loc == null ? null : loc.getLocation();
        } catch (ElementException le) {
            return null;
        }
    }

    /**
     * Reads the XPOS and YPOS integers. Any ElementException produces null rather than a partial
     * point.
     */
    public Point getLocation() {
        try {
            final int X = 0, Y = 1;
            int[] coord = new int[2];
            coord[X] = getInt("XPOS");
            coord[Y] = getInt("YPOS");
            return new Point(coord[X], coord[Y]);
        } catch (ElementException le) {
            return null;
        }
    }

    public Dimension getChildSize(String key) {
        ConfigNode size = getChild(key);
        return size == null ? null : size.getSize();
    }

    /**
     * Reads the WIDTH and HEIGHT integers in the same way as getLocation.
     */
    public Dimension getSize() {
        try {
            int X = 0, Y = 1;
            int[] size = new int[2];
            size[X] = getInt("WIDTH");
            size[Y] = getInt("HEIGHT");
            return new Dimension(size[X], size[Y]);
        } catch (ElementException le) {
            return null;
        }
    }

    /**
     * Return a swing compatible color object from this config node. The color
     * is taken from
     * <ol>
     * <li>a COLOR_RGB child node,
     * <li>a COLOR entry, given either as a color code or as a child node
     * (made transparent by OPACITY when TRANSPARENT_COLOR is set),
     * <li>otherwise the separate RED, GREEN and BLUE values.
     * </ol>
     */
    public Color getColor() {

        // Check if color is given by a nested or a single entry
        if (has("COLOR_RGB")) {
            return getChild("COLOR_RGB").getColor();
        } else if (has("COLOR")) {
            Color c;
            if (content.get("COLOR") instanceof String) {
                 // A color code returns at once, so TRANSPARENT_COLOR applies only when COLOR is a
                 // child node.
                 return AppletUtils.colorFromCode(getString("COLOR"));
            } else {
                c = getChild("COLOR").getColor();
            }
            if (getFlag("TRANSPARENT_COLOR")) {
                 // Alpha is the inverse of the low byte of OPACITY: an OPACITY of 0x40 gives alpha
                 // 0xbf, and 0xff makes the color fully transparent.
                 int alpha = 0xff - (getIntValue("OPACITY") & 0xff);
                 return new Color(c.getRed(), c.getGreen(), c.getBlue(),
                         alpha);
            }
            return c;
        } else {
            // Else, check for individual components
            int red = 0xff & getIntValue("RED");
            int green = 0xff & getIntValue("GREEN");
            int blue = 0xff & getIntValue("BLUE");
            return new Color(red, green, blue);
        }
    }

    public boolean isResolved() {
        return !hasPending();
    }

    private final boolean hasPending() {
        try {
            return (pendingRefs != null) && (pendingRefs.size() > 0);
        } catch (ElementException le) {
            return false;
        }
    }

    @Override
    public Object getBody() {
        return getValue();
    }

    /**
     * Builds a map from the argument's KEY_VALUE entries rather than from this node. When a KEY
     * repeats, the later entry wins.
     */
    public Hashtable toHashtable(ConfigElement antenna) {
        Hashtable ht = new Hashtable();
        Vector kv = antenna.getAll("KEY_VALUE");
        for (int A = 0; A < kv.size(); A++) {
            ConfigElement elem = (ConfigElement) kv.elementAt(A);
            String key = elem.getString("KEY");
            String keyValue = elem.getString("VALUE");
            ht.put(key, keyValue);
        }
        return ht;
    }

    @Override
    public String toString() {
        try {
            return content.toString();
        } catch (ElementException le) {
            return null;
        }
    }

    /**
     * The overrides below route ConfigElement lookups, reads and element creation to the
     * ConfigNode versions, so callers get ConfigNode instances and loaded trees go through
     * reference resolution.
     */
    @Override
    public ConfigElement child(Object key) {
        try {
            return getChild(key);
        } catch (ElementException le) {
            return null;
        }
    }

    @Override
    public ConfigElement readElement(ByteReader br) {
        try {
            return loadFromStream(br);
        } catch (ElementException le) {
            return null;
        }
    }

    @Override
    public ConfigElement readBytes(byte[] b) {
        try {
            return loadFromBytes(b);
        } catch (ElementException le) {
            return null;
        }
    }

    @Override
    public ConfigElement readText(String configText, int gameId) {
        try {
            return loadFrom(configText, gameId);
        } catch (ElementException le) {
            return null;
        }
    }

    @Override
    public ConfigElement newElement(String name) {
        try {
            return createNode(name);
        } catch (ElementException le) {
            return null;
        }
    }
}
