package unnamed;

import java.util.EnumSet;

/**
 * One of the user's own trade board entries: a smiley (by short id) with its amount and price, and
 * whether it is active; an inactive entry may name the reasons.
 */
public class Anchor3 {
	/** Why an entry is inactive. */
	public enum Reason {
		FEATURE, LENT
	}

	public final int shortId;
	public final int count;
	public final int kPrice;
	public final boolean active;
	/**
	 * Stored as passed, not copied, so changes the caller makes to the set show here.
	 */
	public final EnumSet<Reason> reasons;

	public Anchor3(int shortId, int count, int kPrice, boolean active) {
		// No reasons given means an empty set, never null.
		this(shortId, count, kPrice, active, EnumSet.noneOf(Reason.class));
	}

	public Anchor3(int shortId, int count, int kPrice, boolean active, EnumSet<Reason> reasons) {
		this.shortId = shortId;
		this.count = count;
		this.kPrice = kPrice;
		this.active = active;
		this.reasons = reasons;
	}

	@Override
	public String toString() {
		// Gives a form like Anchor3[12, count 3, kPrice 50, active false, [LENT]].
		return "Anchor3[" + shortId + ", count " + count + ", kPrice " + kPrice + ", active " + active + ", " + reasons + "]";
	}
}
