/*
 * Applies a parsed settings tree to five setting groups and one static counter. loadAll fetches
 * two lists of child nodes and processes every integer-valued node before any string-valued node,
 * reading an enum code byte and a value from each. Each pair is offered to every group in turn,
 * and a group changes a field only when the code equals the ordinal of one of its own keys, so the
 * groups share one input without coordinating. The static match helpers let those groups test a
 * code against either of the two enum tables.
 */
import java.util.Vector;

public class ConfigLoader {
	public WindowConfig timing = new WindowConfig();
	public DisplayConfig layoutConfig = new DisplayConfig();
	public ConfigEntry options = new ConfigEntry();
	public ShapeConfig shapeConfig = new ShapeConfig();
	public HostList soundConfig = new HostList();

	public void loadAll(ObjectTree root) {
		Vector intEntries = root.getValues(StringTable.lookup(944));
		Vector namedEntries = root.getValues(StringTable.lookup(968));

		for (int i = 0; i < intEntries.size(); i++) {
			loadIntEntry((ObjectTree) intEntries.elementAt(i));
		}
		for (int i = 0; i < namedEntries.size(); i++) {
			loadNamedEntry((ObjectTree) namedEntries.elementAt(i));
		}
	}

	/**
	 * The code is read under the same key that matchesRoot uses as its section, so string settings
	 * are matched through that table.
	 */
	private final void loadNamedEntry(ObjectTree entry) {
		byte codeByte = entry.getEnumByte(StringTable.lookup(287));
		String value = entry.getString(StringTable.lookup(931));

		timing.readString(entry, codeByte, value);
		layoutConfig.applyStringSetting(entry, codeByte, value);
		options.readText(entry, codeByte, value);
		shapeConfig.applyStringSetting(entry, codeByte, value);
		soundConfig.applyConfig(entry, codeByte, value);
	}

	/**
	 * The code is read under the same key that matchesSection uses, so integer settings are
	 * matched through that table; the render step is tried before the groups.
	 */
	private final void loadIntEntry(ObjectTree entry) {
		byte codeByte = entry.getEnumByte(StringTable.lookup(312));
		int value = entry.getInt(StringTable.lookup(348));

		applyRenderStep(entry, codeByte, value);
		timing.readInt(entry, codeByte, value);
		layoutConfig.applyIntSetting(entry, codeByte, value);
		options.readFlag(entry, codeByte, value);
		shapeConfig.applyIntSetting(entry, codeByte, value);
		soundConfig.applyIndex(entry, codeByte, value);
	}

	/**
	 * Sets the global image counter only when the code matches this one key; any other code leaves
	 * it untouched.
	 */
	private final void applyRenderStep(ObjectTree entry, byte codeByte, int value) {
		if (matchesKey(codeByte, entry, StringTable.lookup(312), StringTable.lookup(334))) {
			AppletHost.imageCounter = value;
		}
	}

	public static boolean matchesSection(byte value, ObjectTree table, String section) {
		return matchesKey(value, table, StringTable.lookup(312), section);
	}

	public static boolean matchesRoot(byte value, ObjectTree table, String key) {
		return matchesKey(value, table, StringTable.lookup(287), key);
	}

	/**
	 * A null ordinal yields false, so a key absent from the table never matches any code.
	 */
	public static boolean matchesKey(byte codeByte, ObjectTree table, String section, String key) {
		Byte byteRef = table.getEnumOrdinal(section, key);
		if (byteRef != null && codeByte == byteRef.byteValue()) {
			return true;
		}
		return false;
	}
}
