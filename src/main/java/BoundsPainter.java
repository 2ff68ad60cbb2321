/*
 * Paints a BlockRenderer into a rectangle that can follow a Swing component. With fixed bounds and
 * a component, the drawing keeps its offset from that component, so it moves and grows with the
 * component after construction. With no fixed bounds, it fills the component's bounds, or the
 * given area when there is no component. setSource swaps the renderer only when loading succeeds.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class BoundsPainter implements Drawable{
	private BlockRenderer renderer;
	private final Rectangle bounds;
	private final Component component;
	private final Rectangle componentBounds;
	
	public BoundsPainter(BlockRenderer renderer, Rectangle bounds, Component component) {
		this.renderer = renderer;
		this.bounds = bounds;
		this.component = component;
		// Snapshot of the component's bounds at construction; draw measures later movement and
		// resizing against it.
		this.componentBounds = component == null ? null : component.getBounds();
	}
	
	public void draw(Graphics g, Rectangle area, ImageObserver observer) {
		int x, y, width, height;
		if(this.bounds == null || this.component == null) {
			if(this.component != null) {
				// With no component, area must be non-null, because its fields are read next.
				area = this.component.getBounds();
			}
			x = area.x;
			y = area.y;
			width = area.width;
			height = area.height;
		} else {
			Rectangle currentBounds = this.component.getBounds();
			// For example, bounds (10,20,100,50), snapshot (0,0,200,100), current (5,5,220,100)
			// and area origin (2,3) give x=13, y=22, width 120, height 50.
			x = this.bounds.x - area.x - this.componentBounds.x + currentBounds.x;
			y = this.bounds.y - area.y - this.componentBounds.y + currentBounds.y;
			width = this.bounds.width - this.componentBounds.width + currentBounds.width;
			height = this.bounds.height - this.componentBounds.height + currentBounds.height;
		}
		this.renderer.paint(g, x, y, width, height, observer, this.component);
	}
	
	public void setSource(String image, int mode) {
		BlockRenderer newRenderer = BlockRenderer.load(image, mode);
		// A failed load leaves the previous renderer in use.
		if(newRenderer != null) {
			this.renderer = newRenderer;
		}
	}
}
