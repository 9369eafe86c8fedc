package unnamed;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Checks the listed classes for public constants that have the same value.
 * Putting them in a HashMap keyed by the constant value would cause a
 * collision and one of the fields would not appear in the map.
 * This class is to check that it's not the case.
 */
public class ClassFieldChecker {

    public static final int MIN_KEY_CODE = -32769;
    public static final int KEY_CODE_U = 32790;
    public static final int KEY_CODE_V = 32791;
    public static final int KEY_CODE_H = 32773;
    public static final int KEY_CODE_C = 0x8004;
    public static final int KEY_CODE_X = 32775;
    public static final int KEY_CODE_Y = 32881;
    public static final int KEY_CODE_Q = 32882;
    public static final int KEY_CODE_Z = 32769;
    public static final int KEY_CODE_J = 32778;
    public static final int KEY_CODE_A = 32770;
    public static final int KEY_CODE_B = 32776;
    public static final int KEY_CODE_L = 32787;
    public static final int KEY_CODE_E = 32788;
    public static final int KEY_CODE_D = 32789;
    public static final int KEY_CODE_G = 32887;
    public static final int KEY_CODE_R = 32888;
    public static final int KEY_CODE_I = 32889;
    public static final int KEY_CODE_M = 32890;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_THREE_S = 3;
    public static final int MODE_THREE_F = 3;

    public static final int DEFAULT_TIMEOUT = 50000;
    public static final int MODE_TWO = 2;

    public static final int LONG_TIMEOUT = 60000;

    public static final int LIMIT_ZS = 49000;

    public static final int LIMIT_HR = 32967;

    public static final int LIMIT_SI = 42767;

    public static final int MODE_NN = 0;

    public static final int MODE_GI = 2;

    /*
    ===========================================================
        Instance variables
    ===========================================================
    */
    /** The owning context */
    private final MainWindow owner;

    /** The game context */
    private final ClientContext sink;

    /** The trimmed path, empty if none was given */
    private final String path;

    /** The listener */
    private final ConfigNode listener;

    /** The action handler */
    private final NetConnection handler;

    /*
    ===========================================================
        Constructors and their helpers
    ===========================================================
    */
    /**
     * Creates a new instance of ClassFieldChecker
     * @param owner the owning context
     * @param sink the game context
     * @param path  the path, trimmed; null is stored as empty string
     * @param l     the listener
     * @param handler the action handler
     */
    public ClassFieldChecker(final MainWindow owner, final ClientContext sink, final String path,
            final ConfigNode l, final NetConnection handler) {
        super();
        this.owner = owner;
        this.sink = sink;
        // A null path is stored as the empty string and any other path is trimmed, so path() never
        // returns null.
        this.path = (path == null ? "" : path.trim());
        this.listener = l;
        this.handler = handler;
    }

    /*
    ===========================================================
        Method definitions
    ===========================================================
    */
    /**
     * Returns the owning context
     * @return the owning context
     */
    public MainWindow owner() {
        return this.owner;
    }

    /**
     * Returns the game context
     * @return the game context
     */
    public ClientContext sink() {
        return this.sink;
    }

    /**
     * Returns the trimmed path, empty if none was given
     * @return the trimmed path, empty if none was given
     */
    public String path() {
        return this.path;
    }

    /**
     * Returns the listener
     * @return the listener
     */
    public ConfigNode listener() {
        return this.listener;
    }

    /**
     * Returns the action handler
     * @return the action handler
     */
    public NetConnection handler() {
        return this.handler;
    }

    /**
     * Checks the public fields of the listed classes for equal values
     * and prints every collision found
     * @param args the command-line parameters
     */
    public static void checkClasses(final String[] args) {
        System.out.println("start");
        final List<String> classNames = new ArrayList<String>();
        classNames.add("ani.base.BaseFrameData.class");
        classNames.add("poker.PokerFrameData.class");
        for (int i = 0; i < classNames.size(); i++) {
            // get path for next class
            final String rawName = classNames.get(i).toString();
            // Entries that do not end in ".class" are skipped without a message.
            if (rawName.endsWith(".class")) {
                // system-specific name to full name
                String className = rawName.replace("/", "\\");
                className = className.replace(".\\bin\\classes\\", "");
                className = className.replace("\\", ".");
                className = className.replace(".class", "");
                System.out.println("checking: " + className);
                try {
                    // get Class instance
                    final Class c = Class.forName(className);
                    // Interfaces are skipped, since they cannot be instantiated below.
                    if (!c.isInterface()) {
                        // class is no interface
                        final Field[] fields = c.getFields();
                        // invoke an instance -> load the class
                        @SuppressWarnings("unchecked")
                        final Constructor[] ctors = c.getConstructors();
                        // Creating an instance forces the class to be initialized before its
                        // fields are read.
                        if (ctors.length == 0) {
                            // default constructor
                            c.newInstance();
                        } else {
                            // use the first construct and provide null parameters
                            int currentParameterCount = ctors[0].getParameterTypes().length;
                            // Each argument is passed as null, so a constructor that takes
                            // primitive parameters fails here. The exception is caught by the
                            // outer handler and that class is then skipped.
                            ctors[0].newInstance(new Object[currentParameterCount]);
                        }
                        // a map to put values in to find collisions
                        final HashMap hmap = new HashMap();
                        // for all fields of the class
                        for (int k = 0; k < fields.length; k++) {
                            // A failure on one field is printed and the loop moves on to the next
                            // field.
                            try {
                                // skip special fields
                                if (!fields[k].getName().startsWith("Z_INDEX")
                                        && !fields[k].getName().startsWith("TEXT_LABEL_STATE")
                                        // skip byte fields
                                        && fields[k].getType() != byte.class) {
                                    // get(null) reads a static field, so an instance field throws
                                    // here and is reported through the handler below.
                                    fields[k].setAccessible(true);
                                    // put the value in the map
                                    final Object value = fields[k].get(null);
                                    // put returns the name already stored under an equal value.
                                    // Equal values across boxed types do not match, so an Integer
                                    // 3 and a Long 3 are not reported.
                                    final Object v = hmap.put(value, fields[k].getName());
                                    if (v != null) {
                                        // Every extra field with an already seen value is printed.
                                        // For example MODE_THREE_F clashes with MODE_THREE_S,
                                        // since both are 3.
                                        System.out.println("Collision of values: "
                                                + fields[k].getName() + " == " + v.toString());
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A class that cannot be found or instantiated is reported, and checking
                    // continues with the next name.
                    ex.printStackTrace();
                }
            }
        }
    }
}
