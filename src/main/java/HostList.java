/**
 * Settings section of {@link ConfigLoader}, the same shape as {@link ConfigEntry}. The client reads no key of
 * this section, so its entries are passed over.
 */
public class HostList {
    public void applyConfig(ObjectTree objectsource, byte byte0, String s) {
    }

    public void applyIndex(ObjectTree objectsource, byte byte0, int i) {
    }
}
