import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes a chat window: the given one, or else the one the host has open under the given name
 * (the OK button of CommandDialog.showResult).
 */
public class CloseAction implements ActionListener {
    private final AppletHost host;
    private final String name;
    private final CommandDialog dialog;

    public CloseAction(AppletHost host, String name, CommandDialog dialog, Object unused) {
        this.host = host;
        this.name = name;
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        CommandDialog page = dialog != null ? dialog : host.getPanel(name);
        if (page != null) {
            page.dispose();
        }
    }
}
