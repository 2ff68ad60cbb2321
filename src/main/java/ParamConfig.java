/*
 * Builds one parameter's settings from a string-keyed table of raw values, using defaults for
 * missing entries, and carries a selected flag that callers set afterwards.
 */
import java.util.Hashtable;

public class ParamConfig {

  private int index;
  private short bit;
  private String name;
  private String nameArg;
  private String label;
  private String labelArg;
  private int percent;
  private String description;
  private int group;
  private boolean selected;

  private boolean enabled = true;

  public ParamConfig(int index, short bit, GridPanel.ComponentLayer component, Hashtable values) {
    this.index = index;
    this.bit = bit;

    // scrape the known fields off
    this.name = readString(values, StringTable.lookup(17271), null);
    this.label = readString(values, StringTable.lookup(17277), null);
    this.percent = readInt(values, StringTable.lookup(17284), -1);
    this.description = readString(values, StringTable.lookup(17298), "");

    // The label test runs before the name is replaced, so a missing label still sees the original
    // name.
    if (StringTable.lookup(17314).equals(label)
	|| ((label == null) && StringTable.lookup(17314).equals(name))) {
      label = StringTable.lookup(17320);
    }
    if (StringTable.lookup(17314).equals(name)) {
      name = StringTable.lookup(17344);
    }
    // These defaults are the name and label after their substitutions.
    nameArg = readString(values, StringTable.lookup(17360), name);
    labelArg = readString(values, StringTable.lookup(17367), label);

    // The field is enabled only when the value parses to exactly 1; a missing value counts as 1.
    enabled = (readInt(values, StringTable.lookup(6048), 1) == 1);
    group = readInt(values, StringTable.lookup(17375), 0);
  }

  /**
   * A missing key fails at toString, and that failure, like any parse failure, gives the default.
   */
  private final int readInt(Hashtable values, String key, int defVal) {
    try {
      return Integer.parseInt(values.get(key).toString());
    } catch (Exception nf) {
      return defVal;
    }
  }


  private final String readString(Hashtable values, String key, String defVal) {
    // A value that is present but not a String throws here instead of giving the default.
    String value = (String) values.get(key);
    if (value != null) {
      return value;
    }
    return defVal;
  }

  public int getGroup() {
    return group;
  }

  public int getIndex() {
    return index;
  }

  public short getBit() {
    return bit;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  public int getPercent() {
    return percent;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean v) {
    selected = v;
  }

  public boolean isEnabled() {
    return enabled;
  }

}
