/** Subscriber of the host's event bus: gets each event published under one of its keys. */
public interface MessageMatcher {
    boolean accepts(ValueSource event);
}
