/*
 * Puts a scroll bar behind an interface: callers set increments, range and value, listen for
 * adjustments, style and show it, and reach its component for layout.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

public interface ScrollBarHandle {

  public void setUnitIncrement(int increment);

  public void setBlockIncrement(int increment);

  public void addAdjustmentListener(AdjustmentListener listener);

  public void setEnabled(boolean enabled);

  public void setBackground(Color color);

  public void setVisible(boolean visible);

  public Component getComponent();

  public int getVisibleAmount();

  public int getMaximum();

  public void setValue(int value);

  public int getValue();

  /**
   * Sets value, visible extent, minimum and maximum in one call.
   */
  public void setValues(int value, int extent, int minimum, int maximum);

  public void removeAdjustmentListener(AdjustmentListener listener);

  public void repaint();

}
