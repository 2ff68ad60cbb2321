import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * An animation as its containers see it: the text area (GridPanel) and the user list (ListPanel)
 * draw it twice a frame, under and over their content, and drop it when the main pass returns true.
 * The list calls the passes drawOver/advanceFrame/needsRedraw, the text area render/needsRepaint.
 */
public abstract class Effect {
	private static int lastKey;

	// 24 bits: the text area stores the key of an inline effect as a colour
	private final int key = ++lastKey & 0xffffff;
	private boolean drawnInLine;
	private boolean done;

	/** Under pass, once a frame; images drawn go into the frame's image set. */
	public abstract void render(Graphics g, int width, int height, ImageObserver observer, Hashtable images);

	/** Main pass; x, y: where the effect stands in the text (Integer.MIN_VALUE: nowhere) or the list's scroll offsets. True: finished. */
	public boolean render(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable images) {
		boolean finished = paint(g, x, y, width, height, observer, images);
		done |= finished;
		return finished;
	}

	protected abstract boolean paint(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable images);

	/** True while the effect moves, so that its container keeps repainting. */
	public abstract boolean needsRepaint();

	protected abstract void dispose();

	public final void drawOver(Graphics g, int width, int height, ImageObserver observer, Hashtable images) {
		render(g, width, height, observer, images);
	}

	public final boolean advanceFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable images) {
		return render(g, x, y, width, height, observer, images);
	}

	public final boolean needsRedraw() {
		return needsRepaint();
	}

	/** Room the effect takes in its line of text. */
	public int getContentWidth() {
		return 0;
	}

	public int getContentHeight() {
		return 0;
	}

	public int getKey() {
		return key;
	}

	public boolean isDone() {
		return done;
	}

	/** Set by the text area while the effect's own line is on screen and has drawn it this frame. */
	public void setDrawnInLine(boolean drawnInLine) {
		this.drawnInLine = drawnInLine;
	}

	/** The text area's free pass skips an effect its line has drawn already. */
	public boolean isDrawnInLine() {
		return drawnInLine;
	}

	public void stop() {
		done = true;
		dispose();
	}
}
