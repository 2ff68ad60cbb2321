import java.awt.Color;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class GridPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetListener, PropertyChangeListener {
    public ScrollBarHandle model = null;
    private CachedImage focusItem = null;
    private String lastText = null;
    private boolean dirty2 = false;
    private Rectangle bounds = null;
    private boolean extraPadding = false;
    private static Hashtable colorCache = new Hashtable();
    private static final Object sentinelKey = StringTable.lookup(-32680);
    private String prefix;
    private String suffix;
    private StringLocalizer model2;

    public static Color parseColor(String colorCacheKey) {
        Color color = (Color) colorCache.get(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString());
        if (color == null) {
            String shortKey = null;
            // a three-character key holds the components as character codes
            if (colorCacheKey.length() == 3) {
                StringBuffer sb = new StringBuffer(12);
                for (int i = 0; i < 3; i++) {
                    char alphaChar = colorCacheKey.charAt(i);
                    if (alphaChar == '\u0001') {
                        alphaChar = 0;
                    }
                    sb.append((int) alphaChar);
                    if (i != 2) {
                        sb.append(StringTable.lookup(17526));
                    }
                }
                shortKey = colorCacheKey;
                colorCacheKey = sb.toString();
                Color cachedColor = (Color) colorCache.get(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString());
                color = cachedColor;
            }
            if (color == null) {
                try {
                    StringTokenizer stringTokenizer = new StringTokenizer(colorCacheKey, StringTable.lookup(17526));
                    int red = Integer.parseInt(stringTokenizer.nextToken());
                    int green = Integer.parseInt(stringTokenizer.nextToken());
                    int blue = Integer.parseInt(stringTokenizer.nextToken());
                    int alpha = 255;
                    if (!AppletHost.connected3 && stringTokenizer.hasMoreTokens()) {
                        alpha = Integer.parseInt(stringTokenizer.nextToken());
                    }
                    if (red < 0 || green < 0 || blue < 0 || alpha < 0 || red > 255 || green > 255 || blue > 255 || alpha > 255 || (!colorCacheKey.equals(new StringBuilder().append(red).append(',').append(green).append(',').append(blue).toString()) && !colorCacheKey.equals(new StringBuilder().append(red).append(',').append(green).append(',').append(blue).append(',').append(alpha).toString()))) {
                        return null;
                    }
                    if (alpha < 255) {
                        Color translucent = new Color(red, green, blue, alpha);
                        color = translucent;
                    } else {
                        Color opaque = new Color(red, green, blue);
                        color = opaque;
                    }
                } catch (Exception e) {
                    return null;
                }
                colorCache.put(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString(), color);
            }
            if (shortKey != null) {
                colorCache.put(new StringBuilder(StringTable.lookup(18619)).append(shortKey).toString(), color);
            }
        }
        return color;
    }

    public void setPrefixAndSuffix(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setModel(StringLocalizer model) {
        this.model2 = model;
    }

    public void setValueText(String text) {
        if (this.prefix != null) {
            renderMarkup(new StringBuilder(String.valueOf(this.prefix)).append(text).append(this.suffix).toString(), true, false);
        } else {
            setText(text);
        }
    }

    public void setText(String text) {
        renderMarkup(text, true, true);
    }
}
