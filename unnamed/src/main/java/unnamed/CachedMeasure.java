package unnamed;

/**
 * Measure whose values are read from the attached source on every query.
 * The first value read is kept and returned by getMaximum().
 */
public class CachedMeasure extends BaseListener {
    
    private GraphicsContext source;
    
    private final boolean  preferFirst;
    private       double   primaryValue;
    private       Double   initialValue;
    private       double   secondaryValue;
    
    public CachedMeasure ( final boolean preferFirst ) {
        this.preferFirst = preferFirst;
    }
    
    public double getMinimum() {
        try {
            refresh();
            return primaryValue;
        } catch(final ValueException3 ex) {
            return 0;
        }
    }
    
    public double getMaximum() {
        try {
            refresh();
            // refresh throws before this line if the initial value could not be read.
            return initialValue;
        } catch(final ValueException3 ex) {
            return 0;
        }
    }
    
    public double getWeight() {
        try {
            refresh();
            return secondaryValue;
        } catch(final ValueException3 ex) {
            return 0;
        }
    }
    
    /**
     * Update cached values
     */
    private final void refresh() {
        try {
            int intVal = 
                (preferFirst ? source.getOffsetX() : source.getOffsetY()); 
            if ( initialValue == null ) {
                initialValue = (double)intVal;
            }
            primaryValue   = intVal;
            secondaryValue = intVal;
        } catch(final ValueException3 ex) {
            throw ex;
        }
    }
    
    public boolean isActive() {
        return true;
    }
    
    public boolean isValid() {
        return true;
    }
    
    public void attach(final GraphicsContext item) {
        try {
            this.source = item;
        } catch(final ValueException3 ex) {}
    }

}
