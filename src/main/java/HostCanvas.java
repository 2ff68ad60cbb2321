import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class HostCanvas extends Canvas {

	private Drawable drawable;
	private final UniqueCounter gate;

	public HostCanvas(Drawable drawable, UniqueCounter gate) {
		this.gate = gate;
		setDrawable(drawable);
		setBackground(Color.white);
	}

	private final void setDrawable(Drawable style) {
		this.drawable = style;
	}

	@Override
	public void update(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public void paint(Graphics graphics) {
		gate.track(this, false);
		drawable.draw(graphics, getBounds(), this);
		gate.track(this, true);
	}

}
