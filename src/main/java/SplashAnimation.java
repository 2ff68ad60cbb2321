/*
 * Plays one of five timed splash effects, chosen once by an integer mode parameter: a sprite that
 * flies across and then homes onto a row of a list panel (0), an image that drifts, pulses and
 * settles before showing a label (1), a row of character sprites uncovered by a sliding image (2),
 * a sweep of rotating ring sprites (3), and a staged track drawn between two list rows (4). The
 * constructor fixes the intro and end times, and configure loads the images and timings for that
 * mode. Each frame, drawFrame dispatches through drawPhase and reports completion against endTime,
 * or against listEndTime when drawing on a list canvas. The moving modes share position and
 * lastFrameTime, which every position method updates together before easing through moveTowards.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A frame is finished once the current time passes its deadline, so setting endTime or listEndTime
 * to -1 or 0 ends that view on its next frame.
 */
public class SplashAnimation extends AbstractAnimation {

    private final ListPanel host;
    /**
     * Only 0 to 4 are accepted; configure throws for any other value, so construction fails.
     */
    private final int mode;
    private final long startTime;
    /**
     * Absolute time the intro ends, which is the start time plus a parameter defaulting to 5000
     * ms; the modes measure their progress from here.
     */
    private final long introEnd;
    /**
     * Absolute deadline for frames outside the list canvas. Modes 0, 2 and 3 extend it, mode 4
     * replaces it, and later code can cut it short.
     */
    private long endTime;
    /**
     * In mode 0 this is first read as a duration (default 20000 ms), then turned into an absolute
     * deadline by adding the frame time at launch; mode 4 sets it to an absolute time directly.
     */
    private long listEndTime;
    /**
     * Set once the flying sprite leaves the right edge; from then on computePosition homes onto
     * the list row instead of following the wave.
     */
    private boolean launched;
    private boolean started;
    private long lastFrameTime;
    /**
     * Null until the first drawFrame, because its start height depends on the view height.
     */
    private Vector3 position;
    private CachedImage idleSprite;
    private CachedImage idleListSprite;
    private CachedImage flashSprite;
    private CachedImage flashListSprite;
    private CachedImage bodySprite;
    private boolean alternate = true;
    /**
     * Each instance draws its own wave constants once, so two splashes fly different paths; the
     * flight set drives mode 0 and the burst set drives mode 1.
     */
    private final double flightPhaseX = 1.0 + Math.random();
    private final double flightPeriodX = -1.0 - Math.random() * 2.0;
    private final double flightAmplitudeX = 1.5 + Math.random() * 2.0;
    private final double flightPhaseY = 2.0 + Math.random();
    private final double flightPeriodY = 2.5 + Math.random() * 2.0;
    private final double flightAmplitudeY = -0.9 - Math.random();
    private final double burstPhaseX = 1.5 + Math.random();
    private final double burstPeriodX = -2.0 - Math.random() * 2.0;
    private final double burstAmplitudeX = 0.7 + Math.random();
    private final double burstPhaseY = -1.0 - Math.random() * 2.0;
    private final double burstPeriodY = 1.5 + Math.random();
    private final double burstAmplitudeY = 3.0 + Math.random() * 2.0;
    /**
     * Passed to moveTowards as the maximum speed in units per second for mode 0.
     */
    private double smoothingRate;
    private int durationMs;
    private int spriteWidth;
    private int spriteHeight;
    /**
     * In mode 0 this value is used as the target x while homing onto the list row (default 50).
     */
    private int radius;
    private CachedImage burstSprite;
    private String targetUrl;
    private CachedImage slideSprite;
    /**
     * Parallel to spriteWidths, one slot per input character; a slot is null when no sprite name
     * could be made for that character.
     */
    private CachedImage[] sprites;
    private int[] spriteWidths;
    private int totalWidth;
    private int slideSpeed;
    private int holdTime;
    /**
     * Latches once homing begins, so the sprite never goes back to the slow horizontal entry.
     */
    private boolean reachedEnd;
    /**
     * Set when the homing sprite comes within 3 units of its target row; it switches the overlay
     * to the flash sprites and allows the redirect.
     */
    private boolean landed;
    private int animSpeed;
    private CachedImage[] ringSprites;
    private int ringSpacing;
    private int ringRadius;
    private String fromKey;
    private String toKey;
    private long stepStartMs;
    /**
     * Stage of the mode 4 sequence, running 0 to 4; advanceStep sets it to -1 after the last
     * stage.
     */
    private byte phaseStep;
    /**
     * A positive value is a fixed stage length in ms. A value of zero or less makes the stage run
     * by distance at animSpeed times speedFactor pixels per second.
     */
    private int stepDuration;
    private int speedFactor;
    private CachedImage edgeLeftSprite;
    private CachedImage edgeRightSprite;
    private CachedImage trackTile;
    private CachedImage counterSprite;
    private CachedImage indicatorSprite;
    private CachedImage sideSpriteA;
    private CachedImage sideSpriteB;

    /**
     * With the defaults, startTime T gives introEnd T+5000 and endTime T+45000; configure then
     * adjusts endTime, which is why it has to run last.
     */
    public SplashAnimation(AppletHost appletHost, ListPanel listPanel, Hashtable params) {
        super(appletHost, params);
        this.durationMs = 60000;
        this.spriteWidth = 30;
        this.spriteHeight = 30;
        this.radius = 50;
        this.host = listPanel;
        this.mode = this.getIntOr(StringTable.lookup(4045), -1);
        this.startTime = System.currentTimeMillis();
        this.introEnd = this.startTime + this.getIntOr(StringTable.lookup(4786), 5000);
        this.endTime = this.introEnd + this.getIntOr(StringTable.lookup(4797), 40000);
        this.lastFrameTime = this.startTime;
        this.configure();
    }

