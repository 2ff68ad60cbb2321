/**
 * Value attached to a TextButton (setBinding/getBinding).
 */
public interface Binding {
}
