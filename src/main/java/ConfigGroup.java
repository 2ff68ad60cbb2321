import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ConfigGroup {

	public final String name;
	private int itemRevision;
	private int primaryRevision;
	private int secondaryRevision;
	private int tertiaryRevision;
	private final Hashtable objects;
	private final Hashtable revisions;
	private final Hashtable textValues;
	private final Hashtable stringValues;
	private final Hashtable counts;
	private final List names;
	private NodeData primaryData;
	private NodeData secondaryData;
	private NodeData tertiaryData;

	private String group = null;
	private int pageSize = 20;

	public ConfigGroup(String displayName) {
		name = displayName;
		itemRevision = 0;
		primaryRevision = 0;
		secondaryRevision = 0;
		revisions = new Hashtable();
		tertiaryRevision = 0;
		objects = new Hashtable();
		names = new ArrayList();
		counts = new Hashtable();
		textValues = new Hashtable();
		stringValues = new Hashtable();
		primaryData = null;
		secondaryData = null;
		tertiaryData = null;
	}

	public synchronized boolean update(ObjectTree newInfo) {
		ObjectTree control = newInfo.getChild(StringTable.lookup(3146));
		if (!control.getBoolean(StringTable.lookup(3159)))
			return false;

		boolean changed = false;
		ObjectTree data = newInfo.getChild(StringTable.lookup(3165));
		int updatedItemRevision = control.getInt(StringTable.lookup(3176));
		int updatedPrimaryRevision = control.getInt(StringTable.lookup(3189));
		int updatedSecondaryRevision = control.getInt(StringTable.lookup(3204));
		int updatedKeyRevision = control.getInt(StringTable.lookup(3223));
		int updatedTertiaryRevision = control.getInt(StringTable.lookup(3244));
		String primaryKey = data.getChild(StringTable.lookup(3264)).getString(StringTable.lookup(3287));

		Vector modes = null;
		try {
			modes = data.getValues(StringTable.lookup(3297));
		} catch (Exception e) {

		}
		if (modes != null && modes.size() == 1) {
			ObjectTree mode = (ObjectTree) modes.elementAt(0);
			setPageSize(this.parseMode(mode));
			setGroup(mode.getString(StringTable.lookup(1329)));
		} else {
			setGroup(null);
		}

		// Update item names
		if (itemRevision != updatedItemRevision) {
			String itemDisplayName;
			String itemName;
			String valueText;
			names.clear();
			textValues.clear();
			stringValues.clear();
			Iterator items = data.getChild(StringTable.lookup(3312))
					.getValues(StringTable.lookup(3320)).iterator();
			while (items.hasNext()) {
				ObjectTree valuesNode = (ObjectTree) items.next();
				itemName = valuesNode.getString(StringTable.lookup(3287));
				names.add(itemName);
				valueText = valuesNode.getChild(StringTable.lookup(3327)).getString(
						StringTable.lookup(3287));
				itemDisplayName = valuesNode.getString(StringTable.lookup(3343));
				if (valueText == null)
					textValues.remove(itemName);
				else
					textValues.put(itemName, valueText);
				if (itemDisplayName == null || itemDisplayName.trim().length() < 1)
					stringValues.remove(itemName);
				else
					stringValues.put(itemName, itemDisplayName);
			}
			itemRevision = updatedItemRevision;
			changed = true;
		}

		// Primary revision
		if (primaryRevision != updatedPrimaryRevision && data.getChild(StringTable.lookup(3359)).getValues(StringTable.lookup(3369))
				.size() > 0) {
			primaryData = NodeData.fromTree((ObjectTree) data.getChild(StringTable.lookup(3359))
					.getValues(StringTable.lookup(3369)).get(0));
			primaryRevision = updatedPrimaryRevision;
			changed = true;
		}

		// Secondary revision
		if (secondaryRevision != updatedSecondaryRevision
				&& data.getChild(StringTable.lookup(3383)).getValues(StringTable.lookup(3369)).size() > 0) {
			secondaryData = NodeData.fromTree((ObjectTree) data.getChild(StringTable.lookup(3383))
					.getValues(StringTable.lookup(3369)).get(0));
			secondaryRevision = updatedSecondaryRevision;
			changed = true;
		}

		// Object revision
		if (primaryKey != null && getKeyRevision(primaryKey) != updatedKeyRevision
				&& data.getChild(StringTable.lookup(3398)).getValues(StringTable.lookup(3369)).size() > 0) {
			final ObjectTree currentObjectTree = (ObjectTree) data.getChild(StringTable.lookup(3398))
					.getValues(StringTable.lookup(3369)).get(0);
			objects.put(primaryKey, NodeData
					.fromTree(currentObjectTree));
			revisions.put(primaryKey, new Integer(updatedKeyRevision));
			changed = true;
		}

		// Tertiary revision
		if (tertiaryRevision != updatedTertiaryRevision
				&& data.getChild(StringTable.lookup(3415)).getValues(StringTable.lookup(3369)).size() > 0) {
			tertiaryData = NodeData.fromTree((ObjectTree) data.getChild(StringTable.lookup(3415))
					.getValues(StringTable.lookup(3369)).get(0));
			tertiaryRevision = updatedTertiaryRevision;
			changed = true;
		}
		return changed;
	}

	private final int parseMode(ObjectTree modeNode) {
		byte mode = modeNode.getEnumByte(StringTable.lookup(3110));
		if (ConfigLoader.matchesKey(mode, modeNode, StringTable.lookup(3110),
				StringTable.lookup(3125)))
			return 4;
		if (ConfigLoader.matchesKey(mode, modeNode, StringTable.lookup(3110),
				StringTable.lookup(3130)))
			return 0;
		if (ConfigLoader.matchesKey(mode, modeNode, StringTable.lookup(3110),
				StringTable.lookup(3140)))
			return 1;
		return 0;
	}
	
	public void setCount(String itemName, int count) {
		if(itemName != null)
			counts.put(itemName, count);
	}

	public synchronized int getItemRevision() {
		return itemRevision;
	}

	public synchronized int getPrimaryRevision() {
		return primaryRevision;
	}

	public synchronized int getSecondaryRevision() {
		return secondaryRevision;
	}

	public synchronized int getKeyRevision(String key) {
		if (key == null)
			return 0;
		Integer revision = (Integer) revisions.get(key);
		return revision == null ? 0 : revision.intValue();
	}

	public synchronized int getTertiaryRevision() {
		return tertiaryRevision;
	}

	public synchronized List getItems() {
		return names;
	}

	public synchronized String getStringValue(String itemName) {
		Object result = stringValues.get(itemName);
		return result == null ? null : result.toString();
	}

	public synchronized NodeData getPrimaryData() {
		return primaryData;
	}

	public synchronized NodeData getSecondaryData() {
		return secondaryData;
	}

	public synchronized NodeData getObject(String key) {
		return (NodeData) objects.get(key);
	}

	public synchronized NodeData getTertiaryData() {
		return tertiaryData;
	}
	
	public boolean hasText(String itemName) {
		if(getText(itemName) != null)
			return true;
		return false;
	}

	public String getText(String itemName) {
		Object result = textValues.get(itemName);
		return result == null ? null : result.toString();
	}

	public int getCount(String itemName) {
		Integer result = (Integer) counts.get(itemName);
		if (result != null)
			return result.intValue();
		return 0;
	}
	
	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	} 
	
	public void setPageSize(int size) {
		pageSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}
}