    private final void configure() {
        switch (this.mode) {
            case 0:
                // Each list-view sprite falls back to the key of its non-list counterpart when its
                // own key is absent.
                this.idleSprite = super.applet.loadImage(this.getStringOr(StringTable.lookup(4588), null));
                this.bodySprite = super.applet.loadImage(this.getStringOr(StringTable.lookup(4595), null));
                this.flashSprite = super.applet.loadImage(this.getStringOr(StringTable.lookup(4605), null));
                this.flashListSprite = super.applet.loadImage(this.getStringOr(StringTable.lookup(4613), this.getStringOr(StringTable.lookup(4605), null)));
                this.idleListSprite = super.applet.loadImage(this.getStringOr(StringTable.lookup(4627), this.getStringOr(StringTable.lookup(4588), null)));
                this.targetUrl = this.getStringOr(StringTable.lookup(4638), null);
                // This is a duration here and only becomes a deadline when the sprite launches
                // onto the list.
                this.listEndTime = this.getIntOr(StringTable.lookup(4647), 20000);
                this.smoothingRate = this.getIntOr(StringTable.lookup(4658), 60);
                this.durationMs = this.getIntOr(StringTable.lookup(4667), this.durationMs);
                this.radius = this.getIntOr(StringTable.lookup(4678), this.radius);
                this.spriteHeight = this.getIntOr(StringTable.lookup(1936), this.spriteHeight);
                this.spriteWidth = this.getIntOr(StringTable.lookup(1926), this.spriteWidth);
                // Adds four minutes to endTime, so the main view is kept alive well past the
                // default 40 s while the flight is still running.
                this.endTime += 240000L;
                break;
            case 1:
                this.burstSprite = super.applet.loadImage(this.getStringOr(StringTable.lookup(4688), null));
                this.targetUrl = this.getStringOr(StringTable.lookup(4638), null);
                break;
            case 2:
                this.slideSprite = this.loadSprite(StringTable.lookup(4692));
                // An empty default text gives zero sprites, so the row draws nothing.
                this.sprites = this.buildSprites(this.getStringOr(StringTable.lookup(4717), ""));
                // These widths are filled on every frame by measureSprites.
                this.spriteWidths = new int[this.sprites.length];
                this.holdTime = this.getIntOr(StringTable.lookup(4722), 20000);
                this.slideSpeed = this.getIntOr(StringTable.lookup(4077), 45);
                this.endTime += 240000L;
                break;
            case 3:
                // Makes one ring sprite per comma-separated name, taken from the parameter or from
                // its default list.
                String[] names = AppletHost.splitString(this.getStringOr(StringTable.lookup(4734), StringTable.lookup(4739)), ',');
                this.ringSprites = new CachedImage[names.length];

                for (int i = 0; i < names.length; ++i) {
                    this.ringSprites[i] = this.loadSprite(names[i]);
                }

                this.animSpeed = this.getIntOr(StringTable.lookup(4077), 45);
                this.ringSpacing = this.getIntOr(StringTable.lookup(4748), 20);
                this.ringRadius = this.getIntOr(StringTable.lookup(4753), 300);
                this.endTime += 240000L;
                break;
            case 4:
                this.fromKey = this.getStringOr(StringTable.lookup(4050), "");
                this.toKey = this.getStringOr(StringTable.lookup(4064), "");
                this.animSpeed = this.getIntOr(StringTable.lookup(4077), 20);
                // Mode 4 ignores the intro timing and gives both views a deadline 120 s from now.
                this.endTime = System.currentTimeMillis() + 120000L;
                this.listEndTime = this.endTime;
                this.speedFactor = 3;
                this.loadDigitImages();
                // the counter runs between two rows of the user list: the text area lets it go at once
                if (this.host != null) {
                    this.host.putPainter(this.fromKey, this);
                    this.endTime = 0L;
                }
                break;
            default:
                // The unknown mode value is appended to the exception message.
                throw new RuntimeException(StringTable.lookup(4764) + this.mode);
        }

    }

    /**
     * All seven sprites drawn by mode 4 share one name prefix.
     */
    private final void loadDigitImages() {
        String prefix = StringTable.lookup(4411);
        this.edgeLeftSprite = this.loadSprite(prefix + StringTable.lookup(4438));
        this.edgeRightSprite = this.loadSprite(prefix + StringTable.lookup(4453));
        this.trackTile = this.loadSprite(prefix + StringTable.lookup(4471));
        this.counterSprite = this.loadSprite(prefix + StringTable.lookup(4487));
        this.indicatorSprite = this.loadSprite(prefix + StringTable.lookup(4504));
        this.sideSpriteA = this.loadSprite(prefix + StringTable.lookup(4525));
        this.sideSpriteB = this.loadSprite(prefix + StringTable.lookup(4556));
    }

