/*
 * Adapts one vertical Swing JScrollBar to ScrollBarHandle. Each method passes straight to that
 * bar, created with the object.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class JScrollBarWrapper
  implements ScrollBarHandle {
  /**
   * Starts at value 1, extent 1, minimum 0 and maximum 2, so 1 is already the highest reachable
   * value; callers set the real range through setValues.
   */
  JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 0, 2);

  public void addAdjustmentListener(AdjustmentListener listener) {
    this.scrollBar.addAdjustmentListener(listener);
  }

  /**
   * Returns the live bar, so size, location or colour set through it change this handle too.
   */
  public Component getComponent() {
    return this.scrollBar;
  }

  /**
   * The maximum includes the visible amount, so the highest value is getMaximum() minus
   * getVisibleAmount().
   */
  public int getMaximum() {
    return this.scrollBar.getMaximum();
  }

  public int getValue() {
    return this.scrollBar.getValue();
  }

  public int getVisibleAmount() {
    return this.scrollBar.getVisibleAmount();
  }

  public void removeAdjustmentListener(AdjustmentListener listener) {
    this.scrollBar.removeAdjustmentListener(listener);
  }

  public void repaint() {
    this.scrollBar.repaint();
  }

  public void setBackground(Color color) {
    this.scrollBar.setBackground(color);
  }

  public void setEnabled(boolean enabled) {
    this.scrollBar.setEnabled(enabled);
  }

  public void setUnitIncrement(int increment) {
    this.scrollBar.setUnitIncrement(increment);
  }

  public void setBlockIncrement(int increment) {
    this.scrollBar.setBlockIncrement(increment);
  }

  public void setValue(int value) {
    this.scrollBar.setValue(value);
  }

  /**
   * Swing takes value, extent, minimum, maximum in this order and adjusts inconsistent arguments
   * to fit the range.
   */
  public void setValues(int value, int visible, int minimum, int maximum) {
    this.scrollBar.setValues(value, visible, minimum, maximum);
  }

  public void setVisible(boolean visible) {
    this.scrollBar.setVisible(visible);
  }
}
