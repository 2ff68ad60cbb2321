/** Polled by a {@link PollingThread}; may lower {@code sleepDelay[0]} (milliseconds until the next poll). */
public interface Pollable {
    void poll(Object key, long[] sleepDelay);
}