    /**
     * Turns text into one sprite slot per consumed character after upper-casing it. Letters give
     * their lower-case letter as the name and digits give themselves. A two-character sequence
     * matching the special pair uses both characters for one slot. Other characters go through
     * mapSymbol with a prefix. For example, "A1?" gives the names "a", "1" and the prefix plus
     * mapSymbol('?').
     */
    private final CachedImage[] buildSprites(String text) {
        Vector vector = new Vector();
        String upper = text.toUpperCase();

        for (int i = 0; i < upper.length(); ++i) {
            char c = upper.charAt(i);
            String name;
            if (c >= 'A' && c <= 'Z') {
                // Lower-cases by offset, for example 'Q' becomes "q".
                name = String.valueOf((char) (c - 'A' + 'a'));
            } else if (c >= '0' && c <= '9') {
                name = String.valueOf(c);
            } else if (upper.regionMatches(i, StringTable.lookup(4372), 0, 2)) {
                // Skips the second character of the pair so it does not also get a slot.
                ++i;
                name = StringTable.lookup(4375);
            } else {
                String mapped = this.mapSymbol(c);
                name = mapped == null ? null : StringTable.lookup(4383) + mapped;
            }

            CachedImage image = name == null ? null : this.loadSprite(name);
            // A null is stored where no image exists, so slot indexes stay aligned with
            // spriteWidths.
            vector.addElement(image == null ? null : image.copy());
        }

        CachedImage[] result = new CachedImage[vector.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (CachedImage) vector.elementAt(i);
        }
        return result;
    }

    /**
     * Returns a name suffix for some punctuation marks and for the German upper-case letters,
     * since buildSprites passes upper-cased text; any other character gives null and becomes an
     * empty slot.
     */
    private final String mapSymbol(char c) {
        switch (c) {
            case '!':
                return StringTable.lookup(4313);
            case '"':
                return StringTable.lookup(4367);
            case '$':
                return StringTable.lookup(4296);
            case '%':
                return StringTable.lookup(4316);
            case '&':
                return StringTable.lookup(4247);
            case '\'':
                return StringTable.lookup(4251);
            case '(':
                return StringTable.lookup(4278);
            case ')':
                return StringTable.lookup(4265);
            case '+':
                return StringTable.lookup(4343);
            case '-':
                return StringTable.lookup(4330);
            case '.':
                return StringTable.lookup(4336);
            case '/':
                return StringTable.lookup(4361);
            case ':':
                return StringTable.lookup(4290);
            case ';':
                return StringTable.lookup(4351);
            case '<':
                return StringTable.lookup(4324);
            case '=':
                return StringTable.lookup(4303);
            case '>':
                return StringTable.lookup(4327);
            case '?':
                return StringTable.lookup(4348);
            case '@':
                return StringTable.lookup(4262);
            case 'Ä':
                return StringTable.lookup(4238);
            case 'Ö':
                return StringTable.lookup(4241);
            case 'Ü':
                return StringTable.lookup(4244);
            case 'ß':
                return StringTable.lookup(4310);
            default:
                return null;
        }
    }

    @Override
    protected boolean drawFrame(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        long currentTimeMillis = System.currentTimeMillis();
        // Starts the sprite 50 units left of the view, vertically centred, at scale 0.1.
        if (this.position == null) {
            this.position = new Vector3(-50.0, height / 2, 0.1);
        }

        // Converts the graphics origin into a Vector3 so the intro can store absolute positions.
        Vector3 pos = new Vector3(AppletHost.getGraphicsOrigin(graphics));
        this.drawPhase(graphics, x, y, width, height, observer, this.getAnimationParams(), currentTimeMillis, pos);
        // When the conditions hold, the redirect is requested on every list-canvas frame, not just
        // once.
        if (this.landed && this.isListObserver(observer) && currentTimeMillis > this.listEndTime) {
            this.redirectOnFinish();
        }
        // For example, with listEndTime at -1 any current time exceeds it, so the list canvas
        // reports finished right away.
        return this.isListObserver(observer) ? currentTimeMillis > this.listEndTime : currentTimeMillis > this.endTime;
    }

    private final boolean isListObserver(ImageObserver observer) {
        return observer instanceof ListPanel.ListCanvas;
    }

    /**
     * Mode 4 draws only on the list canvas and only when a host panel exists; an out-of-range mode
     * ends both views.
     */
    private final void drawPhase(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, Hashtable params, long time, Vector3 pos) {
        switch (this.mode) {
            case 0:
                this.drawFlyingSprite(graphics, x, y, width, height, observer, params, time, pos);
                break;
            case 1:
                this.drawBurst(graphics, x, y, width, height, observer, params, time, pos);
                break;
            case 2:
                this.drawSlideIn(graphics, x, y, width, height, observer, params, time, pos);
                break;
            case 3:
                this.drawRotatingRing(graphics, x, y, width, height, observer, params, time, pos);
                break;
            case 4:
                if (this.host != null && this.isListObserver(observer)) {
                    this.drawScrollTransition(graphics, x, y, width, height, observer, params, time, pos);
                }
                break;
            default:
                this.endTime = -1L;
                this.listEndTime = -1L;
        }

    }

