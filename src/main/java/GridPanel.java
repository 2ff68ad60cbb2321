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
    private static final Object closeTagName = StringTable.lookup(-32680);

    public ScrollBarHandle model = null;
    public ComponentLayer canvas = null; // main canvas of the panel
    private CachedImage currentElement = null;

    private FireEffect fireEffect;

    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private int hintMode = 0;

    private CachedImage hintImage = null;

    private CachedImage hintHoverImage = null;

    private String hintImageName = null;

    private String hintHoverImageName = null;

    private boolean hintShown = false;

    private Rectangle hintBounds = null;

    private Rectangle hintPaintedBounds = null;

    private boolean hintImageDrawn = false;

    private boolean hintHoverImageDrawn = false;

    private String hintLink = null;

    private short hintGroup = -1;

    public Color hintFlashColor = null;
    public int gap = 0;

    
    private String hintText;
    private Color hintTextColor;
    private int hintTextSize;
    private int hintOffsetX;
    private int hintOffsetY;

    private Color defaultShadowColor = new Color(192, 192, 192);

    private Color shadowColor = defaultShadowColor;
    private Color accentColor;
    private Color strictColor;
    public Color highlightColor = null;

    public Color background = Color.white;
    private Color selectionColor = new Color(49, 106, 197);
    private Color foreground = Color.white;
    private Color boxBorderColor = new Color(28, 81, 128);
    private Color checkColor = new Color(33, 161, 33);
    private Color boxFillColor = new Color(210, 210, 210);
    private Color boxFillEndColor = new Color(255, 255, 255);

    private int focusIndex = -1;

    public String firstLabel = StringTable.lookup(11256);
    public String secondLabel = StringTable.lookup(11258);
    public String thirdLabel = StringTable.lookup(11260);

    private int opacity = 0;

    private Color underlineColor = null;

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

    public final static String selectionStartMark = new StringBuilder().append('\0').append('\uE100').toString();
    public final static String selectionEndMark = new StringBuilder().append('\0').append('\uE199').toString();
    public final static String caretMark = new StringBuilder().append('\0').append('\uE150').toString();

    public final static String tagEnd = blankString();
    public final static String tagCounter = blankString();

    private Color textSelectionColor = Color.blue;

    private AppletHost console = null;

    private Frame frame = null;

    private ManagedView contextRef;
    public Component focusComponent = null;

    private Object eventSource = this;

    private ActionListener actionListener;

    private ActionListener panelClickListener;

    private ActionEvent activeEvent;

    private ActionEvent inactiveEvent;

    private Object lock = new Object();

    public boolean linkEnabled = false;

    private int prefWidth = -1;

    private int prefHeight = -1;

    private int sizeHint = -1; // the window's mode, kept until the window saves its state

    private boolean pinned = false;

    private boolean panelShown = false;
    private boolean suspended = false;
    private long timestamp;
    private boolean active = true;

    private boolean interactionDisabled = false;
    private boolean growBuffers = false;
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

    private Hashtable effects = new Hashtable();

    private Hashtable frontCache;
    private Hashtable backCache;

    private Vector regions;
    private Vector hits;
    private Hashtable groups;

    private int[] prevHitIndex;

    private int[] hitIndex;

    private boolean frozen = false;

    private boolean pendingFlush;

    private boolean disabled; // restricted markup: no sounds, widgets, images or big fonts; clicks ignored

    private boolean extraPadding = false;

    private boolean strict;

    private String tipId;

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
    private boolean directDrawContent;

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

    private StringLocalizer localizer;

    private Boolean enabledFlag = null;

    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    private DialogHandler viewModel;

    final private static byte[] shadowShades = {41,51,61,67,72,77,82,87};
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
				int percent = g.getPercent();
				if (percent >= 0) {
					Integer key = layer.idOf(g.getDescription());
					if (key != null) {
						EmptyItem item = layer.itemAt(key.intValue());
						if (item != null) {
							item.fraction = layer.isSet(g.getBit()) ? percent / 100.0f : -1.0f;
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

    public GridPanel(AppletHost applet, int width, int height, boolean disabled, boolean growBuffers, boolean pinned) {
        this(applet, width, height, disabled, growBuffers, pinned, true);
    }

    public GridPanel(AppletHost applet, int width, int height, boolean disabled, boolean growBuffers, boolean pinned, boolean nativeScroll) {
        this(applet, width, height, disabled, growBuffers, pinned, null, nativeScroll);
    }
    public GridPanel(AppletHost applet, int width, int height, boolean disabled, boolean growBuffers, boolean pinned, String tip) {
        this(applet, width, height, disabled, growBuffers, pinned, tip, null, null);
    }
    
    public GridPanel(AppletHost applet, int width, int height, boolean disabled, boolean growBuffers, boolean pinned, String tip, boolean nativeScroll) {
        this(applet, width, height, disabled, growBuffers, pinned, tip, null, null, nativeScroll);
    }
    
    public GridPanel(AppletHost applet, int width, int height, boolean disabled, boolean growBuffers, boolean pinned, String tip,
            ComponentHolder emptyItem, ComponentHolder currentStyle) {
        this(applet, width, height, disabled, growBuffers, pinned, tip, emptyItem, currentStyle, true);
    }
    
    public GridPanel(AppletHost console, int width, int height, boolean disabled, boolean growBuffers, boolean pinned, String tipId, ComponentHolder emptyItem, ComponentHolder currentStyle, boolean nativeScroll) {
        super(new BorderLayout());

        new ZoomListener(this);
        this.tipId = tipId;
        this.interactionDisabled = disabled;
        active = !disabled;
        this.growBuffers = growBuffers;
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
        model = nativeScroll ? new ScrollBarWrapper() : new JScrollBarWrapper();
        model.setUnitIncrement(15);
        model.setBlockIncrement(1);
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

    public void setDisabledFlag(boolean flag) {
        disabled = flag;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
        dirty = true;
        canvas.repaint();
    }

    public void setActiveFor(Object source) {
        setStrict(source == activeEvent || source == inactiveEvent);
    }

    public void resetBorderFlags() {
        borderFlags = 0;
    }

    public void addEffect(Effect effect) {
        if (!effects.containsKey(effect)) {
            effects.put(effect, effect);
            canvas.repaint();
        }
    }

    public Hashtable getEffects() {
        return effects;
    }

    public void setBorderFlags(boolean borderA, boolean borderB, boolean borderC, boolean borderD) {
        borderFlags = (borderA ? 1 : 0) | (borderB ? (1 << 1) : 0) | (borderC ? (1 << 2) : 0) | (borderD ? (1 << 3) : 0);
    }

    public void setEffectState(boolean enable, boolean fade) {
        if (enable ^ fireEffect != null) {
            toggleEffect(fade);
        }
    }

    public void toggleEffect(boolean fade) {
        if (fireEffect == null) {
            fireEffect = new FireEffect(300, fade);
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
        model.setVisible(show);
        AppletHost.validateComponent(this);
    }

    public void updateScrollMode() {
        model.setEnabled(canvas.getContentHeight() > getHeight());
    }

    public void setListeners(ActionListener listener, ActionEvent active, ActionEvent inactive) {
        panelClickListener = listener;
        activeEvent = active;
        inactiveEvent = inactive;
    }

    public void setAccentColors(Color accent, Color shadow) {
        this.accentColor = accent;
        strictColor = shadow;
    }

    public void setDrawFlags(boolean directDraw, boolean drawContent) {
        this.directDraw = directDraw;
        directDrawContent = drawContent;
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
            color = strictColor;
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
        String first = "", second;
        while ((index = string.indexOf(oldString, index + offset)) != -1) {
            first = "";
            if (index != 0) {
                first = string.substring(0, index);
            }
            second = "";
            if (index != string.length() - 1) {
                second = string.substring(index + oldString.length());
            }
            string = new StringBuilder(first.length() + replaceString.length() + second.length())
                       .append(first).append(replaceString).append(second).toString();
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
    public static boolean isEscaped(String text, int index) {
        return index > 0 && index < text.length() && text.charAt(index - 1) == '\\' ? !isEscaped(text, index - 1) : false;
    }

    // text from inside a markup tag: each escaped character stands for itself
    public static String unescape(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) != '\\' || isEscaped(text, i))
                buffer.append(text.charAt(i));
        return buffer.toString();
    }

    // runs of spaces become one space; no space at either end
    public static String normalizeSpaces(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ' || buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != ' ')
                buffer.append(c);
        }
        return buffer.toString().trim();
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

    public static String insertAt(String text, String toInsert, int position) {
        return new StringBuilder(text.length() + String.valueOf(toInsert).length()).append(text.substring(0, position)).append(toInsert).append(text.substring(position)).toString();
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
        canvas.initLayers();
        model.setValue(0);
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

    public boolean hasHintImage() {
        return hintImage != null;
    }

    public boolean loadImages() {
        if (hintImageName != null) {
            hintImage = console.getImage(new StringBuilder(StringTable.lookup(1174)).append(hintImageName).toString());
            hintHoverImage = console.getImage(StringTable.lookup(1174) + hintHoverImageName);
            if (hintImage != null && hintHoverImage != null && -1234 != (hintImage.getWidth(null) + hintHoverImage.getWidth(null))) {
                return true;
            }
        }
        return false;
    }

    public void beginFlashIfNew() {
        if (!hintShown && hintImageName != null) {
            hintShown = true;
            dirty = true;
            startFlash(hintFlashColor, false);
            canvas.repaint();
        }
    }

    public void appendEntry(Vector vector, int[] indices) {
        if (hintShown && hintPaintedBounds != null) {
            indices[vector.size()] = hintGroup & 65535;
            vector.addElement(hintPaintedBounds);
        }
    }

    public void reset() {
        hintShown = false;
        hintImageName = hintHoverImageName = null;
        hintImage = hintHoverImage = null;
        hintGroup = -1;
        hintText = null;
        hintMode = 0;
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
	public void initHint(String darkTextImage, String darkTextHoverImage, String lightTextImage, String lightTextHoverImage, int x, int y, int width, int height,
						 int showDelay, int hideDelay, String link, String caption, Color darkTextCaptionColor, Color lightTextCaptionColor,
						 int textSize, int offsetX, int offsetY) {
		if (hintImageName == null) {
			boolean dark = sumChannels(baseColor) < 200;
			this.hintImageName = dark ? darkTextImage : lightTextImage;
			this.hintHoverImageName = dark ? darkTextHoverImage : lightTextHoverImage;
			hintFlashColor = dark ? Color.white : Color.black;
			this.hintLink = link;
			gap = 0;
			hintImageDrawn = false;
			hintHoverImageDrawn = false;
			hintBounds = new Rectangle(x, y, width, height);
			hintGroup = canvas.acquire();
			showAt = System.currentTimeMillis() + (showDelay * 1000);
			hideAt = showAt + 750L + (hideDelay * 1000);
			this.hintText = caption;
			hintTextColor = dark ? darkTextCaptionColor : lightTextCaptionColor;
			this.hintTextSize = textSize;
			this.hintOffsetX = offsetX;
			this.hintOffsetY = offsetY;
			hintMode = caption != null && caption.length() != 0 ? 1 : 0;
			console.scheduleHint(this);
		}
	}

	/** Sets the element and color mode without text. */
	public Color colorFor(CachedImage item, int mode) {
		return colorFromText(null, item, mode);
	}

	/** Retrieves the current text. */
	public String getCurrentText() {
		return currentText == null ? StringTable.lookup(2396) : currentText;
	}

	public void setHighlight(Color highlight, Color shadow) {
		this.highlightColor = highlight;
		setShadowColor(shadow);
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

	/** A window that loses the focus keeps nothing hovered. */
	public void onFocusLost() {
		mouseExited(null);
	}

	/** This method is called when the mouse leaves the component. */
	public void mouseExited(MouseEvent e) {
		setHovered(false);
		resetPointer();
		if(tipId != null) { console.appListener.hideTip(tipId); }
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
				console.focusComponent(frame);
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
		int cursorType = 0;
		Rectangle hoveredRegion = null;
		try {
			for(int c = 0; c < regions.size(); c++) {
				Rectangle hit = (Rectangle)regions.elementAt(c);
				if(hit.inside(mouseX, mouseY)) {
					int hitRow = prevHitIndex[c];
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
							cursorIndex = clickHit.getCursorType();
						}
					}
					cursorType = cursorIndex != -1 ?
						cursorIndex :
						Cursor.HAND_CURSOR
					;
					if(cursorCloseAll) {
						regionIndex.clear(); hoveredRegion = null;
						rowIndex = 0;
					} else {
						regionIndex.add(new Integer(hitRow));
						rowIndex = hitRow;
						hoveredRegion = hit;
					}
				}
			}
		} catch(ArrayIndexOutOfBoundsException ex) { }
		final boolean changed =
				canvas != null &&
						!sameSet(
								canvas.dirtyKeys,
								regionIndex
						);

		if(changed || (regionIndex.isEmpty() && activeId != null)) {
			if(activeId != null) { console.appListener.hideTip(activeId); activeId = null;}
			if(!regionIndex.isEmpty()) {
				if(hoveredRegion instanceof ClickableArea) {
					ClickableArea clickHit = (ClickableArea) hoveredRegion;
					if(clickHit.isEditable()) {
						String data
								= null
								;
						if(
								(data = extractTipText(clickHit.getLabel())) != null
								) {
							activeId = data + '|' + hashCode() + '|' + rowIndex;
							Rectangle region = unionRegions(hoveredRegion, rowIndex);
							ComponentHolder holder
									= emptyItem != null ?
									emptyItem :
									frame instanceof ComponentHolder ?
											(ComponentHolder) frame :
											null
							;
							if(holder != null) {
								int row = clickHit.getRow();
								if(row >= 0) { canvas.primary.setFlag(row, 2, true); }
								console.appListener.showTip(
												data, activeId, this,
												holder,
												region, getTipTitle()
								);
							}
						}
					}
				}
			}
		}
		if(changed || forceRefresh) {
			try {
				Cursor c
						= Cursor.getPredefinedCursor(cursorType);
				canvas.setCursor(c);
			} catch(Exception ex) { ex.printStackTrace(); }
			if(isSelected(hintGroup) || rowIndex == hintGroup) {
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
				String tip
						= parseTipPrefix(pieces[1]);
				if(tip == null && pieces.length >= 3) {
					tip = parseTipPrefix(pieces[2]);
				}
				return tip;
			}
		}
		return null;
	}

	private final String parseTipPrefix(String text) {
		if(text != null && text.startsWith(StringTable.lookup(9176))) {
			return unescape(
					text.substring(3)
			);
		}
		if(text != null && text.startsWith(StringTable.lookup(23692))) {
			String tip = text.substring(4);
			int index = tip.indexOf(':');
			if(index > -1) { tip = tip.substring(0, index); }
			return unescape(tip);
		}
		if(text != null && text.startsWith(StringTable.lookup(-32728))) {
			return unescape(text.substring(6));
		}
		return null;
	}

	private final Rectangle toAbsolute(Rectangle a) {
		Rectangle origin = getBounds();
		Rectangle result = new Rectangle();
		result.x = a.x + origin.x;
		result.y = a.y + origin.y;
		result.width = a.width;
		result.height = a.height;
		return result;
	}

	public void mouseMoved(MouseEvent e) {
		updateMouse(e);
		if(tipId != null) {
			console.appListener.showTip(null, tipId, this, null, null, null);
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
		canvas.primary.setAutoFlush(true);
	}
	/** Called when a key is pressed; scrolls unless a field takes the key. */
	public void keyPressed(KeyEvent e) {
		if(!dispatchKey(e)) {
			int pos = canvas.getScrollOffset();
			int inc = model.getVisibleAmount();
			int bl = model.getMaximum();
			switch(e.getKeyCode()) {
				case KeyEvent.VK_UP:		 { pos -= 18; flag3 =false; break; }
				case KeyEvent.VK_DOWN:		 { pos += 18; flag3 =false; break; }
				case KeyEvent.VK_PAGE_UP:	 { pos -= inc; flag3 = false; break; }
				case KeyEvent.VK_PAGE_DOWN:  { pos += inc; flag3 = false; break; }
			}
			if(pos < 0) pos = 0;
			if(pos > bl - inc) pos = bl - inc;
			model.setValue(pos);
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
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
				&& !e.isAltDown() && !e.isControlDown()) {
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
		int value = this.model.getVisibleAmount();
		int min = this.model.getValue();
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
		this.model.setBlockIncrement(model.getVisibleAmount());
		if(nmin != height - hardBoundedHeight && hardBoundedHeight <= height) {
			setActiveFlag(false);
		} else {
			setActiveFlag(true);
		}
	}

	/** This method is called when the Adjustment slider is moved. */
	public void adjustmentValueChanged(final AdjustmentEvent e) {
		scrollAdjusted = true;
		scrollTo(model.getValue());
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
		if(offset >= model.getMaximum() - model.getVisibleAmount()) {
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
	public static FontMetrics cachedFontMetrics(Font font) {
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
			if(width > maxWidth && count > 0) count--; // the last character passed the width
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
	public static Font createFont(boolean bold, boolean italic, int size) {
		return createFont(StringTable.lookup(1047),
				bold, italic, size
		);
	}
	public static Font createFont(String name, boolean bold, boolean italic, int size) {
		return AppletHost.getFont(name).create(bold, italic, size);
	}
	public static Font createFont(int bold, int italic, int size) {
		return createFont(bold != 0, italic != 0, size);
	}
	public static Font createFont(String name, int bold, int italic, int size) {
		return createFont(name, bold != 0, italic != 0, size);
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
	public static Color colorByCode(String code) {
		switch(code.charAt(0)) {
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
				if(code.length() < 3) { return null; }
				else {
					return parseColor(code.substring(1, code.length() - 1));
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
                color = (Color) colorCache.get(new StringBuilder(StringTable.lookup(18619)).append(colorCacheKey).toString());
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
                        color = new Color(red, green, blue, alpha);
                    } else {
                        color = new Color(red, green, blue);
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

    public void setLocalizer(StringLocalizer localizer) {
        this.localizer = localizer;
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
			canvas.endLine();
			int[] state = { 1 };
			// render later, once the canvas has a usable width
			if (!canvas.fastMode && canvas.getSize().width <= 10)
			{
				deferred.addElement(markup);
				deferred.addElement(new Boolean(finishFlag));
				deferred.addElement(new Boolean(flushAfter));
				canvas.deferredReplayed = false; // replayed by the next paint
			}
			else
			{
				if (localizer != null)
					markup = localizer.localize(markup);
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
													canvas.resetText();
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
															if (disabled && extended)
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
													if (number >= 1 && number <= (disabled ? 30 : 300))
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
																		console.prefetch(prefix + parts[1], canvas);
																}
																canvas.addLine(link, captionFont, null, canvas.acquire(), state);
															}
															else if (lower.endsWith(StringTable.lookup(32029))
																	|| lower.endsWith(StringTable.lookup(32033)))
															{
																try
																{
																	if (!disabled)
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
																if (!disabled)
																	finishFlag = false;
															}
															else if ((lower.startsWith(StringTable.lookup(32090))
																	|| lower.startsWith(StringTable.lookup(32105))) && !disabled)
															{
																StringTokenizer tokenizer = new StringTokenizer(tag.substring(1),
																		StringTable.lookup(10239));
																try
																{
																	tokenizer.nextToken();
																	String darkTextImage = tokenizer.nextToken();
																	String darkTextHoverImage = tokenizer.nextToken();
																	String lightTextImage = tokenizer.nextToken();
																	String lightTextHoverImage = tokenizer.nextToken();
																	int x = Integer.parseInt(tokenizer.nextToken());
																	int y = Integer.parseInt(tokenizer.nextToken());
																	int width = Integer.parseInt(tokenizer.nextToken());
																	int height = Integer.parseInt(tokenizer.nextToken());
																	int showDelay = Integer.parseInt(tokenizer.nextToken());
																	int hideDelay = Integer.parseInt(tokenizer.nextToken());
																	String link = tokenizer.nextToken();
																	String caption = null;
																	Color darkTextCaptionColor = null;
																	Color lightTextCaptionColor = null;
																	int textSize = 0;
																	int offsetX = 0;
																	int offsetY = 0;
																	if (tokenizer.hasMoreTokens())
																	{
																		caption = tokenizer.nextToken();
																		darkTextCaptionColor = parseColor(tokenizer.nextToken());
																		lightTextCaptionColor = parseColor(tokenizer.nextToken());
																		textSize = Integer.parseInt(tokenizer.nextToken());
																		offsetX = Integer.parseInt(tokenizer.nextToken());
																		offsetY = Integer.parseInt(tokenizer.nextToken());
																	}
																	initHint(darkTextImage, darkTextHoverImage, lightTextImage, lightTextHoverImage, x, y,
																			width, height, showDelay, hideDelay, link,
																			caption, darkTextCaptionColor, lightTextCaptionColor, textSize,
																			offsetX, offsetY);
																}
																catch (Exception exception)
																{
																	exception.printStackTrace();
																}
															}
															else if (lower.startsWith(StringTable.lookup(32119)) && !disabled)
															{
																String spec = lower.substring(StringTable.lookup(32119).length());
																boolean activate = spec.startsWith(StringTable.lookup(11004));
																if (activate)
																	spec = spec.substring(1);
																NamedTable namedtable = parseTable(spec, false, 1);
																String keyText = namedtable.parts[0];
																short styleKey = nextFreeKey();
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: styleKey;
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
																	label = unescape(namedtable.parts[1]);
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: nextFreeKey();
																canvas.addField(key, label, size, namedtable.table, color);
																canvas.addLine(FOCUS_KEY, createFont(fontName, bold, italic, size),
																		colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32141)))
															{
																NamedTable namedtable = parseTable(tag.substring(
																		StringTable.lookup(32141).length(), tag.length() - 1), true, 2);
																int listType = Integer.parseInt(unescape(namedtable.parts[0]));
																String keyText = namedtable.parts[1];
																PopupList popuplist = PopupList.create(listType, namedtable.table, this,
																		createFont(fontName, bold, italic, size));
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.componentsByIndex.put(new Integer(key), popuplist);
																canvas.addLine(WIDGET_KEY, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32150)))
															{
																NamedTable namedtable = parseTable(
																		tag.substring(StringTable.lookup(32150).length()), true, 2);
																String label = unescape(namedtable.parts[0]);
																String keyText = namedtable.parts[1];
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: nextFreeKey();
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
																		? integer.intValue() : nextFreeKey();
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
																			: commanddialog.getUserList();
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
																		Effect action = new SplashAnimation(console, listpanel, params);
																		effects.put(new Integer(action.getKey()), action);
																		canvas.addLine(tagGrid, captionFont, colorFromRgb(action.getKey()), state);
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
															else if (lower.startsWith(StringTable.lookup(32394)) && !disabled)
															{
																canvas.addMark(lower.substring(StringTable.lookup(32394).length()));
															}
															else if (lower.startsWith(StringTable.lookup(32406)) && !disabled)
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
															else if (lower.equals(closeTagName))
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
																if (lower.equals(StringTable.lookup(32712)) && !disabled)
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
																	short spacing = canvas.acquire(); // a hover group of its own
																	String[] words = new String[2];
																	words[1] = parts[0];
																	while (words[1] != null)
																	{
																		words = splitOn(words[1], ' ', true);
																		words[0] = unescape(words[0]);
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
								canvas.resetText();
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
						canvas.endLine();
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

    private final String stripChars(String text) {
        if (this.ignoredChars != null && this.ignoredChars.length() != 0) {
            boolean stripped = false;
            StringBuffer buffer = new StringBuffer(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (this.ignoredChars.indexOf(c) >= 0) stripped = true;
                else buffer.append(c);
            }
            return stripped ? buffer.toString() : text;
        }
        return text;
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

    public void setSizeHint(int hint) {
        this.sizeHint = hint;
    }

    public int getSizeHint() {
        return this.sizeHint;
    }

    // the left edge new lines start at
    public int getLineStartX() {
        return this.canvas.primary.lineStartX;
    }

    // the scroll bar takes the panel's fill colour
    public void applyDefaults() {
        this.model.setBackground(this.shadowColor);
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
        this.interactionDisabled = !flag;
        refreshActive();
    }

    private final void refreshActive() {
        setActive(this.canvas.isFocusOwner());
    }

    public void setActive(boolean flag) {
        if (this.interactionDisabled) this.active = false;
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
        if (this.tipId != null) this.console.tooltips.show(null, this.tipId, this, null, null, null);
    }

    public void setHovered(boolean flag) {
        this.hovered = flag;
        if (this.accentColor != null) {
            this.dirty = true;
            this.canvas.repaint();
        }
    }

    // Returns false when a handler already took the link.
    private final boolean openLink(String link, boolean alt, boolean shift, boolean ctrl) {
        if (getViewModel() != null && getViewModel().handleLink(this.console, this.contextRef, this.frame, this, link, false, alt, shift, ctrl)) return false;
        if (AppletHost.dispatchLink(this.console, this.contextRef, this.frame, this, link, false, alt, shift, ctrl, getPathName())) return false;
        this.console.openDocument(ownerName(), link);
        return true;
    }

    private final String ownerName() {
        return this.contextRef == null ? null : this.contextRef.getTitle();
    }

    // The low four bits of mode select the layout, the upper bits a scale factor.
    public static boolean paintBackgroundImage(Graphics graphics, CachedImage image, int mode, int width, int height, Rectangle bounds, boolean drawn, ImageObserver observer) {
        if (image == null || image == AppletHost.defaultComponent) return drawn;
        int scale = mode >> 4;
        scale = scale > 0 ? scale : 1;
        int imageWidth = image.getWidth(observer);
        int imageHeight = image.getHeight(observer);
        if (imageWidth <= 0 || imageHeight <= 0) return drawn;
        switch (mode & 0xf) {
            case 1:
                for (int tileY = 0; tileY < height; tileY += imageHeight * scale) {
                    for (int tileX = 0; tileX < width; tileX += imageWidth * scale) drawn = graphics.drawImage(image.getImage(), tileX, tileY, imageWidth * scale, imageHeight * scale, observer);
                }
                break;
            case 2:
                boolean rowShifted = false;
                for (int rowY = 0; rowY < height; rowShifted = !rowShifted) {
                    for (int tileX = (rowShifted ? -(imageWidth * scale) / 2 : 0); tileX < width; tileX += imageWidth * scale) drawn = graphics.drawImage(image.getImage(), tileX, rowY, imageWidth * scale, imageHeight * scale, observer);
                    rowY += imageHeight * scale;
                }
                break;
            case 3:
                boolean columnShifted = false;
                for (int columnX = 0; columnX < width; columnShifted = !columnShifted) {
                    for (int tileY = (columnShifted ? -(imageHeight * scale) / 2 : 0); tileY < height; tileY += imageHeight * scale) drawn = graphics.drawImage(image.getImage(), columnX, tileY, imageWidth * scale, imageHeight * scale, observer);
                    columnX += imageWidth * scale;
                }
                break;
            case 4:
                int centerX = (width - imageWidth * scale) / 2;
                int centerY = (height - imageHeight * scale) / 2;
                drawn = graphics.drawImage(image.getImage(), centerX, centerY, imageWidth * scale, imageHeight * scale, observer);
                break;
            case 5:
                drawn = graphics.drawImage(image.getImage(), width - imageWidth * scale, 0, imageWidth * scale, imageHeight * scale, observer);
                break;
            case 6:
                int coverHeight = (imageHeight * width + (imageWidth >> 1)) / imageWidth;
                int coverWidth = width;
                if (coverHeight < height) {
                    coverWidth = (imageWidth * height + (imageHeight >> 1)) / imageHeight;
                    coverHeight = height;
                }
                if (scale == 2) {
                    drawn = graphics.drawImage(image.getImage(), width - coverWidth, 0, coverWidth, coverHeight, observer);
                    if (bounds != null) {
                        bounds.x = (bounds.x * coverWidth) / imageWidth;
                        bounds.y = (bounds.y * coverWidth) / imageWidth;
                        bounds.width = (bounds.width * coverWidth) / imageWidth;
                        bounds.height = (bounds.height * coverWidth) / imageWidth;
                        bounds.x += width - coverWidth;
                    }
                } else drawn = graphics.drawImage(image.getImage(), (width - coverWidth) / 2, (height - coverHeight) / 2, coverWidth, coverHeight, observer);
                break;
            case 7:
                int fitHeight = (imageHeight * width + (imageWidth >> 1)) / imageWidth;
                int fitWidth = width;
                if (fitHeight > height) {
                    fitWidth = (imageWidth * height + (imageHeight >> 1)) / imageHeight;
                    fitHeight = height;
                }
                drawn = graphics.drawImage(image.getImage(), (width - fitWidth) / 2, (height - fitHeight) / 2, fitWidth, fitHeight, observer);
                break;
            case 8:
                int bandHeight = (imageHeight * width + (imageWidth >> 1)) / imageWidth;
                int bandY = 0;
                if (scale == 2) bandY = 0;
                else if (scale == 3) bandY = height - bandHeight;
                else bandY = (height - bandHeight) / 2;
                drawn = graphics.drawImage(image.getImage(), 0, bandY, width, bandHeight, observer);
                break;
            case 11:
                int bottomCenterX = (width - imageWidth * scale) / 2;
                drawn = graphics.drawImage(image.getImage(), bottomCenterX, height - imageHeight * scale, imageWidth * scale, imageHeight * scale, observer);
                break;
            default:
                drawn = graphics.drawImage(image.getImage(), 0, 0, width, height, observer);
        }
        return drawn;
    }

    public static void paintColorStrip(Graphics graphics, int x, int y, int width, int height, Color colors[]) {
        double steps = colors.length - 1;
        int band = 0;
        do {
            if (band >= colors.length - 1) break;
            int bandTop = (int) Math.round((band * height) / steps);
            int bandHeight = (int) Math.round(((band + 1) * height) / steps) - bandTop;
            drawBand(graphics, x, y + bandTop, width, bandHeight, colors[band], colors[band + 1]);
            band++;
        } while (true);
    }

    public static void paintBevelBorder(GridPanel panel, Graphics graphics, int x, int y, CachedImage image, int bezel, int stripWidth, int shadowDepth, Color bezelColor, Color shadowBase, Dimension size) {
        if ((stripWidth & 1) == 1) stripWidth--;
        int width = size.width;
        int height = size.height;
        if (width <= 0 || height <= 0) return;
        for (int step = 0; step < shadowDepth; step++) {
            byte shade = shadowShades[(step << 3) / shadowDepth];
            int left = x - bezel;
            int top = y - bezel;
            int outerWidth = width + 2 * bezel + stripWidth;
            int outerHeight = height + 2 * bezel;
            graphics.setColor(ListPanel.blendColors(shadowBase, Color.black, shade, shade));
            graphics.drawRect(left + shadowDepth + shadowDepth - step - 1, top + shadowDepth + shadowDepth - step - 1, outerWidth + (step - shadowDepth << 1) + 1, outerHeight + (step - shadowDepth << 1) + 1);
        }
        graphics.setColor(bezelColor);
        for (int ring = bezel - 1; ring >= 0; ring--) {
            graphics.drawRect(x - ring - 1, y - ring - 1, width + ring + ring + 1, height + ring + ring + 1);
            graphics.setColor(Color.white);
        }
        if (stripWidth > 0) {
            int stripX = (x + width) + bezel - 1;
            int stripY = y - bezel;
            int stripHeight = height + 2 * bezel - 1;
            graphics.setColor(Color.white);
            graphics.fillRect(stripX, stripY, stripWidth, stripHeight);
            graphics.setColor(bezelColor);
            graphics.drawRect(stripX, stripY, stripWidth, stripHeight);
            for (int lineX = 2; lineX < stripWidth; lineX += 2) graphics.drawLine(stripX + lineX, stripY, stripX + lineX, stripY + stripHeight);

        }
    }

    public static void drawBand(Graphics graphics, int x, int y, int width, int height, Color from, Color to) {
        graphics.translate(x, y);
        try {
            drawBandAt(graphics, width, height, from, to);
        } finally {
            graphics.translate(-x, -y);
        }
    }

    public static void drawBandAt(Graphics graphics, int width, int height, Color from, Color to) {
        paintGradient(graphics, 0, height, 0, width, 0, width, from, to);
    }

    public static void paintGradient(Graphics graphics, int top, int bottom, int startLeft, int startRight, int endLeft, int endRight, Color from, Color to) {
        try {
            if (from == null) from = Color.white;
            if (to == null) to = Color.black;
            int fromRed = from.getRed();
            int toRed = to.getRed();
            int fromGreen = from.getGreen();
            int toGreen = to.getGreen();
            int fromBlue = from.getBlue();
            int toBlue = to.getBlue();
            StringBuffer stringbuffer = new StringBuffer(12);
            int rows = bottom - top;
            for (int row = 0; row < rows; row++) {
                stringbuffer.append((row * toRed + (rows - row) * fromRed) / rows);
                stringbuffer.append(',');
                stringbuffer.append((row * toGreen + (rows - row) * fromGreen) / rows);
                stringbuffer.append(',');
                stringbuffer.append((row * toBlue + (rows - row) * fromBlue) / rows);
                Color rowColor = parseColor(stringbuffer.toString());
                graphics.setColor(rowColor);
                int left = (row * endLeft + (rows - row) * startLeft) / rows;
                graphics.fillRect(left, row + top, (row * endRight + (rows - row) * startRight) / rows - left, 1);
                stringbuffer = new StringBuffer(12);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void drawRoundedBoxAuto(Graphics graphics, Color fill, Color border, int x, int y, int width, int height) {
        drawRoundedBox(graphics, fill, border, x, y, width, height, Math.min(Math.min((width * 3) / 5, (height * 3) / 5), 25));
    }

    public static void drawRoundedBox(Graphics graphics, Color fill, Color border, int x, int y, int width, int height, int arc) {
        if (AppletHost.embedded) fillRoundedBox(graphics, fill, border, x, y, width, height, arc);
        else try {
                drawRoundedBoxSafe(graphics, fill, border, x, y, width, height, arc);
            } catch (Exception exception) {
            }
    }

    private static void drawRoundedBoxSafe(Graphics graphics, Color fill, Color border, int x, int y, int width, int height, int arc) {
        boolean flag = AppletHost.isGraphicsSupported(graphics);
        if (!flag) AppletHost.applyGraphicsState(graphics, true);
        fillRoundedBox(graphics, fill, border, x, y, width, height, arc);
        AppletHost.applyGraphicsState(graphics, flag);
    }

    public static void fillRoundedBox(Graphics graphics, Color fill, Color border, int x, int y, int width, int height, int arc) {
        graphics.setColor(fill);
        graphics.fillRoundRect(x, y, width, height, arc, arc);
        if (fill != border) {
            graphics.setColor(border);
            graphics.drawRoundRect(x, y, width, height, arc, arc);
        }
    }

    public Dimension measureImage(CachedImage image, ImageObserver observer, int defaultWidth) {
        Dimension dimension = new Dimension();
        int imageWidth = image.getResolvedWidth(observer, defaultWidth);
        dimension.width = image.getLeftOffset(observer, defaultWidth);
        dimension.height = image.getTopOffset(observer);
        clampDimension(image, dimension);
        int fixedWidth = image.getIntOr(StringTable.lookup(32000), 0x80000000);
        if (fixedWidth != 0x80000000) {
            int inset = (fixedWidth - imageWidth) / 2;
            if (image.getInt(StringTable.lookup(2398)) != inset) image.setInt(StringTable.lookup(2398), inset);
            dimension.width = inset <= 0 ? fixedWidth + inset : fixedWidth;
        }
        return dimension;
    }

    private final Dimension measureImageScaled(CachedImage image, ImageObserver observer, int defaultWidth) {
        Dimension dimension = new Dimension();
        dimension.width = image.getResolvedWidth(observer, defaultWidth);
        dimension.height = image.getResolvedHeight(observer);
        int squareSize = image.getIntOr(StringTable.lookup(1928), -1);
        if (squareSize >= 0) dimension.width = dimension.height = squareSize;
        clampDimension(image, dimension);
        return dimension;
    }

    private final void clampDimension(CachedImage image, Dimension dimension) {
        float scale = 1.0F;
        int maxWidth = image.getIntOr(StringTable.lookup(31992), -1);
        if (maxWidth >= 0 && dimension.width >= 0) scale = Math.min(scale, (float) maxWidth / dimension.width);
        int maxHeight = image.getIntOr(StringTable.lookup(31996), -1);
        if (maxHeight >= 0 && dimension.height >= 0) scale = Math.min(scale, (float) maxHeight / dimension.height);
        if ((maxWidth & maxHeight) != -1) {
            dimension.width = Math.round(scale * dimension.width);
            dimension.height = Math.round(scale * dimension.height);
        }
    }

    // Channels are packed as 0xBBGGRR.
    public static Color colorFromRgb(int rgb) {
        return new Color(rgb & 0xff, rgb >>> 8 & 0xff, rgb >>> 16 & 0xff);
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

    public void startFlash(Color color, boolean reverse) {
        this.flashStartTime = System.currentTimeMillis();
        this.flashColor = color;
        this.flashing = true;
        this.flashReverse = reverse;
        this.dirty = true;
        if (this.canvas != null) this.canvas.repaint();
    }

    public boolean paintFlash(Graphics graphics, int width, int height) {
        long elapsed = System.currentTimeMillis() - this.flashStartTime;
        boolean painted = false;

        if (elapsed <= 750L) {
            if (this.flashReverse) elapsed = 750L - elapsed;
            painted = fadeRect(graphics, 0, 0, width, height, this.flashColor, (1.0F * elapsed) / 750F);
        }

        if (!painted) this.flashing = false;
        return painted;
    }

    public static boolean fadeRect(Graphics graphics, int x, int y, int width, int height, Color color, float fade) {
        try {
            if (fade < 0.0F) fade = 0.0F;
            else if (fade > 1.0F) fade = 1.0F;

            graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 - (int) (255F * (fade * fade))));
            graphics.fillRect(x, y, width, height);
            return true;
        } catch (Error _ex) {
            return false;
        }

    }

    public void setLastIndex(int index) {
        this.lastIndex = index;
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

    private final NamedTable parseTable(String spec, boolean unescapeValues, int firstKey) {
        String[] parts = AppletHost.splitStringEscaped(spec, '|', true);
        Hashtable hashtable = new Hashtable();
        for (int l = firstKey; l < parts.length - 1; l += 2) if (unescapeValues) hashtable.put(parts[l], unescape(parts[l + 1]));
        else hashtable.put(parts[l], parts[l + 1]);
        return new NamedTable(parts, hashtable);
    }

    public void setEntryCounter(int count) {
        this.entryCounter = count;
    }

    public void setStyleList(Vector vector) {
        Hashtable hashtable = new Hashtable(vector.size());
        Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            ObjectTree tree = (ObjectTree) enumeration.nextElement();
            Color colors[] = TextButton.parseColors(tree);
            String name = tree.getString(StringTable.lookup(2144));
            Object[] previous = groups == null ? null : (Object[]) groups.get(name);
            Object state = previous == null ? new Integer(0) : previous[2];
            hashtable.put(name, new Object[]{
                    colors, new Integer(tree.getShort(StringTable.lookup(31975))), state
            });
        }

        groups = hashtable;
        repaint();
    }

    public static int smoothStep(int target, int current) {
        int next = current + (target - current) / 10;
        return next + (next <= target ? (next >= target ? 0 : 1) : -1);
    }

    public void clearStyleList() {
        groups = null;
    }

    public void setOpacity(int percent) {
        if (percent != opacity) {
            opacity = percent;
            updateBlendColor();
            if (canvas != null) canvas.repaint();
        }
    }

    private final void updateBlendColor() {
        try {
            if (opacity <= 0) underlineColor = null;
            else {
                int red = baseColor.getRed();
                int green = baseColor.getGreen();
                int blue = baseColor.getBlue();
                underlineColor = new Color(red, green, blue, (opacity * 255) / 100);
            }
        } catch (Throwable throwable) {
            underlineColor = null;
        }
    }

    public static String toBase36(long value) {
        return Long.toString(value, 36);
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
        short key;
        for (key = nextKey++; canvas.isSet(key); key = nextKey++) ;
        return key;
    }

    private final short allocKey(String name) {
        short key = nextFreeKey();
        canvas.imageCache.put(name, new Integer(key));
        return key;
    }

    public void showHelp(String text) {
        if (this.console == null) return;
        String header = StringTable.lookup(31893);
        String footer = StringTable.lookup(31907);
        int width = getSize().width;
        String msg = StringTable.lookup(31920) + this.console.getLabelText(118) + StringTable.lookup(31931) + text + StringTable.lookup(31954) + Math.max(150, Math.min(300, width - 40)) + StringTable.lookup(31962);
        renderMarkup(header + msg + footer, false, false);
    }

    public void showMessage(String text) {
        canvas.primary.dispatchCommand(true, -3, "\u657A" + text, false, false, false);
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

    public ComponentHolder getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(ComponentHolder style) {
        currentStyle = style;
    }

    public String getParam(String name) {
        return (String) params.get(name);
    }

    public void putParam(String name, String value) {
        params.put(name, value);
    }

    public String getTipId() {
        return tipId;
    }

    public void setTipId(String id) {
        tipId = id;
    }

    public int lookupEntry(int x, int y, boolean isOffset) {
        return canvas.primary.getCharOffset(x, y, isOffset);
    }

    public Drawable getRenderer() {
        return renderer;
    }

    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (StringTable.lookup(24655).equals(name)) {
            Enumeration enumeration = canvas.cacheMap.keys();
            do {
                if (!enumeration.hasMoreElements()) break;
                Object layout = canvas.cacheMap.get(enumeration.nextElement());
                if (layout != null) {
                    Object elementId = ((ComponentLayer.RowLayout) layout).handlersById.remove(event.getNewValue());
                    if (elementId != null && !((ComponentLayer.RowLayout) layout).handlersById.containsValue(elementId)) ((ComponentLayer.RowLayout) layout).elementsById.remove(elementId);
                }
            } while (true);
            canvas.repaint();
        } else name.startsWith(StringTable.lookup(17517));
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

    public void setGrowBuffers(boolean flag) {
        growBuffers = flag;
    }

    private class ActionHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            String href = ((SelectableTextField) event.getSource()).getHref();
            if (href != null) {
                GridPanel.this.showMessage(href);
            }
        }
    }
	public AppletHost getCurrentHandler() {
		return console;
	}	
	public void setTipTitle(String title) {
		this.title = title;
	}		
	public String getTipTitle() {
		return title;
	}				
    public void setScaleMode(int scaleMode) {
    	this.scaleMode = scaleMode;
    }
	public Point getScrollOrigin() {
		return canvas.primary.startPoint();
    }
	public Point getScrollPosition() {
		return canvas.primary.endPoint();
	}
	public void setEnabledFlag(boolean enabled) {
		enabledFlag = enabled ? Boolean.TRUE : Boolean.FALSE;
	}
	public TextButton getPageCell(int index) {
		return canvas.cellAt(index);
	}
	public ParamConfig getPageGraphic(int index) {
		return canvas.graphicAt(index);
	}
	public void setViewModel(DialogHandler handler) {
		viewModel = handler;
	}
	public DialogHandler getViewModel() {
		return viewModel;
	}
	public void setVisibleFlag(boolean visible) {
		visibleFlag = visible;
	}
	public boolean isVisibleFlag() {
		return visibleFlag;
	}
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
	public String getPathName() {
		 return pathName;
	}
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int radius) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -radius; dy <= radius; dy++) {
				if ((dx | dy) != 0) {
					g.drawString(text, x + dx, y + dy);
				}
			}
		}
	}	
	public class ComponentLayer extends Container implements EventHandler, Callback, Focusable {
		 private RowLayout primary;
		 private RowLayout secondary;
		 private Hashtable cacheMap;
		 private int availableWidth = -1;
		 private int layoutWidth = -1;
		 private int layoutHeight = -1;
		 private int bufferWidth = -1;
		 private int bufferHeight = -1;
		 private int initialWidth = -1;
		 private int initialHeight = -1;
		 private Image backBuffer = null;
         private Graphics2D offscreenGraphics = null;
		 private Hashtable componentsByIndex = new Hashtable();
		 private Hashtable imageCache = new Hashtable();
		 private long[] bitSet = new long[1024];
		 private volatile short activeIndex = 0;

		 private volatile Set dirtyKeys = new HashSet();
		 private boolean locked = false;
		 private Object lock = new Object();		 
		 private Component focused = this;
		 private Component firstComponent = this;
		 private Component helper = this;
		 public void markDirty() {
			 dirtyFlag = true;
		 }
		 private boolean dirtyFlag;
		 public boolean hasComponent(int index) {
			 return componentsByIndex.containsKey(new Integer(index));
		 }
		 @Override
		 public boolean isFocusOwner() {
			 if (firstComponent == null || firstComponent == this) {
				 return super.isFocusOwner();
			 }
			 boolean b = firstComponent.isFocusOwner();
			 if (b && firstComponent instanceof DisplayPanel) {
                 return ((DisplayPanel) firstComponent).isFocusedBy(GridPanel.this);
			 } else {
				 return b;
			 }
		 }
		 public GridPanel getGrid() {
             return GridPanel.this;
		 }
		 private volatile int paintPasses = 0;
		 private volatile boolean painting = false;
		 private volatile boolean inPaintDone = false;
		 public volatile boolean deferredReplayed = false;
		 private volatile boolean closing = false;
		 private final PopupList popupAt(int index) {
			 Object o = objectAt(index);
			 PopupList value = (o instanceof PopupList) ?  (PopupList) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31297)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final SelectableTextField fieldAt(int index) {
			 Object o = objectAt(index);
			 SelectableTextField value =  (o instanceof SelectableTextField) ?  (SelectableTextField) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31278)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final TextButton cellAt(int index) {
			 Object o = objectAt(index);
			 TextButton value =  (o instanceof TextButton) ?  (TextButton) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31262)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final ParamConfig graphicAt(int index) {
			 Object o = objectAt(index);
			 ParamConfig value =  (o instanceof ParamConfig) ?  (ParamConfig) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31244)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final EmptyItem itemAt(int index) {
			 Object o = objectAt(index);
			 EmptyItem value =  (o instanceof EmptyItem) ?  (EmptyItem) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31227)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final InfoBar barAt(int index) {
			 Object o = objectAt(index);
			 InfoBar value =  (o instanceof InfoBar) ? (InfoBar) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31211)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final ScrollingText.Segment segmentAt(int index) {
			 Object o = objectAt(index);
			 ScrollingText.Segment value =  (o instanceof ScrollingText.Segment) ? (ScrollingText.Segment) o : null;
			 if (value == null) {
				 AppletHost.trace(new StringBuilder(StringTable.lookup(31176)).append(index).append(StringTable.lookup(31195)).append(o).append(StringTable.lookup(31208)).toString());
			 }
			 return value;
		 }
		 private final  Object objectAt(int index) {
			return  componentsByIndex.get(new Integer(index));
		 }
		 public void release() {
			 model = null;
			 canvas = null;
			 currentElement = null;
			 reset();
			 console = null;
			 frame = null;
			 contextRef = null;
			 focusComponent = null;
			 actionListener = null;
			 backBuffer = null;
			 offscreenGraphics = null;
			 frontCache = null;
			 backCache = null;
			 regions = null;
			 hits = null;
			 prevHitIndex = null;
			 hitIndex = null;
			 bitSet = null;
			 if (primary != null) {
				 primary.release();
			 }
			 secondary = null;
			 primary = null;
			 cacheMap = null;
			 Enumeration e = effects.elements();
			 while (e.hasMoreElements()) {
				 Effect ef = (Effect) e.nextElement();
				 ef.stop();
			 }
			 effects = null;
		 }
		 public void moveFocus(boolean backward) {
			 if (backward) {
				 primary.focusPrevious();
			 } else {
				 primary.focusNext();
			 }
		 }
		 public void relayoutAll(boolean force) {
			 Enumeration e = cacheMap.elements();
			 while (e.hasMoreElements()) {
				 RowLayout l = (RowLayout) e.nextElement();
				 l.relayout(force);
			 }
		 }
		 public int getMaxWidth() {
			 return primary.getMaxWidth();
		 }
		 public int getContentHeight() {
			 return primary.getContentHeight();
		 }
		 public boolean clickAt(int x, int y, boolean isSecondary, boolean shiftKey, boolean ctrlKey, boolean altKey, boolean sendEvent) {
			 return primary.handleClick(x, y, isSecondary, shiftKey, ctrlKey, altKey, sendEvent);
		 }
		 public ComponentLayer(int prefW, int prefH) {
			 initialWidth = prefW;
			 initialHeight = prefH;
			 initLayers();
			 setLayout(null);
			 addMouseMotionListener(new MouseMotionListener() {
				 public void mouseDragged (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseMoved (MouseEvent event) {
					primary.dispatchMouse(event);
				}
			 });  		
			 addMouseListener(new MouseListener() {
				 public void mouseReleased (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mousePressed (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseExited (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseEntered (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
				 public void mouseClicked (MouseEvent event) {
					 primary.dispatchMouse(event);
				 }
			 });     		
		 } 
         public boolean isCentered() {
             return centered;
         }
		 public void setFlag(Integer key, boolean hidden) {
			 primary.setFlag(key, hidden);
		 }         
		 public void setFocused (Component c) {
			 focused =  c;
		 }
		 public void setFirstComponent(Component c) {
			 firstComponent =  c;
		 }	
		 public void setHelper(Component c) {
			 helper = c;
		 }			 
		 public void initLayers() {
			 cacheMap = new Hashtable();
			 primary = layerFor(StringTable.lookup(31168));
			 secondary = primary;
			 componentsByIndex = new Hashtable();
	     	 repaint();
	     }
		 public void setSecondaryLayer(String key) {
			 secondary = layerFor(key);
		 }
		 public void selectLayer(String key) {
			 if (key != null) {
				 RowLayout cache = (RowLayout) cacheMap.get(key.toLowerCase());
				 if (cache != null) {
					 primary = cache;
					 repaint();
				 }
			 }
		 }
		 private final RowLayout layerFor(String key) {
			 RowLayout cache = (RowLayout ) cacheMap.get(key);
			 if (cache == null) {
				 cache = new RowLayout(initialWidth, initialHeight);
				 cacheMap.put(key, cache);
			 }
			 return cache;
		 }
		 public String cellTextAt(int index) {
			 return primary.cellText(index);
		 }
		 public void setScrollOffset(int scrollOffset) {
			 primary.setScrollOffset(scrollOffset);
		 }
		 public int getScrollOffset() {
			 return primary.getScrollOffset();
		 }
		 public void trimBuffers() {
			 Enumeration e = cacheMap.elements();
			 while (e.hasMoreElements()) {
				 RowLayout cache = (RowLayout) e.nextElement();
				 cache.trimBuffer();
			 }
		 }
		 public void resetText() {
             addLine(null, defaultFont, Color.black, new int[] {1});
		 }
		 // ends the line being written, unless it is empty
		 public void endLine() {
			 if (secondary.offsetY > 0 && secondary.labels[secondary.offsetY - 1] != null)
				 resetText();
		 }
		 // the links written so far become plain text
		 public void clearLinks() {
			 for (int i = 0; i < secondary.offsetY; i++)
				 if (secondary.labels[i] != null && secondary.labels[i].startsWith("\u657a"))
					 secondary.labels[i] = splitParts(secondary.labels[i])[0];
			 repaint();
		 }
		 // a named place in the text (the top of the line being written): goto: links to the name scroll there
		 public void addAnchor(String name) {
			 secondary.anchors.put(name, new Integer(secondary.metrics[0][secondary.offsetX] - secondary.metrics[5][secondary.offsetX]));
		 }
		 // a named place in the transcript: the name is written there, not shown
		 public void addMark(String name) {
			 secondary.setAutoFlush(true);
			 secondary.buffer.append(name);
		 }
		 private final void addLine(String text, Font font, Color color, int[] flags) {
			 addLine(text, font, color, (short) 0, flags);
		 }        
		 private final  void addLine(String text, Font font, Color color, short style, int[] flags) {
			 addLine(text, font, color, style, defaultStyle, flags);
		 }          
		 public  void addLine(String text, Font font, Color color, short style, short style2, int[] flags) {
			 secondary.addSegment(text, font, color, style, style2, combinedFlags(), flags);
		 }
		 private final int combinedFlags() {
		     return (hintFlags | extraFlags);
		 }
		 public String toText() {
			 return primary.toText();
		 }
		 public void setAutoFlush(boolean autoFlush) {
			 Enumeration e = cacheMap.elements();
			 while (e.hasMoreElements()) {
				 RowLayout cache = (RowLayout) e.nextElement();
				 cache.setAutoFlush(autoFlush);
			 }
		 }
		 @Override
		 public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			 if (!firstComponent.isShowing()) {
				 return false;
			 }
			 {
				 if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
					 if ((infoflags & (ImageObserver.ABORT | ImageObserver.ERROR)) == 0) {
						 return true;
					 }
					 if (CachedImage.isSameImage(img, currentElement) )  {
						 if ((infoflags & ImageObserver.ERROR) != 0) {
							 currentElement = null;
						 } else {
							 GridPanel.this.dirty = true;
						 }
						 repaint();
                     }
					 return false;
				 } else {
					 boolean retVal;
                     if (CachedImage.isSameImage(img, currentElement) || CachedImage.isSameImage(img, hintImage) || CachedImage.isSameImage(img, hintHoverImage)) {
						 retVal = true;
						 GridPanel.this.dirty = true;
					 } else if ((infoflags & ImageObserver.FRAMEBITS) != 0) {
						 if (frontCache != null && frontCache.containsKey(img)) {
						 	paintPasses++;
							// stop tracking animated images after too many frame updates
							if (paintPasses > 30) {
	                            frontCache.remove(img);
							}
							retVal = true;
						 } else {
							 retVal = false;
						 }
					 } else {
                         retVal = false;
					 }
					 repaint();
					 return retVal;
				 }
			 }
		 }
		 private final boolean paintImage(Graphics graphics, CachedImage img, int hAlignment, int width, int height, Rectangle bounds) {
			 boolean finished = false;
			 if (graphics == null) {
				 GridPanel.this.dirty = true;
			 } else	{
				if(renderer != null) {
					 renderer.draw(graphics, GridPanel.this.getBounds() , canvas);
					 return finished;
				}
				if (GridPanel.this.getShadowColor() ==defaultShadowColor){
					 GridPanel.this.dirty = true;
				}
				if (GridPanel.this.getShadowColor() == null ||
						(hAlignment & 0x0f) != 9 && (hAlignment & 0x0f) != 10) {
					 graphics.setColor((GridPanel.this.getEffectiveColor() == null) ? Color.lightGray : GridPanel.this.getEffectiveColor());
					 graphics.fillRect(0,0, width, height);
				 } else {
					 GridPanel.drawBandAt(graphics, width, height, GridPanel.this.highlightColor, GridPanel.this.getShadowColor());
					 // map the bevelled alignments back onto the plain ones
					 if ((hAlignment & 0x0f) == 9) {
						 hAlignment = (hAlignment ^ 9) + 0x01;
					 } else {
						 hAlignment = (hAlignment ^ 0x0a) + 0x06;
					 }
				 }
				 finished = GridPanel.paintBackgroundImage(graphics, img, hAlignment, width, height, bounds, finished, this);
			 }
			 return finished;
		 }
		 @Override
		 public void repaint() {
			 if (drawEnabled) {
				 if (painting) {
					 inPaintDone =  true;
				 } else {
					 if (firstComponent == this) {
						 if (loader == null) {
							 onTimeout();
						 } else {
							 loader.start();
						 }
					 } else {
						 firstComponent.repaint();
					 }
				  }
			 }
		 }

		 @Override
		 public void update(Graphics graphics) {
			 paint(graphics);
		 }

		 @Override
		 public void paint(Graphics graphics) {
			 if (!isExpiring()) {

	             try {
	                 AppletHost.applyGraphicsState(graphics, false);
					 AppletHost.setGraphicsState(graphics, false);
	                 primary.paint(graphics);
	             } catch (RuntimeException e) {
	                 		if (GridPanel.this.console != null) {
							GridPanel.this.console.logError(StringTable.lookup(31160), e, null);
	                 		}
                     		throw e;
                 }
		 
			 }
		 }
		 private final void drawCenteredLines(Graphics graphics, float scale) {
		
			 Dimension d = getSize();
			 int centerX = d.width / 2 + (int) (hintOffsetX * scale + 0.5f);
			 int centerY = d.height / 2  +  (int) (hintOffsetY * scale + 0.5f);
			 int size = (int) (hintTextSize * scale + 0.5f);
			 StringTokenizer st = new StringTokenizer(GridPanel.this.hintText, StringTable.lookup(1669), true);
			 Vector lines  = new Vector();
			 while (st.hasMoreTokens()) {
				 String description = st.nextToken();
				 if (!description.equals(StringTable.lookup(1669))) {
					 lines.addElement(description);
				 }
			 }
			 Font font = GridPanel.createFont(true, false, size);
			 Object[] metricsInfo = GridPanel.cachedMetrics(font);
			 FontMetrics metrics = (FontMetrics) metricsInfo[0];
			 int lineSpacing = ((Integer) metricsInfo[1]).intValue();
			 int ascent = ((Integer) metricsInfo[2]).intValue();
			 int totalHeight = lines.size() * lineSpacing;
			 graphics.setFont(font);
			 for (int i = 0 ; i < lines.size(); i++) {
				 String description = (String) lines.elementAt(i);
				 int x = centerX - metrics.stringWidth(description) / 2;
				 int y = centerY - totalHeight / 2 + i * lineSpacing + lineSpacing - ascent;
				 graphics.setColor(Color.black);
				 graphics.drawString(description, x + 1, y);
				 graphics.drawString(description, x - 1, y);
				 graphics.drawString(description, x, y + 1);
				 graphics.drawString(description, x, y - 1);
				 graphics.setColor(GridPanel.this.hintTextColor);
				 graphics.drawString(description, x, y);
			}
		 }
		 private final float scaleFor(CachedImage img, int width, int height) {
			  float widthRatio = ((float) img.getWidth(null)) / width;
			  float heightRatio = ((float) img.getHeight(null)) / height;
			  float min = widthRatio < heightRatio ? widthRatio : heightRatio;
              return (min < 0.1f) ? 1.0f : 1.0f / min;			  
		 }
		 private final void paintContent(Graphics graphics, CachedImage img, int width, int height) {
			 if (GridPanel.this.hintShown) {
				 Rectangle savedDims = new Rectangle(GridPanel.this.hintBounds);
                 boolean currentElementSelected = GridPanel.this.isSelected(GridPanel.this.hintGroup); 
				 int hAlignment;
				 switch(GridPanel.this.hintMode) {
				 case 1:
					 hAlignment = 6;
					 break;
				 default:
					 hAlignment = 38;
				 }
                 if (!currentElementSelected || (!GridPanel.this.hintHoverImageDrawn && GridPanel.this.hintImageDrawn)) {
					 GridPanel.this.hintImageDrawn = paintImage(graphics, GridPanel.this.hintImage, hAlignment, width, height, savedDims);
					 if (GridPanel.this.hintText != null && GridPanel.this.hintText.length() > 0) {
						 drawCenteredLines(graphics, scaleFor(GridPanel.this.hintImage, width, height));
					 }
				 }
                 if (currentElementSelected || (GridPanel.this.hintImageDrawn == false && GridPanel.this.hintHoverImageDrawn)) {
					 GridPanel.this.hintHoverImageDrawn = paintImage(graphics, GridPanel.this.hintHoverImage, hAlignment, width, height, savedDims);
					 if (GridPanel.this.hintText != null && GridPanel.this.hintText.length() > 0) {
						 drawCenteredLines(graphics, scaleFor(GridPanel.this.hintHoverImage, width, height));
					 }
				 }
				 GridPanel.this.hintPaintedBounds = savedDims;
			 } else {
				 paintImage(graphics, GridPanel.this.currentElement, GridPanel.this.colorMode, width, height, null);
			 }
			 if (GridPanel.this.flashing && GridPanel.this.paintFlash(graphics, width, height)) {
				 GridPanel.this.dirty = true;
				 GridPanel.this.canvas.repaint();
			 }
			 if (!GridPanel.this.flashing && GridPanel.this.flashReverse) {
				 graphics.setColor(GridPanel.this.flashColor);
				 graphics.fillRect(0, 0, width, height);
			 }
		 }
		 public void configure(AppletHost host, boolean disabled, boolean grow, int fontSize) {
			 console = host;
			 interactionDisabled = disabled;
			 growBuffers = grow;		
			 defaultFont = GridPanel.createFont(0, 0, fontSize);
		 }
		 public synchronized void releaseSlot() {
			 if (closing) {
				 closing = false;
				 activeIndex--;
			 }
		 }
		 public synchronized short acquire() {
			 activeIndex++;
			 if (activeIndex <= 0) {
				activeIndex = 1;
			 }
			 closing = true;
			 return activeIndex; 
		 }   
		private final boolean isSet(short bit) {
			if ((bitSet[(bit >>> 6) & 0x3ff] & (1L << (bit & 0x3f))) != 0) {
				return true;
			}
			return false;
		}
		private final void addConfig(int key, short styleKey, Hashtable meta) {
			ParamConfig pg = new ParamConfig(key, styleKey, this, meta);
			componentsByIndex.put(new Integer( key), pg);
			if (pg.getGroup() > 0) {
				ParamConfig[] group;
				ParamConfig[] current = configsAt(key);
				if (current == null) {
					group = new ParamConfig[] {pg};
				} else {
					group = new ParamConfig[current.length + 1];
					System.arraycopy(current, 0, group, 0, current.length);
					group[group.length - 1] = pg;
				}
				componentsByIndex.put(new StringBuilder(StringTable.lookup(17375)).append(pg.getGroup()).toString(), group);
			}
		}
		private final ParamConfig[] configsAt(int key) {
			ParamConfig g = graphicAt(key);
			ParamConfig[] group;
			if (g == null || g.getGroup() <= 0) {
				group = null;
			} else {
				Object o = componentsByIndex.get(new StringBuilder(StringTable.lookup(17375)).append(g.getGroup()).toString());
				group = (o instanceof ParamConfig[] ) ? (ParamConfig[])o: null;
			}
			return group; 
		}
	
		private final void addField(int key, String label, int size, Hashtable meta, Color color) {	
			SelectableTextField tf = new SelectableTextField(key, label, size, this, meta, color);
			tf.setEnterListener(clickListener);
			componentsByIndex.put(new Integer( key), tf);
			CommandDialog.disableFocus(this);
		}
		private ActionListener clickListener = new ActionHandler();
		public boolean dirty = true;
		public boolean altMode = false; // set by the markup's alt-mode tags
		public boolean fastMode = false; // renders markup at once, even before the layer has a width
		long  expiry = 0;
		private DelayedRepaint dragHandler;

        /**
         * Creates a button for the given index from the given label, font and properties.
         */
        private final void createComponent(final int index, final String label, final Font font, final Hashtable properties) {
            final TextButton button = TextButton.create(console, label);
            button.setRepaintTarget(this);
            button.unbuffered();
            button.setFont(font);

            Dimension dimension = button.preferredSize();

            if ((StringTable.lookup(7945)).equals(properties.get(StringTable.lookup(6048)))) {
                button.setEnabled(false);
            }
            if ((StringTable.lookup(7945)).equals(properties.get(StringTable.lookup(31047))) ||
                    (StringTable.lookup(8492)).equals(properties.get(StringTable.lookup(31047)))) {
                button.setVisible(false);
            }
            if ((StringTable.lookup(10458)).equals(properties.get(StringTable.lookup(31055)))) {
                button.setShadowText(true);
            }
            if ((StringTable.lookup(10458)).equals(properties.get(StringTable.lookup(31055)))) {
                button.setShadowText(true);
            }

            String foreground = (String) properties.get(StringTable.lookup(31066));
            if (foreground != null) {
                try {
                    button.setForeground(parseColor(foreground));
                } catch (Exception ignored) {
                }
            }

            String disabledColor = (String) properties.get(StringTable.lookup(31076));
            if (disabledColor != null) {
                try {
                    button.setDisabledTextColor(parseColor(disabledColor));
                } catch (Exception ignored) {
                }
            }

            String item = (String) properties.get(StringTable.lookup(31094));
            if (item != null) {
                try {
                    button.addItem(item);
                    button.recalculateLayout();
                } catch (Exception ignored) {
                }
            }
            String painters = (String) properties.get(StringTable.lookup(31099));
            if (painters != null) {
                try {
                    final String[] painterSpecs = AppletHost.splitString(painters, '~');
                    button.setPainters(BlockRenderer.parseBlock(painterSpecs[0]),
                            BlockRenderer.parseBlock(painterSpecs[1]),
                            BlockRenderer.parseBlock(painterSpecs[2]));
                } catch (Exception ignored) {
                }
            }
            String palette = (String) properties.get(StringTable.lookup(31106));
            if (palette != null) {
                try {
                    final String[] paletteColors = AppletHost.splitString(palette, '~');
                    button.setPalette(TextButton.createGradient(parseColor(paletteColors[0]),
                            parseColor(paletteColors[1]), parseColor(paletteColors[2])));
                } catch (Exception ignored) {
                }
            }
            final String textOffsetX = (String) properties.get(StringTable.lookup(31112));
            if (textOffsetX != null) {
                try {
                    button.setTextOffsetX(Integer.parseInt(textOffsetX));
                } catch (Exception _ex) {
                }
            }
            final String textOffsetY = (String) properties.get(StringTable.lookup(31115));
            if (textOffsetY != null) {
                try {
                    button.setTextOffsetY(Integer.parseInt(textOffsetY));
                } catch (Exception _ex) {
                }
            }
            final String width = (String) properties.get(StringTable.lookup(6042));
            if (width != null)
                try {
                    dimension.width = Integer.parseInt(width);
                } catch (Exception _ex) {
                }
            String height = (String) properties.get(StringTable.lookup(28198));
            if (height == null)
                height = (String) properties.get(StringTable.lookup(31118));
            if (height != null)
                try {
                    dimension.height = Integer.parseInt(height);
                } catch (Exception _ex) {
                }
            if (properties.containsKey(StringTable.lookup(31125)))
                button.setBordered(false);
            final String delay = (String) properties.get(StringTable.lookup(31134));
            if (delay != null && button.isEnabled()) {
                try {
                    final int disableDelay = Integer.parseInt(delay.trim());
                    button.setEnabled(false);
                    button.enableLater(disableDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            button.setSize(dimension);
            button.setCommand((String) properties.get(StringTable.lookup(31150)), false, false);
            final String cursorId = (String) properties.get(StringTable.lookup(2544));
            if (cursorId != null) {
                try {
                    final int cursorType = Integer.parseInt(cursorId);
                    button.setCursor(cursorType < 0 ? null : Cursor.getPredefinedCursor(cursorType));
                } catch (Exception _ex) {
                }
            }

            button.setHelpText((String) properties.get(StringTable.lookup(31155)));

            componentsByIndex.put(new Integer(index), button);
            CommandDialog.disableFocus(this);
        }

        private final void createNestedPanel(final int index, final Font font, final Hashtable properties) {
            final InfoBar panel;

            panel = new InfoBar(console, this);
            panel.setFont(font);
            panel.setProperties(properties);

            componentsByIndex.put(new Integer(index), panel);
        }

        public String describe() {
            StringBuffer t = new StringBuffer();
            for (Enumeration i = cacheMap.elements(); i.hasMoreElements();) {
                final RowLayout l = (RowLayout) i.nextElement();
                l.appendLinks(t);
                l.appendTexts(t);
                l.appendLabels(t);
            }
            return t.toString();
        }

        @Override
        public void processEvent(AWTEvent event) {
            super.processEvent(event);
        }

        // Returns the region under the mouse, merged with its id, or null
        public Rectangle regionAt() {
            try {
                for (int i = regions.size() - 1; i >= 0; i--) {
                    final Rectangle rect = (Rectangle) regions.elementAt(i);
                    if (rect.inside(mouseX, mouseY))
                        return unionRegions(rect, prevHitIndex[i]);
                }
                return null;
            } catch (Exception _ex) {
            }
            return null;
        }

        public void onTimeout() {
            super.repaint();
        }

        public void requestRepaint() {
            repaint();
        }

        // no fade level of its own: nothing calls it on the layer, it repaints only
        public void setAlpha(int alpha) {
            repaint();
        }

        public void refreshLayers() {
            primary.ensureVisible();
        }

        public Integer idOf(String source) {
            return (Integer) imageCache.get(source);
        }

        public void extendExpiry(final int millis) {
            expiry = Math.max(System.currentTimeMillis() + millis, expiry);
        }

        public void clearExpiry() {
            expiry = 0;
            this.repaint();
        }

        private final boolean isExpiring() {
            if (expiry == 0)
                return false;
            else if (System.currentTimeMillis() < expiry)
                return true;
            expiry = 0;
            return false;
        }

        /**
         * Schedules a repaint after the given delay; repaints at once if the delay is &lt;= 0.
         */
        public void scheduleRepaint(final int millisDelay) {
            final long deadline = AppletHost.nanoTime() + millisDelay * 1000000L;
            final String guid = StringTable.lookup(31025) + toString();
            if (dragHandler != null && dragHandler.isExpired()) dragHandler = null;
            if (dragHandler != null && dragHandler.deadline() > deadline) {
                console.cancelTasks(guid);
                dragHandler = null;
            }
            if (millisDelay <= 0) this.repaint();
            else if (dragHandler == null) {
                dragHandler = new DelayedRepaint(deadline, this, guid);
                console.runOnEventThread(dragHandler);
            }
        }

        final GridPanel grid() {
            return GridPanel.this;
        }

        private class RowLayout {
            private int gridWidth = 3, gridHeight = 3;
            private int offsetX = 0, offsetY = 0;
            private byte mode = 0;
            private byte[] flags;
            private int[][] metrics;
            private int[] columnOffsets;
            private int[] ends;
            private short[] attrs;
            private short[] styles;
            private String[] labels;
            private byte[] aligns;
            private int caretRow = -1, caretColumn = -1;
            private int selectionStartRow = -1, selectionStartColumn = -1;
            private int selectionEndRow = -1, selectionEndColumn = -1;
            private Object[] rowValues = null;
            private String pendingText = null;
            private Font[] fonts;
            private Color[] colors;
            private Hashtable elementsById = new Hashtable();
            private Hashtable listenersById = new Hashtable();
            private Hashtable handlersById = new Hashtable();
            private Hashtable attributes = new Hashtable();
            private Hashtable anchors = new Hashtable();
            private ImageVariantCache cursor;
            public boolean stale;
            private int currentLine;
            private int maxWidth;
            private int indent = 0;
            private int charCount = 0;
            private int lineCount = 0;
            private int lineStartX = 0;
            private int offset = 0;
            private Vector entries = new Vector(10);
            private int cursorOffset = 0;
            private StringBuffer buffer; //Text of the cells flushed so far
            private int flushed = 0; //The number of cells whose text has been written to the buffer
            private int lineIndex = 0;
            private double scale = 1.0;
            private int blankCount = 0;
            private double scaleFactor = 0.0;
            private int cachedRow = -1;
            private short cachedStyle = -1;
            private short[] slots = new short[1000];
            private String[] names = new String[2];

            public void release() {
                buffer = null;
                flags = null;
                metrics = null;
                columnOffsets = null;
                ends = null;
                attrs = null;
                styles = null;
                labels = null;
                aligns = null;
                fonts = null;
                colors = null;
            }

            public void dispatchMouse(MouseEvent mouseevent) {
                final int xcoord = mouseevent.getX();
                int absy = mouseevent.getY() + canvas.getScrollOffset();

                for (int line = offsetX; line >= 0; line--) {
                    final int lineOffset = metrics[0][line];
                    final int lineHeight = metrics[5][line];
                    if (absy <= lineOffset && absy > lineOffset - lineHeight && line <= offsetX) {
                        final int startX = metrics[1][line];
                        int endX;
                        endX = line < offsetX ? metrics[1][line + 1] - 1 : offsetY;
                        final int i = findItemIndex(line, xcoord, startX, endX);
                        if (i <= endX) {
                            int index = i;
                            if (colors[index] == null && index < endX)
                                index++;

                            if (labels[index] == FOCUS_KEY) {
                                final SelectableTextField field = fieldAt(colorToRgb(colors[index]));
                                if (field != null) {
                                    int fieldX = mouseevent.getX() - getX(line, index);
                                    final int fieldY = mouseevent.getY() - metrics[0][line] + metrics[5][line] + cursorOffset;
                                    // The translated event replaces the original for the rest of the loop
                                    mouseevent = new MouseEvent(field, mouseevent.getID(), mouseevent.getWhen(), mouseevent.getModifiers(), fieldX, fieldY, mouseevent.getClickCount(), mouseevent.isPopupTrigger(), mouseevent.getButton());

                                    if (mouseevent.getID() == MouseEvent.MOUSE_DRAGGED || mouseevent.getID() == MouseEvent.MOUSE_MOVED)
                                        field.processMouseMotionEvent(mouseevent);
                                    else
                                        field.processMouseEvent(mouseevent);
                                    field.repaint();
                                }
                            }
                        }
                    }
                }
            }

            public void selectIfAllowed(final int key, final short value, boolean force) {
                if (!force) {
                    final ParamConfig config = graphicAt(key);
                    if (config != null && !config.isEnabled()) return;
                }
                toggleBit(key, value, true);
            }

            public void toggleBit(final int key, final short value, boolean select) {
                if (select) {
                    final ParamConfig[] group = configsAt(key);
                    if (group != null) {
                        for (int i = 0; i < group.length; i++)
                            if (group[i].getIndex() != key)
                                toggleBit(group[i].getIndex(), group[i].getBit(), false);
                        if (isSet(value)) // Already selected
                            return;
                    }
                }
                if (select || isSet(value)) {
                    bitSet[(value >>> 6) & 64 * 16 - 1] ^= 1L << (value & 63);
                    final boolean selected = isSet(value);
                    final ParamConfig config = graphicAt(key);
                    if (config != null)
                        config.setSelected(selected);
                    changeSupport.firePropertyChange(StringTable.lookup(17517) + key, !selected, selected);
                }
                if (select) {
                    canvas.repaint();
                }
            }

            public RowLayout(int cols, int rows) {
                cursor = new ImageVariantCache(console);
                ensureCapacity(cols, rows);

                buffer = new StringBuffer(cacheLimit);
                flags[0] = 0;
                metrics[0][0] = 2;
                metrics[0][1] = 2;
                metrics[0][2] = 2;
                metrics[1][1] = -1;
                columnOffsets[0] = padding;
                attrs[0] = 0;
                styles[0] = 0;
                ends[0] = 0;
                charCount = 0;
                lineCount = 0;
                resetRows();
                currentLine = -1;
            }

            private void resetRows() {
                entries.removeAllElements();
                entries.addElement(new Object[]{
                        new Integer(0), new Integer(0), new Integer(0), null});
                rowValues = null;
            }

            public void appendLinks(StringBuffer buffer) {
                for (int i = 0; i < offsetY; i++)
                    if (labels[i] == ACTION_KEY)
                        if (isSet(styles[i])) {
                            if (buffer.length() > 0)
                                buffer.append(StringTable.lookup(17526));
                            buffer.append(colorToRgb(colors[i]));
                        }
            }

            public void appendTexts(StringBuffer buffer) {
                for (int i = 0; i < offsetY; i++) {
                    if (labels[i] == FOCUS_KEY) {
                        if (buffer.length() > 0)
                            buffer.append(StringTable.lookup(17526));
                        Color color = colors[i];
                        buffer.append(colorToRgb(color)).append(':').append(escape(fieldAt(colorToRgb(color)).getText()));
                    }
                }
            }

            public void appendLabels(StringBuffer buffer) {
                for (int i = 0; i < offsetY; i++)
                    if (labels[i] == WIDGET_KEY) {
                        if (buffer.length() > 0)
                            buffer.append(StringTable.lookup(17526));
                        Color color = colors[i];
                        final PopupList list = popupAt(colorToRgb(color));
                        buffer.append(colorToRgb(color)).append(':').append(list.items.elementAt(list.selectedIndex));
                    }
            }

            private final String escape(String text) {
                return text.replace(':', '\1')
                        .replace(',', '\2');
            }

            /**
             * Grows the array storage to at least the given sizes.
             */
            private final void ensureCapacity(int minCols, int minRows) {
                if (minCols < gridWidth) minCols = gridWidth;
                if (minRows < gridHeight) minRows = gridHeight;

                cacheLimit = minRows * 5;
                if (cacheLimit > 150000)
                    cacheLimit = 150000;

                byte[] aflags = new byte[minCols];
                int[][] ametrics = new int[7][minCols];
                int[] aends = new int[minCols];
                int[] acolumnoffsets = new int[minRows];
                short[] aattrs = new short[minRows];
                short[] astyles = new short[minRows];
                String[] alabels = new String[minRows];
                byte[] abytes = new byte[minRows];
                Font[] afonts = new Font[minRows];
                Color[] acolors = new Color[minRows];
                if (flags != null)
                    System.arraycopy(flags, 0, aflags, 0, flags.length);
                if (metrics != null)
                    for (int i = 0; i < metrics.length; i++)
                        System.arraycopy(metrics[i], 0, ametrics[i], 0, metrics[i].length);
                if (ends != null)
                    System.arraycopy(ends, 0, aends, 0, ends.length);
                if (columnOffsets != null)
                    System.arraycopy(columnOffsets, 0, acolumnoffsets, 0, columnOffsets.length);
                if (attrs != null)
                    System.arraycopy(attrs, 0, aattrs, 0, attrs.length);
                if (styles != null)
                    System.arraycopy(styles, 0, astyles, 0, styles.length);
                if (labels != null)
                    System.arraycopy(labels, 0, alabels, 0, labels.length);
                if (aligns != null)
                    System.arraycopy(aligns, 0, abytes, 0, aligns.length);
                if (fonts != null)
                    System.arraycopy(fonts, 0, afonts, 0, fonts.length);
                if (colors != null)
                    System.arraycopy(colors, 0, acolors, 0, colors.length);

                flags = aflags;
                metrics = ametrics;
                ends = aends;
                columnOffsets = acolumnoffsets;
                attrs = aattrs;
                styles = astyles;
                labels = alabels;
                aligns = abytes;
                fonts = afonts;
                colors = acolors;
                gridWidth = minCols;
                gridHeight = minRows;
            }

            public String toText() {
                return buffer.toString();
            }

            public void setAutoFlush(boolean autoFlush) {
                if (autoFlush)
                    while (flushed < offsetY) {
                        if (cellText(flushed) == closeTag)
                            buffer.append(StringTable.lookup(28511));
                        else if (cellText(flushed) == openTag)
                            buffer.append(StringTable.lookup(32007));
                        buffer.append(cellText(flushed));
                        flushed++;
                    }
                else
                    flushed = offsetY;
            }

            public String rowText(int index) {
                int first = index, last = index;
                final short pres = attrs[index];
                if (pres > 0) {
                    while (first > 0 && attrs[first - 1] == pres)
                        first--;
                    while (last < offsetY - 1 && attrs[last + 1] == pres)
                        last++;
                }
                String text = cellText(first);
                for (int cell = first + 1; cell <= last; cell++)
                    text += cellText(cell);
                return text;
            }

            //Returns the text representing the cell at the given index
            public String cellText(int index) {
                int key;
                try {
                    if (colors[index] == null)
                        return isPlainText(index) ? StringTable.lookup(-32249) :
                                StringTable.lookup(2299);
                    else if (colors[index] == blackColor)
                        return "";
                    else if (fonts[index] == null)
                        key = labels[index] == null ? -32243 : 7852;
                    else if (labels[index] != null)
                        return labels[index].startsWith("\u657a") ?
                                GridPanel.splitParts(labels[index])[0] :
                                labels[index];
                    else
                        key = 10296;
                } catch (Exception e) {
                    return "";
                }
                return StringTable.lookup(key);
            }

            private final boolean isPlainText(int index) {
                final String s = labels[index];
                return s != null && !s.startsWith(StringTable.lookup(32453)) &&
                        s.indexOf(StringTable.lookup(-32264)) < 0 &&
                        s.indexOf(StringTable.lookup(-32256)) < 0;
            }

            public String peekContinuation(int index) {
                index++;
                if (index < offsetY) {
                    final String s = labels[index];
                    return s != null && s.length() > 0 && s.charAt(0) == '\u657a' ? s : null;
                } else return null;
            }

            // Adds a cell with the panel's default style
            private final void addCell(String text, Font font, Color color, short pres, int[] components) {
                addSegment(text, font, color, pres, defaultStyle, ComponentLayer.this.combinedFlags(), components);
            }

			private final void addSegment(String text, Font font, Color color,
					short code, short subcode, int kind, int[] countdown) {
				synchronized (ComponentLayer.this.lock) {
					ComponentLayer.this.availableWidth = rowValues == null ? ComponentLayer.this
							.getSize().width
							: entryWidth(currentCellId(rowValues));
					if (ComponentLayer.this.layoutHeight <= 0) {
						ComponentLayer.this.layoutHeight = ComponentLayer.this
								.getSize().height;
					}
					if (this.offsetX >= this.gridWidth - 1
							|| offsetY >= this.gridHeight - 1) {
						if (GridPanel.this.growBuffers) {
							int newLines = this.gridWidth;
							int newSegments = this.gridHeight;
							if (this.offsetX >= this.gridWidth - 1) {
								newLines = (newLines + 10) * 3 / 2;
								newSegments = newSegments
										+ (newLines - this.gridWidth);
							} else {
								newSegments = (newSegments + 10) * 3 / 2;
								newLines += 10;
							}
							ensureCapacity(newLines, newSegments);
						} else {
							removeLines(this.offsetX / 3);
						}
					}
					if (this.offsetX < this.gridWidth - 1
							&& offsetY < this.gridHeight - 1) {
						if (text != null) {
							// Strip the position markers and remember where they were
							if (text.contains(GridPanel.caretMark)) {
								caretRow = offsetY;
								this.caretColumn = text
										.indexOf(GridPanel.caretMark);
								text = new StringBuilder(String.valueOf(text
										.substring(0, this.caretColumn)))
										.append(text.substring(this.caretColumn
												+ GridPanel.caretMark.length()))
										.toString();
							}
							if (text.contains(GridPanel.selectionStartMark)) {
								selectionStartRow = offsetY;
								selectionStartColumn = text.indexOf(GridPanel.selectionStartMark);
								text = new StringBuilder(String.valueOf(text
										.substring(0, selectionStartColumn)))
										.append(text.substring(selectionStartColumn
												+ GridPanel.selectionStartMark.length()))
										.toString();
								if (caretRow == selectionStartRow
										&& selectionStartColumn <= this.caretColumn) {
									this.caretColumn -= GridPanel.selectionStartMark
											.length();
								}
							}
							if (text.contains(GridPanel.selectionEndMark)) {
								selectionEndRow = offsetY;
								this.selectionEndColumn = text.indexOf(GridPanel.selectionEndMark);
								text = new StringBuilder(String.valueOf(text
										.substring(0, this.selectionEndColumn)))
										.append(text.substring(this.selectionEndColumn
												+ GridPanel.selectionEndMark.length()))
										.toString();
								if (caretRow == selectionEndRow
										&& this.selectionEndColumn <= this.caretColumn) {
									this.caretColumn -= GridPanel.selectionEndMark
											.length();
								}
							}
						}
						labels[offsetY] = text;
						fonts[offsetY] = font;
						colors[offsetY] = color;
						attrs[offsetY] = code;
						styles[offsetY] = subcode;
						aligns[offsetY] = (byte) kind;
						if (font == null) {
							font = GridPanel.this.defaultFont;
						}
						Object[] fontInfo = GridPanel.cachedMetrics(font);
						FontMetrics fontMetrics = (FontMetrics) fontInfo[0];
						int height = (Integer) fontInfo[1];
						int descent = (Integer) fontInfo[2];
						int width = 0;
						int forceBreak = 0;
						if (color == null) {
							if (text.startsWith(StringTable.lookup(32453))) {
								this.pendingText = text;
								forceBreak = 1;
							} else {
								CachedImage image = GridPanel.this.console
										.loadImage(
												GridPanel.splitOn(text, '|', false)[0],
												ComponentLayer.this);
								if (image != null) {
									Dimension size = GridPanel.this.measureImage(
											image, ComponentLayer.this,
											ComponentLayer.this.availableWidth);
									height = size.height;
									width = size.width;
								}
								descent = this.ends[this.offsetX];
								if (width < 0) {
									width = 0;
								}
							}
						} else if (fonts[offsetY] == null) {
							if (text != null) {
								height = 0;
								descent = 0;
								try {
									// Numeric layout codes: vertical moves, margins and tab stops
									if (text.startsWith(StringTable.lookup(19988))) {
										int value = Integer.parseInt(text
												.substring(1));
										if (value >= 9000) {
											int amount = value % 1000;
											if (amount == 0) {
												int maxTop = 0;
												for (int line = this.offsetX; line >= 0; line--) {
													maxTop = Math.max(
															metrics[0][line],
															maxTop);
												}
												metrics[0][this.offsetX] = maxTop;
											} else if (amount >= 500) {
												metrics[0][this.offsetX] += amount - 500;
											} else {
												metrics[0][this.offsetX] -= amount;
											}
										} else if (value >= 8000) {
											int amount = value % 1000;
											metrics[0][this.offsetX] = metrics[0][this.offsetX
													- amount];
										} else if (value < 7000 && value >= 5000) {
											if (value >= 6000) {
												this.ends[this.offsetX] += value % 1000;
											} else {
												offset = value % 1000;
											}
										} else {
											if (value >= 7000) {
												value = lineStartX + value % 1000;
											}
											if (ComponentLayer.this.availableWidth > 100) {
												value %= ComponentLayer.this.availableWidth - 20;
											} else if (ComponentLayer.this.availableWidth > 0) {
												value %= ComponentLayer.this.availableWidth;
											}
											if (lineStartX > value) {
												forceBreak = 1;
											}
											lineStartX = value;
										}
									} else {
										lineStartX = Integer.parseInt(text)
												* ComponentLayer.this.availableWidth
												/ 100;
										if (lineStartX < 0) {
											lineStartX = columnOffsets[offsetY]
													- GridPanel.this.padding;
										}
									}
								} catch (Exception e) {
								}
							} else if (columnOffsets[offsetY] <= GridPanel.this.padding
									+ lineStartX) {
								text = "";
							}
						} else if (text == GridPanel.bundleKey) {
							currentLine = this.offsetX;
							this.maxWidth = -1;
						} else if (text != GridPanel.markerBlank
								&& color != GridPanel.blackColor) {
							if (text != GridPanel.markerStart
									&& text != GridPanel.markerEnd) {
								if (text == GridPanel.tagExtra) {
									this.maxWidth = this.offsetX;
								} else if (text == GridPanel.tagNextAction) {
									if (currentLine >= 0
											&& this.maxWidth >= currentLine) {
										int top = metrics[0][currentLine];
										int span = metrics[0][this.offsetX]
												- metrics[5][this.offsetX] - top;
										if (span < 15) {
											for (int line = this.maxWidth; line <= this.offsetX; line++) {
												metrics[0][line] += 15 - span;
											}
										}
									}
								} else if (text == GridPanel.CONTROL_KEY) {
									TextButton control = ComponentLayer.this
											.cellAt(GridPanel
													.colorToRgb(color));
									if (control != null) {
										height = control.getSize().height;
										width = control.getSize().width;
									}
								} else if (text == GridPanel.tagBox) {
									InfoBar embed = ComponentLayer.this
											.barAt(GridPanel
													.colorToRgb(color));
									if (embed != null) {
										height = embed.getHeight();
										width = embed.getWidth();
									}
								} else if (text == GridPanel.tagButtonLink) {
									ScrollingText.Segment gadget = ComponentLayer.this
											.segmentAt(GridPanel
													.colorToRgb(color));
									if (gadget != null) {
										height = gadget.getHeight();
										width = gadget.getWidth();
									}
								} else if (text == GridPanel.tagGrid) {
									Effect item = (Effect) GridPanel.this.effects
											.get(new Integer(GridPanel
													.colorToRgb(color)));
									if (item != null) {
										height = item.getContentHeight();
										width = item.getContentWidth();
									}
								} else if (text == GridPanel.tagItalicAction) {
									setFlag(this.offsetX, 2, true);
									stale = true;
								} else if (text == GridPanel.tagBoldAction) {
									setFlag(this.offsetX, 2, false);
									stale = false;
								} else if (text == GridPanel.FOCUS_KEY) {
									int id = GridPanel.colorToRgb(color);
									SelectableTextField field = ComponentLayer.this
											.fieldAt(id);
									height = field.getSize().height;
									width = field.getSize().width;
									if (GridPanel.this.focusIndex == -1) {
										focusLine(id);
									}
								} else if (text == GridPanel.WIDGET_KEY) {
									int id = GridPanel.colorToRgb(color);
									PopupList widget = ComponentLayer.this
											.popupAt(id);
									height = widget.getItemHeight();
									width = widget.getWidth();
								} else if (text == GridPanel.ACTION_KEY) {
									height = 13;
									width = 18;
								} else if (text != GridPanel.tagDivider
										&& text != GridPanel.tagImageLink
										&& text != GridPanel.tagPlain
										&& text != GridPanel.tagSpacer) {
									if (text != GridPanel.closeTag
											&& text != GridPanel.openTag
											&& text != GridPanel.tagHelpAction) {
										if (text == GridPanel.tagCounter) {
											countdown[0] = GridPanel
													.colorToRgb(color);
										} else if (text != null
												&& text.length() > 0) {
											if (text.charAt(0) == '\u657a') {
												width = fontMetrics
														.stringWidth(GridPanel
																.splitParts(text)[0]);
											} else {
												width = fontMetrics
														.stringWidth(text);
											}
										} else if (offsetY == caretRow
												&& text != null) {
											width = 1;
										}
									} else {
										forceBreak = 1;
									}
								} else {
									height = 0;
									width = 0;
									int align = text == GridPanel.tagDivider ? 3
											: text == GridPanel.tagPlain ? 1
													: text == GridPanel.tagSpacer ? 2
															: 0;
									this.flags[this.offsetX] = (byte) align;
									this.mode = (byte) align;
								}
							} else {
								indent--;
							}
						} else {
							setFlag(this.offsetX, 1, true);
							indent++;
						}
						int endsLine = text != null && forceBreak == 0 ? 0 : 1;
						if (endsLine == 0
								&& (width <= 0
										|| columnOffsets[offsetY] + width <= ComponentLayer.this.availableWidth
												- offset
										|| columnOffsets[offsetY] <= GridPanel.this.padding
												+ lineStartX
										|| getFlag(offsetY, 2)
										&& --countdown[0] <= 0)) {
							// The segment stays on the current line
							if (height > charCount) {
								metrics[0][this.offsetX] += height - charCount;
								metrics[5][this.offsetX] = height;
								charCount = height;
								this.ends[this.offsetX] = descent;
							}
							if (columnOffsets[offsetY] < lineStartX) {
								columnOffsets[offsetY] = lineStartX
										+ GridPanel.this.padding;
							}
							columnOffsets[offsetY + 1] = columnOffsets[offsetY]
									+ width;
							metrics[2][this.offsetX] = columnOffsets[offsetY + 1];
							offsetY++;
						} else {
							// The segment starts a new line
							charCount = height;
							lineCount = descent;
							if (text == null) {
								if (offsetY > 0
										&& labels[offsetY - 1] != null) {
									charCount = 0;
									lineCount = 0;
								} else {
									int previous = metrics[5][this.offsetX];
									if (height > previous) {
										metrics[0][this.offsetX] += height
												- previous;
										metrics[5][this.offsetX] = height;
									}
								}
							}
							this.ends[this.offsetX + 1] = lineCount;
							columnOffsets[offsetY] = GridPanel.this.padding
									+ lineStartX;
							columnOffsets[offsetY + 1] = GridPanel.this.padding
									+ lineStartX + width;
							metrics[0][this.offsetX + 1] = metrics[0][this.offsetX]
									+ charCount;
							metrics[5][this.offsetX + 1] = charCount;
							metrics[1][this.offsetX + 1] = offsetY;
							metrics[6][this.offsetX + 1] = (indent > 0 ? 1
									: 0)
									+ (stale ? 2 : 0);
							metrics[2][this.offsetX + 1] = columnOffsets[offsetY + 1];
							metrics[3][this.offsetX] = GridPanel.this.lastIndex;
							metrics[3][this.offsetX + 1] = 0;
							metrics[4][this.offsetX] = currentCellId(rowValues);
							if (this.mode == 3) {
								this.flags[this.offsetX] = text == null ? (byte) 0
										: (byte) 3;
								this.flags[this.offsetX + 1] = 0;
							} else {
								this.flags[this.offsetX + 1] = this.mode;
							}
							if (endsLine != 0 || getFlag(offsetY, 2)
									&& countdown[0] <= 0) {
								GridPanel.this.extraFlags = 0;
							}
							offsetY++;
							this.offsetX++;
						}
						if (text == GridPanel.closeTag) {
							nextCell(rowValues);
						} else if (text == GridPanel.openTag) {
							startRow(rowValues);
						} else if (text == GridPanel.tagHelpAction) {
							startRow(rowValues);
							rowValues = null;
						} else if (this.pendingText != null) {
							rowValues = createTable(this.pendingText,
									this.offsetX);
							startRow(rowValues);
							this.pendingText = null;
						}
						if (!ComponentLayer.this.locked) {
							// Wrap text that runs past the available width
							String rest = null;
							if (width > 0
									&& columnOffsets[offsetY - 1] + width > ComponentLayer.this.availableWidth
									&& color != null) {
								if (width <= 0) {
									width = 1;
								}
								if (text.length() > 0
										&& text.charAt(0) == '\u657a') {
									String[] parts = GridPanel.splitParts(text);
									int cut = parts[0].length()
											* ComponentLayer.this.availableWidth
											/ (width + columnOffsets[offsetY - 1]);
									if (cut < 4) {
										cut = parts[0].length();
									}
									labels[offsetY - 1] = new StringBuilder(
											"\u657a")
											.append(GridPanel.prefixOf(text
													.substring(1)))
											.append(parts[0].substring(0, cut))
											.append('\u657a').append(parts[1])
											.toString();
									rest = new StringBuilder("\u657a")
											.append(GridPanel.prefixOf(text
													.substring(1)))
											.append(parts[0].substring(cut))
											.append('\u657a').append(parts[1])
											.toString();
								} else {
									int cut = text.length()
											* ComponentLayer.this.availableWidth
											/ (width + columnOffsets[offsetY - 1]);
									if (cut < 4) {
										cut = text.length();
									}
									labels[offsetY - 1] = text
											.substring(0, cut);
									rest = text.substring(cut);
								}
							}
							if (rest != null && rest.length() > 0) {
								addSegment(rest, font, color, code, subcode, kind, countdown);
							}
						}
					}
				}
				if (!ComponentLayer.this.locked && !GridPanel.this.queuing) {
					ComponentLayer.this.repaint();
				}
			}

			private final void forgetComponent(int index) {
				ComponentLayer.this.componentsByIndex.remove(new Integer(index));
			}

			private final int currentCellId(Object[] table) {
				if (table == null) {
					return 0;
				}
				return (Integer) table[getColumn(table)];
			}

			private final void startRow(Object[] table) {
				if (table == null) {
					return;
				}
				extendBottom(table, offsetX);
				markRowTop(table);
				centerRowCells(table, offsetX);
				metrics[0][offsetX] = getRowTop(table);
				metrics[5][offsetX] = 0;
				ends[offsetX] = 0;
				charCount = 0;
				setTableBottom(table, getRowTop(table));
				setColumn(table, 0);
				setStartLine(table, offsetX - 1);
			}

			// Shifts the lines of vertically centred cells down to the row bottom
			private final void centerRowCells(Object[] table, int endLine) {
				int startLine = getStartLine(table);
				int bottom = getTableBottom(table);
				int lastCell = -1;
				int shift = 0;
				for (int line = endLine - 1; line >= startLine; line--) {
					int cell = this.metrics[4][line];
					if (cell != lastCell) {
						if (!hasCellFlag(cell, 1)) {
							shift = 0;
						} else {
							shift = (bottom - this.metrics[0][line]) / 2;
						}
						lastCell = cell;
					}
					this.metrics[0][line] += shift;
				}
			}

			private final String[] cellStrings(int cell) {
				return (String[]) entryAt(cell)[3];
			}

			private final boolean hasCellFlag(int cell, int flag) {
				if ((((Integer) entryAt(cell)[2]).intValue() & flag) != 0) {
					return true;
				}
				return false;
			}

			private final void nextCell(Object[] table) {
				if (table == null) {
					return;
				}
				extendBottom(table, offsetX);
				setColumn(table, getColumn(table) + 1);
				metrics[0][offsetX] = getRowTop(table);
				metrics[5][offsetX] = 0;
				ends[offsetX] = 0;
				charCount = 0;
			}

			// Parses a table spec and shares the available width among its columns
			private final Object[] createTable(String spec, int startLine) {
				String[] fields = AppletHost.split(spec, '|');
				int columns = fields.length - 1;
				if (fields[columns].endsWith(StringTable.lookup(32722))) {
					fields[columns] = fields[columns].substring(0,
							fields[columns].lastIndexOf(StringTable.lookup(32722)));
				}
				int[] minWidths = new int[columns];
				int[] maxWidths = new int[columns];
				for (int column = 0; column < columns; column++) {
					maxWidths[column] = 10000000;
				}
				int[] cellFlags = new int[columns];
				Object[] cellStyles = new Object[columns];
				int[] weights = new int[columns];
				for (int column = 0; column < fields.length - 1; column++) {
					String[] options = AppletHost.split(fields[column + 1], ',');
					for (int index = 0; index < options.length; index++) {
						String option = options[index];
						try {
							if (option.equals(StringTable.lookup(-32312))) {
								cellFlags[column] ^= 1;
							} else if (option.equals(StringTable.lookup(-32305))) {
								cellFlags[column] ^= 2;
							} else if (option.startsWith(StringTable.lookup(-32298))) {
								minWidths[column] = Integer.parseInt(option
										.substring(3));
							} else {
								if (option.startsWith(StringTable.lookup(-32294))) {
									String[] styles = AppletHost.split(option
											.substring(StringTable.lookup(-32294)
													.length()), ';');
									for (int style = 0; style < styles.length; style++) {
										styles[style] = new StringBuilder(
												StringTable.lookup(1174)).append(
												styles[style]).toString();
									}
									cellStyles[column] = styles;
									continue;
								}
								if (option.startsWith(StringTable.lookup(-32287))) {
									maxWidths[column] = Integer.parseInt(option
											.substring(3));
								} else if (option.startsWith(StringTable.lookup(1936))) {
									weights[column] = Integer.parseInt(option
											.substring(1));
								} else {
									int fixedWidth = Integer.parseInt(option);
									minWidths[column] = fixedWidth;
									maxWidths[column] = fixedWidth;
								}
							}
						} catch (Exception e) {
							System.err.println(new StringBuilder(StringTable
									.lookup(-32283)).append(option)
									.append(StringTable.lookup(6668)).toString());
						}
					}
				}
				int[] widths = new int[columns];
				int free = ComponentLayer.this.layoutWidth;
				int previousFree = ComponentLayer.this.layoutWidth + 1;
				int totalWeight = 1;
				while (free > 0 && totalWeight > 0 && previousFree > free) {
					totalWeight = 0;
					previousFree = free;
					for (int column = 0; column < columns; column++) {
						if (widths[column] < minWidths[column]) {
							free -= minWidths[column] - widths[column];
							widths[column] = minWidths[column];
						}
						if (widths[column] < maxWidths[column]) {
							totalWeight += weights[column];
						}
					}
					float share = (float) free / totalWeight;
					for (int column = 0; column < columns; column++) {
						int grow = Math.min(maxWidths[column] - widths[column],
								Math.round(share * weights[column]));
						if (grow > free) {
							grow = free;
						}
						if (grow >= 0) {
							widths[column] += grow;
							free -= grow;
						}
					}
				}
				Object[] table = new Object[columns + 4];
				int x = 0;
				for (int column = 0; column < columns; column++) {
					table[column] = new Integer(addEntry(x, widths[column],
							cellFlags[column], cellStyles[column]));
					x += widths[column];
				}
				setStartLine(table, startLine);
				setTableBottom(table, 0);
				markRowTop(table);
				setColumn(table, 0);
				metrics[0][offsetX] -= metrics[5][offsetX];
				metrics[5][offsetX] = 0;
				this.ends[offsetX] = 0;
				charCount = 0;
				return table;
			}

			// A table holds its cell ids followed by the row top, start line,
			// bottom and current column.
			public void setTableBottom(Object[] table, int bottom) {
				table[table.length - 2] = new Integer(bottom);
			}

			public int getTableBottom(Object[] table) {
				return (Integer) table[table.length - 2];
			}

			public void markRowTop(Object[] table) {
				table[table.length - 4] = table[table.length - 2];
			}

			public int getRowTop(Object[] table) {
				return (Integer) table[table.length - 4];
			}

			private final void extendBottom(Object[] table, int line) {
				int top = metrics[0][offsetX] - metrics[5][offsetX];
				if (getTableBottom(table) < top) {
					setTableBottom(table, top);
				}
			}

			private final void setStartLine(Object[] table, int line) {
				table[table.length - 3] = new Integer(line);
			}

			private final int getStartLine(Object[] table) {
				return (Integer) table[table.length - 3];
			}

			private final void setColumn(Object[] table, int column) {
				table[table.length - 1] = new Integer(column);
			}

			private final int getColumn(Object[] table) {
				return (Integer) table[table.length - 1];
			}

         private final void removeLines(int index) {
            synchronized (lock) {
               AppletHost.log(StringTable.lookup(-32351));
               int dx = metrics[0][index];
               int dy = metrics[1][index];

               // nuke all indices:
               elementsById = new Hashtable<>();
               listenersById = new Hashtable<>();
               attributes = new Hashtable<>();
               cursor = new ImageVariantCache(console);

               // shift the remaining cells to the front
               for (int i = dy, j = 0; i <= offsetY; i++, j++) {
                  if (j < dy && (labels[j] == GridPanel.FOCUS_KEY ||
                      labels[j] == GridPanel.CONTROL_KEY)) {
                     forgetComponent(colorToRgb(colors[j]));
                  }

                  labels[j] = labels[i];
                  fonts[j] = fonts[i];
                  colors[j] = colors[i];
                  columnOffsets[j] = columnOffsets[i];
                  attrs[j] = attrs[i];
                  styles[j] = styles[i];
                  aligns[j] = aligns[i];
               }

               // shift the remaining rows to the front
               for (int i = index, j = 0; i <= offsetX; i++, j++) {
                  flags[j] = flags[i];
                  metrics[0][j] = metrics[0][i] - dx;
                  metrics[1][j] = metrics[1][i] - dy;
                  metrics[2][j] = metrics[2][i];
                  metrics[3][j] = metrics[3][i];
                  metrics[4][j] = metrics[4][i];
                  metrics[5][j] = metrics[5][i];
                  metrics[6][j] = metrics[6][i];
                  ends[j] = ends[i];
               }

               offsetY -= dy;
               offsetX -= index;
               flushed -= dy;
               if (flushed < 0) {
                  flushed = 0;
               }

               trimBuffer();  // trim every once in a while

               setScrollOffset(cursorOffset - dx);
               lineIndex -= dx;
               if (suspended) {
                  scaleFactor -= dx;
               }

               model.setValues(cursorOffset, layoutHeight, 0, getContentHeight());
               model.setBlockIncrement(model.getVisibleAmount());

               AppletHost.log(StringTable.lookup(-32316));
               if (entries.size() > offsetX) {
                  relayout(true);
               }
            }
         }

         public int getScrollOffset() {

            return cursorOffset;

         }

         public void setScrollOffset(int offset) {

            if (!scrollEnabled)
               return;

            int lead = layoutHeight;  // pageSize
            if (lead < 0)
               lead = 0;

            cursorOffset = offset;

            // don't allow to exceed height
            if (cursorOffset + lead >= getContentHeight()) {
               cursorOffset = getContentHeight() - lead;
            }

            if (cursorOffset < 0)
               cursorOffset = 0;

         }

         public int getMaxWidth() {
            int max = 0;
            for (int i = 0; i <= offsetX; i++) {
               int width = metrics[2][i];
               if (max < width)
                  max = width;
            }
            return max;
         }

         public int getContentHeight() {
            return metrics[0][offsetX] + 6 + (extraPadding ? 10 : 0);
         }

         private final void resetLayout() {

            resetFocus();

            stale = false;

            flags[0] = 0;

            metrics = new int[7][metrics[0].length];

            metrics[1][1] = -1;
            metrics[0][0] = 2;

            columnOffsets[0] = padding;

            charCount = 0;
            lineCount = 0;
            lineIndex = 0;
            offsetY = 0;
            flushed = 0;
            mode = 0;
            offsetX = 0;

            currentLine = -1;
         }

         public void relayout(boolean force) {
            synchronized (lock) {

               layoutDirty = true;
               locked = true;

               int count = offsetY;
               int adjust = 0;

               Dimension d = getSize();

               if ((d.width != layoutWidth || d.height != layoutHeight) || force) {

                  adjust = lineIndex;

                  layoutWidth = getBounds().width;
                  layoutHeight = getBounds().height;

                  int[][] savedMetrics = metrics;
                  int savedOffsetX = offsetX;
                  int done = flushed; // the cells already in the transcript stay out of it

                  resetLayout();

                  int index = 0;
                  int[] counter = new int[] { 1 };

                  for (int i = 0; i < count; i++) {
                     if (i == done) flushed = offsetY;
                     index = findSegment(savedMetrics, savedOffsetX, index, i);

                     addSegment(labels[i], fonts[i], colors[i], attrs[i], styles[i], aligns[i], counter);
                  }
                  if (done >= count) flushed = offsetY;

                  lastIndex = 0;

                  int contentHeight = getContentHeight();
                  lineIndex = adjust > contentHeight ? contentHeight : adjust;

                  setScrollOffset(getScrollOffset()); // force bounds check

               }

               changeSupport.firePropertyChange(StringTable.lookup(2793), Boolean.FALSE, Boolean.TRUE);

               locked = false;

            }
            ComponentLayer.this.repaint();
         }

         // advances index to the row segment that contains y; segs[1] is assumed ascending
         private final int findSegment(int[][] segs, int count, int index, int y) {
            while (index < count && y > segs[1][index + 1]) {
               index++;
            }
            lastIndex = segs[3][index];  // set to most recent
            return index;
         }

         private final void trimBuffer() {
            if (buffer.length() > 150000) {
               String s = buffer.toString();
               buffer = new StringBuffer(150000);
               buffer.append(StringTable.lookup(-32711));
               buffer.append(s.substring(s.length()/3 + 1));
            }
         }

         /**
          * calculate text offset from its page coordinate
          */
         public int getCharOffset(int x, int y, boolean isOffset) {
            int result = 0;
            int index = 0;
            for (index = 0; index < metrics[1].length; index++) {
               int top = metrics[0][index] - cursorOffset;
               int height = metrics[5][index];
               if (y <= top && y >= top - height)
                  break;
            }
            if (metrics[1].length <= index) {
               for (int i = 0; i < offsetY; i++) {
                  result += labels[i] == null ? 1 : labels[i].length();
               }
               return result;
            }

            if (isOffset && columnOffsets[metrics[1][index]] >= x) {
               index--;
            }

            int offset = metrics[1].length <= index ? offsetY : metrics[1][index + 1] - 1;
            if (offset < 0)
               offset = offsetY;

            int i;
            for (i = 0; i < metrics[1][index]; i++) {
               result += labels[i] == null ? 1 : labels[i].length();
            }
            for (; x > columnOffsets[i + 1] && i < offset; i++) {
               result += labels[i] == null ? 1 : labels[i].length();
            }

            Font font = fonts[i];
            if (font != null) {
               if (i <= offset && labels[i] != null) {
                  FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);

                  int px = columnOffsets[i];
                  int j;
                  for (j = 0; j < labels[i].length() && px < x; j++) {
                     result++;
                     px = columnOffsets[i] + fm.stringWidth(labels[i].substring(0, j+1));
                  }
                  if (px > x) {
                     result--;
                  }
               }
               else {
                  result++;
               }
            }

            return result;
         }

         // returns true if it takes care of the event, false otherwise
         public boolean handleClick(int originalX, int originalY,
                                    boolean isSecondary, boolean shiftKey,
                                    boolean ctrlKey, boolean altKey,
                                    boolean sendEvent) {

            focusIndex = -1;

            if (disabled)
               return false;

            int x = originalX;
            int y = originalY;

            if (!shiftKey && !altKey) {
               try {
                  for (int i = regions.size() - 1; i >= 0; i--) {
                     Rectangle region = (Rectangle)regions.elementAt(i);
                     if (region instanceof ClickableArea) {
                        ClickableArea area = (ClickableArea)region;
                        String label = area.getLabel();
                        if (label != null && !AppletHost.isEmptyString(label)) {
                           if (region.inside(mouseX, mouseY)) {
                              if (label.charAt(0) != '\u657a') {
                                 label = "\u657a" + label;
                              }
                              dispatchLink(isSecondary, shiftKey, ctrlKey, altKey, area.getEntry(), area.getAttributeEntry(), label, sendEvent, area.highlighted ^ sendEvent);
                              return true;
                           }
                        }
                     }
                  }
               }
               catch (ArrayIndexOutOfBoundsException aioobe) {
                  // ignored
               }
            }

            // check compound components next:

            if (sendEvent) {

               for (int i = offsetX; i >= 0; i--) {
                  int top = metrics[0][i];
                  int h = metrics[5][i];
                  if (y <= top && y > top - h) {
                     if (handleItemAt(i, x, isSecondary, shiftKey, ctrlKey, altKey)) {
                        return true;
                     }
                  }
               }

               if (handleLinkHit(isSecondary, altKey, shiftKey, ctrlKey)) {
                  return true;
               }

               if (GridPanel.this.hintShown) {
                  if (hintPaintedBounds != null && hintPaintedBounds.contains(originalX, originalY)) {
                     console.navigateTo(hintLink, StringTable.lookup(29614));
                     console.sendMessage(StringTable.lookup(18673) + AppletHost.separator + hintLink);
                     return true;
                  }
               }

               if (panelClickListener != null) {
                  panelClickListener.actionPerformed(isSecondary ? activeEvent : inactiveEvent);
               }

               dragging = ComponentLayer.this.dirty;
            }

            return false;
         }

         private final boolean handleLinkHit(boolean isSecondary, boolean altKey, boolean shiftKey, boolean ctrlKey) {
            // more recent entries have priority
            for (int i = regions.size() - 1; i >= 0; i--) {
               Rectangle region = (Rectangle)regions.elementAt(i);
               if (region.inside(mouseX, mouseY) && region instanceof ClickableArea) {
                  ClickableArea area = (ClickableArea)region;
                  if (area.isReadOnly()) {
                     String label = area.getLabel();
                     if (label != null) {
                        dispatchCommand(isSecondary, label.hashCode(), "\u657a" + label, altKey, shiftKey, ctrlKey);
                        return true;
                     }
                  }
               }
            }
            return false;
         }

         private final boolean handleItemAt(int row, int x, boolean isSecondary, boolean shiftKey, boolean ctrlKey, boolean altKey) {

            if (row <= offsetX) {
               int start = metrics[1][row];
               int end = row < offsetX ? metrics[1][row + 1] - 1: offsetY;

               int i = findItemIndex(row, x, start, end);

               if (i > end)
                  return false;
               else {
                  int twinIndex = -1;

                  // cell without color: use the following cell
                  if (colors[i] == null) {
                     twinIndex = i;
                     if (i < end) {
                        i++;
                     }
                  }

                  String label = labels[i];
                  if (label == null)
                     return false;

                  if (label.length() == 0) {
                     if (label == ACTION_KEY) {
                        selectIfAllowed(colorToRgb(colors[i]), styles[i], false);
                        return true;
                     }
                     else if (label == CONTROL_KEY) {

                        TextButton button = cellAt(colorToRgb(colors[i]));

                        if (button != null) {
                           if (button.isVisible() && button.isEnabled()) {
                              String command = button.getActionCommand();
                              if (command != null) {
                                 dispatchCommand(isSecondary, i, "\u657a" + command, altKey, shiftKey, ctrlKey);
                              }
                           }
                        }
                        return true;
                     }
                     else if (label == FOCUS_KEY) {
                        focusLine(colorToRgb(colors[i]));
                        canvas.requestFocus();
                        return true;

                     }
                     else if (label == WIDGET_KEY) {
                        PopupList list = popupAt(colorToRgb(colors[i]));
                        int top = metrics[0][row] - cursorOffset;
                        list.show(row, x, getX(row, i), top, isSecondary, shiftKey, ctrlKey, altKey, GridPanel.this);
                        return true;
                     }
                  }

                  // action-based:
                  boolean actionMode = label.length() > 0 && label.charAt(0) == '\u657a';

                  if (!isSecondary && shiftKey) {
                     if (buffer != null && buffer.length() > 0) {
                        String value = rowText(i);
                        if (actionListener != null) {
                           actionListener.actionPerformed(new ActionEvent(eventSource, 0, StringTable.lookup(2299) + value, 0));
                        }
                        if (!(actionListener instanceof ManagedView) && console != null) {
                           console.setCurrentValue(value);
                        }
                     }
                     return true;
                  }

                  if (actionMode && console != null) {
                     dispatchLink(isSecondary, shiftKey, ctrlKey, altKey, i, twinIndex, label, true, true);
                     return true;
                  }

               }
            }

            return false;
         }

         private final int findItemIndex(int currentRow, int x, int start, int end) {
            int i = start;
            if (x < getX(currentRow, i))
               i = end + 1;

            // measure in terms of components
            while (i < end && (getX(currentRow, i) > x || getX(currentRow, i + 1) <= x))
               i++;

            // check last component within row
            if (i == end && x > getBaseline(currentRow, end))
               i++;

            return i;
         }

         private final void dispatchLink(boolean isSecondary, boolean shiftKey, boolean ctrlKey, boolean altKey, int i, int twinIndex, String label, boolean sendEvent, boolean active) {

            boolean hidden = false;

            boolean submitOnClose = false;
            Integer modKey = null;

            if (active && twinIndex >= 0) {
               // check if the prev string part has attributes set
               short s = attrs[twinIndex];
               if (s != (short)0) {

                  modKey = new Integer(s);
                  CachedImage attr = (CachedImage)listenersById.get(modKey);
                  if (attr != null) {
                     boolean enabled = isEnabled(attr);

                     submitOnClose = attr.getBoolean(StringTable.lookup(-32378));

                     hidden = elementsById.containsKey(modKey);

                     if (enabled) {
                        setFlag(modKey, hidden);
                     }
                  }
               }
            }
            armed = sendEvent;

            if (hidden)
               return;

            // replace tokens:
            if (submitOnClose && modKey != null) {
               label = replaceAll(label, StringTable.lookup(-32366), modKey.toString());
               label = replaceAll(label, StringTable.lookup(-32359), lastTarget + "");
            }

            if (active) {
               dispatchCommand(isSecondary, i, label, altKey, shiftKey, ctrlKey);
            }

            if (modKey != null) {
               handlersById.put(new Integer(entryCounter), modKey);
            }
         }


         public void setFlag(Integer n, boolean hidden) {
            if (hidden) {
               elementsById.remove(n);
            }
            else {
               elementsById.put(n, n);
            }
         }

         private final boolean isEnabled(CachedImage attr) {
            if (attr != null) {
               return !attr.getBoolean(StringTable.lookup(-32392));
            }
            else
               return true;
         }

         private final boolean isHidden(CachedImage attr) {
            return attr.getBoolean(StringTable.lookup(-32404));
         }

         private final void dispatchCommand(boolean isSecondary, int id, String label, boolean altKey, boolean shiftKey, boolean ctrlKey) {

            String[] parts = splitParts(label, true);
            String command = parts[1];

            if (parts.length >= 3 && parts[2] != null) {
               if (!isSecondary) {
                  command = parts[2];
               }
            }

            String action = unescape(command);

            if (action.startsWith(StringTable.lookup(-32721))) {
               return;
            }
            else if (action.startsWith(StringTable.lookup(-32421))) {
               if (handleCommand(action.substring(StringTable.lookup(-32421).length()))) {
                  return;
               }
            }

            if (!isRepeat(action, id)) {
               if (action.startsWith(StringTable.lookup(1645))) {
                  if (!openLink(action, altKey, shiftKey, ctrlKey))
                     resetFocus();
               }
               else if (action.startsWith(StringTable.lookup(-32413)) && action.endsWith(StringTable.lookup(11004))) {
                  String fileName = action.substring(StringTable.lookup(-32413).length(), action.length() - 1);
                  console.playSound(fileName);
               }
               else if (action.length() > 0) {
                  if (!action.startsWith(StringTable.lookup(5297)) &&
                      !action.startsWith(StringTable.lookup(19960)))
                     action = StringTable.lookup(5297) + action;

                  console.navigateTo(action, StringTable.lookup(29614));
                  console.sendMessage(StringTable.lookup(18673) + AppletHost.separator + action);

               }
            }

            if (isKindBc(label) && frame != null) {
               frame.dispose();
            }

            if (isKindR(label)) {
               changeSupport.firePropertyChange(StringTable.lookup(2677), Boolean.FALSE, Boolean.TRUE);
            }
            if (isKindP(label) && frame instanceof DialogWindow) {
               DialogWindow.setInstance((DialogWindow)frame);
            }
         }

         public boolean handleCommand(String command) {
            // look for matching elements by link
            int kind = -1;
            String matchString = null;

            try {
               if (command.startsWith(StringTable.lookup(17517))) {
                  kind = Integer.parseInt(command.substring(StringTable.lookup(17517).length()));
                  matchString = GridPanel.ACTION_KEY;
               }
               else if (command.startsWith(StringTable.lookup(-32485))) {
                  kind = Integer.parseInt(command.substring(StringTable.lookup(-32485).length()));
                  matchString = GridPanel.FOCUS_KEY;
               }
            }
            catch (NumberFormatException nfe) {
               nfe.printStackTrace();
            }

            if (matchString != null) {
               for (int i = 0; i < offsetY; i++) {
                  if (labels[i] == matchString && colorToRgb(colors[i]) == kind) {
                     if (AppletHost.debugEnabled)
                        AppletHost.log(StringTable.lookup(-32475) + command);
                     if (matchString == ACTION_KEY) {
                        selectIfAllowed(kind, styles[i], false);
                        return true;
                     }
                     else if (matchString == FOCUS_KEY) {
                        focusLine(kind);
                        return true;
                     }
                  }
               }
            }
            Integer place = (Integer) anchors.get(command.toLowerCase());
            if (place != null) {
               GridPanel.this.scrollTo(place.intValue());
               return true;
            }
            // all else has failed
            AppletHost.log(StringTable.lookup(-32456) + command);
            return false;
         }

         private final void resetFocus() {
            focusIndex = -1;
         }

         private final void focusLine(int kind) {
            focusIndex = kind;
            requestFocus();
         }

         private final void focusNext() {
            int min = -1;
            int delta = -1;
            int base = focusIndex;   // candidate row
            for (Enumeration e = componentsByIndex.keys(); e.hasMoreElements(); ) {
               Object next = e.nextElement();
               if (!(next instanceof Integer)) continue; // a group's list of configs, not a component
               int key = ((Integer)next).intValue();

               if (key > base) {
                  delta = delta == -1 || delta > key ? key : delta;
               }
               min = min == -1 || min > key ? key : min;
            }
            focusLine(delta < 0 ? min : delta);
         }

         private final void focusPrevious() {
            int max = -1;
            int delta = -1;
            int base = focusIndex;
            for (Enumeration e = componentsByIndex.keys(); e.hasMoreElements(); ) {
               Object next = e.nextElement();
               if (!(next instanceof Integer)) continue; // a group's list of configs, not a component
               int key = ((Integer)next).intValue();

               if (key < base) {
                  delta = Math.max(delta, key);
               }
               max = Math.max(max, key);
            }
            focusLine(delta < 0 ? max : delta);

         }

         private final int getBaseline(int row, int entry) {
            int column = columnOffsets[entry];
            return getX(row, entry) + metrics[2][row] - column;
         }

         private final int getX(int currentRow, int entry) {
            return rowX(entry, currentRow) + computeOffset(currentRow, entry);
         }

         private final boolean startsAt(int row, int i) {
            if (metrics[1][i] == row) {
              return true;
            }
            else
               return false;
         }

         private final boolean isLastInLine(int entry, int row) {
            if (entry >= offsetY - 1) {
               return true;
            }
            if (row == offsetX)
               return false;
            if (metrics[1][row + 1] <= entry + 1) {
               return true;
            }
            return false;
         }

         private final int getFraction(int row, int entry) {
            int start = metrics[1][row];
            int end = this.offsetY;
            if (row < offsetX) {
               end = metrics[1][row + 1];
            }

            // number the cells of the row once per row
            if (cachedRow != row) {
               cachedRow = row;
               cachedStyle = 0;
               for (int j = start; j < end; j++) {
                  slots[j - start] = cachedStyle;
                  if (labels[j] != null && labels[j].endsWith(StringTable.lookup(2299)) &&
                      j < end - 1) {
                     cachedStyle++;
                  }
               }
            }

            if (cachedStyle > 0 && entry >= start && entry < end) {

               short val = slots[entry - start];
               return 1000 * val / cachedStyle;

            }
            return 0;
         }

            private final int computeOffset(int line, int entry)
            {
                int offset = 0;
                int cellWidth = entryWidth(metrics[4][line]);
                try {
                    switch(flags[line])
                    {
                    case 0:
                    default:
                        return 0;

                    case 1:
                        if (getFlag(entry, 2))
                        {
                            offset = cellWidth - metrics[2][line] - padding;
                            if (offset < 0)
                            {
                                offset = 0;
                            }
                        } 
                        else 
                        {
                            offset = cellWidth - metrics[2][line] - padding;
                        }
                        break;
     
                    case 2:
                        offset = (cellWidth - metrics[2][line] + padding) / 2 - padding;
                        break;
     
                    case 3:
                        offset = (cellWidth - metrics[2][line] - padding) * getFraction(line, entry) / 1000;
                    }
                } catch(Exception _ex) { }
                return offset;
            }

            private final void drawCheckBox(Graphics g, int index, int x, int y, boolean checked) {
                float f = AppletHost.getGraphicsAlpha(g);
                boolean flag = false;
                try {
                    ParamConfig param = ComponentLayer.this.graphicAt(index);
                    if (param != null) 
                    {
                        flag = param.isEnabled();
                        if (!flag)
                        {
                            AppletHost.setGraphicsAlpha(g, 0.5F);
                        }
                        String s = null;
                        if (checked)
                        {
                            s = param.getLabel();
                        }
                        else
                        {
                            s = param.getName();
                        }
                        if (s != null) 
                        {
                            CachedImage cachedimage = 
                                console.loadImage(StringTable.lookup(1174) + s, 
                                        ComponentLayer.this);
                            cachedimage.draw(g, x - (cachedimage.getWidth(ComponentLayer.this) - 14) / 2, 
                                        y - (cachedimage.getHeight(ComponentLayer.this) - 14) / 2, ComponentLayer.this);
                            return;
                        }
                    }
                    GridPanel.drawBand(g, x, y, 13, 13, boxFillColor, 
					  boxFillEndColor);
                    g.setColor(boxBorderColor);
                    g.drawRect(x, y, 12, 12);
                    if (checked) 
                    {
                        g.setColor(checkColor);
                        g.translate(x, y);
                        g.drawLine(9, 3, 4, 8);
                        g.drawLine(9, 4, 5, 8);
                        g.drawLine(9, 5, 5, 9);
     
                        g.drawLine(3, 5, 6, 8);
                        g.drawLine(3, 6, 5, 8);
                        g.drawLine(3, 7, 5, 9);
                        g.translate(-x, -y);
                    }
                } finally {
                    if(!flag)
                    {
                        AppletHost.setGraphicsAlpha(g, f);
                    }
                }
            }

            private final int computeIndent(int line, int entry, boolean toCellEnd) {
                int end;
                if (isLastInLine(entry, line) && toCellEnd) {
                    end = entryWidth(metrics[4][line]);
                } else {
                    end = getEnd(line, entry);
                }
                return end - columnOffsets[entry];
            }

            private final int getEnd(int line, int entry) {
		return (metrics[1][line + 1] == entry + 1) ? 
			metrics[2][line] : 
			columnOffsets[entry + 1];
            }

            private final void fillSelectionRect(int line, int entry, int width) {
                int selectionWidth = getEnd(line, entry) - rowX(entry, line);
                int lineHeight = metrics[5][line];
                offscreenGraphics.setColor(selectionColor);
		offscreenGraphics.fillRect(rowX(entry, line), metrics[0][line] - 
			cursorOffset - ((lineHeight + 1)), selectionWidth + 1, lineHeight + 1);
            }

            // Scrolls the panel so that the line holding the selected row is in view.
            public void ensureVisible() {
	        int topRow = caretRow;
                if (topRow > -1) {
                    for (int j = 0; j < metrics[1].length; j++) {
                        if (metrics[1][j] >= topRow || 
                                            (metrics[1][j] == 0 && j > 0)) {
                            int k = j;
                            if (j == 0) {
                                k = 1;
                            }
                            Dimension dim = getSize();
                            int i = metrics[0][k - 1] - cursorOffset;
                            if (i < metrics[5][k - 1]) {
                                GridPanel.this.scrollTo(metrics[0][k - 1] - 
                                                (metrics[5][k - 1] << 1) + 1);
                                inPaintDone = true;
                            }
                            else if (i > dim.height - metrics[5][k - 1]) {
                                GridPanel.this.scrollTo(metrics[0][k - 1] + 
                                                metrics[5][k - 1] - dim.height);
                                inPaintDone = true;
                            }
                            else {
                                return;
                            } 
                            j = Integer.MAX_VALUE - 1;
                        }
                    }
                }
            }

            public void paint( Graphics graphics ) {

                if( GridPanel.this.loader != null ) {
                    GridPanel.this.loader.touch();
                }

                Color currentColor = GridPanel.this.background;
                Color prefColor = null;

                if( !GridPanel.this.drawEnabled ) {
                    if( !GridPanel.this.directDraw ) {
                        graphics.drawImage( backBuffer, 0, 0, ComponentLayer.this );
                    }
                    return;
                }
                long stamp = System.currentTimeMillis();
                painting = true;
                inPaintDone = false;
                boolean repaintCanvas = false;
                boolean needsRelayout = false;
                float alpha = 1.0F;
                paintPasses = 0;
                GridPanel.this.backCache.clear();
                GridPanel.this.hits.removeAllElements();
                CachedImage[] images = new CachedImage[2];

                // replay the markup calls that were queued before the layer could lay them out
                if( !deferredReplayed && layoutHeight > 0 && layoutWidth > 0 ) {
                    AppletHost.logMessage(StringTable.lookup(-32621));

                    deferredReplayed = true;
                    Vector calls = (Vector) GridPanel.this.deferred.clone(); // a call made while still too narrow is deferred again
                    GridPanel.this.deferred.removeAllElements();
                    for( int idx = 0; idx < calls.size(); idx += 3 ) {
                        AppletHost.logMessage(new StringBuilder(StringTable.lookup(-32621)).append(idx).toString() );
                        GridPanel.this.renderMarkup( (String) calls.elementAt(idx),
                                ((Boolean) calls.elementAt(idx + 1)).booleanValue(),
                                ((Boolean) calls.elementAt(idx + 2)).booleanValue() );
                    }

                    AppletHost.logMessage(StringTable.lookup(-32597));
                }
                if ( !GridPanel.this.directDraw || GridPanel.this.directDrawContent ) {

                    if ( GridPanel.this.currentText != null && GridPanel.this.currentElement == AppletHost.defaultComponent ) {

                        GridPanel.this.currentElement = GridPanel.this.console.loadImage( GridPanel.this.currentText, ComponentLayer.this );

                        if ( GridPanel.this.currentElement != AppletHost.defaultComponent ) {
                            GridPanel.this.dirty = true;
                            GridPanel.this.level = 0;
                            GridPanel.this.retryLimit = 1;
                        }
                    } else if (GridPanel.this.level < 65536) {
                        int previousLevel = GridPanel.this.level;
                        GridPanel.this.level = previousLevel + 1;
                        if (previousLevel >= GridPanel.this.retryLimit) {
                            GridPanel.this.dirty = true;
                            GridPanel.this.retryLimit <<= 1;
                        }
                    }
                }
                clearPluginStates();

                Dimension size = ComponentLayer.this.getSize();
                int contentHeight = getContentHeight();

                if( !locked ) {

                    int width = size.width;
                    int height = size.height;
                    if( GridPanel.this.suspended ) {
                        // scroll animation towards the end of the content
                        int counter = timeToPixels(stamp - GridPanel.this.timestamp, blankCount, GridPanel.this.animSteps);
                        while( GridPanel.this.suspended && counter-- > 0 ) {
                            if( blankCount++ < GridPanel.this.animSteps ) {
                                scaleFactor += scale;
                                setScrollOffset( (int) (scaleFactor + 0.009999999776482582) );
                            } else {
                                lineIndex = getScrollOffset() + layoutHeight;
                                GridPanel.this.suspended = false;
                            }
                        }
                        inPaintDone = true;
                    } else {
                        if (contentHeight > lineIndex) {
                            if ( GridPanel.this.active && contentHeight > layoutHeight) {
                                if ( GridPanel.this.animSteps <= 0) {
                                    setScrollOffset( contentHeight - height );
                                    lineIndex = contentHeight;
                                } else {
                                    GridPanel.this.suspended = true;
                                    GridPanel.this.timestamp = stamp;
                                    if(lineIndex < layoutHeight) {
                                        lineIndex = layoutHeight;
                                    }
                                    scaleFactor = lineIndex - layoutHeight;
                                    scale = (double) (contentHeight - lineIndex) / GridPanel.this.animSteps;
                                    blankCount = 0;
                                    inPaintDone = true;
                                }
                            } else {
                                lineIndex = contentHeight;
                            }
                        }
                    }

                    if( GridPanel.this.skipPaint ) {
                        GridPanel.this.skipPaint = false;
                    } else {
                        GridPanel.this.model.setValues(this.cursorOffset, layoutHeight, 0, contentHeight);
                        GridPanel.this.model.setBlockIncrement(GridPanel.this.model.getVisibleAmount());
                    }

                    if( width <= 0 || height <= 0 )
                        return;

                    if( !GridPanel.this.directDraw && backBuffer == null || width != bufferWidth || height != bufferHeight ) {
                        GridPanel.this.dirty = true;
                        if( backBuffer != null && !GridPanel.this.directDraw ) offscreenGraphics.dispose();
                        backBuffer = null;
                        offscreenGraphics = null;
                        if( !GridPanel.this.directDraw ) {
                            backBuffer = focused.createImage( width, height );
                            offscreenGraphics = (Graphics2D) backBuffer.getGraphics();

                            AppletHost.applyGraphicsFlag( offscreenGraphics, true );
                        }

                        bufferWidth = width;
                        bufferHeight = height;
                        ComponentLayer.this.relayoutAll(true);
                    }

                    if( GridPanel.this.directDraw ) {
                        offscreenGraphics = (Graphics2D) graphics;
                        if( GridPanel.this.directDrawContent ) {
                            ComponentLayer.this.paintContent(offscreenGraphics, GridPanel.this.currentElement, width, height);
                        }
                    } else {
                        ComponentLayer.this.paintContent(offscreenGraphics, GridPanel.this.currentElement, width, height);
                    }
                    if( GridPanel.this.decor != null ) {
                        GridPanel.this.decor.paint(offscreenGraphics, 0, 0, ComponentLayer.this.getWidth(), ComponentLayer.this.getHeight(), GridPanel.this.canvas, GridPanel.this.canvas);
                    }

                    drawPlugins( offscreenGraphics, width, height, GridPanel.this.canvas, GridPanel.this.backCache );
                    AppletHost.applyGraphicsState(offscreenGraphics, false);
                    AppletHost.setGraphicsState(offscreenGraphics, false);
                    int[] range = computeVisibleRange();
                    int line = range[0];
                    int lastLine = range[1];
                    offscreenGraphics.setFont(GridPanel.captionFont);
                    offscreenGraphics.drawString("", 0, 0);
                    Font font = GridPanel.captionFont;
                    boolean moreLines = true;
                    int scroll = this.cursorOffset;
                    int ellipsisLine = -1;
                    int counterLines = 1;
                    int counterLine = -1;
                    GridPanel.this.maxRows = metrics[1][line];
                    int entry = GridPanel.this.maxRows;
                    int shift = 0;
                    drawHighlight(width, line);
                    for( int previous = 0; previous < entry; previous++ ) {
                        currentColor = colorFor(previous, currentColor);
                    }
                    CachedImage backgroundImage = null;
                    int column = -1;
                    int underlineY = 0;
                    boolean firstEntry = true;
                    Color frameColor = null;
                    if( selectionStartColumn < entry && this.selectionEndColumn > entry ) {
                        frameColor = GridPanel.this.textSelectionColor;
                    }
                    int cellOffsetX = -1;
                    for ( ; entry < offsetY && moreLines; entry++ ) {
                        if( colors[entry] == null ) {
                            cellOffsetX = entry;
                        } else if ( entry > cellOffsetX + 1 ) {
                            cellOffsetX = -1;
                        }
                        boolean rowStart = false;
                        boolean underlined = false;

                        if( metrics[1][line + 1] == entry ) {
                            moreLines = line <= lastLine;
                            line++;
                            rowStart = true;
                        }
                        if ( rowStart || firstEntry ) {
                            rowStart = true;
                            firstEntry = false;
                            int lineColumn = metrics[4][line];
                            if ( column != lineColumn ) {
                                column = lineColumn;
                                underlined = hasFlag( lineColumn, 2 );
                            }
                        }
                        int offset = computeOffset(line, entry);
                        offscreenGraphics.translate(offset - shift, 0);
                        shift = offset;

                        if ( rowStart ) {
                            drawRowImages( offscreenGraphics, line, column );
                            drawHighlight(width, line);
                            if ( underlined && GridPanel.this.underlineColor != null ) {
                                offscreenGraphics.setColor( GridPanel.this.underlineColor );
                                int columnX = entryX(column);
                                int columnWidth = entryWidth(column);
                                int lineY = underlineY;
                                offscreenGraphics.drawLine( columnX + 4, lineY, columnX + columnWidth - 6, lineY );
                            }
                        }
                        if ( labels[entry] == GridPanel.tagEmpty ) {
                            backgroundImage = null;
                        }
                        if ( backgroundImage != null ) {
                            int indent = computeIndent( line, entry, true );
                            int imageX;
                            if ( startsAt( entry, line ) ) {
                                imageX = -shift;
                                indent += this.columnOffsets[entry] + shift;
                            } else {
                                imageX = this.columnOffsets[entry];
                            }
                            drawImageRef( offscreenGraphics, backgroundImage, imageX + entryX(metrics[4][line]), indent, metrics[0][line] - scroll, metrics[5][line] );
                        }

                        short attr = this.attrs[entry];
                        short style = this.styles[entry];
                        boolean styled = ComponentLayer.this.isSet( style ) && labels[entry] != GridPanel.ACTION_KEY;
                        if( styled ) {
                            fillSelectionRect(line, entry, width);
                        }

                        if( labels[entry] == GridPanel.FOCUS_KEY ) {
                            drawIcon(offscreenGraphics, GridPanel.colorToRgb(colors[entry]), rowX(entry, line), metrics[0][line] - scroll, metrics[5][line], fonts[entry]);
                        } else
                        if ( labels[entry] == GridPanel.WIDGET_KEY ) {
                            PopupList listHost = ComponentLayer.this.popupAt( GridPanel.colorToRgb(colors[entry]) );
                            if ( listHost != null ) {
                                listHost.paint( offscreenGraphics, rowX(entry, line), metrics[0][line] - scroll, metrics[5][line], fonts[entry] );
                            }
                        } else
                        if ( labels[entry] == GridPanel.tagEnd ) {
                            // the end tag draws nothing
                        } else
                        if ( labels[entry] == GridPanel.tagCounter ) {
                            counterLines = GridPanel.colorToRgb( colors[entry] );
                            counterLine = line;
                        } else
                        if ( labels[entry] == GridPanel.colorMarker || labels[entry] == GridPanel.tagClose ) {
                            currentColor = colorFor(entry, currentColor);
                        } else
                        if ( labels[entry] == GridPanel.quarterScaleTag || labels[entry] == GridPanel.halfScaleTag || labels[entry] == GridPanel.tagHighBar || labels[entry] == GridPanel.tagTrailing ) {
                            alpha = scaleFor( labels[entry] );
                        } else
                        if ( labels[entry] == GridPanel.tagImage ) {
                            EmptyItem emptyItem = ComponentLayer.this.itemAt( GridPanel.colorToRgb(colors[entry]) );
                            if ( emptyItem != null && emptyItem.fraction >= 0.0F ) {
                                alpha = applyAlpha(emptyItem.fraction);
                            }
                        } else
                        if( labels[entry] == GridPanel.markerBlank ) {
                            drawConnector( line, scroll, entry, shift );
                        } else
                        if( colors[entry] == GridPanel.blackColor ) {
                            prefColor = layoutAt( labels[entry], line, scroll, entry, cellOffsetX, shift, GridPanel.this.hits, currentColor );
                        } else
                        if( labels[entry] == GridPanel.markerEnd ) {
                            prefColor = null;
                        } else
                        if( labels[entry] == GridPanel.tagGrid ) {
                            paintPlugin( width, height, line, scroll, entry );
                        } else
                        if( labels[entry] == GridPanel.CONTROL_KEY ) {
                            placeComponent( line, scroll, entry, cellOffsetX, shift );
                        } else
                        if ( labels[entry] == GridPanel.tagBox ) {
                            paintBox( line, scroll, entry );
                        } else
                        if ( labels[entry] == GridPanel.tagButtonLink ) {
                            paintFrame( line, scroll, entry );
                        } else
                        if ( labels[entry] == GridPanel.ACTION_KEY ) {
                            drawCheckBox(offscreenGraphics, GridPanel.colorToRgb(colors[entry]), rowX(entry, line), metrics[0][line] - scroll - this.ends[line] - 13, ComponentLayer.this.isSet(style));
                        } else
                        if( colors[entry] == null ) {
                            if ( labels[entry].startsWith( StringTable.lookup(32453) ) ) {
                                underlineY = metrics[0][line] - scroll - metrics[5][line] - 1;
                            } else {
                                images = resolveImages(labels[entry], attr, images);
                                CachedImage img = images[0];
                                CachedImage alternateImg = images[1];
                                ClickableArea clickable = null;
                                if( img != null ) {
                                    int lineHeight = rowHeight(line);
                                    int inset = img.getInt(StringTable.lookup(-32587));
                                    boolean rollover = img.getBooleanOr(StringTable.lookup(-32579), false);
                                    backgroundImage = inset == 1 ? img : inset == -1 ? null : backgroundImage;
                                    if ( inset != 1 ) {
                                        int pressedX = 0;
                                        int pressedY = 0;
                                        boolean selected = false;
                                        if( attr > 0 && GridPanel.this.isSelected( attr ) ) {
                                            selected = true;
                                            if ( GridPanel.this.armed && !rollover ) {
                                                pressedX += 3;
                                                pressedY += 2;
                                            }
                                            if ( alternateImg != null ) {
                                                CachedImage swapped = img;
                                                img = alternateImg;
                                                alternateImg = swapped;
                                            }
                                        }
                                        int imageOffsetX = pressedX + img.getInt(StringTable.lookup(2398));
                                        int imageOffsetY = pressedY + img.getInt(StringTable.lookup(2282));
                                        boolean scaled = img.getIntOr(StringTable.lookup(1928), -1) >= 0;
                                        int currentWidth = entryWidth(rowOffset(line));
                                        Dimension dim = GridPanel.this.measureImage( img, GridPanel.this, currentWidth );
                                        int imgWidth = dim.width;
                                        int imgHeight = dim.height;
                                        Dimension scaledDim = GridPanel.this.measureImageScaled( img, GridPanel.this, currentWidth );
                                        int scaledWidth = scaledDim.width;
                                        int scaledHeight = scaledDim.height;
                                        int baseline = metrics[0][line] - scroll;
                                        int imgY;
                                        if ( img.getBoolean(StringTable.lookup(18855)) ) {
                                            imgY = baseline - (scaledHeight + this.ends[line]);
                                        } else if ( img.getBoolean(StringTable.lookup(-32572)) ) {
                                            imgY = baseline - lineHeight;
                                        } else {
                                            imgY = baseline - (lineHeight + scaledHeight + 1) / 2;
                                        }
                                        if( entry < offsetY - 1 && !isLastInLine( entry, line ) && rowX(entry, line) + imgWidth > rowX(entry + 1, line) + 2 ) {
                                            needsRelayout = true;
                                        }
                                        if( lineHeight < imgHeight - 1 ) {
                                            needsRelayout = true;
                                        }
                                        String mouseTarget = peekContinuation( entry );
                                        if ( alternateImg != null || mouseTarget != null ) {

                                            int hitWidth = img.getRightOffset(GridPanel.this, currentWidth);
                                            int hitHeight = img.getBottomOffset(GridPanel.this);
                                            int centerX = (scaledWidth - hitWidth) / 2;
                                            int alignY = scaledHeight - hitHeight;

                                            String verticalAlign = img.getString(StringTable.lookup(-32567));
                                            if ( verticalAlign != null ) {
                                                if ( StringTable.lookup(28803).equals(verticalAlign) ) {
                                                    alignY = 0;
                                                } else
                                                if ( StringTable.lookup(32000).equals(verticalAlign) ) {
                                                    alignY /= 2;
                                                }
                                            }

                                            int offsetXNormal = img.getInt(StringTable.lookup(2398)) + img.getIntOr(StringTable.lookup(-32658), centerX);
                                            int offsetYNormal = img.getInt(StringTable.lookup(2282)) + img.getIntOr(StringTable.lookup(-32651), alignY);

                                            int left = rowX(entry, line) + shift + offsetXNormal;

                                            clickable = new ClickableArea( left, imgY + offsetYNormal, hitWidth, hitHeight, entry, cellOffsetX, true );
                                            clickable.setLabel( mouseTarget );
                                            clickable.setRow( line );
                                            GridPanel.this.hitIndex[GridPanel.this.hits.size()] = attr & 0xffff;
                                            GridPanel.this.hits.addElement(clickable);
                                        }
                                        if ( img != AppletHost.defaultComponent && !isDelayed( img, entry ) ) {
                                            try {
                                                int sx = img.getIntOr(StringTable.lookup(-32555), -1);
                                                int sy = img.getIntOr(StringTable.lookup(-32549), -1);
                                                int sw = img.getIntOr(StringTable.lookup(-32543), -1);
                                                int sh = img.getIntOr(StringTable.lookup(-32537), -1);
                                                int bezel = img.getInt(StringTable.lookup(6074));
                                                int shadow = img.getInt(StringTable.lookup(-32531));
                                                int origin = img.getInt(StringTable.lookup(-32521));
                                                float visible = img.getIntOr(StringTable.lookup(-32514), 255) / 255.0F;
                                                Color bezelColor = Color.black;
                                                Color selectedBezelColor = Color.black;
                                                if ( bezel > 0 ) {
                                                    String code = img.getString(StringTable.lookup(-32506));
                                                    if ( code != null ) {
                                                        bezelColor = GridPanel.parseColor(code);
                                                        selectedBezelColor = bezelColor;
                                                    }
                                                    String pressedCode = img.getString(StringTable.lookup(-32496));
                                                    if ( pressedCode != null ) {
                                                        selectedBezelColor = GridPanel.parseColor(pressedCode);
                                                    }
                                                }
                                                if ( selected ) {
                                                    bezelColor = selectedBezelColor;
                                                }
                                                if ( visible < 1.0F ) {
                                                    AppletHost.setGraphicsAlpha( offscreenGraphics, visible * alpha );
                                                }
                                                int dx = rowX(entry, line) + imageOffsetX;
                                                int dy = imgY + imageOffsetY;
                                                boolean showEllipsisOnSingle = getFlag( entry, 2 );
                                                if ( !showEllipsisOnSingle || ellipsisLine != line ) {
                                                    if ( showEllipsisOnSingle && getEnd(line, entry) > entryWidth(metrics[4][line])
                                                            - offscreenGraphics.getFontMetrics().stringWidth( StringTable.lookup(7824) )
                                                            && counterLine + counterLines - 1 == line ) {
                                                        int nextX = rowX(entry, line);
                                                        int nextY = metrics[0][line] - scroll - this.ends[line];
                                                        if ( getFlag( entry, 1 ) ) {
                                                            int truncateWidth = offscreenGraphics.getFontMetrics().stringWidth( StringTable.lookup(7824) );
                                                            drawLabel( offscreenGraphics, offscreenGraphics.getColor(), StringTable.lookup(7824), nextX, nextY, false, truncateWidth );
                                                        }
                                                        offscreenGraphics.drawString( StringTable.lookup(7824), nextX, nextY );
                                                        ellipsisLine = line;
                                                    } else {
                                                        if ( bezel > 0 || origin > 0 ) {
                                                            GridPanel.paintBevelBorder( GridPanel.this, offscreenGraphics, dx, dy, img, bezel, shadow, origin, bezelColor,
                                                                    GridPanel.this.getShadowColor() == null ? Color.lightGray : GridPanel.this.getShadowColor(), scaledDim );
                                                        }
                                                        CachedImage variantImg = this.cursor.variant(img, entry);

                                                        if ( scaled ) {
                                                            if ( !drawScaledImage( offscreenGraphics, variantImg.getImage(), dx, dy, scaledDim.width, ComponentLayer.this ) && alternateImg != null
                                                                    && GridPanel.this.frontCache.get( variantImg.getImage() ) != variantImg.getImage() ) {
                                                                drawScaledImage( offscreenGraphics, alternateImg.getImage(), dx, dy, scaledDim.width, ComponentLayer.this );
                                                            }
                                                            if ( GridPanel.this.centered ) {
                                                                offscreenGraphics.setColor( Color.YELLOW );
                                                                offscreenGraphics.drawRect( dx, dy, scaledDim.width, scaledDim.height );
                                                            }
                                                        } else if ( (sx & sy & sw & sh) != -1 ) {
                                                            int srcX = sx == -1 ? 0 : sx;
                                                            int srcY = sy == -1 ? 0 : sy;
                                                            int srcWidth = sw == -1 ? scaledDim.width - srcX : sw;
                                                            int srcHeight = sh == -1 ? scaledDim.height - srcY : sh;
                                                            if ( !offscreenGraphics.drawImage( variantImg.getImage(), dx, dy, dx + srcWidth, dy + srcHeight, srcX, srcY, srcX + srcWidth, srcY + srcHeight, ComponentLayer.this )
                                                                    && alternateImg != null && GridPanel.this.frontCache.get( variantImg.getImage() ) != variantImg.getImage() ) {
                                                                offscreenGraphics.drawImage( alternateImg.getImage(), dx, dy, dx + srcWidth, dy + srcHeight, srcX, srcY, srcX + srcWidth, srcY + srcHeight, ComponentLayer.this );
                                                            }
                                                            if ( GridPanel.this.centered ) {
                                                                offscreenGraphics.setColor( Color.GREEN );
                                                                offscreenGraphics.drawRect( dx, dy, srcWidth, srcHeight );
                                                            }
                                                        } else {
                                                            int cx = dx;
                                                            int cy = dy;
                                                            if ( !variantImg.draw( offscreenGraphics, cx, cy, scaledWidth, scaledHeight, ComponentLayer.this ) && alternateImg != null
                                                                    && GridPanel.this.frontCache.get( variantImg.getImage() ) != variantImg.getImage() ) {
                                                                alternateImg.draw( offscreenGraphics, cx, cy, scaledWidth, scaledHeight, ComponentLayer.this );
                                                            }
                                                            if ( GridPanel.this.centered ) {
                                                                offscreenGraphics.setColor( Color.BLUE );
                                                                offscreenGraphics.drawRect( cx, cy, scaledWidth, scaledHeight );
                                                            }
                                                        }
                                                        if ( visible < 1.0F ) {
                                                            AppletHost.setGraphicsAlpha( offscreenGraphics, alpha );
                                                        }
                                                        GridPanel.this.backCache.put( variantImg.getImage(), variantImg.getImage() );
                                                        if ( alternateImg != null && !GridPanel.this.backCache.containsKey( alternateImg.getImage() ) ) {
                                                            GridPanel.this.backCache.put( alternateImg.getImage(), "" );
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                AppletHost.logException( ex );
                                            }
                                        }
                                    }
                                }
                                outlineBox( shift, clickable );
                            }
                        } else
                        if( fonts[entry] == null ) {
                            drawUnderline(line, scroll, entry);
                        } else {
                            Color entryColor = styled ? GridPanel.this.foreground : prefColor == null ? colors[entry] : prefColor;
                            offscreenGraphics.setColor(entryColor);
                            if( font != fonts[entry] ) {
                                offscreenGraphics.setFont(GridPanel.captionFont);
                                offscreenGraphics.drawString("", 0, 0);
                                font = fonts[entry];
                                offscreenGraphics.setFont(font);
                            }
                            String fragment = labels[entry];
                            if ( fragment == null ) {
                                int ux = rowX(entry, line);
                                if ( frameColor != null ) {
                                    Color saveColor = offscreenGraphics.getColor();
                                    offscreenGraphics.setColor( frameColor );
                                    offscreenGraphics.fillRect( ux, metrics[0][line] - metrics[5][line] - scroll, computeIndent( line, entry, true ), metrics[5][line] );
                                    offscreenGraphics.setColor( saveColor );
                                }
                            }
                            if( fragment != null ) {
                                if( fragment.length() <= 0 ) {
                                    if( entry == this.caretRow && this.caretColumn == 0 ) {
                                        drawMarker(line, scroll, entry, 0);
                                    }
                                } else {
                                    boolean plainRetreat = getFlag( entry, 2 );
                                    if( !plainRetreat || ellipsisLine != line ) {
                                        if ( plainRetreat && entryX(metrics[4][line]) + getEnd(line, entry) > entryX(metrics[4][line]) + entryWidth(metrics[4][line])
                                                - offscreenGraphics.getFontMetrics().stringWidth( StringTable.lookup(7824) )
                                                && counterLine + counterLines - 1 == line ) {
                                            int ux = rowX(entry, line);
                                            int uy = metrics[0][line] - scroll - this.ends[line];
                                            if ( getFlag( entry, 1 ) ) {
                                                int ellipsisWidth = offscreenGraphics.getFontMetrics().stringWidth( StringTable.lookup(7824) );
                                                drawLabel( offscreenGraphics, offscreenGraphics.getColor(), StringTable.lookup(7824), ux, uy, false, ellipsisWidth );
                                            }
                                            offscreenGraphics.drawString( StringTable.lookup(7824), ux, uy );
                                            ellipsisLine = line;
                                        } else
                                        if( fragment.charAt(0) != '\u657a' ) {
                                            int x = rowX(entry, line);
                                            int y = metrics[0][line] - scroll - this.ends[line];
                                            if ( entry == this.selectionStartRow && this.selectionStartColumn > -1 && this.selectionEndRow != this.selectionStartRow ) {
                                                frameColor = GridPanel.this.textSelectionColor;
                                                int selX = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.selectionStartColumn));
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( frameColor );
                                                int selLeft = selX + x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = computeIndent( line, entry, true ) - selX;
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                            } else
                                            if ( entry == this.selectionStartRow && this.selectionStartColumn > -1 && this.selectionEndRow == this.selectionStartRow && this.selectionEndColumn > this.selectionStartColumn ) {
                                                Color saveCol = GridPanel.this.textSelectionColor;
                                                int selX1 = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.selectionStartColumn));
                                                int selX2 = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(this.selectionStartColumn, this.selectionEndColumn));
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( saveCol );
                                                int selLeft = selX1 + x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = selX2;
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                                frameColor = null;
                                            } else
                                            if ( entry == this.selectionEndRow && frameColor != null && this.selectionEndColumn > -1 ) {
                                                int selX2 = offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.selectionEndColumn));
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( frameColor );
                                                int selLeft = x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = selX2;
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                                frameColor = null;
                                            } else
                                            if ( frameColor != null ) {
                                                Color c = offscreenGraphics.getColor();
                                                offscreenGraphics.setColor( frameColor );
                                                int selLeft = x;
                                                int selTop = metrics[0][line] - metrics[5][line] - scroll;
                                                int w = computeIndent( line, entry, true );
                                                int h = metrics[5][line];
                                                offscreenGraphics.fillRect( selLeft, selTop, w, h );
                                                offscreenGraphics.setColor( c );
                                            }
                                            if( entry == this.caretRow && this.caretColumn > -1 && this.caretColumn <= fragment.length() ) {
                                                drawMarker(line, scroll, entry, offscreenGraphics.getFontMetrics().stringWidth(fragment.substring(0, this.caretColumn)));
                                            }
                                            if ( getFlag( entry, 1 ) ) {
                                                int labelWidth = offscreenGraphics.getFontMetrics().stringWidth(fragment);
                                                drawLabel( offscreenGraphics, offscreenGraphics.getColor(), fragment, x, y, false, labelWidth );
                                            }
                                            offscreenGraphics.drawString(fragment, x, y);
                                        } else {
                                            // clickable text fragment
                                            String[] splitText = GridPanel.splitParts(fragment);
                                            GridPanel.toolkit.getFontMetrics(GridPanel.captionFont);
                                            int otherWidth = GridPanel.toolkit.getFontMetrics(font).stringWidth(splitText[0]);
                                            int py = metrics[0][line] - metrics[5][line];
                                            ClickableArea cvAux = new ClickableArea( rowX(entry, line) + shift, py - scroll, otherWidth, metrics[5][line], entry, cellOffsetX, true );
                                            cvAux.setLabel(fragment);
                                            cvAux.setRow( line );
                                            int textOffsetX = 0;
                                            int textOffsetY = 0;
                                            boolean hrefFound;
                                            if ( attr > 0 && GridPanel.this.isSelected(attr) ) {
                                                if( !styled && GridPanel.this.typeCode(fragment) != 'n' ) {
                                                    if( currentColor != colors[entry] ) {
                                                        offscreenGraphics.setColor(currentColor);
                                                    } else
                                                    if( GridPanel.sumChannels(GridPanel.this.getShadowColor()) < 650 ) {
                                                        offscreenGraphics.setColor(Color.white);
                                                    } else {
                                                        offscreenGraphics.setColor(Color.black);
                                                    }
                                                }
                                                hrefFound = GridPanel.this.resolveFlag(fragment, true);
                                                if ( GridPanel.this.armed ) {
                                                    textOffsetX = 3;
                                                    textOffsetY = 2;
                                                }
                                            } else {
                                                hrefFound = GridPanel.this.resolveFlag(fragment, false);
                                            }

                                            boolean underline = hrefFound && otherWidth > 0;
                                            int labelX = rowX(entry, line) + textOffsetX;
                                            int labelY = metrics[0][line] - scroll - this.ends[line] + textOffsetY;

                                            if ( getFlag( entry, 1 ) ) {
                                                drawLabel( offscreenGraphics, offscreenGraphics.getColor(), splitText[0], labelX, labelY, underline, otherWidth );
                                            }
                                            offscreenGraphics.drawString(splitText[0], labelX, labelY);
                                            if ( underline ) {
                                                offscreenGraphics.drawLine( labelX, labelY + 1, labelX + otherWidth, labelY + 1 );
                                            }
                                            GridPanel.this.hitIndex[GridPanel.this.hits.size()] = attr & 0xffff;
                                            GridPanel.this.hits.addElement(cvAux);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    GridPanel.this.lastRow = entry;
                    offscreenGraphics.translate(-shift, 0);

                    updatePlugins(offscreenGraphics, width, height);

                    paintBackdrop(offscreenGraphics, size);

                    GridPanel.this.appendEntry( GridPanel.this.hits, GridPanel.this.hitIndex );
                    offscreenGraphics.setColor(GridPanel.this.frameColor);
                    if( ( GridPanel.this.borderFlags & 1 ) != 0 ) {
                        offscreenGraphics.drawLine(0, 0, 0, height);
                    }
                    if( ( GridPanel.this.borderFlags & 2 ) != 0 ) {
                        offscreenGraphics.drawLine(0, 0, width, 0);
                    }
                    if( ( GridPanel.this.borderFlags & 4 ) != 0 ) {
                        offscreenGraphics.drawLine(width - 1, 0, width - 1, height);
                    }
                    if( ( GridPanel.this.borderFlags & 8 ) != 0 ) {
                        offscreenGraphics.drawLine(0, height - 1, width, height - 1);
                    }

                    if ( GridPanel.this.groups != null ) {
                        Enumeration e = GridPanel.this.groups.keys();
                        int y = 6;
                        while ( e.hasMoreElements() ) {
                            String name = (String) e.nextElement();
                            Object[] props = (Object[]) GridPanel.this.groups.get(name);
                            Color[] pt = (Color[]) props[0];
                            int target = (Integer) props[1];
                            int actual = GridPanel.smoothStep(target, ((Integer) props[2]).intValue());
                            props[2] = new Integer(actual);
                            if ( actual != target ) {
                                GridPanel.this.console.setComponentState(GridPanel.this, -1.0F);
                            }
                            if ( actual >= 0 ) {
                                GridPanel.paintColorStrip( offscreenGraphics, 4, y, actual, 18, pt );
                                offscreenGraphics.setColor(Color.white);
                                offscreenGraphics.setFont( GridPanel.createFont( true, false, 15 ) );
                                offscreenGraphics.drawString(name, 9, y + 18 - 4);
                                y += 24;
                            }
                        }
                    }
                    if ( GridPanel.this.fireEffect != null ) {
                        GridPanel.this.fireEffect.drawSparks( offscreenGraphics, width, height );
                        GridPanel.this.console.reportPaintTime( ComponentLayer.this, System.currentTimeMillis() - stamp );
                    }
                    graphics.drawImage(backBuffer, 0, 0, ComponentLayer.this);
                } else {
                    inPaintDone = true;
                }
                // swap the front and back buffers of images, hit regions and hit indices
                Hashtable hashtable = GridPanel.this.frontCache;
                GridPanel.this.frontCache = GridPanel.this.backCache;
                GridPanel.this.backCache = hashtable;
                Vector vector = GridPanel.this.regions;
                GridPanel.this.regions = GridPanel.this.hits;
                GridPanel.this.hits = vector;
                int[] previousHitIndex = GridPanel.this.prevHitIndex;
                GridPanel.this.prevHitIndex = GridPanel.this.hitIndex;
                GridPanel.this.hitIndex = previousHitIndex;
                if( GridPanel.this.refreshPending ) {
                    GridPanel.this.refreshPending = false;
                    GridPanel.this.armed = false;
                }
                painting = false;
                if( needsRelayout || dirtyFlag ) {
                    dirtyFlag = false;
                    relayout(true);
                    inPaintDone = true;
                }
                GridPanel.this.updateHover(false);
                GridPanel.this.updateScrollMode();
                if( inPaintDone ) {
                    ComponentLayer.this.repaint();
                } else if ( repaintCanvas ) {
                    GridPanel.this.console.setComponentState( GridPanel.this.canvas, -1.0F );
                }
            }

			private final Color colorFor(int index, Color fallback) {
				if (this.labels[index] == tagClose) {
					return GridPanel.this.background;
				} else {
					return this.labels[index] == colorMarker ? this.colors[index] : fallback;
				}
			}

			private final void drawLabel(Graphics graphics, Color color, String text, int x, int y, boolean underline, int width) {
				graphics.setColor(sumChannels(color) >= 384 ? Color.black : Color.white);
				GridPanel.drawOutlinedText(graphics, text, x, y, GridPanel.this.scaleMode);
				if (underline) {
					graphics.drawLine(x - 1, y, x + width + 1, y);
					graphics.drawLine(x - 1, y + 2, x + width + 1, y + 2);
				}

				graphics.setColor(color);
			}

			private final boolean getFlag(int index, int mask) {
				boolean set = (this.aligns[index] & mask) != 0;

				switch (mask) {
					case 1:
						set = GridPanel.this.resolveFlag(set);
					case 2:
					default:
						return set;
				}
			}

			private final void drawMarker(int row, int scrollY, int column, int shiftX) {
				if (SelectableTextField.isCaretBlinkOn()) {
					int bottom = this.metrics[0][row] - scrollY;
					int x = this.columnOffsets[column] + shiftX;
					ComponentLayer.this.offscreenGraphics.drawLine(x, bottom - this.metrics[5][row], x, bottom);
				}

				AppletHost.RepaintBatcher.HALF_SECOND.addComponent(GridPanel.this.canvas);
			}

			private final void drawUnderline(int row, int scrollY, int column) {
				if (this.labels[column] == null) {
					int y = this.metrics[0][row] - scrollY - this.ends[row];
					int entry = this.metrics[4][row];
					int left = this.entryX(entry) + GridPanel.this.padding;
					int right = this.entryWidth(entry) - GridPanel.this.padding;
					y -= this.halfHeight(row);
					if (right <= 1) {
						right = 2;
					}

					ComponentLayer.this.offscreenGraphics.setColor(Color.gray);
					ComponentLayer.this.offscreenGraphics.drawLine(left, y, right, y);
					ComponentLayer.this.offscreenGraphics.setColor(Color.darkGray);
					ComponentLayer.this.offscreenGraphics.drawLine(left, y - 1, right, y - 1);
					ComponentLayer.this.offscreenGraphics.drawLine(left, y - 1, left, y + 1);
					ComponentLayer.this.offscreenGraphics.setColor(Color.white);
					ComponentLayer.this.offscreenGraphics.drawLine(left + 1, y + 1, right - 1, y + 1);
					ComponentLayer.this.offscreenGraphics.drawLine(right, y, right, y + 1);
				}
			}

			private final void paintBox(int row, int scrollY, int column) {
				InfoBar infoBar = ComponentLayer.this.barAt(colorToRgb(this.colors[column]));
				if (infoBar != null) {
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					infoBar.paint(ComponentLayer.this.offscreenGraphics, x, y);
				}

			}

			private final void paintFrame(int row, int scrollY, int column) {
				ScrollingText.Segment segment = ComponentLayer.this.segmentAt(colorToRgb(this.colors[column]));
				if (segment != null) {
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					segment.draw(ComponentLayer.this.offscreenGraphics, x, y);
				}

			}

			private final void placeComponent(int row, int scrollY, int column, int tag, int shiftX) {
				TextButton button = ComponentLayer.this.cellAt(colorToRgb(this.colors[column]));
				if (button != null && button.isVisible()) {
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					Dimension size = button.getSize();
					int hitKey = colorToRgb(this.colors[column]) | 268435456;
					ClickableArea area = new ClickableArea(x + shiftX, y, size.width, size.height, column, tag, false);
					Cursor cursor = button.getCursor();
					if (cursor != null) {
						area.setCursorType(cursor.getType());
					}

					GridPanel.this.hitIndex[GridPanel.this.hits.size()] = hitKey;
					GridPanel.this.hits.addElement(area);
					if (GridPanel.this.isSelected(hitKey)) {
						button.mouseEntered(null);
						if (GridPanel.this.buttonHeld) {
							button.mousePressed(null);
						} else {
							button.mouseReleased(null);
						}
					} else {
						button.mouseExited(null);
					}

					ComponentLayer.this.offscreenGraphics.translate(x, y);
					button.setAnchor(x, y);

					try {
						button.paint(ComponentLayer.this.offscreenGraphics);
					} finally {
						ComponentLayer.this.offscreenGraphics.translate(-x, -y);
					}

					if (GridPanel.this.centered) {
						ComponentLayer.this.offscreenGraphics.setColor(Color.magenta);
						ComponentLayer.this.offscreenGraphics.drawRect(x, y, size.width, size.height);
					}

				}
			}

			private final float scaleFor(String tag) {
				float scale = tag == quarterScaleTag ? 0.25F : (tag == halfScaleTag ? 0.5F : (tag == tagHighBar ? 0.75F : 1.0F));
				return this.applyAlpha(scale);
			}

			private final float applyAlpha(float alpha) {
				AppletHost.setGraphicsAlpha(ComponentLayer.this.offscreenGraphics, alpha);
				return alpha;
			}

			private final void paintPlugin(int viewWidth, int viewHeight, int row, int scrollY, int column) {
				Effect effect = (Effect) GridPanel.this.effects.get(new Integer(colorToRgb(this.colors[column])));
				if (effect != null && !effect.isDone()) {
					effect.setDrawnInLine(true);
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					if (effect.render(ComponentLayer.this.offscreenGraphics, x, y, viewWidth, viewHeight, ComponentLayer.this, ComponentLayer.this.getGrid().backCache)) {
						GridPanel.this.effects.remove(new Integer(effect.getKey()));
						if (AppletHost.debugEnabled) {
							AppletHost.debugLog(StringTable.lookup(-32644) + effect.getKey());
						}
					}

					GridPanel.this.console.scheduleRefresh(GridPanel.this, -1.0F);
				}

			}

			private final void paintBackdrop(Graphics graphics, Dimension size) {
				if (GridPanel.this.activeBlock != null) {
					GridPanel.this.activeBlock.paint(graphics, 0, 0, size.width, size.height, ComponentLayer.this, ComponentLayer.this.firstComponent);
				}

			}

			private final boolean isDelayed(CachedImage image, int salt) {
				int delay = image.getInt(StringTable.lookup(-32627));
				if (delay > 0) {
					long now = AppletHost.nanoTime();
					Integer key = new Integer(image.hashCode() + salt);
					Long readyAt = (Long) this.attributes.get(key);
					if (readyAt == null) {
						readyAt = new Long(now + (long) delay * 1000000L);
						this.attributes.put(key, readyAt);
						GridPanel.this.console.commandQueue.schedule(new DelayedRepaint(readyAt.longValue(), GridPanel.this.canvas));

					}

					return now < readyAt.longValue();
				} else {
					return false;
				}
			}

			private final CachedImage[] resolveImages(String spec, short id, CachedImage[] result) {
				String[] parts = splitOn(spec, '|', false, this.names);
				CachedImage first = GridPanel.this.console.loadImage(parts[0], ComponentLayer.this);
				CachedImage second = parts[1] == null ? null : GridPanel.this.console.loadImage(parts[1], ComponentLayer.this);
				if (isHidden(first)) {
					Integer key = new Integer(id);
					this.listenersById.put(key, first);
					if (this.elementsById.containsKey(key)) {
						parts[0] = this.suffixName(parts[0]);
						first = GridPanel.this.console.loadImage(parts[0], ComponentLayer.this);
					}
				}

				if (second != null && isHidden(second) && this.elementsById.containsKey(new Integer(id))) {
					parts[1] = this.suffixName(parts[1]);
					second = parts[1] == null ? null : GridPanel.this.console.loadImage(parts[1], ComponentLayer.this);
				}

				result[0] = first;
				result[1] = second;
				return result;
			}

			private final String suffixName(String name) {
				if (name == null) {
					return null;
				} else {
					int dot = name.indexOf(46);
					return name.substring(0, dot) + StringTable.lookup(22806) + name.substring(dot);
				}
			}

			private final void clearPluginStates() {
				Enumeration effects = GridPanel.this.effects.elements();

				while (effects.hasMoreElements()) {
					Effect effect = (Effect) effects.nextElement();
					effect.setDrawnInLine(false);
				}

			}

			private final void drawPlugins(Graphics2D graphics, int x, int y, ImageObserver observer, Hashtable cache) {
				Enumeration effects = GridPanel.this.effects.elements();

				while (effects.hasMoreElements()) {
					Effect effect = (Effect) effects.nextElement();
					effect.render(graphics, x, y, observer, cache);
				}

			}

			private final void updatePlugins(Graphics graphics, int viewWidth, int viewHeight) {
				boolean needsRefresh = false;
				Enumeration effects = GridPanel.this.effects.elements();

				while (effects.hasMoreElements()) {
					Effect effect = (Effect) effects.nextElement();
					if (!effect.isDrawnInLine()) {
						needsRefresh |= effect.needsRepaint();
						if (effect.render(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, viewWidth, viewHeight, GridPanel.this.canvas, GridPanel.this.backCache)) {
							if (GridPanel.this.effects.remove(effect) == null) {
								GridPanel.this.effects.remove(new Integer(effect.getKey()));
							}

							if (AppletHost.debugEnabled) {
								AppletHost.debugLog(StringTable.lookup(-32644) + effect.getKey());
							}
						}
					}
				}

				if (needsRefresh) {
					GridPanel.this.console.scheduleRefresh(GridPanel.this, -1.0F);
				}
			}

			// first and last row to paint around the current scroll position
			private final int[] computeVisibleRange() {
				int first = this.offsetX;
				int last = -1;
				int row = this.offsetX;

				while (row >= 0 && this.metrics[0][row] >= this.cursorOffset - 1000) {
					if (last < 0 && this.metrics[0][row] <= this.cursorOffset + ComponentLayer.this.layoutHeight) {
						last = row + 5;
					}

					row--;
					if (this.metrics[0][row + 1] >= this.cursorOffset) {
						first = row;
					}
				}

				for (++first; first > 0; --first) {
					if (!this.hasFlag(first, 1)) {
						break;
					}
				}

				if (first > this.offsetX) {
					first = this.offsetX;
				}

				if (last > this.offsetX) {
					last = this.offsetX;
				}

				return new int[]{first, last};
			}

			private final void drawConnector(int row, int scrollY, int column, int shiftX) {
				for (int end = column + 1; end <= this.offsetY; ++end) {
					if (this.labels[end] == markerStart) {
						int left = this.rowX(-1, row);
						int top = this.metrics[0][row];
						top -= this.metrics[5][row];
						top -= scrollY;
						int endRow = this.findRowBefore(end);
						int right = this.rowX(-1, endRow) + this.entryWidth(this.rowOffset(endRow));
						int bottom = this.metrics[0][endRow] - scrollY;
						GridPanel.drawRoundedBoxAuto(ComponentLayer.this.offscreenGraphics, this.colors[column], this.colors[end], left - shiftX, top, right - left, bottom - top);
						break;
					}
				}

			}

			private final Color layoutAt(String spec, int row, int scrollY, int column, int tag, int shiftX, Vector areas, Color activeColor) {
				Color result = null;
				int depth = 0;

				for (int end = column + 1; end <= this.offsetY; ++end) {
					if (this.colors[end] == GridPanel.blackColor) {
						++depth;
					} else if (this.labels[end] == markerEnd) {
						if (depth == 0) {
							BlockRenderer block = BlockRenderer.parse(spec);
							int insetX = block.getInt(StringTable.lookup(-32658), block.getInt(StringTable.lookup(2398), 0));
							int insetY = block.getInt(StringTable.lookup(-32651), block.getInt(StringTable.lookup(2282), 0));
							int left = insetX + this.rowX(this.startsAt(column, row) ? -1 : column, row);
							int top = insetY + this.metrics[0][row];
							top -= this.metrics[5][row];
							top -= scrollY;
							int endRow = this.findRowBefore(end);
							int right = insetX + this.rowX(-1, endRow) + this.entryWidth(this.rowOffset(endRow));
							int bottom = insetY + this.metrics[0][endRow] - scrollY;
							int width = right - left;
							int height = bottom - top;
							int areaWidth = block.getInt(StringTable.lookup(1919), width);
							int areaHeight = block.getInt(StringTable.lookup(1912), height);
							ClickableArea area = new ClickableArea(left, top, areaWidth, areaHeight, column, tag, false);
							area.setLabel(block.getLinkTarget());
							area.highlighted = true;
							area.setCursorType(block.getCursorType());
							if (block.isClickable() || block.getLinkTarget() != null) {
								GridPanel.this.hitIndex[GridPanel.this.hits.size()] = end + 65536;
								areas.addElement(area);
							}

							if (block.isClickable() && area.contains(GridPanel.this.mouseX, GridPanel.this.mouseY)) {
								block = block.getHoverRenderer();
								if (block.isActive()) {
									result = activeColor;
								}
							}

							block.outlined = GridPanel.this.centered;
							block.paint(ComponentLayer.this.offscreenGraphics, area.x - shiftX - insetX, area.y - insetY, width, height, GridPanel.this.canvas, ComponentLayer.this.firstComponent);
							this.outlineBox(shiftX, area);
							return result;
						}

						--depth;
					}
				}

				return result;
			}

			private final void outlineBox(int shiftX, ClickableArea area) {
				if (GridPanel.this.centered && area != null) {
					Stroke oldStroke = ComponentLayer.this.offscreenGraphics.getStroke();
					ComponentLayer.this.offscreenGraphics.setStroke(new BasicStroke(1.0F, 0, 0, 2.0F, new float[]{5.0F, 3.0F}, System.currentTimeMillis() / 100L % 8L));
					ComponentLayer.this.offscreenGraphics.setColor(Color.red);
					int x = area.x - shiftX;
					int y = area.y;
					ComponentLayer.this.offscreenGraphics.drawRect(x, y, area.width, area.height);
					x += area.width;
					y += area.height;
					ComponentLayer.this.offscreenGraphics.drawLine(x - area.width, y - area.height, x, y);
					ComponentLayer.this.offscreenGraphics.drawLine(x - area.width, y, x, y - area.height);
					ComponentLayer.this.offscreenGraphics.setStroke(oldStroke);
				}

			}

			private final int findRowBefore(int column) {
				int row;
				for (row = this.offsetX; this.rowLevel(row) > column; --row) {
				}

				return row;
			}

			private final void drawIcon(Graphics graphics, int index, int x, int baseline, int extent, Font font) {
				if (font != null) {
					graphics.setFont(font);
				}

				SelectableTextField field = ComponentLayer.this.fieldAt(index);
				if (field != null) {
					Dimension size = field.getSize();
					graphics.translate(x, baseline - size.height);
					Rectangle oldClip = graphics.getClipRect();
					graphics.clipRect(0, 0, size.width, size.height);

					try {
						field.paintSelection(graphics, ComponentLayer.this.isFocusOwner() && index == GridPanel.this.focusIndex);
					} finally {
						graphics.setClip(oldClip);
						graphics.translate(-x, -(baseline - size.height));
					}

					AppletHost.RepaintBatcher.HALF_SECOND.addComponent(GridPanel.this.canvas);
				}

			}

			private final int timeToPixels(long millis, int offset, int scale) {
				if (millis < 0L) {
					return scale + 1;
				} else {
					int pixels = (int) (millis * (long) scale / 1000L - (long) offset);
					if (pixels <= 0) {
						pixels = 1;
					}

					return pixels;
				}
			}

			private final void drawImageRef(Graphics graphics, CachedImage image, int x, int width, int baseline, int height) {
				graphics.drawImage(image.getImage(), x, baseline - height, width, height, ComponentLayer.this);
			}

			private final int rowX(int column, int row) {
				int base = this.entryX(this.rowOffset(row));
				return (column < 0 ? 0 : this.columnOffsets[column]) + base;
			}

			private final void drawHighlight(int width, int row) {
				if (GridPanel.this.highlights != null && GridPanel.this.highlights.size() > 0 && GridPanel.this.highlights.containsKey(new Integer(this.metrics[3][row]))) {
					this.fillRowBand(ComponentLayer.this.offscreenGraphics, row, width, Color.yellow);
				}

			}

			private final int halfHeight(int row) {
				return this.rowHeight(row) / 3;
			}

			private final int rowHeight(int row) {
				return this.metrics[5][row];
			}

			private final int rowLevel(int row) {
				return this.metrics[1][row];
			}

			private final int rowOffset(int row) {
				return this.metrics[4][row];
			}

			private final boolean hasFlag(int row, int mask) {
				return (this.metrics[6][row] & mask) != 0;
			}

			private final void setFlag(int row, int mask, boolean set) {
				this.metrics[6][row] = this.metrics[6][row] & ~mask | (set ? mask : 0);
			}

			private final void fillRowBand(Graphics graphics, int row, int width, Color color) {
				int height = this.rowHeight(row);

				try {
					graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 96));
				} catch (Throwable e) {
					graphics.setColor(color);
				}

				graphics.fillRect(0, this.metrics[0][row] - getScrollOffset() - height, width, height);
			}

			private final void drawRowImages(Graphics graphics, int row, int entry) {
				String[] parts = cellStrings(entry);
				if (parts != null) {
					int width = this.entryWidth(entry);
					int height = this.rowHeight(row);
					int x = this.entryX(entry) - computeOffset(row, this.metrics[1][row]);
					int y = this.metrics[0][row] - getScrollOffset() - height;
					CachedImage left = GridPanel.this.console.loadImage(parts[0], ComponentLayer.this);
					CachedImage middle = parts.length > 1 ? GridPanel.this.console.loadImage(parts[1], ComponentLayer.this) : null;
					CachedImage right = parts.length > 2 ? GridPanel.this.console.loadImage(parts[2], ComponentLayer.this) : null;
					int leftWidth = 0;
					if (left != null && left != AppletHost.defaultComponent) {
						leftWidth = left.getWidth(ComponentLayer.this);
						if (leftWidth > 0) {
							graphics.drawImage(left.getImage(), x, y, leftWidth, height, ComponentLayer.this);
						}
					}

					int rightWidth = 0;
					if (right != null && right != AppletHost.defaultComponent) {
						rightWidth = right.getWidth(ComponentLayer.this);
						if (rightWidth > 0) {
							graphics.drawImage(right.getImage(), x + width - rightWidth, y, rightWidth, height, ComponentLayer.this);
						}
					}

					if (middle != null && middle != AppletHost.defaultComponent && leftWidth > 0 && rightWidth > 0 && leftWidth + rightWidth < width) {
						graphics.drawImage(middle.getImage(), x + leftWidth, y, width - rightWidth - leftWidth, height, ComponentLayer.this);
					}

				}
			}

			private final boolean drawScaledImage(Graphics graphics, Image image, int x, int y,
												  int dim, ComponentLayer canvas) {
				int imgW = image.getWidth(canvas);
				int imgH = image.getHeight(null);

				if (imgW > 0 && imgH > 0) {
					int side = imgW < imgH ? imgW : imgH;
					int sx = (imgW - side) / 2;
					int sy = (imgH - side) / 2;
					int mid = imgH / 20;

					if (sy > mid) {
						sy = mid;
					}

					return graphics.drawImage(image, x, y, x + dim, y + dim, sx, sy, sx + side, sy + side, canvas);
				} else {
					return false;
				}
			}

			public int addEntry(int x, int width, int cellFlags, Object value) {
				Object[] entry = new Object[]{new Integer(x), new Integer(width), new Integer(cellFlags), value};
				this.entries.addElement(entry);
				return this.entries.size() - 1;
			}

			public int entryX(int index) {
				if (index == 0) {
					return 0;
				} else {
					try {
						return ((Integer) this.entryAt(index)[0]).intValue();
					} catch (Exception e) {
						return 0;
					}
				}
			}

			private final Object[] entryAt(int index) {
				index = Math.min(this.entries.size() - 1, index);
				return (Object[]) this.entries.elementAt(index);
			}

			public int entryWidth(int index) {
				if (index == 0) {
					return ComponentLayer.this.layoutWidth;
				} else {
					try {
						return ((Integer) this.entryAt(index)[1]).intValue();
					} catch (Exception e) {
						return 0;
					}
				}
			}

			public Point startPoint() {
				return this.findAnchor(true);
			}

			private final Point findAnchor(boolean backward) {
				int selected = this.caretRow;
				if (selected < 0) {
					return null;
				} else {
					int step = backward ? -1 : 1;
					int start = backward ? this.offsetX : 0;
					int stop = backward ? 0 : this.offsetX + 1;

					for (int row = start; backward ? row > stop : row < stop; row += step) {
						if (backward ? this.metrics[1][row] < selected : this.metrics[1][row] > selected) {
							boolean insideText = this.caretColumn != 0 || this.metrics[1][row] != selected - 1;
							if (insideText) {
								Font font = this.fonts[selected];
								FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
								int x = this.columnOffsets[selected] + fontMetrics.stringWidth(this.labels[selected].substring(0, this.caretColumn));
								int y = this.metrics[0][backward ? row + step : row] - this.cursorOffset;
								return new Point(x, y);
							}

							int x = this.columnOffsets[this.metrics[1][row]];
							int y = this.metrics[0][row] - this.cursorOffset;
							return new Point(x, y);
						}
					}

					return null;
				}
			}

			public Point endPoint() {
				return this.findAnchor(false);
			}
        }
    }
}
