import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Keeps components shown over a ComponentHolder (a popup list, for example) and takes them away again on
 * dismiss() or when the holder's container is clicked outside them. Register it as a mouse listener of
 * the holder's container; once dismissed it sends an ActionEvent with itself as the source.
 */
public class MessageOverlayListener extends MouseAdapter {
    private final Component[] shown;
    private final ComponentHolder owner;
    private final GridPanel requester;
    private ActionListener listener;
    private boolean dismissed;

    public MessageOverlayListener(Component[] shown, ComponentHolder owner, GridPanel requester, ActionListener listener) {
        this.shown = shown;
        this.owner = owner;
        this.requester = requester;
        this.listener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public ComponentHolder getOwner() {
        return owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        dismiss();
    }

    /** Removes the shown components, gives the focus back to the requester and notifies the listener. */
    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        owner.removeComponents(shown);
        if (requester != null) requester.requestFocus();
        if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }
}
