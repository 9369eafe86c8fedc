/*
 * Holds five final text fields, set either one by one or by splitting a single string on "|" and
 * taking the first five pieces, in order, as key, value, kind, owner and label.
 */
package unnamed;

import javax.annotation.Nonnull;

/**
 * Five text fields, also parsed from a single "|"-separated string.
 */

public class DelimitedRecord {

		 public final String key;
		 public final String value;
		 public final String kind;
		 public final String owner;
		 public final String label;

		 public DelimitedRecord(String key, String value, String kind, @Nonnull String owner, String label)
		 {
			 this.key    = key;
			 this.value  = value;
			 this.kind   = kind;
			 this.owner   = owner;
			 this.label   = label;
		 }		
		 public DelimitedRecord(@Nonnull String prop)
		 {
				// Fewer than five pieces throws ArrayIndexOutOfBoundsException, and extra pieces
				// are ignored. Trailing empty pieces are dropped by split, so "a|b|c|d|" also
				// fails.
				String[] parts = prop.split("\\|");
				key      = parts[0];
				value    = parts[1];
				kind     = parts[2];
				owner    = parts[3];
				label    = parts[4];
		 }
}
