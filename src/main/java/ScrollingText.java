/*
 * Renders a live countdown, or count-up, as a row of segments, each showing one separator-split
 * token of the formatted time. load reads the offset, display text, format pattern and flags from
 * a Hashtable and fixes the start time; createSegments then sizes the row from the pattern and,
 * for a forward countdown, the text, which replaces the timer once it expires. Each Segment's draw
 * recomputes its token, resizes itself, paints it plain or outlined, and schedules the next
 * repaint near the next second boundary.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ScrollingText {
    public final class Segment {
        /**
         * Position of this segment's token within the split time string or text.
         */
        private final int index;
        private int width, height;

        private Segment(int i) {
            index = i;
        }

        public void draw(Graphics2D g, int x, int y) {
            g.setColor(color);
            g.setFont(font);
            boolean last = false;
            String s = text;
            // Milliseconds left until startTime + offset; reverse mode negates it so it grows as
            // time passes.
            long remaining = (startTime + offset) - AppletHost.currentMillis();
            if (reverse) remaining = -remaining;
            // Reverse mode always shows the timer; a forward one shows it only until zero, then
            // falls back to the text split the same way.
            if (reverse || remaining >= 0L) {
                String[] tokens = TimeFormatter.format(remaining, pattern)
                    .split(StringTable.lookup(2299));
                // A segment past the last token gets null and shrinks to zero size.
                if (index < tokens.length) {
                    String token = tokens[index];
                    last = index == tokens.length - 1;
                    // Three regex passes tidy the token: a removal skipped when keepLeadingZeros
                    // is set, a second removal always applied, and, when trimmed, a replacement by
                    // the separator followed by trim.
                    if (!keepLeadingZeros)
                        token = token.replaceAll(StringTable.lookup(31316), "");
                    s = token.replaceAll(StringTable.lookup(31330), "");
                    if (trimmed)
                        s = s.replaceAll(StringTable.lookup(31337),
                            StringTable.lookup(2299)).trim();
                } else s = null;
            } else if (s != null && !"".equals(s)) {
                String[] tokens = s.split(StringTable.lookup(2299));
                if (index < tokens.length) {
                    s = tokens[index];
                    last = index == tokens.length - 1;
                } else s = null;
            }
            if (s != null && !"".equals(s)) {
                // Width includes a trailing separator except on the last token, so adjacent
                // segments keep their spacing.
                setSize(metrics
                        .stringWidth(new StringBuilder(String.valueOf(s))
                            .append(last ? "" : StringTable.lookup(2299))
                            .toString()),
                    metrics.getHeight());
                // The outlined style prefixes the text and passes the colour and its inverse to
                // OutlinedText.
                if (useEffects)
                    OutlinedText.drawText(g, 1.0F,
                        new StringBuilder(StringTable.lookup(31340)).append(s).toString(), x,
                        y + metrics.getAscent(), 1, font.getSize(),
                        font.isBold(), false, color, GridPanel.invertColor(color));
                else g.drawString(s, x, y + metrics.getAscent());
                // Repaints are timed to land just after the displayed second changes, and a delay
                // under 10 ms gets a full second added; e.g. remaining -2300 gives (2300 + 5) %
                // 1000 = 305.
                if (reverse) {
                    if (remaining <= 0L) {
                        int delay = (int) (((-remaining) + 5L) % 1000L);
                        if (delay < 10) delay += 1000;
                        layer.scheduleRepaint(delay);
                    } else {
                        // E.g. remaining 2300 gives 1000 - 2305 % 1000 = 695, so the next draw
                        // comes at 2995.
                        int delay = (int) (1000L - (remaining + 5L) % 1000L);
                        if (delay < 10) delay += 1000;
                        layer.scheduleRepaint(delay);
                    }
                } else if (remaining > 0L) {
                    // A forward countdown stops scheduling once it reaches zero; e.g. 2300 ms left
                    // gives (2300 - 5) % 1000 = 295, so the next draw sees 2005.
                    int delay = (int) ((remaining - 5L) % 1000L);
                    if (delay < 10) delay += 1000;
                    layer.scheduleRepaint(delay);
                }
            } else setSize(0, 0);
            if (layer.isCentered()) g.drawRect(x, y, width, height);
        }

        public void setSize(int w, int h) {
            // Only a real size change marks the layer dirty, so redraws at an unchanged size leave
            // it clean.
            boolean changed = width != w || height != h;
            width = w;
            height = h;
            if (changed) layer.markDirty();
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    private AppletHost app;
    private GridPanel.ComponentLayer layer;
    private Font font;
    private Color color;
    private FontMetrics metrics;
    private boolean useEffects;
    private long startTime, offset;
    private String pattern, text;
    /**
     * Maps preset names to pattern strings; load resolves a pattern name through it and otherwise
     * uses the value as the pattern itself.
     */
    private static final Map presets;
    /**
     * trimmed starts true and load never changes it.
     */
    private boolean keepLeadingZeros = false, reverse = false, trimmed = true;

    public ScrollingText(AppletHost client, GridPanel.ComponentLayer component,
        Font font, Color color, boolean useEffects) {
        app = client;
        layer = component;
        this.useEffects = useEffects;
        setFont(font);
        this.color = color;
        // Initial pattern is one of two presets, chosen by whether the client variant is 1; load
        // may replace it.
        pattern = (String) presets.get(client.getVariant() == 1
            ? StringTable.lookup(31584) : StringTable.lookup(31587));
    }

    public void setFont(Font font) {
        // Caches metrics for the new font; draw uses them for segment size and the baseline.
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(this.font = font);
    }

    static {
        presets = new HashMap();
        presets.put(StringTable.lookup(31587), StringTable.lookup(31590));
        presets.put(StringTable.lookup(31618), StringTable.lookup(31625));
        presets.put(StringTable.lookup(31646), StringTable.lookup(31653));
        presets.put(StringTable.lookup(31688), StringTable.lookup(31696));
        presets.put(StringTable.lookup(31584), StringTable.lookup(31744));
        presets.put(StringTable.lookup(31770), StringTable.lookup(31777));
        presets.put(StringTable.lookup(31796), StringTable.lookup(31803));
        presets.put(StringTable.lookup(31840), StringTable.lookup(31848));
    }

    public void load(Hashtable hashtable) {
        try {
            // Start time is taken at load, so offset counts from this moment.
            startTime = AppletHost.currentMillis();
            Object offsetValue = hashtable.get(StringTable.lookup(31547));
            // Offset may arrive as an Integer or a numeric String; any other type leaves the old
            // offset.
            if (offsetValue instanceof Integer) offset = ((Integer) offsetValue).intValue();
            else if (offsetValue instanceof String)
                offset = Long.parseLong((String) offsetValue);
            text = (String) hashtable.get(StringTable.lookup(31552));
            // A pattern matching a preset name is swapped for that preset's value.
            if (hashtable.containsKey(StringTable.lookup(31563))) {
                pattern = (String) hashtable.get(StringTable
                    .lookup(31563));
                if (presets.containsKey(pattern))
                    pattern = (String) presets.get(pattern);
            }
            // Flags are parsed from their string form; values above 0 turn them on.
            if (hashtable.containsKey(StringTable.lookup(31570)))
                keepLeadingZeros = Integer.parseInt(hashtable.get(StringTable
                    .lookup(31570)).toString()) > 0;
            if (hashtable.containsKey(StringTable.lookup(31576))) {
                reverse = Integer.parseInt(hashtable.get(StringTable
                    .lookup(31576)).toString()) > 0;
                // Negated here and negated again in draw, so the shown time is the time since load
                // plus the original offset.
                if (reverse) offset = -offset;
            }
        } catch (Exception exception) {
            // Any failure, such as a bad number, is passed to AppletHost.removeListener; fields
            // set before it keep their new values.
            AppletHost.removeListener(exception);
        }
    }

    /**
     * Call after load, since the count depends on pattern, reverse and text.
     */
    public Segment[] createSegments() {
        int count = pattern.split(StringTable.lookup(2299)).length;
        // A forward countdown also needs room for the text shown after expiry: a 3-token pattern
        // and a 5-word text give 5 segments.
        if (!reverse && text != null && !text.trim().equals(""))
            count = Math.max(count, text.split(StringTable.lookup(2299)).length);
        Segment[] segments = new Segment[count];
        for (int j = 0; j < count; j++) segments[j] = new Segment(j);
        return segments;
    }


}
