import java.awt.Component;

/** Looks up a component by its name. */
public interface ComponentRegistry {
    Component getComponent(String name);
}