    /**
     * Draws one stage of the mode 4 track between the fromKey and toKey rows. For a
     * distance-driven stage, step is the pixels covered so far, capped at the row distance. With
     * animSpeed 20 and speedFactor 3 that is 60 px/s, so a 120-pixel gap reaches progress 1 after
     * 2000 ms. Timed stages use elapsed / 3000 instead. Stages go in order: grow the track, fade
     * in the counter, move the indicator, fade out the counter at the target, then shrink the
     * track.
     */
    private final void drawScrollTransition(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, Hashtable params, long time, Vector3 pos) {
        int currentY = this.host.getItemY(this.fromKey);
        int targetY = this.host.getItemY(this.toKey);
        // Zero marks a stage that has not been timed yet; advanceStep resets this for every
        // following stage.
        if (this.stepStartMs == 0L) {
            this.stepStartMs = time;
        }

        long elapsed = time - this.stepStartMs;
        // A missing row reads as Integer.MIN_VALUE, and in that case both deadlines are cleared to
        // end the effect.
        if (currentY != Integer.MIN_VALUE && targetY != Integer.MIN_VALUE) {
            int prevY = -1;
            int nextY = -1;
            int step = -1;
            int distance = Math.abs(currentY - targetY);
            float progress;
            if (this.stepDuration <= 0) {
                step = Math.min((int) (elapsed * (long) this.animSpeed * (long) this.speedFactor / 1000L), distance);
                progress = (float) step / (float) distance;
            } else {
                progress = Math.min(1.0F, (float) elapsed / (float) this.stepDuration);
            }

            if (this.phaseStep == 0) {
                this.drawRepeatedStrip(graphics, currentY, targetY, step, observer);
            } else if (this.phaseStep == 1) {
                this.drawRepeatedStrip(graphics, currentY, targetY, distance, observer);
                if (progress < 0.33333334F) {
                    // The counter fades in over the first third of the stage, for example progress
                    // 0.2 gives alpha 0.6, and then side sprite A takes its place.
                    this.drawScaledSprite(graphics, currentY, progress * 3.0F, observer);
                } else {
                    this.drawSideSprite(graphics, true, currentY, observer);
                }
            } else if (this.phaseStep == 2) {
                this.drawRepeatedStrip(graphics, currentY, targetY, distance, observer);
                this.drawIndicatorSprite(graphics, currentY, targetY, step, 1.0F, observer);
            } else if (this.phaseStep == 3) {
                this.drawRepeatedStrip(graphics, currentY, targetY, distance, observer);
                if (progress < 0.6666666F) {
                    this.drawSideSprite(graphics, false, targetY, observer);
                } else {
                    // The counter fades out over the last third, for example progress 0.8 gives
                    // alpha 1 - (2.4 - 2) = 0.6.
                    this.drawScaledSprite(graphics, targetY, 1.0F - (progress * 3.0F - 2.0F), observer);
                }
            } else if (this.phaseStep == 4) {
                // The track shrinks from the current row as step grows, because the remaining
                // length is distance minus step.
                this.drawRepeatedStrip(graphics, currentY, targetY, distance - step, observer);
            }

            // The threshold is just under 1 so that float rounding in the timed stages still
            // advances.
            if (progress >= 0.99999F) {
                this.advanceStep();
            }
        } else {
            this.endTime = -1L;
            this.listEndTime = -1L;
        }

    }

    /**
     * Draws counterSprite at x 40, centred on rowY + 7, with the given alpha multiplied by the
     * current alpha. The finally block restores the previous alpha even if drawing throws, so
     * later drawing does not stay translucent.
     */
    private final void drawScaledSprite(Graphics graphics, int rowY, float alpha, ImageObserver observer) {
        int spriteY = rowY + (7 - this.counterSprite.getHeight(observer) / 2);
        float previousAlpha = AppletHost.getGraphicsAlpha(graphics);
        AppletHost.setGraphicsAlpha(graphics, alpha * previousAlpha);
        try {
            Image image = this.counterSprite.getImage();
            this.markUsed(image);
            graphics.drawImage(image, 40, spriteY, observer);
        } finally {
            AppletHost.setGraphicsAlpha(graphics, previousAlpha);
        }

    }

    /**
     * Draws sideSpriteA or sideSpriteB at the same place drawScaledSprite uses, with the position
     * worked out from counterSprite's height.
     */
    private final void drawSideSprite(Graphics graphics, boolean first, int rowY, ImageObserver observer) {
        int spriteY = rowY + (7 - this.counterSprite.getHeight(observer) / 2);
        Image image = (first ? this.sideSpriteA : this.sideSpriteB).getImage();
        this.markUsed(image);
        graphics.drawImage(image, 40, spriteY, observer);
    }

    private final void drawIndicatorSprite(Graphics graphics, int fromY, int toY, int offset, float scale, ImageObserver observer) {
        int centerOffset = 7 - this.indicatorSprite.getHeight(observer) / 2;
        int fromTop = fromY + centerOffset;
        int toTop = toY + centerOffset;
        Image image = this.indicatorSprite.getImage();
        this.markUsed(image);
        // The offset moves the indicator toward the target row, downward when the target is lower
        // and upward otherwise.
        graphics.drawImage(image, 40, fromTop + (fromTop < toTop ? offset : -offset), observer);
    }

