/**
 * Daemon thread, started by its constructor, that repeatedly calls the host's tick() or, without a
 * host, the handler's poll() with its key, waiting between calls until stopRequested is set.
 */
public class PollingThread extends Thread
{
  private volatile AppletHost host;
  private volatile Pollable handler;
  
  public volatile boolean stopRequested = false;
  private Object key;
  private Object lock = new Object();
  
  public PollingThread(AppletHost host, Object key)
  {
    this.key = key;
    this.host = host;
    setDaemon(true);
    start();
  }
  
  public PollingThread(Pollable handler, Object key)
  {
    this.key = key;
    this.handler = handler;
    setDaemon(true);
    start();
  }
  
  public void run()
  {
    long[] sleepDelay = new long[1];
    
    while (!stopRequested)
    {
      // Reset each round; the callee may change the single element to choose the next wait in
      // milliseconds, which is then raised to at least 4.
      sleepDelay[0] = 300;
      
      try
      {
        if (host != null)
        {
          host.tick(key, sleepDelay);
        }
                else if (handler != null)
        {
          handler.poll(key, sleepDelay);
        }
      }
      catch (Exception e)
      {
        // Exceptions are reported and the loop keeps running.
        if (host != null)
        {
          host.reportError(StringTable.lookup(18504), e, null);
        }
        else
        {
          AppletHost.reportError(e);
        }
      }
      
      if (sleepDelay[0] < 4)
      {
        sleepDelay[0] = 4;
      }
      
      try
      {
        synchronized (lock)
        {
          // A timed wait on a private lock, so a stop request takes effect only once the current
          // wait has ended.
          lock.wait(sleepDelay[0]);
        }
      }
      catch (InterruptedException ie)
      {
      }
    }
    
    // References are dropped on exit so the finished thread no longer holds the host or handler.
    host = null;
    handler = null;
  }
}
