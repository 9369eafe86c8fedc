package unnamed;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * An element of the generic protocol: a named message (or a part of one) with its fields.
 * <p>
 * A protocol definition text names every element and gives its structure:
 * {@code hash;firstId;NAME;NAME;...;;struct;;struct;;...;;:;GROUP;CONST;CONST;;...;}
 * The names get the ids firstId, firstId+1, ...; struct i lists what name i holds, as ids separated
 * by ';'. Ids below firstId are value types (1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 float,
 * 7 double, 8 char, 9 string, 10 bytes); "11;id;12" is a list of id. A name whose struct is a single
 * value type is a plain field, any other name a nested element. After ':' come the constant groups,
 * each a group name followed by its constant names, which are worth 0, 1, 2, ... in that order.
 * <p>
 * On the wire (big-endian, as {@link ByteReader} reads it) an element is its id in two bytes and
 * then its body: for each entry of its struct, a plain field or nested element as a presence byte
 * (1 present, 0 absent) and the value or body, a list as a two-byte count and the items.
 */
public abstract class ConfigElement {
    /**
     * A struct entry 11 opens a list and is followed by the item id and a closing 12.
     */
    private static final int LIST_START = 11, LIST_END = 12;

    /** The parsed definition, shared by every element made from the same root. */
    private static final class Definition {
        String hash;
        int firstId;
        final List<String> names = new ArrayList<String>();
        final List<int[]> structs = new ArrayList<int[]>();
        final Hashtable<String, List<String>> constants = new Hashtable<String, List<String>>();
    }

    private Definition definition;
    protected Hashtable<Object, Integer> elementIds = new Hashtable<Object, Integer>();
    private String name;
    /**
     * Values are single items, nested ConfigElements, or Vectors for lists; Hashtable allows no
     * null values, which is why put removes on null.
     */
    protected final Hashtable content = new Hashtable();
    /** The names of the fields present. */
    public final Set keys = content.keySet();
    /** The bytes of the last {@link #encode} of this element. */
    public byte[] payload;

    public ConfigElement() {
    }

    public ConfigElement(String name) {
        this.name = name;
    }

    public abstract ConfigElement newElement(String name);

    public abstract ConfigElement readBytes(byte[] b);

    public abstract ConfigElement readText(String configText, int position);

