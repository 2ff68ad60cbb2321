import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * An effect as its subclasses see it: a start time and clocks, the parameters it was started with,
 * images from the client (marked as drawn in the current frame), and two hooks: drawBackground
 * (under the content) and drawFrame (over it; true when finished).
 */
public abstract class AbstractAnimation extends Effect {
	protected final ClientContext applet;
	/** The embedded panel this one runs inside, if any; its host serves a panel started without one. */
	protected EmbeddedPanel owner;
	private final Hashtable params;
	private final long start = AppletHost.nanoTime();
	private Hashtable frameImages;

	protected AbstractAnimation(ClientContext context, Hashtable params) {
		this.applet = context;
		this.params = params;
	}

	protected abstract void drawBackground(Graphics g, int width, int height, ImageObserver observer);

	protected abstract boolean drawFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer);

	public final void render(Graphics g, int width, int height, ImageObserver observer, Hashtable images) {
		frameImages = images;
		drawBackground(g, width, height, observer);
	}

	protected final boolean paint(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable images) {
		frameImages = images;
		return drawFrame(g, x, y, width, height, observer);
	}

	public boolean needsRepaint() {
		return isLooping();
	}

	public boolean isLooping() {
		return true;
	}

	protected void dispose() {
	}

	// ---- parameters

	public Hashtable getAnimationParams() {
		return params;
	}

	public String getStringOr(String key, String dflt) {
		Object value = params.get(key);
		return value == null ? dflt : value.toString();
	}

	public int getIntOr(String key, int dflt) {
		return AppletHost.parseIntOrDefault(getStringOr(key, null), dflt);
	}

	// ---- images

	public CachedImage getResource(String name) {
		return applet.getImage(name);
	}

	/** Sprites live under sprites/; a name without an extension is a GIF. */
	public CachedImage loadSprite(String name) {
		return getResource(spritePath(name));
	}

	static String spritePath(String name) {
		return StringTable.lookup(4386) + name + (name.indexOf('.') < 0 ? StringTable.lookup(4406) : "");
	}

	/** Records an image as drawn in this frame, so that the container keeps it animating. */
	public void markUsed(Image image) {
		if (frameImages != null && image != null) {
			frameImages.put(image, image);
		}
	}

	// ---- time (nanoseconds from AppletHost.nanoTime)

	public long startNanos() {
		return start;
	}

	public long currentTime() {
		return AppletHost.nanoTime();
	}

	public int millisSince(long nanos) {
		return (int) ((currentTime() - nanos) / 1000000L);
	}

	public int elapsedMillis() {
		return millisSince(start);
	}

	/** How far from startNs a phase of durationMs has come, 0 to 1. */
	public float progress(long startNs, int durationMs) {
		float p = (currentTime() - startNs) / (durationMs * 1000000.0F);
		return p < 0.0F ? 0.0F : p > 1.0F ? 1.0F : p;
	}
}
