/**
 * A named {@link DelayedTask} whose work is a subclass hook: override {@link #run()} or {@link #fire()}.
 * {@link #start()} puts it on a shared scheduler.
 */
public abstract class AbstractDelayedTask extends DelayedTask {
    private static final Scheduler shared = new Scheduler();

    public AbstractDelayedTask(long deadline, String name) {
        super(deadline, name);
    }

    @Override
    public void run() {
        fire();
    }

    public void fire() {
    }

    public void start() {
        shared.schedule(this);
    }
}
