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
        private final int index;
        private int width, height;

        private Segment(int i) {
            index = i;
        }

        public void draw(Graphics2D All, int x, int y) {
            All.setColor(color);
            All.setFont(font);
            boolean flag = false;
            String s = text;
            long l = (startTime + offset) - AppletHost.currentMillis();
            if (reverse) l = -l;
            if (reverse || l >= 0L) {
                String[] tokens = TimeFormatter.format(l, separator)
                    .split(StringTable.lookup(2299));
                if (index < tokens.length) {
                    String s1 = tokens[index];
                    flag = index == tokens.length - 1;
                    if (!stripMarkup)
                        s1 = s1.replaceAll(StringTable.lookup(31316), "");
                    s = s1.replaceAll(StringTable.lookup(31330), "");
                    if (trimmed)
                        s = s.replaceAll(StringTable.lookup(31337),
                            StringTable.lookup(2299)).trim();
                } else s = null;
            } else if (s != null && !"".equals(s)) {
                String[] tokens = s.split(StringTable.lookup(2299));
                if (index < tokens.length) {
                    s = tokens[index];
                    flag = index == tokens.length - 1;
                } else s = null;
            }
            if (s != null && !"".equals(s)) {
                setSize(metrics
                        .stringWidth(new StringBuilder(String.valueOf(s))
                            .append(flag ? "" : StringTable.lookup(2299))
                            .toString()),
                    metrics.getHeight());
                if (useEffects)
                    OutlinedText.drawText(All, 1.0F,
                        new StringBuilder(StringTable.lookup(31340)).append(s).toString(), x,
                        y + metrics.getAscent(), 1, font.getSize(),
                        font.isBold(), false, color, GridPanel.invertColor(color));
                else All.drawString(s, x, y + metrics.getAscent());
                if (reverse) {
                    if (l <= 0L) {
                        int i = (int) (((-l) + 5L) % 1000L);
                        if (i < 10) i += 1000;
                        listener.scheduleRepaint(i);
                    } else {
                        int i = (int) (1000L - (l + 5L) % 1000L);
                        if (i < 10) i += 1000;
                        listener.scheduleRepaint(i);
                    }
                } else if (l > 0L) {
                    int i = (int) ((l - 5L) % 1000L);
                    if (i < 10) i += 1000;
                    listener.scheduleRepaint(i);
                }
            } else setSize(0, 0);
            if (listener.isCentered()) All.drawRect(x, y, width, height);
        }

        public void setSize(int i, int j) {
            boolean flag = width != i || height != j;
            width = i;
            height = j;
            if (flag) listener.markDirty();
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    private AppletHost app;
    private GridPanel.ComponentLayer listener;
    private Font font;
    private Color color;
    private FontMetrics metrics;
    private boolean useEffects;
    private long startTime, offset;
    private String separator, text;
    private static final Map replacements;
    private boolean stripMarkup = false, reverse = false, trimmed = true;

    public ScrollingText(AppletHost client, GridPanel.ComponentLayer component,
        Font font1, Color color1, boolean flag) {
        app = client;
        listener = component;
        useEffects = flag;
        setFont(font1);
        color = color1;
        separator = (String) replacements.get(client.getVariant() == 1
            ? StringTable.lookup(31584) : StringTable.lookup(31587));
    }

    public void setFont(Font font1) {
        metrics = Toolkit.getDefaultToolkit().getFontMetrics(font = font1);
    }

    static {
        replacements = new HashMap();
        replacements.put(StringTable.lookup(31587), StringTable.lookup(31590));
        replacements.put(StringTable.lookup(31618), StringTable.lookup(31625));
        replacements.put(StringTable.lookup(31646), StringTable.lookup(31653));
        replacements.put(StringTable.lookup(31688), StringTable.lookup(31696));
        replacements.put(StringTable.lookup(31584), StringTable.lookup(31744));
        replacements.put(StringTable.lookup(31770), StringTable.lookup(31777));
        replacements.put(StringTable.lookup(31796), StringTable.lookup(31803));
        replacements.put(StringTable.lookup(31840), StringTable.lookup(31848));
    }

    public void load(Hashtable hashtable) {
        try {
            startTime = AppletHost.currentMillis();
            Object obj = hashtable.get(StringTable.lookup(31547));
            if (obj instanceof Integer) offset = ((Integer) obj).intValue();
            else if (obj instanceof String)
                offset = Long.parseLong((String) obj);
            text = (String) hashtable.get(StringTable.lookup(31552));
            if (hashtable.containsKey(StringTable.lookup(31563))) {
                separator = (String) hashtable.get(StringTable
                    .lookup(31563));
                if (replacements.containsKey(separator))
                    separator = (String) replacements.get(separator);
            }
            if (hashtable.containsKey(StringTable.lookup(31570)))
                stripMarkup = Integer.parseInt(hashtable.get(StringTable
                    .lookup(31570)).toString()) > 0;
            if (hashtable.containsKey(StringTable.lookup(31576))) {
                reverse = Integer.parseInt(hashtable.get(StringTable
                    .lookup(31576)).toString()) > 0;
                if (reverse) offset = -offset;
            }
        } catch (Exception exception) {
            AppletHost.removeListener(exception);
        }
    }

    public Segment[] createSegments() {
        int i = separator.split(StringTable.lookup(2299)).length;
        if (!reverse && text != null && !text.trim().equals(""))
            i = Math.max(i, text.split(StringTable.lookup(2299)).length);
        Segment[] segment = new Segment[i];
        for (int j = 0; j < i; j++) segment[j] = new Segment(j);
        return segment;
    }


}
