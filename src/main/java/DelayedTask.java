/**
 * A task that a {@link Scheduler} runs once its deadline (an {@link AppletHost#nanoTime()} value) has passed.
 * A deadline of 0 means "run as soon as possible"; a cancelled task is skipped.
 */
public class DelayedTask {
    private final long deadline;
    private final String name;
    private final Runnable body;
    private volatile boolean cancelled;

    public DelayedTask(long deadline, Runnable body) {
        this.deadline = deadline;
        this.name = null;
        this.body = body;
    }

    protected DelayedTask(long deadline, String name) {
        this.deadline = deadline;
        this.name = name;
        this.body = null;
    }

    /** Negative if this task is due before the other one, positive if after. */
    public int compareDeadline(DelayedTask other) {
        return deadline < other.deadline ? -1 : (deadline > other.deadline ? 1 : 0);
    }

    /** The name {@link Scheduler#cancelMatching(String)} compares; may be null. */
    public String getName() {
        return name;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Nanoseconds until the deadline; zero or less when the task is due. */
    public long getRemainingNanos() {
        return deadline - AppletHost.nanoTime();
    }

    /** Called by the scheduler when the task is due. */
    public void execute() {
        if (!cancelled) {
            run();
        }
    }

    public void run() {
        if (body != null) {
            body.run();
        }
    }
}
