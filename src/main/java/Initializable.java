/**
 * Behaviour attached to a dialog window; the argument string comes from the
 * window's spec.
 */
public interface Initializable {
    void configure(DialogWindow window, String arg);
}
