/*
 * Keeps ConfigGroup entries by identifier and reports them to a ProfileStore. restoreState stores
 * or updates an entry from an ObjectTree. A tree with one particular name instead re-adds every
 * profile showing that entry. findEntry only passes an entry's revisions to the owner when asked,
 * and refreshShown calls it for entries that a profile currently shows. clearCache drops all
 * entries.
 */
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class StateTracker implements TabController {
    
    private Map entries;
    private ProfileStore owner;
    
    public StateTracker(ProfileStore owner) {
        this.entries = new HashMap();
        this.owner = owner;
    }
    
    public ConfigGroup findEntry(String identifier, int index, String label,
                                 boolean allowCreation, String extra, int typeFlag, boolean forceCreate) {
        
        ConfigGroup entry = (ConfigGroup) this.entries.get(identifier);
        // The flag passed on as the second argument is true only when the entry already exists in
        // the map.
        boolean created = true;
        
        if (entry == null) {
            // This fresh entry is not stored, so a later call for the same identifier builds
            // another one.
            entry = new ConfigGroup(identifier);
            created = false;
        }
        
        // An index of -1 is also passed on as a separate flag.
        if (allowCreation) {
            this.owner.addFullProfile(
                identifier,
                created,
                entry.getItemRevision(),
                entry.getPrimaryRevision(),
                entry.getSecondaryRevision(),
                entry.getKeyRevision(extra),
                entry.getTertiaryRevision(),
                index,
                label,
                extra,
                typeFlag,
                index == -1,
                false,
                forceCreate,
                false
            );
        }
        return entry;
    }
    
    public void restoreState(ObjectTree tree, int index) {
        String identifier = tree.getString(StringTable.lookup(3666));
        ConfigGroup entry = (ConfigGroup) this.entries.get(identifier);
        
        // This tree updates nothing. Each profile whose page is this exact entry object is
        // re-added, by index when it has no group and by group otherwise. Nothing happens for an
        // unknown identifier.
        if (tree.matchesName(StringTable.lookup(3827))) {
            if (entry != null) {
                Vector profiles = this.owner.getProfiles();
                for (Iterator iter = profiles.iterator(); iter.hasNext(); ) {
                    PageWindow profile = (PageWindow) iter.next();
                    if (profile.getPage() == entry) {
                        if (profile.getGroup() == null) {
                            this.owner.addProfile(identifier, profile.getIndex(), false, true);
                        } else {
                            this.owner.addNamedProfile(identifier, profile.getGroup(), 0, false, true);
                        }
                    }
                }
            }
            return;
        }
        
        // Unknown identifiers get a stored entry here, unlike in findEntry.
        if (entry == null) {
            entry = new ConfigGroup(identifier);
            this.entries.put(identifier, entry);
        }
        
        boolean changed = entry.update(tree);
        // The owner is told only when the update changed the entry, the profile already exists, or
        // the index is negative.
        if (changed || this.owner.hasProfile(identifier, index) || index < 0) {
            this.owner.setProfileOwner(identifier, index, tree
                                                .getChild(StringTable.lookup(3165))
                                                .getChild(StringTable.lookup(3264))
                                                .getString(StringTable.lookup(3287)));
        }
    }
    
    /**
     * After this, restoreState and findEntry start from new ConfigGroups for every identifier.
     */
    public void clearCache() {
        this.entries.clear();
        this.entries = new HashMap();
    }
    
    public void refreshShown() {
        Iterator iter = this.entries.keySet().iterator();
        Vector profiles = this.owner.getProfiles();
        
        // The map is read while findEntry runs. This is safe because every key is present, so
        // findEntry never adds to it.
        while (iter.hasNext()) {
            Object key = iter.next();
            if (key != null) {
                for (int i = 0; i < profiles.size(); i++) {
                    PageWindow pw = (PageWindow) profiles.get(i);
                    if (pw != null && key.equals(pw.currentPageName())) {
                        // Passes no label, type flag 0, and both creation flags set, with the
                        // profile's index and group.
                        this.findEntry(
                            String.valueOf(key),
                            pw.getIndex(),
                            null,
                            true,
                            pw.getGroup(),
                            0,
                            true
                        );
                        // Ends the inner loop, so only the first profile showing this entry is
                        // refreshed.
                        i = profiles.size(); // stop scanning profiles once found
                    }
                }
            }
        }
    }
}
