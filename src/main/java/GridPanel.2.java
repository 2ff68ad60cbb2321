import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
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

public class GridPanel extends Panel implements ComponentListener,
        AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
        SetListener, PropertyChangeListener {

	private final static Object sentinelKey = StringPool.lookup(-32680);

	// MARK: Fields

	/** The scroll model of this component. */
	public ScrollBarHandle model = null;

	/** The internal canvas class of this component. */
	public ComponentLayer canvas = null;

	/** The element passed along with the current text. */
	private CachedImage currentElement = null;

	private FireEffect helper;

	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/** Keeps the view scrolled to the bottom when the size changes. */
	private boolean selected = true;

	/** Set once the scroll bar has been adjusted. */
	private boolean scrollAdjusted;

	/** 1 when the current hint has a title, else 0. */
	private int titleFlag = 0;

	private CachedImage focusItem = null;

	/** The URL of the current hint. */
	private String currentUrl = null;

	/** The text of the current hint. */
	private String lastText = null;

	/** Bounds of the current hint. */
	private Rectangle bounds = null;

	private Rectangle clipBounds = null;

	private boolean armed2 = false;

	private boolean pending = false;

	/** The status text of the current hint. */
	private String statusText = null;

	/** The row that was current when the hint was set up. */
	private short flags = -1;

	/** Text color of the current hint, chosen against the base color. */
	public Color hintTextColor = null;

	private boolean flag3 = false;

	public int gap = 0;

	private String title2;

	private Color textColor;

	private int depth;

	private int baseX;

	private int baseY;

	public Color highlightColor = null;

	/** Index of the field that receives key events, or -1. */
	private int focusIndex = -1;

	public String caption = StringPool.lookup(11260);

	private Color accentColor = null;

	private static Toolkit toolkit = Toolkit.getDefaultToolkit();

	private AppletHost console = null;

	private Frame frame = null;

	private FocusTarget focusTarget;

	public boolean linkEnabled = false;

	/** Set when the canvas has to be redrawn. */
	public volatile boolean dirty = true;

	private int level = 0;

	private int retryLimit = 1;

	private int colorMode = 0;

	public String linkUrl = null;

	private boolean marked = false;

	private String pendingTip;

	private ComponentHolder emptyItem;

	public long showAt;

	public long hideAt;

	private String currentText;

	private volatile boolean dragging;

	private volatile boolean armed;

	private volatile boolean flag;

	private boolean clicked;

	private boolean contextPressed;

	/** Key of the tooltip that is currently shown. */
	private String activeId;

	public static final Font defaultFont2 = new Font(StringPool.lookup(17152), 0, 1);

	private Color baseColor;

	private static Hashtable colorCache = new Hashtable();

	/** Sets up a hint for this panel unless one is already set. */
	public void initHint(String urlA, String textA, String urlB, String textB, int x, int y, int w, int h,
						 int showDelay, int hideDelay, String status, String title, Color colorA, Color colorB,
						 int depth, int baseX, int baseY) {
		if (currentUrl == null) {
			boolean dark = sumChannels(baseColor) < 200;
			this.currentUrl = dark ? urlA : urlB;
			this.lastText = dark ? textA : textB;
			hintTextColor = dark ? Color.white : Color.black;
			this.statusText = status;
			gap = 0;
			armed2 = false;
			pending = false;
			bounds = new Rectangle(x, y, w, h);
			flags = canvas.currentRow();
			showAt = System.currentTimeMillis() + (showDelay * 1000);
			hideAt = showAt + 750L + (hideDelay * 1000);
			this.title2 = title;
			textColor = dark ? colorA : colorB;
			this.depth = depth;
			this.baseX = baseX;
			this.baseY = baseY;
			titleFlag = title != null && title.length() != 0 ? 1 : 0;
			console.scheduleHint(this);
		}
	}

	/** Sets the element and color mode without text. */
	public Color colorFor(CachedImage item, int s) {
		return colorFromText(null, item, s);
	}

	/** Retrieves the current text. */
	public String getCurrentText() {
		return currentText == null ? StringPool.lookup(2396) : currentText;
	}

	public void setHighlight(Color color, Color color2) {
		this.highlightColor = color;
		applyBackground(color2);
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

			if (lczcurrentText.endsWith(StringPool.lookup(2396)))
				lczcurrentText = lczcurrentText.substring(0, lczcurrentText.length() - 1);

			if (lczcurrentText.endsWith(StringPool.lookup(4406))
				|| lczcurrentText.endsWith(StringPool.lookup(18422))
				|| lczcurrentText.endsWith(StringPool.lookup(17601))
				|| lczcurrentText.endsWith(StringPool.lookup(5292)))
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
					StringPool.lookup(2798),
					old,
					r
			);
		}
	}
	public void mouseClicked(MouseEvent e) {
		if (linkEnabled && linkUrl != null && console != null) {
			console.navigateTo(linkUrl, StringPool.lookup(29614));
		}
	}
	/** This method is called when a mouse button is pressed. */
	public void mousePressed(MouseEvent e) {
		mouseDown = true;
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
			int py = e.getY() + canvas.getScrollY();
			contextPressed = button1;
			canvas.repaint();
			clicked = !canvas.handleClick(px, py, button1, shift, ctrlHeld, alt, true);
		} else if (console != null) {
			String word = StringPool.lookup(23819);
			if (alt) {
				word = StringPool.lookup(24210);
			} else if (e.getClickCount() >= 2) {
				word = StringPool.lookup(24271);
			}
			AppletHost.dispatchCommand(console, null, null, this, word,
					false, alt, shift, ctrlHeld, getPathName());
		}
	}
	/** This method is called when a mouse button is released. */
	public void mouseReleased(MouseEvent e) {
		mouseDown = false;
		armed = false;
		dragging = false;
		int px = e.getX();
		int py = e.getY() + canvas.getScrollY();
		int mods = e.getModifiers();
		clicked = !canvas.handleClick(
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
			} else if (focusTarget != null) {
				focusTarget.takeFocus();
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

	int pressX, pressY, mouseX, mouseY;

	boolean mouseDown;

	private final void updateMouse(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		updateHover(false);
	}

	public void refreshHover() {
		updateHover(true);
	}

	/** The hit regions of the rendered content. */
	private Vector regions;

	/** The row id of each entry in regions. */
	private int[] prevHitIndex;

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
								&& clickHit.getLabel().endsWith(StringPool.lookup(-32721))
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
								if(y2 >= 0) { canvas.primary.markRow(y2, 2); }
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
				canvas.surface.setCursor(c);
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
					= splitFields(text, true);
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
		if(text != null && text.startsWith(StringPool.lookup(9176))) {
			return normalize(
					text.substring(3)
			);
		}
		if(text != null && text.startsWith(StringPool.lookup(23692))) {
			String cpy = text.substring(4);
			int index = cpy.indexOf(':');
			if(index > -1) { cpy = cpy.substring(0, index); }
			return normalize(cpy);
		}
		if(text != null && text.startsWith(StringPool.lookup(-32728))) {
			return normalize(text.substring(6));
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
			int pos = canvas.getScrollY();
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
			canvas.setScrollY(pos);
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
		if(focusIndex >= 0 && (field = canvas.getField(focusIndex)) != null) {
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
		int height = this.canvas.getTotalHeight();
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
		this.canvas.setScrollY(nmin);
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
			scrollTo(canvas.getScrollY() + offset);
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
	/** This method scrolls to the offset indicated. */
	public void scrollTo(final int offset) {
		flag3 = false;
		canvas.setScrollY(offset);
		if(offset >= model.getMaximum() - model.getValue()) {
			setActiveFlag(true);
		} else {
			setActiveFlag(false);
		}
		canvas.repaint();
	}
	public void requestRefresh() {
		flag = true;
	}
	// MARK: Static Methods

	/** Returns the cached metrics, height and descent of a font. */
	public static Object[] cachedMetrics(Font font) {
		Object[] metrics
				= (Object[]) colorCache.get(font);
		if(metrics == null) {
			toolkit.getFontMetrics(defaultFont2);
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
		return createFont(StringPool.lookup(1047),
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
				(Object) StringPool.lookup(-32749));
		int first   = vec.getByte(
						StringPool.lookup(-32743)
		) & 0xFF;
		int second   = vec.getByte(
						StringPool.lookup(-32739)
		) & 0xFF;
		int third = vec.getByte(
						StringPool.lookup(-32733)
		) & 0xFF;
		return parseColor(first + StringPool.lookup(17526) + second + StringPool.lookup(17526) + third);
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
			case 'N': return parseColor(StringPool.lookup(-32766));
			case 'E': return parseColor(StringPool.lookup(-32757));
			case '[': {
				if(s.length() < 3) { return null; }
				else {
					return parseColor(s.substring(1, s.length() - 1));
				}
			}
			default: return null;
		}
	}
}
