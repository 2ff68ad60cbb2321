import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Draws a line of text with an outline, so that it stays readable on images and coloured backgrounds.
 */
public class OutlinedText {

    /**
     * Draws text at (x, baseline y) in the graphics' font family with the given size and style: first the
     * outline (the text shifted by up to radius pixels in every direction), then the text on top.
     */
    public static void drawText(Graphics2D g, float alpha, String text, int x, int y, int radius, int size,
            boolean bold, boolean italic, Color color, Color outline) {
        Font oldFont = g.getFont();
        Composite oldComposite = g.getComposite();
        int style = (bold ? Font.BOLD : Font.PLAIN) | (italic ? Font.ITALIC : Font.PLAIN);
        g.setFont(oldFont.deriveFont(style, (float) size));
        if (alpha < 1.0F) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(alpha, 0.0F)));
        try {
            if (outline != null) {
                g.setColor(outline);
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dy = -radius; dy <= radius; dy++) {
                        if ((dx | dy) != 0) g.drawString(text, x + dx, y + dy);
                    }
                }
            }
            g.setColor(color);
            g.drawString(text, x, y);
        } finally {
            g.setFont(oldFont);
            g.setComposite(oldComposite);
        }
    }
}
