/*
 * Simulates a fire in an integer heat buffer and turns it into a tiled AWT image, with a separate
 * layer of white falling sparks. advance works out how many step calls are due from the clock.
 * Each step fills the bottom row with heat, stamps random hot blocks near the bottom, and diffuses
 * heat upward while cooling it. render samples the buffer into a palette-coloured pixel array that
 * feeds an animated MemoryImageSource, and drawRepeated draws that image. The first constructor
 * sets up only the spark state, and the second sets up only the heat buffer and image.
 */
import java.awt.Color;
import java.awt.image.MemoryImageSource;

public class FireEffect {

	// Fire effect: heat buffer that is blurred and cooled each step and rendered through palettes,
	// plus falling white particles.

	private final static int heatThresholds[] = new int[] {
		4,
		12,
		20,
		30
	};

	private final static int heatPalette[];
	private final static int fadePalette[];

	/**
	 * Fills the range from start up to but not including end. The end colour is never reached:
	 * with count 5, the last entry gets four fifths of it. If start equals end, nothing is
	 * written.
	 */
	public static void fillGradient(int array[], int start, int end, int r1, int g1, int b1, int a1, int r2, int g2, int b2, int a2) {
		int count = end - start;
		for (int i = 0; i < count; i++)
			array[start + i] = packArgb(
				(r1 * (count - i) + r2 * i) / count,
				(g1 * (count - i) + g2 * i) / count,
				(b1 * (count - i) + b2 * i) / count,
				(a1 * (count - i) + a2 * i) / count);
	}

