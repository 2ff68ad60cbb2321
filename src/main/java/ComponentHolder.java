/*
 * Contract for holders that add and remove components and report size, container and view.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

public interface ComponentHolder {
    void addComponents(Component[] components);
    void removeComponents(Component[] components);
    Dimension getPreferredSize();
    Container getContainer();
    ManagedView getManagedView();
}
