import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

final class AspectRatioResizeListener implements ComponentListener {

  private final JFrame frame;
  private final DisplayPanel display;

  private Dimension lastSize = new Dimension(1, 1);

  AspectRatioResizeListener(JFrame frame, DisplayPanel display) {
    this.frame = frame;
    this.display = display;
  }

  /**
   * Check if the dimension is larger than the screen size.
   *
   * @param dim the dimension
   *
   * @return true if dimension is larger than the screen size, false if smaller or equal
   */
  protected boolean exceedsScreen(Dimension dim) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    return dim.width > screen.width || dim.height > screen.height;
  }

  /**
   * Check if the dimension is larger than the maximum size of the display.
   *
   * @param dim the dimension
   *
   * @return true if dimension is larger than the display's maximum size, false if smaller or equal
   */
  protected boolean exceedsDisplay(Dimension dim) {
    return dim.width > display.getMaxWidth() ||
            dim.height > display.getMaxHeight();
  }

  /**
   * Scale the given coordinate size by the given factor.
   *
   * @param size the size to scale
   * @param xFactor the factor for the width
   * @param yFactor the factor for the height
   * @param shrink true to use the smaller of both factors, false to use the larger one
   *
   * @return the resized dimension
   */
  private final Dimension scaleDimension(Dimension size, double xFactor, 
                                                         double yFactor,
                                                         boolean shrink) {
    // scale by preserving the aspect ratio, using a single factor
    // chosen from xFactor and yFactor.
    double f;
    // For example, a native 320x200 with factors 1.5 and 1.2: shrinking uses 1.2 and gives
    // 384x240, growing uses 1.5 and gives 480x300.
    if (shrink)
      f = (xFactor < yFactor) ? xFactor : yFactor;
    else
      f = (xFactor > yFactor) ? xFactor : yFactor;
    
    Dimension res = new Dimension();
    res.width  = (int) Math.round(f * size.width);
    res.height = (int) Math.round(f * size.height);
    return res;
  }

  /**
   * Resize the display in a way it preserves its aspect ratio.
   */
  @Override
  public void componentResized(ComponentEvent ce) {

    Dimension size = frame.getSize();

    // now remove the dimension of the frame decorations
    Insets insets = frame.getInsets();
    size.height -= insets.top;
    size.height -= insets.bottom;
    size.width  -= insets.left;
    size.width -= insets.right;

    // Remember the previous size to compute the change
    Dimension previousSize = lastSize;
    // Updated before the early return, so a collapsed content area still becomes the baseline for
    // the next delta.
    lastSize = new Dimension(size);

    // Frames no larger than their insets leave no area to fit the display into.
    if (size.height <= 0 || size.width <= 0)
      return;

    double xFactor = (double) size.width  / display.getMaxWidth();
    double yFactor = (double) size.height / display.getMaxHeight();

    // Growing only when exactly one side was enlarged lets a user drag a single edge outward. Any
    // shrink, or a diagonal change, keeps the image inside the new area.
    int dWidth = size.width - previousSize.width;
    int dHeight = size.height - previousSize.height;

    // grow only when just one side was enlarged
    boolean shrink = !((dWidth == 0 && dHeight > 0) ||
                    (dWidth > 0 && dHeight == 0));

    Dimension scaledSize = scaleDimension(display.getNativeSize(), xFactor, yFactor, shrink);

    // If the grown dimension is larger than the screen size we fall back
    // to the smaller factor
    if (! shrink) {
      if (exceedsScreen(scaledSize))
        scaledSize = scaleDimension(display.getNativeSize(), xFactor, yFactor, true);
    }
    if (exceedsDisplay(scaledSize))
      scaledSize = (Dimension) display.getNativeSize().clone();

    int dx = size.width  - scaledSize.width;
    int dy = size.height - scaledSize.height;

    // A one-pixel tolerance absorbs rounding from scaleDimension. frame.setSize fires another
    // componentResized, so without it the frame could keep adjusting itself.
    if (dx > 1 || dy > 1 || dx < -1 || dy < -1) {
      Dimension frameSize = frame.getSize();
      // Adjusting the outer size by the content delta keeps the insets unchanged, so the content
      // area ends up at scaledSize.
      frameSize.width -= dx;
      frameSize.height -= dy;

      display.setSize(scaledSize);
      frame.setSize(frameSize);
    }


  }

  @Override
  public void componentMoved(ComponentEvent ce) {

  }

  @Override
  public void componentShown(ComponentEvent ce) {

  }

  @Override
  public void componentHidden(ComponentEvent ce) {

  }
}
