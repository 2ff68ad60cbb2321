/*
 * A white AWT canvas that paints by handing its bounds and itself to a Drawable, calling
 * paintCounter.track with false before each paint and true after it.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class HostCanvas extends Canvas {

	private Drawable drawable;
	private final UniqueCounter paintCounter;

	public HostCanvas(Drawable drawable, UniqueCounter paintCounter) {
		this.paintCounter = paintCounter;
		setDrawable(drawable);
		setBackground(Color.white);
	}

	private final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void update(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public void paint(Graphics graphics) {
		paintCounter.track(this, false);
		drawable.draw(graphics, getBounds(), this);
		paintCounter.track(this, true);
	}

}
