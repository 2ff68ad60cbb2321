/**
 * Formats a duration with a pattern: %d days, %h hours, %m minutes, %s seconds, %% a percent sign; a
 * number after ':' gets two digits. The largest unit in the pattern takes all that is left (no %d: hours
 * may exceed 23). A space-separated word whose numbers are all leading zeros (no larger unit has a value
 * yet, and that is not the smallest unit) is put in square brackets, which ScrollingText drops unless told to keep them.
 */
public class TimeFormatter {
    private static final String UNITS = "dhms";
    private static final long[] SIZES = { 86400000L, 3600000L, 60000L, 1000L };

    public static String format(long millis, String pattern) {
        long rest = Math.abs(millis);
        long[] values = new long[UNITS.length()];
        int smallest = -1;
        for (int unit = 0; unit < UNITS.length(); unit++) {
            if (pattern.indexOf("%" + UNITS.charAt(unit)) >= 0) {
                values[unit] = rest / SIZES[unit];
                rest %= SIZES[unit];
                smallest = unit;
            }
        }
        StringBuilder out = new StringBuilder(pattern.length() + 8);
        boolean leading = true;
        int wordStart = 0;
        boolean wordHasNumber = false;
        boolean wordAllLeading = true;
        for (int i = 0; i <= pattern.length(); i++) {
            char c = i < pattern.length() ? pattern.charAt(i) : ' ';
            if (c == ' ') {
                if (wordHasNumber && wordAllLeading) {
                    out.insert(wordStart, '[').append(']');
                }
                if (i < pattern.length()) out.append(c);
                wordStart = out.length();
                wordHasNumber = false;
                wordAllLeading = true;
                continue;
            }
            int unit = c == '%' && i + 1 < pattern.length() ? UNITS.indexOf(pattern.charAt(i + 1)) : -1;
            if (unit < 0) {
                out.append(c);
                if (c == '%' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '%') i++;
                continue;
            }
            i++;
            long value = values[unit];
            if (value != 0 || unit == smallest) leading = false;
            wordHasNumber = true;
            wordAllLeading &= leading;
            if (value < 10 && out.length() > 0 && out.charAt(out.length() - 1) == ':') out.append('0');
            out.append(value);
        }
        return out.toString();
    }
}
