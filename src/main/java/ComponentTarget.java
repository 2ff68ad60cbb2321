import java.awt.Component;

/** A widget that wraps a real component (for example a text field inside a {@link DisplayPanel}). */
public interface ComponentTarget {
    Component getWrappedComponent();
}
