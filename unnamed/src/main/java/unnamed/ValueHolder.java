/*
 * Abstract Owner base that keeps one value from construction and returns it from getValue.
 */
package unnamed;

public abstract class ValueHolder implements Owner {
   private final Object value;

   public ValueHolder(Object value) {
      this.value = value;
   }

   @Override
   public Object getValue() {
      return this.value;
   }
}