    /**
     * Tiles trackTile vertically at x 40 from fromY for length pixels toward toY, with both ends
     * moved 13 pixels down, and then caps the span with the edge sprites. A length of zero draws
     * only the two caps.
     */
    private final void drawRepeatedStrip(Graphics graphics, int fromY, int toY, int length, ImageObserver observer) {
        fromY += 13;
        toY += 13;
        int endY = fromY < toY ? fromY + length : fromY - length;
        int tileHeight = this.trackTile.getHeight(observer);
        int tileWidth = this.trackTile.getWidth(observer);
        if (fromY < endY) {
            int tileY = fromY;
            // A non-positive tile height would never advance the loop, so tiling is skipped until
            // the height is positive.
            if (tileHeight > 0) {
                for(; tileY < endY; tileY += tileHeight) {
                    // The last tile going down is clipped to the rows that remain before endY.
                    int sliceHeight = Math.min(endY - tileY, tileHeight);
                    graphics.drawImage(this.trackTile.getImage(), 40, tileY, 40 + tileWidth, tileY + sliceHeight, 0, 0, tileWidth, sliceHeight, observer);
                }
            }
        } else {
            int tileY = fromY;
            if (tileHeight > 0) {
                for(; tileY > endY; tileY -= tileHeight) {
                    // Going up, each tile ends at tileY. The last one skips its top source rows so
                    // it stops at endY. For example, with tile height 10, fromY 113 and endY 88,
                    // the tiles cover 103–113 and 93–103, and then skip = 5 draws source rows 5–10
                    // into 88–93.
                    int skip = tileHeight - Math.min(tileY - endY, tileHeight);
                    graphics.drawImage(this.trackTile.getImage(), 40, tileY - tileHeight + skip, 40 + tileWidth, tileY, 0, skip, tileWidth, tileHeight, observer);
                }
            }
        }

        int top = fromY < endY ? fromY : endY;
        int bottom = fromY < endY ? endY : fromY;
        // The top cap sits 5 pixels above the span and the bottom cap starts at its lower end.
        graphics.drawImage(this.edgeLeftSprite.getImage(), 41, top - 5, observer);
        graphics.drawImage(this.edgeRightSprite.getImage(), 41, bottom, observer);
    }

    /**
     * Moves to the next stage. Stages 1 and 3 are timed at 3000 ms; stage 2 runs by distance at
     * animSpeed px/s and stage 4 at eight times that. After stage 4 both deadlines are cleared and
     * the redirect is requested.
     */
    private final void advanceStep() {
        byte nextStep;
        switch (this.phaseStep) {
            case 0:
                nextStep = 1;
                this.stepDuration = 3000;
                break;
            case 1:
                nextStep = 2;
                this.stepDuration = -1;
                this.speedFactor = 1;
                break;
            case 2:
                nextStep = 3;
                this.stepDuration = 3000;
                break;
            case 3:
                nextStep = 4;
                this.stepDuration = -1;
                this.speedFactor = 8;
                break;
            default:
                this.endTime = -1L;
                this.listEndTime = -1L;
                nextStep = -1;
                this.redirectOnFinish();
        }

        this.phaseStep = nextStep;
        // Restarts the stage clock so elapsed begins at zero for the new stage.
        this.stepStartMs = System.currentTimeMillis();
    }

    public void redirectOnFinish() {
        // The document is shown only when its integer parameter is above zero; the target comes
        // from a parameter with a default.
        if (this.getIntOr(StringTable.lookup(4217), 0) > 0) {
            super.applet.showDocument(this.getStringOr(StringTable.lookup(4230), StringTable.lookup(2396)));
        }

    }

    /**
     * Draws the mode 0 sprite centred on the computed position. Before the flight starts it shows
     * the body with the flash overlay. Afterward the overlay depends on whether the sprite has
     * landed and whether this is the list canvas.
     */
    private final void drawFlyingSprite(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, Hashtable params, long time, Vector3 pos) {
        Vector3 p = this.computePosition(time, pos, x, y, width, height);
        if (p != null) {
            Vector3 drawPos = new Vector3(p.posX - (double)(this.spriteWidth / 2), p.posY - (double)(this.spriteHeight / 2), p.scale);
            Image image = this.bodySprite.getImage();
            if (this.hasStarted()) {
                graphics.drawImage(image, (int)drawPos.posX, (int)drawPos.posY, observer);
                Image overlay = (this.landed ? (this.isListObserver(observer) ? this.flashListSprite : this.flashSprite) : (this.isListObserver(observer) ? this.idleListSprite : this.idleSprite)).getImage();
                graphics.drawImage(overlay, (int)drawPos.posX, (int)drawPos.posY, observer);
                this.markUsed(overlay);
                this.markUsed(image);
                // Once the sprite passes the right edge, the main view ends, the animation
                // registers itself on the host under targetUrl, and the sprite restarts just left
                // of the list at full scale. The list duration also becomes a deadline here.
                if (drawPos.posX > (double)width) {
                    this.endTime = 0L;
                    this.launched = true;
                    if (this.host != null) {
                        this.host.putPainter(this.targetUrl, this);
                        this.position = new Vector3(-this.spriteHeight, drawPos.posY, 1.0);
                        this.listEndTime += time;
                    }
                }
            } else {
                graphics.drawImage(image, (int)drawPos.posX, (int)drawPos.posY, observer);
                if (Math.random() < 0.1) {
                    AppletHost.setGraphicsAlpha(graphics, 0.005F);
                    graphics.drawImage(this.idleSprite.getImage(), (int)drawPos.posX, (int)drawPos.posY, 1, 1, observer);
                    AppletHost.setGraphicsAlpha(graphics, 1.0F);
                }

                Image overlay = this.flashSprite.getImage();
                graphics.drawImage(overlay, (int)drawPos.posX, (int)drawPos.posY, observer);
                this.markUsed(overlay);
                this.markUsed(image);
            }
        }

    }

