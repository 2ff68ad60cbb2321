/*
 * Abstract animation that hosts a DisplayPanel inside a container and lets subclasses paint around
 * it. Inside a GridPanel the panel becomes a layer on the grid's shared canvas and paints and
 * receives events through it; in any other container it is added as a child and follows the
 * container's resizes. drawFrame() keeps the panel sized to the drawing area, reports size changes
 * through onResize(), and paints subclass content, the panel and then an overlay. Action commands
 * with a given prefix are forwarded to the host context, and dispose() reverses the registration
 * done by the constructor.
 */
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Random;

public abstract class EmbeddedPanel extends AbstractAnimation
implements ActionListener, Focusable, ComponentListener, ResizeListener
{
  protected final Container container;
  private final PanelHost host;
  protected final DisplayPanel innerPanel;
  
  /**
  * If non-null, this is the currently active canvas for this embedded
  * panel.
  */
  
  public Focusable surface;
  private PanelLayer layer;
  private boolean disposed = false;
  protected final Random random = new Random();
  
  public EmbeddedPanel(PanelHost host, ClientContext context, Container parent, Hashtable source)
  {
    super(context, source);
    
    // A null parent is rejected up front, since both modes register with it.
    if (parent == null)
    {
      throw new NullPointerException();
    }
    
    this.host = host;
    this.container = parent;
    innerPanel = new DisplayPanel(context, 0, 0, 10000);
    innerPanel.setBackgroundEnabled(false);
    innerPanel.setActionListener(this);
    
    // In grid mode size changes arrive through drawFrame(); otherwise the container's resize
    // events reach componentResized().
    if (container instanceof GridPanel)
    {
      GridPanel.ComponentLayer canvas = ((GridPanel)container).canvas;
      layer = new PanelLayer(innerPanel);
      canvas.add(layer);
      innerPanel.setPaintTarget(canvas);
      innerPanel.setEventSource(canvas);
      surface = canvas;
    }
    else
    {
      container.addComponentListener(this);
      container.add(innerPanel);
      innerPanel.setResizeListener(this);
      surface = innerPanel;
    }
    
    setDrawnInLine(false);
  }
  
  public void dispose()
  {
    // Set first so drawFrame() stops painting while the registrations below are removed.
    disposed = true;
    
    if (container instanceof GridPanel)
    {
      GridPanel.ComponentLayer canvas = ((GridPanel)container).canvas;
      
      if (canvas != null)
      {
        canvas.remove(layer);
        canvas.repaint();
      }
      
      innerPanel.setPaintTarget(null);
      innerPanel.setEventSource(null);
      surface = null;
    }
    else
    {
      container.removeComponentListener(this);
      container.remove(innerPanel);
      surface = null;
    }
  }
  
  public void requestRepaint()
  {
    if (surface != null)
    {
      surface.requestRepaint();
    }
  }
  
  public void setAlpha(int alpha)
  {
    if (surface != null)
    {
      surface.setAlpha(alpha);
    }
  }
  
  public int getContentHeight()
  {
    return innerPanel.getHeight();
  }
  
  public int getContentWidth()
  {
    return innerPanel.getWidth();
  }
  
  public boolean isLooping()
  {
    return true;
  }
  
  @Override
  protected final boolean drawFrame(Graphics g, int x, int y, int width, int height, ImageObserver io)
  {
    // Nothing is drawn once disposed.
    if (disposed)
    {
      return true;
    }
    
    // Old sizes are read before setSize() so onResize() receives both old and new values.
    if ((innerPanel.getWidth() != width) || (innerPanel.getHeight() != height))
    {
      int currentWidth = innerPanel.getWidth();
      int currentHeight = innerPanel.getHeight();
      innerPanel.setSize(width, height);
      innerPanel.resized(width, height);
      onResize(currentWidth, currentHeight, width, height);
    }
    
    // Content, then the panel's own components, then the overlay, so the overlay ends up on top.
    paintContent(g, width, height, io);
    innerPanel.paint(g);
    paintOverlay(g, width, height, io);
    return false;
  }
  
  @Override
  protected abstract void drawBackground(Graphics g, int tick, int width, ImageObserver io);
  
  protected abstract void onResize(int oldWidth, int oldHeight, int newWidth, int newHeight);
  
  /**
  * Paints the content of this panel into the graphics context.
  */
  
  public abstract void paintContent(Graphics g, int width, int height, ImageObserver io);
  
  /**
  * Paints anything drawn on top of the content in this panel.
  */
  
  public abstract void paintOverlay(Graphics g, int width, int height, ImageObserver io);
  
  /**
  * Forwards action commands with the matching prefix to the context's
  * execute method.
  */
  
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    
    // Only commands starting with entry 1645 are forwarded; all others are ignored.
    if (command.startsWith(StringTable.lookup(1645)))
    {
      getContext().execute(command, false, true);
    }
  }
  
  public PanelHost getContext()
  {
    // Falls back to the owner's context when no host was given.
    return (host != null) ?
      host :
      super.owner.getContext();
  }
  
  public Frame getFrame()
  {
    if (host instanceof Frame)
    {
      return (Frame)host;
    }
    else
    {
      Container parent = this.container;
      
      // Walks up from the container to the first enclosing Frame; with none, an exception carrying
      // entry -4916 is thrown.
      while ((parent != null) && !(parent instanceof Frame))
      {
        parent = parent.getParent();
      }
      
      if (parent instanceof Frame)
      {
        return (Frame)parent;
      }
      else
      {
        throw new NullPointerException(StringTable.lookup(-4916));
      }
    }
  }
  
  public void componentResized(ComponentEvent evt)
  {
    // Compares the panel's layout size with the container's and resizes and notifies only on a
    // real change.
    int currentWidth = innerPanel.getLayoutWidth();
    int currentHeight = innerPanel.getLayoutHeight();
    int newWidth = container.getWidth();
    int newHeight = container.getHeight();
    
    if ((currentWidth != newWidth) || (currentHeight != newHeight))
    {
      innerPanel.setSize(newWidth, newHeight);
      innerPanel.resized(newWidth, newHeight);
      onResize(currentWidth, currentHeight, newWidth, newHeight);
    }
  }
  
  public void componentMoved(ComponentEvent evt)
  {
  }
  
  public void componentShown(ComponentEvent evt)
  {
  }
  
  public void componentHidden(ComponentEvent evt)
  {
  }
}
