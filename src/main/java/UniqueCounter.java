/*
 * Counts distinct painted sources, keyed by hash code, and records nanoTime when the count first
 * reaches the limit. An unpainted call before any paint records a start time once.
 */
import java.util.Hashtable;

public class UniqueCounter {

  private int limit;
  private int count;
  private Hashtable visited = new Hashtable();
  private long startTime = 0;
  private long doneTime = 0;

  public UniqueCounter(int limit) {
    this.limit = limit;
  }

  public void track(Object source, boolean painted) {
    if (painted) {
        // Sources with equal hash codes are counted once.
        Integer key = new Integer(source.hashCode());
        if (!visited.containsKey(key)) {
          visited.put(key, key);
          count += 1;
          if (count == limit) {
            doneTime = AppletHost.nanoTime();
          }
        }
    } else if (count == 0 && startTime == 0) {
      startTime = AppletHost.nanoTime();
    }
  }

  public void setLimit(int limit) {
	  this.limit = limit;
  }
}
