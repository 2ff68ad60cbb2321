/*
 * Choice that queues items and adds them in time-bounded batches, with a fixed preferred width of
 * 20 pixels.
 */
import java.awt.Choice;
import java.awt.Dimension;
import java.util.Vector;

public class DeferredChoice extends Choice {
    private Vector pending;

    public DeferredChoice() {
        pending = new Vector(1);
    }

    public void addPending(String s) {
        pending.addElement(s);
    }

    @Override
    public Dimension preferredSize() {
        Dimension dimension = super.preferredSize();
        dimension.width = 20;
        return dimension;
    }

    /**
     * Adds queued items for about 250 ms per call at most and returns true while some remain, so
     * the caller must call again until it returns false.
     */
    public boolean flushPending() {
        long start = System.currentTimeMillis();
        int added = 0;
        while (!pending.isEmpty() && System.currentTimeMillis() - start < 250L) {
            super.addItem((String) pending.elementAt(0));
            pending.removeElementAt(0);
            added++;
        }
        if (pending.isEmpty()) pending = new Vector(1);
        return !pending.isEmpty();
    }

    public static String getKey() {
        return MenuButton.buildId(1, -1);
    }
}
