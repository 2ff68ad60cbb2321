import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * One hover card handled by ActionScheduler: who shows it (the listener), the GridPanel window that renders it,
 * where its anchor is, its next delay, and the times of its four steps (request sent, reply, shown, hidden).
 */
public class WindowHolder {
    public final String name;
    public final String lockName;
    public final String title;
    private final AppletHost client;
    private final ComponentHolder listener;
    private final Rectangle bounds;
    private final boolean fromList;
    private final EventSink hoverTarget;
    private long expiry;
    private final long[] marks = {-1L, -1L, -1L, -1L};
    private GridPanel window;
    private Component[] components;
    private Dimension size = new Dimension(200, 60);
    private Rectangle lastBounds;

    public WindowHolder(String name, String lockName, AppletHost client, ComponentHolder listener, byte priority,
            Rectangle bounds, boolean fromList, EventSink hoverTarget, String title) {
        this.name = name;
        this.lockName = lockName;
        this.client = client;
        this.listener = listener;
        this.bounds = bounds;
        this.fromList = fromList;
        this.hoverTarget = hoverTarget;
        this.title = title;
    }

    public String getLockName() {
        return lockName;
    }

    /** 1 waiting to open, 2 waiting to show, 3 closing (kept by no one). */
    public void setFlag(byte flag) {
    }

    /** The next step of this card is due in ms milliseconds. */
    public void scheduleExpiry(long ms) {
        expiry = System.currentTimeMillis() + ms;
    }

    public void setExpiry(long time) {
        expiry = time;
    }

    /** Milliseconds until the next step is due (0 or less: now). */
    public long getRemainingTime() {
        return expiry - System.currentTimeMillis();
    }

    public void markRequested() {
        marks[0] = System.currentTimeMillis();
    }

    public void markReplied() {
        marks[1] = System.currentTimeMillis();
    }

    public void markShown() {
        marks[2] = System.currentTimeMillis();
    }

    public void markHidden() {
        marks[3] = System.currentTimeMillis();
    }

    /** Milliseconds from the request to the reply, -1 when unknown. */
    public long getReplyDelay() {
        return marks[0] < 0 || marks[1] < 0 ? -1L : marks[1] - marks[0];
    }

    /** Milliseconds the card was shown, -1 when unknown. */
    public long getShownDuration() {
        return marks[2] < 0 || marks[3] < 0 ? -1L : marks[3] - marks[2];
    }

    public ComponentHolder getListener() {
        return listener;
    }

    /** The card's panel, made on first use; hovering it keeps the card open (its tip is the lock name). */
    public GridPanel getWindow() {
        if (window == null) {
            window = new GridPanel(client, size.width, 10000, false, false, false, lockName, listener, listener);
            window.setSize(size);
            window.setVisible(false);
        }
        return window;
    }

    public void setWindow(GridPanel window) {
        this.window = window;
    }

    public Component[] getComponents() {
        if (components == null) {
            components = new Component[] {getWindow()};
        }
        return components;
    }

    public void setComponents(Component[] components) {
        this.components = components;
    }

    /** The anchor, in the listener's container coordinates. */
    public Rectangle getAnchor() {
        return bounds;
    }

    public Dimension getSize() {
        return size;
    }

    /** Cards of list entries go beside the list first. */
    public boolean isFromList() {
        return fromList;
    }

    public void resize(int width, int height) {
        size = new Dimension(width, height);
        getWindow().setSize(size);
    }

    public void setLayoutBounds(Rectangle r) {
        lastBounds = r;
        if (window != null) {
            window.setBounds(r);
        }
    }

    public Rectangle getLastBounds() {
        return lastBounds;
    }

    public EventSink getHoverTarget() {
        return hoverTarget;
    }

    /** Which mark the hover target shows while the card is open. */
    public Object getMarker() {
        return EventSink.CARD_MARK;
    }
}