    /**
     * Works in one of three regimes: homing onto the list row after launch, sitting still during
     * the intro, or following the wave during flight. Each regime that moves eases from position
     * with moveTowards, using smoothingRate as the speed cap, and then stores the result and the
     * frame time.
     */
    private final Vector3 computePosition(long time, Vector3 pos, int x, int y, int width, int height) {
        this.alternate = true;
        if (this.launched) {
            int itemY = this.host.getItemPosition(this.targetUrl);
            double scale = 1.0;
            int homing = 0;
            double speed;
            double goalY;
            // A very negative item position means the row was not found. The sprite then heads
            // toward x 1000, and once it is past x 600 the list view ends.
            if (itemY < -100000) {
                if (this.position.posX > 600.0) {
                    this.listEndTime = -1L;
                }

                // This value is passed to moveTowards as the target x, not as a speed; the same
                // holds for the 40 and radius cases below.
                speed = 1000.0;
                goalY = this.position.posY;
            } else if (!this.reachedEnd && this.position.posX < 30.0) {
                // The sprite heads toward x 40 at its current height until it passes x 30, and
                // then homing begins.
                speed = 40.0;
                goalY = this.position.posY;
            } else {
                this.reachedEnd = true;
                speed = (double)this.radius;
                // Aims 8 pixels below the row position reported for targetUrl.
                goalY = (double)(itemY + 8);
                homing = 1;
            }

            Vector3 next = moveTowards(speed, goalY, scale, this.position, 0.1F, this.smoothingRate, time, this.lastFrameTime);
            this.lastFrameTime = time;
            this.position = next;
            if (homing != 0 && Math.abs(next.posY - goalY) < 3.0) {
                this.landed = true;
                this.alternate = false;
            }

            return next;
        } else if (time < this.introEnd) {
            if (y >= -1000 || y >= -1000) {
                // During the intro the sprite sits at the content centre, 10 pixels in from x and
                // y for the size of 20. The stored position adds the graphics origin so that
                // easing later starts from absolute coordinates.
                Vector3 next = new Vector3(x + this.getContentWidth() / 2, y + this.getContentHeight() / 2, 0.1);
                this.position = new Vector3(pos.posX + next.posX, pos.posY + next.posY, 0.1);
                this.lastFrameTime = time;
                return next;
            } else {
                return null;
            }
        } else {
            this.started = true;
            // The waves are driven by endTime - time, so they follow the remaining time, not the
            // elapsed time.
            double waveX = oscillate(this.flightPhaseX, this.flightPeriodX, this.flightAmplitudeX, this.endTime - time);
            double waveY = oscillate(this.flightPhaseY, this.flightPeriodY, this.flightAmplitudeY, this.endTime - time);
            double scale = 1.0;
            double progress = (double)(time - this.introEnd) / (double)this.durationMs;
            // Target x moves from a wave point inside the left four fifths of the width toward
            // width + 40 as progress runs from 0 to 1. For example, with width 500 and waveX 0 it
            // goes from 240 to 540, which carries the sprite past the edge and launches it. Target
            // y is the wave mapped onto 0 to height.
            Vector3 next = moveTowards(width - (width - ((1.0 + waveX) / 2.0) * (double)((width << 2) / 5)) * (1.0 - progress) + 40.0, ((1.0 + waveY) / 2.0) * (double)height, scale, this.position, 0.1F, this.smoothingRate, time, this.lastFrameTime);
            this.lastFrameTime = time;
            this.position = next;
            return next;
        }
    }

    /**
     * Draws the mode 1 image at its eased position and scale, clamped to at least 1 pixel and
     * centred on the point. The label appears once the scale is effectively 1. The finally block
     * always restores full alpha.
     */
    private final void drawBurst(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, Hashtable params, long time, Vector3 pos) {
        float progress = (float)(time - this.introEnd) / (float)(this.endTime - this.introEnd);
        Vector3 p = this.computeWavePosition(time, pos, x, y, width, height);

        try {
            if (p != null && this.burstSprite != null) {
                // Fades out over the last 5% of the run, for example progress 0.975 gives alpha
                // 0.5.
                if (progress > 0.95) {
                    AppletHost.setGraphicsAlpha(graphics, (1.0F - progress) * 20.0F);
                }

                int scaledWidth = (int)((double)this.burstSprite.getWidth(null) * p.scale);
                int scaledHeight = (int)((double)this.burstSprite.getHeight(null) * p.scale);
                int drawWidth = scaledWidth < 1 ? 1 : scaledWidth;
                int drawHeight = scaledHeight < 1 ? 1 : scaledHeight;
                int offsetX = -drawWidth / 2;
                int offsetY = -drawHeight / 2;
                Image image = this.burstSprite.getImage();
                graphics.drawImage(image, offsetX + (int)p.posX, offsetY + (int)p.posY, drawWidth, drawHeight, observer);
                this.markUsed(image);
                if (p.scale >= 0.999) {
                    if (progress < 0.8) {
                        // Fades the label in between progress 0.7 and 0.8, for example 0.75 gives
                        // alpha 0.5.
                        AppletHost.setGraphicsAlpha(graphics, 10.0F * (progress - 0.7F));
                    }

                    AppletHost.drawLabel(graphics, (int)p.posX, (int)p.posY - 50, 1, 1, this.targetUrl, 1, 32, 250);
                }
            }
        } finally {
            AppletHost.setGraphicsAlpha(graphics, 1.0F);
        }

    }

