/**
 * Callback that acts on a PanelHost and a MessageHandler when invoked.
 */
public interface ActionHandler {
    public void handle(PanelHost panelhost, MessageHandler messagehandler);
}
