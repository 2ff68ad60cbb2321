import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps page windows by frame id and sends navigation records through the session.
 */
public class TabManager implements ProfileStore {
    private Map windows = new HashMap<>();
    private ObjectTree config;
    private AppletHost session;
    private PageWindow activeTab;
    private TabController backend;

    public TabManager(ClientContext context, ObjectTree config) {
        session = (AppletHost) context;
        this.config = config;
        windows = Collections.synchronizedMap(windows);
        backend = new StateTracker(this);
    }

    public AppletHost getSession() {
        return session;
    }

    public synchronized int openTab() {
        // A new window is made when none is active or the active one is still registered. An
        // active tab that was removed from the map is shown again under its old id.
        if (activeTab == null || windows.containsKey(new Integer(activeTab.frameId))) {
            PageWindow created = new PageWindow(nextFreeId(), this);
            windows.put(new Integer(created.frameId), created);
            created.attach(session, config);
            activeTab = created;
        } else {
            activeTab.setVisible(true);
            windows.put(new Integer(activeTab.frameId), activeTab);
        }
        return activeTab.getFrameId();
    }

    /**
     * Returns the lowest id not in the map, so ids freed by removeProfile are reused.
     */
    private final int nextFreeId() {
        int id;
        for (id = 0; windows.containsKey(new Integer(id)); id += 1) {
        }
        return id;
    }

    public synchronized void removeProfile(int id) {
        Integer key = new Integer(id);
        if (windows.containsKey(key)) {
            PageWindow removed = (PageWindow) windows.remove(key);
            // Removing the active tab promotes an arbitrary remaining window. When the map
            // empties, activeTab keeps the removed window for openTab to reshow.
            if (activeTab != null && removed != null && activeTab.frameId == removed.frameId && windows.size() > 0) {
                activeTab = (PageWindow) windows.values().iterator().next();
            }
        }
    }

    @Override
    public void addNamedProfile(String name, String group, int slotId, boolean flag, boolean flag2) {
        // -1 as owner means the active tab.
        addDetailedProfile(name, group, slotId, activeTab == null ? -1 : activeTab.getFrameId(), flag, false, flag2, false);
    }

    @Override
    public void addProfile(String name, int slotId, boolean flag, boolean flag2) {
        addNamedProfile(name, null, slotId, flag, flag2);
    }

    @Override
    public void addDetailedProfile(String name, String group, int slotId, int ownerId, boolean flag, boolean flag2, boolean flag3, boolean flag4) {
        addNotedProfile(name, group, slotId, ownerId, flag, flag2, flag3, flag4, null);
    }

    @Override
    public void addNotedProfile(String name, String group, int slotId, int ownerId, boolean flag, boolean flag2, boolean flag3, boolean flag4, String note) {
        if (activeTab == null) {
            // With no active tab, the record is sent with zero revisions and window id -1.
            recordNavigationDetailed(name, false, 0, 0, 0, 0, 0, -1, null, group, 0, flag, false, flag3, flag4, note);
            return;
        }
        PageWindow target = activeTab;
        // An unknown ownerId keeps the active tab as target but is still sent as given.
        if (ownerId == -1) {
            ownerId = activeTab.getFrameId();
        } else if (windows.containsKey(new Integer(ownerId))) {
            target = (PageWindow) windows.get(new Integer(ownerId));
        }
        if (group == null && target != null) {
            group = target.getGroup();
        }
        String currentName = target.currentPageName();
        ConfigGroup entry = backend.findEntry(name, ownerId, currentName, false, group, slotId, flag3);
        boolean found = entry != null;
        int itemRevision = found ? entry.getItemRevision() : 0;
        int primaryRevision = found ? entry.getPrimaryRevision() : 0;
        int secondaryRevision = found ? entry.getSecondaryRevision() : 0;
        int keyRevision = found ? entry.getKeyRevision(group) : 0;
        int tertiaryRevision = found ? entry.getTertiaryRevision() : 0;
        if (found && entry.getPrimaryData() != null) {
            // The entry is shown as if flag2 were set when it is already the current page.
            target.showEntry(name, group, currentName.equals(name) ? true : flag2);
        }
        recordNavigationDetailed(name, found, itemRevision, primaryRevision, secondaryRevision, keyRevision, tertiaryRevision, ownerId, currentName, group, slotId, flag, flag2, flag3, flag4, note);
    }

    @Override
    public void addFullProfile(String name, boolean cached, int itemRevision, int primaryRevision, int secondaryRevision, int keyRevision, int tertiaryRevision, int windowId, String group, String label, int level, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        recordNavigationDetailed(name, cached, itemRevision, primaryRevision, secondaryRevision, keyRevision, tertiaryRevision, windowId, group, label, level, flag2, flag3, flag4, flag5, null);
    }

