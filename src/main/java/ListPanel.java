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
	private static Color[] lightColors;
	private static Color[] darkColors;
	private static final Color[] shadowColors;

	static {
		try {
			lightColors = new Color[] { Color.white, new Color(255, 255, 255, 128) };
			darkColors = new Color[] { Color.black, new Color(0, 0, 0, 128) };
		} catch (Error e) {
			lightColors = new Color[] { Color.white };
			darkColors = new Color[] { Color.black };
		}
		// grey levels of the expander box, one per character
		shadowColors = new Color[StringTable.lookup(-31489).length()];
		for (int i = 0; i < StringTable.lookup(-31489).length(); i++) {
			int level = 256 - StringTable.lookup(-31489).charAt(i);
			shadowColors[i] = new Color(level, level, level);
		}
	}

	private Hashtable<String, Effect> painters = new Hashtable<String, Effect>();

	// ListCanvas draws the rows and handles the input
	public Scrollbar scrollBar = null;
	public ListCanvas canvas = null;
	public Color gradientColor;
	private boolean requestFocusOnPress = false;

	private boolean hasIcons = false;
	private boolean scrollbarFixed = false;
	private boolean scrollbarVisible = false;

	private Font font = new Font(StringTable.lookup(17152), Font.PLAIN, 1);

	public int pad = 15;

	// Colors for rows and text
	private Color selectedBackground = new Color(0, 0, 128);
	private Color selectedTextColor = Color.white;
	private Color activeBackground = new Color(128, 0, 0);
	public Color defaultBackground = Color.lightGray;
	private Color textColor = Color.black;

	AppletHost host;
	ActionListener actionListener = null;
	Object eventSource;
	Component focusTarget;
	public boolean topBorder = true;
	public boolean needsRepaint = false;
	public boolean paused = false;

	private int prefWidth = -1;
	private int prefHeight = -1;
	private int clickMode;

	private int selectedCount = 0;
	private boolean multiSelect = false;

	// Support for hover styling
	private boolean mouseDown = false;
	private int mouseX = 0;
	private int mouseY = 0;
	private int hoverIndex = -1;

	private static FireEffect spinner = new FireEffect(420, 196, 100, 7);

	private TextRenderer textRenderer;
	private TextRenderer checkRenderer;

	private TextRenderer buttonRenderer;
	private TextRenderer imageRenderer;

	public Hashtable extras = null;

	private boolean hasFocusTarget;
	private ComponentHolder popupOwner = null;
	private boolean handCursor = false;

	private static boolean hooksEnabled = true;

	/////////////////////////////////////////////////////////////////////////////////////////
	public ListPanel(AppletHost host, ActionListener aL, int clickMode, Color bg, boolean constantVisibility,
			boolean hasIcons, boolean focusTarget) {
		this(host, aL, clickMode, bg, constantVisibility, hasIcons, focusTarget, null);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public ListPanel(AppletHost root, ActionListener aL, int clickMode, Color bg, boolean constantVisibility,
			boolean hasIcons, boolean focusTarget, ComponentHolder owner) {
		super(new BorderLayout());
		host = root;
		eventSource = this;
		requestFocusOnPress = focusTarget;
		this.hasIcons = hasIcons;
		this.clickMode = clickMode;
		actionListener = aL;
		if (bg != null)
			defaultBackground = bg;

		canvas = this.new ListCanvas();
		setBackground(null);
		canvas.addMouseListener(canvas);
		canvas.setBackground(bg);
		add(StringTable.lookup(2032), canvas);
		canvas.addMouseMotionListener(canvas);
		canvas.addComponentListener(canvas);
		if (focusTarget) {
			canvas.addKeyListener(canvas);
		}

		scrollBar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);
		scrollBar.addAdjustmentListener(canvas);

		scrollBar.setBackground(bg);

		// Other miscellaneous initialization
		if (constantVisibility) {
			scrollbarFixed = true;
			setScrollbarVisible(true);
		}

		if (hooksEnabled) {
			try {
				EventBridge.registerListeners(canvas, canvas);
			} catch (Throwable e) {
				hooksEnabled = false;
			}
		}

		popupOwner = owner;
	}

	public class ListCanvas extends Component implements ComponentListener, AdjustmentListener, KeyListener,
			MouseListener, MouseMotionListener, EventHandler, EventSink, SetListener {
		public Vector items;
		public Hashtable lowerIndex;
		public Vector labels;
		public Vector fonts;
		public Vector colors;
		public Vector activeFlags;
		public Vector icons;
		public Vector bounds;
		public Vector markers;
		public Hashtable accessCounts;

		private Hashtable pendingKeys;
		private Hashtable drawnImages;

		private int scrollOffset = 0;
		private int horizontalScroll = 0;
		private int contentWidth = 0;
		private int contentHeight = 0;
		private int rowHeight = 0;
		private int canvasWidth = -1;
		private int canvasHeight = -1;
		private boolean hovering = false;

		private boolean scrollLeft = false;
		private boolean scrollRight = false;

		String emptyMessage = null;

		private String hoverItem = null;

		private Hashtable tooltips = new Hashtable();

		private Image buffer = null;
		private Graphics bufferGraphics = null;

		private int clickCount = 0;
		private long lastClickTime = 0;

		private volatile boolean painting = false;
		private volatile boolean repaintRequested = false;

		private Color gridColor = new Color(224, 224, 224);

		private float paintTime = 0F;

		public ListCanvas() {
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
			pendingKeys = new Hashtable(20);
		}

		@Override
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) == 0) {
				if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
					return true;
				}
				return false;
			}
			repaint();
			if ((infoflags & ImageObserver.FRAMEBITS) != 0 && pendingKeys.contains(img))
				return true;
			return false;
		}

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

					if (p >= last) {
						for (int i = p - 1; i >= last; i--) {
							removeAt(i);
						}
						last++;
					}
				}
			}
			repaint();
		}

		private final int indexOfItem(String key) {
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i).equals(key)) {
					return i;
				}
			}
			return -1;
		}

		public void removeStaleItems() {
			boolean unchanged = false;

			while (!unchanged) {
				unchanged = true;
				for (int i = 0; i < items.size() - 1; i++) {
					if (!isIndented(i) && isIndented(i + 1) && !host.isProtected(items.elementAt(i))) {
						removeAt(i);
						unchanged = false;
					}
				}
			}
			repaint();
		}

		public boolean isIndented(int i) {
			Vector icons = ((Vector) this.icons.elementAt(i));
			if (icons.size() > 1 && icons.elementAt(1) instanceof Integer && (Integer) icons.elementAt(1) < 0)
				return true;
			return false;
		}

		// swaps the entry at i with the following one
		private final synchronized void removeAt(int i) {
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

		private final void swapAt(Vector items, int i2) {
			Object o1 = items.elementAt(i2);
			items.setElementAt(items.elementAt(i2 + 1), i2);
			items.setElementAt(o1, i2 + 1);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void setScrollY(int p) {
			scrollOffset = p;
			clampScroll();
		}

		/////////////////////////////////////////////////////////////////////////////////////////	
		public int getScrollY() {
			return scrollOffset;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void clampHorizontal() {
			if (horizontalScroll > contentWidth - canvasWidth) {
				horizontalScroll = contentWidth - canvasWidth;
			}
			if (horizontalScroll < 0) {
				horizontalScroll = 0;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public boolean hasSelectedMarker() {
			for (int i = 0; i < items.size(); i++) {
				if (isActive(i)) {
					if (lineMarker == markers.elementAt(i)) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;
		}

		public boolean isSeparatorAt(int i) {
			return ((String) labels.elementAt(i)).equals(StringTable.lookup(-31496));
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void setEmptyMessage(String s) {
			emptyMessage = s;
			repaint();
		}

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
		private final void drawOutlinedText(String label, int alpha, int r2, int r1, Graphics g, int xval, int yval) {

			int sqr = r1 * r1;
			int f = r2 * r2;
			int r = r1;
			for (int y = -r; y <= r; y++) {
				for (int x = -r; x <= r; x++) {
					int d = x * x + y * y;
					if (d < sqr && d > f) {
						g.drawString(label, xval + x, yval + y);
					}
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void drawPulsingText(Graphics g, String item, int xval, int yval) {

			long time = System.currentTimeMillis();
			if ((time - lastClickTime) > 20) {
				clickCount++;
			}
			lastClickTime = time;

			double d = (Math.sin((clickCount / 10D)) * 15) + 15;
			int alpha = (int) d + 9;

			int r1 = 10;
			int r2 = 8;
			Color color1;
			Color color2;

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

			painting = true;
			repaintRequested = false;
			long startTime = System.currentTimeMillis();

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

			clampHorizontal();
			drawnImages.clear();
			updateScrollbar();

			int width = getSize().width - 2;
			int height = getSize().height - 4;

			if (width <= 0 || height <= 0) {
				painting = false;
				return;
			}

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
			width += 2;
			height += 4;

			// Fill off screen canvas buffer with background color
			if (!hasFocusTarget) {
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
				int widthDrawn = 0;
				int rowSize;
				int startingRow = 0;

				rowSize = items.size();
				int p0 = -scrollOffset; // starting y
				boolean add = true;
				while (p0 < canvasHeight + rowHeight && startingRow < rowSize) {
					Object marker = markers.elementAt(startingRow);
					if (add || marker != lineMarker) {
						add = marker != separatorMarker;
						if (!(p0 <= -rowHeight)) {
							paintRowBackground(g, startingRow, p0, false);
						}
						p0 += rowHeight;

					}
					startingRow++;
				}

				drawPainters(bufferGraphics, width, height, scrollOffset);
				repeatPaint = paintRows(bufferGraphics, width, widthDrawn, rowSize, null, 0, 0);
			}

			updatePainters(bufferGraphics, width, height, horizontalScroll, scrollOffset);

			if (emptyMessage != null && items.size() == 0) {
				AppletHost.drawTextWithShadow(bufferGraphics, canvasWidth / 2, canvasHeight / 2, 1, 1, emptyMessage, 0,
						14, -1);
			}

			if (!hasFocusTarget) {
				// Paint the resulting image to the screen
				if (!scrollbarVisible) {
					g.setClip(0, 0, width - 2, height);
				}
				g.drawImage(buffer, 2, 2, this);
				g.setClip(0, 0, width, height);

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

			Hashtable swapper = pendingKeys;
			pendingKeys = drawnImages;
			drawnImages = swapper;

			setScrollbarVisible(canvasHeight < contentHeight);

			painting = false;
			if (repeatPaint) {
				paintTime = (paintTime * 0.9F) + ((System.currentTimeMillis() - startTime) * 0.1F);
				host.requestTimedRepaint(this, paintTime);
			}
			if (repaintRequested) {
				repaint();
			}
		}

		public boolean paintRows(Graphics g, int width, int widthDrawn, int rowSize, Color fg, int offsetX, int offsetY) {

			boolean doRepeat = false;
			String item;
			Font font;
			Object marker;
			Vector imageLabels;
			int p0 = -scrollOffset;
			boolean add = true;
			int stop = -1;
			for (int startingRow = 0; p0 < canvasHeight + rowHeight && startingRow < rowSize; startingRow++) {

				marker = markers.elementAt(startingRow);

				if (add || marker != lineMarker) {
					add = marker != separatorMarker;

					if (p0 > -rowHeight) {
						int iconWidth;
						int iconOffset = 3 - horizontalScroll;

						if (hasIcons) {
							iconOffset += 11;
							iconOffset += (marker == lineMarker ? 0x10 : 0);
						}

						Rectangle row = (Rectangle) bounds.elementAt(startingRow);
						g.setColor(textColor);
						Color bg = paintRowBackground(g, startingRow, p0, true);
						int mh = p0 + (rowHeight / 2);

						if (!isSeparatorAt(startingRow)) {
							imageLabels = (Vector) icons.elementAt(startingRow);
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
								if (iconWidth == Integer.MIN_VALUE) {
									int min = (bitWidth < 23 ? 24 : bitWidth + 1);
									pad = image.getIntOr(StringTable.lookup(-31535), min);
								} else {
									pad = -iconWidth;
								}
								iconWidth = Math.max(pad, bitWidth);
								if (image != AppletHost.defaultComponent) {
									image.draw(g, iconOffset, p0 + ((rowHeight - image.getHeight((ImageObserver) null)) / 2),
											this);
									drawnImages.put(image.getImage(), image.getImage());
								}
								iconOffset += iconWidth;
							}

							g.setFont(ListPanel.this.font);
							g.drawString("", 0, 0);
							font = (Font) fonts.elementAt(startingRow);
							g.setFont(font);
							item = (String) labels.elementAt(startingRow);
							String text = (String) items.elementAt(startingRow);
							boolean code = (hasIcons && item.startsWith(text));
							Color fgColor = g.getColor();
							int x = iconOffset + offsetX;
							int y = p0 + ((rowHeight - row.height) / 2) + row.y + offsetY;
							boolean isHovered = isHoveredAt(startingRow);
							if (isHovered && mouseDown) {
								x += 3;
								y += 2;
							}

							int waveSize = 0;
							TextRenderer renderer = null;

							if (host.bandedNames.containsKey(text)) {
								renderer = getTextRenderer();
							} else if (host.pulsingNames.containsKey(text)) {
								if (host.isInteractive()) {
									drawPulsingText(g, text, x, y);
									waveSize = 1;
									doRepeat = true;
								}
							} else if (host.burningNames.containsKey(text)) {
								if (host.isInteractive()) {
									System.currentTimeMillis();
									spinner.advance(96 + 144);
									spinner.drawRepeated(g, 0, p0 + rowHeight - spinner.getRows(), canvasWidth);
									waveSize = 2;

									if (bg != defaultBackground) {
										if (!GridPanel.fadeRect(g, 0, p0, canvasWidth, rowHeight, bg, 0.5f)) {
											g.setColor(bg);
											g.fillRect(0, p0, canvasWidth, rowHeight);
										}
									}
									doRepeat = true;
								}
							} else if (host.isInteractive()) {
								if (host.checkedNames.containsKey(text)) {
									renderer = getCheckRenderer();
								} else if (host.wavingNames.containsKey(text)) {
									renderer = getButtonRenderer();
								} else if (host.shadowedNames.containsKey(text)) {
									renderer = getImageRenderer();
								}
							}

							if (renderer != null && !renderer.isActive()) {
								try {
									doRepeat = renderer.drawClipped(g, text, item, p0, iconOffset, canvasWidth, row,
											x, y);
								} catch (Exception e) {
									host.logError(StringTable.lookup(-31530), e, "");
								}
							}
							if (isHovered) {
								g.setColor(fgColor);
								((FontMetrics) GridPanel.cachedMetrics(font == null ? ListPanel.this.font : font)[0]).stringWidth(code ? text : item);
								g.drawLine(x, y + 2, x + row.width, y + 2);
							}
							if (waveSize > 0) {
								Color[] aleph;
								if ((fgColor.getRed() * 299 + fgColor.getGreen() * 587 + fgColor.getBlue() * 114) > 1000 * 100) {
									aleph = darkColors;
								} else {
									aleph = lightColors;
								}
								for (int i = 0; i < aleph.length && i < waveSize; i++) {
									g.setColor(aleph[i]);
									g.drawString(item, x - (i + 1), y);
									g.drawString(item, x + (i + 1), y);
									g.drawString(item, x, y - (i + 1));
									g.drawString(item, x, y + (i + 1));
								}
								g.setColor(fgColor);
							}
							if (code) {
								g.setColor(blendColors(fgColor, bg, 50, 50));
							}
							if (fg != null) {
								g.setColor(fg);
							}
							if (renderer == null || renderer.isSupported()) {
								g.drawString(item, x, y);
							} else {
								doRepeat = (renderer.drawPlain(g, item, text, x, y, row) || doRepeat);
							}
							if (renderer != null) {
								doRepeat = (renderer.drawWave(g, item, text, x, y, row) || doRepeat);
							}
							if (code) {
								g.setColor(fgColor);
								if (fg != null) {
									g.setColor(fg);
								}
								g.drawString(text, x, y);
							}

							if (hasIcons) {
								if (marker == separatorMarker || marker == headerMarker) {
									drawCursor(g, iconOffset - 8, mh, marker == separatorMarker);
									stop = p0 + rowHeight;
								} else if (marker == lineMarker) {
									int lineX = iconOffset - 16 + 1;
									g.setColor(shadowColors[0]);
									drawDottedLine(g, lineX + 2, mh, iconOffset - 6, mh);
									if (!(startingRow != rowSize - 1
											&& markers.elementAt(startingRow + 1) == lineMarker
											&& p0 < canvasHeight)) {
										drawDottedLine(g, lineX, mh, lineX, stop);
									}
								}
							}
							iconOffset = drawIcons(p0, iconOffset, row, imageLabels);

						} else { // Draw single line separator
							g.drawLine(0, mh, width, mh);
						}

						iconOffset += horizontalScroll;
						if (iconOffset > widthDrawn) {
							widthDrawn = iconOffset;
						}
					}
					p0 += rowHeight;
				}
			}
			contentWidth = widthDrawn;

			return (doRepeat);
		}

		private final TextRenderer getImageRenderer() {
			if (imageRenderer == null) {
				imageRenderer = new ShadowTextRenderer(host);
			}
			return imageRenderer;
		}

		private final TextRenderer getButtonRenderer() {
			if (buttonRenderer == null) {
				buttonRenderer = new WaveAnimation(host);
			}
			return buttonRenderer;
		}

		private final TextRenderer getCheckRenderer() {
			if (checkRenderer == null) {
				checkRenderer = new CheckRenderer(host);
			}
			return checkRenderer;
		}

		private final TextRenderer getTextRenderer() {
			if (textRenderer == null) {
				textRenderer = new TextRenderer3(host);
			}
			return textRenderer;
		}

		// draws the icons that follow the text; negative widths are skipped
		private final int drawIcons(int p0, int iconOffset, Rectangle row, Vector imageLabels) {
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
					if (!img.getBoolean(StringTable.lookup(-32185))) {
						int max = Math.min(img.getTopOffset((ImageObserver) null), 18);
						if (max > 0)
							img.draw(bufferGraphics, iconOffset, p0 + ((rowHeight - max) / 2), iconWidth, max,
									this);
					} else {
						int pad = img.getWidth((ImageObserver) null);
						int ral = img.getHeight((ImageObserver) null);

						img.draw(bufferGraphics, iconOffset, p0 + ((rowHeight - ral) / 2), pad, ral, this);
					}
					Image imageKey = img.getImage();
					drawnImages.put(imageKey, imageKey);
					iconOffset += iconWidth;
					iconOffset += 1; // keep 1 pixel space
				}
			}
			return iconOffset;
		}

		private final Color paintRowBackground(Graphics g, int startingRow, int p0, boolean before) {
			Color bg = defaultBackground;
			Object activeFlag = activeFlags.elementAt(startingRow);
			boolean canHighlight = (activeFlag == null || multiSelect);
			// Row selection
			if (canHighlight && hoverItem != null && hoverItem.equals(items.elementAt(startingRow))) {
				if (!before) {
					fillRowHighlight(g, p0);
				}
			} else if (canHighlight && tooltips.get(items.elementAt(startingRow)) != null) {
				if (!before) {
					fillRowColor(g, p0, startingRow);
				}
			} else if (activeFlag != null) {
				bg = (multiSelect ? activeBackground : selectedBackground);
				if (!before) {
					bufferGraphics.setColor(bg);
					bufferGraphics.fillRect(0, p0, canvasWidth, rowHeight);
				}
				bufferGraphics.setColor(selectedTextColor);
			} else {
				Color item = (Color) colors.elementAt(startingRow);

				int[] count = (int[]) accessCounts.get(items.elementAt(startingRow));
				if (count != null) {
					if (count[0] > tick - 2) {
						bg = blendColors(defaultBackground, item, 80, 70);
						bufferGraphics.setColor(bg);
						if (!before) {
							bufferGraphics.fillRect(0, p0, canvasWidth, rowHeight);
						}
					}
				}
				bufferGraphics.setColor(item);
			}

			return bg;
		}

		private final void fillRowHighlight(Graphics g, int p0) {
			bufferGraphics.setColor(new Color(233, 233, 255));
			bufferGraphics.fillRect(0, p0, canvasWidth, rowHeight);
			bufferGraphics.setColor(Color.black);
		}

		private final void fillRowColor(Graphics g, int p0, int startingRow) {
			Color color = (Color) tooltips.get(items.elementAt(startingRow));
			bufferGraphics.setColor(color);
			bufferGraphics.fillRect(0, p0, canvasWidth, rowHeight);
			bufferGraphics.setColor(Color.black);
		}

		private final void drawPainters(Graphics g, int width, int height, int mh) {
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

		private final void updatePainters(Graphics g, int width, int height, int scrollX, int scrollY) {
			boolean checked = false;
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
					checked = true;
				}
			}
			if (checked) {
				host.requestTimedRepaint(this, -1);
			}
		}

		private final void updateMousePosition(MouseEvent me) {
			mouseX = me.getX();
			mouseY = me.getY();
			updateHover();
		}

		private final void updateHover() {
			int prevIndex = hoverIndex;
			if (rowHeight <= 0) {
				hoverIndex = -1;
			} else if (hovering) {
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

		private String activeTooltipText;

		public void showTooltip(int index) {

			activeTooltipText = getTooltipText(index);

			host.appListener.showTooltipAt(items.elementAt(rowAt(index)) + "", activeTooltipText, this, popupOwner,
					getRowBounds(index), StringTable.lookup(7655));

		}

		public Rectangle getRowBounds(int index) {
			Rectangle item = new Rectangle();
			int y = (index * rowHeight) - scrollOffset;
			int x = 3 - horizontalScroll;

			Rectangle bounds = this.getBounds();

			item.x = x + bounds.x;
			item.y = y + bounds.y;

			Container parent = this.getParent();
			Rectangle r3;

			while (parent != null && parent != popupOwner && !(parent.getLayout() instanceof ConstraintLayout)) {
				r3 = parent.getBounds();
				item.x += r3.x;
				item.y += r3.y;
				parent = parent.getParent();
			}

			item.width = bounds.width;
			item.height = rowHeight;

			return item;
		}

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
			int max = contentHeight;
			int vis = canvasHeight;
			if (canvasHeight > 17 * 4 && contentHeight > canvasHeight) {
				if ((float) ((canvasHeight - 17 * 2) * canvasHeight) / contentHeight < 17) {
					float visibleRatio = 17 / (float) (canvasHeight - 17 * 2);
					int offset = contentHeight - canvasHeight;
					max = (int) (offset / (1f - visibleRatio));
					vis = max - offset;
				}
			}
			scrollBar.setValues(scrollOffset, vis, 0, max);
		}

		public void update(Graphics g) {
			paint(g);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void clampScroll() {

			if (scrollOffset + canvasHeight - 3 > contentHeight) {
				scrollOffset = contentHeight - canvasHeight + 3;
			}

			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		private final void recalcLayout() {
			Rectangle row;
			Vector images;
			int prefR = 0;
			int prefB = 0;
			int totalWidth;
			boolean in;

			in = false;
			for (int i = 0; i < bounds.size(); i++) {
				row = (Rectangle) bounds.elementAt(i);
				totalWidth = row.width + 2;

				images = (Vector) icons.elementAt(i);

				if (images.size() > 0) {
					totalWidth += 2;
				}
				int ep = 0;
				while (ep < images.size()) {
					in = true;
					Object image = (ep + 1 < images.size() ? images.elementAt(ep + 1) : this);
					if (image instanceof Integer) {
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
			if (in && 18 > prefB) {
				prefB = 18;
			}
			prefB += 4;
			rowHeight = prefB;

			contentHeight = rowHeight * getVisibleCount();

			contentWidth = prefR;

			// Fix scroll offset as rowHeight may have changed
			clampScroll();
			updateHover();
			repaint();
		}

		private final int getVisibleCount() {
			return (hasIcons ? rowAt(-2) : items.size());
		}

		// index of the n-th visible row; n == -2 gives the number of visible rows
		private final int rowAt(int n) {
			boolean add = true;
			int c = 0;
			for (int i = 0; i < markers.size(); i++) {
				Object marker = markers.elementAt(i);
				if (add || marker != lineMarker) {
					c++;
					add = marker != separatorMarker;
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

		public Rectangle measureText(String key, Font smallishFont) {
			Font ge = ListPanel.this.font;
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(ge);
			ge = smallishFont == null ? ListPanel.this.font : smallishFont; // a row without a font is painted in the list's
			fm = Toolkit.getDefaultToolkit().getFontMetrics(ge);
			int width = fm.stringWidth(key);
			int height = fm.getHeight();
			int r = fm.getAscent();
			return new Rectangle(height - r, r, width, height);
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized int addEntry(String key, String buffer, Color fg, Font font, Object marker) {
			if (fg == null) {
				fg = textColor;
			}
			if (buffer == null) {
				buffer = key;
			}
			Rectangle row = measureText(buffer, font);
			int n = items.size();
			items.addElement(key);
			if (key != null) {
				String lower = key.toLowerCase();
				lowerIndex.put(lower, lower);
			}
			labels.addElement(buffer);
			fonts.addElement(font);
			colors.addElement(fg);
			activeFlags.addElement(null);
			icons.addElement(new Vector(1, 2));
			bounds.addElement(row);

			markers.addElement(marker);

			int[] count = new int[1];
			count[0] = -10000;
			accessCounts.put(key, count);

			recalcLayout();
			return n;
		}

		public void removeItemAt(int i) {
			removeEntry(i, true);
		}

		public synchronized void removeEntry(int i, boolean buffer) {
			if (isActive(i)) // Deactivate before removing an item	
			{
				deactivate(i);
			}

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

			if (buffer) {
				recalcLayout();
			}
		}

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

		public synchronized void insertIcon(int index, CachedImage icon, Integer priority, Integer indent) {
			if (icon != null) {
				Vector current = (Vector) icons.elementAt(index);
				boolean after = priority != null && priority < 0;
				if (after || !current.contains(icon)) {
					int p = current.size();

					if (after || indent != null) {
						while (p - 1 >= 0) {
							Object image = current.elementAt(p - 1);
							if (image instanceof Integer && (Integer) image < 0) {
								break;
							}
							p--;
						}
						if (indent != null) {
							int n = indent;
							int max = current.size();
							if (after) {
								max = p;
								p = 0;
							}
							while (n > 0 && p < max) {
								n--;
								if (++p < max && current.elementAt(p) instanceof Integer) {
									p++;
								}
							}
						}
					}
					if (priority != null) {
						current.insertElementAt(priority, p);
					}
					current.insertElementAt(icon, p);
				}
				recalcLayout();
				repaint();
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////		
		public void deleteIcon(int index, CachedImage icon) {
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
			if (clickMode > 0) {
				try {
					if (!isSeparatorAt(i) && !isActive(i)) {
						if (multiSelect || (clickMode == 1 && selectedCount > 0)) {
							for (int n = 0; n < items.size(); n++) {
								if (isActive(n)) {
									deactivate(n);
								}
							}
							multiSelect = false;
						}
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
			for (int i = items.size() - 1; i >= 0; i--) {
				removeEntry(i, false);
			}
			recalcLayout();
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void selectAt(int i, boolean doIt) {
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
				multiSelect = false;
				deactivate(i);
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public synchronized String[] getActiveNames() {
			String[] sa = new String[selectedCount];
			for (int i = items.size() - 1, j = 0; i >= 0; i--) {
				if (isActive(i)) {
					sa[j++] = (String) items.elementAt(i);
				}
			}
			return sa;
		}

		///////////////////////////////////////////////////////////////////////////////////////////		
		public synchronized Hashtable getHiddenTable() {
			Hashtable hiddenKeys = new Hashtable();

			for (int i = items.size() - 1; i >= 0; i--) {
				if (markers.elementAt(i) == headerMarker) {
					hiddenKeys.put(items.elementAt(i), hiddenKeys);
				}
			}
			return hiddenKeys;
		}

		// ////////////////////////////////// MOUSE EVENT COVERAGE
		// ////////////////////////////////////
		public void mouseClicked(MouseEvent me) {
			updateMousePosition(me);
		}

		public void requestFocus() {

			if (focusTarget == null) {
				super.requestFocus();
			} else {
				focusTarget.requestFocus();
			}
		}

		public void mousePressed(MouseEvent me) {
			if (requestFocusOnPress) {
				requestFocus();
			}
			int mx = me.getX();
			int my = me.getY();
			updateMousePosition(me);
			int index = (rowHeight > 0 ? rowAt((my + scrollOffset) / rowHeight) : (items.size() + 10));
			if (index >= items.size() || isSeparatorAt(index)) {
				return;
			}

			if (hasIcons) {
				Object marker = markers.elementAt(index);
				if (marker == separatorMarker || marker == headerMarker) {
					int before = getVisibleCount();
					// a click on the expander box toggles the group
					if (mx + horizontalScroll < 0x0D) {
						markers
								.setElementAt((marker == separatorMarker ? headerMarker : separatorMarker), index);
						int after = getVisibleCount();
						recalcLayout();
						if (after > before) {
							int offset = my - (my + scrollOffset) % rowHeight;
							int adjustment = (((after - before) + 1) * rowHeight) - (canvasHeight - offset);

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
			fireAction(m, (char) clickCode, (String) items.elementAt(index));
		}

		private final void fireAction(int m, char clickCode, String key) {
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(eventSource, m, clickCode + key, m));
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		public void mouseReleased(MouseEvent me) {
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
			int mx = me.getX();
			int my = me.getY();
			hovering = true;
			int prevIndex = hoverIndex;
			updateMousePosition(me);
			if (handCursor && isValidIndex(hoverIndex)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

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
			if (popupOwner != null && isValidIndex(hoverIndex)) {
				host.appListener.notifyHover(getTooltipText(hoverIndex));
			}
			hovering = false;
			hoverIndex = -1;
			repaint();
		}

		public String getTooltipText(int index) {

			if (!isValidIndex(index)) {
				return (StringTable.lookup(-32205));
			}

			return (StringTable.lookup(-32197) + labels.elementAt(rowAt(index)) + StringTable.lookup(1966) + System.identityHashCode(this));
		}

		private final boolean isValidIndex(int index) {
			return (index >= 0 && rowAt(index) < labels.size());
		}

		public String findItem(String prefix) {
			int[] result = findCell(prefix, 0);
			if (result == null) {
				return null;
			}
			return getItem(result[0]);
		}

		// returns the item index and its visible row, or null
		public int[] findCell(String prefix, int startIndex) {
			boolean add = true;
			int c = 0;
			for (int i = 0; i < markers.size(); i++) {
				Object marker = markers.elementAt(i);
				if (add || marker != lineMarker) {

					String item = (String) items.elementAt(i);
					String lower = item.toLowerCase();
					if (i >= startIndex && lower.startsWith(prefix.toLowerCase())) {
						int[] result = new int[2];
						result[0] = i;
						result[1] = c;
						return result;
					}
					c++;
					add = marker != separatorMarker;
				}
			}
			return null;
		}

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

		private int typeIndex = -1;
		private String typeAhead = StringTable.lookup(2299);
		private int typeState = 0;
		private long typeTime = -1;

		//////////////////////////////////////////////////////////////////////////////////////////// KeyListener Methods 
		public void keyPressed(KeyEvent ke) {
			int offset = getScrollY();
			int visible = scrollBar.getVisibleAmount();
			int maxValue = scrollBar.getMaximum();
			char ch = ke.getKeyChar();

			if (ch != KeyEvent.CHAR_UNDEFINED && (ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == ' ')) {

				if (typeTime + 750 < System.currentTimeMillis() || (typeState == 1 && ch != typeAhead.charAt(0))) {
					typeAhead = ch + "";
					typeState = 0;
				} else {
					if (typeState == 0) {
						typeState = (ch == typeAhead.charAt(0) ? 1 : 2);
					}

					if (typeState == 2) {
						typeAhead += ch;
					}
				}
				typeTime = System.currentTimeMillis();
				int[] result = findCell(typeAhead, typeIndex + (typeState == 2 ? 0 : 1));
				if (result == null) {
					result = findCell(typeAhead, 0);
				}
				if (result != null) {
					offset = result[1] * rowHeight;
					typeIndex = result[0];
					activate(result[0]);
					fireAction(0, 'c', (String) items.elementAt(result[0]));
				}
			}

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

			setScrollY(0);

			repaint();
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void componentShown(ComponentEvent e) {
		}

		//// AdjustmentListener //////////////////////////////////////////////////////////////////////////////

		/////////////////////////////////////////////////////////////////////////////////////////
		public void adjustmentValueChanged(AdjustmentEvent ae) {

			setScrollY(scrollBar.getValue());

			repaint();
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void processEvent(AWTEvent e) {
			super.processEvent(e);
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public int getItemOffset(String label) {
			Object item;
			int n= items.size();
			for (int i= 0; i<n; i++) {
				item= items.elementAt(i);
				if (label.equals(item)) {
					return i * rowHeight - scrollOffset;
				}
			}
			return Integer.MIN_VALUE;
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		public void recordEvent(String label, Object which, Object onWhat) {
			if (which == MARKER_A) {
				hoverItem = (String) label;
			} else if (which == MARKER_B && onWhat != null) {
				tooltips.put(label, onWhat);
			}
			canvas.repaint();
		}

		public void recordValue(String label, Object which) {
			if (which == MARKER_A) {
				if (label.equals(hoverItem)) {
					hoverItem = null;
				}
			} else if (which == MARKER_B) {
				tooltips.remove(label);
			}
			canvas.repaint();
		}

		public void accept(Set imageSet) {
			for (Enumeration en = pendingKeys.keys(); en.hasMoreElements();) {
				imageSet.add(en.nextElement());
			}
			for (Enumeration en = drawnImages.keys(); en.hasMoreElements();) {
				imageSet.add(en.nextElement());
			}
		}

		public int getRowHeight() {
			return rowHeight;
		}

		public double getScrollX() {
			return horizontalScroll;
		}

	} //// ListCanvas

	// ////////////////////////////////////////////////////////////////////////////////////
	// ListPanel Public Accessor Methods
	// ////////////////////////////////////////
	public void drawCursor(Graphics g, int xval, int yval, boolean marker) {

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
		if (marker) {
			g.drawLine(xval, yval - 2, xval, yval + 2);
		}
	}

	// ////////////////////////////////////////
	public int getItemY(String label) {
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
		int index= content.indexOf('\n');
		return (index < 0 ? content : content.substring(0, index));
	}

	/////////////////////////////////////////////////////////////////////////////////////		
	public int addItem(String label, Color color, Font font, Object marker) {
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

	private static Object separatorMarker= AppletHost.collapsedGroupRow;
	private static Object headerMarker= AppletHost.expandedGroupRow;
	private static Object lineMarker= AppletHost.groupMemberRow;

	private int tick= 0;

	synchronized public void markAccessed(String key) {

		int[] count= (int[]) canvas.accessCounts.get(key);
		if (count != null && count[0] < tick) {
			count[0]= ++tick;
		}
		canvas.repaint();
	}

	public void removeItem(String label) {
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

	public boolean hasFullSelection() {
		return selectedCount == canvas.items.size();
	}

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

	public static int blend(int color1, int color2, int alpha, int max) {
		if (color1 < color2) {
			alpha= max;
		}
		return (color1 * alpha + color2 * (100 - alpha) + 50) / 100;
	}

	public static Color blendColors(Color color1, Color color2, int alpha, int max) {
		return blendChannels(color1.getRed(), color1.getGreen(), color1.getBlue(), color2.getRed(), color2.getGreen(), color2.getBlue(), alpha, max);
	}

	public static Color blendChannels(int r1, int g1, int b1, int r2, int g2, int b2, int alpha, int max) {
		return new Color(blend(r1, r2, alpha, max), blend(g1, g2, alpha, max), blend(b1, b2, alpha, max));
	}

	public void setPopupOwner(ComponentHolder owner) {
		popupOwner= owner;
	}

	public void putPainter(String key, Effect effect) {
		painters.put(key, effect);
		canvas.repaint();
	}

	public void setHandCursor(boolean isHandCursor) {
		handCursor= isHandCursor;
	}

} // ListPanel
