import java.awt.Component;
import java.awt.Graphics;
import java.util.Set;

/** Something a DisplayPanel shows at a Placement (its centre) in one of its layers. */
public class Widget {
    protected final String name;
    protected final int width;
    protected final int height;
    private String layer;
    private Placement placement = new Placement(0, 0);

    public Widget(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /** Adds an image that is in use to the set (SetListener.accept). */
    public static void addTo(Set set, CachedImage image) {
        if (image != null) {
            set.add(image);
        }
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getLayer() {
        return layer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public Placement getPlacement() {
        return placement;
    }

    /** Called by the panel with the widget's top-left corner in panel coordinates. */
    protected void moveTo(int x, int y) {
    }

    protected void paint(Graphics g, int x, int y, Component observer) {
    }
}
