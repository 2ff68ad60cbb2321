/**
 * Formats a duration with a pattern: 'd' days, 'h' hours, 'm' minutes, 's' seconds; a run of the same
 * letter pads the number with zeros to the run's length. Text in single quotes is copied as it is ('' is
 * one quote). The largest unit in the pattern takes all that is left (no 'd': hours may exceed 23).
 */
public class TimeFormatter {
    private static final String UNITS = "dhms";
    private static final long[] SIZES = { 86400000L, 3600000L, 60000L, 1000L };

    public static String format(long millis, String pattern) {
        boolean[] used = new boolean[UNITS.length()];
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && UNITS.indexOf(c) >= 0) used[UNITS.indexOf(c)] = true;
        }
        long rest = Math.abs(millis);
        long[] values = new long[UNITS.length()];
        for (int unit = 0; unit < UNITS.length(); unit++) {
            if (used[unit]) {
                values[unit] = rest / SIZES[unit];
                rest %= SIZES[unit];
            }
        }
        StringBuilder out = new StringBuilder(pattern.length() + 8);
        quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'') {
                    out.append(c);
                    i++;
                } else quoted = !quoted;
                continue;
            }
            int unit = quoted ? -1 : UNITS.indexOf(c);
            if (unit < 0) {
                out.append(c);
                continue;
            }
            int width = 1;
            while (i + 1 < pattern.length() && pattern.charAt(i + 1) == c) {
                width++;
                i++;
            }
            String digits = String.valueOf(values[unit]);
            for (int pad = digits.length(); pad < width; pad++) out.append('0');
            out.append(digits);
        }
        return out.toString();
    }
}
