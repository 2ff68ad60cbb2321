import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Behind the chat text, coloured dots (Particles) fall and build the started text from the bottom up:
 * the first to arrive take the lowest cells. When every dot has come to rest the picture stands for
 * the hold time, then the effect ends.
 */
public class AnimatedBackdrop extends AbstractAnimation {
	private final Particle[] particles;
	private final int[] cols;
	private final int[] rows;
	private final int hold;
	private int restingSince = -1;

	public AnimatedBackdrop(ClientContext context, Hashtable params) {
		super(context, params);
		hold = getIntOr(StringTable.lookup(4722), 5000);
		String text = getStringOr(StringTable.lookup(4717), "");
		Font font = new Font(StringTable.lookup(1047), Font.BOLD, 12);
		BufferedImage mask = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics metrics = mask.getGraphics().getFontMetrics(font);
		int width = metrics.stringWidth(text) + 1;
		int height = metrics.getHeight();
		mask = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = mask.getGraphics();
		g.setFont(font);
		g.drawString(text, 0, metrics.getAscent());
		g.dispose();
		// one cell a set pixel, bottom row first, centred on column 0
		int[] cells = new int[width * height * 2];
		int count = 0;
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				if ((mask.getRGB(x, y) >>> 24) > 128) {
					cells[count++] = x - width / 2;
					cells[count++] = height - 1 - y;
				}
			}
		}
		particles = new Particle[count / 2];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle(0);
		}
		Arrays.sort(particles);
		cols = new int[particles.length];
		rows = new int[particles.length];
		for (int i = 0; i < particles.length; i++) {
			cols[i] = cells[2 * i];
			rows[i] = cells[2 * i + 1];
		}
	}

	protected void drawBackground(Graphics g, int width, int height, ImageObserver observer) {
		int now = elapsedMillis();
		if (restingSince >= 0) {
			for (int i = 0; i < particles.length; i++) {
				particles[i].drawDot(g, cols[i], rows[i], width, height, now, 0);
			}
			return;
		}
		boolean moving = false;
		for (int i = 0; i < particles.length; i++) {
			moving |= particles[i].draw(g, cols[i], rows[i], width, height, now, 0);
		}
		if (!moving) {
			restingSince = now;
		}
	}

	protected boolean drawFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		return restingSince >= 0 && elapsedMillis() > restingSince + hold;
	}
}
