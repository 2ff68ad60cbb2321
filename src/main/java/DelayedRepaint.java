import java.awt.Component;

/**
 * Repaints a component once its deadline (an AppletHost.nanoTime() value) has come.
 */
public class DelayedRepaint extends AbstractDelayedTask {
    private final long deadline;
    private final Component target;

    public DelayedRepaint(long deadline, Component target) {
        this(deadline, target, null);
    }

    public DelayedRepaint(long deadline, Component target, String name) {
        super(deadline, name);
        this.deadline = deadline;
        this.target = target;
    }

    public long deadline() {
        return deadline;
    }

    /** True once the deadline has passed. */
    public boolean isExpired() {
        return getRemainingNanos() <= 0;
    }

    @Override
    public void fire() {
        target.repaint();
    }
}
