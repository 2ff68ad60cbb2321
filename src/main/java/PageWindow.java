import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * One info-page window of a TabManager. It shows the cached ConfigGroup of its page, is addressed by its id
 * (getFrameId) and by its target name (getGroup, echoed by the server), and waits for the page last requested for it.
 */
public class PageWindow extends MainFrame implements KeyValueStore {
    private static final long serialVersionUID = 1L;

    public final int frameId;
    private final TabManager tabs;
    private static final NodeData EMPTY = new NodeData(12, null, null);

    private String pageName;
    private String awaited;
    private String group;
    private ConfigGroup page;

    public PageWindow(int frameId, TabManager tabs) {
        super(String.valueOf(frameId), tabs.getSession());
        this.frameId = frameId;
        this.tabs = tabs;
    }

    /** Closing the window drops it from the manager. */
    public void attach(AppletHost host, ObjectTree config) {
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                tabs.removeProfile(frameId);
            }
        });
    }

    public int getFrameId() {
        return frameId;
    }

    public int getIndex() {
        return frameId;
    }

    public String getGroup() {
        return group;
    }

    public String currentPageName() {
        return pageName == null ? "" : pageName;
    }

    public ConfigGroup getPage() {
        return page;
    }

    /** The window waits for page name (requested for it); an empty window takes the first page it gets. */
    public void expectPage(String name) {
        awaited = name;
    }

    public boolean takesPage(String name) {
        return name.equals(awaited) || name.equals(pageName) || (awaited == null && pageName == null);
    }

    /** A page addressed to this window's target name arrived. */
    public void groupPageArrived(String name, String owner) {
        pageArrived(name, owner);
    }

    /** The page this window waits for or shows arrived. */
    public void pageArrived(String name, String owner) {
        if (owner != null) {
            group = owner;
        }
        if (name.equals(awaited)) {
            awaited = null;
        }
        showEntry(name, group, name.equals(pageName));
    }

    /** Shows the cached content of page name (inPlace: the same page again, so the window is not raised). */
    public void showEntry(String name, String group, boolean inPlace) {
        ConfigGroup entry = tabs.createEntry(name, frameId, currentPageName(), false, group, 0, false);
        if (entry.getPrimaryData() == null) {
            return;
        }
        pageName = name;
        page = entry;
        NodeData keyed = group == null ? null : entry.getObject(group);
        updateContent(name, entry.getPrimaryData(), orEmpty(entry.getSecondaryData()), orEmpty(keyed != null ? keyed : entry.getTertiaryData()));
        setVisible(true);
        if (!inPlace) {
            toFront();
        }
    }

    /** A pane the page has no content for is emptied, not left with the previous page's. */
    private static NodeData orEmpty(NodeData data) {
        return data == null ? EMPTY : data;
    }
}
