package unnamed;

/**
 * Formats a duration in milliseconds by a pattern: d, H, m and s stand for days, hours, minutes
 * and seconds (each unit takes what the larger units present leave over), text in single quotes
 * is copied as it is, and every other character too.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(long millis, String pattern) {
        // For 90061000 ms, "d'd' H:m:s" gives "1d 1:1:1"; values are not zero-padded.
        long[] unitMillis = {86400000L, 3600000L, 60000L, 1000L};
        String units = "dHms";
        long rest = millis;
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int unit = units.indexOf(c);
            if (c == '\'') {
                quoted = !quoted;
            } else if (quoted || unit < 0) {
                out.append(c);
            } else {
                // Units left out of the pattern fold into smaller ones: "m:s" with 3661000 ms
                // gives "61:1".
                out.append(rest / unitMillis[unit]);
                rest %= unitMillis[unit];
            }
        }
        return out.toString();
    }
}
