/**
 * Answers true or false for any given object.
 */
public interface Predicate {
  public abstract boolean test(Object value);
}
