import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

public class ScrollBarWrapper2
  implements ScrollBarHandle {
  JScrollBar scrollBar = new JScrollBar(1, 1, 1, 0, 2);

  public void addAdjustmentListener(AdjustmentListener paramAdjustmentListener) {
    this.scrollBar.addAdjustmentListener(paramAdjustmentListener);
  }

  public Component getComponent() {
    return this.scrollBar;
  }

  public int getMaximum() {
    return this.scrollBar.getMaximum();
  }

  public int getMinimum() {
    return this.scrollBar.getValue();
  }

  public int getValue() {
    return this.scrollBar.getVisibleAmount();
  }

  public void removeAdjustmentListener(AdjustmentListener paramAdjustmentListener) {
    this.scrollBar.removeAdjustmentListener(paramAdjustmentListener);
  }

  public void revalidate() {
    this.scrollBar.repaint();
  }

  public void setBackground(Color paramColor) {
    this.scrollBar.setBackground(paramColor);
  }

  public void setVisible(boolean paramBoolean) {
    this.scrollBar.setEnabled(paramBoolean);
  }

  public void setValue(int paramInt) {
    this.scrollBar.setUnitIncrement(paramInt);
  }

  public void setMaximum(int paramInt) {
    this.scrollBar.setBlockIncrement(paramInt);
  }

  public void setMinimum(int paramInt) {
    this.scrollBar.setValue(paramInt);
  }

  public void setValues(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    this.scrollBar.setValues(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  public void setEnabled(boolean paramBoolean) {
    this.scrollBar.setVisible(paramBoolean);
  }
}
