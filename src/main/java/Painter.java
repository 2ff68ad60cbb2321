import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Paints a background into a rectangle (button states, text boxes, panel backdrops).
 */
public interface Painter {
    void paint(Graphics g, int x, int y, int width, int height, ImageObserver observer, Component component);
}
