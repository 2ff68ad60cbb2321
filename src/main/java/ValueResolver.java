/**
 * A plug-in stored by a panel host (PanelHost.addNotifier); sibling of StringResolver.
 */
public interface ValueResolver {
}
