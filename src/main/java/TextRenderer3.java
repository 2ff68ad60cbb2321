import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Marks a user-list row (names in the host's set bandedNames): a light band behind the name, drawn before
 * the list draws the text itself.
 */
public class TextRenderer3 implements TextRenderer {
    private static final Color band = new Color(255, 236, 140);

    public TextRenderer3(AppletHost client) {
    }

    public boolean isActive() {
        return false;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean drawClipped(Graphics graphics, String s, String s1, int rowTop, int iconOffset, int width, Rectangle row, int x, int y) {
        Color old = graphics.getColor();
        graphics.setColor(band);
        graphics.fillRoundRect(x - 3, y - row.y, row.width + 6, row.height, 6, 6);
        graphics.setColor(old);
        return false;
    }

    public boolean drawPlain(Graphics graphics, String s, String s1, int x, int y, Rectangle row) {
        return false;
    }

    public boolean drawWave(Graphics graphics, String s, String s1, int x, int y, Rectangle row) {
        return false;
    }
}
