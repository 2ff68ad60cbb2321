import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Darkens the list except a spotlight sprite. The sprite sways, then settles on the target user's
 * row, pulses and fades out over a 27000 ms lifetime.
 */
public class PulseOverlay extends AbstractAnimation {
    private final double swayPhase = 2.0 + Math.random();
    private final double swayPeriod = 2.5 + (Math.random() * 2.0);
    private final double swayAmplitude = -0.9 - Math.random();
    private CachedImage image;
    private CachedImage reflectionImage;
    private long lifetime;
    private SplashAnimation.Vector3 anchor;
    private long lastUpdate;
    private long fadeStartTime;
    private boolean fading = false;
    private float scale = 1.0f;
    private float alpha = 0.0f;
    private ListPanel view;
    private SplashAnimation.Vector3 position;
    private String targetId;
    private boolean swinging = false;
    private double baseY = 0.0d;
    private boolean firstFrame = true;
    private int baseline;
    private SplashAnimation.Vector3 target;
    private String ownerName;
    private long swingStart;
    private Boolean ownerNotified = false;
    private SplashAnimation.Vector3 lastAnchor;
    private boolean fadeInActive = true;
    private CommandDialog owner;
    private boolean lateStage = false;

    protected PulseOverlay(ClientContext context, Hashtable params, CommandDialog owner) {
        super(context, params);
        image = context.getImage(StringTable.lookup(21704));
        reflectionImage = context.getImage(StringTable.lookup(21746));
        view = (ListPanel) params.get(StringTable.lookup(21043));
        this.owner = owner;
        if (params.containsKey(StringTable.lookup(21065))) {
            targetId = (String) params.get(StringTable.lookup(21065));
        }
        if (params.containsKey(StringTable.lookup(21053))) {
            ownerName = (String) params.get(StringTable.lookup(21053));
        }
        if (params.containsKey(StringTable.lookup(21070))) {
            ownerNotified = (Boolean) params.get(StringTable.lookup(21070));
        }
        // The fade-out starts at lifetime minus 5000, i.e. 22000 ms after start.
        lifetime = 27000L;
        position = new SplashAnimation.Vector3(0.0d, 0.0d);
    }

    /** Puts the spotlight on user id's row in the window's user list; notify: tell the client when it gets there. */
    public static PulseOverlay start(CommandDialog window, String id, boolean notify) {
        Hashtable params = new Hashtable();
        params.put(StringTable.lookup(21043), window.getUserList());
        params.put(StringTable.lookup(21065), id);
        params.put(StringTable.lookup(21053), window.getTitle());
        params.put(StringTable.lookup(21070), Boolean.valueOf(notify));
        PulseOverlay pulse = new PulseOverlay(window.getImageSource(), params, window);
        window.getUserList().putPainter(id, pulse);
        return pulse;
    }

    @Override
    public int getContentWidth() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public boolean isLooping() {
        return true;
    }

    @Override
    protected void drawBackground(Graphics graphics, int width, int height, ImageObserver observer) {
        int scrollY = view.canvas.getScrollY();
        // The target is scrolled into view before scrollY is re-read, so the anchor is placed
        // against the new scroll.
        if (firstFrame) {
            firstFrame = false;
            scrollToTarget(height, scrollY);
            scrollY = view.canvas.getScrollY();
        }
        // The first anchor is horizontally centered at the bottom edge of the view in content
        // coordinates. baseline keeps the starting scroll for the vertical bounce.
        if (anchor == null) {
            anchor = new SplashAnimation.Vector3(width / 2, height + scrollY);
            position = anchor;
            baseY = scrollY;
            baseline = scrollY;
        }
        target = anchor;
        // While fading, the target stays at the last anchor, so the spotlight stops moving.
        if (!fading) {
            target = computeTarget(width, height);
        }
        position.posX = target.posX - view.canvas.getScrollX();
        position.posY = target.posY - scrollY;
        float previousAlpha = AppletHost.getGraphicsAlpha(graphics);
        if (fading) {
            AppletHost.setGraphicsAlpha(graphics, alpha * 0.4f);
        }
        // The shadow leans by 1/15 of the distance from the center, e.g. width 300, posX 90: (150
        // - 90) / 15 = 4 px.
        int spread = (int) ((width / 2) - position.posX) / 15;
        int shift = -4;
        Shape clip = graphics.getClip();
        graphics.setClip(new Rectangle((int) position.posX - 27, (int) position.posY - 22, 54, 44));
        // Nine slightly offset translucent copies of the rows form a soft shadow.
        for (int dx = -1; dx < 2; dx++) {
            for (int dy = -1; dy < 2; dy++) {
                Color color = new Color(0.0f, 0.0f, 0.0f, 0.13f);
                view.canvas.paintRows(graphics, width, 0, view.canvas.items.size(), color, -spread + dx, shift + dy);
            }
        }
        graphics.setClip(clip);
        AppletHost.setGraphicsAlpha(graphics, previousAlpha);
    }