    /** Reads the protocol definition; elements made afterwards use it. */
    public synchronized void initialize(String definitionText) {
        Definition d = new Definition();
        // The -1 limit keeps trailing empty tokens, which end the last struct or group; without it
        // the final terminators would be dropped.
        String[] t = definitionText.split(";", -1);
        d.hash = t[0];
        d.firstId = Integer.parseInt(t[1]);
        int i = 2;
        while (!t[i].isEmpty()) {
            d.names.add(t[i++]);
        }
        i++;
        List<Integer> struct = new ArrayList<Integer>();
        // Each empty token closes one struct, in name order, so two in a row give a name with no
        // fields; ':' is only taken at a struct boundary.
        for (; i < t.length && !(struct.isEmpty() && t[i].startsWith(":")); i++) {
            if (t[i].isEmpty()) {
                d.structs.add(toArray(struct));
                struct.clear();
            } else {
                struct.add(Integer.valueOf(t[i]));
            }
        }
        List<String> group = new ArrayList<String>();
        // ";:;GROUP;CONST;…" names its groups; in ";:CONST;…" the groups belong in turn to the enum fields (struct 0)
        boolean named = i < t.length && ":".equals(t[i]);
        // The ':' is cut off: a bare ":" token becomes empty and is skipped, while ":CONST" leaves
        // CONST as the first constant.
        if (i < t.length) {
            t[i] = t[i].substring(1);
        }
        i += named ? 1 : 0;
        for (int field = 0; i < t.length; i++) {
            if (!t[i].isEmpty()) {
                group.add(t[i]);
            } else if (group.isEmpty()) {
                break;
            } else {
                // Unnamed groups go, in order, to the fields whose struct is exactly {0}, each
                // such field used once.
                while (!named && !java.util.Arrays.equals(d.structs.get(field), new int[] {0})) {
                    field++;
                }
                if (!named) {
                    group.add(0, d.names.get(field++));
                }
                // The first entry is the group name and each constant's value is its index in the
                // rest; a repeated group name replaces the earlier one.
                d.constants.put(group.get(0), new ArrayList<String>(group.subList(1, group.size())));
                group.clear();
            }
        }
        Hashtable<Object, Integer> ids = new Hashtable<Object, Integer>();
        for (int n = 0; n < d.names.size(); n++) {
            // E.g. firstId 20 gives the third name id 22; a repeated name keeps the later id.
            ids.put(d.names.get(n), Integer.valueOf(d.firstId + n));
        }
        // Both fields are replaced by new objects at the end, so children set up earlier by
        // initChild keep the old definition.
        definition = d;
        elementIds = ids;
    }

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int k = 0; k < a.length; k++) {
            a[k] = list.get(k).intValue();
        }
        return a;
    }

    /** Gives a new element this element's definition. */
    public void initChild(ConfigElement child) {
        child.definition = definition;
        child.elementIds = elementIds;
    }

    public String getProtocolHash() {
        return definition.hash;
    }

    public void setProtocol(String definitionText) {
        initialize(definitionText);
    }

    // ----- encoding

    public byte[] encode(ConfigNode node) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The node's name picks the id; a name outside the protocol throws
            // IllegalStateException before anything is written.
            int id = idOf(node.getValue());
            out.writeShort(id);
            writeBody(out, node, id);
        } catch (IOException e) {
            // Writes into a ByteArrayOutputStream do not fail, so this only turns the declared
            // IOException into an unchecked one.
            throw new IllegalStateException(e);
        }
        // The bytes are stored on the node being encoded, not on this element.
        node.payload = bytes.toByteArray();
        return node.payload;
    }

    /** The encoded bytes of node as a String of one char per byte. */
    public String serialize(ConfigNode node) {
        byte[] b = encode(node);
        StringBuilder s = new StringBuilder(b.length);
        for (byte x : b) {
            // Masked to 0..255, so byte -1 becomes char 255 rather than 65535.
            s.append((char) (x & 0xff));
        }
        return s.toString();
    }

    public ConfigNode decode(byte[] frame) {
        return (ConfigNode) readBytes(frame);
    }

    private int idOf(Object elementName) {
        Integer id = elementIds.get(elementName);
        if (id == null) {
            throw new IllegalStateException("element not in the protocol: " + elementName);
        }
        return id.intValue();
    }

    private int[] structOf(int id) {
        return definition.structs.get(id - definition.firstId);
    }

    /** The value type of a plain field, or 0 for a nested element. */
    private int valueType(int id) {
        // E.g. struct {9} is a string field, {0} a byte, and {4, 9} or a list a nested element.
        int[] s = structOf(id);
        // an enum field (type 0) is sent as the byte of its constant
        return s.length == 1 && s[0] < definition.firstId && s[0] != LIST_START ? (s[0] == 0 ? 2 : s[0]) : 0;
    }

    private void writeBody(DataOutputStream out, ConfigElement e, int id) throws IOException {
        int[] s = structOf(id);
        for (int k = 0; k < s.length; k++) {
            if (s[k] == LIST_START) {
                // k moves to the item id, then to the closing 12, which the loop increment steps
                // past.
                int item = s[++k];
                k++;
                Object v = e.content.get(definition.names.get(item - definition.firstId));
                // An absent field is written as an empty list and a single value as a list of one.
                Vector items = v == null ? new Vector() : v instanceof Vector ? (Vector) v : new Vector(List.of(v));
                out.writeShort(items.size());
                for (Object x : items) {
                    writeItem(out, x, item);
                }
            } else if (s[k] < definition.firstId) {
                // A value-type entry stands for the element's own value, kept under its own name;
                // readBody stores it the same way.
                writePresent(out, first(e.content.get(e.name)), id);
            } else {
                // first() sends only the first item of a Vector here, and an empty Vector counts
                // as absent.
                writePresent(out, first(e.content.get(definition.names.get(s[k] - definition.firstId))), s[k]);
            }
        }
    }

    private void writePresent(DataOutputStream out, Object v, int id) throws IOException {
        out.writeBoolean(v != null);
        if (v != null) {
            writeItem(out, v, id);
        }
    }

    private void writeItem(DataOutputStream out, Object v, int id) throws IOException {
        int type = valueType(id);
        if (type == 0) {
            writeBody(out, (ConfigElement) v, id);
            return;
        }
        switch (type) {
            case 1: out.writeBoolean(v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() != 0); break;
            // byteValue keeps the low 8 bits, e.g. 300 is written as 44.
            case 2: out.writeByte(((Number) v).byteValue()); break;
            case 3: out.writeShort(((Number) v).shortValue()); break;
            case 4: out.writeInt(((Number) v).intValue()); break;
            case 5: out.writeLong(((Number) v).longValue()); break;
            case 6: out.writeFloat(((Number) v).floatValue()); break;
            case 7: out.writeDouble(((Number) v).doubleValue()); break;
            case 8: out.writeChar(v instanceof Character ? (Character) v : v.toString().charAt(0)); break;
            // writeUTF writes a two-byte length, so text over 65535 encoded bytes throws and
            // surfaces as IllegalStateException.
            case 9: out.writeUTF(v.toString()); break;
            default:
                // Type 10, and any other type not handled above, is a two-byte length then the raw
                // bytes.
                byte[] b = (byte[]) v;
                out.writeShort(b.length);
                out.write(b);
        }
    }

    // ----- decoding

    public ConfigElement readElement(ByteReader in) {
        // Read unsigned to match writeShort, so ids above 32767 come back positive.
        int id = in.readUnsignedShort();
        ConfigElement e = newElement(definition.names.get(id - definition.firstId));
        readBody(in, e, id);
        return e;
    }

    private void readBody(ByteReader in, ConfigElement e, int id) {
        int[] s = structOf(id);
        for (int k = 0; k < s.length; k++) {
            if (s[k] == LIST_START) {
                int item = s[++k];
                k++;
                Vector items = new Vector();
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    items.addElement(readItem(in, item));
                }
                // A decoded list is always stored, even with no items, so has() is true for it; an
                // absent plain field leaves no key.
                e.content.put(definition.names.get(item - definition.firstId), items);
            } else {
                int field = s[k] < definition.firstId ? id : s[k];
                if (in.readBoolean()) {
                    e.content.put(definition.names.get(field - definition.firstId), readItem(in, field));
                }
            }
        }
    }

    private Object readItem(ByteReader in, int id) {
        switch (valueType(id)) {
            case 0:
                ConfigElement child = newElement(definition.names.get(id - definition.firstId));
                readBody(in, child, id);
                return child;
            case 1: return Boolean.valueOf(in.readBoolean());
            case 2: return Byte.valueOf(in.readByte());
            case 3: return Short.valueOf(in.readShort());
            case 4: return Integer.valueOf(in.readInt());
            case 5: return Long.valueOf(in.readLong());
            case 6: return Float.valueOf(in.readFloat());
            case 7: return Double.valueOf(in.readDouble());
            case 8: return Character.valueOf(in.readChar());
            case 9: return in.readUTF();
            default:
                byte[] b = new byte[in.readUnsignedShort()];
                in.readFully(b);
                return b;
        }
    }

    // ----- the element itself

    /** The element's name, which for a message is its type. */
    public String getValue() {
        return name;
    }

    public String getName() { return name; }
    public String getType() { return name; }
    public String getText() { return name; }
    public String getCommand() { return name; }
    public String getMessageType() { return name; }
    public String getNodeName() { return name; }

    public boolean isType(String type) {
        return type.equals(name);
    }

    public boolean isCommand(String type) { return isType(type); }
    public boolean isNamed(String type) { return isType(type); }
    public boolean isFor(String type) { return isType(type); }
    public boolean matches(String type) { return isType(type); }
    public boolean contains(String type) { return isType(type); }
    public boolean hasMessage(String type) { return isType(type); }
    public boolean hasFlag(String type) { return isType(type); }

    public String describe() {
        return name + content;
    }

    public ConfigNode createChild(String elementName) {
        return (ConfigNode) newElement(elementName);
    }

    public ConfigNode createMessage(String elementName) {
        return (ConfigNode) newElement(elementName);
    }

    // ----- reading fields

    public Hashtable getAttributes() {
        return content;
    }

    public boolean has(String key) {
        return content.containsKey(key);
    }

    public boolean hasKey(String key) { return has(key); }
    public boolean hasParam(String key) { return has(key); }
    public boolean hasChild(String key) { return has(key); }

    /** A single value; of a list, its first item. */
    private static Object first(Object v) {
        if (v instanceof Vector) {
            Vector list = (Vector) v;
            return list.isEmpty() ? null : list.firstElement();
        }
        return v;
    }

    private Number number(String key) {
        Object v = first(content.get(key));
        if (v instanceof Boolean) {
            return Integer.valueOf((Boolean) v ? 1 : 0);
        }
        // An absent field reads as 0 and a Character as its code; any other non-Number value, a
        // String included, fails the cast.
        return v instanceof Character ? Integer.valueOf((Character) v) : v == null ? Integer.valueOf(0) : (Number) v;
    }

    public ConfigElement child(Object key) {
        Object v = first(content.get(key));
        return v instanceof ConfigElement ? (ConfigElement) v : null;
    }

    public String getString(String key) {
        Object v = first(content.get(key));
        return v == null ? null : v.toString();
    }

    public String getStringValue(String key) { return getString(key); }
    public String getValue(String key) { return getString(key); }
    public String getAttribute(String key) { return getString(key); }
    public String lookup(String key) { return getString(key); }

    public boolean valueEquals(String key, String value) {
        // An absent field gives false; value itself must not be null.
        return value.equals(getString(key));
    }

    public int getInt(String key) { return number(key).intValue(); }
    public int getIntValue(String key) { return getInt(key); }
    public byte getByte(String key) { return number(key).byteValue(); }
    public byte getByteValue(String key) { return getByte(key); }
    public byte getEnumValue(String key) { return getByte(key); }
    public short getShort(String key) { return number(key).shortValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public float getNumber(String key) { return getFloat(key); }

    public boolean getBoolean(String key) {
        return number(key).intValue() != 0;
    }

    public boolean getFlag(String key) { return getBoolean(key); }
    public boolean isFlagged(String key) { return getBoolean(key); }

    public boolean getBooleanOrDefault(String key, boolean otherwise) {
        // A present key with an empty list reads as false, not the default, because has() only
        // checks the key.
        return has(key) ? getBoolean(key) : otherwise;
    }

    public boolean getOptionalBoolean(String key, boolean otherwise) {
        return getBooleanOrDefault(key, otherwise);
    }

    public Dimension getDimension(String key) {
        // Works only when this element is a ConfigNode; otherwise the cast throws.
        return ((ConfigNode) this).getChildSize(key);
    }

    public java.awt.Color toColor() {
        return ((ConfigNode) this).getColor();
    }

    /** All values of a list field; a single value gives a list of one, an absent field an empty list. */
    public Vector getAll(String key) {
        Object v = content.get(key);
        if (v instanceof Vector) {
            // The stored Vector itself is returned, so changes to it change the field; the new
            // Vector below is not stored.
            return (Vector) v;
        }
        Vector list = new Vector();
        if (v != null) {
            list.addElement(v);
        }
        return list;
    }

    public Vector getList(String key) { return getAll(key); }
    public Vector getVector(String key) { return getAll(key); }
    public Vector getValues(String key) { return getAll(key); }
    public Vector getChildren(String key) { return getAll(key); }
    public Vector getNodes(String key) { return getAll(key); }

    /** The value of the field as a constant of a constant group, or null if absent. */
    public Byte getConstant(String key) {
        return has(key) ? Byte.valueOf(getByte(key)) : null;
    }

    /** The value of a constant of the definition, or null if the group has no such constant. */
    public Byte getConstant(String group, String constant) {
        List<String> names = definition.constants.get(group);
        int index = names == null ? -1 : names.indexOf(constant);
        // The index is cast to a byte, e.g. index 200 becomes -56.
        return index < 0 ? null : Byte.valueOf((byte) index);
    }

    public Byte lookupEnumValue(String group, String constant) {
        return getConstant(group, constant);
    }

    public Byte lookupValue(String group, String constant) {
        return getConstant(group, constant);
    }

    /** A field holding an enum constant, by name or by ordinal; null if absent. */
    public <T extends Enum<T>> T getTyped(String key, Class<T> type) {
        Object v = first(content.get(key));
        if (v == null) {
            return null;
        }
        // A number is used as the ordinal, and one out of range throws; a name unknown to the enum
        // throws IllegalArgumentException.
        return v instanceof Number ? type.getEnumConstants()[((Number) v).intValue()] : Enum.valueOf(type, v.toString());
    }

    /** The enum constants named by the items of a list field. */
    public <T extends Enum<T>> EnumSet<T> getEnumSet(String key, Class<T> type) {
        EnumSet<T> set = EnumSet.noneOf(type);
        for (Object v : getAll(key)) {
            set.add(v instanceof Number ? type.getEnumConstants()[((Number) v).intValue()] : Enum.valueOf(type, v.toString()));
        }
        return set;
    }

    // ----- writing fields

    /** Sets a field; null removes it. */
    public void put(String key, Object value) {
        if (value == null) {
            content.remove(key);
        } else {
            content.put(key, value);
        }
    }

    public void putString(String key, Object value) { put(key, value); }
    public void setString(String key, Object value) { put(key, value); }
    public void putValue(String key, Object value) { put(key, value); }
    public void setValue(String key, Object value) { put(key, value); }
    public void setField(String key, Object value) { put(key, value); }
    public void setParam(String key, Object value) { put(key, value); }
    public void setAttribute(String key, Object value) { put(key, value); }
    public void putChild(String key, Object value) { put(key, value); }
    public void setChild(String key, Object value) { put(key, value); }
    public void setNode(String key, Object value) { put(key, value); }
    public void putBoolean(String key, boolean value) { put(key, Boolean.valueOf(value)); }
    public void setBoolean(String key, boolean value) { put(key, Boolean.valueOf(value)); }
    public void putByte(String key, byte value) { put(key, Byte.valueOf(value)); }
    public void putShort(String key, short value) { put(key, Short.valueOf(value)); }
    public void setShort(String key, short value) { put(key, Short.valueOf(value)); }
    public void putInt(String key, int value) { put(key, Integer.valueOf(value)); }
    public void setInt(String key, int value) { put(key, Integer.valueOf(value)); }
    public void putIntData(String key, int value) { put(key, Integer.valueOf(value)); }
    public void putData(String key, int value) { put(key, Integer.valueOf(value)); }
    public void putNumber(String key, int value) { put(key, Integer.valueOf(value)); }
    public void setNumber(String key, int value) { put(key, Integer.valueOf(value)); }
    public void putLong(String key, long value) { put(key, Long.valueOf(value)); }
    public void setLong(String key, long value) { put(key, Long.valueOf(value)); }
    public void putFloat(String key, float value) { put(key, Float.valueOf(value)); }

    /** Appends an item to a list field. */
    public void add(String key, Object value) {
        Vector list = getAll(key);
        list.addElement(value);
        // Stored back because getAll's fresh Vector for an absent or single value is not kept; a
        // single value thus becomes a two-item list.
        content.put(key, list);
    }

    public void addValue(String key, Object value) { add(key, value); }
    public void addAttribute(String key, Object value) { add(key, value); }
    public void addShort(String key, Object value) { add(key, value); }
    public void addInt(String key, Object value) { add(key, value); }
}
