import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws the name of a user-list row (names in the host's set shadowedNames) with a soft drop
 * shadow, in place of the list's plain text.
 */
public class ShadowTextRenderer implements TextRenderer {
    public ShadowTextRenderer(AppletHost client) {
    }

    public boolean skipsBackground() {
        return true;
    }

    public boolean leavesTextToList() {
        return false;
    }

    public boolean drawBackground(Graphics graphics, String name, String label, int rowTop, int iconOffset, int width, Rectangle row, int x, int y) {
        return false;
    }

    public boolean drawText(Graphics graphics, String label, String name, int x, int y, Rectangle row) {
        Color text = graphics.getColor();
        float alpha = AppletHost.getGraphicsAlpha(graphics);
        graphics.setColor(Color.gray);
        AppletHost.setGraphicsAlpha(graphics, 0.5f * alpha);
        graphics.drawString(label, x + 2, y + 2);
        AppletHost.setGraphicsAlpha(graphics, alpha);
        graphics.drawString(label, x + 1, y + 1);
        graphics.setColor(text);
        graphics.drawString(label, x, y);
        return false;
    }

    public boolean drawOverlay(Graphics graphics, String label, String name, int x, int y, Rectangle row) {
        return false;
    }
}
