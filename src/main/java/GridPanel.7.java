import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class GridPanel extends Panel
        implements ComponentListener, AdjustmentListener, KeyListener,
        MouseListener, MouseMotionListener, SetListener,
        PropertyChangeListener {
    private static final Object sharedText = StringTable.lookup(-32680);
    public GridModel model = null;
    public ComponentLayer canvas = null;
    private ViewPart currentPart = null;
    private PanelSettings settings;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int status = 0;
    private ViewPart savedPart = null;
    private ViewPart extraPart = null;
    private String text = null;
    private String altText = null;
    private boolean active = false;
    private Rectangle clipRect = null;
    private Rectangle lastRect = null;
    private boolean invalid = false;
    private boolean pending = false;
    private String command = null;
    private short selectedStyle = -1;
    public Color highlightColor = null;
    public int highlightWidth = 0;
    private Color borderColor;
    private int borderWidth;
    private Color fillColor;
    public Color customBackground = null;
    public Color textBackground = Color.white;
    private Color selectionColor = new Color(49, 106, 197);
    private Color selectionTextColor = Color.white;
    private Color linkColor = new Color(28, 81, 128);
    private Color panelColor = new Color(255, 255, 255);
    private int focusIndex = -1;
    public String prefixText = StringTable.lookup(11256);
    public String suffixText = StringTable.lookup(11258);
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();
    public static int defaultCacheLimit = 20000;
    public int cacheLimit = 20000;
    private AppletHost console = null;
    private Vector regions;
    private int[] prevHitIndex;
    private boolean started = false;
    int mouseX;
    int mouseY;
    public int padding;
    private short defaultStyle;

    public class ComponentLayer extends Container implements EventHandler, Callback, Focusable {
        private GridPanel.ComponentLayer.RowLayout primary, secondary;
        private java.util.Hashtable cacheMap;
        private int anchorRow = -1, colStart = -1;
        private int anchorRow2 = -1, anchorColumn = -1;
        private int focusRow = -1, focusColumn = -1;
        private int anchorRow3 = -1;
        private Image backBuffer = null;
        private Graphics2D offscreenGraphics = null;
        private Hashtable componentsByIndex = new Hashtable(); //Child components, keyed by index
        private Hashtable imageCache = new Hashtable();
        private long[] bitSet = new long[64 << 4]; //Selection bits, toggled by RowLayout.toggleBit
        private volatile short activeIndex = 0;
        private volatile Set dirtyKeys = new HashSet();
        private boolean locked = false;
        private Object lock = new Object();
        private Component focused;
        private Component lastComponent;
        private boolean dirtyFlag;
        private volatile boolean closing = false;
        public boolean dirty;
        long expiry;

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
            private int selectedRow = -1, anchorCol = -1;
            private int anchorRow = -1, anchorCol2 = -1;
            private int editRow = -1, editCol = -1;
            private Object[] rowValues = null;
            private String pendingText = null;
            private Font[] fonts;
            private Color[] colors;
            private Hashtable elementsById = new Hashtable();
            private Hashtable listenersById = new Hashtable();
            private Hashtable handlersById = new Hashtable();
            private Hashtable attributes = new Hashtable();
            private ImageVariantCache cursor;
            public boolean stale;
            private int currentLine;
            private int maxWidth;
            private int indent = 0;
            private int charCount = 0;
            private int lineCount = 0;
            private int columnCount = 0;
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
                int absy = mouseevent.getY() + canvas.scrollY();

                for (int colStart = offsetX; colStart >= 0; colStart--) {
                    final int erow = absy;
                    final int lineOffset = metrics[0][colStart];
                    final int lineHeight = metrics[5][colStart];
                    if (erow <= lineOffset && erow > lineOffset - lineHeight && colStart <= offsetX) {
                        final int startX = metrics[1][colStart];
                        int endX;
                        endX = colStart < offsetX ? metrics[1][colStart + 1] - 1 : offsetY;
                        final int i = findItemIndex(colStart, xcoord, startX, endX);
                        if (i <= endX) {
                            int index = i;
                            if (colors[index] == null && index < endX)
                                index++;

                            if (labels[index] == FOCUS_KEY) {
                                final SelectableTextField selectabletextfield = selectableAt(colorToRgb(colors[index]));
                                if (selectabletextfield != null) {
                                    int i5 = mouseevent.getX() - getX(colStart, index);
                                    final int l4 = mouseevent.getY() - metrics[0][colStart] + metrics[5][colStart] + cursorOffset;
                                    // The translated event replaces the original for the rest of the loop
                                    mouseevent = new MouseEvent(selectabletextfield, mouseevent.getID(), mouseevent.getWhen(), mouseevent.getModifiers(), i5, l4, mouseevent.getClickCount(), mouseevent.isPopupTrigger(), mouseevent.getButton());

                                    if (mouseevent.getID() == MouseEvent.MOUSE_DRAGGED || mouseevent.getID() == MouseEvent.MOUSE_MOVED)
                                        selectabletextfield.processMouseMotionEvent(mouseevent);
                                    else
                                        selectabletextfield.processMouseEvent(mouseevent);
                                    selectabletextfield.repaint();
                                }
                            }
                        }
                    }
                }
            }

            public void selectIfAllowed(final int v, final short value, boolean flag) {
                if (!flag) {
                    final ParamConfig paramconfig = paramAt(v);
                    if (paramconfig != null && !paramconfig.isEnabled()) return;
                }
                toggleBit(v, value, true);
            }

            public void toggleBit(final int v, final short value, boolean flag) {
                if (flag) {
                    final ParamConfig[] aparamconfig = paramsFor(v);
                    if (aparamconfig != null) {
                        for (int i = 0; i < aparamconfig.length; i++)
                            if (aparamconfig[i].getVersion() != v)
                                toggleBit(aparamconfig[i].getVersion(), aparamconfig[i].getFlags(), false);
                        if (isBitSet(value)) // Already selected
                            return;
                    }
                }
                if (flag || isBitSet(value)) {
                    bitSet[(value >>> 6) & 64 * 16 - 1] ^= 1L << (value & 63);
                    final boolean flag1 = isBitSet(value);
                    final ParamConfig paramconfig1 = paramAt(v);
                    if (paramconfig1 != null)
                        paramconfig1.setSelected(flag1);
                    changeSupport.firePropertyChange(StringTable.lookup(17517) + v, !flag1, flag1);
                }
                if (flag) {
                    canvas.repaint();
                }
            }

            public RowLayout(int r, int c) {
                cursor = new ImageVariantCache(console);
                ensureCapacity(r, c);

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
                for (int i = 0; i < styles.length; i++)
                    if (labels[i] == ACTION_KEY)
                        if (isBitSet(styles[i])) {
                            if (buffer.length() > 0)
                                buffer.append(StringTable.lookup(17526));
                            buffer.append(colorToRgb(colors[i]));
                        }
            }

            public void appendTexts(StringBuffer buffer) {
                for (int i = 0; i < styles.length; i++) {
                    if (labels[i] == FOCUS_KEY) {
                        if (buffer.length() > 0)
                            buffer.append(StringTable.lookup(17526));
                        Color color = colors[i];
                        buffer.append(colorToRgb(color)).append(':').append(escape(selectableAt(colorToRgb(color)).getText()));
                    }
                }
            }

            public void appendLabels(StringBuffer buffer) {
                for (int i = 0; i < styles.length; i++)
                    if (labels[i] == WIDGET_KEY) {
                        if (buffer.length() > 0)
                            buffer.append(StringTable.lookup(17526));
                        Color color = colors[i];
                        final PopupList list = popupAt(colorToRgb(color));
                        buffer.append(colorToRgb(color)).append(':').append(list.items.elementAt(list.selectedIndex));
                    }
            }

            private final String escape(String s) {
                return s.replace(':', '\1')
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

            public String rowText(int i) {
                int a = i, b = i;
                final short pres = attrs[i];
                if (pres > 0) {
                    while (a > 0 && attrs[a - 1] == pres)
                        a--;
                    while (b < offsetY - 1 && attrs[b + 1] == pres)
                        b++;
                }
                String v = cellText(a);
                for (int i1 = a + 1; i1 <= b; i1++)
                    v += cellText(i1);
                return v;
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
                                splitLabel(labels[index])[0] :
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
                addCell(text, font, color, pres, defaultStyle, ComponentLayer.this.lockCount(), components);
            }
        }

        /**
         * Creates a button for the given index from the given label, font and properties.
         */
        private final void createComponent(final int index, final String label, final Font font, final Hashtable line) {
            final TextButton button = TextButton.create(console, label);
            button.setRepaintTarget(this);
            button.unbuffered();
            button.setFont(font);

            Dimension dimension = button.preferredSize();

            if ((StringTable.lookup(7945)).equals(line.get(StringTable.lookup(6048)))) {
                button.setEnabled(false);
            }
            if ((StringTable.lookup(7945)).equals(line.get(StringTable.lookup(31047))) ||
                    (StringTable.lookup(8492)).equals(line.get(StringTable.lookup(31047)))) {
                button.setVisible(false);
            }
            if ((StringTable.lookup(10458)).equals(line.get(StringTable.lookup(31055)))) {
                button.setShadowText(true);
            }
            if ((StringTable.lookup(10458)).equals(line.get(StringTable.lookup(31055)))) {
                button.setShadowText(true);
            }

            String s4 = (String) line.get(StringTable.lookup(31066));
            if (s4 != null) {
                try {
                    button.setForeground(parseColor(s4));
                } catch (Exception ignored) {
                }
            }

            String s41 = (String) line.get(StringTable.lookup(31076));
            if (s41 != null) {
                try {
                    button.setDisabledTextColor(parseColor(s41));
                } catch (Exception ignored) {
                }
            }

            String s5 = (String) line.get(StringTable.lookup(31094));
            if (s5 != null) {
                try {
                    button.addItem(s5);
                    button.recalculateLayout();
                } catch (Exception ignored) {
                }
            }
            String s8 = (String) line.get(StringTable.lookup(31099));
            if (s8 != null) {
                try {
                    final String[] as = AppletHost.splitString(s8, '~');
                    button.setPainters(BlockRenderer.parseBlock(as[0]),
                            BlockRenderer.parseBlock(as[1]),
                            BlockRenderer.parseBlock(as[2]));
                } catch (Exception ignored) {
                }
            }
            String s9 = (String) line.get(StringTable.lookup(31106));
            if (s9 != null) {
                try {
                    final String[] as1 = AppletHost.splitString(s9, '~');
                    button.setPalette(TextButton.createGradient(parseColor(as1[0]),
                            parseColor(as1[1]), parseColor(as1[2])));
                } catch (Exception ignored) {
                }
            }
            final String s10 = (String) line.get(StringTable.lookup(31112));
            if (s10 != null) {
                try {
                    button.setTextOffsetX(Integer.parseInt(s10));
                } catch (Exception _ex) {
                }
            }
            final String s11 = (String) line.get(StringTable.lookup(31115));
            if (s11 != null) {
                try {
                    button.setTextOffsetY(Integer.parseInt(s11));
                } catch (Exception _ex) {
                }
            }
            final String width = (String) line.get(StringTable.lookup(6042));
            if (width != null)
                try {
                    dimension.width = Integer.parseInt(width);
                } catch (Exception _ex) {
                }
            String height = (String) line.get(StringTable.lookup(28198));
            if (height == null)
                height = (String) line.get(StringTable.lookup(31118));
            if (height != null)
                try {
                    dimension.height = Integer.parseInt(height);
                } catch (Exception _ex) {
                }
            if (line.containsKey(StringTable.lookup(31125)))
                button.setBordered(false);
            final String s18 = (String) line.get(StringTable.lookup(31134));
            if (s18 != null && button.isEnabled()) {
                try {
                    final int disableDelay = Integer.parseInt(s18.trim());
                    button.setEnabled(false);
                    button.enableLater(disableDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            button.setSize(dimension);
            button.setCommand((String) line.get(StringTable.lookup(31150)), false, false);
            final String cursorId = (String) line.get(StringTable.lookup(2544));
            if (cursorId != null) {
                try {
                    final int cursorType = Integer.parseInt(cursorId);
                    button.setCursor(cursorType < 0 ? null : Cursor.getPredefinedCursor(cursorType));
                } catch (Exception _ex) {
                }
            }

            button.setHelpText((String) line.get(StringTable.lookup(31155)));

            componentsByIndex.put(new Integer(index), button);
            DialogCommand.disableFocus((Object) this);
        }

        private final void createNestedPanel(final int index, final Font font, final Hashtable properties) {
            final InfoBar panel;

            panel = new InfoBar(console, this);
            panel.applyFont(font);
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

        public void repaintNow() {
            super.repaint();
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

        private RepaintTask2 dragHandler;

        /**
         * Schedules a repaint after the given delay; repaints at once if the delay is &lt;= 0.
         */
        public void scheduleRepaint(final int millisDelay) {
            final long deadline = AppletHost.nanoTime() + millisDelay * 1000000L;
            final String guid = StringTable.lookup(31025) + toString();
            if (dragHandler != null && dragHandler.isExpired()) dragHandler = null;
            if (dragHandler != null && dragHandler.deadline() > deadline) {
                console.removeWindow(guid);
                dragHandler = null;
            }
            if (millisDelay <= 0) this.repaint();
            else if (dragHandler == null) {
                dragHandler = new RepaintTask2(deadline, this, guid);
                console.runOnEventThread(dragHandler);
            }
        }

        final GridPanel grid() {
            return GridPanel.this;
        }
    }

    private final static Color blackColor = new Color(0x00, 0x00, 0x00);
    private final static String ACTION_KEY = newKey();
    private final static String FOCUS_KEY = newKey(); //Cell is a selectable text field
    public final static String WIDGET_KEY = newKey(); //Cell is a popup list
    private final static String openTag = newKey();
    private final static String closeTag = newKey();
    public final static String delimiter = new StringBuilder().append('\0').append('\ue150').toString();
}
