/** Polled by a {@link PollingThread}; may lower {@code sleepDelay[0]} (milliseconds until the next poll). */
public interface Scheduler2 {
    void poll(Object key, long[] sleepDelay);
}
