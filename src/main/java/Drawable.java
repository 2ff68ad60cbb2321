/*
 * Declares a single call that paints something into a given rectangle.
 */
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public interface Drawable {

  void draw(Graphics g, Rectangle bounds, ImageObserver observer);

}