	/**
	 * Red, green and blue are clamped to 0..255, but alpha is shifted unclamped, so callers must
	 * pass 0..255.
	 */
	public static int packArgb(int r, int g, int b, int a) {
		if (r < 0) r = 0; else if (r > 255) r = 255;
		if (g < 0) g = 0; else if (g > 255) g = 255;
		if (b < 0) b = 0; else if (b > 255) b = 255;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	static {
		// Self-test: Color with alpha throws an Error on runtimes without alpha support
		boolean argb = true;
		try {
			new Color(0, 0, 0, 12);
		} catch (Error ignored) {
			argb = false;
		}

		// Fade palette: 4 entries for partial fades + 1 zero
		fadePalette = new int[4 + 1];
		// Entry i gets alpha 212*i/5, so entry 0 is fully transparent and entry 4 is 169. Without
		// alpha support, every entry is opaque black.
		fillGradient(
			fadePalette, 0, 4 + 1,
			0, 0, 0, argb ? 0 : 255,
			0, 0, 0, argb ? 212 : 255);

		// Heat palette
		heatPalette = new int[1224 + 1];
		// The colour runs black to blue to red to yellow to white over 0..256. Every index above
		// 256 is white, which covers the seeded value 280 and the ember value 1224.
		fillGradient(
			heatPalette,    0,  32,
			0,      0,      0,      255,
			0,      0,      255,    255);
		fillGradient(
			heatPalette,   32,  96,
			0,      0,      255,    255,
			255,    0,      0,      255);
		fillGradient(
			heatPalette,   96, 160,
			255,    0,      0,      255,
			255,    255,    0,      255);
		fillGradient(
			heatPalette,  160, 256,
			255,    255,    0,      255,
			255,    255,    255,    255);
		fillGradient(
			heatPalette,  256, heatPalette.length,
			255,    255,    255,    255,
			255,    255,    255,    255);
	}

	private int pixels[];
	private int heat[];

	private int width = -1;
	private int height = -1;
	private int cellCols = -1;
	private int cellRows = -1;
	private int pixelsPerCell = -1;

	private int spawnCredit = 0;

	private java.awt.Image image;
	private MemoryImageSource imageSource;
	private int scale;

	private long lastAdvance = 0;

	private int sparks[];

	private long lastSparkTime = System.currentTimeMillis();

	public FireEffect(int sparkCount, boolean doubleSize) {
		sparks = new int[sparkCount];
		scale = doubleSize ? 2 : 1;
	}

	public FireEffect(int heatWidth, int heatHalfHeight, int intensity, int cellSize) {
		width = heatWidth;
		height = heatHalfHeight;
		cellCols = (heatWidth + cellSize - 1) / cellSize;
		// intensity is a percentage of the rows. With half height 64 and cell size 4, a value of
		// 100 gives 6700/4/100 = 16 rows and 50 gives 8. Rows are taken from the top of the
		// buffer.
		cellRows = (((heatHalfHeight + cellSize - 1) * intensity) / cellSize) / 100;
		pixelsPerCell = cellSize;

		heat = new int[heatHalfHeight * heatWidth];
		pixels = new int[cellRows * cellCols];
		imageSource = new MemoryImageSource(cellCols, cellRows, pixels, 0, cellCols);
		imageSource.setAnimated(true);
		image = java.awt.Toolkit.getDefaultToolkit().createImage(imageSource);
	}

	public void advance(int play) {
		long
		timeNow = System.currentTimeMillis();
		if (timeNow < lastAdvance)
			lastAdvance = timeNow;
		// Calls that come within 14 ms of the last step do nothing. A clock that has gone
		// backwards resets the baseline first.
		if ((timeNow - lastAdvance) <= 14)
			return;

		int
		ticks = (int)(timeNow * play / 1000 - lastAdvance * play / 1000);
		lastAdvance = timeNow;
		if (ticks > 20)
			ticks = 20;
		while (ticks > 0) {
			step();
			ticks--;
		}
	}

	public void step() {
		seedBottom();
		spawnEmbers();
		diffuse();
	}

	private final void seedBottom() {
		fillRange(
			heat,
			width * (height - 1),
			width * height,
			280);
	}

	private final void fillRange(int array[], int start, int end, int value) {
		while (start < end)
			array[start++] = value;
	}

	private final void spawnEmbers() {
		// Credit grows by width each step and pays for one ember per 160. With width 100, steps
		// yield 0, 1, 0, 1 embers as the remainder carries over.
		spawnCredit += width;
		while (spawnCredit > 160) {
			spawnCredit -= 160;
			int
			x = (int)(Math.random() * width),
			y = (int)(Math.random() * 24);
			// The clamps keep the 7x4 block inside the buffer. Since x < width, x-7+6 < width, and
			// the lowest row is at most height-1.
			stampBlock(Math.max(x - 7, 0), Math.max(height - 4 - y, 0));
		}
	}

	private final void stampBlock(int x, int y) {
		for (int dx = 0; dx < 7; dx++)
			for (int dy = 0; dy < 4; dy++)
				heat[(y + dy) * width + dx + x] = 1224;
	}

	private final void diffuse() {
		int
		n = heat.length - width - 1;
		for (int i = 0; i < n; i++) {
			int
			total = heat[i] +
					heat[i + width] +
					heat[i + width - 1] +
					heat[i + width + 1],
			h = ((total + 2) >> 2) - 3; // average with rounding + cooling
			heat[i] = h >= 0 ? h : 0;
		}
	}

	public void drawRepeated(
	java.awt.Graphics graphics,
	int x,
	int y,
	int cols) {
		render();
		for (int col = 0; col < cols; col += cellCols)
			graphics.drawImage(image, x + col, y, null);
	}

	public int getRows() {
		return cellRows;
	}

	public void render() {
		int
		motionTrail = 0,
		rowSpacing = width * pixelsPerCell;
		for (int row = 0; row < cellRows; row++) {
			int
			rowStart = row * rowSpacing;
			for (int col = 0; col < cellCols; col++) {
				int
				cellIndex = rowStart + col * pixelsPerCell,
				intensity = heat[cellIndex];
				int
				pixel;
				if (intensity > 0) {
					pixel = heatPalette[intensity];
				} else {
					int
					neighborSum = 0;
					// A cold cell looks up to 5 cells below it. The heat there is quantized
					// through heatThresholds into 0..4, then reduced by distance. Heat 25 one cell
					// below gives 3.
					for (int lookahead = 1; lookahead <= 5; lookahead++) {
						int
						target = cellIndex + rowSpacing * lookahead;
						if (target >= heat.length)
							continue;
						int
						targetHeat = heat[target],
						quantized = 0;
						for (int t = heatThresholds.length - 1; t >= 0; t--)
							if (targetHeat >= heatThresholds[t]) {
								quantized = t + 1;
								break;
							}
						int
						contribution = quantized - lookahead + 1;
						if (contribution > neighborSum)
							neighborSum = contribution;
					}
					int
					smoothed = (motionTrail + neighborSum + 1) >> 2;
					motionTrail = neighborSum;
					pixel = smoothed != 0 ? fadePalette[smoothed] : 0;
				}
				pixels[row * cellCols + col] = pixel;
			}
		}
		imageSource.newPixels(0, 0, cellCols, cellRows);
	}

	public void drawSparks(
	java.awt.Graphics graphics,
	int areaWidth,
	int areaHeight) {
		graphics.setColor(java.awt.Color.white);

		long timeNow = System.currentTimeMillis();
		// Positions advance at 20 frames per second, capped at 20. lastSparkTime only moves when
		// at least one frame runs, so short gaps still add up.
		int frames = (int)(timeNow - lastSparkTime) * 20 / 1000;
		if (frames > 20)
			frames = 20;
		while (frames > 0) {
			for (int s = 0; s < sparks.length; s++) {
				// A value of 0 means inactive, and any other value is the spark's y position. A
				// lower index makes the 2-pixel move more likely.
				if (sparks[s] == 0) {
					if (Math.random() < 1.0f / sparks.length)
						sparks[s] = 1;
				} else {
					sparks[s] += (1 + (Math.random() > ((float)s / sparks.length) ? 1 : 0));
					if (sparks[s] > areaHeight)
						sparks[s] = 1;
				}
			}
			lastSparkTime = timeNow;
			frames--;
		}

		for (int s = 0; s < sparks.length; s++) {
			int
			en = sparks[s];
			if (en <= 0)
				continue;

			int
			x = (s * 3571 +

			(int)(Math.sin(
			(timeNow / 700.0) + s * 49)

			* (s % 3 + 1) * 3)) %

			(areaWidth + 37);

			int
			w = 1 + ((en ^ s) >> 1 & 1),
			h = 1 + ((en ^ s) & 1),
			y = en;

           graphics.setColor(java.awt.Color.white);
			if (scale > 1) {
				x -= w;
				y -= h;
			}
			graphics.fillRect(x, y, w * scale, h * scale);
		}
	}
}