    public void recordNavigationDetailed(String name, boolean cached, int itemRevision, int primaryRevision, int secondaryRevision, int keyRevision, int tertiaryRevision, int windowId, String group, String label, int level, boolean flag2, boolean flag3, boolean flag4, boolean flag5, String note) {
        ObjectTree entry = session.rootNode.enter(StringTable.lookup(3655));
        entry.setString(StringTable.lookup(3666), name);
        entry.setBoolean(StringTable.lookup(3671), flag3);
        ObjectTree historyNode = entry.enter(StringTable.lookup(3264));
        entry.setChild(StringTable.lookup(3264), historyNode);
        entry.setShort(StringTable.lookup(3690), level);
        ObjectTree navNode = entry.enter(StringTable.lookup(3146));
        navNode.setBoolean(StringTable.lookup(3159), cached);
        navNode.setInt(StringTable.lookup(3176), itemRevision);
        navNode.setInt(StringTable.lookup(3189), primaryRevision);
        navNode.setInt(StringTable.lookup(3204), secondaryRevision);
        navNode.setInt(StringTable.lookup(3223), keyRevision);
        navNode.setInt(StringTable.lookup(3244), tertiaryRevision);
        entry.setChild(StringTable.lookup(3146), navNode);
        entry.setInt(StringTable.lookup(3635), windowId);
        // flag2 takes precedence; otherwise window id -1 selects the second value.
        entry.setEnum(StringTable.lookup(3695), flag2 ? StringTable.lookup(3721) : windowId == -1 ? StringTable.lookup(3740) : StringTable.lookup(3749));
        entry.setString(StringTable.lookup(3763), group);
        // Exceptions from these setters, or a null name, are ignored and the record is still sent.
        try {
            entry.setBoolean(StringTable.lookup(3770), flag4);
            entry.setBoolean(StringTable.lookup(3787), flag5);
            boolean changed = flag2 || flag3 || !name.equals(group);
            entry.setBoolean(StringTable.lookup(3804), changed);
        } catch (Exception e) {
        }
        KeyValueStore window = (KeyValueStore) windows.get(new Integer(windowId));
        // An unknown window id falls back to the active tab.
        if (window == null) {
            window = activeTab;
        }
        if (window != null) {
            window.expectPage(name);
        }
        // An explicit label wins; otherwise the window's group is recorded.
        if (window == null || label != null) {
            historyNode.setString(StringTable.lookup(3287), label);
        } else {
            historyNode.setString(StringTable.lookup(3287), window.getGroup());
        }
        try {
            entry.setString(StringTable.lookup(3818), note);
        } catch (Exception e) {
        }
        session.send(entry);
    }

    @Override
    public boolean hasProfile(String name, int slotId) {
        Iterator it = windows.values().iterator();
        KeyValueStore window;
        do {
            if (!it.hasNext()) {
                // When no registered window takes the page, an active tab with this slot is
                // re-registered and reported as holding it.
                if (activeTab != null && activeTab.getFrameId() == slotId) {
                    windows.put(new Integer(activeTab.getFrameId()), activeTab);
                    return true;
                }
                return false;
            }
            window = (KeyValueStore) it.next();
        } while (window.getFrameId() != slotId || !window.takesPage(name));
        return true;
    }

    @Override
    public void setProfileOwner(String name, int slotId, String owner) {
        if (activeTab != null && activeTab.getFrameId() == slotId) {
            windows.put(new Integer(activeTab.getFrameId()), activeTab);
        }
        if (!windows.containsKey(new Integer(slotId))) {
            // A missing slot is replaced by the id of a newly opened tab.
            slotId = openTab();
        }
        Iterator it = windows.values().iterator();
        while (it.hasNext()) {
            KeyValueStore window = (KeyValueStore) it.next();
            // The window with this slot that takes the page gets pageArrived. Other windows in the
            // owner's group get groupPageArrived.
            if (window.getFrameId() != slotId || !window.takesPage(name)) {
                if (owner != null && owner.equals(window.getGroup())) {
                    window.groupPageArrived(name, owner);
                }
            } else {
                window.pageArrived(name, owner);
            }
        }
    }

    public ConfigGroup createEntry(String name, int sessionId, String text, boolean visited, String text2, int ordinal, boolean flag) {
        return backend.findEntry(name, sessionId, text, visited, text2, ordinal, flag);
    }

    public void addRecord(ObjectTree tree) {
        // The id is -1 when the flag is set, else the stored window id, or 0 when absent.
        int id = tree.getBoolean(StringTable.lookup(3615)) ? -1 : tree.containsKey(StringTable.lookup(3635)) ? (tree.getInt(StringTable.lookup(3635))) : 0;
        backend.restoreState(tree, id);
    }

    public void reload() {
        backend.clearCache();
    }

    public void save() {
        backend.refreshShown();
    }

    public Vector getProfiles() {
        Vector vector = new Vector<>();
        Iterator it = windows.values().iterator();
        while (it.hasNext()) {
            Object window = it.next();
            // Only visible PageWindows are listed.
            if ((window instanceof PageWindow) && ((PageWindow) window).isVisible()) {
                vector.add(window);
            }
        }
        return vector;
    }
}
