import java.util.Hashtable;

public class UniqueCounter {

  private int limit;
  private int idx;
  private Hashtable visited = new Hashtable();
  private long t1 = 0;
  private long t2 = 0;

  public UniqueCounter(int limit) {
    this.limit = limit;
  }

  public void track(Object vector, boolean asserted) {
    if (asserted) {
        Integer next = new Integer(vector.hashCode());
        if (!visited.containsKey(next)) {
          visited.put(next, next);
          idx += 1;
          if (idx == limit) {
            t2 = AppletHost.nanoTime();
          }
        }
    } else if (idx == 0 && t1 == 0) {
      t1 = AppletHost.nanoTime();
    }
  }

  public void setLimit(int limit) {
	  this.limit = limit;
  }
}
