import java.awt.Frame;

/**
 * The view model of a GridPanel: gets the links clicked in it first (setViewModel/getViewModel).
 */
public interface DialogHandler {
    /** True when it took the link; the panel then does not open it itself. */
    boolean handleLink(AppletHost host, ManagedView context, Frame frame, GridPanel panel, String link,
            boolean secondary, boolean alt, boolean shift, boolean control);
}
