import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Rectangle;

import org.junit.Test;

public class LayoutRulesTest {
    @Test
    public void hoverCardGoesAboveItsAnchor() {
        Rectangle anchor = new Rectangle(100, 300, 50, 20);
        Dimension screen = new Dimension(800, 600);
        Dimension card = new Dimension(200, 100);
        Rectangle above = RectanglePlacer.place(anchor, screen, card, false, null);
        assertEquals(new Rectangle(25, 200, 200, 100), above);
    }

    @Test
    public void lastComponentFillsAndOthersAreAligned() {
        Panel panel = new Panel(new ConstraintLayout());
        Canvas badge = new Canvas();
        badge.setPreferredSize(new Dimension(50, 20));
        Canvas content = new Canvas();
        panel.add(badge);
        panel.add(content);
        panel.setSize(300, 200);
        panel.doLayout();
        assertEquals(new Rectangle(225, 7, 50, 20), badge.getBounds());
        assertEquals(new Rectangle(0, 0, 300, 200), content.getBounds());
    }

    @Test
    public void aConstraintSetsTheBoundsItNamesEvenOneAlone() {
        Panel panel = new Panel(new ConstraintLayout(64, 0, 0));
        Canvas placed = new Canvas(), moved = new Canvas();
        panel.add(placed, new Rectangle(10, 20, 30, 40).toString());
        panel.add(moved, "[x=15]");
        assertEquals(new Rectangle(10, 20, 30, 40), placed.getBounds());
        assertEquals(new Rectangle(15, 0, 0, 0), moved.getBounds());
    }
}
