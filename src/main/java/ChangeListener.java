/**
 * Tells the listeners on the host's property change bus that the set of open windows changed
 * (CommandDialog.dispose); the event has no property name.
 */
public class ChangeListener {
    public static void fireChanged() {
        AppletHost.changeSupport.firePropertyChange(null, null, null);
    }
}