    @Override
    protected boolean drawFrame(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        // Nothing is drawn and true is returned while the owner's title differs from the one
        // captured at start.
        if (!owner.getTitle().equals(ownerName)) {
            return true;
        }
        markUsed(image.getImage());
        markUsed(reflectionImage.getImage());
        // scale follows the heartbeat only after 18700 ms (set in computeTarget) and stops
        // changing when fading begins.
        if (lateStage && !fading) {
            scale = pulseScale();
        }
        int spriteW = Math.round(image.getWidth(observer) * scale);
        int spriteH = Math.round(image.getHeight(observer) * scale);
        // Swinging starts once 11000 ms have elapsed.
        if (!fading && !swinging && 11000.0f - elapsedMillis() <= 0.0f) {
            swinging = true;
            swingStart = currentTime();
        }
        if (!fading && lifetime - elapsedMillis() <= 5000L) {
            fading = true;
            fadeStartTime = currentTime();
        }
        if (fadeInActive) {
            updateAlpha();
        }
        // advanceAnimation returns true 4000 ms into the fade, after which no frame is drawn.
        if (fading && advanceAnimation()) {
            return true;
        }
        int cx = (int) target.posX - x;
        int cy = (int) target.posY - y;
        float previousAlpha = 1.0f;
        if (fading || fadeInActive) {
            previousAlpha = AppletHost.getGraphicsAlpha(graphics);
            AppletHost.setGraphicsAlpha(graphics, alpha);
        }
        fillOutside(graphics, width, height, spriteW, spriteH, cx, cy);
        // Transforms go on a separate copy, so the caller's Graphics is not changed; the copy is
        // disposed below.
        Graphics2D graphics2d = (Graphics2D) graphics.create();
        int left = cx - (spriteW / 2);
        int top = cy - (spriteH / 2);
        AffineTransform transform = new AffineTransform();
        transform.translate(left, top);
        transform.scale(scale, scale);
        AppletHost.applyGraphicsFlag(graphics2d, true);
        graphics2d.drawImage(image.getImage(), transform, observer);
        AffineTransform reflection = computeReflection(width, height, spriteH, cx, cy, observer);
        if (!fading) {
            graphics2d.drawImage(reflectionImage.getImage(), reflection, observer);
        }
        if (fading || fadeInActive) {
            AppletHost.setGraphicsAlpha(graphics, previousAlpha);
        }
        AppletHost.applyGraphicsFlag(graphics2d, false);
        graphics2d.dispose();
        return false;
    }

