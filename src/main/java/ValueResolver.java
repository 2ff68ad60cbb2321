/**
 * A plug-in stored by a panel host (PanelHost.setPlugin); sibling of StringResolver.
 */
public interface ValueResolver {
}
