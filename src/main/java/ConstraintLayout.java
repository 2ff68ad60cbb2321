/*
 * AWT layout manager with two kinds of placement. A constraint string given when a component is
 * added sets its bounds once, overriding whichever of x, y, width and height it names. On each
 * layout pass the last child fills the whole area inside the insets, and the other children either
 * keep their bounds, when alignment bit 0x40 is set, or are placed at their preferred size by
 * alignment flags and offsets. Preferred and minimum size come from the last child alone.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class ConstraintLayout implements LayoutManager {
    /**
     * Values 1 and 2 pick horizontal placement, 8 and 16 vertical (see alignedOffset); bit 0x40
     * turns off automatic placement of all but the last child.
     */
    private final int alignment;
    private final int xOffset, yOffset;

    public ConstraintLayout() {
        // Alignment 12 is horizontally trailing (neither 1 nor 2 set) and vertically leading (12
        // >> 3 = 1), so a child ends 25 pixels in from the right edge and sits 7 below the top.
        this(12, -25, 7);
    }

    public ConstraintLayout(int alignment, int xOffset, int yOffset) {
        this.alignment = alignment;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void addLayoutComponent(String constraints, Component comp) {
        // Null or empty constraints leave the component's bounds untouched.
        if (constraints == null || constraints.length() == 0) return;
        if (constraints.startsWith(StringTable.lookup(7455)))
            constraints = constraints.substring(StringTable.lookup(7455).length());
        // After an optional prefix is removed, brackets become spaces so the list can be trimmed
        // and split on commas.
        constraints = constraints.replace('[', ' ').replace(']', ' ').trim();
        // Starts from the current bounds so fields the string omits keep their values.
        Rectangle rect = comp.getBounds();
        String part = null;
        int start = 0;
        int comma = constraints.indexOf(',');
        // Each pass takes the text up to the next comma, or the rest once no comma is left; after
        // that last part start becomes -1 and comma 0, which ends the loop. For "a,b" the parts
        // are "a" then "b".
        for ( ; comma > 0 || start >= 0; start = comma > 0 ? comma + 1 : -1, comma = comma > 0 ? constraints.indexOf(',',
                start + 1) : 0) {
            part = comma < 0 ? constraints.substring(start) : constraints.substring(start, comma);
            // Each part is matched by prefix and the number after its first 2, 2, 6 or 7
            // characters is parsed; a non-numeric value throws NumberFormatException.
            if (part.startsWith(StringTable.lookup(7474)))
                rect.x = Integer.parseInt(part.substring(2).trim());
            else if (part.startsWith(StringTable.lookup(7477)))
                rect.y = Integer.parseInt(part.substring(2).trim());
            else if (part.startsWith(StringTable.lookup(7480)))
                rect.width = Integer.parseInt(part.substring(6).trim());
            else if (part.startsWith(StringTable.lookup(7487)))
                rect.height = Integer.parseInt(part.substring(7).trim());
        }
        comp.setBounds(rect);
    }

    public void removeLayoutComponent(Component component) {}

    public void layoutContainer(Container container) {
        // Holds the AWT tree lock so the child list can't change while children are positioned.
        synchronized (container.getTreeLock()) {
            Insets insets = container.getInsets();
            int count = container.getComponentCount();
            if (count == 0) return;
            Dimension bounds = container.getSize();
            int width = bounds.width - (insets.left + insets.right);
            int height = bounds.height - (insets.top + insets.bottom);
            for (int index = 0; index < count; index++) {
                Component comp = container.getComponent(index);
                // The last child always fills the inner area; earlier children are moved only when
                // bit 0x40 is clear.
                if (index == count - 1) comp.setBounds(insets.left, insets.top, width, height);
                else if ((alignment & 0x40) == 0) {
                    Dimension dimension = comp.preferredSize();
                    // With the defaults, inner width 300 and preferred width 80 give x = -25 +
                    // (300 - 80) = 195.
                    int x = alignedOffset(width, dimension.width, xOffset, alignment);
                    int y = alignedOffset(height, dimension.height, yOffset, alignment >> 3);
                    comp.setBounds(insets.left + x, insets.top + y, dimension.width, dimension.height);
                }
            }
        }
    }

    /**
     * Bit 1 gives the leading edge, else bit 2 centres, else the content ends flush with the
     * trailing edge; the offset is added in every case.
     */
    private final int alignedOffset(int total, int contentSize, int baseOffset, int alignFlags) {
        if ((alignFlags & 1) != 0) return baseOffset;
        if ((alignFlags & 2) != 0) return baseOffset + (total - contentSize) / 2;
        return baseOffset + (total - contentSize);
    }

    public Dimension minimumLayoutSize(Container container) {
        return preferredLayoutSize(container);
    }

    public Dimension preferredLayoutSize(Container container) {
        synchronized (container.getTreeLock()) {
            Insets insets = container.getInsets();
            int count = container.getComponentCount();
            int width = 0;
            int height = 0;
            if (count > 0) {
                // Only the last child, the one that fills the area, counts toward the size.
                Dimension dimension = container.getComponent(count - 1).getPreferredSize();
                width = dimension.width;
                height = dimension.height;
            }
            return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
        }
    }
}
