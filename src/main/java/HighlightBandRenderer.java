import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Marks a user-list row (names in the host's set bandedNames): a light band behind the name, drawn before
 * the list draws the text itself.
 */
public class HighlightBandRenderer implements TextRenderer {
    private static final Color band = new Color(255, 236, 140);

    public HighlightBandRenderer(AppletHost client) {
    }

    public boolean skipsBackground() {
        return false;
    }

    public boolean leavesTextToList() {
        return true;
    }

    public boolean drawBackground(Graphics graphics, String name, String label, int rowTop, int iconOffset, int width, Rectangle row, int x, int y) {
        Color old = graphics.getColor();
        graphics.setColor(band);
        graphics.fillRoundRect(x - 3, y - row.y, row.width + 6, row.height, 6, 6);
        graphics.setColor(old);
        return false;
    }

    public boolean drawText(Graphics graphics, String label, String name, int x, int y, Rectangle row) {
        return false;
    }

    public boolean drawOverlay(Graphics graphics, String label, String name, int x, int y, Rectangle row) {
        return false;
    }
}
