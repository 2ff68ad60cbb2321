/** Marks what a DisplayPanel notifies when its container resizes it (EmbeddedPanel, as a ComponentListener of that container). */
public interface ResizeListener {
}
