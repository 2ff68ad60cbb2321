import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetListener, PropertyChangeListener {

    private static final Object defaultTag = StringTable.lookup(-32680);
    public GridModel model = null;
    public GridCanvas canvas = null;
    private CachedImage image = null;
    private SubView subView;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private CachedImage overlayImage = null;
    private CachedImage alternateImage = null;
    private String detailText = null;
    private Rectangle area = null;
    private boolean selected = false;
    private boolean expanded = false;
    private String key = null;
    private short slot = -1;
    public Color textColor = null;
    private int x;
    private int y;
    private Color grayColor = new Color(192, 192, 192);
    private Color backgroundColor = this.grayColor;
    private Color hoverColor;
    private Color pressedColor;
    public Color shadeColor = null;
    public Color highlightColor = Color.white;
    private Color blueColor = new Color(49, 106, 197);
    private Color navyColor = new Color(28, 81, 128);
    private Color greenColor = new Color(33, 161, 33);
    private Color lightGrayColor = new Color(210, 210, 210);
    public String defaultStyle = StringTable.lookup(11260);
    private Color accentColor4 = null;

    private static final String bundleKey = resolveBundleKey();
    private static final String halfScaleTag = resolveBundleKey();
    private static final String tagHighBar = resolveBundleKey();
    private static final String tagFullBar = resolveBundleKey();
    private static final String tagImage = resolveBundleKey();
    public static final String marker = new StringBuilder().append('\0').append('\ue100').toString();

    private AppletHost console = null;
    private Frame frame = null;
    private ManagedView contextRef;
    public boolean linkEnabled = false;
    private int prefWidth = -1;
    private int prefHeight = -1;
    private boolean active = true;
    private boolean disabled2 = false;
    private boolean optionFlag = false;
    private boolean layoutDirty = false;
    public volatile boolean dirty = true;
    private volatile boolean drawEnabled = true;
    public String linkUrl = null;
    private Hashtable groups;
    private boolean extraPadding = false;
    private String pendingTip;
    private ComponentHolder currentStyle;
    private String ignoredChars;
    private Hashtable params = new Hashtable();
    private Drawable renderer;
    private boolean scrollEnabled = true;
    private int hintFlags;
    private boolean hovered;
    public static final Font defaultFont2 = new Font(StringTable.lookup(17152), Font.PLAIN, 1);
    private Color baseColor;
    private Color frameColor;
    private short nextKey;
    private Boolean enabledFlag;
    private Cursor handCursor;

    private final void clearFlagBit() {
        this.hintFlags &= -2;
    }

    private final String stripChars(String s) {
        if (this.ignoredChars != null && this.ignoredChars.length() != 0) {
            boolean flag = false;
            StringBuffer stringbuffer = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (this.ignoredChars.indexOf(c) >= 0) flag = true;
                else stringbuffer.append(c);
            }
            return flag ? stringbuffer.toString() : s;
        }
        return s;
    }

    // A set override wins over the given value.
    private final boolean resolveFlag(boolean flag) {
        if (this.enabledFlag != null) flag = this.enabledFlag;
        return flag;
    }

    public void resetCanvas() {
        this.canvas.configure("", defaultFont2, this.baseColor, new int[]{1});
        this.canvas.relayout();
        setLastIndex(-1);
        this.canvas.relayout();
    }

    @Override
    public void update(Graphics graphics) {
        super.paint(graphics);
    }

    public void setRequestedSize(int width, int height) {
        this.prefWidth = width;
        this.prefHeight = height;
    }

    public Dimension getRequestedSize() {
        return new Dimension(this.prefWidth, this.prefHeight);
    }

    @Override
    public Dimension minimumSize() {
        return preferredSize();
    }

    @Override
    public Dimension preferredSize() {
        repaint();
        Dimension dimension;
        if (this.prefWidth >= 0 && this.prefHeight >= 0) dimension = new Dimension(this.prefWidth, this.prefHeight);
        else dimension = super.preferredSize();
        return dimension;
    }

    public void setInteractive(boolean flag) {
        this.disabled2 = !flag;
        refreshActive();
    }

    private final void refreshActive() {
        updateActive(this.canvas.isActive());
    }

    public void setActive(boolean flag) {
        if (this.disabled2) this.active = false;
        else {
            boolean wasActive = this.active;
            this.active = flag;
            if (flag && !wasActive) this.canvas.repaint();
        }
    }

    public void mouseEntered(MouseEvent event) {
        if (this.linkEnabled && this.linkUrl != null) this.canvas.surface.setCursor(this.handCursor);
        updatePointer(event);
        setHovered(true);
        AppletHost.hoverTracker.monitor.enter(this.canvas);
        if (this.pendingTip != null) this.console.tooltips.show(null, this.pendingTip, this, null, null, null);
    }

    public void setHovered(boolean flag) {
        this.hovered = flag;
        if (this.hoverColor != null) {
            this.dirty = true;
            this.canvas.repaint();
        }
    }

    // Returns false when a handler already took the link.
    private final boolean openLink(String s, boolean flag, boolean flag1, boolean flag2) {
        if (getLinkHandler() != null && getLinkHandler().handleLink(this.console, this.contextRef, this.frame, this, s, false, flag, flag1, flag2)) return false;
        if (AppletHost.dispatchLink(this.console, this.contextRef, this.frame, this, s, false, flag, flag1, flag2, getLinkTarget())) return false;
        this.console.openDocument(ownerName(), s);
        return true;
    }

    private final String ownerName() {
        return this.contextRef == null ? null : this.contextRef.getTitle();
    }

    // The low four bits of i select the layout, the upper bits a scale factor.
    public static boolean paintBackgroundImage(Graphics graphics, CachedImage cachedimage, int i, int j, int k, Rectangle rectangle, boolean flag, ImageObserver imageobserver) {
        if (cachedimage == null || cachedimage == AppletHost.defaultComponent) return flag;
        int l = i >> 4;
        l = l > 0 ? l : 1;
        int i1 = cachedimage.getWidth(imageobserver);
        int j1 = cachedimage.getHeight(imageobserver);
        if (i1 <= 0 || j1 <= 0) return flag;
        switch (i & 0xf) {
            case 1:
                for (int k1 = 0; k1 < k; k1 += j1 * l) {
                    for (int i2 = 0; i2 < j; i2 += i1 * l) flag = graphics.drawImage(cachedimage.getImage(), i2, k1, i1 * l, j1 * l, imageobserver);
                }
                break;
            case 2:
                boolean flag1 = false;
                for (int l1 = 0; l1 < k; flag1 = !flag1) {
                    for (int i3 = (flag1 ? -(i1 * l) / 2 : 0); i3 < j; i3 += i1 * l) flag = graphics.drawImage(cachedimage.getImage(), i3, l1, i1 * l, j1 * l, imageobserver);
                    l1 += j1 * l;
                }
                break;
            case 3:
                boolean flag2 = false;
                for (int j2 = 0; j2 < j; flag2 = !flag2) {
                    for (int j3 = (flag2 ? -(j1 * l) / 2 : 0); j3 < k; j3 += j1 * l) flag = graphics.drawImage(cachedimage.getImage(), j2, j3, i1 * l, j1 * l, imageobserver);
                    j2 += i1 * l;
                }
                break;
            case 4:
                int k2 = (j - i1 * l) / 2;
                int k3 = (k - j1 * l) / 2;
                flag = graphics.drawImage(cachedimage.getImage(), k2, k3, i1 * l, j1 * l, imageobserver);
                break;
            case 5:
                flag = graphics.drawImage(cachedimage.getImage(), j - i1 * l, 0, i1 * l, j1 * l, imageobserver);
                break;
            case 6:
                int l2 = (j1 * j + (i1 >> 1)) / i1;
                int l3 = j;
                if (l2 < k) {
                    l3 = (i1 * k + (j1 >> 1)) / j1;
                    l2 = k;
                }
                if (l == 2) {
                    flag = graphics.drawImage(cachedimage.getImage(), j - l3, 0, l3, l2, imageobserver);
                    if (rectangle != null) {
                        rectangle.x = (rectangle.x * l3) / i1;
                        rectangle.y = (rectangle.y * l3) / i1;
                        rectangle.width = (rectangle.width * l3) / i1;
                        rectangle.height = (rectangle.height * l3) / i1;
                        rectangle.x += j - l3;
                    }
                } else flag = graphics.drawImage(cachedimage.getImage(), (j - l3) / 2, (k - l2) / 2, l3, l2, imageobserver);
                break;
            case 7:
                int i4 = (j1 * j + (i1 >> 1)) / i1;
                int i5 = j;
                if (i4 > k) {
                    i5 = (i1 * k + (j1 >> 1)) / j1;
                    i4 = k;
                }
                flag = graphics.drawImage(cachedimage.getImage(), (j - i5) / 2, (k - i4) / 2, i5, i4, imageobserver);
                break;
            case 8:
                int j4 = (j1 * j + (i1 >> 1)) / i1;
                int j5 = 0;
                if (l == 2) j5 = 0;
                else if (l == 3) j5 = k - j4;
                else j5 = (k - j4) / 2;
                flag = graphics.drawImage(cachedimage.getImage(), 0, j5, j, j4, imageobserver);
                break;
            case 11:
                int k4 = (j - i1 * l) / 2;
                flag = graphics.drawImage(cachedimage.getImage(), k4, k - j1 * l, i1 * l, j1 * l, imageobserver);
                break;
            default:
                flag = graphics.drawImage(cachedimage.getImage(), 0, 0, j, k, imageobserver);
        }
        return flag;
    }

    public static void paintColorStrip(Graphics graphics, int i, int j, int k, int l, Color acolor[]) {
        double d = acolor.length - 1;
        int i1 = 0;
        do {
            if (i1 >= acolor.length - 1) break;
            int j1 = (int) Math.round((i1 * l) / d);
            int k1 = (int) Math.round(((i1 + 1) * l) / d) - j1;
            drawBand(graphics, i, j + j1, k, k1, acolor[i1], acolor[i1 + 1]);
            i1++;
        } while (true);
    }

    public static void paintBevelBorder(GridPanel abstractwindow, Graphics graphics, int i, int j, CachedImage image, int k, int l, int i1, Color color, Color color1, Dimension origin) {
        if ((l & 1) == 1) l--;
        int j1 = origin.width;
        int k1 = origin.height;
        if (j1 <= 0 || k1 <= 0) return;
        for (int l1 = 0; l1 < i1; l1++) {
            byte byte0 = shadowSteps[(l1 << 3) / i1];
            int i2 = i - k;
            int j2 = j - k;
            int k2 = j1 + 2 * k + l;
            int l2 = k1 + 2 * k;
            graphics.setColor(ListPanel.blendColors(color1, Color.black, byte0, byte0));
            graphics.drawRect(i2 + i1 + i1 - l1 - 1, j2 + i1 + i1 - l1 - 1, k2 + (l1 - i1 << 1) + 1, l2 + (l1 - i1 << 1) + 1);
        }
        graphics.setColor(color);
        for (int k2 = k - 1; k2 >= 0; k2--) {
            graphics.drawRect(i - k2 - 1, j - k2 - 1, j1 + k2 + k2 + 1, k1 + k2 + k2 + 1);
            graphics.setColor(Color.white);
        }
        if (l > 0) {
            int l2 = (i + j1) + k - 1;
            int i3 = j - k;
            int j3 = l;
            int k3 = k1 + 2 * k - 1;
            graphics.setColor(Color.white);
            graphics.fillRect(l2, i3, j3, k3);
            graphics.setColor(color);
            graphics.drawRect(l2, i3, j3, k3);
            for (int l3 = 2; l3 < l; l3 += 2) graphics.drawLine(l2 + l3, i3, l2 + l3, i3 + k3);

        }
    }

    public static void drawBand(Graphics graphics, int i, int j, int k, int l, Color color, Color color1) {
        graphics.translate(i, j);
        try {
            drawBandAt(graphics, k, l, color, color1);
        } finally {
            graphics.translate(-i, -j);
        }
    }

    public static void drawBandAt(Graphics graphics, int i, int j, Color color, Color color1) {
        paintGradient(graphics, 0, j, 0, 0, i, i, color, color1);
    }

    public static void paintGradient(Graphics graphics, int i, int j, int k, int l, int i1, int j1, Color color, Color color1) {
        try {
            if (color == null) color = Color.white;
            if (color1 == null) color1 = Color.black;
            int k1 = color.getRed();
            int j2 = color1.getRed();
            int k2 = color.getGreen();
            int l2 = color1.getGreen();
            int i3 = color.getBlue();
            int j3 = color1.getBlue();
            StringBuffer stringbuffer = new StringBuffer(12);
            int k3 = j - i;
            int l3 = k3;
            for (int i2 = 0; i2 < k3; i2++) {
                stringbuffer.append((i2 * j2 + (l3 - i2) * k1) / l3);
                stringbuffer.append(',');
                stringbuffer.append((i2 * l2 + (l3 - i2) * k2) / l3);
                stringbuffer.append(',');
                stringbuffer.append((i2 * j3 + (l3 - i2) * i3) / l3);
                Color color2 = colorByCode(stringbuffer.toString());
                graphics.setColor(color2);
                int l1 = (i2 * i1 + (k3 - i2) * k) / k3;
                graphics.fillRect(l1, i2 + i, (i2 * j1 + (k3 - i2) * l) / k3 - l1, 1);
                stringbuffer = new StringBuffer(12);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void drawRoundedBoxAuto(Graphics graphics, Color color, Color color1, int i, int j, int k, int l) {
        drawRoundedBox(graphics, color, color1, i, j, k, l, Math.min(Math.min((k * 3) / 5, (l * 3) / 5), 25));
    }

    public static void drawRoundedBox(Graphics graphics, Color color, Color color1, int i, int j, int k, int l, int i1) {
        if (AppletHost.embedded) fillRoundedBox(graphics, color, color1, i, j, k, l, i1);
        else try {
                drawRoundedBoxSafe(graphics, color, color1, i, j, k, l, i1);
            } catch (Exception exception) {
            }
    }

    private static void drawRoundedBoxSafe(Graphics graphics, Color color, Color color1, int i, int j, int k, int l, int i1) {
        boolean flag = AppletHost.isGraphicsSupported(graphics);
        if (!flag) AppletHost.applyGraphicsState(graphics, true);
        fillRoundedBox(graphics, color, color1, i, j, k, l, i1);
        AppletHost.applyGraphicsState(graphics, flag);
    }

    public static void fillRoundedBox(Graphics graphics, Color color, Color color1, int i, int j, int k, int l, int i1) {
        graphics.setColor(color);
        graphics.fillRoundRect(i, j, k, l, i1, i1);
        if (color != color1) {
            graphics.setColor(color1);
            graphics.drawRoundRect(i, j, k, l, i1, i1);
        }
    }

    public Dimension measureImage(CachedImage cachedimage, ImageObserver imageobserver, int i) {
        Dimension dimension = new Dimension();
        int j = cachedimage.getWidthOr(imageobserver, i);
        dimension.width = cachedimage.getLeftOffset(imageobserver, i);
        dimension.height = cachedimage.getTopOffset(imageobserver);
        clampDimension(cachedimage, dimension);
        int k = cachedimage.getIntOr(StringTable.lookup(32000), 0x80000000);
        if (k != 0x80000000) {
            int l = k;
            int i1 = (l - j) / 2;
            if (cachedimage.getInt(StringTable.lookup(2398)) != i1) cachedimage.setInt(StringTable.lookup(2398), i1);
            dimension.width = i1 <= 0 ? l + i1 : l;
        }
        return dimension;
    }

    private final Dimension measureImageScaled(CachedImage cachedimage, ImageObserver imageobserver, int i) {
        Dimension dimension = new Dimension();
        dimension.width = cachedimage.getWidthOr(imageobserver, i);
        dimension.height = cachedimage.getResolvedHeight(imageobserver);
        int j = cachedimage.getIntOr(StringTable.lookup(1928), -1);
        if (j >= 0) dimension.width = dimension.height = j;
        clampDimension(cachedimage, dimension);
        return dimension;
    }

    private final void clampDimension(CachedImage cachedimage, Dimension dimension) {
        float f = 1.0F;
        int i = cachedimage.getIntOr(StringTable.lookup(31992), -1);
        if (i >= 0 && dimension.width >= 0) f = Math.min(f, (float) i / dimension.width);
        int j = cachedimage.getIntOr(StringTable.lookup(31996), -1);
        if (j >= 0 && dimension.height >= 0) f = Math.min(f, (float) j / dimension.height);
        if ((i & j) != -1) {
            dimension.width = Math.round(f * dimension.width);
            dimension.height = Math.round(f * dimension.height);
        }
    }

    // Channels are packed as 0xBBGGRR.
    public static Color colorFromRgb(int i) {
        return new Color(i & 0xff, i >>> 8 & 0xff, i >>> 16 & 0xff);
    }

    public static int colorToRgb(Color color) {
        return color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
    }

    public static int sumChannels(Color color) {
        return color.getRed() + color.getGreen() + color.getBlue();
    }

    public static boolean isDark(Color color) {
        return sumChannels(color) / 3 <= 164;
    }

    private static final byte shadowSteps[] = {
            41, 51, 61, 67, 72, 77, 82, 87
    };
    private long flashStartTime;
    public boolean flashing;
    private Color flashColor;
    private boolean flashReverse;

    public void startFlash(Color color, boolean flag) {
        this.flashStartTime = System.currentTimeMillis();
        this.flashColor = color;
        this.flashing = true;
        this.flashReverse = flag;
        this.dirty = true;
        if (this.canvas != null) this.canvas.repaint();
    }

    public boolean paintFlash(Graphics graphics, int i, int j) {
        long l = System.currentTimeMillis() - this.flashStartTime;
        boolean flag = false;

        if (l <= 750L) {
            if (this.flashReverse) l = 750L - l;
            flag = fadeRect(graphics, 0, 0, i, j, this.flashColor, (1.0F * l) / 750F);
        }

        if (!flag) this.flashing = false;
        return flag;
    }

    public static boolean fadeRect(Graphics graphics, int i, int j, int k, int l, Color color, float f) {
        try {
            if (f < 0.0F) f = 0.0F;
            else if (f > 1.0F) f = 1.0F;

            graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 - (int) (255F * (f * f))));
            graphics.fillRect(i, j, k, l);
            return true;
        } catch (Error _ex) {
            return false;
        }

    }

    private int activeIndex = 0;

    private String lastText = null;

    private int lastIndex = -1;

    public void setLastIndex(int i) {
        this.lastIndex = i;
    }

    public void setStyleMap(Hashtable hashtable) {
        this.highlights = hashtable;
        repaint();
    }

    public void suspendRepaint() {
        this.drawEnabled = false;
    }

    public void resumeRepaint() {
        this.drawEnabled = true;
        repaint();
    }

    public void setBorderColor(Color color) {
        this.frameColor = color;
    }

    private static class NamedTable {
        final String[] parts;
        final Hashtable table;

        public NamedTable(String[] parts, Hashtable table) {
            this.parts = parts;
            this.table = table;
        }
    }

    private final NamedTable parseTable(String s, boolean flag, int k) {
        String[] Strings = AppletHost.splitStringEscaped(s, '|', true);
        Hashtable hashtable = new Hashtable();
        for (int l = k; l < Strings.length - 1; l += 2) if (flag) hashtable.put(Strings[l], decodeValue(Strings[l + 1]));
        else hashtable.put(Strings[l], Strings[l + 1]);
        return new NamedTable(Strings, hashtable);
    }

    private int entryCounter;

    public void setEntryCounter(int i) {
        this.entryCounter = i;
    }

    private Hashtable highlights;

    public void setStyleList(Vector vector) {
        Hashtable hashtable = new Hashtable(vector.size());
        Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            ObjectTree hobject = (ObjectTree) enumeration.nextElement();
            Color acolor[] = TextButton.parseColors(hobject);
            String s = hobject.getString(StringTable.lookup(2144));
            Object[] aobj = groups == null ? null : (Object[]) groups.get(s);
            Object obj = aobj == null ? ((Object) (new Integer(0))) : aobj[2];
            hashtable.put(s, new Object[]{
                    acolor, new Integer(hobject.getShort(StringTable.lookup(31975))), obj
            });
        }

        groups = hashtable;
        repaint();
    }

    public static int smoothStep(int i, int j) {
        int k = j + (i - j) / 10;
        return k + (k <= i ? (k >= i ? 0 : 1) : -1);
    }

    public void clearStyleMap() {
        groups = null;
    }

    private int clipMode = 0;

    public void setOpacity(int i) {
        if (i != clipMode) {
            clipMode = i;
            updateBlendColor();
            if (canvas != null) canvas.repaint();
        }
    }

    private final void updateBlendColor() {
        try {
            if (clipMode <= 0) accentColor4 = null;
            else {
                int i = baseColor.getRed();
                int j = baseColor.getGreen();
                int k = baseColor.getBlue();
                accentColor4 = new Color(i, j, k, (clipMode * 255) / 100);
            }
        } catch (Throwable throwable) {
            accentColor4 = null;
        }
    }

    public static String toBase36(long l) {
        return Long.toString(l, 36);
    }

    public void setBlendColor(Color color) {
        baseColor = color;
        updateBlendColor();
    }

    public Color getBlendColor() {
        return baseColor;
    }

    public static Color invertColor(Color color) {
        return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
    }

    private final short nextFreeKey() {
        short word0;
        for (word0 = nextKey++; canvas.isKeyUsed(word0); word0 = nextKey++) ;
        return word0;
    }

    private final short allocKey(String s) {
        short word0 = nextFreeKey();
        canvas.imageCache.put(s, new Integer(word0));
        return word0;
    }

    public void showHelp(String s) {
        if (this.console == null) return;
        AppletHost sapp = this.console;
        String s1 = StringTable.lookup(31893);
        String s2 = StringTable.lookup(31907);
        int i = getSize().width;
        String msg = StringTable.lookup(31920) + sapp.getLabelText(118) + StringTable.lookup(31931) + s + StringTable.lookup(31954) + Math.max(150, Math.min(300, i - 40)) + StringTable.lookup(31962);
        showDocument(s1 + msg + s2, false, false);
    }

    public void showMessage(String s) {
        canvas.primary.dispatchCommand(true, -3, "\u657A" + s, false, false, false);
    }

    public static String resolveKey(String bundleKey) {
        return DeferredChoice.getKey();
    }

    public boolean isDirtyLayout() {
        return this.layoutDirty;
    }

    public void setLayoutDirty(boolean flag) {
        this.layoutDirty = flag;
    }

    public ComponentHolder getCurrentStyle2() {
        return currentStyle;
    }

    public void setCurrentStyle(ComponentHolder style6) {
        currentStyle = style6;
    }

    public String getParam(String s) {
        return (String) params.get(s);
    }

    public void putParam(String s, String s1) {
        params.put(s, s1);
    }

    public String getTitle3() {
        return pendingTip;
    }

    public void setTitle(String s) {
        pendingTip = s;
    }

    public int lookupEntry(int i, int j, boolean flag) {
        return canvas.primary.getCharOffset(i, j, flag);
    }

    public Drawable getRenderer() {
        return renderer;
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        String s = propertychangeevent.getPropertyName();
        if (StringTable.lookup(24655).equals(s)) {
            Enumeration enumeration = canvas.cacheMap.keys();
            do {
                if (!enumeration.hasMoreElements()) break;
                Object obj = canvas.cacheMap.get(enumeration.nextElement());
                if (obj != null) {
                    Object obj1 = ((GridCanvas.RowLayout) obj).handlersById.remove(propertychangeevent.getNewValue());
                    if (obj1 != null && !((GridCanvas.RowLayout) obj).handlersById.containsValue(obj1)) ((GridCanvas.RowLayout) obj).elementsById.remove(obj1);
                }
            } while (true);
            canvas.repaint();
        } else s.startsWith(StringTable.lookup(17517));
    }

    public Frame getFrame() {
        return frame;
    }

    public ManagedView getOwnerPane() {
        return contextRef;
    }

    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    public void setDirtyFlag(boolean flag) {
        canvas.dirty = flag;
    }

    public int getCanvasState() {
        return canvas.getStateCode();
    }

    public void setOptionFlag(boolean flag) {
        optionFlag = flag;
    }
}
