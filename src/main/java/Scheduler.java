import java.util.Enumeration;
import java.util.Vector;

/**
 * Scheduler that runs tasks on a worker thread once their delay has passed.
 */
public class Scheduler {
    // The task queue managing scheduled tasks
    private volatile TaskQueue queue;

    // The schedulers that their owners don't shut down: they live with their classes, stopped with the last applet and started with the next
    private static final Vector shared = new Vector();

    // Constructor with optional parent scheduler (taking over its tasks if the parent has shut down)
    public Scheduler() {
        this((Scheduler)null);
    }

    public Scheduler(Scheduler parent) {
        // Use parent's queue if parent is shut down, else create new queue
        Vector items = (parent != null && parent.isShutdown()) ? parent.queue.items : null;
        queue = new TaskQueue(items);
        if (items != null) shared.removeElement(parent); // its tasks are this one's now: not to be started again beside it
        shared.addElement(this);
    }

    public static void stopShared() {
        for (int i = 0; i < shared.size(); i++)
            ((Scheduler) shared.elementAt(i)).queue.terminate();
    }

    /** A new worker for each shared scheduler stopped, with the tasks it still had. */
    public static void startShared() {
        for (int i = 0; i < shared.size(); i++) {
            Scheduler s = (Scheduler) shared.elementAt(i);
            if (s.queue.terminated) s.queue = new TaskQueue(s.queue.items);
        }
    }

    /**
     * Schedules a new task into the queue.
     * @param task the task to be scheduled
     */
    public void schedule(DelayedTask task) {
        queue.enqueue(task);
    }

    /**
     * Cancels tasks whose name equals the given label.
     * @param label the identifier string
     */
    public void cancelMatching(String label) {
        queue.cancelMatching(label);
    }

    /**
     * Shuts down the scheduler and worker thread.
     */
    public void shutdown() {
        shared.removeElement(this);
        queue.terminate();
    }

    /**
     * Ensures shutdown when object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            shutdown();
        } finally {
            super.finalize();
        }
    }

    /**
     * Checks if the worker of this scheduler has finished.
     */
    public boolean isShutdown() {
        return queue.isFinished();
    }

    /**
     * Returns the current size of the scheduled task queue.
     */
    public int size() {
        return queue.items.size();
    }

    /**
     * Internal class managing the queue of tasks and the worker thread.
     */
    private static class TaskQueue {
        // List of scheduled tasks sorted by their deadlines
        private final Vector items;
        // Object used for synchronization
        private final Object lock;
        // Flag indicating if queue is being terminated
        private volatile boolean terminated;
        // Flag indicating worker has finished
        private volatile boolean finished;

        public TaskQueue(Vector restoredItems) {
            items = (restoredItems == null) ? new Vector() : restoredItems;
            lock = new Object();
            // Start a worker thread for processing tasks
            new Worker(this, lock).start();
        }

        final void finish() {
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Adds a new task to the queue and sorts by deadline.
         */
        public void enqueue(DelayedTask task) {
            synchronized (lock) {
                if (!terminated && task != null) {
                    items.addElement(task);
                    sortByDeadline(items);
                    // If newly added task is head, notify worker
                    if (items.elementAt(0) == task) {
                        lock.notify();
                    }
                }
            }
        }

        /**
         * Sorts the task list in ascending deadline order (earliest first).
         */
        private static void sortByDeadline(Vector items) {
            int size = items.size();
            for (int i = 1; i < size; i++) {
                for (int j = i - 1; j >= 0; j--) {
                    DelayedTask left = (DelayedTask) items.elementAt(j);
                    DelayedTask right = (DelayedTask) items.elementAt(j + 1);
                    // If left deadline > right deadline, swap
                    if (left.compareDeadline(right) > 0) {
                        items.setElementAt(right, j);
                        items.setElementAt(left, j + 1);
                    } else {
                        break;
                    }
                }
            }
        }

        /**
         * Cancels all tasks whose name matches the given identifier.
         */
        public void cancelMatching(String name) {
            synchronized (lock) {
                Enumeration en = items.elements();
                while (en.hasMoreElements()) {
                    DelayedTask task = (DelayedTask) en.nextElement();
                    if (name.equals(task.getName())) {
                        task.cancel();
                    }
                }
            }
        }

        /**
         * Gets the delay in nanoseconds until the next task's deadline.
         * If the head task is due, returns -1 and, when remove is set, removes and runs it.
         * Returns -2 if terminated, and 5 seconds if the queue is empty.
         */
        public long takeNextDelay(boolean remove) {
            DelayedTask next = null;
            long delay;
            synchronized (lock) {
                if (terminated) {
                    return -2L; // Queue terminated
                }
                if (items.size() == 0) {
                    return 5000000000L; // 5 seconds default wait if empty
                }

                // Get head task with earliest deadline
                next = (DelayedTask) items.elementAt(0);
                delay = next.getRemainingNanos();

                if (delay > 0L) {
                    // Task is not yet ready, return delay to wait
                    next = null;
                } else {
                    // Task is ready to run
                    if (remove) {
                        items.removeElementAt(0);
                    } else {
                        next = null; // do not remove if not asked
                    }
                    delay = -1L; // Signal ready to run task
                }
            }

            // Run the task outside the lock
            if (next != null) {
                try {
                    next.execute();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            return delay;
        }

        /**
         * Shutdown the queue and notify the worker thread.
         */
        public void terminate() {
            terminated = true;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Worker thread that processes task queue.
     */
    private static final class Worker extends Thread {
        private final Object ownerLock;
        private volatile TaskQueue owner;

        Worker(TaskQueue owner, Object lock) {
            super(StringTable.lookup(1059)); // name of thread
            this.ownerLock = lock;
            this.owner = owner;
            setDaemon(true); // the workers don't keep the JVM alive
        }

        @Override
        public void run() {
            try {
                TaskQueue q = null;
                while ((q = owner) != null) {
                    // Remove and run the head task if it is due
                    q.takeNextDelay(true);

                    synchronized (ownerLock) {
                        // Re-check queue after run
                        long delay = q.takeNextDelay(false);
                        if (delay == -2L) {
                            // Terminated
                            return;
                        }

                        try {
                            if (delay > 0L) {
                                // Wait until the next deadline
                                ownerLock.wait(delay / 1000000L, (int)(delay % 1000000L));
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                AppletHost.reportError(ex);
            } finally {
                owner.finish();
            }
        }
    }
}
