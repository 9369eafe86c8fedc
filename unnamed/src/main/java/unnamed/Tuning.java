/*
 * Holds one public mutable float y, which starts at -1 until set.
 */
package unnamed;

public class Tuning {
   public float y = -1.0F;
}
