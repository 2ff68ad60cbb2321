/**
 * Backend that TabManager delegates entry lookup, state restore and cache refresh to.
 */
public interface TabController {
    void restoreState(ObjectTree tree, int id);

    ConfigGroup findEntry(String name, int sessionId, String text, boolean visited, String text2, int ordinal, boolean flag);

    void clearCache();

    void refreshShown();
}
