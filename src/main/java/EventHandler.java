/*
 * Declares one callback that receives an AWT event for processing.
 */
import java.awt.AWTEvent;

public interface EventHandler
{
  void processEvent(AWTEvent e);
}
