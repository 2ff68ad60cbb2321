import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/** A speech bubble with the started text above the bottom of the text area: fades in, stands, fades out. */
public class HintBubble extends AbstractAnimation {
	static final int FADE_MS = 500;
	private final String text;
	private final int duration;

	public HintBubble(ClientContext context, Hashtable params) {
		super(context, params);
		text = getStringOr(StringTable.lookup(4717), "");
		duration = getIntOr(StringTable.lookup(4667), 8000);
	}

	protected void drawBackground(Graphics g, int width, int height, ImageObserver observer) {
	}

	protected boolean drawFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		float p = progress(startNanos(), duration);
		if (p >= 1.0F) {
			return true;
		}
		FontMetrics metrics = g.getFontMetrics();
		int w = metrics.stringWidth(text) + 16;
		int h = metrics.getHeight() + 10;
		int left = (width - w) / 2;
		int top = height - h - 20;
		float alpha = AppletHost.getGraphicsAlpha(g);
		AppletHost.setGraphicsAlpha(g, alpha * Math.min(1.0F, Math.min(p, 1.0F - p) * duration / FADE_MS));
		g.setColor(new Color(255, 255, 225));
		g.fillRoundRect(left, top, w, h, 12, 12);
		g.fillPolygon(new int[] {width / 2 - 6, width / 2 + 6, width / 2}, new int[] {top + h - 1, top + h - 1, top + h + 10}, 3);
		g.setColor(Color.darkGray);
		g.drawRoundRect(left, top, w, h, 12, 12);
		g.drawString(text, left + 8, top + 5 + metrics.getAscent());
		AppletHost.setGraphicsAlpha(g, alpha);
		return false;
	}
}
