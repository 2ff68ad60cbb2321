import java.util.Hashtable;

public class ParamConfig {

  private int version;
  private short protocolRevision;
  private String name;
  private String nameArg;
  private String label;
  private String labelArg;
  private int dataType;
  private String description;
  private int level;
  private boolean selected;

  private boolean typeVisible = true;

  public ParamConfig(int version, short protocolRevision, GridPanel.ComponentLayer component, Hashtable values) {
    this.version = version;
    this.protocolRevision = protocolRevision;

    // scrape the known fields off
    this.name = readString(values, StringTable.lookup(17271), null);
    this.label = readString(values, StringTable.lookup(17277), null);
    this.dataType = readInt(values, StringTable.lookup(17284), -1);
    this.description = readString(values, StringTable.lookup(17298), "");

    if (StringTable.lookup(17314).equals(label)
	|| ((label == null) && StringTable.lookup(17314).equals(name))) {
      label = StringTable.lookup(17320);
    }
    if (StringTable.lookup(17314).equals(name)) {
      name = StringTable.lookup(17344);
    }
    nameArg = readString(values, StringTable.lookup(17360), name);
    labelArg = readString(values, StringTable.lookup(17367), label);

    typeVisible = (readInt(values, StringTable.lookup(6048), 1) == 1);
    level = readInt(values, StringTable.lookup(17375), 0);
  }

  private final int readInt(Hashtable values, String key, int defVal) {
    try {
      return Integer.parseInt(values.get(key).toString());
    } catch (Exception nf) {
      return defVal;
    }
  }


  private final String readString(Hashtable values, String key, String defVal) {
    String value = (String) values.get(key);
    if (value != null) {
      return value;
    }
    return defVal;
  }

  public int getLevel() {
    return level;
  }

  public int getVersion() {
    return version;
  }

  public short getFlags() {
    return protocolRevision;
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

  public int getIndex() {
    return dataType;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean v) {
    selected = v;
  }

  public boolean isEnabled() {
    return typeVisible;
  }

}
