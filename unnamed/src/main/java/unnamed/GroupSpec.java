package unnamed;

import java.util.Hashtable;
import java.util.Random;

/**
 * A group of background pictures spawned over and over, such as a sea of flowers: the name of
 * the group, where its pictures lie ("pics/features/&lt;name&gt;/&lt;name&gt;_N.png", N from 1 to
 * the number of variants), their size and scale and how long each one stays. Parameters given
 * with the feature (variants, width, height, scale, animated, limit, total) replace the defaults.
 */
public class GroupSpec {
	private final String name;
	private final int variants;
	private final int itemWidth;
	private final int itemHeight;
	private final double scale;
	private final boolean animated;
	private final int limit;
	private final int totalSize;

	/**
	 * A null map or a missing key uses the default. A value that is not an integer makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public GroupSpec(String name, Hashtable<String, String> params) {
		this.name = name;
		this.variants = value(params, "variants", 5);
		this.itemWidth = value(params, "width", 80);
		this.itemHeight = value(params, "height", 80);
		// Given in percent, so 150 means 1.5.
		this.scale = value(params, "scale", 100) / 100.0;
		// Any non-zero value turns animation on; only 0 turns it off.
		this.animated = value(params, "animated", 1) != 0;
		this.limit = value(params, "limit", 1500);
		this.totalSize = value(params, "total", 8000);
	}

	private static int value(Hashtable<String, String> params, String key, int otherwise) {
		return params == null || params.get(key) == null ? otherwise : Integer.parseInt(params.get(key));
	}

	/** The lookup name of the sprite group the pictures hang in. */
	public static String getGroupId(GroupSpec spec) {
		return spec.name + "GroupID";
	}

	/** The pictures of the group, N standing for the variant. */
	public static String getImagePath(GroupSpec spec) {
		return "pics/features/" + spec.name + "/" + spec.name + "_N.png";
	}

	/** The pictures spawned later; the same as the starting ones. */
	public static String getPatternPath(GroupSpec spec) {
		return getImagePath(spec);
	}

	/** The pattern with N replaced by a random variant. */
	public static String resolvePath(GroupSpec spec, String pattern, Random random) {
		// Every capital N in the pattern is replaced, including any inside the group name itself.
		// With 5 variants, N becomes 1 to 5. With 0 variants, nextInt throws
		// IllegalArgumentException.
		return pattern.replace("N", "" + (1 + random.nextInt(spec.variants)));
	}

	/** Milliseconds until the next picture is spawned. */
	public static int getLimit(GroupSpec spec) {
		return spec.limit;
	}

	/** Milliseconds a spawned picture stays. */
	public static int getTotalSize(GroupSpec spec) {
		return spec.totalSize;
	}

	public static int getItemWidth(GroupSpec spec) {
		return spec.itemWidth;
	}

	public static int getItemHeight(GroupSpec spec) {
		return spec.itemHeight;
	}

	public static double getScale(GroupSpec spec) {
		return spec.scale;
	}

	/** Animated groups turn their pictures by a random angle. */
	public static boolean isAnimated(GroupSpec spec) {
		return spec.animated;
	}
}
