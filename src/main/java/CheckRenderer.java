import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Puts a check mark after the name of a user-list row (names in the host's set checkedNames).
 */
public class CheckRenderer implements TextRenderer {
    private static final Color mark = new Color(0, 140, 0);

    public CheckRenderer(AppletHost client) {
    }

    public boolean skipsBackground() {
        return true;
    }

    public boolean leavesTextToList() {
        return true;
    }

    public boolean drawBackground(Graphics graphics, String name, String label, int rowTop, int iconOffset, int width, Rectangle row, int x, int y) {
        return false;
    }

    public boolean drawText(Graphics graphics, String label, String name, int x, int y, Rectangle row) {
        return false;
    }

    public boolean drawOverlay(Graphics graphics, String label, String name, int x, int y, Rectangle row) {
        Color old = graphics.getColor();
        graphics.setColor(mark);
        int left = x + row.width + 4;
        int bottom = y - 2;
        for (int i = 0; i < 2; i++) {
            graphics.drawLine(left, bottom - 3 + i, left + 2, bottom - 1 + i);
            graphics.drawLine(left + 2, bottom - 1 + i, left + 7, bottom - 6 + i);
        }
        graphics.setColor(old);
        return false;
    }
}
