/**
 * A window that holds pop-up components (hover cards) and has a title.
 * takeFocus: a click in one of its panels gives the window's input the focus.
 */
public interface ManagedView {
    String getTitle();

    void takeFocus();
}
