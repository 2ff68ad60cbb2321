import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A box background from a spec: '|'-separated parts, where the first part without '=' names the image
 * (in the image folder, as in the markup's image tag), a second one the image shown while the mouse is
 * over the box, and key=value parts set properties
 * (background colour, link, cursor, drawing mode, and the insets and sizes the GridPanel reads).
 * The image is stretched over the box, or tiled in mode TILE.
 */
public class BlockRenderer implements Painter {
    public static final int STRETCH = 0;
    public static final int TILE = 1;

    /** Outline the painted area (the GridPanel's bounds debug mode). */
    public boolean outlined;

    private final String image;
    private final String hoverImage;
    private final int mode;
    private final Hashtable properties;
    private final boolean active;
    private BlockRenderer hoverRenderer;

    private BlockRenderer(String image, String hoverImage, int mode, Hashtable properties, boolean active) {
        this.image = image;
        this.hoverImage = hoverImage;
        this.mode = mode;
        this.properties = properties;
        this.active = active;
    }

    public static BlockRenderer load(String image) {
        return load(image, STRETCH);
    }

    /** A renderer that draws the named image in the given mode; null without a name. */
    public static BlockRenderer load(String image, int mode) {
        if (image == null || image.length() == 0) return null;
        return new BlockRenderer(image, null, mode, new Hashtable(), false);
    }

    public static BlockRenderer parse(String spec) {
        Hashtable properties = new Hashtable();
        String image = null;
        String hoverImage = null;
        int start = 0;
        while (start <= spec.length()) {
            int end = spec.indexOf('|', start);
            if (end < 0) end = spec.length();
            String part = spec.substring(start, end).trim();
            int equals = part.indexOf('=');
            if (equals > 0) {
                properties.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
            } else if (part.length() > 0) {
                // image names as in the markup's image tag: in the image folder unless given as a URL
                if (!part.startsWith(StringTable.lookup(5297))) part = StringTable.lookup(1174) + part;
                if (image == null) image = part;
                else if (hoverImage == null) hoverImage = part;
            }
            start = end + 1;
        }
        return new BlockRenderer(image, hoverImage, intValue(properties, StringTable.lookup(4045), STRETCH), properties, false);
    }

    public static Painter parseBlock(String spec) {
        return parse(spec);
    }

    public int getInt(String key, int normal) {
        return intValue(properties, key, normal);
    }

    private static int intValue(Hashtable properties, String key, int normal) {
        Object value = properties.get(key);
        if (value == null) return normal;
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return normal;
        }
    }

    /** The link opened by a click on the box, or null. */
    public String getLinkTarget() {
        return (String) properties.get(StringTable.lookup(6034));
    }

    /** The cursor type over the box; -1 for the link cursor. */
    public int getCursorType() {
        return getInt(StringTable.lookup(2544), -1);
    }

    /** True when the box reacts to the mouse (it has a link or a hover image). */
    public boolean isClickable() {
        return hoverImage != null || getLinkTarget() != null;
    }

    /** The renderer to use while the mouse is over the box. */
    public BlockRenderer getHoverRenderer() {
        if (hoverRenderer == null) {
            hoverRenderer = active ? this : new BlockRenderer(hoverImage != null ? hoverImage : image, null, mode, properties, true);
        }
        return hoverRenderer;
    }

    /** True for the hover state: the text in the box is then drawn in the active link colour. */
    public boolean isActive() {
        return active;
    }

    public void paint(Graphics g, int x, int y, int width, int height, ImageObserver observer, Component component) {
        Object background = properties.get(StringTable.lookup(2578));
        if (background != null) {
            g.setColor(GridPanel.parseColor(background.toString()));
            g.fillRect(x, y, width, height);
        }
        if (image != null) {
            CachedImage picture = AppletHost.loadImage(image, component);
            if (mode == TILE) {
                int w = picture.getWidth(observer);
                int h = picture.getHeight(observer);
                if (w > 0 && h > 0) {
                    Shape clip = g.getClip();
                    g.clipRect(x, y, width, height);
                    for (int ty = y; ty < y + height; ty += h) {
                        for (int tx = x; tx < x + width; tx += w) {
                            picture.draw(g, tx, ty, w, h, observer);
                        }
                    }
                    g.setClip(clip);
                }
            } else {
                picture.draw(g, x, y, width, height, observer);
            }
        }
        if (outlined) {
            g.setColor(Color.ORANGE);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
