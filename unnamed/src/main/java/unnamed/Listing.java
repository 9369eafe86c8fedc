/*
 * Immutable holder of a kind, a label, a level and an enabled flag, each set once in the
 * constructor.
 */
package unnamed;

public class Listing {
   public final byte kind;
   public final String label;
   public final byte level;
   public final boolean enabled;

   public Listing(byte kind, String label, byte level, boolean enabled) {
      this.kind = kind;
      this.label = label;
      this.level = level;
      this.enabled = enabled;
   }
}
