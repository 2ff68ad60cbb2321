import java.util.Vector;

public interface ProfileStore {

  void removeProfile(int version);

  void addProfile(String domain, int version, boolean scp, boolean hidden);

  void addNamedProfile(String profileName, String domain, int version, boolean scp, boolean hidden);

  void addDetailedProfile(String profileName, String domain, int version, int footprint, boolean scp, boolean hidden, boolean lite, boolean legacy);

  void addNotedProfile(String profileName, String domain, int version, int footprint, boolean scp, boolean hidden, boolean lite, boolean legacy, String comments);

  void addFullProfile(String domain, boolean scp,int index,int requiredPriv,int backLevel,int upLevel,int appCount,int timeout,String profileName,String comments,int backupRefs, boolean canDelete, boolean table, boolean supportsEncl, boolean modifiable);

  void setProfileOwner(String domain, int version, String ownerName);

  ConfigGroup createEntry(String domain, int version, String profileName, boolean scp,String comment,int index,boolean table);

  void addRecord(ObjectTree entry);

  Vector getProfiles();

  void reload();

  void save();

  boolean hasProfile(String domain, int version);

}
