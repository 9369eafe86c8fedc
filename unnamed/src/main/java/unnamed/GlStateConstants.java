/*
 * Subclass of ClassFieldChecker that adds only named constants: byte values for states and flags,
 * int values for modes, counts and codes, and one string. Its constructor hands all five arguments
 * unchanged to the superclass.
 */
package unnamed;

public class GlStateConstants extends ClassFieldChecker {
   /**
    * These are compile-time constants, so Java copies their values into every class that uses
    * them. A changed value reaches those classes only after they are recompiled.
    */
   public static final int MODE_1 = 1;
   public static final int MODE_2 = 2;
   public static final byte STATE_0 = 0;
   public static final byte STATE_1 = 1;
   public static final byte STATE_2 = 2;
   public static final int COUNT_10 = 10;
   public static final int COUNT_1 = 1;
   public static final byte FLAG_0 = 0;
   public static final byte FLAG_1 = 1;
   /**
    * Each code constant's name repeats its own value, so renaming or changing one must keep the
    * two in step.
    */
   public static final int CODE_32774 = 32774;
   public static final int CODE_32868 = 32868;
   public static final int CODE_32870 = 32870;
   public static final int CODE_32871 = 32871;
   public static final int CODE_32872 = 32872;
   public static final int CODE_32874 = 32874;
   public static final int CODE_32876 = 32876;
   public static final int CODE_32878 = 32878;
   public static final int CODE_32879 = 32879;
   public static final int CODE_32880 = 32880;
   public static final int CODE_32917 = 32917;
   public static final int CODE_32919 = 32919;
   public static final int CODE_32921 = 32921;
   public static final int CODE_32923 = 32923;
   public static final int CODE_32925 = 32925;
   public static final int CODE_32927 = 32927;
   public static final int CODE_32929 = 32929;
   public static final int CODE_32931 = 32931;
   public static final int CODE_32933 = 32933;
   public static final int CODE_32935 = 32935;
   public static final int CODE_32937 = 32937;
   public static final int CODE_33067 = 33067;
   public static final int CODE_33068 = 33068;
   public static final int CODE_33166 = 33166;
   public static final int CODE_132767 = 132767;
   public static final int CODE_132768 = 132768;
   /**
    * Written as a Unicode escape, so the source stays plain ASCII.
    */
   public static final String KIP_SIGN = "\u20ad";

   public GlStateConstants(MainWindow mainWindow, ClientContext context, String name, ConfigNode config, NetConnection connection) {
      super(mainWindow, context, name, config, connection);
   }
}
