/*
 * Callback that receives a raw, untyped Set of names.
 */
import java.util.Set;

public interface SetListener {
    void accept(Set names);
}
