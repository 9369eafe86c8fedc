package unnamed;

public class TypedKey {
    public static final TypedKey MINUS_ONE;
    public static final TypedKey MINUS_TWO;
    public final Smiley code;
    public final Anchor3 target;
    public int hits = 0;
    
    static {
        try {
            MINUS_ONE = new TypedKey(new Smiley(-1));
            MINUS_TWO = new TypedKey(new Smiley(-2));
        } catch (InitException ex) {
            // A failure while building the shared keys leaves the class unusable, so it is raised
            // as an Error.
            throw new Error();
        }
    }
	
	public TypedKey(Smiley code) {
		this.code = code;
		this.target = null;
	}
	
	public TypedKey(Smiley code, Anchor3 target) {
		this.code = code;
		this.target = target;
	}
	
	/**
	 * Keys are equal when their code ids match and their targets are the same object or equal;
	 * hashCode is derived from the code id only.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TypedKey) {
			TypedKey other = (TypedKey)o;
			
			if (other.code.getId() == this.code.getId()) {
				if (other.target == this.target) {
					return true;
				}
				
				if (other.target == null) {
					return false;
				}
				
				return other.target.equals(this.target);
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return Long.hashCode(code.getId());
	}
	
	public boolean hasTarget() {
		// A target with a negative short id counts as having no target.
		return target != null && target.shortId >= 0;
	}
}