    // Stretches and shears the reflection so it reaches from the bottom center up to the sprite.
    private final AffineTransform computeReflection(int width, int height, int spriteH, int cx, int cy, ImageObserver observer) {
        int reflectionWidth = reflectionImage.getWidth(observer);
        int reflectionHeight = reflectionImage.getHeight(observer);
        AffineTransform transform = new AffineTransform();
        // The reflection is stretched from the view bottom to 50 px above the sprite's bottom
        // edge. For example, height 400, cy 200, spriteH 60: 220 px, so a 110 px image gets scaleY
        // 2.0 and its top lands at y 180.
        double scaleY = (double) (height - cy - (spriteH / 2) + 50) / reflectionHeight;
        // The shear puts the bottom of the reflection at the view center and its top under the
        // sprite. The bottom row shifts by shearX * reflectionHeight = width/2 - cx, and offsetX
        // cancels that.
        double shearX = (double) ((width / 2) - cx) / reflectionHeight;
        int offsetX = (width / 2) - (reflectionWidth / 2) - (int) Math.round(reflectionHeight * shearX);
        double offsetY = height - (reflectionHeight * scaleY);
        transform.translate(offsetX, offsetY);
        transform.scale(1.0d, scaleY);
        transform.shear(shearX, 0.0d);
        return transform;
    }

    private final void updateAlpha() {
        // The fade-in lasts 1750 ms and is not run again once finished.
        double progress = (long) elapsedMillis() / 1750.0d;
        if (progress >= 1.0d) {
            fadeInActive = false;
            return;
        }
        SplashAnimation.Vector3 start = new SplashAnimation.Vector3(alpha, 0.0d, scale);
        SplashAnimation.Vector3 result = SplashAnimation.interpolate(1.0d, 0.0d, 20.0d, start, (float) progress);
        alpha = (float) result.posX;
    }

    private final boolean advanceAnimation() {
        // The fade is timed over 5000 ms but ends at 0.8, i.e. 4000 ms.
        double progress = (long) millisSince(fadeStartTime) / 5000.0d;
        if (progress >= 0.8d) {
            return true;
        }
        SplashAnimation.Vector3 start = new SplashAnimation.Vector3(alpha, 0.0d, scale);
        SplashAnimation.Vector3 result = SplashAnimation.moveTowards(0.0d, 0.0d, 20.0d, start, (float) progress, 1.0d, currentTime() / 1000000L, lastUpdate);
        // lastUpdate keeps currentTime() / 1000000, the same unit computeTarget stores.
        lastUpdate = currentTime() / 1000000L;
        alpha = (float) result.posX;
        scale = (float) result.scale;
        return false;
    }

    // Darkens everything around the sprite's bounds.
    private final void fillOutside(Graphics graphics, int width, int height, int spriteW, int spriteH, int cx, int cy) {
        // Four bands (top, left, bottom, right) cover everything except the sprite's box, at 0.7
        // of the current alpha.
        graphics.setColor(new Color(0.0f, 0.0f, 0.0f, 0.7f * alpha));
        graphics.fillRect(0, 0, width, cy - (spriteH / 2));
        graphics.fillRect(0, cy - (spriteH / 2), cx - (spriteW / 2), (height - ((cy - (spriteH / 2)) + 1)));
        graphics.fillRect(cx - (spriteW / 2), Math.round(cy + (spriteH / 2.0f)), (int) (width - ((cx - (spriteW / 2.0f)) + 1.0f)), (int) (height - ((cy + (spriteH / 2.0f)) + 1.0f)));
        graphics.fillRect((int) (cx + Math.ceil(spriteW / 2.0f)), (int) Math.ceil(cy - (spriteH / 2.0f)), (int) (width - (cx + (spriteW / 2.0f))), spriteH);
    }

    private final void scrollToTarget(int viewHeight, int viewTop) {
        int[] targetTile = view.canvas.findCell(targetId, 0);
        if (targetTile != null) {
            int tileH = view.canvas.getRowHeight();
            int tileY = targetTile[1] * tileH;
            // The row is centered when it lies within one row height of either edge. For example,
            // rowHeight 20, row 30, view 0..400: 620 >= 400, so the scroll goes to 600 - 200 =
            // 400.
            if (tileY - tileH <= viewTop || tileY + tileH >= viewTop + viewHeight) {
                view.canvas.setScrollY(tileY - (viewHeight / 2));
            }
        }
    }

