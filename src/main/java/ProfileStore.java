/*
 * Declares a store of named profiles. It adds profiles through variants taking ever more fields,
 * removes them by id, sets owners and checks presence by name and slot. It also creates config
 * entries, adds tree records, and reloads or saves the whole set.
 */
import java.util.Vector;

public interface ProfileStore {

  void removeProfile(int id);

  void addProfile(String name, int slotId, boolean flag, boolean flag2);

  void addNamedProfile(String name, String group, int slotId, boolean flag, boolean flag2);

  void addDetailedProfile(String name, String group, int slotId, int ownerId, boolean flag, boolean flag2, boolean flag3, boolean flag4);

  void addNotedProfile(String name, String group, int slotId, int ownerId, boolean flag, boolean flag2, boolean flag3, boolean flag4, String note);

  void addFullProfile(String name, boolean cached,int itemRevision,int primaryRevision,int secondaryRevision,int keyRevision,int tertiaryRevision,int windowId,String group,String label,int level, boolean flag2, boolean flag3, boolean flag4, boolean flag5);

  void setProfileOwner(String name, int slotId, String owner);

  ConfigGroup createEntry(String name, int sessionId, String text, boolean visited,String text2,int ordinal,boolean flag);

  void addRecord(ObjectTree entry);

  Vector getProfiles();

  void reload();

  void save();

  boolean hasProfile(String name, int slotId);

}
