package unnamed;

/**
 * Base class for Measurable implementations with empty default behaviour.
 */
public abstract class BaseListener implements Measurable {

    /* inherited javadoc */
    @Override
    public void apply(Sprite target) {
    }

    /* inherited javadoc */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void attach(GraphicsContext context) {
    }

    @Override
    public BaseListener clone() throws CloneNotSupportedException {
        // If super.clone throws CloneFailure, null is returned instead of a clone.
        try {
            return (BaseListener) super.clone();
        } catch (CloneFailure ex) {
            return null;
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }

}
