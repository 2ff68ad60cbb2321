/**
 * Extension object of a text field (TextFieldAccess.getModel); the fields in this client have none.
 */
public interface ActionCallback {
}
