/**
 * Settings section of {@link ConfigLoader}, the same shape as {@link ConfigEntry}. The client reads no key of
 * this section, so its entries are passed over.
 */
public class HostList {
    public void applyConfig(ObjectTree table, byte codeByte, String value) {
    }

    public void applyIndex(ObjectTree table, byte codeByte, int value) {
    }
}
