import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetListener, PropertyChangeListener
{
    private static final Object sharedLabel = StringTable.lookup(-32680);

    public ScrollBarHandle model = null;
    public ComponentLayer canvas = null; // main canvas of the panel
    private CachedImage currentElement = null;

    private FireEffect fireEffect;

    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private int activeIndex = 0;

    private CachedImage hoverItem = null;

    private CachedImage focusItem = null;

    private String currentUrl = null;

    private String lastText = null;

    private boolean dirty2 = false;

    private Rectangle bounds = null;

    private Rectangle clipBounds = null;

    private boolean armed2 = false;

    private boolean pending = false;

    private String statusText = null;

    private short flags = -1;

    public Color highlightColor2 = null;
    public int gap = 0;

    
    private String title2;
    private Color textColor;
    private int depth;
    private int baseX;
    private int baseY;

    private Color gridColor = new Color(192, 192, 192);

    private Color shadowColor = gridColor;
    private Color accentColor;
    private Color shadowColor2;
    public Color highlightColor = null;

    public Color background = Color.white;
    private Color selectionColor = new Color(49, 106, 197);
    private Color foreground = Color.white;
    private Color accentColor2 = new Color(28, 81, 128);
    private Color checkColor = new Color(33, 161, 33);
    private Color boxFillColor = new Color(210, 210, 210);
    private Color accentColor3 = new Color(255, 255, 255);

    private int focusIndex = -1;

    public String firstLabel = StringTable.lookup(11256);
    public String secondLabel = StringTable.lookup(11258);
    public String thirdLabel = StringTable.lookup(11260);

    private int clipMode = 0;

    private Color accentColor4 = null;

    private int lastIndex = -1;

    private int borderFlags = 0;

    private int scaleMode = 1;

    private static Toolkit toolkit = Toolkit.getDefaultToolkit();

    public static int maxEntries = 20000; // maximum text length kept in a report chunk
    public int cacheLimit = 20000;

    private final static String markerBlank = blankString();
    private final static String markerStart = blankString();
    private final static Color blackColor = new Color(0, 0, 0);
    private final static String markerEnd = blankString();
    private final static String tagImageLink = blankString();
    private final static String tagPlain = blankString();
    private final static String tagSpacer = blankString();
    private final static String tagDivider = blankString();
    private final static String ACTION_KEY = blankString();
    private final static String FOCUS_KEY = blankString();
    private final static String CONTROL_KEY = blankString();
    public final static String WIDGET_KEY = blankString();
    private final static String tagBox = blankString();
    private final static String tagButtonLink = blankString();
    private final static String tagGrid = blankString();
    private final static String tagHelpAction = blankString();
    private final static String bundleKey = blankString();
    private final static String tagExtra = blankString();
    private final static String tagNextAction = blankString();
    private final static String colorMarker = blankString();
    private final static String tagClose = blankString();
    private final static String openTag = blankString();
    private final static String closeTag = blankString();
    private final static String tagEmpty = blankString();
    private final static String tagBoldAction = blankString();
    private final static String tagItalicAction = blankString();
    private final static String quarterScaleTag = blankString();
    private final static String halfScaleTag = blankString();
    private final static String tagHighBar = blankString();
    private final static String tagTrailing = blankString();
    private final static String tagImage = blankString();

    public final static String escapeA = new StringBuilder().append('\0').append('\uE100').toString();
    public final static String escapeB = new StringBuilder().append('\0').append('\uE199').toString();
    public final static String delimiter = new StringBuilder().append('\0').append('\uE150').toString();

    public final static String tagEnd = blankString();
    public final static String tagCounter = blankString();

    private Color selectionColor2 = Color.blue;

    private AppletHost console = null;

    private Frame frame = null;

    private ManagedView contextRef;
    public Component focusComponent = null;

    private Object eventSource = this;

    private ActionListener actionListener;

    private ActionListener actionListener2;

    private ActionEvent activeEvent;

    private ActionEvent inactiveEvent;

    private Object lock = new Object();

    public boolean linkEnabled = false;

    private int prefWidth = -1;

    private int prefHeight = -1;

    private boolean pinned = false;

    private boolean panelShown = false;
    private boolean suspended = false;
    private long timestamp;
    private boolean active = true;

    private boolean disabled2 = false;
    private boolean flagCe = false;
    private int animSteps = 40;

    private boolean layoutDirty = false;

    public volatile boolean dirty = true;

    private boolean directDraw;

    private volatile boolean drawEnabled = true;

    private volatile Countdown loader;

    private int level = 0;

    private int retryLimit = 1;

    private final int bufferLimit = 65536;

    private int colorMode = 0;

    public String linkUrl = null;

    public Font defaultFont = new Font(StringTable.lookup(17152), Font.PLAIN, 12);

    private Hashtable pageCache = new Hashtable();

    private Hashtable frontCache;
    private Hashtable backCache;

    private Vector regions;
    private Vector hits;
    private Hashtable groups;

    private int[] prevHitIndex;

    private int[] hitIndex;

    private boolean frozen = false;

    private boolean pendingFlush;

    private boolean extraPadding = false;

    private boolean strict;

    private String pendingTip;

    private ComponentHolder emptyItem;

    private ComponentHolder currentStyle;

    private String title = StringTable.lookup(-32689);

    public String lastTarget;

    private String ignoredChars;

    private Hashtable params = new Hashtable();

    private Drawable renderer;

    private BlockRenderer activeBlock;

    private String pathName = null;

    private boolean scrollEnabled = true;

    private boolean centered = false;
    private int hintFlags;
    private int extraFlags;

    private static boolean bridgeEnabled = true;
    private boolean layoutDirty2;

    private boolean visibleFlag;
    private static long lastCallTime = -1;
    private static String lastValue = "";
    private static int lastCount = -1;
    private int maxRows = 0;
    private int lastRow = 0;
    public long showAt = -1;
    public long hideAt = -1;

    private String currentText = null;

    int pendingX = 0;
    int pendingY = 0;
    int mouseX = 0;
    int mouseY = 0;
    int pressX = 0;
    int pressY = 0;
    boolean buttonHeld = false;
    private boolean hovered;
    private volatile boolean dragging = false;
    private volatile boolean armed = false;
    private volatile boolean refreshPending = false;
    private boolean clicked = false;
    private boolean contextPressed = true;
    private String activeId;
    private boolean skipPaint = true;

    public final static Font captionFont = new Font(StringTable.lookup(17152), Font.PLAIN, 1);

    private Color baseColor = Color.black;
    private Color frameColor = baseColor;
    public int fontSize = 16;
    public int padding = 4;

    private static Hashtable colorCache = new Hashtable();

    private short defaultStyle = 0;
    private short nextKey = 10000;
    private String prefix;
    private String suffix;

    private Vector deferred = new Vector();
    private boolean queuing = false;

    private StringLocalizer model2;

    private Boolean enabledFlag = null;

    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    private DialogHandler viewModel;

    final private static byte[] markerBytes = {41,51,61,67,72,77,82,87};
    public static Vector activeEntries = new Vector();

    private long flashStartTime = -1;
    public boolean flashing = false;
    private Color flashColor = null;
    private boolean flashReverse = false;
    private Hashtable highlights;

    private int entryCounter;

    private BlockRenderer decor;

    final private static String blankString()
    {
        return new String("");
    }
    
    private static class ZoomListener implements PropertyChangeListener {

        private final GridPanel owner;

        private ComponentLayer renderer;

        public ZoomListener(GridPanel owner) 
        {
            this.owner = owner;
            owner.changeSupport.addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            renderer = owner.canvas;
            String propertyName = event.getPropertyName();
            if (propertyName.startsWith(StringTable.lookup(17517))) 
            {
                int parseInt = Integer.parseInt(propertyName.substring(StringTable.lookup(17517).length()));
                ParamConfig param = renderer.getParam(parseInt);
                int index = param.getIndex();
                if (index >= 0) 
                {
                    Integer integer = renderer.idOf(param.getDescription());
                    if (integer != null) 
                    {
                        EmptyItem item = renderer.getItem(integer.intValue());
                        if (item != null) 
                        {
                            item.fraction = renderer.extendExpiry(param.getFlags()) ? index / 100.0F : -1.0F;
                            renderer.repaint();
                        }
                    }
                }
            }
        }
    }
    
    public GridPanel() 
    {
        this(null, 150, 1500, false, false, false, true);
    }

    public GridPanel(AppletHost applet, int width, int height, boolean pinned, boolean nativeScroll, boolean flagA) {
        this(applet, width, height, pinned, nativeScroll, flagA, true);
    }

    public GridPanel(AppletHost applet, int width, int height, boolean pinned, boolean nativeScroll, boolean flagA, boolean flagB) {
        this(applet, width, height, pinned, nativeScroll, flagA, null, flagB);
    }
    public GridPanel(AppletHost applet, int width, int height, boolean pinned, boolean nativeScroll, boolean flagA, String tip) {
        this(applet, width, height, pinned, nativeScroll, flagA, tip, null, null);
    }
    
    public GridPanel(AppletHost applet, int width, int height, boolean pinned, boolean nativeScroll, boolean flagA, String tip, boolean flagB) {
        this(applet, width, height, pinned, nativeScroll, flagA, tip, null, null, flagB);
    }
    
    public GridPanel(AppletHost applet, int width, int height, boolean pinned, boolean nativeScroll, boolean flagA, String tip,
            ComponentHolder emptyItem, ComponentHolder currentStyle) {
        this(applet, width, height, pinned, nativeScroll, flagA, tip, emptyItem, currentStyle, true);
    }
    
    public GridPanel(AppletHost console, int width, int height, boolean disabled, boolean flagCe, boolean pinned, String pendingTip, ComponentHolder emptyItem, ComponentHolder currentStyle, boolean nativeScroll) {
        super(new BorderLayout());

        new ZoomListener(this);
        this.pendingTip = pendingTip;
        this.disabled2 = disabled;
        active = !disabled;
        this.flagCe = (flagCe);
        this.console = console;
        this.emptyItem = emptyItem;
        this.currentStyle = currentStyle;
        canvas = new ComponentLayer(width, height);
        loader = new Countdown(canvas, 30L);
        frontCache = new Hashtable (20);
        backCache = new Hashtable (20);
        regions = new Vector(4, 4);
        hits = new Vector(4, 4);
        prevHitIndex = new int[2000];
        hitIndex = new int[2000];
        add(StringTable.lookup(2032), canvas);

        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        setVisibleFlag(nativeScroll);
        model = nativeScroll ? new ScrollBarWrapper() : new ScrollBarWrapper2();
        model.setValue(15);
        model.setMaximum(1);
        model.addAdjustmentListener(this);

        if (pinned) {
            setPanelShown(this.pinned = true);
        }

        addComponentListener(this);
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        if (bridgeEnabled) {
            try {
                EventBridge.attach(canvas, this);
            } catch (Throwable t) {
                bridgeEnabled = false;
            }
        }
        canvas.addKeyListener(this);
    }

    public ComponentHolder getEmptyItem() {
        return emptyItem;
    }

    public void setEmptyItem(ComponentHolder emptyItem) {
        this.emptyItem = emptyItem;
    }

    public void setExtraPadding(boolean extra) {
        extraPadding = extra;
    }

    public void markPendingFlush() {
        pendingFlush = true;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
        dirty = true;
        canvas.repaint();
    }

    public void setActiveFor(Object o) {
        setStrict(o == activeEvent || o == inactiveEvent);
    }

    public void resetBorderFlags() {
        borderFlags = 0;
    }

    public void addEffect(Effect effect) {
        if (!pageCache.containsKey(effect)) {
            pageCache.put(effect, effect);
            canvas.repaint();
        }
    }

    public Hashtable getRowCount() {
        return pageCache;
    }

    public void setBorderFlags(boolean borderA, boolean borderB, boolean borderC, boolean borderD) {
        borderFlags = (borderA ? 1 : 0) | (borderB ? (1 << 1) : 0) | (borderC ? (1 << 2) : 0) | (borderD ? (1 << 3) : 0);
    }

    public void setEffectState(boolean enable, boolean fade) {
        if (enable ^ fireEffect != null) {
            toggleEffect(fade);
        }
    }

    public void toggleEffect(boolean z) {
        if (fireEffect == null) {
            fireEffect = new FireEffect(300, z);
        } else {
            fireEffect = null;
        }
        canvas.repaint();
    }

    public void accept(Set set) {
        if (currentElement != null) {
            if (currentElement.getImage() != null) {
                set.add(currentElement.getImage());
            }
        }
        for (Enumeration it = frontCache.keys(); it.hasMoreElements();) {
            set.add(it.nextElement());
        }
        for (Enumeration it = backCache.keys(); it.hasMoreElements();) {
            set.add(it.nextElement());
        }
    }

    public void setRenderer(Drawable renderer) {
        this.renderer = renderer;
    }

    public void setActiveBlock(BlockRenderer activeBlock) {
        this.activeBlock = activeBlock;
    }

    public void freeze() {
        frozen = true;
    }

    final private void setPanelShown(boolean show) {
        if (frozen) {
            return;
        }
        if (panelShown == show || (pinned && !show)) {
            return;
        }
        panelShown = show;
        Component comp = model.getComponent();
        if (comp != null) {
            if (show) {
                add(StringTable.lookup(2039), comp);
            } else {
                remove(comp);
            }
        }
        model.setEnabled(show);
        AppletHost.validateComponent(this);
    }

    public void updateScrollMode() {
        boolean mode = getContentHeight() > getHeight();
        model.setVisible(mode);
    }

    public void setListeners(ActionListener listener, ActionEvent active, ActionEvent inactive) {
        actionListener2 = listener;
        activeEvent = active;
        inactiveEvent = inactive;
    }

    public void setAccentColors(Color accent, Color shadow) {
        this.accentColor = accent;
        shadowColor2 = shadow;
    }

    public void setDrawFlags(boolean directDraw, boolean layoutDirty) {
        this.directDraw = directDraw;
        layoutDirty2 = layoutDirty;
    }

    public void setShadowColor(Color color) {
        model.setBackground(shadowColor = color);
        setBackground(color);
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public Color getEffectiveColor() {
        Color color = null;
        if (hovered) {
            color = accentColor;
        }
        if(color == null && strict) {
            color = shadowColor2;
        }
        return color == null ? shadowColor : color;
    }

    public void setFrame(Frame frame) {
        setContext(frame, frame instanceof ManagedView ? (ManagedView) frame : null);
    }

    public void setContext(Frame frame, ManagedView contextRef) {
        this.frame = frame;
        this.contextRef = contextRef;
        if (!assignListener(frame)) {
            assignListener(contextRef);
        }
    }

    final private boolean assignListener(Object o) {
        if (o instanceof ActionListener) {
            actionListener = (ActionListener) o;
            return true;
        }
        return false;
    }

    // true when the same value and count were seen within the last two seconds
    public static boolean isRepeat(String value, int count) {
        long curTime = System.currentTimeMillis();
        if (value != null && (!value.equals(lastValue) || count != lastCount || lastCallTime < curTime - 2000)) {
            lastValue = value;
            lastCallTime = curTime;
            lastCount = count;
            return false;
        }
        return true;
    }

    public static void clearLastValue() {
        lastValue = "";
    }

    public static String replaceAll(String string, String oldString, String replaceString) {
        if (replaceString.indexOf(oldString) != -1) {
            return string;
        }
        int index;
        for (; (index = string.indexOf(oldString)) != -1; string = new StringBuilder(string.length() +
                replaceString.length()).append(string.substring(0, index)).append(replaceString).append(
                string.substring(index + oldString.length())).toString())
                ;
        return string;
    }

    public static String replaceAllSkipping(String string, String oldString, String replaceString) {
        if (replaceString.indexOf(oldString) != -1) {
            return string;
        }
        int offset = replaceString.length();
        int index = -offset;
        String first = "", second, merged;
        while ((index = string.indexOf(oldString, index + offset)) != -1) {
            first = "";
            if (index != 0) {
                first = string.substring(0, index);
            }
            second = "";
            if (index != string.length() - 1) {
                second = string.substring(index + oldString.length());
            }
            merged =  new StringBuilder(first.length() + replaceString.length() + second.length())
                       .append(first).append(replaceString).append(second).toString();
            string = merged;
        }
        return string;
    }

    public static String encode(String string) {
        return TextCodec.encode(string);
    }

    public static String decode(String string) {
        return TextCodec.decode(string);
    }

    // a character is escaped when preceded by an odd number of backslashes
    public static boolean isEscaped(String s, int index) {
        return index > 0 && index < s.length() && s.charAt(index - 1) == '\\' ? !isEscaped(s, index - 1) : false;
    }

    public static String[] splitOn(String string, char delimiter, boolean pipeAware) {
        return splitOn(string, delimiter, pipeAware, new String[2]);
    }

    public static String[] splitOn(String string, char delimiter, boolean pipeAware, String[] result) {
        int idx = -1;
        do {
            idx = string.indexOf(delimiter, idx + 1);
        } while (pipeAware && isEscaped(string, idx));
        if (idx < 0) {
            result[0] = string;
            result[1] = null;
        } else {
            result[0] = string.substring(0, idx);
            result[1] = string.substring(idx + 1);
        }
        return result;
    }

    // type code is the third character of names shaped like "x_t..."
    private final char typeCode(String name) {
        return (name.length() < 3 || name.charAt(1) != '_') ? '_' : name.charAt(2);
    }

    public boolean isKindBc(String name) {
        switch (typeCode(name)) {
            case 'b':
            case 'c':
                return true;
        }
        return false;
    }

    public boolean isKindP(String name) {
        switch (typeCode(name)) {
            case 'p':
                return true;
        }
        return false;
    }

    public boolean isKindR(String name) {
        switch (typeCode(name)) {
            case 'r':
                return true;
        }
        return false;
    }

    public boolean resolveFlag(String name, boolean dflt) {
        switch (typeCode(name)) {
            case 'h':
            case 'b':
            case 'r':
                return dflt;
            case 'n':
                return false;
        }
        return true;
    }

    public static String prefixOf(String name) {
        return name.startsWith(StringTable.lookup(2479)) && name.length() >= 2 ? name.substring(0, 2) : "";
    }
    public static String[] splitParts(String prefix) {
        return splitParts(prefix, false);
    }
    public static String[] splitParts(String prefix, boolean twoPart) {
        if (!AppletHost.isEmptyString(prefix)) {
            prefix = prefix.substring(prefix.length() < 3 || prefix.charAt(1) != '_' ? 1 : 3);
        }
        String[] result = splitOn(prefix, '\u657a', false);
        if (result[1] == null) {
            result[1] = result[0];
            result[0] = StringTable.lookup(32724);
        } else if (twoPart) {
            String[] suffix = splitOn(result[1], '|', true);
            String[] parts = new String[3];
            parts[0] = result[0];
            if (suffix[1] == null) {
                parts[1] = result[1];
            } else {
                parts[1] = suffix[0];
                parts[2] = suffix[1];
            }
            result = parts;
        }
        return result;
    }

    public static String extractField(String text, String marker) {
        int start = text.indexOf(marker);
        if (start >= 0) {
            start += marker.length();
            int end = text.indexOf(marker, start);
            if (end > start) {
                text = text.substring(start, end);
                if (text.startsWith(StringTable.lookup(18413)) && text.endsWith(StringTable.lookup(17613))) {
                    String[] parts = splitOn(text, '|', true);
                    String source;
                    if (parts[1] == null) {
                        source = parts[0];
                    } else {
                        source = new StringBuilder(parts[0].length() + 1 + parts[1].length()).append(parts[0]).append('\u657a').append(parts[1]).toString();
                    }
                    text = splitParts(source.substring(1, source.length() - 2))[0];
                }
                return decode(text);
            }
        }
        return null;
    }

    public static String insertAt(String s, String toInsert, int position) {
        return new StringBuilder(s.length() + String.valueOf(toInsert).length()).append(s.substring(0, position)).append(toInsert).append(s.substring(position)).toString();
    }

    public static int estimateRows(String text) {
        int rows = 0;
        int increment = 0;
        for (int index = text.length() - 1; index >= 0; index--) {
            char current = text.charAt(index);
            if (current == '#' || current == '\n' || ++increment > 20) {
                rows++;
                increment = 0;
            }
        }
        return rows + 50;
    }

    public static int estimateWidth(String text) {
        int estimate = 0;
        int inEmoteSegment = 0;
        int skip = 0;
        int correction = 32;
        for (int index = text.length() - 1; index >= 0; index--) {
            char current = text.charAt(index);
            if (!(current == '_' || current == '\"' || current == '\u00A7' || current == '\u00B0' || current == ' '
                || current == '#' || current == '\n')) {
                inEmoteSegment++;
            } else if (inEmoteSegment != 0 || current == ' ') {
                skip++;
                inEmoteSegment = 0;
                if(current == '#') {
                    estimate++;
                }
                estimate++;
            }
        }
        return (int) (estimate * 1.2F) + 50 + skip / 4;
    }
    
    public void setAnimSteps(int steps) {
        animSteps = steps;
    }

    public int getAnimSteps() {
        return animSteps;
    }

    final private String getWindowTitle() {
        for (Component component = this; (component != null); component = component.getParent()) {
            if (component instanceof Frame) {
                return ((Frame) component).getTitle();
            }
        }

        Frame frame = getFrame();
        return frame == null ? StringTable.lookup(16500) :
                frame.getTitle ();
    }

    public synchronized String getReportText(boolean lightMode) 
    {
        String clean = replaceAll(canvas.getText(), StringTable.lookup(18666), StringTable.lookup(2299));
        if (lightMode) return new StringBuilder().append(getWindowTitle()).append(clean).toString();
        
        // Get rid of old stuff
        if (clean.length() > maxEntries) clean = new StringBuilder().append(StringTable.lookup(-32711)).append(clean.substring(clean.length() - maxEntries)).toString();
        return new StringBuilder().append(StringTable.lookup(-32698)).append(getWindowTitle())
            .append(StringTable.lookup(23832)).append(clean).toString();
    }

    public synchronized String getBufferedText() {
        StringBuffer stringBuffer = new StringBuffer(4000);
        for (int f = maxRows; f < lastRow; f++) {
            stringBuffer.append(canvas.getLine(f));
        }
        // Get rid of old stuff
        String text = replaceAll(stringBuffer.toString(), StringTable.lookup(18666), StringTable.lookup(2299));
        if (text.length() > maxEntries) {
            text = new StringBuilder().append(StringTable.lookup(-32711)).append(text.substring(text.length() - maxEntries)).toString();
        }
        return text;
    }

    public synchronized String[] getLogChunks() {
        String clean = replaceAll(canvas.getText(), StringTable.lookup(18666), StringTable.lookup(2299));
        String dest[] = new String[clean.length() / maxEntries + 1];
        for (int f = dest.length - 1; f >= 0; f--) {
            if (clean.length() > maxEntries) 
            {
                dest[f] = new StringBuilder().append(StringTable.lookup(-32711)).append(clean.substring(clean.length() -
                        maxEntries)).toString();
                clean = clean.substring(0, clean.length() - maxEntries);
            } 
            else 
            {
                dest[f] = clean;
                clean = "";
            }
        }
        return dest;
    }

    public void clearLog() {
        deferred.removeAllElements();
        canvas.clearContent();
        model.setMinimum(0);
        decor = null;
    }

    @Override
    public void requestFocus() {
        canvas.requestFocus();
    }

    public void resetGrid() {
        if (canvas != null) {
            regions.removeAllElements();
            mouseX = mouseY = -1;
            canvas.dirtyKeys.clear();
            canvas.surface.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            canvas.repaint();
        }
    }

    public boolean hasHoverItem() {
        return hoverItem != null ? true : false;
    }

    public boolean loadImages() {
        if (currentUrl != null) {
            hoverItem = console.getImage(new StringBuilder(StringTable.lookup(1174)).append(currentUrl).toString());
            focusItem = console.getImage(StringTable.lookup(1174) + lastText);
            if (hoverItem != null && focusItem != null && -1234 != (hoverItem.getWidth((ImageObserver) null) + focusItem.getWidth((ImageObserver) null))) {
                return true;
            }
        }
        return false;
    }

    public void beginFlashIfNew() {
        if (!dirty2 && currentUrl != null) {
            dirty2 = true;
            dirty = true;
            startFlash(highlightColor2, false);
            canvas.repaint();
        }
    }

    public void appendEntry(Vector vector, int[] indices) {
        if (dirty2 && clipBounds != null) {
            indices[vector.size()] = flags & 65535;
            vector.addElement(clipBounds);
        }
    }

    public void reset() {
        dirty2 = false;
        currentUrl = lastText = null;
        hoverItem = focusItem = null;
        flags = -1;
        title2 = null;
        activeIndex = 0;
        dirty = true;
        if (canvas != null) {
            canvas.repaint();
        }
    }
    
}
