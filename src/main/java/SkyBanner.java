/*
 * Runs a timed, looping sky scene: a sun and a star field form the background, while a ground
 * image and a sprite crossing the screen form each frame. All phases derive from the start time in
 * nanoseconds: a 7-second fade-in, a crossing that starts after 15 seconds, a fixed final image
 * for the last 10 seconds and a 4-second fade-out. getFadeAlpha drives the sun's opacity, the
 * ground's height and the star field's extent, so all three rise and fall together. drawFrame
 * returns true once the 85-second end time has passed.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class SkyBanner extends AbstractAnimation {

	// Timing constants in milliseconds.
	final int fadeInMs = 7000;         // Fade-in duration.
	final int fadeOutMs = 4000;        // Fade-out duration.
	final int holdMs = 15000;          // Delay before the scroll cycle starts.
	final int scrollMs = 10000;        // Length of the final phase.
	final int cycleMs = 60000;         // Total scroll cycle length.
	/**
	 * 85000 ms, so the fade-out starts at 81000 ms and the final phase at 75000 ms.
	 */
	final int totalMs = scrollMs * 6 + 25000;  // Animation end time.
	final int stepMs = 500;            // Star animation quantization step.

	// Star rendering constants.
	final int groundOffset = 135;
	final int lightRadius = 90;
	final int gridPadding = 307;
	final int horizonY = 187;

	/**
	 * Phase boundaries in nanoseconds, fixed at construction from startNanos.
	 */
	final long fadeInEnd;
	final long fadeOutStart;
	final long endTime;
	final long cycleStart;
	final long finalStart;

	Image groundImage;
	Image sunImage;
	Image starImage;
	Image baseImage;

	Image spriteImage;
	Image finalImage;

	long spriteStart;
	long spriteEnd;
	int lastSprite = -1;

	/**
	 * Sprites are picked by index, so spriteNames and spriteDurations must have the same length.
	 */
	String[] spriteNames = new String[] {StringTable.lookup(4805), StringTable.lookup(4847), StringTable.lookup(4889), StringTable.lookup(4931)};
	String finalKey = StringTable.lookup(4973);
	int[] spriteDurations = new int[] {1600, 1600, 1600, 1600};

	protected SkyBanner(ClientContext context, Hashtable params) {
		super(context, params);
		groundImage = getResource(StringTable.lookup(5013))
			.getImage();
		sunImage = getResource(StringTable.lookup(5049))
			.getImage();
		baseImage = getResource(StringTable.lookup(5085))
			.getImage();
		starImage = getResource(StringTable.lookup(5121))
			.getImage();
		fadeInEnd = startNanos() + fadeInMs * 1000000L;
		fadeOutStart = startNanos() + (totalMs - fadeOutMs) * 1000000L;
		endTime = startNanos() + totalMs * 1000000L;
		cycleStart = startNanos() + holdMs * 1000000L;
		finalStart = startNanos() + (totalMs - scrollMs) * 1000000L;
	}

	public int getContentWidth() {
		return 0;
	}

	public int getContentHeight() {
		return 0;
	}

	public boolean isLooping() {
		return true;
	}

	@Override
	protected void drawBackground(Graphics g, int width, int height, ImageObserver observer) {
		drawSun(g, width, height, observer);
		drawStars(g, width, height, observer);
	}

	@Override
	protected boolean drawFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		drawGround(g, width, height, observer);
		drawSprite(g, width, height, observer);

		if (currentTime() > endTime)
			return true;
		else
			return false;
	}

	protected void dispose() {
	}

	private final void drawSprite(Graphics g, int width, int height, ImageObserver observer) {
		long now = currentTime();
		// In the final phase the final image is loaded once and drawn in the bottom-right corner
		// each frame in place of the crossing sprite.
		if (now > finalStart) {
			if (finalImage == null)
				finalImage = getResource(finalKey)
					.copy()
					.getImage();

			g.drawImage(
					finalImage,
					width - finalImage.getWidth(null),
					height - finalImage.getHeight(null),
					observer);

			markUsed(finalImage);
			return;
		}
		// The sprite's center runs from -140 when the cycle factor is 0 to width+140 when it is 1,
		// so it enters and leaves beyond the edges.
		int offsetX = (int) ((140 + width + 140) * progress(cycleStart, cycleMs)) - 140;

		// When the current sprite expires, it is drawn once more, then a new one is picked at
		// random and given its own duration.
		if (spriteImage == null || spriteEnd < now) {
			if (spriteImage != null) {
				markUsed(spriteImage);
				g.drawImage(
						spriteImage,
						offsetX - spriteImage.getWidth(null) / 2,
						height - spriteImage.getHeight(null),
						observer);
			}
			// Redraws until the index differs from the last one, so the same sprite never appears
			// twice in a row; this needs at least two names.
			int selected = (int) ((Math.random() * spriteNames.length));
			for (; selected == lastSprite; selected = (int) ((Math.random() * spriteNames.length))) {
				;
			}
			lastSprite = selected;
			spriteImage = getResource(spriteNames[selected])
				.copy()
				.getImage();

			// Durations are in milliseconds and converted to nanoseconds.
			long duration = spriteDurations[selected] * 1000000L;
			spriteStart = now;
			spriteEnd = now + duration;
		}

		// The base image goes under the sprite, both bottom-aligned and centered on offsetX.
		markUsed(baseImage);
		markUsed(spriteImage);
		g.drawImage(
				baseImage,
				offsetX - baseImage.getWidth(null) / 2,
				height - baseImage.getHeight(null),
				observer);

		g.drawImage(
				spriteImage,
				offsetX - spriteImage.getWidth(null) / 2,
				height - spriteImage.getHeight(null),
				observer);
	}

	private final void drawGround(Graphics g, int width, int height, ImageObserver observer) {
		// The ground's bottom edge sits at y = alpha * 187, so it slides down from above the top
		// during the fade-in and back up during the fade-out.
		int y = (int) (getFadeAlpha() * horizonY) - groundImage.getHeight(null);
		int x = width / 2 - groundImage.getWidth(null) / 2;

		markUsed(groundImage);
		g.drawImage(groundImage, x, y, null);
	}

	private final void drawSun(Graphics g, int width, int height, ImageObserver observer) {
		float factor = 4.0F;

		markUsed(sunImage);
		AppletHost.setGraphicsAlpha(g, getFadeAlpha());

		// Scaled four times and placed at width/2 - 2w, which centers the scaled width 4w on the
		// panel.
		g.drawImage(sunImage,
				width / 2 - 2 * sunImage.getWidth(null), 0,
				(int) (sunImage.getWidth(null) * factor),
				(int) (sunImage.getHeight(null) * factor),
				observer);

		AppletHost.setGraphicsAlpha(g, 1.0F);
	}

	/**
	 * Rises over the first 7 seconds, falls over the last 4, and stays at 1 in between.
	 */
	private final float getFadeAlpha() {
		long now = currentTime();
		if (now < fadeInEnd)
			return progress(startNanos(), fadeInMs);
		if (now >= fadeOutStart)
			return 1.0F - progress(fadeOutStart, fadeOutMs);
		return 1.0F;
	}

	private final void drawStars(Graphics g, int width, int height, ImageObserver observer) {
		float alpha = getFadeAlpha();

		// Both the vertical reach of the star rows and their parabola offset scale with the fade
		// alpha.
		int maxDistance = (int) (alpha * lightRadius);
		int scaledGroundOffset = (int) (alpha * groundOffset);
		int centerX = width / 2 - 32;

		long now = currentTime();
		// Rounds now down to a multiple of 500 ms in nanoseconds and takes progress over one 500
		// ms step from there, so the factor repeats every step.
		float factor = progress(now - now % 500000000L, stepMs);

		markUsed(starImage);

		int limit = 1535;
		// Columns start factor * 55 pixels left of x 1535 and sit 55 apart, so the grid shifts
		// left within one spacing during each step.
		int fromRight = (int) (factor * 55.0F);
		for (; fromRight < limit; fromRight += 55)
		{
			int starX = limit - fromRight;
			for (int j = -gridPadding; j < maxDistance + gridPadding; j += 50)
			{
				// Each row bends into a parabola around centerX; at starX == centerX the squared
				// term vanishes and starY is j + scaledGroundOffset - 150.
				int starY = (int) (
						((j - scaledGroundOffset) / 500.0F) * Math.pow((100 * (starX - centerX)) / 2020.0F, 2.0D) + (j + scaledGroundOffset - 150));

				// Opacity falls with the squared distance from the point (centerX, maxDistance)
				// and is scaled by the overall fade alpha.
				float effectiveAlpha = alpha * (1.0F - (
						(centerX - starX) * (centerX - starX) + (maxDistance - starY) * (maxDistance - starY)) / 94249.0F);

				AppletHost.setGraphicsAlpha(g, effectiveAlpha);
				g.drawImage(starImage, starX, starY, observer);
			}

		}

		AppletHost.setGraphicsAlpha(g, 1.0F);
	}
}
