import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

public interface ScrollBarHandle {

  public void setValue(int value);

  public void setMaximum(int value);

  public void addAdjustmentListener(AdjustmentListener listener);

  public void setVisible(boolean value);

  public void setBackground(Color color);

  public void setEnabled(boolean value);

  public Component getComponent();

  public int getValue();

  public int getMaximum();

  public void setMinimum(int minimum);

  public int getMinimum();

  public void setValues(int value, int extent, int minimum, int maximum);

  public void removeAdjustmentListener(AdjustmentListener listener);

  public void revalidate();

}
