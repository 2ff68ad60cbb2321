import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

public class ScrollBarWrapper implements ScrollBarHandle {
   Scrollbar s = new Scrollbar(Scrollbar.VERTICAL,1,1,0,1);
   public void addAdjustmentListener(AdjustmentListener l) {
      s.addAdjustmentListener(l);
   }
   public Component getComponent() {
      return s;
   }
   public int getMaximum() {
      return s.getMaximum();
   }
   public int getMinimum() {
      return s.getValue();
   }
   public int getValue() {
      return s.getVisibleAmount();
   }
   public void removeAdjustmentListener(AdjustmentListener l) {
      s.removeAdjustmentListener(l);
   }
   public void revalidate() {
      s.repaint();
   }
   public void setBackground(Color c) {
      s.setBackground(c);
   }
   public void setVisible(boolean b) {
      s.setEnabled(b);
   }
   public void setValue(int v) {
      s.setLineIncrement(v);
   }
   public void setMaximum(int m) {
      s.setPageIncrement(m);
   }
   public void setMinimum(int v) {
      s.setValue(v);
   }
   public void setValues(int value, int vis, int min, int max) {
      s.setValues(value, vis, min, max);
   }
   public void setEnabled(boolean enabled) {
      s.setVisible(enabled);
   }
}
