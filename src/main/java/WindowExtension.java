/**
 * Extensions that a dialog spec plugs into its window by name (the spec's
 * 'i' option). The types are kept in the {@link ClassRegistry}; each window
 * gets a fresh instance.
 */
public class WindowExtension {
    public static final WindowExtension instance = new WindowExtension(null);

    private final String typeName;

    private WindowExtension(String typeName) {
        this.typeName = typeName;
    }

    /** Registers the known extensions. */
    public void start() {
        ClassRegistry.register(PageSwitcher.class.getName(), new PageSwitcher());
    }

    public WindowExtension find(String id) {
        return ClassRegistry.lookupClass(id) != null ? new WindowExtension(id) : null;
    }

    public void init(DialogWindow window, String arg) {
        ((Initializable) ClassRegistry.createInstance(typeName)).configure(window, arg);
    }
}
