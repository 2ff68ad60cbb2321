import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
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
		private ComponentLayer layer;
		public ZoomListener(GridPanel owner) {
			this.owner = owner;
			owner.changeSupport.addPropertyChangeListener(this);
		}
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			layer = owner.canvas;
			String name = event.getPropertyName();
			if (name.startsWith(StringTable.lookup(17517))) {
				int value = Integer.parseInt(name.substring(StringTable.lookup(17517).length()));
				ParamConfig g = layer.graphicAt(value);
				int type2 = g.getIndex();
				if (type2 >= 0) {
					Integer key = layer.idOf(g.getDescription());
					if (key != null) {
						EmptyItem item = layer.itemAt(key.intValue());
						if (item != null) {
							item.fraction = layer.isSet(g.getFlags()) ? type2 / 100.0f : -1.0f;
							layer.repaint();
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
        boolean mode = canvas.getContentHeight() > getHeight();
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
        String clean = replaceAll(canvas.toText(), StringTable.lookup(18666), StringTable.lookup(2299));
        if (lightMode) return new StringBuilder().append(getWindowTitle()).append(clean).toString();
        
        // Get rid of old stuff
        if (clean.length() > maxEntries) clean = new StringBuilder().append(StringTable.lookup(-32711)).append(clean.substring(clean.length() - maxEntries)).toString();
        return new StringBuilder().append(StringTable.lookup(-32698)).append(getWindowTitle())
            .append(StringTable.lookup(23832)).append(clean).toString();
    }

    public synchronized String getBufferedText() {
        StringBuffer stringBuffer = new StringBuffer(4000);
        for (int f = maxRows; f < lastRow; f++) {
            stringBuffer.append(canvas.cellTextAt(f));
        }
        // Get rid of old stuff
        String text = replaceAll(stringBuffer.toString(), StringTable.lookup(18666), StringTable.lookup(2299));
        if (text.length() > maxEntries) {
            text = new StringBuilder().append(StringTable.lookup(-32711)).append(text.substring(text.length() - maxEntries)).toString();
        }
        return text;
    }

    public synchronized String[] getLogChunks() {
        String clean = replaceAll(canvas.toText(), StringTable.lookup(18666), StringTable.lookup(2299));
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
        canvas.resetText();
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
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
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


	/** Keeps the view scrolled to the bottom when the size changes. */
	private boolean selected = true;

	/** Set once the scroll bar has been adjusted. */
	private boolean scrollAdjusted;

	private boolean flag3 = false;

	/** Sets up a hint for this panel unless one is already set. */
	public void initHint(String urlA, String textA, String urlB, String textB, int x, int y, int w, int h,
						 int showDelay, int hideDelay, String status, String title, Color colorA, Color colorB,
						 int depth, int baseX, int baseY) {
		if (currentUrl == null) {
			boolean dark = sumChannels(baseColor) < 200;
			this.currentUrl = dark ? urlA : urlB;
			this.lastText = dark ? textA : textB;
			highlightColor2 = dark ? Color.white : Color.black;
			this.statusText = status;
			gap = 0;
			armed2 = false;
			pending = false;
			bounds = new Rectangle(x, y, w, h);
			flags = canvas.acquire();
			showAt = System.currentTimeMillis() + (showDelay * 1000);
			hideAt = showAt + 750L + (hideDelay * 1000);
			this.title2 = title;
			textColor = dark ? colorA : colorB;
			this.depth = depth;
			this.baseX = baseX;
			this.baseY = baseY;
			activeIndex = title != null && title.length() != 0 ? 1 : 0;
			console.scheduleHint(this);
		}
	}

	/** Sets the element and color mode without text. */
	public Color colorFor(CachedImage item, int s) {
		return colorFromText(null, item, s);
	}

	/** Retrieves the current text. */
	public String getCurrentText() {
		return currentText == null ? StringTable.lookup(2396) : currentText;
	}

	public void setHighlight(Color color, Color color2) {
		this.highlightColor = color;
		setShadowColor(color2);
		colorMode = 9;
	}

	/** Sets the current text, element and color mode; in modes 9 and 10 the
	 * highlight color is read from the end of the text. */
	public Color colorFromText(String text, CachedImage item, int colorMode) {
		if (colorMode < 0)
			colorMode = this.colorMode;
		Color highlightColor = null;
		currentElement = item;
		currentText = text;
		this.colorMode = colorMode;
		level = 0;
		retryLimit = 1;
		if(((colorMode & 0xf) == 9 || (colorMode & 0xf) == 10) && text != null) {
			String lczcurrentText = text.toLowerCase();

			if (lczcurrentText.endsWith(StringTable.lookup(2396)))
				lczcurrentText = lczcurrentText.substring(0, lczcurrentText.length() - 1);

			if (lczcurrentText.endsWith(StringTable.lookup(4406))
				|| lczcurrentText.endsWith(StringTable.lookup(18422))
				|| lczcurrentText.endsWith(StringTable.lookup(17601))
				|| lczcurrentText.endsWith(StringTable.lookup(5292)))
				lczcurrentText = lczcurrentText.substring(0, lczcurrentText.length() - 4);

			if (lczcurrentText.length() >= 6) {
				this.highlightColor = AppletHost.parseHexColor(lczcurrentText
						.substring(lczcurrentText.length() - 6));
				if (this.highlightColor != null)
					highlightColor = this.highlightColor;
			}
		}
		this.dirty = true;
		canvas.repaint();
		return highlightColor;
	}

	/** This method is called when the component is hidden. */
	public void componentHidden(ComponentEvent c) {
	}
	/** This method is called when the component is moved. */
	public void componentMoved(ComponentEvent c) {
	}
	/** This method is called when the component is shown. */
	public void componentShown(ComponentEvent c) {
		AppletHost.RepaintBatcher.HALF_SECOND.addComponent(canvas);
	}
	/** Forgets the mouse position, so that nothing counts as hovered. */
	private void resetPointer() {
		mouseX = mouseY = -1;
	}

	/** This method is called when the mouse leaves the component. */
	public void mouseExited(MouseEvent e) {
		setHovered(false);
		resetPointer();
		if(pendingTip != null) { console.appListener.hideTip(pendingTip); }
		if(regions != null) { updateHover(false); }
	}
	/** Resizes the canvas along with the panel and reports the change. */
	@Override
	public void setBounds(Rectangle r) {
		if(canvas != null) {
			Rectangle old = getBounds();
			super.setBounds(r);
			canvas.setBounds(new Rectangle(r.getSize()));
			changeSupport.firePropertyChange(
					StringTable.lookup(2798),
					old,
					r
			);
		}
	}
	public void mouseClicked(MouseEvent e) {
		if (linkEnabled && linkUrl != null && console != null) {
			console.navigateTo(linkUrl, StringTable.lookup(29614));
		}
	}
	/** This method is called when a mouse button is pressed. */
	public void mousePressed(MouseEvent e) {
		buttonHeld = true;
		pressX = e.getX();
		pressY = e.getY();
		clicked = false;

		int mods = e.getModifiers();
		boolean shift = (mods & MouseEvent.SHIFT_MASK) != 0;
		boolean alt = (mods & MouseEvent.ALT_MASK) != 0;
		boolean ctrlHeld = (mods & MouseEvent.CTRL_MASK) != 0;
		boolean button1 = (mods & MouseEvent.BUTTON1_MASK) != 0;

		// Button 1 with shift or alt goes to the host as a command.
		if (!alt && !shift || !button1) {
			int px = e.getX();
			int py = e.getY() + canvas.getScrollOffset();
			contextPressed = button1;
			canvas.repaint();
			clicked = !canvas.clickAt(px, py, button1, shift, ctrlHeld, alt, true);
		} else if (console != null) {
			String word = StringTable.lookup(23819);
			if (alt) {
				word = StringTable.lookup(24210);
			} else if (e.getClickCount() >= 2) {
				word = StringTable.lookup(24271);
			}
			AppletHost.dispatchCommand(console, null, null, this, word,
					false, alt, shift, ctrlHeld, getPathName());
		}
	}
	/** This method is called when a mouse button is released. */
	public void mouseReleased(MouseEvent e) {
		buttonHeld = false;
		armed = false;
		dragging = false;
		int px = e.getX();
		int py = e.getY() + canvas.getScrollOffset();
		int mods = e.getModifiers();
		clicked = !canvas.clickAt(
				px,
				py,
				((mods & MouseEvent.BUTTON1_MASK) != 0),
				((mods & MouseEvent.SHIFT_MASK) != 0),
				((mods & MouseEvent.CTRL_MASK) != 0),
				((mods & MouseEvent.ALT_MASK) != 0),
				false
		);
		canvas.repaint();
		if (clicked) {
			if (contextPressed) {
				canvas.requestFocus();
			} else if (contextRef != null) {
				contextRef.takeFocus();
			} else if (frame != null && console != null) {
				console.focusComponent((Component) frame);
			}
			clicked = false;
		}
	}
	/** This method is called when the mouse is dragged. */
	public void mouseDragged(MouseEvent e) {
		clicked = false;
		if(dragging) {
			scrollBy(pressY - e.getY());
		}
		pressX = e.getX();
		pressY = e.getY();
		updateMouse(e);
	}

	private final void updateMouse(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		updateHover(false);
	}

	public void refreshHover() {
		updateHover(true);
	}

	/** Updates the hovered rows, the cursor and the tooltip for the current
	 * mouse position. With forceRefresh the cursor and canvas are updated
	 * even when the hovered rows did not change.
	 */
	private final void updateHover(boolean forceRefresh) {
		Set regionIndex = new HashSet();
		int rowIndex = 0;
		int clip = 0;
		Rectangle dragRegion = null;
		try {
			for(int c = 0; c < regions.size(); c++) {
				Rectangle hit = (Rectangle)regions.elementAt(c);
				if(hit.inside(mouseX, mouseY)) {
					int hitCpy = prevHitIndex[c];
					int cursorIndex = -1;
					boolean cursorCloseAll = false;
					if(hit instanceof ClickableArea) {

						ClickableArea clickHit = (ClickableArea)
								hit;
						cursorCloseAll = clickHit.getLabel() != null
								&& clickHit.getLabel().endsWith(StringTable.lookup(-32721))
						;
						if(cursorCloseAll) {
							cursorIndex = Cursor.DEFAULT_CURSOR;
						} else {
							cursorIndex = clickHit.getColumn();
						}
					}
					clip = cursorIndex != -1 ?
						cursorIndex :
						Cursor.HAND_CURSOR
					;
					if(cursorCloseAll) {
						regionIndex.clear(); dragRegion = null;
						rowIndex = 0;
					} else {
						regionIndex.add(new Integer(hitCpy));
						rowIndex = hitCpy;
						dragRegion = hit;
					}
				}
			}
		} catch(ArrayIndexOutOfBoundsException ex) { }
		final boolean dif =
				canvas != null &&
						!sameSet(
								canvas.dirtyKeys,
								regionIndex
						);

		if(dif || (regionIndex.isEmpty() && activeId != null)) {
			if(activeId != null) { console.appListener.hideTip(activeId); activeId = null;}
			if(!regionIndex.isEmpty()) {
				if(dragRegion instanceof ClickableArea) {
					ClickableArea clickHit = (ClickableArea) dragRegion;
					if(clickHit.isEditable()) {
						String data
								= null
								;
						if(
								(data = extractTipText(clickHit.getLabel())) != null
								) {
							activeId = data + '|' + hashCode() + '|' + rowIndex;
							Rectangle region = unionRegions(dragRegion, rowIndex);
							ComponentHolder hold
									= emptyItem != null ?
									emptyItem :
									frame instanceof ComponentHolder ?
											(ComponentHolder) frame :
											null
							;
							if(hold != null) {
								int y2 = clickHit.getRow();
								if(y2 >= 0) { canvas.primary.setFlag(y2, 2, true); }
								console.appListener.showTip(
												data, activeId, this,
												hold,
												region, getTitle2()
								);
							}
						}
					}
				}
			}
		}
		if(dif || forceRefresh) {
			try {
				Cursor c
						= Cursor.getPredefinedCursor(clip);
				canvas.setCursor(c);
			} catch(Exception ex) { ex.printStackTrace(); }
			if(isSelected(flags) || rowIndex == flags) {
				dirty = true;
			}
			canvas.dirtyKeys = regionIndex;
			canvas.repaint();
		}
	}

	private final boolean isSelected(int index) {
		return canvas.dirtyKeys.contains(index);
	}

	private final boolean sameSet(Set a, Set b) {
		if(a.size() == b.size() && a.containsAll(b)) { return true; }
		return false;
	}

	/** Joins the region with the vertically overlapping regions of the same row
	 * and returns the result in parent coordinates. */
	private final Rectangle unionRegions(Rectangle a, int hit) {
		Rectangle ret = new Rectangle(a);
		try {
			for(int i = this.regions.size() - 1; i >= 0; i--) {
				Rectangle r = (Rectangle)this.regions.elementAt(i);
				if(
						prevHitIndex[i]
								==
										hit
								&&
								overlapsVertically(ret, r)
				) ret.add(r);
			}
		} catch(Exception ex) { }
		return toAbsolute(ret);
	}

	private final boolean overlapsVertically(Rectangle largest, Rectangle smallest) {
		if
				       (
							   (
									   largest.y
											   ==
													   smallest.y
							   )
									   &&
									   (
											   largest.height
													   ==
															   smallest.height
									   )
					   ) { return true;}
		if

				       (
							   (
									   largest.y
											   <
													   smallest.y
							   )
									   &&
									   (
											   largest.y + largest.height
													   >
															   smallest.y + smallest.height
									   )
					   ) { return true;}
		if

				       (
							   (
									   largest.y
											   >
													   smallest.y
							   )
									   &&
									   (
											   largest.y + largest.height
													   <
															   smallest.y + smallest.height
									   )
					   ) { return true;}
		return false;
	}

	private final String extractTipText(String text) {
		if(text != null) {
			String[] pieces
					= splitParts(text, true);
			if(pieces != null && pieces.length >= 2) {
				String check
						= parseTipPrefix(pieces[1]);
				if(check == null && pieces.length >= 3) {
					check = parseTipPrefix(pieces[2]);
				}
				return check;
			}
		}
		return null;
	}

	private final String parseTipPrefix(String text) {
		if(text != null && text.startsWith(StringTable.lookup(9176))) {
			return decode(
					text.substring(3)
			);
		}
		if(text != null && text.startsWith(StringTable.lookup(23692))) {
			String cpy = text.substring(4);
			int index = cpy.indexOf(':');
			if(index > -1) { cpy = cpy.substring(0, index); }
			return decode(cpy);
		}
		if(text != null && text.startsWith(StringTable.lookup(-32728))) {
			return decode(text.substring(6));
		}
		return null;
	}

	private final Rectangle toAbsolute(Rectangle a) {
		Rectangle abs = getBounds();
		Rectangle pk = new Rectangle();
		pk.x = a.x + abs.x;
		pk.y = a.y + abs.y;
		pk.width = a.width;
		pk.height = a.height;
		return pk;
	}

	public void mouseMoved(MouseEvent e) {
		updateMouse(e);
		if(pendingTip != null) {
			console.appListener.showTip(null, pendingTip, this, null, null, null);
		}
	}

	// MARK: Keyboard Handlers

	/** Called when a key is typed. */
	public void keyTyped(KeyEvent e) {
		dispatchKey(e);
	}
	/** Called when a key is released. */
	public void keyReleased(KeyEvent e) {
		dispatchKey(e);
		canvas.primary.flush();
	}
	/** Called when a key is pressed; scrolls unless a field takes the key. */
	public void keyPressed(KeyEvent e) {
		if(!dispatchKey(e)) {
			int pos = canvas.getScrollOffset();
			int inc = model.getValue();
			int bl = model.getMaximum();
			switch(e.getKeyCode()) {
				case KeyEvent.VK_UP:		 { pos -= 18; flag3 =false; break; }
				case KeyEvent.VK_DOWN:		 { pos += 18; flag3 =false; break; }
				case KeyEvent.VK_PAGE_UP:	 { pos -= inc; flag3 = false; break; }
				case KeyEvent.VK_PAGE_DOWN:  { pos += inc; flag3 = false; break; }
			}
			if(pos < 0) pos = 0;
			if(pos > bl - inc) pos = bl - inc;
			model.setMinimum(pos);
			canvas.setScrollOffset(pos);
			if(pos == bl - inc) {
				setActiveFlag(true);
			} else {
				setActiveFlag(false);
			}
			canvas.repaint();
		}
	}

	/** Passes the key event to the focused field; returns whether it took it. */
	private final boolean dispatchKey(KeyEvent e) {
		SelectableTextField field;
		handleTabKey(e);
		if(focusIndex >= 0 && (field = canvas.fieldAt(focusIndex)) != null) {
			switch(e.getID()) {
				case KeyEvent.KEY_TYPED: {
					field.keyTyped(e);
					return true;
				}
				case KeyEvent.KEY_PRESSED: {
					field.keyPressed(e);
					return true;
				}
				case KeyEvent.KEY_RELEASED: {
					field.keyReleased(e);
					return true;
				}
				default: break;
			}
		}
		return false;
	}

	private final void handleTabKey(KeyEvent e) {
		boolean b = e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == 9
				&& !e.isAltDown() && !e.isControlDown();
		if (b) {
			canvas.moveFocus(e.isShiftDown());
		}
	}

	// MARK: Events

	/** This method is called when the component changes sizes. */
	public void componentResized(ComponentEvent e) {
		updateScrollBar();
		canvas.repaint();
	}

	/** Fits the scroll position and the scroll bar to the current sizes. */
	public void updateScrollBar() {
		int max = this.model.getMaximum();
		int value = this.model.getValue();
		int min = this.model.getMinimum();
		int height = this.canvas.getContentHeight();
		int hardBoundedHeight = getSize().height;
		int nmin = 0;
		if(max != value) { nmin = (min * (height - hardBoundedHeight)) /
				(max - value);
		}
		if(selected) {
			nmin = height - hardBoundedHeight;
			if(nmin < 0) {
				nmin = 0;
			}
		}
		this.canvas.setScrollOffset(nmin);
		this.model.setValues(nmin, hardBoundedHeight, 0, height);
		this.model.setBlockIncrement(model.getValue());
		if(nmin != height - hardBoundedHeight && hardBoundedHeight <= height) {
			setActiveFlag(false);
		} else {
			setActiveFlag(true);
		}
	}

	/** This method is called when the Adjustment slider is moved. */
	public void adjustmentValueChanged(final AdjustmentEvent e) {
		scrollAdjusted = true;
		scrollTo(model.getMinimum());
	}

	// MARK: Scrolling Methods

	/** Scrolls the view by the offset indicated. */
	public void scrollBy(final int offset) {
		if (offset != 0) {
			scrollTo(canvas.getScrollOffset() + offset);
		}
	}
	/** Resets the layout of all cached rows. */
	public void resetAll() {
		Enumeration e = canvas.cacheMap.elements();
		while(e.hasMoreElements()) {
			ComponentLayer.RowLayout entry = (ComponentLayer.RowLayout)e.nextElement();
			entry.setScrollOffset(1000000000);
			entry.lineIndex = entry.getContentHeight();
		}
		canvas.repaint();
	}
	/** Keeps the view at the bottom while new lines arrive (set when scrolled to the end). */
	private void setActiveFlag(boolean atBottom) {
		selected = atBottom;
	}

	/** This method scrolls to the offset indicated. */
	public void scrollTo(final int offset) {
		flag3 = false;
		canvas.setScrollOffset(offset);
		if(offset >= model.getMaximum() - model.getValue()) {
			setActiveFlag(true);
		} else {
			setActiveFlag(false);
		}
		canvas.repaint();
	}
	public void requestRefresh() {
		refreshPending = true;
	}
	// MARK: Static Methods

	/** Returns the cached metrics, height and descent of a font. */
	public static Object[] cachedMetrics(Font font) {
		Object[] metrics
				= (Object[]) colorCache.get(font);
		if(metrics == null) {
			toolkit.getFontMetrics(captionFont);
			FontMetrics m = toolkit.getFontMetrics(font);
			int h = m.getHeight();
			int d = m.getDescent();
			metrics = new Object[3];
			metrics[0] = m;
			metrics[1] = new Integer(h);
			metrics[2] = new Integer(d);
			colorCache.put(font, metrics);
		}
		return metrics;
	}
	public static FontMetrics getFontMetrics2(Font font) {
		return (FontMetrics)cachedMetrics(font)[0];
	}
	public static String truncateWithSuffix(String text, int maxWidth, Font font, String suffix) {
		return truncateWithSuffix(text, maxWidth, font, suffix,
				(FontMetrics)cachedMetrics(font)[0]
		);
	}
	/** Cuts the text to the width and appends the suffix if it does not fit. */
	public static String truncateWithSuffix(String text, int maxWidth, Font font, String suffix,
											FontMetrics metrics) {
		String ret = text;
		if(metrics.stringWidth(text) > maxWidth) {
			int width
					= metrics.stringWidth(suffix);
			int count = 0;
			while(
					width < maxWidth &&
					count < text.length()
				 ) {
				width += metrics.charWidth(
						text.charAt(count));
				count++;
			}
			ret = text.substring(0, count) + suffix;
		}
		return ret;
	}
	/** Wraps the text and limits it to maxLines, shortening the last line. */
	public static String[] wrapLimited(String text, int width, Font font, FontMetrics metrics,
									   int maxLines, String suffix) {
		String[] lines
				= wrapText(
				text, width, metrics
		);
		if(lines.length > maxLines) {
			String[] ret = new String[maxLines];
			for(int i = 0; i < maxLines; i++) {
				ret[i] = lines[i];
				if(i == maxLines - 1) {
					ret[i] = truncateWithSuffix(ret[i], width - 5, font, suffix);
				}
			}
			lines = ret;
		}
		return lines;
	}
	/** This method wraps text based on a maximum pixel limit and a FontMetrics.*/
	public static String[] wrapText(String text, int width, FontMetrics metrics) {
		if(text == null) { return new String[0]; }
		Vector lines = new Vector();
		StringBuffer buf = new StringBuffer();
		char space = ' '; String[] pieces = AppletHost.splitString(text, space);
		int spaceWidth = metrics.stringWidth(String.valueOf(space));
		int lineWidth = 0;
		int wordWidth = 0;
		int startIndex = 0;
		int sw = spaceWidth;
		for(int c = 0; c < pieces.length; c++) {
			// word width
			if(c == pieces.length - 1 && !text.endsWith(String.valueOf(space))) {
				sw = 0;
			}
			wordWidth = metrics.stringWidth(pieces[c]) + sw;
			if(wordWidth > width) { // split a word that is too wide
				int index = pieces[c].length() - 1;
				int wrapWidth = Integer.MAX_VALUE;
				while(index >= 0 &&
						wrapWidth > width) {
					wrapWidth = metrics.stringWidth(pieces[c].substring(0, index));
					index--;
				}
				if(index > 0) {
					String[] ret = new String[pieces.length + 1];
					for(int i = 0; i < c; i++) { ret[i] = pieces[i]; }
					ret[c] = pieces[c].substring(0, index);
					ret[c + 1] = pieces[c].substring(index);
					if(c + 1 < pieces.length) {
						for(int i = c + 1; i < pieces.length; i++) { ret[i + 1] =
								pieces[i]; }
					}
					c--; pieces = ret; continue; // run iteration again
				}
			}
			lineWidth += wordWidth;
			if(lineWidth > width) {
				for(int i = startIndex; i < c; i++) { buf.append(
						pieces[i]).append(space); startIndex++; }
				lines.add(buf.toString());
				lineWidth = wordWidth;
				buf.delete(0, buf.length());
			}
		}
		for(int i = startIndex; i < pieces.length; i++) { buf.append(
				pieces[i]).append(space); startIndex++; }
		lines.add(buf.toString());
		String[] ret = new String[lines.size()];
		for(int i = 0; i < lines.size(); i++) { ret[i] = lines.elementAt(i)
				.toString(); }
		return ret;
	}
	public static Font createFont(boolean b, boolean i, int size) {
		return createFont(StringTable.lookup(1047),
				b, i, size
		);
	}
	public static Font createFont(String name, boolean b, boolean i, int size) {
		return AppletHost.getFont(name).create(b, i, size);
	}
	public static Font createFont(int b, int i, int size) {
		return createFont(b != 0 ? true : false, i != 0, size);
	}
	public static Font createFont(String name, int b, int i, int size) {
		return createFont(name, b != 0 ? true : false, i != 0, size);
	}
	/** Reads a color from the three components stored in the tree. */
	public static Color colorFromTree(ObjectTree mapping) {
		ObjectTree vec
				= mapping.getChild(
				(Object) StringTable.lookup(-32749));
		int first   = vec.getByte(
						StringTable.lookup(-32743)
		) & 0xFF;
		int second   = vec.getByte(
						StringTable.lookup(-32739)
		) & 0xFF;
		int third = vec.getByte(
						StringTable.lookup(-32733)
		) & 0xFF;
		return parseColor(first + StringTable.lookup(17526) + second + StringTable.lookup(17526) + third);
	}
	public static Color colorByCode(String s) {
		switch(s.charAt(0)) {
			case 'A': return Color.gray;
			case 'K': return Color.black;
			case 'R': return Color.red;
			case 'G': return Color.green;
			case 'B': return Color.blue;
			case 'C': return Color.cyan;
			case 'M': return Color.magenta;
			case 'Y': return Color.yellow;
			case 'W': return Color.white;
			case 'L': return Color.lightGray;
			case 'D': return Color.darkGray;
			case 'P': return Color.pink;
			case 'O': return Color.orange;
			case 'N': return parseColor(StringTable.lookup(-32766));
			case 'E': return parseColor(StringTable.lookup(-32757));
			case '[': {
				if(s.length() < 3) { return null; }
				else {
					return parseColor(s.substring(1, s.length() - 1));
				}
			}
			default: return null;
		}
	}


    public static Color parseColor(String colorCacheKey) {
        Color color = (Color) colorCache.get(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString());
        if (color == null) {
            String shortKey = null;
            // a three-character key holds the components as character codes
            if (colorCacheKey.length() == 3) {
                StringBuffer sb = new StringBuffer(12);
                for (int i = 0; i < 3; i++) {
                    char alphaChar = colorCacheKey.charAt(i);
                    if (alphaChar == '\u0001') {
                        alphaChar = 0;
                    }
                    sb.append((int) alphaChar);
                    if (i != 2) {
                        sb.append(StringTable.lookup(17526));
                    }
                }
                shortKey = colorCacheKey;
                colorCacheKey = sb.toString();
                Color cachedColor = (Color) colorCache.get(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString());
                color = cachedColor;
            }
            if (color == null) {
                try {
                    StringTokenizer stringTokenizer = new StringTokenizer(colorCacheKey, StringTable.lookup(17526));
                    int red = Integer.parseInt(stringTokenizer.nextToken());
                    int green = Integer.parseInt(stringTokenizer.nextToken());
                    int blue = Integer.parseInt(stringTokenizer.nextToken());
                    int alpha = 255;
                    if (!AppletHost.connected3 && stringTokenizer.hasMoreTokens()) {
                        alpha = Integer.parseInt(stringTokenizer.nextToken());
                    }
                    if (red < 0 || green < 0 || blue < 0 || alpha < 0 || red > 255 || green > 255 || blue > 255 || alpha > 255 || (!colorCacheKey.equals(new StringBuilder().append(red).append(',').append(green).append(',').append(blue).toString()) && !colorCacheKey.equals(new StringBuilder().append(red).append(',').append(green).append(',').append(blue).append(',').append(alpha).toString()))) {
                        return null;
                    }
                    if (alpha < 255) {
                        Color translucent = new Color(red, green, blue, alpha);
                        color = translucent;
                    } else {
                        Color opaque = new Color(red, green, blue);
                        color = opaque;
                    }
                } catch (Exception e) {
                    return null;
                }
                colorCache.put(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString(), color);
            }
            if (shortKey != null) {
                colorCache.put(new StringBuilder(StringTable.lookup(18619)).append(shortKey).toString(), color);
            }
        }
        return color;
    }

    public void setPrefixAndSuffix(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setModel(StringLocalizer model) {
        this.model2 = model;
    }

    public void setValueText(String text) {
        if (this.prefix != null) {
            renderMarkup(new StringBuilder(String.valueOf(this.prefix)).append(text).append(this.suffix).toString(), true, false);
        } else {
            setText(text);
        }
    }

    public void setText(String text) {
        renderMarkup(text, true, true);
    }

	private static class NamedTable // parse helper structure
	{
		final String[] parts;
		final Hashtable table;

		public NamedTable(String[] vector, Hashtable hashtable)
		{
			parts = vector;
			table = hashtable;
		}
	}

	public void renderMarkup(String markup, boolean finishFlag, boolean flushAfter)
	{
		if (canvas == null)
			return;
		synchronized (lock)
		{
			hintFlags = 0;
			queuing = true;
			canvas.resetText();
			int[] state = { 1 };
			// render later, once the canvas has a usable width
			if (!canvas.fastMode && canvas.getSize().width <= 10)
			{
				deferred.addElement(markup);
				deferred.addElement(new Boolean(finishFlag));
				deferred.addElement(new Boolean(flushAfter));
			}
			else
			{
				if (model2 != null)
					markup = model2.localize(markup);
				layoutDirty = true;
				String text = replaceAllSkipping(replaceAll(replaceAll(replaceAll(markup,
						StringTable.lookup(32007),
						StringTable.lookup(1669)), StringTable
						.lookup(10296), StringTable.lookup(1669)), StringTable
						.lookup(16824), StringTable.lookup(1669)),
						"\u657A", StringTable.lookup(2299));
				try
				{
					Color color = baseColor;
					StringBuffer buffer = new StringBuffer(20);
					String fontName = StringTable.lookup(1047);
					int bold = 0;
					int italic = 0;
					int size = fontSize;
					boolean styleTagOpen = false;
					int length = text.length();
					for (int pos = 0; pos < length; pos++)
					{
						char ch = text.charAt(pos);
						switch (ch)
						{
							case ' ':
							{
								buffer.append(' ');
								if (buffer.length() > 1 && buffer.charAt(buffer.length() - 2) != ' '
										|| buffer.length() > 10)
								{
									canvas.addLine(stripChars(buffer.toString()),
											createFont(fontName, bold, italic, size), color, (short) 0, state);
									buffer = new StringBuffer(20);
								}
								break;
							}
							case '"':
							case '_':
								// a doubled marker stands for the character itself
								if (pos + 1 < length && ch == text.charAt(pos + 1))
								{
									pos++;
									buffer.append(ch);
									break;
								}
								// fall through
							case '\u00A7':
							case '\u00B0':
								if (buffer.length() > 0)
								{
									canvas.addLine(stripChars(buffer.toString()),
											createFont(fontName, bold, italic, size), color, (short) 0, state);
									buffer = new StringBuffer(20);
								}
								switch (ch)
								{
									case '"':
										italic = 1 - italic;
										break;
									case '_':
										bold = 1 - bold;
										break;
									case '\u00A7':
										fontName = StringTable.lookup(1047);
										bold = 0;
										italic = 0;
										size = fontSize;
										color = baseColor;
										centered = false;
										hintFlags = 0;
										if (styleTagOpen)
										{
											canvas.addLine(StringTable.lookup(32010), null, baseColor, state);
											styleTagOpen = false;
										}
										break;
									case '\u00B0':
									{
										if (pos + 1 >= length)
											break;
										int end;
										for (end = text.indexOf('\u00B0', pos + 1); end >= 0 && isEscaped(text, end); end = text
												.indexOf('\u00B0', end + 1))
											;
										int sectionEnd = text.indexOf('\u00A7', pos + 1);
										boolean resetAfter = false;
										if (sectionEnd >= 0 && (sectionEnd < end || end < 0))
										{
											end = sectionEnd;
											resetAfter = true;
										}
										if (end < 0)
										{
											pos = length;
											break;
										}
										int cursor = pos + 1;
										if (text.charAt(cursor) == '\u00B0')
										{
											color = baseColor;
											pos = cursor;
											break;
										}
										boolean valid = true;
										for (; cursor < end && valid; cursor++)
										{
											char code = text.charAt(cursor);
											switch (code)
											{
												case '!':
													canvas.addLine(StringTable.lookup(32729),
															createFont(fontName, 0, 0, fontSize), baseColor, state);
													break;

												case '-':
													canvas.addLine(null, null, color, state);
													// fall through
												case '#':
													canvas.newline();
													break;

												case '%':
												case '+':
													if (cursor + 2 < end)
													{
														try
														{
															boolean extended = code == '+';
															int value = Integer.parseInt(text.substring(cursor + 1,
																	cursor + (extended ? 5 : 3)));
															String token = (extended ? StringTable.lookup(19988) : "") + value;
															cursor += extended ? 4 : 2;
															if (pendingFlush && extended)
																break;
															styleTagOpen = value != 0;
															canvas.addLine(token, null, color, state);
															break;
														}
														catch (Exception exception)
														{
														}
													}
													valid = false;
													break;

												case '0':
												case '1':
												case '2':
												case '3':
												case '4':
												case '5':
												case '6':
												case '7':
												case '8':
												case '9':
												{
													int number = 0;
													int digitEnd = cursor;
													for (char digit = text.charAt(digitEnd); digit >= '0'
															&& digit <= '9'; digit = text.charAt(digitEnd))
													{
														number = number * 10 + (digit - 48);
														digitEnd++;
													}
													if (number >= 1 && number <= (pendingFlush ? 30 : 300))
													{
														size = number;
														cursor = digitEnd - 1;
														break;
													}
													valid = false;
													break;
												}

												case '>':
												{
													int close = cursor;
													do
														close = text.indexOf('<', close + 1);
													while (isEscaped(text, close));
													if (close >= 0 && close < end)
													{
														String tag = text.substring(cursor + 1, close);
														if (console != null)
														{
															String lower = tag.toLowerCase();
															if (lower.equals(StringTable.lookup(32013)))
															{
																canvas.clearLinks();
															}
															else if (!lower.startsWith(StringTable.lookup(32016))
																	&& (lower.endsWith(StringTable.lookup(4406))
																	|| lower.endsWith(StringTable.lookup(18422))
																	|| lower.endsWith(StringTable.lookup(17601))
																	|| lower.endsWith(StringTable.lookup(5292))))
															{
																String[] parts = splitOn(tag, '|', false);
																String prefix = StringTable.lookup(1174);
																if (parts[0].startsWith(StringTable.lookup(5297)))
																	prefix = "";
																String link = prefix + parts[0];
																if (parts[1] != null)
																{
																	link = link + StringTable.lookup(10239) + prefix + parts[1];
																	if (parts[1].indexOf(StringTable.lookup(32018)) >= 0)
																		console.prefetch(prefix + parts[1], (Component) canvas);
																}
																canvas.addLine(link, captionFont, null, defaultStyle, state);
															}
															else if (lower.endsWith(StringTable.lookup(32029))
																	|| lower.endsWith(StringTable.lookup(32033)))
															{
																try
																{
																	if (!pendingFlush)
																	{
																		if (tag.startsWith(StringTable.lookup(32038)))
																			console.stopAllAudio();
																		else
																			console.getSound(tag).play();
																	}
																}
																catch (Exception exception)
																{
																	AppletHost.logWarning(StringTable.lookup(32041) + tag
																			+ StringTable.lookup(1894) + exception);
																}
															}
															else if (lower.equals(StringTable.lookup(28242)))
															{
																canvas.addLine(tagImageLink, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(28250)))
															{
																canvas.addLine(tagPlain, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32000)))
															{
																canvas.addLine(tagSpacer, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32074)))
															{
																canvas.addLine(tagDivider, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32082)))
															{
																if (!pendingFlush)
																	finishFlag = false;
															}
															else if ((lower.startsWith(StringTable.lookup(32090))
																	|| lower.startsWith(StringTable.lookup(32105))) && !pendingFlush)
															{
																StringTokenizer tokenizer = new StringTokenizer(tag.substring(1),
																		StringTable.lookup(10239));
																try
																{
																	tokenizer.nextToken();
																	String name = tokenizer.nextToken();
																	String action = tokenizer.nextToken();
																	String image = tokenizer.nextToken();
																	String hoverImage = tokenizer.nextToken();
																	int x = Integer.parseInt(tokenizer.nextToken());
																	int y = Integer.parseInt(tokenizer.nextToken());
																	int width = Integer.parseInt(tokenizer.nextToken());
																	int height = Integer.parseInt(tokenizer.nextToken());
																	int offsetX = Integer.parseInt(tokenizer.nextToken());
																	int offsetY = Integer.parseInt(tokenizer.nextToken());
																	String caption = tokenizer.nextToken();
																	String captionFont = null;
																	Color foreground = null;
																	Color background = null;
																	int textStyle = 0;
																	int textSize = 0;
																	int border = 0;
																	if (tokenizer.hasMoreTokens())
																	{
																		captionFont = tokenizer.nextToken();
																		foreground = parseColor(tokenizer.nextToken());
																		background = parseColor(tokenizer.nextToken());
																		textStyle = Integer.parseInt(tokenizer.nextToken());
																		textSize = Integer.parseInt(tokenizer.nextToken());
																		border = Integer.parseInt(tokenizer.nextToken());
																	}
																	initHint(name, action, image, hoverImage, x, y,
																			width, height, offsetX, offsetY, caption,
																			captionFont, foreground, background, textStyle,
																			textSize, border);
																}
																catch (Exception exception)
																{
																	exception.printStackTrace();
																}
															}
															else if (lower.startsWith(StringTable.lookup(32119)) && !pendingFlush)
															{
																String spec = lower.substring(StringTable.lookup(32119).length());
																boolean activate = spec.startsWith(StringTable.lookup(11004));
																if (activate)
																	spec = spec.substring(1);
																NamedTable namedtable = parseTable(spec, false, 1);
																String keyText = namedtable.parts[0];
																short styleKey = nextFreeKey();
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) styleKey;
																defaultStyle = styleKey;
																canvas.addConfig(key, styleKey, namedtable.table);
																canvas.addLine(ACTION_KEY, captionFont, colorFromRgb(key), state);
																if (activate)
																	canvas.primary.selectIfAllowed(key, styleKey, true);
															}
															else if (lower.startsWith(StringTable.lookup(32129)))
															{
																NamedTable namedtable = parseTable(
																		tag.substring(StringTable.lookup(32129).length()), false, 2);
																String keyText = namedtable.parts[0];
																String label = "";
																if (namedtable.parts.length > 1)
																	label = decode(namedtable.parts[1]);
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) nextFreeKey();
																canvas.addField(key, label, size, namedtable.table, color);
																canvas.addLine(FOCUS_KEY, createFont(fontName, bold, italic, size),
																		colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32141)))
															{
																NamedTable namedtable = parseTable(tag.substring(
																		StringTable.lookup(32141).length(), tag.length() - 1), true, 2);
																int listType = Integer.parseInt(decode(namedtable.parts[0]));
																String keyText = namedtable.parts[1];
																PopupList popuplist = PopupList.create(listType, namedtable.table, this,
																		createFont(fontName, bold, italic, size));
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.componentsByIndex.put(new Integer(key), popuplist);
																canvas.addLine(WIDGET_KEY, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32150)))
															{
																NamedTable namedtable = parseTable(
																		tag.substring(StringTable.lookup(32150).length()), true, 2);
																String label = decode(namedtable.parts[0]);
																String keyText = namedtable.parts[1];
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.createComponent(key, label, font, namedtable.table);
																canvas.addLine(CONTROL_KEY, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32159)))
															{
																String spec = tag.substring(StringTable.lookup(32159).length());
																Hashtable properties = AppletHost.parseProperties(StringTable.lookup(2510)
																		+ spec + StringTable.lookup(2510));
																Integer integer = (Integer) properties.get(StringTable.lookup(24608));
																int key = integer != null && integer.intValue() > 0
																		? integer.intValue() : (int) nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.createNestedPanel(key, font, properties);
																canvas.addLine(tagBox, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32168)))
															{
																String spec = tag.substring(StringTable.lookup(32168).length());
																Hashtable params = AppletHost.parseKeyValueMap(StringTable.lookup(10239)
																		+ spec + StringTable.lookup(10239), '|', '=');
																Font font = createFont(fontName, bold, italic, size);
																ScrollingText scrollingtext = new ScrollingText(console, canvas, font, color,
																		resolveFlag((hintFlags & 1) != 0));
																scrollingtext.load(params);
																ScrollingText.Segment[] segments = scrollingtext.createSegments();
																for (int index = 0; index < segments.length; index++)
																{
																	short key = nextFreeKey();
																	canvas.componentsByIndex.put(new Integer(key), segments[index]);
																	canvas.addLine(tagButtonLink, font, colorFromRgb(key), state);
																}
															}
															else if (lower.startsWith(StringTable.lookup(32180)))
															{
																String arg = lower.substring(StringTable.lookup(32180).length());
																Color barColor = color;
																int percent = AppletHost.parseIntOrDefault(arg, -1);
																String marker;
																if (percent < 0)
																{
																	marker = tagImage;
																	short key = allocKey(arg);
																	EmptyItem item = new EmptyItem();
																	canvas.componentsByIndex.put((int) key, item);
																	barColor = colorFromRgb(key);
																}
																else if (percent <= 25)
																	marker = quarterScaleTag;
																else if (percent <= 50)
																	marker = halfScaleTag;
																else if (percent <= 75)
																	marker = tagHighBar;
																else
																	marker = tagTrailing;
																canvas.addLine(marker, captionFont, barColor, state);
															}
															else if (lower.startsWith(StringTable.lookup(32196)))
															{
																fontName = lower.substring(StringTable.lookup(32196).length());
															}
															else if (lower.startsWith(StringTable.lookup(32203)))
															{
																if (lower.substring(StringTable.lookup(32203).length())
																		.startsWith(StringTable.lookup(18615)))
																	canvas.addLine(tagItalicAction, captionFont, color, state);
																else
																	canvas.addLine(tagBoldAction, captionFont, color, state);
															}
															else if (lower.startsWith(StringTable.lookup(32224)))
															{
																try
																{
																	BlockRenderer blockrenderer = BlockRenderer.parse(tag
																			.substring(StringTable.lookup(32224).length()));
																	setRenderer(new BoundsPainter(blockrenderer, null, canvas));
																	canvas.repaint();
																}
																catch (Exception exception)
																{
																	exception.printStackTrace();
																}
															}
															else if (lower.startsWith(StringTable.lookup(32245)))
															{
																try
																{
																	setActiveBlock(BlockRenderer.parse(tag
																			.substring(StringTable.lookup(32245).length())));
																	canvas.repaint();
																}
																catch (Exception exception)
																{
																	exception.printStackTrace();
																}
															}
															else if (lower.startsWith(StringTable.lookup(32266)))
															{
																try
																{
																	String spec = tag.substring(StringTable.lookup(32266).length());
																	if (!spec.startsWith(StringTable.lookup(10239)))
																		spec = StringTable.lookup(32275) + spec;
																	CommandDialog commanddialog = contextRef instanceof CommandDialog
																			? (CommandDialog) contextRef : null;
																	ListPanel listpanel = commanddialog == null ? null
																			: commanddialog.getStyle();
																	Hashtable params = AppletHost.parseKeyValueMap(spec
																			+ StringTable.lookup(10239), '|', ':');
																	if (StringTable.lookup(32278).equals(params.get(StringTable.lookup(4045))))
																	{
																		addEffect(new AnimatedBackdrop(console, params));
																	}
																	else if (StringTable.lookup(32287).equals(params.get(StringTable.lookup(4045))))
																	{
																		addEffect(new SkyBanner(console, params));
																	}
																	else if (StringTable.lookup(32293).equals(params.get(StringTable.lookup(4045))))
																	{
																		addEffect(new HintBubble(console, params));
																	}
																	else
																	{
																		HotspotAction action = new SplashAnimation(console, listpanel, params);
																		pageCache.put(new Integer(action.key()), action);
																		canvas.addLine(tagGrid, captionFont, colorFromRgb(action.key()), state);
																	}
																}
																catch (Exception exception)
																{
																	exception.printStackTrace();
																}
															}
															else if (lower.startsWith(StringTable.lookup(32305)))
															{
																canvas.addLine(markerBlank, captionFont, color, state);
															}
															else if (lower.startsWith(StringTable.lookup(32321)))
															{
																canvas.addLine(markerStart, captionFont, color, state);
															}
															else if (lower.startsWith(StringTable.lookup(32335)))
															{
																decor = null;
															}
															else if (lower.startsWith(StringTable.lookup(32351)))
															{
																decor = BlockRenderer.parse(tag.substring(StringTable.lookup(32351).length()));
															}
															else if (lower.startsWith(StringTable.lookup(32364)))
															{
																canvas.addLine(tag.substring(StringTable.lookup(32364).length()),
																		captionFont, blackColor, state);
															}
															else if (lower.startsWith(StringTable.lookup(32380)))
															{
																canvas.addLine(markerEnd, captionFont, color, state);
															}
															else if (lower.startsWith(StringTable.lookup(32394)) && !pendingFlush)
															{
																canvas.addMark(lower.substring(StringTable.lookup(32394).length()));
															}
															else if (lower.startsWith(StringTable.lookup(32406)) && !pendingFlush)
															{
																canvas.addAnchor(lower.substring(StringTable.lookup(32406).length()));
															}
															else if (lower.equals(StringTable.lookup(32416)))
															{
																canvas.addLine(tagEmpty, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32425)))
															{
																canvas.addLine(bundleKey, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32433)))
															{
																canvas.addLine(tagExtra, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32442)))
															{
																canvas.addLine(tagNextAction, captionFont, Color.black, state);
															}
															else if (lower.startsWith(StringTable.lookup(32453)))
															{
																canvas.addLine(lower, null, null, state);
															}
															else if (lower.equals(StringTable.lookup(32460)))
															{
																canvas.addLine(tagHelpAction, captionFont, Color.black, state);
															}
															else if (lower.startsWith(StringTable.lookup(32471)))
															{
																canvas.addLine(closeTag, captionFont, Color.black, state);
															}
															else if (lower.startsWith(StringTable.lookup(32476)))
															{
																canvas.addLine(openTag, captionFont, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32481)))
															{
																hintFlags ^= 1;
															}
															else if (lower.equals(StringTable.lookup(32494)))
															{
																hintFlags |= 1;
															}
															else if (lower.equals(StringTable.lookup(32508)))
															{
																clearFlagBit();
															}
															else if (lower.equals(StringTable.lookup(32522))
																	|| lower.equals(StringTable.lookup(32530)))
															{
																canvas.altMode = false;
															}
															else if (lower.equals(StringTable.lookup(32542))
																	|| lower.equals(StringTable.lookup(32550)))
															{
																canvas.altMode = true;
															}
															else if (lower.equals(StringTable.lookup(32562))
																	|| lower.equals(StringTable.lookup(32572)))
															{
																scrollEnabled = false;
															}
															else if (lower.equals(StringTable.lookup(32585))
																	|| lower.equals(StringTable.lookup(32595)))
															{
																scrollEnabled = true;
															}
															else if (lower.equals(StringTable.lookup(32608)))
															{
																centered = false;
															}
															else if (lower.equals(StringTable.lookup(32617)))
															{
																centered = true;
															}
															else if (lower.startsWith(StringTable.lookup(32626)))
															{
																try
																{
																	setScaleMode(Integer.parseInt(lower.substring(StringTable.lookup(32626).length())));
																}
																catch (Exception exception)
																{
																}
															}
															else if (lower.startsWith(StringTable.lookup(32643)))
															{
																console.attach(tag.substring(StringTable.lookup(32643).length()), this, "", "");
															}
															else if (lower.startsWith(StringTable.lookup(32657)))
															{
																canvas.addLine(tagEnd, null, null, state);
															}
															else if (lower.startsWith(StringTable.lookup(32669)))
															{
																extraFlags |= 2;
																int count = 1;
																int separator = lower.indexOf(StringTable.lookup(10239));
																if (separator > 0)
																{
																	try
																	{
																		count = Math.max(count, Integer.parseInt(lower.substring(separator + 1,
																				lower.length() - 1)));
																	}
																	catch (Exception exception)
																	{
																	}
																}
																canvas.addLine(tagCounter, createFont(fontName, bold, italic, size),
																		colorFromRgb(count), state);
															}
															else if (lower.equals(StringTable.lookup(32682)))
															{
																canvas.addLine(colorMarker, null, color, state);
															}
															else if (lower.equals(sharedLabel))
															{
																canvas.addLine(tagClose, null, null, state);
															}
															else if (lower.startsWith(StringTable.lookup(32699)))
															{
																// the value runs up to the next occurrence of the same tag
																String rest = tag.substring(StringTable.lookup(32699).length());
																String paramName = rest.substring(0, rest.indexOf('}'));
																int valueStart = cursor + tag.length() + 2;
																boolean prependMarker = !text.substring(cursor + 1, valueStart + 1)
																		.endsWith(StringTable.lookup(7437));
																int valueEnd = text.indexOf(tag, valueStart + 1);
																String value = text.substring(valueStart + (prependMarker ? 0 : 1),
																		valueEnd - 1);
																if (prependMarker)
																	value = StringTable.lookup(7437) + value;
																if (text.charAt(valueEnd - 2) == '\u00B0')
																	value = value.substring(0, value.length() - 1);
																putParam(paramName, value);
																end = valueEnd + tag.length() + 1;
																valid = false;
															}
															else if (!lower.startsWith(StringTable.lookup(32016)))
															{
																if (lower.equals(StringTable.lookup(32712)) && !pendingFlush)
																{
																	defaultStyle = 0;
																}
																else if (!lower.startsWith(StringTable.lookup(32722)))
																{
																	String prefix = "";
																	if (tag.length() >= 2 && tag.charAt(0) == '_')
																	{
																		prefix = tag.substring(0, 2);
																		tag = tag.substring(2);
																	}
																	String[] parts = splitOn(tag, '|', true);
																	if (parts[1] == null)
																	{
																		parts[1] = parts[0];
																		parts[0] = StringTable.lookup(32724);
																	}
																	String label = parts[0];
																	String actions = "";
																	String[] remaining = new String[2];
																	remaining[1] = parts[1];
																	while (remaining[1] != null)
																	{
																		if (remaining[0] != null)
																			actions = actions.concat(StringTable.lookup(10239));
																		remaining = splitOn(remaining[1], '|', true);
																		String action = remaining[0];
																		int quote = -1;
																		// unescaped quotes stand for the label
																		do
																		{
																			quote = action.indexOf('"', quote + 1);
																			if (quote >= 0 && !isEscaped(action, quote))
																			{
																				action = action.substring(0, quote) + label
																						+ action.substring(quote + 1);
																				quote += label.length() - 1;
																			}
																		}
																		while (quote >= 0);
																		actions = actions.concat(action);
																	}
																	short spacing = defaultStyle;
																	String[] words = new String[2];
																	words[1] = parts[0];
																	while (words[1] != null)
																	{
																		words = splitOn(words[1], ' ', true);
																		words[0] = decode(words[0]);
																		canvas.addLine("\u657A" + prefix + stripChars(words[0])
																				+ (words[1] != null ? StringTable.lookup(2299) : "")
																				+ '\u657A' + actions,
																				createFont(fontName, bold, italic, size), color, spacing, state);
																	}
																}
															}
														}
														cursor = close;
														break;
													}
													valid = false;
													break;
												}

												case 'B':
												case 'G':
												case 'R':
													if (cursor + 1 < end && text.charAt(cursor + 1) == code)
													{
														cursor++;
														color = colorByCode(code == 'R' ? firstLabel
																: code == 'G' ? secondLabel
																: code == 'B' ? thirdLabel : String.valueOf(code));
														break;
													}
													// fall through
												case 'A':
												case 'C':
												case 'D':
												case 'E':
												case 'K':
												case 'L':
												case 'M':
												case 'N':
												case 'O':
												case 'P':
												case 'W':
												case 'Y':
													color = colorByCode(String.valueOf(code));
													break;

												case '[':
												{
													int bracketEnd = text.indexOf(']', cursor + 1);
													if (bracketEnd >= 0 && bracketEnd < end)
													{
														Color custom = parseColor(text.substring(cursor + 1, bracketEnd));
														if (custom != null)
														{
															cursor = bracketEnd;
															color = custom;
															break;
														}
													}
													valid = false;
													break;
												}

												case 'b':
													bold = 0;
													break;

												case 'i':
													italic = 0;
													break;

												case 'm':
													break;

												case 'p':
													bold = 0;
													italic = 0;
													clearFlagBit();
													break;

												case 'r':
													color = baseColor;
													size = fontSize;
													break;

												default:
													valid = false;
													break;
											}
										}
										pos = end;
										if (resetAfter)
										{
											fontName = StringTable.lookup(1047);
											bold = 0;
											italic = 0;
											size = fontSize;
											color = baseColor;
											hintFlags = 0;
										}
										break;
									}
									default:
										break;
								}
								break;

							case '#':
								if (buffer.length() > 0)
									canvas.addLine(stripChars(buffer.toString()),
											createFont(fontName, bold, italic, size), color, (short) 0, state);
								buffer = new StringBuffer(20);
								canvas.newline();
								break;

							case '\\':
								if (++pos < length)
									buffer.append(text.charAt(pos));
								break;

							default:
							{
								if (buffer.length() == 1 && buffer.charAt(0) == ' ')
								{
									canvas.addLine(StringTable.lookup(2299),
											createFont(fontName, bold, italic, size), color, state);
									buffer = new StringBuffer(20);
								}
								buffer.append(ch);
								break;
							}
						}
					}

					if (buffer.length() > 0)
						canvas.addLine(stripChars(buffer.toString()),
								createFont(fontName, bold, italic, size), color, (short) 0, state);
					if (styleTagOpen)
						canvas.addLine(StringTable.lookup(32010), null,
								baseColor, state);
					if (flushAfter)
						flushLine();
				}
				catch (Exception exception)
				{
					AppletHost.logWarning(StringTable.lookup(32739) + exception);
					exception.printStackTrace();
				}
			}
			canvas.setAutoFlush(finishFlag);
			queuing = false;
			canvas.repaint();
		}
	}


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
        this.canvas.addLine("", captionFont, this.baseColor, new int[]{1});
        this.canvas.relayoutAll(true);
        setLastIndex(-1);
        this.canvas.relayoutAll(true);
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
        setActive(this.canvas.isFocusOwner());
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
        if (this.linkEnabled && this.linkUrl != null) this.canvas.setCursor(this.handCursor);
        updateMouse(event);
        setHovered(true);
        AppletHost.hoverTracker.monitor.enter(this.canvas);
        if (this.pendingTip != null) this.console.tooltips.show(null, this.pendingTip, this, null, null, null);
    }

    public void setHovered(boolean flag) {
        this.hovered = flag;
        if (this.accentColor != null) {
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
            byte byte0 = markerBytes[(l1 << 3) / i1];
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

    private final NamedTable parseTable(String s, boolean flag, int k) {
        String[] Strings = AppletHost.splitStringEscaped(s, '|', true);
        Hashtable hashtable = new Hashtable();
        for (int l = k; l < Strings.length - 1; l += 2) if (flag) hashtable.put(Strings[l], decode(Strings[l + 1]));
        else hashtable.put(Strings[l], Strings[l + 1]);
        return new NamedTable(Strings, hashtable);
    }

    public void setEntryCounter(int i) {
        this.entryCounter = i;
    }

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
        for (word0 = nextKey++; canvas.isSet(word0); word0 = nextKey++) ;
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
        renderMarkup(s1 + msg + s2, false, false);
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
                    Object obj1 = ((ComponentLayer.RowLayout) obj).handlersById.remove(propertychangeevent.getNewValue());
                    if (obj1 != null && !((ComponentLayer.RowLayout) obj).handlersById.containsValue(obj1)) ((ComponentLayer.RowLayout) obj).elementsById.remove(obj1);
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
        flagCe = flag;
    }

}
