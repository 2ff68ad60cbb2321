import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Lets the mouse wheel scroll a view: each wheel step over the source component reaches the view's key
 * listener as a press of the up or down arrow key, which the views already handle.
 */
public class EventBridge {

    public static void attach(final Component source, final KeyListener target) {
        source.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                int steps = e.getWheelRotation();
                int key = steps < 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN;
                for (int i = Math.abs(steps) * e.getScrollAmount(); i > 0; i--) {
                    target.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, e.getWhen(), 0, key, KeyEvent.CHAR_UNDEFINED));
                }
            }
        });
    }

    public static void registerListeners(Component source, KeyListener target) {
        attach(source, target);
    }
}
