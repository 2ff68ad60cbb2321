/*
 * TextRenderer that draws only an animated overlay of images across a text row, and only once its
 * frames have been scheduled. The constructor queues one WaveTick per wave delay on the client's
 * command queue; each tick requests the frame image for its delay, and the tick with the largest
 * delay sets the shared static active flag. Until then drawOverlay draws nothing; afterwards it
 * tiles frames clipped to the text, adding per-index vertical offsets and pulsing alpha for wider
 * text.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class WaveAnimation implements TextRenderer {
    public boolean drawBackground(Graphics graphics, String name, String label, int rowTop, int iconOffset, int width, Rectangle row, int x, int y) {
        return false;
    }

    /**
     * Leaves text to the list; drawText here draws nothing and returns false.
     */
    public boolean leavesTextToList() {
        return true;
    }

    public boolean drawText(Graphics graphics, String label, String name, int x,
        int y, Rectangle row) {
        return false;
    }

    AppletHost app;
    /**
     * Shared by all instances; set by the final WaveTick and not reset anywhere in this class.
     */
    static volatile boolean active = false;
    static long startMillis = System.currentTimeMillis();

    public boolean skipsBackground() {
        return false;
    }

    public WaveAnimation(AppletHost client) {
        app = client;
        scheduleFrames(client);
    }

    public boolean drawOverlay(Graphics graphics, String pre, String text, int x,
        int y, Rectangle clip) {
	// Returns true even though nothing is drawn before the frames are ready.
	if (!active) return true;
        FontMetrics metrics = (FontMetrics) GridPanel
            .cachedMetrics(graphics.getFont())[0];
        int lineHeight = metrics.getHeight();
        CachedImage frame = imageFor(0);
        Shape original = graphics.getClip();
        int frameX = x;
        int endX = clip.width;
        int frameHeight = frame.getImage().getHeight(null);
        // Moves y so the frame is centred on the text line: up by half the line height and half
        // the frame height, down by the descent.
        y = y - (lineHeight / 2) - frameHeight / 2 + metrics.getDescent();
        // Clip spans the text width and frame height, so tiles outside the text are cut off.
        Rectangle cliprect = new Rectangle(x, y, metrics.stringWidth(text),
            frameHeight);
        graphics.setClip(cliprect);
        // Text narrower than 1.5 frame widths gets plain tiles of frame 0; wider text gets the
        // layered wave.
        if (cliprect.width < frame.getImage().getWidth(null) * 1.5) {
            // Runs while frameX is below clip.width; steps of at least 1 pixel let the loop end
            // even for a zero-width image.
            while (frameX < endX) {
                graphics.drawImage(frame.getImage(), frameX, y, null);
                frameX += Math.max(1, frame.getImage().getWidth(null));
            }
            graphics.drawImage(frame.getImage(), frameX, y, null);
        } else {
            long systemMillis = System.currentTimeMillis();
            for (int index = 0; frameX < endX; ) {
                // Index advances before use, so the first tile uses entry 1; entry 3 has delay 0
                // and shares frame 0's image.
                index = (index + 1) % waveOffsets.length;
                frame = imageFor(waveDelays[index]);
                // Alpha is |sin((t + delay) / 3000)| times 1.3, capped at 1, so each index peaks
                // at a different moment; at t + delay = 4712 ms the sine is about 1 and alpha is
                // 1.
                AppletHost.setGraphicsAlpha(graphics, Math.min(1F,
                    Math.abs((float) Math.sin((float) ((systemMillis
                        - startMillis + waveDelays[index]) / 3000.0D))) * 1.3F));
                graphics.drawImage(frame.getImage(), frameX, y + waveOffsets[index],
                    null);
                // Steps two thirds of a frame width, so the tiles overlap.
                frameX += Math.max(1, (frame.getImage().getWidth(null) << 1) / 3);
            }
            graphics.drawImage(frame.getImage(), frameX, y, null);
            // Restores full opacity before the clip is restored.
            AppletHost.setGraphicsAlpha(graphics, 1.0F);
        }
        graphics.setClip(original);
        return true;
    }

    final void scheduleFrames(AppletHost client) {
        // Once active, no further ticks are queued.
        if (active) return;
        int max = 0;
        // Largest delay is 6000 ms, so the tick for entry 1 is the final one.
        for (int i = 0; i < waveOffsets.length; i++) max = Math.max(max,
            waveDelays[i]);
        for (int i = 0; i < waveOffsets.length; i++)
            client.commandQueue.schedule(new WaveTick(waveDelays[i],
                waveDelays[i] == max));
    }

    /**
     * Parallel arrays indexed together: vertical pixel shift and frame delay in milliseconds;
     * delays[3] is left at 0.
     */
    final static int[] waveOffsets, waveDelays;
    static {
        int[] offsets, delays;
        (offsets = new int[5])[0] = 0;
        offsets[1] = -3;
        offsets[2] = 5;
        offsets[3] = -2;
        offsets[4] = 1;
        waveOffsets = offsets;
        (delays = new int[5])[0] = 0;
        delays[1] = 6000;
        delays[2] = 2000;
        delays[4] = 3500;
        waveDelays = delays;
    }

    private CachedImage imageFor(long delay) {
        return loadFrame(app, delay);
    }

    private static CachedImage loadFrame(AppletHost client, long delay) {
        // Frame name is a fixed prefix, the delay number and a fixed suffix, so each delay has its
        // own image.
        return client.getImage(new StringBuilder(StringTable
            .lookup(-31606)).append(delay).append(StringTable.lookup(-31548))
            .toString());
    }

    private class WaveTick extends AbstractDelayedTask {
        boolean finalFrame = false;

        public WaveTick(long delay, boolean isFinal) {
            // Fires delay milliseconds from now; the delay is kept as the task name and parsed
            // back in fire.
            super(AppletHost.nanoTime() + delay * 1000000, new StringBuilder()
                .append(delay).toString());
            finalFrame = isFinal;
        }

        @Override
        public void fire() {
            imageFor(Long.parseLong(getName()));
            if (finalFrame) {
                active = true;
            }
        }
    }
}
