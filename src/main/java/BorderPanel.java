import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A Panel with insets and an optional background: an image, or a gradient palette painted behind
 * its (lightweight) children.
 */
public class BorderPanel extends Panel {
    private final CachedImage background;
    private Color[] palette;
    private Insets insets = new Insets(0, 0, 0, 0);

    public BorderPanel(LayoutManager layout) {
        this(layout, null);
    }

    public BorderPanel(LayoutManager layout, CachedImage background) {
        super(layout);
        this.background = background;
    }

    public BorderPanel withInsets(boolean padded) {
        int n = padded ? 5 : 0;
        insets = new Insets(n, n, n, n);
        return this;
    }

    public void setGaps(int horizontal, int vertical) {
        insets = new Insets(vertical, horizontal, vertical, horizontal);
    }

    public void setPalette(Color[] palette) {
        this.palette = palette;
        repaint();
    }

    @Override
    public Insets getInsets() {
        return insets;
    }

    @Override
    public void paint(Graphics g) {
        Dimension size = getSize();
        if (palette != null) {
            GridPanel.paintColorStrip(g, 0, 0, size.width, size.height, palette);
        }
        if (background != null) {
            background.draw(g, 0, 0, size.width, size.height, this);
        }
        super.paint(g);
    }
}
