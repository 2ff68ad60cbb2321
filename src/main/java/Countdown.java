/**
 * Fires a callback once a delay in milliseconds has passed since the last touch. touch records the
 * time; start either calls the callback at once, on the caller's thread, when the delay has
 * already passed, or schedules a single TimeoutTask on the shared static scheduler for the rest,
 * if none is pending. When the task fires it touches and clears pending under the lock, then calls
 * the callback outside it. resetScheduler replaces the shared scheduler after shutdown.
 */
public class Countdown {
    public synchronized void touch() {
        lastTouch = AppletHost.nanoTime();
    }

    public synchronized void start() {
        long remaining = delay - (AppletHost.nanoTime() - lastTouch) / 1000000L;
        if (remaining < 0L && pending == null) {
            touch();
            callback.onTimeout();
        } else if (pending == null) {
            pending = new TimeoutTask(remaining);
            scheduler.schedule(pending);
        }
    }

    public static void resetScheduler() {
        if (scheduler.isShutdown()) scheduler = new Scheduler(scheduler);
    }

    public Countdown(Callback callback, long delay) {
        this.callback = callback;
        this.delay = delay;
    }

    private final Callback callback;
    private final long delay;
    private volatile long lastTouch;
    private TimeoutTask pending;

    private static Scheduler scheduler = new Scheduler();

    private class TimeoutTask extends AbstractDelayedTask {
        public TimeoutTask(long delayMillis) {
            super(AppletHost.nanoTime() + delayMillis * 1000000L, null);
        }

        @Override
        public void fire() {
            synchronized (Countdown.this) {
                touch();
                pending = null;
            }

            callback.onTimeout();
        }
    }

}
