/*
 * Boolean holder with an on switch. While it is disabled, isValid is false whatever the superclass
 * reports, and copies keep the switch state.
 */
package unnamed;

public class ToggleableFlags extends SingleBooleanHolder {
   private boolean enabled = true;

   public ToggleableFlags(boolean[] values) {
      super(values);
   }

   public ToggleableFlags(ToggleableFlags other) {
      super(other.values);
      this.enabled = other.enabled;
   }

   public void setDisabled(boolean disabled) {
      this.enabled = !disabled;
   }

   @Override
   public boolean isValid() {
      return this.enabled && super.isValid();
   }
}
