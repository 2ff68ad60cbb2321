/*
 * Row-drawing hooks for a list: text, overlay and background each return a boolean, alongside two
 * flag queries, leavesTextToList and skipsBackground.
 */
import java.awt.Graphics;
import java.awt.Rectangle;

public interface TextRenderer {
    public abstract boolean leavesTextToList();

    public abstract boolean drawText(Graphics graphics, String label, String name,
        int x, int y, Rectangle row);

    public abstract boolean drawOverlay(Graphics graphics, String label, String name,
        int x, int y, Rectangle row);

    boolean skipsBackground();

    public abstract boolean drawBackground(Graphics graphics, String name, String label,
        int rowTop, int iconOffset, int width, Rectangle row, int x, int y);
}
