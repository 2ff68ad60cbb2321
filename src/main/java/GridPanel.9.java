import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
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
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener,
                                                AdjustmentListener,
                                                KeyListener,
                                                MouseListener,
                                                MouseMotionListener,
                                                SetListener,
                                                PropertyChangeListener {

   private static final Object TOKEN = StringPool.lookup(-32680);
   public ScrollModel model = null;
   public ComponentLayer canvas = null;
   private CachedImage activeImage = null;
   private ViewSettings settings;
   private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
   private int state = 0;
   private CachedImage primaryImage = null;
   private CachedImage secondaryImage = null;
   private String primaryText = null;
   private String secondaryText = null;
   private boolean statusLinkEnabled = false;
   private Rectangle textBounds = null;
   private Rectangle clipBounds = null;
   private boolean pending = false;
   private String statusText = null;
   private short currentStyle = -1;
   public Color highlightColor = null;
   private String title;
   private Color textColor;
   private int insetX;
   private int insetY;
   private int lineGap;
   private Color borderColor = new Color(192, 192, 192);
   private Color currentBorderColor = this.borderColor;
   private Color selectionColor;
   private Color selectionTextColor;
   public Color linkColor = null;
   private Color backgroundColor = Color.white;
   private Color headerColor = new Color(28, 81, 128);
   private Color headerTextColor = new Color(255, 255, 255);
   private int focusIndex = -1;
   public String prefixText = StringPool.lookup(11256);
   public String suffixText = StringPool.lookup(11258);
   public String separatorText = StringPool.lookup(11260);
   private int lastIndex = -1;
   private int rowOffset = 0;
   private int scale = 1;
   private static Toolkit toolkit = Toolkit.getDefaultToolkit();
   private static final String ACTION_KEY = tagItalicAction();
   private static final String FOCUS_KEY = tagItalicAction();
   private static final String CONTROL_KEY = tagItalicAction();
   public static final String WIDGET_KEY = tagItalicAction();   // for combo boxes
   private Console console = null;
   private Frame frame = null;
   private Object eventSource = this;
   private ActionListener actionListener;
   private ActionListener actionListener2;
   private ActionEvent activeEvent;
   private ActionEvent inactiveEvent;
   private boolean adjustingOffset = false;
   private boolean layoutDirty = false;
   private Vector regions;
   private boolean disabled;
   private boolean extraPadding = false;
   public String lastTarget;
   private boolean scrollEnabled = true;
   int mouseX;
   int mouseY;
   private volatile boolean dragging;
   private volatile boolean armed;
   public int padding;
   private int entryCounter;

   public class ComponentLayer extends Container implements EventHandler, Callback, Focusable {

      private RowLayout primaryLayout;
      private RowLayout secondaryLayout;
      private Hashtable cells;
      private int anchorRow            = -1;
      private int colStart             = -1;
      private int anchorRow2           = -1;
      private int anchorColumn         = -1;
      private int focusRow             = -1;
      private int focusColumn          = -1;
      private int anchorRow3           = -1;
      private Image offscreenImage = null;
      private Graphics2D offscreenGraphics = null;

      private Hashtable componentsByIndex = new Hashtable<>();

      private Hashtable imageCache = new Hashtable<>();

      private long[] bitSet = new long[1024];

      private volatile Set dirtyKeys = new HashSet<>();

      private boolean locked = false;
      private Object lock = new Object();

      private Component leadingComponent;
      private Component trailingComponent;
      private boolean initialized;

      private volatile int paintPasses = 0;
      private volatile boolean dirty2  = false;
      private volatile boolean inPaintDone = false;
      public volatile boolean busyFlag = false;
      private volatile boolean closing = false;

      private ActionListener clickListener;

      public boolean dirty = false;

      private class RowLayout {

         private int columnGap = 3;
         private int rowGap = 3;

         private int offsetX = 0;
         private int offsetY = 0;

         private byte mode = 0;

         private byte[] flags;

         private int[][] metrics;

         private int[] columnOffsets;

         private int[] ends;
         private short[] attrs;
         private short[] styles;

         private String[] labels;
         private byte[] aligns;

         private int selectedRow = -1;
         private int anchorCol = -1;
         private int anchorCol2 = -1;
         private int editRow = -1;
         private int editCol = -1;

         private String pendingText = null;

         private Font[] fonts;
         private Color[] colors;

         private Hashtable elementsById = new Hashtable<>();
         private Hashtable listenersById = new Hashtable<>();
         private Hashtable handlersById = new Hashtable<>();
         private Hashtable attributes = new Hashtable<>();

         private ImageVariantCache cursor;

         public boolean stale;

         private int currentLine;

         private int charCount = 0;

         private int lineCount = 0;
         private Vector entries = new Vector<>(10);
         private int cursorOffset = 0;               // scrolling offset
         private StringBuffer buffer;

         private int flushed = 0;

         private int lineIndex = 0;

         private double scaleFactor = 0.0;

         private int cachedRow = -1;
         private short cachedStyle = -1;
         private short[] slots = new short[1000];

         private final void removeLines(int index) {
            synchronized (lock) {
               Console.log(StringPool.lookup(-32351));
               int dx = metrics[0][index];
               int dy = metrics[1][index];

               // nuke all indices:
               elementsById = new Hashtable<>();
               listenersById = new Hashtable<>();
               attributes = new Hashtable<>();
               cursor = new ImageVariantCache(console);

               // shift the remaining cells to the front
               for (int i = dy, j = 0; i <= offsetY; i++, j++) {
                  if (labels[j] == GridPanel.FOCUS_KEY ||
                      labels[j] == GridPanel.CONTROL_KEY) {
                     releaseId(colorToRgb(colors[j]));
                  }

                  labels[j] = labels[i];
                  fonts[j] = fonts[i];
                  colors[j] = colors[i];
                  columnOffsets[j] = columnOffsets[i];
                  attrs[j] = attrs[i];
                  styles[j] = styles[i];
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
               if (adjustingOffset) {
                  scaleFactor -= dx;
               }

               model.setValues(cursorOffset, anchorRow2, 0, getContentHeight());
               model.setMaximum(model.getValue());

               Console.log(StringPool.lookup(-32316));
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

            int lead = anchorRow2;  // pageSize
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

         private final void reset2() {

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

               if ((d.width != colStart || d.height != anchorRow2) || force) {

                  adjust = lineIndex;

                  colStart = getBounds().width;
                  anchorRow2 = getBounds().height;

                  int[][] savedMetrics = metrics;
                  int savedOffsetX = offsetX;

                  reset2();

                  int index = 0;
                  int[] counter = new int[] { 1 };

                  for (int i = 0; i < count; i++) {
                     index = findSegment(savedMetrics, savedOffsetX, index, i);

                     appendCell(labels[i], fonts[i], colors[i], attrs[i], styles[i], aligns[i], counter);
                  }

                  lastIndex = 0;

                  int contentHeight = getContentHeight();
                  lineIndex = adjust > contentHeight ? contentHeight : adjust;

                  setScrollOffset(getScrollOffset()); // force bounds check

               }

               changeSupport.firePropertyChange(StringPool.lookup(2793), Boolean.FALSE, Boolean.TRUE);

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
               buffer.append(StringPool.lookup(-32711));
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
                     Rectangle r2 = (Rectangle)regions.elementAt(i);
                     if (r2 instanceof ClickableArea) {
                        ClickableArea area = (ClickableArea)r2;
                        String label = area.getLabel();
                        if (label != null && !Console.isEmptyString(label)) {
                           if (r2.inside(mouseX, mouseY)) {
                              if (label.charAt(0) != '\u657a') {
                                 label = "\u657a" + label;
                              }
                              dispatchLink(isSecondary, shiftKey, ctrlKey, altKey, area.getMinWidth(), area.getMaxWidth(), label, sendEvent, area.highlighted ^ sendEvent);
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

               if (statusLinkEnabled) {
                  if (clipBounds != null && clipBounds.contains(originalX, originalY)) {
                     console.navigateTo(statusText, StringPool.lookup(29614));
                     console.sendMessage(StringPool.lookup(18673) + Console.separator + statusText);
                     return true;
                  }
               }

               if (actionListener2 != null) {
                  actionListener2.actionPerformed(isSecondary ? activeEvent : inactiveEvent);
               }

               dragging = ComponentLayer.this.dirty;
            }

            return false;
         }

         private final boolean handleLinkHit(boolean isSecondary, boolean altKey, boolean shiftKey, boolean ctrlKey) {
            // more recent entries have priority
            for (int i = regions.size() - 1; i >= 0; i--) {
               Rectangle r2 = (Rectangle)regions.elementAt(i);
               if (r2.inside(mouseX, mouseY) && r2 instanceof ClickableArea) {
                  ClickableArea area = (ClickableArea)r2;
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
                        setPosition(colorToRgb(colors[i]), styles[i], false);
                        return true;
                     }
                     else if (label == CONTROL_KEY) {

                        TextButton button = findButton(colorToRgb(colors[i]));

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
                        PopupList list = findPopup(colorToRgb(colors[i]));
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
                           actionListener.actionPerformed(new ActionEvent(eventSource, 0, StringPool.lookup(2299) + value, 0));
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

                     submitOnClose = attr.getBoolean(StringPool.lookup(-32378));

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
               label = replaceToken(label, StringPool.lookup(-32366), modKey.toString());
               label = replaceToken(label, StringPool.lookup(-32359), lastTarget + "");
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
               return !attr.getBoolean(StringPool.lookup(-32392));
            }
            else
               return true;
         }

         private final boolean isHidden(CachedImage attr) {
            return attr.getBoolean(StringPool.lookup(-32404));
         }

         private final void dispatchCommand(boolean isSecondary, int i, String label, boolean altKey, boolean shiftKey, boolean ctrlKey) {

            String[] strings = splitCommand(label, true);
            String command = strings[1];

            if (strings.length >= 3 && strings[2] != null) {
               if (!isSecondary) {
                  command = strings[2];
               }
            }

            String ignoredCommand = normalizeCommand(command);

            if (ignoredCommand.startsWith(StringPool.lookup(-32721))) {
               return;
            }
            else if (ignoredCommand.startsWith(StringPool.lookup(-32421))) {
               if (handleCommand(ignoredCommand.substring(StringPool.lookup(-32421).length()))) {
                  return;
               }
            }

            if (!isHandled(ignoredCommand, i)) {
               if (ignoredCommand.startsWith(StringPool.lookup(1645))) {
                  if (!handleUrl(ignoredCommand, altKey, shiftKey, ctrlKey))
                     resetFocus();
               }
               else if (ignoredCommand.startsWith(StringPool.lookup(-32413)) && ignoredCommand.endsWith(StringPool.lookup(11004))) {
                  String fileName = ignoredCommand.substring(StringPool.lookup(-32413).length(), ignoredCommand.length() - 1);
                  console.playSound(fileName);
               }
               else if (ignoredCommand.length() > 0) {
                  if (!ignoredCommand.startsWith(StringPool.lookup(5297)) &&
                      !ignoredCommand.startsWith(StringPool.lookup(19960)))
                     ignoredCommand = StringPool.lookup(5297) + ignoredCommand;

                  console.navigateTo(ignoredCommand, StringPool.lookup(29614));
                  console.sendMessage(StringPool.lookup(18673) + Console.separator + ignoredCommand);

               }
            }

            if (isCloseCommand(label) && frame != null) {
               frame.dispose();
            }

            if (isRefreshCommand(label)) {
               changeSupport.firePropertyChange(StringPool.lookup(2677), Boolean.FALSE, Boolean.TRUE);
            }
            if (isDialogCommand(label) && frame instanceof DialogWindow) {
               DialogWindow.setInstance((DialogWindow)frame);
            }
         }

         public boolean handleCommand(String command) {
            // look for matching elements by link
            int kind = -1;
            String matchString = null;

            try {
               if (command.startsWith(StringPool.lookup(17517))) {
                  kind = Integer.parseInt(command.substring(StringPool.lookup(17517).length()));
                  matchString = GridPanel.ACTION_KEY;
               }
               else if (command.startsWith(StringPool.lookup(-32485))) {
                  kind = Integer.parseInt(command.substring(StringPool.lookup(-32485).length()));
                  matchString = GridPanel.FOCUS_KEY;
               }
            }
            catch (NumberFormatException nfe) {
               nfe.printStackTrace();
            }

            if (matchString != null) {
               for (int i = 0; i < styles.length; i++) {
                  if (labels[i] == matchString && colorToRgb(colors[i]) == kind) {
                     if (Console.debugEnabled)
                        Console.log(StringPool.lookup(-32475) + command);
                     if (matchString == ACTION_KEY) {
                        setPosition(kind, styles[i], false);
                        return true;
                     }
                     else if (matchString == FOCUS_KEY) {
                        focusLine(kind);
                        return true;
                     }
                  }
               }
            }
            // all else has failed
            Console.log(StringPool.lookup(-32456) + command);
            return false;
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
               int key = ((Integer)e.nextElement()).intValue();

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
               int key = ((Integer)e.nextElement()).intValue();

               if (key < base) {
                  delta = Math.max(delta, key);
               }
               max = Math.max(max, key);
            }
            focusLine(delta < 0 ? max : delta);

         }

         private final int getBaseline(int row, int i) {
            int column = columnOffsets[i];
            return getX(row, i) + metrics[2][row] - column;
         }

         private final int getX(int currentRow, int i) {
            return rowX(i, currentRow) + computeOffset(currentRow, i);
         }

         private final boolean startsAt(int row, int i) {
            if (metrics[1][i] == row) {
              return true;
            }
            else
               return false;
         }

         private final boolean isLastInLine(int i, int row) {
            if (i >= offsetY - 1) {
               return true;
            }
            if (row == offsetX)
               return false;
            if (metrics[1][row + 1] <= i + 1) {
               return true;
            }
            return false;
         }

         private final int getFraction(int row, int i) {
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
                  if (labels[j] != null && labels[j].endsWith(StringPool.lookup(2299)) &&
                      j < end - 1) {
                     cachedStyle++;
                  }
               }
            }

            if (cachedStyle > 0 && i >= start && i < end) {

               short val = slots[i - start];
               return 1000 * val / cachedStyle;

            }
            return 0;
         }
      }

   }

}