    // Heartbeat-like scale that repeats every 1200 ms.
    private final float pulseScale() {
        // 0-150 ms rest at 1.0, 150-400 jump to 1.25, 400-650 back to 1.0, then decay from 1.25
        // over a 650 ms range. The wrap at 1200 cuts this short at about 1.04; at phase 975 the
        // scale is 1.125.
        int phase = elapsedMillis() % 1200;
        int calmEnd = 150;
        int boostEnd = calmEnd + 250;
        int settleEnd = boostEnd + 250;
        float range = 65.0f * 10.0f;
        if (phase < calmEnd) {
            return 1.0f;
        }
        if (phase < boostEnd) {
            return 1.25f;
        }
        if (phase < settleEnd) {
            return 1.0f;
        }
        float progress = Math.min((phase - settleEnd) / range, 1.0f);
        return 1.0f + (0.25f - (0.25f * progress));
    }

    // Sways the anchor sideways, then moves it onto the target row once that row is known.
    private final SplashAnimation.Vector3 computeTarget(int width, int height) {
        long now = currentTime() / 1000000L;
        SplashAnimation.oscillate(swayPhase, swayPeriod, swayAmplitude, lifetime - 5000 - now);
        double wave;
        if (swinging) {
            // At swingStart this equals the earlier sin(now / 250), so there is no jump, and the
            // sway then slows from a 250 to a 400 divisor.
            wave = Math.sin((millisSince(swingStart) / 400.0d) + (swingStart / 1000000L / 250.0d));
        } else {
            wave = Math.sin(now / 250.0d);
        }
        double scaleTarget = 1.0d;
        float remaining = 18700.0f - elapsedMillis();
        lateStage = remaining <= 0.0f;
        // During the late stage the anchor reaches the row 500 ms after 18700 ms, since the
        // fraction is capped at 1.
        float absRemaining = Math.abs(remaining / 500.0f);
        double targetX = (width / 2) + (wave * width / 4.0d);
        int[] targetTile = view.canvas.findCell(targetId, 0);
        int centerBias = 1;
        double targetY;
        // Before swinging, or when the row is not found, y heads for baseY, which bounces between
        // the top and the bottom of the starting view.
        if (!swinging || targetTile == null) {
            targetY = baseY;
        } else {
            if (lateStage) {
                if (lastAnchor == null) {
                    lastAnchor = anchor;
                }
                Rectangle rectangle = view.canvas.getRowBounds(targetTile[1]);
                if (rectangle != null) {
                    // x becomes the row's middle, plus 30 for an indented row. Clearing centerBias
                    // lets the interpolated x stand.
                    targetX = (rectangle.getWidth() / 2.0d) + (view.canvas.isIndented(targetTile[1]) ? 30 : 0);
                    centerBias = 0;
                    if (ownerNotified) {
                        super.applet.notifyArrival(ownerName);
                        // The flag is cleared, so the owner is told of the arrival only once.
                        ownerNotified = false;
                    }
                }
            }
            targetY = ((targetTile[1] - 1) * view.canvas.getRowHeight()) + (image.getHeight(null) / 2);
        }
        SplashAnimation.Vector3 next;
        if (lateStage && targetTile != null) {
            if (lastAnchor == null) {
                lastAnchor = anchor;
            }
            next = SplashAnimation.interpolate(targetX, targetY, scaleTarget, lastAnchor, Math.min(absRemaining, 1.0f));
        } else {
            next = SplashAnimation.moveTowards(targetX, targetY, scaleTarget, anchor, 0.1f, 120.0d / (swinging ? 1.0d : 1.5d), now, lastUpdate);
        }
        // Outside the late stage x jumps straight to the sway position and only y is smoothed.
        if (centerBias != 0) {
            next.posX = targetX;
        }
        lastUpdate = now;
        anchor = next;
        // Coming within 5 px of baseY flips it to the other end of the bounce.
        if (Math.abs(anchor.posY - baseY) <= 5.0d) {
            if (baseY == baseline) {
                baseY = height + baseline;
            } else {
                baseY = baseline;
            }
        }
        return next;
    }

    @Override
    protected void dispose() {
    }
}
