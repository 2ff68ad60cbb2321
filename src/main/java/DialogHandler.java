/**
 * The object that handles the dialogs a GridPanel opens; the panel only keeps it (setViewModel/getViewModel).
 */
public interface DialogHandler {
}
