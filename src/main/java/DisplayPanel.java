import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A drawing surface holding widgets in named layers. It paints itself, or into another component (paint target)
 * whose mouse events it then takes (event source), and holds the popups of the text panes it contains.
 */
public class DisplayPanel extends Container implements Focusable, ComponentHolder {
    private static final long serialVersionUID = 1L;

    /** A named layer: widgets in it are placed relative to its origin, which is relative to its parent layer. */
    public static class Layer {
        final Layer parent;
        private Placement origin = new Placement(0, 0);

        Layer(Layer parent) {
            this.parent = parent;
        }

        public void setOrigin(Placement origin) {
            this.origin = origin;
        }

        int x() {
            return origin.x + (parent == null ? 0 : parent.x());
        }

        int y() {
            return origin.y + (parent == null ? 0 : parent.y());
        }
    }

    private final Dimension nativeSize;
    private final int maxWidth;
    private final int maxHeight;
    private int viewWidth;
    private int viewHeight;
    private boolean autoResize = true;
    private boolean debugDrawing = false;
    private boolean backgroundEnabled = true;
    private Color[] backgroundColors = {Color.white};
    private int alpha = 255;
    private final Hashtable layers = new Hashtable();
    private final Vector layerOrder = new Vector();
    private final Vector widgets = new Vector();
    private Widget focused;
    private ActionListener actionListener;
    private ResizeListener resizeListener;
    private Component paintTarget;
    private Component eventSource;

    private final MouseListener focusTracker = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            focused = widgetAt(e.getX(), e.getY());
        }
    };

    public DisplayPanel(ClientContext context, int width, int height) {
        this(context, width, height, Math.max(width, height));
    }

    public DisplayPanel(ClientContext context, int width, int height, int maxSize) {
        nativeSize = new Dimension(width, height);
        maxWidth = Math.max(width, maxSize);
        maxHeight = Math.max(height, maxSize);
        viewWidth = width;
        viewHeight = height;
        addMouseListener(focusTracker);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Dimension getNativeSize() {
        return nativeSize;
    }

    /** When on, the layout size follows every resize; when off, it stays at the view size. */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public int getLayoutWidth() {
        return viewWidth;
    }

    public int getLayoutHeight() {
        return viewHeight;
    }

    public void resized(int width, int height) {
        if (autoResize) {
            setViewSize(width, height);
        }
        for (int i = 0; i < widgets.size(); i++) {
            place((Widget) widgets.elementAt(i));
        }
        requestRepaint();
    }

    public void setDebugDrawing(boolean debugDrawing) {
        this.debugDrawing = debugDrawing;
    }

    public void setBackgroundColors(Color[] colors) {
        backgroundColors = colors;
    }

    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    public void createLayer(String name) {
        createSubLayer(name, null);
    }

    public void createSubLayer(String name, String parent) {
        Layer layer = new Layer(parent == null ? null : getLayer(parent));
        layers.put(name, layer);
        layerOrder.addElement(layer);
    }

    public Layer getLayer(String name) {
        return (Layer) layers.get(name);
    }

    public void addWidget(Widget widget) {
        widgets.addElement(widget);
        place(widget);
    }

    /** The widget that has the focus, or null. */
    public Widget getFocusedWidget() {
        return focused;
    }

    void focus(Widget widget) {
        focused = widget;
    }

    public boolean isFocusedBy(GridPanel grid) {
        return focused instanceof HeaderWidget && ((HeaderWidget) focused).getGrid() == grid;
    }

    private final void place(Widget widget) {
        Point p = origin(widget);
        widget.moveTo(p.x, p.y);
    }

    private final Point origin(Widget widget) {
        Layer layer = getLayer(widget.getLayer());
        return new Point(widget.getPlacement().x - widget.getWidth() / 2 + (layer == null ? 0 : layer.x()),
                widget.getPlacement().y - widget.getHeight() / 2 + (layer == null ? 0 : layer.y()));
    }

    private final Widget widgetAt(int x, int y) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = (Widget) widgets.elementAt(i);
            Point p = origin(widget);
            if (x >= p.x && y >= p.y && x < p.x + widget.getWidth() && y < p.y + widget.getHeight()) {
                return widget;
            }
        }
        return null;
    }

    /** The centre of a component inside this panel, in panel coordinates. */
    public Point locate(GridPanel requester) {
        Point p = new Point(requester.getWidth() / 2, requester.getHeight() / 2);
        for (Component c = requester; c != null && c != this; c = c.getParent()) {
            p.translate(c.getX(), c.getY());
        }
        return p;
    }

    public void addActionListener(ActionListener listener) {
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    void fireAction(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }

    public void setResizeListener(ResizeListener listener) {
        resizeListener = listener;
    }

    /** Repaints go to this component instead of the panel itself (null: back to the panel). */
    public void setPaintTarget(Component target) {
        paintTarget = target;
    }

    /** Mouse events are taken from this component instead of the panel itself (null: back to the panel). */
    public void setEventSource(Component source) {
        (eventSource == null ? this : eventSource).removeMouseListener(focusTracker);
        eventSource = source;
        (eventSource == null ? this : eventSource).addMouseListener(focusTracker);
    }

    public void requestRepaint() {
        if (paintTarget != null) {
            paintTarget.repaint();
        } else {
            repaint();
        }
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        requestRepaint();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (alpha < 255) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
        }
        int width = getWidth();
        int height = getHeight();
        if (backgroundEnabled && backgroundColors.length > 0) {
            Color last = backgroundColors[backgroundColors.length - 1];
            g2.setPaint(new GradientPaint(0, 0, backgroundColors[0], 0, height, last));
            g2.fillRect(0, 0, width, height);
        }
        for (int l = -1; l < layerOrder.size(); l++) {
            for (int i = 0; i < widgets.size(); i++) {
                Widget widget = (Widget) widgets.elementAt(i);
                Layer layer = getLayer(widget.getLayer());
                if (layer == null ? l == -1 : l >= 0 && layerOrder.elementAt(l) == layer) {
                    Point p = origin(widget);
                    widget.paint(g2, p.x, p.y, this);
                    if (debugDrawing) {
                        g2.setColor(Color.red);
                        g2.drawRect(p.x, p.y, widget.getWidth() - 1, widget.getHeight() - 1);
                        g2.drawString(widget.name, p.x + 2, p.y + 12);
                    }
                }
            }
        }
        g2.dispose();
        super.paint(g);
    }

    public Dimension getPreferredSize() {
        return new Dimension(viewWidth, viewHeight);
    }

    public void addComponents(Component[] components) {
        ActionScheduler.addAllComponents(this, components, 0);
    }

    public void removeComponents(Component[] components) {
        ActionScheduler.removeAllComponents(this, components);
        requestRepaint();
    }

    public Container getContainer() {
        return this;
    }

    public ManagedView getManagedView() {
        return null;
    }
}
