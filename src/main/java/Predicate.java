public interface Predicate {
  public abstract boolean test(Object paramObject);
}
