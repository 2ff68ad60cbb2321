/*
 * Queues image loads by name so that repeated requests share one delayed task, spacing new tasks a
 * few milliseconds apart and spreading them over eight schedulers. request() coalesces under the
 * pending table's lock; execute() loads through the owning AppletHost, removes the entry, then
 * hands the collected components to AppletHost.removeListener.
 */
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

public class ImageLoadTask
extends AbstractDelayedTask
{
  private static Scheduler[] workers = new Scheduler[8];
  
  private static volatile int nextWorker;
  
  static
  {
    for (int index = 0; index < workers.length; index++)
    {
      workers[index] = new Scheduler();
    }
  }
  
  public static void submit(AbstractDelayedTask task)
  {
    // Masking with length-1 acts as a modulo only because the length is a power of two, and it
    // keeps the index in 0 to 7 even after the counter overflows to negative.
    workers[nextWorker++ & (workers.length - 1)].schedule(task);
  }
  
  private final AppletHost owner;
  private final String key;
  private final Vector components;
  
  public ImageLoadTask(AppletHost loader, String name, Component source, long msLater)
  {
    // The millisecond delay is converted to nanoseconds and added to AppletHost.nanoTime().
    super(AppletHost.nanoTime() + (msLater * 1000000L), null);
    this.owner = loader;
    key = name;
    components = new Vector();
    addComponent(source);
  }
  
  private final void addComponent(Component source)
  {
    if (!components.contains(source))
    {
      components.addElement(source);
    }
  }
  
  private final void schedule()
  {
    submit(this);
  }
  
  @Override
  public void execute()
  {
    try
    {
      owner.getImage(key);
    }
    finally
    {
      // Removed in finally so a failed load does not block later requests for the same name.
      synchronized (pending)
      {
        pending.remove(key);
      }
    }
    
    AppletHost.removeListener(components);
  }
  
  public static void request(AppletHost loader, String name, Component source)
  {
    ImageLoadTask task = null;
    boolean created = false;
    
    synchronized (pending)
    {
      task = (ImageLoadTask)pending.get(name);
      
      if (task != null)
      {
        task.addComponent(source);
      }
      else
      {
        // Spacing grows from 15 to 70 ms once 15 loads are pending; with nextTime 1000, now 1005
        // and few pending, nextTime becomes 1015 and the delay 10, while after an idle gap now
        // wins and the delay is 0.
        int thresh = (pending.size() >= 15) ?
          70 :
          15;
        
        long now = System.currentTimeMillis();
        nextTime = Math.max(nextTime + thresh, now);
        long delay = nextTime - now;
        task = new ImageLoadTask(loader, name, source, delay);
        created = true;
        pending.put(name, task);
      }
    }
    
    // Scheduling happens outside the lock, and only for a newly created task.
    if ((task != null) && created)
    {
      task.schedule();
    }
  }
  
  /**
   * Counts tasks queued on the schedulers, not entries in pending.
   */
  public static int pendingCount()
  {
    int count = 0;
    
    for (int index = 0; index < workers.length; index++)
    {
      count += workers[index].size();
    }
    
    return count;
  }
  
  private static Hashtable pending = new Hashtable();
  private static long nextTime = 0;
}
