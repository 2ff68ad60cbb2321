/**
 * A window that holds pop-up components (hover cards) and has a title; the same interface is called
 * LayoutHelper by its callers.
 */
public interface ManagedView {
    String getTitle();
}
