import java.awt.Component;
import java.awt.Graphics;

/** A widget that paints a BlockRenderer (an image or box) into its rectangle. */
public class ImageWidget extends Widget {
    private final BlockRenderer renderer;

    public ImageWidget(int kind, String name, int width, int height, BlockRenderer renderer) {
        super(name, width, height);
        this.renderer = renderer;
    }

    protected void paint(Graphics g, int x, int y, Component observer) {
        if (renderer != null) {
            renderer.paint(g, x, y, width, height, observer, observer);
        }
    }
}
