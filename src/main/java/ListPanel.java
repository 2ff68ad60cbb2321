/*
 * Shows a scrollable, selectable list of text rows with optional leading and trailing icons,
 * collapsible groups, per-row highlights and animated text effects, and turns mouse and key input
 * into ActionEvents. Each row lives at the same index in the canvas's parallel Vectors (items,
 * labels, fonts, colors, activeFlags, icons, bounds, markers), and every insert, removal or swap
 * must touch all of them together. addItem passes rows to addEntry, which calls recalcLayout to
 * refresh rowHeight and the content size that scrolling, hovering and painting read. paint runs
 * paintItems, which fills row backgrounds, draws the keyed painters, draws the rows through
 * paintRows and then copies an offscreen buffer under a drawn border. Group rows are told apart by
 * marker identity, and a collapsed header hides the group-member rows that follow it.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
// ListPanel - scrollable list of items with icons, group markers and selection

public class ListPanel extends Panel {
	/**
	 * Halo colors drawn around animated text: entry 0 is opaque, entry 1 half-transparent, and
	 * paintRows uses at most haloWidth of them.
	 */
	private static Color[] lightColors;
	private static Color[] darkColors;
	private static final Color[] shadowColors;

	static {
		// Creating a Color with alpha can throw an Error where alpha is not supported; the
		// fallback keeps one opaque color per array, so halos are then one ring wide.
		try {
			lightColors = new Color[] { Color.white, new Color(255, 255, 255, 128) };
			darkColors = new Color[] { Color.black, new Color(0, 0, 0, 128) };
		} catch (Error e) {
			lightColors = new Color[] { Color.white };
			darkColors = new Color[] { Color.black };
		}
		// grey levels of the expander box, one per character
		shadowColors = new Color[StringTable.lookup(-31489).length()];
		// Each character c of the looked-up string gives one grey level, 256 minus c; drawExpander
		// uses entry 0 for the box outline and the other entries for the lines inside it, and
		// paintRows uses entry 0 for the dotted group lines.
		for (int i = 0; i < StringTable.lookup(-31489).length(); i++) {
			int level = 256 - StringTable.lookup(-31489).charAt(i);
			shadowColors[i] = new Color(level, level, level);
		}
	}

	/**
	 * Effects keyed by name; drawPainters draws each one under the row text on every paint, and
	 * updatePainters drops an effect once its advanceFrame returns true.
	 */
	private Hashtable<String, Effect> painters = new Hashtable<String, Effect>();

	// ListCanvas draws the rows and handles the input
	public Scrollbar scrollBar = null;
	/**
	 * Inner component that does the painting and receives mouse, key, resize and scrollbar events.
	 */
	public ListCanvas canvas = null;
	/**
	 * When non-null, the background is drawn as a band by GridPanel.drawBandAt instead of a flat
	 * fill, and it also colors the top strip when topBorder is false.
	 */
	public Color gradientColor;
	/**
	 * When true, a mouse press asks for focus; the constructor also registers the key listener
	 * only in this case.
	 */
	private boolean requestFocusOnPress = false;

	private boolean hasIcons = false;
	private boolean scrollbarFixed = false;
	private boolean scrollbarVisible = false;

	/**
	 * Base font, used to measure and draw any row whose own font is null.
	 */
	private Font font = new Font(StringTable.lookup(17152), Font.PLAIN, 1);

	public int pad = 15;

	// Colors for rows and text
	private Color selectedBackground = new Color(0, 0, 128);
	private Color selectedTextColor = Color.white;
	private Color activeBackground = new Color(128, 0, 0);
	public Color defaultBackground = Color.lightGray;
	private Color textColor = Color.black;

	/**
	 * The host supplies the sets of row keys that get special text effects, error logging, timed
	 * repaints and the tooltip listener.
	 */
	AppletHost host;
	ActionListener actionListener = null;
	/**
	 * Source object of every ActionEvent fired by this list; the constructor sets it to the panel
	 * itself.
	 */
	Object eventSource;
	/**
	 * When set, repaints and focus requests go to this component, and the canvas paints straight
	 * into the Graphics it is handed, with no buffer or border.
	 */
	Component focusTarget;
	public boolean topBorder = true;
	/**
	 * Set to true whenever a new offscreen buffer is created.
	 */
	public boolean needsRepaint = false;
	/**
	 * While true, canvas repaint calls only note that a repaint is due.
	 */
	public boolean paused = false;

	/**
	 * A value of -1 means no preferred size was set, so preferredSize falls back to the layout's.
	 */
	private int prefWidth = -1;
	private int prefHeight = -1;
	/**
	 * 0 turns off all activation; 1 clears any earlier selection when a row is activated; above 1,
	 * a double click toggles a row instead of calling selectAt.
	 */
	private int clickMode;

	/**
	 * Number of rows whose active flag is non-null; activate and deactivate keep it in step, and
	 * getActiveNames sizes its array from it.
	 */
	private int selectedCount = 0;
	/**
	 * Set by selectAt; while true, active rows are painted in activeBackground, the next activate
	 * clears all other rows first, and deactivate notifies the listener.
	 */
	private boolean multiSelect = false;

	// Support for hover styling
	private boolean mouseDown = false;
	private int mouseX = 0;
	private int mouseY = 0;
	/**
	 * Visible-row number under the mouse, not an item index (rowAt converts it); -1 when there is
	 * none.
	 */
	private int hoverIndex = -1;

	/**
	 * One shared fire animation for every list, drawn behind rows whose key is in the host's
	 * burning set.
	 */
	private static FireEffect spinner = new FireEffect(420, 196, 100, 7);

	/**
	 * Renderers for the host's effect sets, each created on first use by its getter.
	 */
	private TextRenderer bandRenderer;
	private TextRenderer checkRenderer;

	private TextRenderer waveRenderer;
	private TextRenderer shadowRenderer;

	public Hashtable clickCommands = null;

	/**
	 * Mirrors focusTarget != null and is set only by setFocusTarget; paintItems reads it to choose
	 * between the buffer and direct drawing.
	 */
	private boolean hasFocusTarget;
	/**
	 * When non-null, hover changes drive tooltips, and getRowBounds stops adding parent offsets at
	 * this container.
	 */
	private ComponentHolder popupOwner = null;
	private boolean handCursor = false;

	/**
	 * Shared by all lists: after one registerListeners call throws, later lists no longer try to
	 * register.
	 */
	private static boolean hooksEnabled = true;

	/////////////////////////////////////////////////////////////////////////////////////////
	public ListPanel(AppletHost host, ActionListener aL, int clickMode, Color bg, boolean constantVisibility,
			boolean hasIcons, boolean focusTarget) {
		// Builds a list with no popup owner, so hovering shows no tooltips.
		this(host, aL, clickMode, bg, constantVisibility, hasIcons, focusTarget, null);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public ListPanel(AppletHost root, ActionListener aL, int clickMode, Color bg, boolean constantVisibility,
			boolean hasIcons, boolean focusTarget, ComponentHolder owner) {
		// BorderLayout holds the canvas and, while shown, the scrollbar, under constraint names
		// taken from StringTable.
		super(new BorderLayout());
		host = root;
		eventSource = this;
		requestFocusOnPress = focusTarget;
		this.hasIcons = hasIcons;
		this.clickMode = clickMode;
		actionListener = aL;
		// A null bg keeps the light grey default for painting, but the raw bg is still passed to
		// the canvas and the scrollbar below.
		if (bg != null)
			defaultBackground = bg;

		// ListCanvas is an inner class, so it needs this panel as its enclosing instance.
		canvas = this.new ListCanvas();
		// A null background makes the panel use its parent's background.
		setBackground(null);
		canvas.addMouseListener(canvas);
		canvas.setBackground(bg);
		add(StringTable.lookup(2032), canvas);
		canvas.addMouseMotionListener(canvas);
		canvas.addComponentListener(canvas);
		// Key input is handled only for lists created as focus targets.
		if (focusTarget) {
			canvas.addKeyListener(canvas);
		}

		// Placeholder values; updateScrollbar sets the real value, visible amount and maximum on
		// every paint.
		scrollBar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);
		scrollBar.addAdjustmentListener(canvas);

		scrollBar.setBackground(bg);

		// Other miscellaneous initialization
		if (constantVisibility) {
			// A fixed scrollbar is added now, and setScrollbarVisible never removes it later.
			scrollbarFixed = true;
			setScrollbarVisible(true);
		}

		// A Throwable from registration is swallowed and turns off registration for every later
		// list.
		if (hooksEnabled) {
			try {
				EventBridge.registerListeners(canvas, canvas);
			} catch (Throwable e) {
				hooksEnabled = false;
			}
		}

		// Set last, so the owner is in place only once the canvas and its listeners exist.
		popupOwner = owner;
	}

	/**
	 * Holds the row data and scroll state, paints the rows and turns input into selection changes
	 * and ActionEvents. All row-indexed Vectors must keep the same length and order.
	 */
	public class ListCanvas extends Component implements ComponentListener, AdjustmentListener, KeyListener,
			MouseListener, MouseMotionListener, EventHandler, EventSink, SetListener {
		/**
		 * Row keys; the Vectors from here through markers are indexed alike, while lowerIndex and
		 * accessCounts are keyed by the row key itself.
		 */
		public Vector items;
		/**
		 * Maps each lower-cased key to itself; removeEntry removes the entry again.
		 */
		public Hashtable lowerIndex;
		public Vector labels;
		public Vector fonts;
		public Vector colors;
		public Vector activeFlags;
		/**
		 * One Vector per row holding CachedImage entries, each optionally followed by an Integer
		 * width: a negative width marks an icon drawn before the label, and Integer.MIN_VALUE
		 * takes the width from the image's own property.
		 */
		public Vector icons;
		/**
		 * Text metrics from measureText: x is descent plus leading, y is ascent, width is the text
		 * width and height is the line height.
		 */
		public Vector bounds;
		/**
		 * Compared by identity with the collapsed, expanded and group-member marker objects; any
		 * other value is a plain row.
		 */
		public Vector markers;
		/**
		 * One int[1] per key holding the tick at which it was last marked; addEntry stores -10000,
		 * so a new row is not tinted until markAccessed sets it.
		 */
		public Hashtable accessCounts;

		/**
		 * Images drawn by the previous paint; imageUpdate keeps frame updates only for these, and
		 * the two tables swap roles at the end of each paint.
		 */
		private Hashtable lastDrawnImages;
		private Hashtable drawnImages;

		/**
		 * Pixels scrolled from the top of the first visible row; clampScroll keeps it between 0
		 * and contentHeight - canvasHeight + 3.
		 */
		private int scrollOffset = 0;
		/**
		 * Horizontal shift in pixels; each paint moves it by 3 toward whichever edge the mouse
		 * hovers near, or back toward 0 when the mouse is outside.
		 */
		private int horizontalScroll = 0;
		/**
		 * Width of the widest row; recalcLayout sets it from text and icon widths, and paintRows
		 * then sets it to the widest row it drew.
		 */
		private int contentWidth = 0;
		/**
		 * rowHeight times the number of visible rows, so rows hidden in collapsed groups take no
		 * space.
		 */
		private int contentHeight = 0;
		private int rowHeight = 0;
		/**
		 * Size of the drawing area, 2 pixels narrower and 4 shorter than the component; -1 until
		 * the first paint.
		 */
		private int canvasWidth = -1;
		private int canvasHeight = -1;
		private boolean hovering = false;

		/**
		 * Set by mouseMoved when the mouse is in an edge zone and there is room to scroll that
		 * way.
		 */
		private boolean scrollLeft = false;
		private boolean scrollRight = false;

		/**
		 * Text drawn in the middle of the canvas while the list has no items.
		 */
		String emptyMessage = null;

		/**
		 * Key of the single row carrying CARD_MARK, painted with a pale highlight.
		 */
		private String cardItem = null;

		/**
		 * Row key to Color for rows carrying COLOR_MARK.
		 */
		private Hashtable highlightColors = new Hashtable();

		private Image buffer = null;
		private Graphics bufferGraphics = null;

		/**
		 * Phase counter of the pulsing text effect.
		 */
		private int pulseStep = 0;
		private long lastPulseTime = 0;

		/**
		 * Repaint calls made during paintItems only set repaintRequested, and paintItems repaints
		 * once more at its end if any came in.
		 */
		private volatile boolean painting = false;
		private volatile boolean repaintRequested = false;

		private Color gridColor = new Color(224, 224, 224);

		/**
		 * Running average of paint time in ms: each sample counts one tenth, so an old value of 10
		 * and a sample of 20 give 11.
		 */
		private float paintTime = 0F;

		public ListCanvas() {
			// Every per-row Vector starts with room for 100 rows and grows by 100.
			items = new Vector(100, 100);
			lowerIndex = new Hashtable();
			labels = new Vector(100, 100);
			fonts = new Vector(100, 100);
			colors = new Vector(100, 100);
			activeFlags = new Vector(100, 100);
			icons = new Vector(100, 100);
			bounds = new Vector(100, 100);
			markers = new Vector(100, 100);
			accessCounts = new Hashtable(20);
			drawnImages = new Hashtable(20);
			lastDrawnImages = new Hashtable(20);
		}

		/**
		 * Returns true to keep getting updates: a partial update with no error continues, an error
		 * or abort stops it, a completed frame or image triggers a repaint, and updates continue
		 * only for animation frames of images drawn in the previous paint, so images that have
		 * scrolled away stop animating.
		 */
		@Override
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) == 0) {
				if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
					return true;
				}
				return false;
			}
			repaint();
			// Hashtable.contains looks at values, and the drawn-image tables store each image as
			// both key and value.
			if ((infoflags & ImageObserver.FRAMEBITS) != 0 && lastDrawnImages.contains(img))
				return true;
			return false;
		}

		/**
		 * Finds the earliest current position of any given key, then moves each key in turn up to
		 * the next slot from there by adjacent swaps, so the keys end up together in the order
		 * given; keys not in the list are skipped. Example: items a,b,c,d with keys d,b give a
		 * start of 1, d moves up to make a,d,b,c, and b is already in slot 2.
		 */
		public synchronized void moveItemsTogether(Vector items) {
			int last = Integer.MAX_VALUE;

			for (int x = 0; x < items.size(); x++) {
				int p = indexOfItem((String) items.elementAt(x));
				if (p >= 0 && p < last) {
					last = p;
				}
			}

			if (last < Integer.MAX_VALUE) {
				for (int x = 0; x < items.size(); x++) {
					int p = indexOfItem((String) items.elementAt(x));

					// A key already at or past the insertion slot is bubbled up to it and the slot
					// moves on by one.
					if (p >= last) {
						for (int i = p - 1; i >= last; i--) {
							swapWithNext(i);
						}
						last++;
					}
				}
			}
			repaint();
		}

		/**
		 * Linear search by equals; returns the first match or -1.
		 */
		private final int indexOfItem(String key) {
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i).equals(key)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Reorders rows and removes none: each pass swaps a non-indented row below an indented row
		 * that follows it, unless the host protects the first row's key, and passes repeat until
		 * one makes no swap, so indented rows rise above unprotected plain rows.
		 */
		public void removeStaleItems() {
			boolean unchanged = false;

			while (!unchanged) {
				unchanged = true;
				for (int i = 0; i < items.size() - 1; i++) {
					if (!isIndented(i) && isIndented(i + 1) && !host.isProtected(items.elementAt(i))) {
						swapWithNext(i);
						unchanged = false;
					}
				}
			}
			repaint();
		}

		/**
		 * A row counts as indented when its first icon carries a negative width, meaning it is
		 * drawn before the label.
		 */
		public boolean isIndented(int i) {
			Vector icons = ((Vector) this.icons.elementAt(i));
			if (icons.size() > 1 && icons.elementAt(1) instanceof Integer && (Integer) icons.elementAt(1) < 0)
				return true;
			return false;
		}

		// swaps the entry at i with the following one
		private final synchronized void swapWithNext(int i) {
			// Indices outside 0..size-2 are ignored; every row-indexed Vector is swapped so each
			// row's data stays together.
			if (i < 0 || i >= items.size() - 1)
				return;

			swapAt(items, i);
			swapAt(labels, i);
			swapAt(fonts, i);
			swapAt(colors, i);
			swapAt(activeFlags, i);
			swapAt(icons, i);
			swapAt(bounds, i);
			swapAt(markers, i);
		}

		private final void swapAt(Vector column, int i) {
			Object o1 = column.elementAt(i);
			column.setElementAt(column.elementAt(i + 1), i);
			column.setElementAt(o1, i + 1);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void setScrollY(int p) {
			// The offset is clamped right away, so callers may pass any value.
			scrollOffset = p;
			clampScroll();
		}

		/////////////////////////////////////////////////////////////////////////////////////////	
		public int getScrollY() {
			return scrollOffset;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void clampHorizontal() {
			// When content is narrower than the canvas the first bound is negative, and the second
			// check then sets the scroll to 0.
			if (horizontalScroll > contentWidth - canvasWidth) {
				horizontalScroll = contentWidth - canvasWidth;
			}
			if (horizontalScroll < 0) {
				horizontalScroll = 0;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public boolean hasSelectedMarker() {
			// Only the active row with the lowest index is checked: the result is whether that row
			// is a group member.
			for (int i = 0; i < items.size(); i++) {
				if (isActive(i)) {
					if (groupMemberMarker == markers.elementAt(i)) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;
		}

		/**
		 * A row is a separator when its label equals a fixed StringTable string; such rows are
		 * drawn as a line and ignore clicks.
		 */
		public boolean isSeparatorAt(int i) {
			return ((String) labels.elementAt(i)).equals(StringTable.lookup(-31496));
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void setEmptyMessage(String s) {
			emptyMessage = s;
			repaint();
		}

		/**
		 * Steps one pixel per loop on each axis toward the end point and plots every other pixel,
		 * so a slanted line runs diagonally and then straight; the end pixel is never drawn.
		 * Example: (0,0) to (4,0) plots x=0 and x=2 only.
		 */
		public void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2) {
			boolean dot = false;
			while (true) {
				dot = !dot;
				if (dot) {
					g.drawLine(x1, y1, x1, y1);
				}
				if (x1 > x2) {
					x1--;
				} else if (x1 < x2) {
					x1++;
				}

				if (y1 > y2) {
					y1--;
				} else if (y1 < y2) {
					y1++;
				}

				if (x1 == x2 && y1 == y2) {
					break;
				}

			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void repaint() {
			// Repaints the focus target instead when one is set, because the canvas then draws
			// into that component's Graphics.
			if (!paused && !painting) {
				if (focusTarget != null) {
					focusTarget.repaint();
				} else {
					super.repaint();
				}
			} else {
				repaintRequested = true;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void drawOutlinedText(String label, int alpha, int inner, int outer, Graphics g, int xval, int yval) {

			// Draws the string at every integer offset whose squared distance d from the origin
			// has inner² < d < outer², forming a ring. Example: inner 1 and outer 2 allow only
			// d=2, which gives the four diagonal offsets.
			int outerSquared = outer * outer;
			int innerSquared = inner * inner;
			for (int y = -outer; y <= outer; y++) {
				for (int x = -outer; x <= outer; x++) {
					int d = x * x + y * y;
					if (d < outerSquared && d > innerSquared) {
						g.drawString(label, xval + x, yval + y);
					}
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void drawPulsingText(Graphics g, String item, int xval, int yval) {

			// The phase moves on only when more than 20 ms passed since the previous call, and the
			// time is stored on every call.
			long time = System.currentTimeMillis();
			if ((time - lastPulseTime) > 20) {
				pulseStep++;
			}
			lastPulseTime = time;

			// alpha = 15·sin(step/10) + 15 + 9 cycles about 9..39; at step 0 it is 24.
			double d = (Math.sin((pulseStep / 10D)) * 15) + 15;
			int alpha = (int) d + 9;

			int r1 = 10;
			int r2 = 8;
			Color color1;
			Color color2;

			// Two rings: a yellow one between radii 6 and 10, then a white one between 1 and 8;
			// without alpha support opaque tints darken with alpha and both rings shrink by 2.
			try {
				color1 = new Color(200, 200, 0, alpha);
				color2 = new Color(255, 255, 255, alpha);
			} catch (Error e) {

				// alpha colors unsupported
				color1 = new Color(240 - alpha, 240 - alpha, 0);

				color2 = new Color(255 - alpha / 3, 255 - alpha / 3, 255 - alpha / 3);
				r1 = 8;
				r2 = 6;
			}

			g.setColor(color1);
			drawOutlinedText(item, alpha, 6, r1, g, xval, yval);
			g.setColor(color2);
			drawOutlinedText(item, alpha, 1, r2, g, xval, yval);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized void paintItems(Graphics g) {

			// Marks painting before anything else, so repaints called from inside this method are
			// deferred and not reentered.
			painting = true;
			repaintRequested = false;
			long startTime = System.currentTimeMillis();

			// Each paint moves the horizontal scroll by 3 pixels and asks for another paint, which
			// gives a smooth auto-scroll until the edge or 0 is reached.
			if (hovering) {
				if (scrollLeft && horizontalScroll > 0) {
					horizontalScroll -= 3;
					repaintRequested = true;
				} else if (scrollRight && horizontalScroll < contentWidth - canvasWidth) {
					horizontalScroll += 3;
					repaintRequested = true;
				}
			} else if (horizontalScroll > 0) {
				horizontalScroll -= 3;
				repaintRequested = true;
			}

			// Clears the drawn-image table before the rows are drawn again.
			clampHorizontal();
			drawnImages.clear();
			updateScrollbar();

			// The buffer leaves 2 pixels left and 2 above for the border, and 2 more below.
			int width = getSize().width - 2;
			int height = getSize().height - 4;

			// A component with no drawing area returns at once, clearing painting so that later
			// repaints are not deferred for good.
			if (width <= 0 || height <= 0) {
				painting = false;
				return;
			}

			// With a focus target, drawing goes straight into g; otherwise a buffer is made again
			// only when none exists or its size changed.
			if (hasFocusTarget) {
				bufferGraphics = g;
				canvasWidth = width;
				canvasHeight = height;
			} else if (buffer == null || width != canvasWidth || height != canvasHeight) {
				buffer = null;
				bufferGraphics = null;
				buffer = createImage(width, height);
				bufferGraphics = buffer.getGraphics();
				canvasWidth = width;
				canvasHeight = height;
				needsRepaint = true;
			}
			// Back to the full component size for the border drawing below.
			width += 2;
			height += 4;

			// Fill off screen canvas buffer with background color
			if (!hasFocusTarget) {
				// Only the buffer gets a background; with a focus target the target's Graphics
				// keeps what it holds.
				if (gradientColor == null) {
					bufferGraphics.setColor(defaultBackground);
					bufferGraphics.fillRect(0, 0, width, height);
				} else {
					GridPanel.drawBandAt(bufferGraphics, canvasWidth, canvasHeight, gradientColor,
							defaultBackground);
				}
			}

			boolean repeatPaint = false;
			// Draw the actual items with their icons.
			if (rowHeight > 0 || items.size() > 0) {
				// Two passes: this loop fills the backgrounds of visible rows, and paintRows then
				// draws text over them, so painters drawn in between sit above the backgrounds and
				// below the text.
				int widthDrawn = 0;
				int rowSize;
				int rowIndex = 0;

				rowSize = items.size();
				int rowY = -scrollOffset; // starting y
				boolean add = true;
				while (rowY < canvasHeight + rowHeight && rowIndex < rowSize) {
					Object marker = markers.elementAt(rowIndex);
					// A collapsed header sets add to false, which skips the group-member rows
					// after it until a non-member row resumes. Example: markers collapsed, member,
					// member, plain show rows 0 and 3.
					if (add || marker != groupMemberMarker) {
						add = marker != collapsedGroupMarker;
						// Rows wholly above the top edge are not drawn but still move rowY down.
						if (!(rowY <= -rowHeight)) {
							paintRowBackground(g, rowIndex, rowY, false);
						}
						rowY += rowHeight;

					}
					rowIndex++;
				}

				// widthDrawn starts at 0, so paintRows measures the content width from scratch.
				drawPainters(bufferGraphics, width, height, scrollOffset);
				repeatPaint = paintRows(bufferGraphics, width, widthDrawn, rowSize, null, 0, 0);
			}

			// Runs even for an empty list, so effects keep animating and finished ones get
			// removed.
			updatePainters(bufferGraphics, width, height, horizontalScroll, scrollOffset);

			// Drawn centred with a shadow only while no items exist.
			if (emptyMessage != null && items.size() == 0) {
				AppletHost.drawTextWithShadow(bufferGraphics, canvasWidth / 2, canvasHeight / 2, 1, 1, emptyMessage, 0,
						14, -1);
			}

			if (!hasFocusTarget) {
				// Paint the resulting image to the screen
				if (!scrollbarVisible) {
					// Without a scrollbar the two rightmost columns are kept for the border lines
					// drawn below.
					g.setClip(0, 0, width - 2, height);
				}
				// The buffer is placed at (2,2) inside the border.
				g.drawImage(buffer, 2, 2, this);
				g.setClip(0, 0, width, height);

				// Without a top border the top two pixel rows are filled with the background
				// color.
				if (!topBorder) {
					g.setColor((gradientColor == null ? defaultBackground : gradientColor));
					g.fillRect(0, 0, width, 2);
				}
				// Draw proper borders

				g.setColor(Color.gray);
				if (topBorder) {
					g.drawLine(0, 0, width - 1, 0);
				}
				g.drawLine(0, 0, 0, height - 1);
				g.setColor(Color.black);
				g.drawLine(1, 1, (topBorder ? width : 1), (topBorder ? 1 : 0));
				g.drawLine(1, 1, 1, height - 1);
				g.setColor(Color.lightGray);
				g.drawLine(1, height - 2, width - 1, height - 2);
				g.setColor(gridColor);
				g.drawLine(0, height - 1, width - 1, height - 1);

				if (!scrollbarVisible) {
					g.setColor(Color.lightGray);
					g.drawLine(width - 2, height - 3, width - 2, 2);
					g.setColor(gridColor);
					g.drawLine(width - 1, height - 1, width - 1, 1);
				}

			}

			// Swapping the tables keeps this paint's images for imageUpdate, and the old table is
			// cleared and reused at the start of the next paint.
			Hashtable swapper = lastDrawnImages;
			lastDrawnImages = drawnImages;
			drawnImages = swapper;

			// The scrollbar is shown only while the content is taller than the canvas; a fixed
			// scrollbar stays shown in any case.
			setScrollbarVisible(canvasHeight < contentHeight);

			painting = false;
			// Animated rows ask for a timed repaint, timed by the running average of paint time.
			if (repeatPaint) {
				paintTime = (paintTime * 0.9F) + ((System.currentTimeMillis() - startTime) * 0.1F);
				host.requestTimedRepaint(this, paintTime);
			}
			// Catches repaint calls that arrived while painting was true.
			if (repaintRequested) {
				repaint();
			}
		}

		/**
		 * Draws each visible row's icons, text effects, tree lines and separators; fg, when
		 * non-null, overrides the text color, and offsetX and offsetY move only the text. Returns
		 * true when any effect needs another frame, and sets contentWidth to the widest row drawn.
		 */
		public boolean paintRows(Graphics g, int width, int widthDrawn, int rowSize, Color fg, int offsetX, int offsetY) {

			boolean doRepeat = false;
			String label;
			Font font;
			Object marker;
			Vector imageLabels;
			int rowY = -scrollOffset;
			boolean add = true;
			int stop = -1;
			for (int rowIndex = 0; rowY < canvasHeight + rowHeight && rowIndex < rowSize; rowIndex++) {

				marker = markers.elementAt(rowIndex);

				if (add || marker != groupMemberMarker) {
					add = marker != collapsedGroupMarker;

					if (rowY > -rowHeight) {
						int iconWidth;
						// Rows start 3 pixels in, less the horizontal scroll.
						int iconOffset = 3 - horizontalScroll;

						// Icon lists get 11 pixels for the expander, and group members 16 more as
						// tree indent.
						if (hasIcons) {
							iconOffset += 11;
							iconOffset += (marker == groupMemberMarker ? 0x10 : 0);
						}

						Rectangle row = (Rectangle) bounds.elementAt(rowIndex);
						g.setColor(textColor);
						// With before set, this only sets the text color and returns the row
						// background, which is non-default for active or recently marked rows.
						Color bg = paintRowBackground(g, rowIndex, rowY, true);
						int mh = rowY + (rowHeight / 2);

						if (!isSeparatorAt(rowIndex)) {
							// Leading icons are Integer-tagged pairs with negative widths; the
							// loop stops at the first icon with a width of zero or more, or with
							// no width at all, and drawIcons handles those after the label.
							imageLabels = (Vector) icons.elementAt(rowIndex);
							// icons drawn before the text carry a negative width
							int pos = 0;
							while (pos < imageLabels.size()) {
								iconWidth = 0;
								CachedImage image = (CachedImage) imageLabels.elementAt(pos++);
								if (pos < imageLabels.size() && imageLabels.elementAt(pos) instanceof Integer) {
									iconWidth = (Integer) imageLabels.elementAt(pos++);
								}
								if (iconWidth >= 0) {
									break;
								}
								int bitWidth = image.getWidth((ImageObserver) null);
								int pad;
								// Integer.MIN_VALUE takes the width from an image property,
								// defaulting to 24 for images under 23 pixels wide or width+1
								// otherwise; other negatives give their absolute value, and the
								// result is never narrower than the bitmap. Example: width -20 and
								// a 16-pixel image take 20.
								if (iconWidth == Integer.MIN_VALUE) {
									int min = (bitWidth < 23 ? 24 : bitWidth + 1);
									pad = image.getIntOr(StringTable.lookup(-31535), min);
								} else {
									pad = -iconWidth;
								}
								iconWidth = Math.max(pad, bitWidth);
								// The host's default placeholder is not drawn but still takes its
								// width.
								if (image != AppletHost.defaultComponent) {
									image.draw(g, iconOffset, rowY + ((rowHeight - image.getHeight((ImageObserver) null)) / 2),
											this);
									drawnImages.put(image.getImage(), image.getImage());
								}
								iconOffset += iconWidth;
							}

							g.setFont(ListPanel.this.font);
							g.drawString("", 0, 0);
							font = (Font) fonts.elementAt(rowIndex);
							g.setFont(font);
							label = (String) labels.elementAt(rowIndex);
							String name = (String) items.elementAt(rowIndex);
							// When the label begins with the key, the whole label is drawn in a
							// color halfway to the background and the key is drawn again over it
							// in the full color, so the key part stands out.
							boolean labelStartsWithName = (hasIcons && label.startsWith(name));
							Color fgColor = g.getColor();
							int x = iconOffset + offsetX;
							// Centres the text box in the row; row.y is the ascent, so y is the
							// baseline.
							int y = rowY + ((rowHeight - row.height) / 2) + row.y + offsetY;
							boolean isHovered = isHoveredAt(rowIndex);
							// A pressed hovered row draws its text 3 right and 2 down.
							if (isHovered && mouseDown) {
								x += 3;
								y += 2;
							}

							int haloWidth = 0;
							TextRenderer renderer = null;

							// Checked in this order: banded, pulsing, burning, then checked,
							// waving and shadowed; only banded applies when the host is not
							// interactive.
							if (host.bandedNames.containsKey(name)) {
								renderer = getBandRenderer();
							} else if (host.pulsingNames.containsKey(name)) {
								if (host.isInteractive()) {
									drawPulsingText(g, name, x, y);
									haloWidth = 1;
									doRepeat = true;
								}
							} else if (host.burningNames.containsKey(name)) {
								if (host.isInteractive()) {
									// The fire strip runs along the bottom of the row across the
									// full width, and a non-default row color is faded over it at
									// half strength, or filled solid when fadeRect returns false.
									spinner.advance(96 + 144);
									spinner.drawRepeated(g, 0, rowY + rowHeight - spinner.getRows(), canvasWidth);
									haloWidth = 2;

									if (bg != defaultBackground) {
										if (!GridPanel.fadeRect(g, 0, rowY, canvasWidth, rowHeight, bg, 0.5f)) {
											g.setColor(bg);
											g.fillRect(0, rowY, canvasWidth, rowHeight);
										}
									}
									doRepeat = true;
								}
							} else if (host.isInteractive()) {
								if (host.checkedNames.containsKey(name)) {
									renderer = getCheckRenderer();
								} else if (host.wavingNames.containsKey(name)) {
									renderer = getWaveRenderer();
								} else if (host.shadowedNames.containsKey(name)) {
									renderer = getShadowRenderer();
								}
							}

							// Renderers that skip the background do not draw one, and a failure
							// here is logged without stopping the paint.
							if (renderer != null && !renderer.skipsBackground()) {
								try {
									doRepeat = renderer.drawBackground(g, name, label, rowY, iconOffset, canvasWidth, row,
											x, y);
								} catch (Exception e) {
									host.logError(StringTable.lookup(-31530), e, "");
								}
							}
							// Hover draws an underline 2 pixels below the baseline, as wide as the
							// measured label.
							if (isHovered) {
								g.setColor(fgColor);
								((FontMetrics) GridPanel.cachedMetrics(font == null ? ListPanel.this.font : font)[0]).stringWidth(labelStartsWithName ? name : label);
								g.drawLine(x, y + 2, x + row.width, y + 2);
							}
							if (haloWidth > 0) {
								Color[] haloColors;
								// Weighted brightness 299R+587G+114B above 100000, about 100 out
								// of 255, picks dark halos for light text. Example: white gives
								// 255000, so dark.
								if ((fgColor.getRed() * 299 + fgColor.getGreen() * 587 + fgColor.getBlue() * 114) > 1000 * 100) {
									haloColors = darkColors;
								} else {
									haloColors = lightColors;
								}
								// Each ring i draws the label shifted by i+1 pixels in four
								// directions.
								for (int i = 0; i < haloColors.length && i < haloWidth; i++) {
									g.setColor(haloColors[i]);
									g.drawString(label, x - (i + 1), y);
									g.drawString(label, x + (i + 1), y);
									g.drawString(label, x, y - (i + 1));
									g.drawString(label, x, y + (i + 1));
								}
								g.setColor(fgColor);
							}
							// blendColors with 50 and 50 gives the channel midpoint, for example
							// black over 200 gives 100.
							if (labelStartsWithName) {
								g.setColor(blendColors(fgColor, bg, 50, 50));
							}
							if (fg != null) {
								g.setColor(fg);
							}
							// A renderer that leaves the text to the list gets a plain drawString;
							// otherwise the renderer draws the text and may ask for more frames.
							if (renderer == null || renderer.leavesTextToList()) {
								g.drawString(label, x, y);
							} else {
								doRepeat = (renderer.drawText(g, label, name, x, y, row) || doRepeat);
							}
							if (renderer != null) {
								doRepeat = (renderer.drawOverlay(g, label, name, x, y, row) || doRepeat);
							}
							if (labelStartsWithName) {
								g.setColor(fgColor);
								if (fg != null) {
									g.setColor(fg);
								}
								g.drawString(name, x, y);
							}

							// Headers get the expander box 8 pixels left of the text, and stop
							// records the header's bottom so member lines can reach up to it.
							if (hasIcons) {
								if (marker == collapsedGroupMarker || marker == expandedGroupMarker) {
									drawExpander(g, iconOffset - 8, mh, marker == collapsedGroupMarker);
									stop = rowY + rowHeight;
								} else if (marker == groupMemberMarker) {
									int lineX = iconOffset - 16 + 1;
									g.setColor(shadowColors[0]);
									drawDottedLine(g, lineX + 2, mh, iconOffset - 6, mh);
									// The vertical connector is drawn once per run of members,
									// from the last member (or the first at or below the bottom
									// edge) up to stop; when the header is above the viewport and
									// was skipped, stop is still -1 and the line runs off the top.
									if (!(rowIndex != rowSize - 1
											&& markers.elementAt(rowIndex + 1) == groupMemberMarker
											&& rowY < canvasHeight)) {
										drawDottedLine(g, lineX, mh, lineX, stop);
									}
								}
							}
							// Trailing icons start after the label and give the row's right edge.
							iconOffset = drawIcons(rowY, iconOffset, row, imageLabels);

						} else { // Draw single line separator
							// Separators draw a single line across the row's middle.
							g.drawLine(0, mh, width, mh);
						}

						// Adds the scroll back so the width is measured in content coordinates.
						iconOffset += horizontalScroll;
						if (iconOffset > widthDrawn) {
							widthDrawn = iconOffset;
						}
					}
					rowY += rowHeight;
				}
			}
			contentWidth = widthDrawn;

			return (doRepeat);
		}

		/**
		 * The four effect renderers are built on first use and kept for the canvas's lifetime.
		 */
		private final TextRenderer getShadowRenderer() {
			if (shadowRenderer == null) {
				shadowRenderer = new ShadowTextRenderer(host);
			}
			return shadowRenderer;
		}

		private final TextRenderer getWaveRenderer() {
			if (waveRenderer == null) {
				waveRenderer = new WaveAnimation(host);
			}
			return waveRenderer;
		}

		private final TextRenderer getCheckRenderer() {
			if (checkRenderer == null) {
				checkRenderer = new CheckRenderer(host);
			}
			return checkRenderer;
		}

		private final TextRenderer getBandRenderer() {
			if (bandRenderer == null) {
				bandRenderer = new HighlightBandRenderer(host);
			}
			return bandRenderer;
		}

		// draws the icons that follow the text; negative widths are skipped
		private final int drawIcons(int rowY, int iconOffset, Rectangle row, Vector imageLabels) {
			// Draws each icon with a width of zero or more after the text, 18 wide when it has
			// none, leaving 1 pixel between icons; leading icons, marked by negative widths, are
			// skipped here.
			int iconWidth;
			iconOffset += row.width;

			int i = 0;
			while (i < imageLabels.size()) {
				iconWidth = 18;
				CachedImage img = (CachedImage) imageLabels.elementAt(i);
				i++;
				if (i < imageLabels.size() && imageLabels.elementAt(i) instanceof Integer) {
					iconWidth = (Integer) imageLabels.elementAt(i);
					i++;
				}
				if (iconWidth >= 0) {
					// Without the image property the icon is scaled to its width and to min(top
					// offset, 18) in height, and one of height 0 is not drawn but keeps its space;
					// with it, the icon keeps its natural size.
					if (!img.getBoolean(StringTable.lookup(-32185))) {
						int max = Math.min(img.getTopOffset((ImageObserver) null), 18);
						if (max > 0)
							img.draw(bufferGraphics, iconOffset, rowY + ((rowHeight - max) / 2), iconWidth, max,
									this);
					} else {
						int width = img.getWidth((ImageObserver) null);
						int height = img.getHeight((ImageObserver) null);

						img.draw(bufferGraphics, iconOffset, rowY + ((rowHeight - height) / 2), width, height, this);
					}
					Image imageKey = img.getImage();
					drawnImages.put(imageKey, imageKey);
					iconOffset += iconWidth;
					iconOffset += 1; // keep 1 pixel space
				}
			}
			return iconOffset;
		}

		/**
		 * Row background by priority: the card item, then a mark color, then the active flag, then
		 * a tint for recently marked rows. With before false the row is filled; with before true
		 * only the text color is set. Card and mark colors apply to active rows only in
		 * multiSelect mode.
		 */
		private final Color paintRowBackground(Graphics g, int rowIndex, int rowY, boolean before) {
			Color bg = defaultBackground;
			Object activeFlag = activeFlags.elementAt(rowIndex);
			// Card and mark colors are skipped for active rows outside multiSelect mode, so the
			// selection color wins there.
			boolean canHighlight = (activeFlag == null || multiSelect);
			// Row selection
			if (canHighlight && cardItem != null && cardItem.equals(items.elementAt(rowIndex))) {
				if (!before) {
					fillRowHighlight(g, rowY);
				}
			} else if (canHighlight && highlightColors.get(items.elementAt(rowIndex)) != null) {
				if (!before) {
					fillRowColor(g, rowY, rowIndex);
				}
			} else if (activeFlag != null) {
				bg = (multiSelect ? activeBackground : selectedBackground);
				if (!before) {
					bufferGraphics.setColor(bg);
					bufferGraphics.fillRect(0, rowY, canvasWidth, rowHeight);
				}
				bufferGraphics.setColor(selectedTextColor);
			} else {
				Color rowColor = (Color) colors.elementAt(rowIndex);

				int[] count = (int[]) accessCounts.get(items.elementAt(rowIndex));
				if (count != null) {
					// Tints rows whose key was marked within the last two ticks: with tick 5,
					// counts 4 and 5 qualify.
					if (count[0] > tick - 2) {
						bg = blendColors(defaultBackground, rowColor, 80, 70);
						bufferGraphics.setColor(bg);
						if (!before) {
							bufferGraphics.fillRect(0, rowY, canvasWidth, rowHeight);
						}
					}
				}
				bufferGraphics.setColor(rowColor);
			}

			return bg;
		}

		/**
		 * Pale fill for the card item, with black text after it.
		 */
		private final void fillRowHighlight(Graphics g, int rowY) {
			bufferGraphics.setColor(new Color(233, 233, 255));
			bufferGraphics.fillRect(0, rowY, canvasWidth, rowHeight);
			bufferGraphics.setColor(Color.black);
		}

		private final void fillRowColor(Graphics g, int rowY, int rowIndex) {
			Color color = (Color) highlightColors.get(items.elementAt(rowIndex));
			bufferGraphics.setColor(color);
			bufferGraphics.fillRect(0, rowY, canvasWidth, rowHeight);
			bufferGraphics.setColor(Color.black);
		}

		/**
		 * Gives each painter the buffer and the drawn-image table, before the row text is drawn.
		 */
		private final void drawPainters(Graphics g, int width, int height, int scrollY) {
			boolean show = false;
			for (Enumeration enumeration = painters.keys(); enumeration.hasMoreElements();) {
				Object key = enumeration.nextElement();
				Effect painter = (Effect) painters.get(key);
				painter.drawOver(g, width, height, canvas, drawnImages);
			}
			if (show) {
				host.requestTimedRepaint(this, -1);
			}
		}

		/**
		 * Moves every painter one frame on, removing any that report it is done, and asks for one
		 * timed repaint when any painter needs a redraw.
		 */
		private final void updatePainters(Graphics g, int width, int height, int scrollX, int scrollY) {
			boolean redraw = false;
			for (Enumeration enumeration = painters.keys(); enumeration.hasMoreElements();) {
				Object key = enumeration.nextElement();
				Effect painter = (Effect) painters.get(key);
				if (painter.advanceFrame(g, scrollX, scrollY, width, height, canvas, drawnImages)) {
					painters.remove(key);
					if (AppletHost.debugEnabled) {
						AppletHost.logMessage(StringTable.lookup(-32644) + painter.getKey());
					}
				}
				if (painter.needsRedraw()) {
					redraw = true;
				}
			}
			if (redraw) {
				host.requestTimedRepaint(this, -1);
			}
		}

		/**
		 * Stores the mouse position and works out the hover row again.
		 */
		private final void updateMousePosition(MouseEvent me) {
			mouseX = me.getX();
			mouseY = me.getY();
			updateHover();
		}

		/**
		 * With popupOwner set and the hover row changed, the host hears the old tooltip text and
		 * then the new row's tooltip is shown.
		 */
		private final void updateHover() {
			int prevIndex = hoverIndex;
			if (rowHeight <= 0) {
				hoverIndex = -1;
			} else if (hovering) {
				// Example: rowHeight 20, scrollOffset 30 and mouseY 15 give visible row 2.
				hoverIndex = (mouseY + scrollOffset) / rowHeight;
			} else {
				hoverIndex = -1;
			}
			if (popupOwner != null && hoverIndex != prevIndex) {
				if (activeTooltipText != null) {
					host.appListener.notifyHover(activeTooltipText);
				} else if (isValidIndex(prevIndex)) {
					host.appListener.notifyHover(getTooltipText(prevIndex));
				}
				if (isValidIndex(hoverIndex)) {
					showTooltip(hoverIndex);
				}
			}
		}

		/**
		 * Text of the last tooltip shown, passed to notifyHover when the hover moves on.
		 */
		private String activeTooltipText;

		/**
		 * index is a visible-row number; rowAt turns it into the item whose key is passed.
		 */
		public void showTooltip(int index) {

			activeTooltipText = getTooltipText(index);

			host.appListener.showTooltipAt(items.elementAt(rowAt(index)) + "", activeTooltipText, this, popupOwner,
					getRowBounds(index), StringTable.lookup(7655));

		}

		public Rectangle getRowBounds(int index) {
			Rectangle rowBounds = new Rectangle();
			// Places the row in the coordinates of the nearest ancestor that is popupOwner or uses
			// ConstraintLayout. Example: index 3, rowHeight 20 and scroll 10 give y 50 plus the
			// canvas's y.
			int y = (index * rowHeight) - scrollOffset;
			int x = 3 - horizontalScroll;

			Rectangle bounds = this.getBounds();

			rowBounds.x = x + bounds.x;
			rowBounds.y = y + bounds.y;

			Container parent = this.getParent();
			Rectangle parentBounds;

			// Each parent's offset is added on the way up until one of the stop conditions or the
			// top is reached.
			while (parent != null && parent != popupOwner && !(parent.getLayout() instanceof ConstraintLayout)) {
				parentBounds = parent.getBounds();
				rowBounds.x += parentBounds.x;
				rowBounds.y += parentBounds.y;
				parent = parent.getParent();
			}

			rowBounds.width = bounds.width;
			rowBounds.height = rowHeight;

			return rowBounds;
		}

		/**
		 * Compares the item index with the item under the hovered visible row.
		 */
		private final boolean isHoveredAt(int i) {
			if (!hovering) {
				return false;
			}
			if (rowAt(hoverIndex) == i) {
				return true;
			}
			return false;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		// keeps the scrollbar thumb at least 17 pixels tall
		private final void updateScrollbar() {
			// Keeps the thumb at least 17 pixels tall by raising the maximum while keeping max -
			// visible equal to the real scroll range.
			int max = contentHeight;
			int vis = canvasHeight;
			if (canvasHeight > 17 * 4 && contentHeight > canvasHeight) {
				// The track is canvasHeight - 34 high, and the thumb would be track × canvasHeight
				// / contentHeight.
				if ((float) ((canvasHeight - 17 * 2) * canvasHeight) / contentHeight < 17) {
					float visibleRatio = 17 / (float) (canvasHeight - 17 * 2);
					int offset = contentHeight - canvasHeight;
					// Example: canvas 100, content 1000: ratio 17/66, offset 900, max 1212 and
					// visible 312, so the thumb is about 66 × 312 / 1212 = 17.
					max = (int) (offset / (1f - visibleRatio));
					vis = max - offset;
				}
			}
			scrollBar.setValues(scrollOffset, vis, 0, max);
		}

		/**
		 * Paints without clearing first, since the buffer covers the whole area.
		 */
		public void update(Graphics g) {
			paint(g);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void clampScroll() {

			// The lowest offset allowed is contentHeight - canvasHeight + 3; content 200 with
			// canvas 100 allows 103, and a short list gives a negative limit that the next check
			// makes 0.
			if (scrollOffset + canvasHeight - 3 > contentHeight) {
				scrollOffset = contentHeight - canvasHeight + 3;
			}

			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void recalcLayout() {
			// Works out rowHeight from the tallest text plus 4, at least 22 when any row has
			// icons, then contentHeight and contentWidth, and clamps scroll and hover to match.
			Rectangle row;
			Vector images;
			int prefR = 0;
			int prefB = 0;
			int totalWidth;
			boolean in;

			in = false;
			for (int i = 0; i < bounds.size(); i++) {
				row = (Rectangle) bounds.elementAt(i);
				// Row width is the text width plus 2, plus 2 more when it has icons.
				totalWidth = row.width + 2;

				images = (Vector) icons.elementAt(i);

				if (images.size() > 0) {
					totalWidth += 2;
				}
				int ep = 0;
				while (ep < images.size()) {
					in = true;
					// The canvas itself stands in as a non-Integer value when an icon is last in
					// the list.
					Object image = (ep + 1 < images.size() ? images.elementAt(ep + 1) : this);
					if (image instanceof Integer) {
						// An icon adds its following Integer plus 1, or 19 when it has none.
						totalWidth += (Integer) images.elementAt(++ep) + 1;
					} else {
						totalWidth += 18 + 1;
					}
					ep++;
				}
				if (prefB < row.height) {
					prefB = row.height;
				}
				if (prefR < totalWidth) {
					prefR = totalWidth;
				}
			}
			// Icons need 18 pixels, so text shorter than that does not set the row height.
			if (in && 18 > prefB) {
				prefB = 18;
			}
			prefB += 4;
			rowHeight = prefB;

			// Example: rowHeight 22 and 10 visible rows give 220.
			contentHeight = rowHeight * getVisibleCount();

			contentWidth = prefR;

			// Fix scroll offset as rowHeight may have changed
			clampScroll();
			// A new row height can move the mouse onto another row.
			updateHover();
			repaint();
		}

		/**
		 * Only icon lists have groups that can collapse, so other lists count every item.
		 */
		private final int getVisibleCount() {
			return (hasIcons ? rowAt(-2) : items.size());
		}

		// index of the n-th visible row; n == -2 gives the number of visible rows
		private final int rowAt(int n) {
			// Returns the item index of visible row n, counting visible rows as paintRows does; n
			// = -2 never matches, so the loop runs through and the visible count is returned, and
			// any other n past the end gives 1000000, which callers compare with the size.
			// Example: markers collapsed, member, plain give rowAt(1) = 2.
			boolean add = true;
			int c = 0;
			for (int i = 0; i < markers.size(); i++) {
				Object marker = markers.elementAt(i);
				if (add || marker != groupMemberMarker) {
					c++;
					add = marker != collapsedGroupMarker;
				}
				if (c == n + 1) {
					return i;
				}
			}
			if (n == -2) {
				return c;
			}
			return 1000000;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized void clearTransientIcons(boolean paint, String key) {
			// For every row, or only the row whose key matches when key is non-null, drops icon
			// pairs from the front while the front pair has a negative width, so leading icons go
			// and trailing ones stay.
			for (int i = 0; i < items.size(); i++) {
				if (key == null || key.equals(items.elementAt(i))) {
					Vector v = (Vector) icons.elementAt(i);
					while (v.size() >= 2 && v.elementAt(1) instanceof Integer && (Integer) v.elementAt(1) < 0) {
						v.removeElementAt(0); // Assumes [image, intobject] sequence of items
						v.removeElementAt(0); // Second element removed
					}
				}
			}
			if (paint) {
				repaint();
			}
		}

		/**
		 * Example: height 15 and ascent 12 give a rectangle at x 3, y 12, with the text width and
		 * height 15.
		 */
		public Rectangle measureText(String text, Font font) {
			Font rowFont = font == null ? ListPanel.this.font : font; // a row without a font is painted in the list's
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(rowFont);
			int width = fm.stringWidth(text);
			int height = fm.getHeight();
			int r = fm.getAscent();
			return new Rectangle(height - r, r, width, height);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized int addEntry(String key, String label, Color fg, Font font, Object marker) {
			// A null color falls back to the text color and a null label to the key; the new row's
			// index is returned.
			if (fg == null) {
				fg = textColor;
			}
			if (label == null) {
				label = key;
			}
			Rectangle row = measureText(label, font);
			int n = items.size();
			items.addElement(key);
			// Only non-null keys go into the lower-case index.
			if (key != null) {
				String lower = key.toLowerCase();
				lowerIndex.put(lower, lower);
			}
			labels.addElement(label);
			fonts.addElement(font);
			colors.addElement(fg);
			activeFlags.addElement(null);
			icons.addElement(new Vector(1, 2));
			bounds.addElement(row);

			markers.addElement(marker);

			// A fresh count of -10000 stays below tick - 2, so a new row starts untinted.
			int[] count = new int[1];
			count[0] = -10000;
			accessCounts.put(key, count);

			// Layout is worked out again on every add.
			recalcLayout();
			return n;
		}

		public void removeItemAt(int i) {
			removeEntry(i, true);
		}

		/**
		 * relayout false lets clearAll remove many rows and lay out once.
		 */
		public synchronized void removeEntry(int i, boolean relayout) {
			// Deactivating first keeps selectedCount right, and in multiSelect mode this also
			// notifies the listener.
			if (isActive(i)) // Deactivate before removing an item	
			{
				deactivate(i);
			}

			// Uses the panel's getItem, which returns null for a bad index.
			accessCounts.remove(getItem(i));
			if (items.elementAt(i) != null) {
				lowerIndex.remove(items.elementAt(i).toString().toLowerCase());
			}
			items.removeElementAt(i);
			labels.removeElementAt(i);
			fonts.removeElementAt(i);
			colors.removeElementAt(i);
			activeFlags.removeElementAt(i);
			icons.removeElementAt(i);

			bounds.removeElementAt(i);

			markers.removeElementAt(i);

			// All row-indexed Vectors lose the same index before any layout.
			if (relayout) {
				recalcLayout();
			}
		}

		/**
		 * Errors in painting are logged through the host and then thrown again.
		 */
		public synchronized void paint(Graphics g) {
			try {
				paintItems(g);
			} catch (RuntimeException e) {
				if (host != null) {
					host.logError(StringTable.lookup(-32193), e, null);
				}
				throw e;
			}
		}

		/**
		 * Inserts an icon, and after it its width Integer when priority is non-null; a negative
		 * priority marks it as drawn before the label. An icon already present is skipped unless
		 * the priority is negative. Without indent or a negative priority it goes at the end of
		 * the list.
		 */
		public synchronized void insertIcon(int index, CachedImage icon, Integer priority, Integer indent) {
			if (icon != null) {
				Vector current = (Vector) icons.elementAt(index);
				boolean after = priority != null && priority < 0;
				if (after || !current.contains(icon)) {
					int p = current.size();

					// p moves back to just after the last negative Integer, the border between
					// leading pairs and trailing icons.
					if (after || indent != null) {
						while (p - 1 >= 0) {
							Object image = current.elementAt(p - 1);
							if (image instanceof Integer && (Integer) image < 0) {
								break;
							}
							p--;
						}
						// indent skips that many icons, each with its Integer if it has one: from
						// the start up to the border for a negative priority, else from the border
						// up to the end. Example: A,-20,B,18 with priority 16 and indent 1 gives
						// the border 2, p 4, and the result A,-20,B,18,icon,16.
						if (indent != null) {
							int n = indent;
							int max = current.size();
							if (after) {
								max = p;
								p = 0;
							}
							// Each step passes one icon and, when present, the Integer after it.
							while (n > 0 && p < max) {
								n--;
								if (++p < max && current.elementAt(p) instanceof Integer) {
									p++;
								}
							}
						}
					}
					// The priority goes in first and the icon at the same index, so the icon ends
					// up before its Integer.
					if (priority != null) {
						current.insertElementAt(priority, p);
					}
					current.insertElementAt(icon, p);
				}
				// Layout and repaint run even when a duplicate was skipped.
				recalcLayout();
				repaint();
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////		
		public void deleteIcon(int index, CachedImage icon) {
			// Removes icons matching by identity, each with the Integer that follows it.
			synchronized (this) {
				Vector vector = (Vector) icons.elementAt(index);
				for (int ps = 0; ps < vector.size(); ps++) {
					if (vector.elementAt(ps) == icon) {
						vector.removeElementAt(ps);
						if (ps < vector.size() && vector.elementAt(ps) instanceof Integer) {
							vector.removeElementAt(ps);
						}
					}
				}
			}
			repaint();
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void activate(int i) {
			// Nothing happens in click mode 0, for separators or for rows already active; errors
			// such as a bad index are swallowed.
			if (clickMode > 0) {
				try {
					if (!isSeparatorAt(i) && !isActive(i)) {
						// In multiSelect mode, or in single-select mode with something already
						// chosen, every active row is cleared first and multiSelect mode ends.
						if (multiSelect || (clickMode == 1 && selectedCount > 0)) {
							for (int n = 0; n < items.size(); n++) {
								if (isActive(n)) {
									deactivate(n);
								}
							}
							multiSelect = false;
						}
						// Any non-null value marks a row active; the canvas itself is used.
						activeFlags.setElementAt(this, i);
						selectedCount++;
						repaint();
					}
				} catch (Exception e) {
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////		
		public void deactivate(int i) {
			// In multiSelect mode the listener gets a fixed command before the flag is cleared;
			// errors are swallowed.
			try {
				if (isActive(i)) {
					if (multiSelect && actionListener != null) {
						actionListener
								.actionPerformed(new ActionEvent(eventSource, 0, StringTable.lookup(5287), 0));
					}
					activeFlags.setElementAt(null, i);
					selectedCount--;
					repaint();
				}
			} catch (Exception e) {
			}
		}

		public boolean isActive(int i) {
			if (activeFlags.elementAt(i) != null) {
				return true;
			}
			return false;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized void clearAll() {
			// Removes from the back so lower indices stay valid, then lays out once.
			for (int i = items.size() - 1; i >= 0; i--) {
				removeEntry(i, false);
			}
			recalcLayout();
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void selectAt(int i, boolean doIt) {
			// Clears every selection, activates the row with multiSelect off so nothing fires,
			// then turns multiSelect on so the row shows in activeBackground; activation still
			// needs a click mode above 0.
			if (doIt) { // SELECT it
				multiSelect = false;
				for (int j = 0; j < items.size(); j++) // Deactivate all active Strings
				{
					if (isActive(j)) {
						deactivate(j);
					}
				}
				activate(i);
				multiSelect = true;
				repaint();
			} else if (multiSelect && isActive(i)) // Make it DEselectable
			{
				// multiSelect is turned off before deactivating, so no event fires for this
				// deselection.
				multiSelect = false;
				deactivate(i);
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized String[] getActiveNames() {
			// The array is sized by selectedCount and filled from the highest index down, so names
			// come in reverse list order.
			String[] sa = new String[selectedCount];
			for (int i = items.size() - 1, j = 0; i >= 0; i--) {
				if (isActive(i)) {
					sa[j++] = (String) items.elementAt(i);
				}
			}
			return sa;
		}

		///////////////////////////////////////////////////////////////////////////////////////////		
		public synchronized Hashtable getExpandedGroups() {
			// Collects the keys of expanded headers; the table stores itself as each value, so
			// only the keys matter.
			Hashtable groups = new Hashtable();

			for (int i = items.size() - 1; i >= 0; i--) {
				if (markers.elementAt(i) == expandedGroupMarker) {
					// Scanned from the last row back; the order does not matter in a Hashtable.
					groups.put(items.elementAt(i), groups);
				}
			}
			return groups;
		}

		// ////////////////////////////////// MOUSE EVENT COVERAGE
		// ////////////////////////////////////
		public void mouseClicked(MouseEvent me) {
			// Clicks only update position; selection is handled in mousePressed.
			updateMousePosition(me);
		}

		/**
		 * With a focus target the focus goes to it, matching where key input and painting go.
		 */
		public void requestFocus() {

			if (focusTarget == null) {
				super.requestFocus();
			} else {
				focusTarget.requestFocus();
			}
		}

		/**
		 * Works out the pressed item from the visible row; a zero row height gives an index past
		 * the end, which returns at once, as do separators and clicks below the last row.
		 */
		public void mousePressed(MouseEvent me) {
			if (requestFocusOnPress) {
				requestFocus();
			}
			int mx = me.getX();
			int my = me.getY();
			updateMousePosition(me);
			// rowAt maps the visible row to its item index, so collapsed groups are counted right.
			int index = (rowHeight > 0 ? rowAt((my + scrollOffset) / rowHeight) : (items.size() + 10));
			if (index >= items.size() || isSeparatorAt(index)) {
				return;
			}

			if (hasIcons) {
				Object marker = markers.elementAt(index);
				if (marker == collapsedGroupMarker || marker == expandedGroupMarker) {
					// A click within 13 pixels of the left edge, in content coordinates, on a
					// header toggles its group and returns without selecting.
					int before = getVisibleCount();
					// a click on the expander box toggles the group
					if (mx + horizontalScroll < 0x0D) {
						markers
								.setElementAt((marker == collapsedGroupMarker ? expandedGroupMarker : collapsedGroupMarker), index);
						int after = getVisibleCount();
						recalcLayout();
						if (after > before) {
							// Canvas y of the top of the clicked row, found by removing the part
							// of the row above the mouse.
							int offset = my - (my + scrollOffset) % rowHeight;
							// How far the header plus its new members reach below the bottom edge.
							// Example: rowHeight 20, canvas 100, top 60 and 3 new rows give 80 -
							// 40 = 40.
							int adjustment = (((after - before) + 1) * rowHeight) - (canvasHeight - offset);

							// The scroll is capped at the row's top, so the header at most reaches
							// the top edge.
							if (adjustment > 0) {
								if (adjustment > offset) {
									adjustment = offset;
								}
								setScrollY(scrollOffset + adjustment);
								canvas.repaint();
							}
						}
						return;
					}
				}
			}
			mouseDown = true;

			// Activation/deactivation on mouse pressed.
			int clickCode;
			// Right and middle buttons only fire an event, with lower case for one click and upper
			// case for more; a single left click toggles the row.
			int m = me.getModifiers();

			if ((m & InputEvent.BUTTON3_MASK) != 0) {
				clickCode = (me.getClickCount() < 2 ? 'r' : 'R');
			} else if ((m & InputEvent.BUTTON2_MASK) != 0) {
				clickCode = (me.getClickCount() < 2 ? 'm' : 'M');
			} else if (me.getClickCount() == 1) {
				// select item
				if (isActive(index)) {
					deactivate(index);
				} else {
					activate(index);
				}
				clickCode = 'l';
			} else {
				// On a double left click, a click mode above 1 toggles the row; otherwise selectAt
				// makes it the sole selection in multiSelect mode.
				if (clickMode > 1) {
					// toggle  
					if (isActive(index)) {
						deactivate(index);
					} else {
						activate(index);
					}
				} else {
					selectAt(index, true);
				}
				clickCode = 'L';
			}
			repaint();
			// The action command is the click code followed by the key, for example 'l' with key
			// abc gives labc.
			fireAction(m, (char) clickCode, (String) items.elementAt(index));
		}

		/**
		 * The modifiers are passed as both the event id and the modifiers; nothing is fired
		 * without a listener.
		 */
		private final void fireAction(int m, char clickCode, String key) {
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(eventSource, m, clickCode + key, m));
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void mouseReleased(MouseEvent me) {
			// Ends the pressed offset of the hovered text.
			mouseDown = false;
			repaint();

		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void mouseDragged(MouseEvent me) {
			updateMousePosition(me);
			repaint();
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void mouseMoved(MouseEvent me) {
			// hovering is set before the position update so a hover row is found for this move.
			int mx = me.getX();
			int my = me.getY();
			// Without this, updateHover would keep hoverIndex at -1.
			hovering = true;
			int prevIndex = hoverIndex;
			updateMousePosition(me);
			if (handCursor && isValidIndex(hoverIndex)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			// Left zone is x < 2/3 of the width and right zone x ≥ 3/4, each only with room to
			// scroll; with width 300 they are below 200 and from 225.
			scrollLeft = mx < (canvasWidth << 1) / 3 && horizontalScroll > 0;
			scrollRight = mx >= 3 * canvasWidth / 4 && horizontalScroll < contentWidth - canvasWidth;

			if (scrollLeft || scrollRight || (prevIndex != hoverIndex)) {
				repaint();
			}
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void mouseEntered(MouseEvent me) {

		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void mouseExited(MouseEvent me) {
			// Tells the host the current tooltip text before the hover is cleared.
			if (popupOwner != null && isValidIndex(hoverIndex)) {
				host.appListener.notifyHover(getTooltipText(hoverIndex));
			}
			hovering = false;
			hoverIndex = -1;
			repaint();
		}

		/**
		 * index is a visible-row number; an invalid one gives a fixed text.
		 */
		public String getTooltipText(int index) {

			if (!isValidIndex(index)) {
				return (StringTable.lookup(-32205));
			}

			// The canvas's identity hash is added, so the same label gives different text in
			// different lists.
			return (StringTable.lookup(-32197) + labels.elementAt(rowAt(index)) + StringTable.lookup(1966) + System.identityHashCode(this));
		}

		/**
		 * rowAt returns 1000000 past the end, which fails this check.
		 */
		private final boolean isValidIndex(int index) {
			return (index >= 0 && rowAt(index) < labels.size());
		}

		/**
		 * Case-insensitive prefix search from the first row; rows hidden in collapsed groups never
		 * match.
		 */
		public String findItem(String prefix) {
			int[] result = findCell(prefix, 0);
			if (result == null) {
				return null;
			}
			return getItem(result[0]);
		}

		// returns the item index and its visible row, or null
		public int[] findCell(String prefix, int startIndex) {
			// Returns the item index and its visible-row number for the first visible item at or
			// after startIndex whose key starts with prefix, ignoring case; rows before startIndex
			// are still counted in the row number.
			boolean add = true;
			int c = 0;
			for (int i = 0; i < markers.size(); i++) {
				Object marker = markers.elementAt(i);
				if (add || marker != groupMemberMarker) {

					String item = (String) items.elementAt(i);
					String lower = item.toLowerCase();
					// prefix is lower-cased on each visible row.
					if (i >= startIndex && lower.startsWith(prefix.toLowerCase())) {
						int[] result = new int[2];
						result[0] = i;
						// result[1] times rowHeight is the row's scroll offset.
						result[1] = c;
						return result;
					}
					c++;
					add = marker != collapsedGroupMarker;
				}
			}
			return null;
		}

		/**
		 * Searches from the item's own index with its full key as prefix, then scrolls it to the
		 * top, clamped; a hidden item gives the next visible match, or nothing.
		 */
		public void scrollToItem(String item) {
			int[] result = findCell(item, indexOfItem(item));
			if (result != null) {
				setScrollY(result[1] * rowHeight);
				repaint();
			}
		}

		public Rectangle getItemBoundsAt(int index) {
			if (bounds.get(index) != null) {
				return (Rectangle) bounds.get(index);
			}
			return null;
		}

		/**
		 * Type-ahead state: the last matched item index, the prefix typed, the mode (0 just
		 * started, 1 repeating the first letter to cycle matches, 2 building a longer prefix) and
		 * the time of the last key.
		 */
		private int typeIndex = -1;
		private String typeAhead = StringTable.lookup(2299);
		private int typeState = 0;
		private long typeTime = -1;

		//////////////////////////////////////////////////////////////////////////////////////////// KeyListener Methods 
		public void keyPressed(KeyEvent ke) {
			// Handles type-ahead from the key char first, then arrow and page keys from the key
			// code, both moving one scroll offset that is clamped to the scrollbar range.
			int offset = getScrollY();
			int visible = scrollBar.getVisibleAmount();
			int maxValue = scrollBar.getMaximum();
			char ch = ke.getKeyChar();

			if (ch != KeyEvent.CHAR_UNDEFINED && (ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == ' ')) {

				// A pause over 750 ms, or a different letter while cycling, starts a new search
				// with that single character.
				if (typeTime + 750 < System.currentTimeMillis() || (typeState == 1 && ch != typeAhead.charAt(0))) {
					typeAhead = ch + "";
					typeState = 0;
				} else {
					if (typeState == 0) {
						// The second key decides the mode: the same letter cycles, any other
						// builds a prefix. Example: a then b gives prefix ab.
						typeState = (ch == typeAhead.charAt(0) ? 1 : 2);
					}

					if (typeState == 2) {
						typeAhead += ch;
					}
				}
				typeTime = System.currentTimeMillis();
				// Cycling starts one past the last match so the next match is found; building a
				// prefix starts at the last match so it may match again.
				int[] result = findCell(typeAhead, typeIndex + (typeState == 2 ? 0 : 1));
				// When nothing is found from there the search wraps to the top.
				if (result == null) {
					result = findCell(typeAhead, 0);
				}
				if (result != null) {
					// A match is scrolled to the top, activated and reported with the c click
					// code.
					offset = result[1] * rowHeight;
					typeIndex = result[0];
					activate(result[0]);
					fireAction(0, 'c', (String) items.elementAt(result[0]));
				}
			}

			// Arrow keys move one row and page keys one visible amount, measured from the offset
			// the type-ahead may have just set.
			switch (ke.getKeyCode()) {
			case KeyEvent.VK_UP:
				offset -= rowHeight;
				break;

			case KeyEvent.VK_DOWN:
				offset += rowHeight;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				offset += visible;
				break;

			case KeyEvent.VK_PAGE_UP:
				offset -= visible;
				break;

			}

			// The bounds come from the scrollbar, so they include the extra room added for the
			// minimum thumb.
			if (offset < 0) {
				offset = 0;
			}
			if (offset > maxValue - visible) {
				offset = maxValue - visible;
			}

			setScrollY(offset);
			updateHover();
			repaint();
		}

		public void keyReleased(KeyEvent ke) {
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void keyTyped(KeyEvent ke) {
		}

		//// ComponentListener ///////////////////////////////////////////////////////////////////////////////////
		public void componentHidden(ComponentEvent e) {
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void componentMoved(ComponentEvent e) {
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void componentResized(ComponentEvent e) {

			// A resize jumps back to the top.
			setScrollY(0);

			repaint();
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void componentShown(ComponentEvent e) {
		}

		//// AdjustmentListener //////////////////////////////////////////////////////////////////////////////

		/////////////////////////////////////////////////////////////////////////////////////////
		public void adjustmentValueChanged(AdjustmentEvent ae) {

			// Scrollbar moves set the offset, which is clamped.
			setScrollY(scrollBar.getValue());

			repaint();
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void processEvent(AWTEvent e) {
			super.processEvent(e);
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public int getItemOffset(String label) {
			// Uses the item index and not the visible row, so rows in collapsed groups above still
			// count; returns Integer.MIN_VALUE when the key is not found.
			Object item;
			int n= items.size();
			for (int i= 0; i<n; i++) {
				item= items.elementAt(i);
				if (label.equals(item)) {
					// Example: index 4, rowHeight 20 and scroll 30 give 50.
					return i * rowHeight - scrollOffset;
				}
			}
			return Integer.MIN_VALUE;
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void addMark(String label, Object mark, Object color) {
			// Marks are compared by identity; only one card item exists, so a new one replaces the
			// last.
			if (mark == CARD_MARK) {
				cardItem = label;
			} else if (mark == COLOR_MARK && color != null) {
				highlightColors.put(label, color);
			}
			canvas.repaint();
		}

		/**
		 * The card item is cleared only when the label is the current one.
		 */
		public void removeMark(String label, Object mark) {
			if (mark == CARD_MARK) {
				if (label.equals(cardItem)) {
					cardItem = null;
				}
			} else if (mark == COLOR_MARK) {
				highlightColors.remove(label);
			}
			canvas.repaint();
		}

		/**
		 * Adds images from both the previous and the current paint.
		 */
		public void accept(Set imageSet) {
			for (Enumeration en = lastDrawnImages.keys(); en.hasMoreElements();) {
				imageSet.add(en.nextElement());
			}
			for (Enumeration en = drawnImages.keys(); en.hasMoreElements();) {
				imageSet.add(en.nextElement());
			}
		}

		public int getRowHeight() {
			return rowHeight;
		}

		/**
		 * Returns the horizontal scroll in pixels.
		 */
		public double getScrollX() {
			return horizontalScroll;
		}

	} //// ListCanvas

	// ////////////////////////////////////////////////////////////////////////////////////
	// ListPanel Public Accessor Methods
	// ////////////////////////////////////////
	public void drawExpander(Graphics g, int xval, int yval, boolean collapsed) {

		// Entry 0 draws the box outline; entries after it draw short lines on the 7 rows from
		// yval-3 to yval+3, each lap of 7 starting one pixel further right. Example: entry 8
		// starts at xval-2 on row yval-3.
		for (int i= 0; i<shadowColors.length; i++) {
			g.setColor(shadowColors[i]);

			if (i == 0) {
				g.drawRect(xval - 4, yval - 4, 8, 8);
			} else {

				int h= yval + (i - 1) % 7 - 3;
				g.drawLine(xval - 3 + (i - 1) / 7, h, xval + 3, h);

			}
		}
		g.setColor(Color.black);

		g.drawLine(xval - 2, yval, xval + 2, yval);
		// A collapsed group gets a plus sign and an expanded one a minus.
		if (collapsed) {
			g.drawLine(xval, yval - 2, xval, yval + 2);
		}
	}

	// ////////////////////////////////////////
	public int getItemY(String label) {
		// Like getItemOffset, counts by item index, returning Integer.MIN_VALUE for a missing key.
		int y;

		int index= canvas.items.indexOf(label);
		if (index < 0) {
			y= Integer.MIN_VALUE;
		} else {
			y= index * canvas.getRowHeight() - canvas.scrollOffset;
		}
		return y;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	public void setFocusTarget(Component target) {
		// After this, paintItems draws straight into the target's Graphics with no buffer,
		// background fill or border.
		focusTarget= target;
		hasFocusTarget= (target != null);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean containsItem(String item) {
		return canvas.items.contains(item);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// SCROLLBAR
	// ////////////////////////////////////////
	public void setScrollbarVisible(boolean doIt) {
		// Acts only on a change, and never hides a fixed scrollbar; the panel is validated so the
		// layout gives room to the bar or takes it back.
		if (scrollbarVisible != doIt && (!scrollbarFixed || doIt)) {
			scrollbarVisible= doIt;
			if (doIt) {
				add(StringTable.lookup(2039), scrollBar);
			} else {
				remove(scrollBar);
			}
			AppletHost.validateComponent(this);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////	
	public void update(Graphics g) {
		// Paints without clearing first, since the canvas covers the panel.
		super.paint(g);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public int getScrollPosition() {
		return canvas.getScrollY();
	}

	public void setScrollPosition(int y) {
		canvas.setScrollY(y);
		canvas.repaint();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public void setPreferredSize(int width, int height) {
		prefWidth= width;
		prefHeight= height;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public Dimension preferredSize() {
		// Both values must be non-negative to override the layout's size.
		if (prefWidth < 0 || prefHeight < 0) {
			return super.preferredSize();
		}
		return new Dimension(prefWidth, prefHeight);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// ListPanel Public Method Accessors
	// ///////////////////////////////////
	public void selectItem(int i, boolean select) {
		canvas.selectAt(i, select);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public void clearItems() {
		canvas.clearAll();
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	public static int loggedCount= 0;

	/**
	 * Sends, in one raw message after a fixed prefix, the entries of GridPanel.activeEntries not
	 * yet sent; the count is static, so all lists share it. Example: 2 sent and 4 present sends
	 * entries 2 and 3.
	 */
	public static void flushLog(AppletHost host) {
		int total= GridPanel.activeEntries.size();
		if (total > loggedCount) {
			String s= StringTable.lookup(18595);
			while (loggedCount < total) {
				s= s + AppletHost.fieldSeparator + GridPanel.activeEntries.elementAt(loggedCount++);
			}
			host.sendRaw(s, true);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////		
	public static String firstLine(String content) {
		// Returns the text up to the first newline, or all of it when there is none.
		int index= content.indexOf('\n');
		return (index < 0 ? content : content.substring(0, index));
	}

	/////////////////////////////////////////////////////////////////////////////////////		
	public int addItem(String label, Color color, Font font, Object marker) {
		// Splits the text at its first newline: the key is the part before it, and the label is
		// the rest after a double newline, or the key, a StringTable string, the rest and another
		// StringTable string after a single one. Example: k, two newlines and then text gives key
		// k and label text.
		String buffer;
		String key;

		int n= label.indexOf('\n');
		key= label;
		buffer= label;
		if (n >= 0) {
			key= label.substring(0, n);
			if (label.length() > n + 1 && label.charAt(n + 1) == '\n') {
				buffer= label.substring(n + 2);
			} else {
				buffer= key + StringTable.lookup(18314) + label.substring(n + 1) + StringTable.lookup(2058);
			}
		}
		return canvas.addEntry(key, buffer, color, font, marker);
	}

	/**
	 * Shared marker objects compared by identity against each row's marker.
	 */
	private static Object collapsedGroupMarker= AppletHost.collapsedGroupRow;
	private static Object expandedGroupMarker= AppletHost.expandedGroupRow;
	private static Object groupMemberMarker= AppletHost.groupMemberRow;

	/**
	 * Counts markAccessed calls that raised a row's count.
	 */
	private int tick= 0;

	/**
	 * Raises a key's count only when it is below tick, so the latest key is not counted again.
	 * Example: tick 3, A at 3 stays, B at -10000 becomes 4 and tick becomes 4.
	 */
	synchronized public void markAccessed(String key) {

		int[] count= (int[]) canvas.accessCounts.get(key);
		if (count != null && count[0] < tick) {
			count[0]= ++tick;
		}
		canvas.repaint();
	}

	public void removeItem(String label) {
		// Searches from the end, so the last row with this key is removed.
		for (int i= getItemCount() - 1; i >= 0; i--) {
			if (getItem(i).equals(label)) {
				canvas.removeItemAt(i);
				break;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////	
	public void addItemIcon(int index, CachedImage icon, Integer priority, Integer indent) {
		canvas.insertIcon(index, icon, priority, indent);
	}

	/**
	 * A bad index returns null instead of throwing.
	 */
	public String getItem(int atIndex) {
		try {
			return (String) canvas.items.elementAt(atIndex);
		} catch (Exception e) {
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////		
	public int getItemCount() {
		return canvas.items.size();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	synchronized public String[] getItems() {
		// Copies the keys into a new array in list order.
		Vector v= canvas.items;
		String[] names= new String[v.size()];
		for (int i= names.length - 1; i >= 0; i--) {
			names[i]= (String) v.elementAt(i);
		}
		return names;
	}

	public String[] getSelectedItems() {
		return canvas.getActiveNames();
	}

	/**
	 * An empty list with nothing chosen also counts as fully chosen.
	 */
	public boolean hasFullSelection() {
		return selectedCount == canvas.items.size();
	}

	/**
	 * Activates the first row with this key and scrolls it to the top.
	 */
	public void activateItem(String label) {
		for (int i= 0; i < canvas.items.size(); i++) {
			if (canvas.items.elementAt(i).equals(label)) {
				activateAt(i);
				canvas.scrollToItem(label);
				break;
			}
		}
	}

	public void activateAt(int index) {
		canvas.activate(index);
	}

	public void removeItemIcon(int index, CachedImage icon) {
		canvas.deleteIcon(index, icon);
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public int getItemPosition(String label) {
		return canvas.getItemOffset(label);
	}

	/**
	 * Rounded weighted mean giving color1 alpha percent, or max percent when color1's channel is
	 * the darker. Example: 200 and 100 with 80 give 180; 100 and 200 with max 70 give 130.
	 */
	public static int blend(int color1, int color2, int alpha, int max) {
		if (color1 < color2) {
			alpha= max;
		}
		return (color1 * alpha + color2 * (100 - alpha) + 50) / 100;
	}

	/**
	 * Blends each channel on its own with blend.
	 */
	public static Color blendColors(Color color1, Color color2, int alpha, int max) {
		return blendChannels(color1.getRed(), color1.getGreen(), color1.getBlue(), color2.getRed(), color2.getGreen(), color2.getBlue(), alpha, max);
	}

	public static Color blendChannels(int r1, int g1, int b1, int r2, int g2, int b2, int alpha, int max) {
		return new Color(blend(r1, r2, alpha, max), blend(g1, g2, alpha, max), blend(b1, b2, alpha, max));
	}

	public void setPopupOwner(ComponentHolder owner) {
		popupOwner= owner;
	}

	/**
	 * A painter with the same key replaces the old one, and a repaint starts it drawing.
	 */
	public void putPainter(String key, Effect effect) {
		painters.put(key, effect);
		canvas.repaint();
	}

	public void setHandCursor(boolean isHandCursor) {
		handCursor= isHandCursor;
	}

} // ListPanel
