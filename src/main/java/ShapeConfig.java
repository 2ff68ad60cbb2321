/**
 * Settings section of {@link ConfigLoader}, the same shape as {@link DisplayConfig}. The client reads no key of
 * this section, so its entries are passed over.
 */
public class ShapeConfig {
	public void applyIntSetting(ObjectTree table, byte codeByte, int value) {
	}

	public void applyStringSetting(ObjectTree table, byte codeByte, String value) {
	}
}
