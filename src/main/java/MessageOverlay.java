import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Watches a chat window's layout: when its content is resized, moved or hidden, or the window
 * reports a change of its panels (CommandDialog.notifyChanged), the pop-up shown over it (hover card)
 * is out of place, so it asks the pop-up manager to close it (property id1152 on the host's bus).
 */
public class MessageOverlay implements PropertyChangeListener, ComponentListener {
    private final CommandDialog dialog;

    public MessageOverlay(AppletHost host, CommandDialog dialog) {
        this.dialog = dialog;
    }

    public void hide() {
        AppletHost.changeSupport.firePropertyChange(StringTable.lookup(1152), null, dialog);
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getNewValue() == dialog && StringTable.lookup(2285).equals(event.getPropertyName())) {
            hide();
        }
    }

    public void componentResized(ComponentEvent event) {
        hide();
    }

    public void componentMoved(ComponentEvent event) {
        hide();
    }

    public void componentShown(ComponentEvent event) {
    }

    public void componentHidden(ComponentEvent event) {
        hide();
    }
}