    /**
     * The slider moves slideSpeed pixels per second from x -100 to the right edge. With width 500
     * and speed 45 that takes about 13.3 s, and nothing is drawn before introEnd. Text wider than
     * the view is shrunk by totalWidth / width, and narrower text is centred with padding.
     */
    private final void drawSlideIn(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, Hashtable params, long time, Vector3 pos) {
        float progress = (time - this.introEnd) * this.slideSpeed / 1000.0F / (float)(width + 100);
        this.measureSprites(observer);
        int rowY = height / 5;
        float shrink = this.totalWidth < width ? 1.0F : (float)this.totalWidth / (float)width;
        int padding = shrink > 1.0F ? 0 : (width - this.totalWidth) / 2;
        if (!(progress < 0.0F)) {
            if (progress < 1.0F) {
                this.started = true;
                int slideX = (int)(-100.0F + progress * (float)(width + 100));
                // Only characters left of the slider are drawn, so the text appears as the slider
                // passes.
                this.drawSpriteRow(graphics, observer, params, slideX, rowY, shrink, padding);
                Image image = this.slideSprite.getImage();
                graphics.drawImage(image, slideX, rowY - image.getHeight(observer) / 2, observer);
                this.markUsed(image);
            } else {
                // Using min keeps the first hold deadline, because every later frame would give a
                // later one.
                this.endTime = Math.min(this.endTime, time + (long)this.holdTime);
                this.drawSpriteRow(graphics, observer, params, width + 10, rowY, shrink, padding);
            }

        }
    }

    private final void drawRotatingRing(Graphics graphics, int x, int y, int width, int height, ImageObserver observer, Hashtable params, long time, Vector3 pos) {
        // Progress reaches 1 after the sweep has covered width + ringRadius at animSpeed pixels
        // per second.
        float progress = (time - this.introEnd) * this.animSpeed / 1000.0F / (float)(width + this.ringRadius);
        if (!(progress < 0.0F)) {
            if (progress < 1.0F) {
                this.started = true;

                // Drawing from last to first leaves index 0 on top.
                for(int index = this.ringSprites.length - 1; index >= 0; --index) {
                    float ringPos = this.computeRingAngle(progress, index, width);
                    int ringX = this.computeRingX(width, ringPos);
                    int ringY = this.computeRingY(height, ringPos);
                    Image image = this.ringSprites[index].getImage();
                    Graphics2D g2 = (Graphics2D)graphics;
                    // random rotation in steps of a fifth of a full turn
                    double angle = 2 * Math.PI / 5 * (double)((int)(Math.random() * 5.0));
                    int halfWidth = image.getWidth(null) / 2;
                    int halfHeight = image.getHeight(null) / 2;
                    g2.translate(ringX, ringY);
                    g2.rotate(angle);

                    try {
                        graphics.drawImage(image, -halfWidth, -halfHeight, observer);
                    } finally {
                        // Undoing the rotation and then the translation, in reverse order,
                        // restores the transform even if drawing throws.
                        g2.rotate(-angle);
                        g2.translate(-ringX, -ringY);
                    }
                    this.markUsed(image);
                }

            } else {
                // A deadline one millisecond in the past makes drawFrame report the main view
                // finished on this frame.
                this.endTime = time - 1L;
            }
        }
    }

    private final float computeRingAngle(float progress, int index, int width) {
        // Spreads the sprites around the middle index. For example, with 5 sprites, spacing 20 and
        // width 500, index 0 runs 0.08 ahead and index 4 runs 0.08 behind.
        return progress + (float)((this.ringSprites.length / 2 - index) * this.ringSpacing) / (float)width;
    }

    private final int computeRingX(int width, float ringPos) {
        // Maps 0 to 1 onto -ringRadius through width + ringRadius, so sprites enter and leave
        // fully off screen.
        return (int)(-this.ringRadius + ringPos * (width + (this.ringRadius << 1)));
    }

    private final int computeRingY(int height, float ringPos) {
        // Gives a parabola whose lowest y is 50 at position 0.3. Position 1 gives height / 2 + 50
        // and position 0 about 0.18 × height / 2 + 50.
        return (int)(this.square((ringPos - 0.3F) / 0.7F) * (height / 2)) + 50;
    }

    private final float square(float f) {
        return f * f;
    }

    /**
     * Lays the sprites out left to right in unscaled units, divides x by scale when drawing, and
     * stops at limit × scale. Image sizes shrink only when scale reaches 1.2, by scale / 1.2. For
     * example, scale 2.4 halves both the positions and the sizes.
     */
    private final void drawSpriteRow(Graphics graphics, ImageObserver observer, Hashtable params, int limit, int rowY, float scale, int startX) {
        float shrink = scale < 1.2F ? 1.0F : scale / 1.2F;
        int spriteX = startX;

        for(int index = 0; index < this.sprites.length; ++index) {
            CachedImage sprite = this.sprites[index];
            if (sprite != null && spriteX < limit * scale) {
                Image image = sprite.getImage();
                int width = image.getWidth(observer);
                int height = image.getHeight(observer);
                graphics.drawImage(image, (int)(spriteX / scale), (int)(rowY - height / 2 / shrink), (int)(width / shrink), (int)(height / shrink), observer);
                this.markUsed(image);
            }

            // Empty slots still advance x, which keeps gaps for characters that have no sprite.
            spriteX += this.spriteWidths[index];
        }

    }

    /**
     * Recomputed every frame; an empty slot counts as 30 pixels wide.
     */
    private final void measureSprites(ImageObserver observer) {
        int total = 0;

        for(int index = 0; index < this.sprites.length; ++index) {
            CachedImage sprite = this.sprites[index];
            if (sprite == null) {
                this.spriteWidths[index] = 30;
            } else {
                this.spriteWidths[index] = sprite.getWidth(observer);
            }

            total += this.spriteWidths[index];
        }

        this.totalWidth = total;
    }

