/**
 * Two singleton markers; each returns itself as its event key.
 */
public class Marker implements ValueSource {
    public static final Marker primary = new Marker();
    public static final Marker secondary = new Marker();

    private Marker() {
    }

    public Object getEventKey() {
        return this;
    }
}
