/*
 * Adapts a vertical AWT Scrollbar to the ScrollBarHandle interface by forwarding each call to the
 * wrapped bar, which getComponent also exposes for layout.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

public class ScrollBarWrapper implements ScrollBarHandle {
   /**
    * Created with value 1, visible amount 1, minimum 0 and maximum 1, so it has no room to scroll
    * until setValues is called.
    */
   Scrollbar scrollBar = new Scrollbar(Scrollbar.VERTICAL,1,1,0,1);
   public void addAdjustmentListener(AdjustmentListener listener) {
      scrollBar.addAdjustmentListener(listener);
   }
   public Component getComponent() {
      return scrollBar;
   }
   public int getMaximum() {
      return scrollBar.getMaximum();
   }
   public int getValue() {
      return scrollBar.getValue();
   }
   public int getVisibleAmount() {
      return scrollBar.getVisibleAmount();
   }
   public void removeAdjustmentListener(AdjustmentListener listener) {
      scrollBar.removeAdjustmentListener(listener);
   }
   public void repaint() {
      scrollBar.repaint();
   }
   public void setBackground(Color color) {
      scrollBar.setBackground(color);
   }
   public void setEnabled(boolean enabled) {
      scrollBar.setEnabled(enabled);
   }
   /**
    * Maps the unit increment onto AWT's older line-increment setter.
    */
   public void setUnitIncrement(int increment) {
      scrollBar.setLineIncrement(increment);
   }
   /**
    * Maps the block increment onto AWT's older page-increment setter.
    */
   public void setBlockIncrement(int increment) {
      scrollBar.setPageIncrement(increment);
   }
   public void setValue(int value) {
      scrollBar.setValue(value);
   }
   /**
    * Setting all four together lets AWT keep value, visible amount and bounds consistent in one
    * step, rather than clamping each against stale limits.
    */
   public void setValues(int value, int visible, int minimum, int maximum) {
      scrollBar.setValues(value, visible, minimum, maximum);
   }
   public void setVisible(boolean visible) {
      scrollBar.setVisible(visible);
   }
}