    private final Vector3 computeWavePosition(long time, Vector3 pos, int x, int y, int width, int height) {
        if (time < this.introEnd) {
            if (y >= -1000 || y >= -1000) {
                Vector3 next = new Vector3(x + this.getContentWidth() / 2, y + this.getContentHeight() / 2, 0.1);
                this.position = new Vector3(pos.posX + next.posX, pos.posY + next.posY, 0.1);
                this.lastFrameTime = time;
                return next;
            } else {
                return null;
            }
        } else {
            this.started = true;
            double waveX = oscillate(this.burstPhaseX, this.burstPeriodX, this.burstAmplitudeX, this.endTime - time);
            double waveY = oscillate(this.burstPhaseY, this.burstPeriodY, this.burstAmplitudeY, this.endTime - time);
            // Before settling, the scale pulses between 0.1 and 0.5 with a period of 2π seconds.
            double scale = (Math.sin((double)(time - this.introEnd) / 1000.0) + 1.0) / 2.0 * 0.4 + 0.1;
            double progress = (double)(time - this.introEnd) / (double)(this.endTime - this.introEnd);
            if (progress > 0.7F) {
                waveX = 0.0;
                waveY = 0.0;
                scale = 1.0;
            } else if (progress > 0.5) {
                // Between progress 0.5 and 0.7 the waves fade and the scale blends toward 1. For
                // example, progress 0.6 gives blend 0.5, halving the waves and setting scale to
                // 0.5·s + 0.5. Past 0.7 the target is the view centre at full scale.
                double blend = (0.7F - progress) * 5.0;
                waveX *= blend;
                waveY *= blend;
                scale = blend * scale + (1.0 - blend);
            }

            Vector3 next = moveTowards(((1.0 + waveX) / 2.0) * (double)width, ((1.0 + waveY) / 2.0) * (double)height, scale, this.position, 0.1F, 40.0, time, this.lastFrameTime);
            this.lastFrameTime = time;
            this.position = next;
            return next;
        }
    }

    /**
     * Reduces time to a one-day range and turns it into an angle of one cycle per 6 s, in float
     * precision. That angle is divided by period and shifted by phase, and the sine is scaled by
     * amplitude. The outer sine bounds the result to −1 to 1; a negative period reverses the
     * direction.
     */
    public static double oscillate(double phase, double period, double amplitude, long time) {
        return Math.sin(Math.sin(-(double)(time % 86400000L * 2.0F * 3.1415F / 1000.0F / 6.0F) / period + phase) * amplitude);
    }

    // Eases current toward the target, moving at most maxSpeed units per second.
    public static Vector3 moveTowards(double x, double y, double scale, Vector3 current, float rate, double maxSpeed, long time, long lastTime) {
        // With no time elapsed, or a clock that went backward, the position stays as it is.
        if (time <= lastTime) {
            return current;
        } else {
            // Callers pass 0.1, so this first moves a tenth of the way to the target.
            Vector3 next = interpolate(x, y, scale, current, rate);
            double distance = next.distanceTo(current);
            double stepLimit = maxSpeed * (double)(time - lastTime) / 1000.0;
            if (distance > stepLimit) {
                // Scales the eased step down to the distance limit. For example, from (0,0) toward
                // (1000,0) the eased step is 100; with maxSpeed 60 over 500 ms the limit is 30, so
                // t = 0.3 gives (30,0). Scale is blended by the same factor but not counted in the
                // distance.
                next = interpolate(next.posX, next.posY, next.scale, current, stepLimit / distance);
            }

            return next;
        }
    }

    /**
     * A plain linear blend: t = 0 returns the current values and t = 1 returns the target values.
     */
    public static Vector3 interpolate(double x, double y, double s, Vector3 current, double t) {
        double nx = x * t + current.posX * (1.0 - t);
        double ny = y * t + current.posY * (1.0 - t);
        double ns = s * t + current.scale * (1.0 - t);
        return new Vector3(nx, ny, ns);
    }

    public boolean hasStarted() {
        return this.started;
    }

    /**
     * Mode 2 uses 1 in place of 20, which puts its intro point at the origin offset by half a
     * pixel.
     */
    public int getContentHeight() {
        return this.mode == 2 ? 1 : 20;
    }

    public int getContentWidth() {
        return this.mode == 2 ? 1 : 20;
    }

    /**
     * Left empty, so nothing is painted behind the effect.
     */
    @Override
    protected void drawBackground(Graphics graphics, int width, int height, ImageObserver observer) {
    }

    /**
     * A 2D point with a scale factor; constructors that omit the scale use 1.0.
     */
    public static class Vector3 {
        double posX;
        double posY;
        double scale;

        public Vector3(double x, double y) {
            this(x, y, 1.0);
        }

        public Vector3(Point point) {
            this((double)point.x, (double)point.y, 1.0);
        }

        public Vector3(double x, double y, double scale) {
            this.posX = x;
            this.posY = y;
            this.scale = scale;
        }

        /**
         * Euclidean distance on x and y only; scale is ignored.
         */
        public double distanceTo(Vector3 other) {
            return Math.sqrt((this.posX - other.posX) * (this.posX - other.posX) + (this.posY - other.posY) * (this.posY - other.posY));
        }
    }
}
