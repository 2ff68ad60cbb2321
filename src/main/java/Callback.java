/** Told by a {@link Countdown} when its delay has run out. */
public interface Callback {
    void onTimeout();
}
