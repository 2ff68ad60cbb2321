/**
 * Supplies an object to use as its event key.
 */
public interface ValueSource {
    public Object getEventKey();
}
