import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class ConstraintLayout implements LayoutManager {
    private final int alignment;
    private final int xOffset, yOffset;

    public ConstraintLayout() {
        this(12, -25, 7);
    }

    public ConstraintLayout(int i, int j, int k) {
        alignment = i;
        xOffset = j;
        yOffset = k;
    }

    public void addLayoutComponent(String s, Component comp) {
        if (s == null || s.length() == 0) return;
        if (s.startsWith(StringTable.lookup(7455)))
            s = s.substring(StringTable.lookup(7455).length());
        s = s.replace('[', ' ').replace(']', ' ').trim();
        Rectangle rect = comp.getBounds();
        String s1 = null;
        int i = 0;
        int k = s.indexOf(',');
        for ( ; k > 0 || i >= 0; i = k > 0 ? k + 1 : -1, k = k > 0 ? s.indexOf(',',
                i + 1) : 0) {
            s1 = k < 0 ? s.substring(i) : s.substring(i, k);
            if (s1.startsWith(StringTable.lookup(7474)))
                rect.x = Integer.parseInt(s1.substring(2).trim());
            else if (s1.startsWith(StringTable.lookup(7477)))
                rect.y = Integer.parseInt(s1.substring(2).trim());
            else if (s1.startsWith(StringTable.lookup(7480)))
                rect.width = Integer.parseInt(s1.substring(6).trim());
            else if (s1.startsWith(StringTable.lookup(7487)))
                rect.height = Integer.parseInt(s1.substring(7).trim());
        }
        comp.setBounds(rect);
    }

    public void removeLayoutComponent(Component component) {}

    public void layoutContainer(Container container) {
        synchronized (container.getTreeLock()) {
            Insets insets = container.getInsets();
            int i = container.getComponentCount();
            if (i == 0) return;
            Dimension bounds = container.getSize();
            int j = bounds.width - (insets.left + insets.right);
            int k = bounds.height - (insets.top + insets.bottom);
            for (int i1 = 0; i1 < i; i1++) {
                Component comp = container.getComponent(i1);
                if (i1 == i - 1) comp.setBounds(insets.left, insets.top, j, k);
                else if ((alignment & 0x40) == 0) {
                    Dimension dimension = comp.preferredSize();
                    int j1 = alignedOffset(j, dimension.width, xOffset, alignment);
                    int k1 = alignedOffset(k, dimension.height, yOffset, alignment >> 3);
                    comp.setBounds(insets.left + j1, insets.top + k1, dimension.width, dimension.height);
                }
            }
        }
    }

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
            int i = container.getComponentCount();
            int j = 0;
            int k = 0;
            if (i > 0) {
                Dimension dimension = container.getComponent(i - 1).getPreferredSize();
                j = dimension.width;
                k = dimension.height;
            }
            return new Dimension(insets.left + insets.right + j, insets.top + insets.bottom + k);
        }
    }
}
