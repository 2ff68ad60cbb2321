/*
 * Holds layout and text settings with built-in defaults that ConfigLoader overwrites from parsed
 * entries. Integer codes are checked against the integer-entry enum and string codes against the
 * string-entry enum, each through an else-if chain in which the first matching key wins and an
 * unmatched code changes nothing; color is never assigned here.
 */
import java.awt.Color;

public class DisplayConfig {
	/**
	 * The default label is unmasked from an embedded string when the object is built, unlike the
	 * other texts, which come from the string table.
	 */
	String label = StringTable.unmask("\u001f5?+ cgwv`rbf", 124);
	String caption = StringTable.lookup(612);
	String tooltip = StringTable.lookup(618);
	String footer = StringTable.lookup(706);
	Color color = Color.black;

	int width = 270;
	int height = 41;
	int rowHeight = 51;
	int spacing = 4;
	int paddingTop = 10;
	int paddingLeft = 10;
	int cornerRadius = 25;

	/**
	 * Example: if codeByte equals the ordinal for key lookup(504), only height takes value, and no
	 * later key in the chain is tested.
	 */
	public void applyIntSetting(ObjectTree table, byte codeByte, int value) {
		if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(493))) {
			width = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(504))) {
			height = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(521))) {
			rowHeight = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(537))) {
			spacing = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(556))) {
			paddingTop = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(573))) {
			paddingLeft = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(312), StringTable.lookup(593))) {
			cornerRadius = value;
		}
	}

	public void applyStringSetting(ObjectTree table, byte codeByte, String value) {
		if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(287), StringTable.lookup(412))) {
			label = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(287), StringTable.lookup(430))) {
			caption = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(287), StringTable.lookup(447))) {
			tooltip = value;
		} else if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(287), StringTable.lookup(470))) {
			footer = value;
		}
	}
}
