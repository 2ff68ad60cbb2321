/**
 * Marks a component that centres its content. Such a component is not meant to observe image loading;
 * CachedImage prints a trace when one does (debug mode only).
 */
public interface CenteredLayout {
}
