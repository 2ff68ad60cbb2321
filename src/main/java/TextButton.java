/*
 * Custom AWT component that draws a labelled button with optional leading images, a gradient or
 * painter-drawn fill, a progress bar and a thin rounded border, normally into an offscreen image.
 * Mouse, space-key and focus events set the hovered, pressed and focused flags, and paint uses
 * them to pick a palette or painter. A release inside the bounds calls activate, which either
 * bumps progress or runs a PanelHost command, notifies ActionListeners, or forwards the command to
 * the AppletHost. recalculateLayout caches text and image metrics, and the dirty flag set by item
 * changes makes the next paint recompute and revalidate instead of drawing. Progress decays
 * through update, which reschedules itself with host.scheduleTick while progress is positive.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class TextButton extends Component implements MouseListener, Observer, EventHandler, KeyListener, FocusListener {
    /**
     * Outline color used by the two-argument constructor.
     */
    private static final Color defaultGray = new Color(186, 186, 186);
    /**
     * Each palette is a 10-row strip from createGradient: five rows blended from the top toward
     * the middle color, then five rows of the bottom color.
     */
    public static final Color[] darkRedColors = createGradient(new Color(206, 112, 112), new Color(107, 16, 16), new Color(67, 15, 15));
    public static final Color[] brightRedColors = createGradient(new Color(255, 196, 196), new Color(196, 0, 0), new Color(148, 0, 0));
    public static final Color[] darkGrayColors = createGradient(new Color(100, 100, 100), new Color(34, 34, 34), Color.black);
    public static final Color[] midGrayColors = createGradient(new Color(160, 160, 160), new Color(55, 55, 55), Color.black);
    public static final Color[] lightGrayColors = createGradient(new Color(212, 212, 212), new Color(72, 72, 72), new Color(32, 32, 32));
    /**
     * Reversing the light strip gives the pressed look, with the dark rows on top.
     */
    public static final Color[] lightGrayReversedColors = reverseColors(lightGrayColors);
    /**
     * Accent palettes read their colors from string-table entries parsed as hex, so they are fixed
     * when the class is initialized.
     */
    public static final Color[] accentColors = createGradient(AppletHost.parseHexColor(StringTable.lookup(11800)), AppletHost.parseHexColor(StringTable.lookup(11807)), AppletHost.parseHexColor(StringTable.lookup(11814)));
    public static final Color[] accentHoverColors = createGradient(AppletHost.parseHexColor(StringTable.lookup(11821)), AppletHost.parseHexColor(StringTable.lookup(11828)), AppletHost.parseHexColor(StringTable.lookup(11835)));
    public static final Color[] accentReversedColors = reverseColors(accentHoverColors);
    public static final Color[] defaultRowColors = createGradient(Color.white, Color.lightGray, Color.lightGray);
    /**
     * When true, paint draws into offscreenImage and copies it out at the end; when false, it
     * draws straight onto the Graphics it is given.
     */
    public boolean buffered = true;
    private boolean compact = false;
    public String text = null;
    public String helpText;
    private Color outlineColor = null;
    private Color highlightColor;
    private Color background = null;
    private Color cornerColor = null;
    private Color foregroundColor = null;
    private Color disabledTextColor = Color.gray;
    /**
     * Font and text metrics cached by recalculateLayout and read by paint and preferredSize.
     */
    private int fontHeight = 0;
    private int textWidth = 0;
    private int fontAscent = 0;
    /**
     * Summed width of the resolved item images, doubled in compact mode.
     */
    private int itemsWidth = 0;
    private int textOffsetX = 0;
    private int textOffsetY = 0;
    /**
     * Strips for the idle, hover-or-focus and pressed states, passed to GridPanel.paintColorStrip.
     */
    private Color[] baseColors = null;
    private Color[] hoverColors = null;
    private Color[] pressedColors = null;
    private boolean hovered = false;
    private boolean pressed = false;
    private boolean focused = false;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private AppletHost host;
    private PanelHost commandHandler = null;
    private String actionCommand = null;
    /**
     * Image keys, each prefixed with a string-table entry; replacements maps a key to the key
     * shown while hovered or focused.
     */
    private final Vector items = new Vector();
    private final Hashtable replacements = new Hashtable();
    private Vector actionListeners;
    private String alternateText;
    private volatile boolean disabled = false;
    private boolean tall;
    /**
     * A progressMax of 0 turns off the progress bar, and a click with a command handler then runs
     * the command directly.
     */
    private int progressMax;
    private int progress = 0;
    /**
     * interval is the minimum gap in ms between progress reports; stepDuration is the ms it takes
     * for one progress unit to decay.
     */
    private long interval;
    private long lastTickTime = 0;
    private long stepDuration;
    private long lastStepTime = 0;
    /**
     * Width of the bar as last drawn; it eases toward the target width over successive paints.
     */
    private int drawnProgressWidth;
    private Color[] progressColors;
    private Color[] progressHoverColors;
    private Color[] progressPressedColors;
    private boolean shadowText;
    /**
     * alwaysFire sends the command to the host even when a handler or listeners took the click;
     * throttled limits those host calls to one per two seconds.
     */
    private boolean alwaysFire;
    private boolean throttled;
    private long lastClickTime;
    private boolean fillEnabled;
    private Point anchorPoint = new Point();
    private boolean bordered = true;
    private Painter basePainter;
    private Painter hoverPainter;
    private Painter pressedPainter;
    private Binding binding = null;
    private Component repaintTarget;
    /**
     * Images that imageUpdate reported as complete, used by paint to decide whether to draw the
     * base image as a fallback.
     */
    private Hashtable loadedImages = new Hashtable();
    private ImageVariantCache imageCache;
    /**
     * Starts true so the first paint computes the layout before drawing.
     */
    private volatile boolean dirty = true;
    /**
     * Total item width seen by the last paint, compared to detect images whose size became known.
     */
    private int lastItemsWidth;

    /**
     * Reads a child section of the tree, then three children of it as the top, middle and bottom
     * colors of a gradient.
     */
    public static Color[] parseColors(ObjectTree tree) {
        ObjectTree section = tree.getChild((Object) StringTable.lookup(11741));
        return createGradient(GridPanel.colorFromTree(section.getChild((Object) StringTable.lookup(11758))), GridPanel.colorFromTree(section.getChild((Object) StringTable.lookup(11772))), GridPanel.colorFromTree(section.getChild((Object) StringTable.lookup(11787))));
    }

    /**
     * Expects at least 10 entries; each channel is shifted and clamped, so (250,100,0) shifted by
     * 40 becomes (255,140,40).
     */
    public static Color[] offsetColors(Color[] colors, int amount) {
        Color[] result = new Color[10];
        for (int i = 0; i < 10; i++) {
            result[i] = offsetColor(colors[i], amount);
        }
        return result;
    }

    private static Color offsetColor(Color color, int amount) {
        return new Color(Math.max(0, Math.min(color.getRed() + amount, 255)), Math.max(0, Math.min(color.getGreen() + amount, 255)), Math.max(0, Math.min(color.getBlue() + amount, 255)));
    }

    /**
     * Rows 0 to 4 pass step values 100, 75, 50, 25 and 0 to ListPanel.blendColors, and rows 5 to 9
     * are the bottom color.
     */
    public static Color[] createGradient(Color top, Color middle, Color bottom) {
        Color[] colors = new Color[10];
        int i = 0;
        while (i < 5) {
            int step = 100 - (25 * i);
            colors[i] = ListPanel.blendColors(top, middle, step, step);
            i++;
        }
        while (i < 10) {
            colors[i] = bottom;
            i++;
        }
        return colors;
    }

    /**
     * Builds a new array in which entry i moves to length-1-i, so [a,b,c] becomes [c,b,a].
     */
    public static Color[] reverseColors(Color[] colors) {
        Color[] reversed = new Color[colors.length];
        for (int i = 0; i < colors.length; i++) {
            reversed[(colors.length - i) - 1] = colors[i];
        }
        return reversed;
    }

    public TextButton(AppletHost host, String text) {
        this(host, text, Color.white, defaultGray, Color.black, new Color(73, 73, 73));
    }

    public TextButton(AppletHost host, String text, Color foregroundColor, Color outlineColor, Color background, Color cornerColor) {
        this(host, text, foregroundColor, outlineColor, background, cornerColor, 0, 0L, 0L);
    }

    /**
     * progressMax is assigned before setDuration because setDuration divides by it.
     * super.setBackground(null) clears the AWT background without going through the overridden
     * setBackground. The component listens to its own key, focus and mouse events.
     */
    public TextButton(AppletHost host, String text, Color foregroundColor, Color outlineColor, Color background, Color cornerColor, int progressMax, long interval, long duration) {
        this.fillEnabled = true;
        this.progressMax = progressMax;
        this.interval = interval;
        setDuration(duration);
        super.setBackground(null);
        this.host = host;
        this.text = text;
        this.foregroundColor = foregroundColor;
        this.outlineColor = outlineColor;
        this.background = background;
        this.cornerColor = cornerColor;
        this.actionListeners = new Vector();
        this.imageCache = new ImageVariantCache(host);
        // setFont already recalculates layout; the final recalculateLayout repeats it once all
        // fields are set.
        setFont(new Font(StringTable.lookup(1053), Font.BOLD, 14));
        setPalettes(midGrayColors, lightGrayColors, lightGrayReversedColors);
        addKeyListener(this);
        addFocusListener(this);
        addMouseListener(this);
        recalculateLayout();
    }

    public void setFillSuppressed(boolean suppressed) {
        this.fillEnabled = !suppressed;
    }

    /**
     * Compact mode doubles itemsWidth, places images at x = 5 and uses a 1-pixel border allowance
     * in preferredSize.
     */
    public void setCompact() {
        this.compact = true;
    }

    /**
     * Returns this so the call can be chained after a constructor.
     */
    public TextButton unbuffered() {
        this.buffered = false;
        return this;
    }

    public static TextButton create(String text) {
        return create(null, text);
    }

    /**
     * Passes false, so buttons made this way are unbuffered.
     */
    public static TextButton create(AppletHost host, String text) {
        return createFor(host, text, false);
    }

    public static TextButton create(String text, boolean buffered) {
        return createFor(null, text, buffered);
    }

    /**
     * White text, dark gray outline and no background or corner colors, with the accent palettes.
     */
    public static TextButton createFor(AppletHost host, String text, boolean buffered) {
        TextButton button = new TextButton(host, text, Color.white, Color.darkGray, null, null);
        button.setPalettes(accentColors, accentHoverColors, accentReversedColors);
        return buffered ? button : button.unbuffered();
    }

    public static void applyDefaultStyle(TextButton button) {
        button.setOutlineColor(Color.black);
        button.setShadowText(true);
        button.setPalettes(accentColors, accentHoverColors, accentReversedColors);
    }

    public void setShadowText(boolean shadowText) {
        this.shadowText = shadowText;
    }

    /**
     * When focused, the border uses highlightColor, which is the inverse of the outline color, or
     * white when the outline is null.
     */
    private final void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
        this.highlightColor = outlineColor == null ? Color.white : GridPanel.invertColor(outlineColor);
    }

    /**
     * A complete frame or image means its width may now be known, so it is recorded and the layout
     * refreshed. Error or abort returns false to stop further notifications; otherwise it
     * refreshes again and returns true to keep receiving updates.
     */
    @Override // java.awt.image.ImageObserver
    public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
        if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
            this.loadedImages.put(image, image);
            refresh();
        }
        if ((infoflags & (ERROR | ABORT)) != 0) {
            return false;
        }
        refresh();
        return true;
    }

    public void setRepaintTarget(Component repaintTarget) {
        this.repaintTarget = repaintTarget;
    }

    /**
     * When a repaint target is set, repaint requests go to that component instead of this one.
     */
    @Override // java.awt.Component
    public void repaint() {
        if (this.repaintTarget != null) {
            this.repaintTarget.repaint();
        } else {
            super.repaint();
        }
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
        recalculateLayout();
        repaint();
    }

    /**
     * Clears dirty first. Items that resolveItem cannot resolve are removed, and i is decremented
     * so the element that shifted into the slot is still checked. A width of -1 means not loaded
     * yet and adds nothing; imageUpdate triggers a refresh later. Metrics come from the default
     * toolkit, so this works before the component is shown.
     */
    public void recalculateLayout() {
        this.dirty = false;
        this.itemsWidth = 0;
        for (int i = 0; i < this.items.size(); i++) {
            CachedImage item = resolveItem(this.items.elementAt(i));
            if (item != null) {
                int w = item.getWidth(this);
                if (w != -1) {
                    this.itemsWidth += w;
                }
            } else {
                this.items.removeElementAt(i);
                i--;
            }
        }
        if (this.compact) {
            this.itemsWidth <<= 1;
        }
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        this.textWidth = fontMetrics.stringWidth(this.text);
        this.fontHeight = fontMetrics.getHeight();
        this.fontAscent = fontMetrics.getAscent();
    }

    /**
     * The item's string form is the cache key, and this component is the observer, so loading
     * progress reaches imageUpdate.
     */
    private final CachedImage resolveItem(Object item) {
        return this.imageCache.loadImage(item.toString(), this);
    }

    /**
     * Keeps the state in its own volatile flag rather than the AWT one; isEnabled reads it back,
     * and paint, mouseReleased and getCursor consult it.
     */
    @Override // java.awt.Component
    public void setEnabled(boolean enabled) {
        this.disabled = !enabled;
        repaint();
    }

    @Override // java.awt.Component
    public boolean isEnabled() {
        return !this.disabled;
    }

    @Override // java.awt.Component
    public void setFont(Font font) {
        // A null font is ignored, so the current font and metrics stay.
        if (font != null) {
            super.setFont(font);
            recalculateLayout();
        }
    }

    /**
     * Hover colors are the base brightened by 40 per channel, and the pressed colors are those
     * brightened colors reversed.
     */
    public void setPalette(Color[] colors) {
        Color[] brighter = offsetColors(colors, 40);
        setPalettes(colors, brighter, reverseColors(brighter));
    }

    public void setPalettes(Color[] baseColors, Color[] hoverColors, Color[] pressedColors) {
        this.baseColors = baseColors;
        this.hoverColors = hoverColors;
        this.pressedColors = pressedColors;
    }

    public void setPainters(Painter basePainter, Painter hoverPainter, Painter pressedPainter) {
        this.basePainter = basePainter;
        this.hoverPainter = hoverPainter;
        this.pressedPainter = pressedPainter;
    }

    @Override // java.awt.Component
    public void setForeground(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
        // While disabled the label uses disabledTextColor, so a new foreground is not visible
        // until re-enabled.
        if (!this.disabled) {
            repaint();
        }
    }

    public void setDisabledTextColor(Color disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
        if (this.disabled) {
            repaint();
        }
    }

    @Override // java.awt.Component
    public void setBackground(Color color) {
        // One color serves as both the plain fill and the color of the corner pixels.
        setEdgeColors(color, color);
    }

    /**
     * background fills the interior when no painter or palette is set and colors the bottom
     * corners; cornerColor colors the top corners.
     */
    public void setEdgeColors(Color background, Color cornerColor) {
        this.background = background;
        this.cornerColor = cornerColor;
        repaint();
    }

    @Override // java.awt.Component
    public Color getBackground() {
        return this.background;
    }

    @Override // java.awt.Component
    public Color getForeground() {
        return this.foregroundColor;
    }

    @Override // java.awt.Component
    public void update(Graphics graphics) {
        // Calls paint directly so the area is not cleared first.
        paint(graphics);
    }

    /**
     * Unlike setText, this also invalidates and revalidates, so containers pick up the new
     * preferred size.
     */
    public void setTextAndRevalidate(String text) {
        this.text = text;
        refresh();
    }

    @Override // java.awt.Component
    public void paint(Graphics graphics) {
        Component component;
        // When layout is dirty, it recomputes, climbs to the enclosing Window, validates it so the
        // new size takes effect, and requests another paint instead of drawing this time.
        if (!isReady()) {
            recalculateLayout();
            component = this;
            while (true) {
                if (component == null || (component instanceof Window)) {
                    break;
                }
                component = component.getParent();
            }
            if (component != null) {
                AppletHost.validateComponent(component);
            }
            repaint();
        } else if (!isVisible()) {
        } else {
            Rectangle bounds = getBounds();
            prepareGraphics(bounds, graphics);
            // prepareGraphics leaves this null when buffered and no image has been made yet, for
            // example at zero size.
            if (this.offscreenGraphics == null) {
                return;
            }
            // -1 marks that no alpha was saved; when disabled, the saved alpha is halved for the
            // fill, restored for the progress bar, halved again for images and border, and
            // restored before the label.
            float alpha = -1.0f;
            if (this.disabled) {
                alpha = AppletHost.getGraphicsAlpha(graphics);
                setAlpha(graphics, 0.5f * alpha);
            }
            if (this.fillEnabled) {
                int width = bounds.width;
                int height = bounds.height;
                if (this.basePainter != null) {
                    paintBackground(this.offscreenGraphics, bounds, this.disabled, this.pressed, this.hovered, this.focused);
                } else if (this.baseColors != null) {
                    // The clip is inset by one pixel so the strip does not cover the border line,
                    // and it is intersected with any existing clip, which is put back afterwards.
                    Rectangle clipBounds = this.offscreenGraphics.getClipBounds();
                    if (clipBounds == null) {
                        this.offscreenGraphics.setClip(1, 1, width - 2, height - 2);
                    } else {
                        this.offscreenGraphics.setClip(new Rectangle(1, 1, width - 2, height - 2).intersection(clipBounds));
                    }
                    // State priority is disabled, then pressed, then hovered or focused, then
                    // idle.
                    GridPanel.paintColorStrip(this.offscreenGraphics, 0, 0, width, height, this.disabled ? this.baseColors : this.pressed ? this.pressedColors : (this.hovered || this.focused) ? this.hoverColors : this.baseColors);
                    this.offscreenGraphics.setClip(clipBounds);
                } else if (this.background != null) {
                    this.offscreenGraphics.setColor(this.background);
                    this.offscreenGraphics.fillRect(1, 1, bounds.width - 2, bounds.height - 2);
                }
                if (this.disabled) {
                    setAlpha(graphics, alpha);
                }
                if (this.progressMax > 0) {
                    // Target width is width*progress/progressMax, rounded and capped at width; for
                    // width 120, progress 3 and max 8 it is 45. While the eased width has not
                    // reached it, host.animate keeps repaints coming, and darkRedColors is used
                    // when no progress colors are set.
                    int min = Math.min(Math.round((float) width * this.progress / this.progressMax), width);
                    this.drawnProgressWidth = GridPanel.smoothStep(min, this.drawnProgressWidth);
                    if (this.drawnProgressWidth != min) {
                        this.host.animate(this, -1.0f);
                    }
                    Color[] colors = this.disabled ? this.progressColors : this.pressed ? this.progressPressedColors : this.hovered ? this.progressHoverColors : this.progressColors;
                    GridPanel.paintColorStrip(this.offscreenGraphics, 0, 0, this.drawnProgressWidth, height, colors == null ? darkRedColors : colors);
                }
            }
            // Non-compact layout centers text and images together: width 200, text 80 and items 40
            // give x = 40.
            int left = this.compact ? 5 : computeLabelX(bounds);
            // Centers the font height, then adds the ascent to get the baseline: height 30, font
            // height 17 and ascent 13 give 7 + 13 = 20.
            int baseY = ((bounds.height - this.fontHeight) + 1) / 2 + this.fontAscent;
            // Pressed content shifts one pixel right and down.
            int offsetX = (this.pressed && !this.disabled) ? 1 : 0;
            int offsetY = (this.pressed && !this.disabled) ? 1 : 0;
            if (this.disabled) {
                setAlpha(graphics, 0.5f * alpha);
            }
            int size = this.items.size();
            int totalWidth = 0;
            for (int i = 0; i < size; i++) {
                Object o = this.items.elementAt(i);
                // While hovered or focused, an item with a replacement entry is drawn with its
                // replacement key.
                if ((this.hovered || this.focused) && this.replacements.containsKey(o)) {
                    o = this.replacements.get(o);
                }
                CachedImage item = resolveItem(o);
                CachedImage variant = this.imageCache.variantFor(item, item);
                int itemHeight = item.getHeight(this);
                int itemWidth = item.getWidth(this);
                totalWidth += itemWidth;
                int itemY = (bounds.height - itemHeight) / 2;
                boolean loaded = this.loadedImages.containsKey(variant);
                // drawImage returns false while the image is incomplete; then, unless the variant
                // is recorded as loaded, the base image is drawn in its place.
                if (!this.offscreenGraphics.drawImage(variant.getImage(), left + offsetX, itemY + offsetY, this) && !loaded) {
                    this.offscreenGraphics.drawImage(item.getImage(), left + offsetX, itemY + offsetY, this);
                }
                left += itemWidth;
            }
            // Edges stop two pixels short of each corner, and drawCorner fills those gaps.
            if (this.bordered) {
                this.offscreenGraphics.setColor(this.focused ? this.highlightColor : this.outlineColor);
                this.offscreenGraphics.drawLine(2, 0, bounds.width - 3, 0);
                this.offscreenGraphics.drawLine(2, bounds.height - 1, bounds.width - 3, bounds.height - 1);
                this.offscreenGraphics.drawLine(0, 2, 0, bounds.height - 3);
                this.offscreenGraphics.drawLine(bounds.width - 1, 2, bounds.width - 1, bounds.height - 3);
                drawCorner(this.offscreenGraphics, 0, 0, 1, 1, this.cornerColor);
                drawCorner(this.offscreenGraphics, bounds.width - 1, 0, -1, 1, this.cornerColor);
                drawCorner(this.offscreenGraphics, 0, bounds.height - 1, 1, -1, this.background);
                drawCorner(this.offscreenGraphics, bounds.width - 1, bounds.height - 1, -1, -1, this.background);
            }
            if (this.disabled) {
                setAlpha(graphics, alpha);
            }
            // A changed total means an image size became known since the last paint, so the layout
            // is refreshed.
            if (totalWidth != this.lastItemsWidth) {
                this.lastItemsWidth = totalWidth;
                refresh();
            }
            this.offscreenGraphics.setFont(getFont());
            // In compact mode the label starts at the centered position shifted by half of the
            // doubled itemsWidth, which is one full image width; otherwise it follows the last
            // image. The +1, the pressed shift and the user offsets are added to that.
            drawLabel((this.compact ? computeLabelX(bounds) + (this.itemsWidth / 2) : left) + offsetX + 1 + this.textOffsetX, baseY + offsetY + this.textOffsetY, this.disabled ? this.disabledTextColor : this.foregroundColor);
            if (this.buffered) {
                // Copies the finished buffer to the screen; when unbuffered, everything was
                // already drawn on graphics.
                graphics.drawImage(this.offscreenImage, 0, 0, null);
            }
        }
    }

    /**
     * Recomputes metrics, then invalidates and asks the host to validate and repaint, so
     * containers see the new preferred size.
     */
    private final void refresh() {
        recalculateLayout();
        invalidate();
        AppletHost.validateAndRepaint(this);
        repaint();
    }

    private final void paintBackground(Graphics graphics, Rectangle rectangle, boolean disabled, boolean pressed, boolean hovered, boolean focused) {
        // Uses the same state priority as the palette path and falls back to basePainter when the
        // state's painter is null; paint calls this only when basePainter is set.
        Painter painter = disabled ? this.basePainter : pressed ? this.pressedPainter : (hovered || focused) ? this.hoverPainter : this.basePainter;
        if (painter == null) {
            painter = this.basePainter;
        }
        painter.paint(graphics, 0, 0, rectangle.width, rectangle.height, this, this);
    }

    private final void setAlpha(Graphics graphics, float alpha) {
        AppletHost.setGraphicsAlpha(graphics, alpha);
    }

    /**
     * Drawing sits between the two applyGraphicsState calls, and the finally block makes the
     * second one run even if drawing throws.
     */
    private final void drawLabel(int x, int y, Color color) {
        AppletHost.applyGraphicsState(this.offscreenGraphics, true);
        try {
            // The shadow draws the text at all 24 offsets of a 5x5 square around the label,
            // skipping the center, in the outline color at half alpha, then restores full alpha.
            if (this.shadowText) {
                this.offscreenGraphics.setColor(this.outlineColor);
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        // (dy | dx) is zero only when both offsets are zero, which is the label's
                        // own position.
                        if ((dy | dx) != 0) {
                            setAlpha(this.offscreenGraphics, 0.5f);
                            this.offscreenGraphics.drawString(this.text, x + dx, y + dy);
                        }
                    }
                }
                setAlpha(this.offscreenGraphics, 1.0f);
            }
            this.offscreenGraphics.setColor(color);
            this.offscreenGraphics.drawString(this.text, x, y);
        } finally {
            AppletHost.applyGraphicsState(this.offscreenGraphics, false);
        }
    }

    private final int computeLabelX(Rectangle rectangle) {
        // Centers text plus images: (width - textWidth - itemsWidth) / 2.
        return ((rectangle.width - this.textWidth) - this.itemsWidth) / 2;
    }

    private final boolean isReady() {
        return !this.dirty;
    }

    private final void prepareGraphics(Rectangle rectangle, Graphics graphics) {
        if (this.buffered) {
            // The offscreen image is recreated only when its size differs from the bounds and the
            // new size is positive, and the old Graphics is disposed.
            if ((this.offscreenImage == null || this.offscreenImage.getWidth(null) != rectangle.width || this.offscreenImage.getHeight(null) != rectangle.height) && rectangle.width > 0 && rectangle.height > 0) {
                this.offscreenImage = createImage(rectangle.width, rectangle.height);
                if (this.offscreenGraphics != null) {
                    this.offscreenGraphics.dispose();
                }
                this.offscreenGraphics = this.offscreenImage.getGraphics();
                return;
            }
            return;
        }
        // Unbuffered mode draws directly on the caller's Graphics.
        this.offscreenGraphics = graphics;
    }

    // Rounds a border corner: the two pixels nearest the corner take the given color, the diagonal one the outline color.
    private final void drawCorner(Graphics graphics, int x, int y, int dx, int dy, Color color) {
        // Pairs (0,0), (1,0) and (0,1) are the corner pixel and its two neighbours, drawn in the
        // given color only when buffered; pair (1,1) sits diagonally inside and gets the border
        // color.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                if (i + j < 2) {
                    graphics.setColor(color);
                    if (this.buffered) {
                        drawDot(graphics, x + (i * dx), y + (j * dy));
                    }
                } else if (i + j == 2) {
                    graphics.setColor(this.focused ? this.highlightColor : this.outlineColor);
                    drawDot(graphics, x + (i * dx), y + (j * dy));
                } else {
                    break;
                }
            }
        }
    }

    private final void drawDot(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y, x, y);
    }

    @Override // java.awt.Component
    public Dimension minimumSize() {
        return preferredSize();
    }

    /**
     * Width is the border allowance (1 or 2) + text + items + 10; height is font height + 6, or +
     * 12 when tall. Text 80 and font height 17 give 92 by 23.
     */
    @Override // java.awt.Component
    public Dimension preferredSize() {
        recalculateLayout();
        return new Dimension(borderWidth() + this.textWidth + this.itemsWidth + 5 + 5, this.fontHeight + (6 * (this.tall ? 2 : 1)));
    }

    private final int borderWidth() {
        return this.compact ? 1 : 2;
    }

    public TextButton makeTall() {
        this.tall = true;
        return this;
    }

    @Override // java.awt.event.MouseListener
    public void mouseClicked(MouseEvent event) {
    }

    @Override // java.awt.event.MouseListener
    public void mousePressed(MouseEvent event) {
        this.pressed = true;
        // A null event updates the pressed state without repainting.
        if (event != null) {
            repaint();
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseReleased(MouseEvent event) {
        // Activates only if the press started here, the button is enabled and the release point,
        // in the component's own coordinates, lies inside its width and height.
        if (event != null && this.pressed && !this.disabled) {
            Rectangle bounds = getBounds();
            if (event.getX() >= 0 && event.getX() < bounds.width && event.getY() >= 0 && event.getY() < bounds.height) {
                activate(event.getModifiers());
            }
        }
        this.pressed = false;
        if (event != null) {
            repaint();
        }
    }

    /**
     * With a command handler in progress mode, the first press (progress 0) starts timing:
     * lastTickTime is moved back by three quarters of the interval, so with interval 400 the first
     * report comes once more than 100 ms pass, and ticks are scheduled. Each press then adds 1, up
     * to progressMax. Without a handler or listeners the host receives the command; listeners get
     * an ActionEvent carrying the effective text. isThrottled is evaluated only when throttling is
     * on, because it records the click time.
     */
    private final void activate(int modifiers) {
        boolean dispatch = false;
        if (this.commandHandler != null) {
            if (this.progressMax > 0) {
                if (this.progress == 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    this.lastTickTime = currentTimeMillis - ((this.interval / 4) * 3);
                    this.lastStepTime = currentTimeMillis;
                    this.host.scheduleTick(this);
                }
                this.progress = Math.min(this.progressMax, this.progress + 1);
            } else {
                this.commandHandler.execute(this.actionCommand, false, true);
            }
        } else if (this.actionListeners == null || this.actionListeners.isEmpty()) {
            dispatch = true;
        } else {
            ActionEvent event = new ActionEvent(this, 0, getEffectiveText(), modifiers);
            for (int i = 0; i < this.actionListeners.size(); i++) {
                ActionListener listener = (ActionListener) this.actionListeners.elementAt(i);
                if (listener != null) {
                    listener.actionPerformed(event);
                }
            }
        }
        if ((dispatch || this.alwaysFire) && ((!this.throttled || !isThrottled()) && this.host != null)) {
            this.host.handleCommand(this.actionCommand, AppletHost.describe(this));
        }
    }

    /**
     * Accepts a click and records its time only when more than 2000 ms have passed; with the last
     * accepted click at 1000, a click at 2500 is throttled and one at 3001 is accepted.
     */
    private final boolean isThrottled() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastClickTime > 2000) {
            this.lastClickTime = currentTimeMillis;
            return false;
        }
        return true;
    }

    private final String getEffectiveText() {
        return this.alternateText == null ? getText() : this.alternateText;
    }

    /**
     * Sends the command plus a string-table separator and the current progress, at most once per
     * interval.
     */
    private final void reportProgress(long at) {
        if (this.commandHandler != null && at - this.lastTickTime > this.interval) {
            this.commandHandler.execute(String.valueOf(this.actionCommand) + StringTable.lookup(2299) + this.progress, false, true);
            this.lastTickTime = at;
        }
    }

    /**
     * Counts whole decay steps since lastStepTime and advances it by exact multiples so the
     * remainder carries over: stepDuration 250 and 600 ms elapsed give 2 steps and leave 100 ms.
     * Progress does not drop below 0.
     */
    final void advance(long now) {
        if (this.stepDuration > 0) {
            int steps = (int) ((now - this.lastStepTime) / this.stepDuration);
            if (steps == 0) {
                return;
            }
            this.lastStepTime += this.stepDuration * steps;
            this.progress = Math.max(0, this.progress - steps);
            repaint();
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseEntered(MouseEvent event) {
        this.hovered = true;
        if (event != null) {
            repaint();
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseExited(MouseEvent event) {
        this.hovered = false;
        if (event != null) {
            repaint();
        }
    }

    public void setCommandHandler(PanelHost commandHandler, String actionCommand) {
        this.commandHandler = commandHandler;
        this.actionCommand = actionCommand;
    }

    /**
     * Marks layout dirty so the next paint measures the new image before drawing.
     */
    public void addItem(String imageName) {
        if (imageName != null) {
            this.items.addElement(StringTable.lookup(1174) + imageName);
            this.dirty = true;
        }
    }

    /**
     * When index is past the end, empty strings pad the gap and the image is appended: with size 1
     * and index 3, slots 1 and 2 get "" and slot 3 the image. Padding entries are dropped by
     * recalculateLayout only if resolveItem returns null for them.
     */
    public void setItem(int index, String imageName) {
        if (imageName != null) {
            this.dirty = true;
            if (this.items.size() <= index) {
                for (int i = this.items.size(); i < index; i++) {
                    this.items.addElement("");
                }
                addItem(imageName);
                return;
            }
            this.items.setElementAt(StringTable.lookup(1174) + imageName, index);
        }
    }

    public void putAlternate(String imageName, String hoverImageName) {
        // A null hover name removes any existing replacement for the image.
        if (imageName == null) {
            return;
        }
        if (hoverImageName == null) {
            this.replacements.remove(StringTable.lookup(1174) + imageName);
        } else {
            this.replacements.put(StringTable.lookup(1174) + imageName, StringTable.lookup(1174) + hoverImageName);
        }
    }

    public void addActionListener(ActionListener listener) {
        this.actionListeners.addElement(listener);
    }

    public void setAlternateText(String alternateText) {
        this.alternateText = alternateText;
    }

    /**
     * Integer division of the total duration over progressMax, so 2000 with max 8 gives 250 ms per
     * unit, and 0 when progressMax is 0. It reads the current progressMax, so call it after
     * setProgressMax.
     */
    public void setDuration(long duration) {
        this.stepDuration = this.progressMax == 0 ? 0L : duration / this.progressMax;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Does not recompute stepDuration.
     */
    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        repaint();
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object o) {
        if (this.progress > 0) {
            tick(((Long) o).longValue());
            this.host.scheduleTick(this);
        }
    }

    /**
     * Reporting runs before decay, so the value sent is the progress before this tick's decrease.
     */
    private final void tick(long now) {
        reportProgress(now);
        advance(now);
    }

    /**
     * Filters by equal text, so the given button and any other button with the same label are left
     * out.
     */
    public static Vector excluding(Vector vector, TextButton button) {
        Vector result = new Vector();
        for (int i = 0; i < vector.size(); i++) {
            TextButton other = (TextButton) vector.elementAt(i);
            if (!other.text.equals(button.text)) {
                result.addElement(other);
            }
        }
        return result;
    }

    /**
     * Zero progress makes the next update stop rescheduling, and the reset tick time delays the
     * next report by a full interval.
     */
    public static void resetAllProgress(Vector vector) {
        for (int i = 0; i < vector.size(); i++) {
            ((TextButton) vector.elementAt(i)).resetProgress();
        }
    }

    private final void resetProgress() {
        this.lastTickTime = System.currentTimeMillis();
        this.progress = 0;
    }

    public void setProgressColors(Color[] progressColors, Color[] progressHoverColors, Color[] progressPressedColors) {
        this.progressColors = progressColors;
        this.progressHoverColors = progressHoverColors;
        this.progressPressedColors = progressPressedColors;
    }

    @Override // java.awt.Component
    public void processEvent(AWTEvent ev) {
        super.processEvent(ev);
    }

    public String getActionCommand() {
        return this.actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * Sets the command together with the alwaysFire and throttled flags that activate checks.
     */
    public void setCommand(String actionCommand, boolean alwaysFire, boolean throttled) {
        this.actionCommand = actionCommand;
        this.alwaysFire = alwaysFire;
        this.throttled = throttled;
    }

    @Override // java.awt.event.KeyListener
    public void keyPressed(KeyEvent event) {
        // Space shows the pressed look; the action runs on release.
        if (event.getKeyChar() == ' ') {
            this.pressed = true;
            repaint();
        }
    }

    @Override // java.awt.event.KeyListener
    public void keyReleased(KeyEvent event) {
        if (event.getKeyChar() == ' ') {
            // Keyboard activation passes no modifiers.
            activate(0);
            this.pressed = false;
            repaint();
        }
    }

    @Override // java.awt.event.KeyListener
    public void keyTyped(KeyEvent event) {
    }

    @Override // java.awt.Component
    public boolean isFocusTraversable() {
        // Lets the button receive keyboard focus, so space can activate it.
        return true;
    }

    @Override // java.awt.event.FocusListener
    public void focusGained(FocusEvent event) {
        this.focused = true;
        repaint();
    }

    @Override // java.awt.event.FocusListener
    public void focusLost(FocusEvent event) {
        this.focused = false;
        repaint();
    }

    public void enableLater(int delay) {
        // The delay in milliseconds is multiplied by 1,000,000 and added to AppletHost.nanoTime()
        // to get the due time.
        AbstractDelayedTask task = new AbstractDelayedTask(AppletHost.nanoTime() + delay * 1000000L, "") {
            @Override
            public void fire() {
                TextButton.this.setEnabled(true);
            }
        };
        this.host.timers.schedule(task);
    }

    public void setAnchor(int x, int y) {
        this.anchorPoint.x = x;
        this.anchorPoint.y = y;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public Binding getBinding() {
        return this.binding;
    }

    public void setBinding(Binding binding) {
        this.binding = binding;
    }

    public void setTextOffsetX(int textOffsetX) {
        this.textOffsetX = textOffsetX;
    }

    public void setTextOffsetY(int textOffsetY) {
        this.textOffsetY = textOffsetY;
    }

    @Override // java.awt.Component
    public Cursor getCursor() {
        // A disabled button shows the default cursor, whatever cursor was set.
        return this.disabled ? Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) : super.getCursor();
    }

    public String getHelpText() {
        return this.helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }
}
