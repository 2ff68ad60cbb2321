import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener,
		MouseMotionListener, ContentView, PropertyChangeListener {
	private static final Object sharedToken = StringTable.lookup(-32680);
	public PageModel model = null;
	public Renderer canvas = null;
	private CachedImage primaryImage = null;
	private PanelStyle style;
	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private int mode = 0;
	private CachedImage secondaryImage = null;
	private CachedImage tertiaryImage = null;
	private String primaryText = null;
	private String secondaryText = null;
	private boolean active = false;
	private Rectangle viewRect = null;
	private Rectangle clipBounds = null;
	private boolean expanded = false;
	private boolean pending = false;
	private String href = null;
	public Color linkColor = null;
	private String fontName;
	private Color textColor;
	private int columns;
	private int rows;
	private int lineHeight;
	private Color borderColor = new Color(192, 192, 192);
	private Color frameColor = this.borderColor;
	public Color background = Color.white;
	private Color fillColor = new Color(255, 255, 255);
	private int focusIndex = -1;
	private int scaleMode = 1;
	public static int maxEntries = 20000;
	// unique marker instances, compared by identity
	private static final String blackToken = nextToken();
	private static final Color blackColor = new Color(0, 0, 0);
	private static final String markerEnd = nextToken();
	private static final String colorMarker = nextToken();
	private static final String colorToken = nextToken();
	private static final String quarterScaleTag = nextToken();
	private static final String halfScaleTag = nextToken();
	private static final String tagHighBar = nextToken();
	private AppletHost console = null;
	private ActionListener actionListener;
	private ActionEvent pendingEvent;
	private Object eventLock = new Object();
	private Hashtable pageCache = new Hashtable();
	private Hashtable backCache;
	private Vector hits;
	private int[] hitIndex;
	private boolean initialized = false;
	private ViewState viewState;
	private BlockRenderer activeBlock;
	private boolean centered = false;
	int mouseX;
	int mouseY;
	boolean mouseDown;
	public int padding;
	private Hashtable highlights;

	public class Renderer extends Container implements EventHandler, Callback, Focusable {
		private RowLayout primary;
		private RowLayout secondary;
		private Hashtable cacheMap;
		private int anchorRow = -1;
		private int colStart = -1;
		private int anchorRow2 = -1;
		private int anchorColumn = -1;
		private int focusRow = -1;
		private int focusColumn = -1;
		private int anchorRow3 = -1;
		private Image backBuffer = null;
		private Graphics2D offscreenGraphics = null;
		private Hashtable componentsByIndex = new Hashtable();
		private Hashtable imageCache = new Hashtable();
		private long[] bitSet = new long[1024];
		private volatile short activeIndex = 0;
		private volatile Set dirtyKeys = new HashSet();
		private Component firstComponent;
		private Component secondComponent;
		private boolean dirtyFlag;
		private volatile int paintPasses = 0;
		private volatile boolean dirty2 = false;
		private volatile boolean inPaintDone = false;
		public volatile boolean busyFlag = false;
		long paintStamp;

		private class RowLayout {
			private int gridWidth = 3;
			private int gridHeight = 3;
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
			private int anchorRow = -1;
			private int anchorCol2 = -1;
			private String pendingText = null;
			private Font[] fonts;
			private Color[] colors;
			private Hashtable elementsById = new Hashtable();
			private Hashtable listenersById = new Hashtable();
			private Hashtable handlersById = new Hashtable();
			private Hashtable attributes = new Hashtable();
			private int maxWidth;
			private Vector entries = new Vector(10);
			private int cursorOffset = 0;
			private short cachedStyle = -1;
			// reusable buffer for splitting image specs
			private String[] names = new String[2];

			private final Color colorFor(int index, Color fallback) {
				if (this.labels[index] == colorToken) {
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
						set = GridPanel.this.resolveBool(set);
					case 2:
					default:
						return set;
				}
			}

			private final void drawMarker(int row, int scrollY, int column, int shiftX) {
				if (SelectableTextField.isCaretBlinkOn()) {
					int bottom = this.metrics[0][row] - scrollY;
					int x = this.columnOffsets[column] + shiftX;
					Renderer.this.offscreenGraphics.drawLine(x, bottom - this.metrics[5][row], x, bottom);
				}

				AppletHost.RepaintBatcher.HALF_SECOND.addComponent(GridPanel.this.canvas);
			}

			private final void drawUnderline(int row, int scrollY, int column) {
				if (this.labels[column] == null) {
					int y = this.metrics[0][row] - scrollY - this.ends[row];
					int entry = this.metrics[4][row];
					int left = this.entryX(entry) + GridPanel.this.padding;
					int right = this.entryY(entry) - GridPanel.this.padding;
					y -= this.halfHeight(row);
					if (right <= 1) {
						right = 2;
					}

					Renderer.this.offscreenGraphics.setColor(Color.gray);
					Renderer.this.offscreenGraphics.drawLine(left, y, right, y);
					Renderer.this.offscreenGraphics.setColor(Color.darkGray);
					Renderer.this.offscreenGraphics.drawLine(left, y - 1, right, y - 1);
					Renderer.this.offscreenGraphics.drawLine(left, y - 1, left, y + 1);
					Renderer.this.offscreenGraphics.setColor(Color.white);
					Renderer.this.offscreenGraphics.drawLine(left + 1, y + 1, right - 1, y + 1);
					Renderer.this.offscreenGraphics.drawLine(right, y, right, y + 1);
				}
			}

			private final void paintBox(int row, int scrollY, int column) {
				InfoBar infoBar = Renderer.this.getInfoBar(colorToRgb(this.colors[column]));
				if (infoBar != null) {
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					infoBar.drawAt(Renderer.this.offscreenGraphics, x, y);
				}

			}

			private final void paintFrame(int row, int scrollY, int column) {
				Decorations.Segment segment = Renderer.this.getSegment(colorToRgb(this.colors[column]));
				if (segment != null) {
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					segment.draw(Renderer.this.offscreenGraphics, x, y);
				}

			}

			private final void placeComponent(int row, int scrollY, int column, int tag, int shiftX) {
				TextButton button = Renderer.this.getButton(colorToRgb(this.colors[column]));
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
						area.setColumn(cursor.getType());
					}

					GridPanel.this.hitIndex[GridPanel.this.hits.size()] = hitKey;
					GridPanel.this.hits.addElement(area);
					if (GridPanel.this.isSelected(hitKey)) {
						button.mouseEntered(null);
						if (GridPanel.this.mouseDown) {
							button.mousePressed(null);
						} else {
							button.mouseReleased(null);
						}
					} else {
						button.mouseExited(null);
					}

					Renderer.this.offscreenGraphics.translate(x, y);
					button.setAnchor(x, y);

					try {
						button.paint(Renderer.this.offscreenGraphics);
					} finally {
						Renderer.this.offscreenGraphics.translate(-x, -y);
					}

					if (GridPanel.this.centered) {
						Renderer.this.offscreenGraphics.setColor(Color.magenta);
						Renderer.this.offscreenGraphics.drawRect(x, y, size.width, size.height);
					}

				}
			}

			private final float scaleFor(String tag) {
				float scale = tag == quarterScaleTag ? 0.25F : (tag == halfScaleTag ? 0.5F : (tag == tagHighBar ? 0.75F : 1.0F));
				return this.applyAlpha(scale);
			}

			private final float applyAlpha(float alpha) {
				AppletHost.setGraphicsAlpha(Renderer.this.offscreenGraphics, alpha);
				return alpha;
			}

			private final void paintPlugin(int viewWidth, int viewHeight, int row, int scrollY, int column) {
				Effect effect = (Effect) GridPanel.this.pageCache.get(new Integer(colorToRgb(this.colors[column])));
				if (effect != null && !effect.isDone()) {
					effect.setRunning(true);
					int x = this.rowX(column, row);
					int y = this.metrics[0][row];

					y -= this.metrics[5][row];
					y -= scrollY;
					if (effect.render(Renderer.this.offscreenGraphics, x, y, viewWidth, viewHeight, Renderer.this, Renderer.this.getOuter().backCache)) {
						GridPanel.this.pageCache.remove(new Integer(effect.getKey()));
						if (AppletHost.debugEnabled) {
							AppletHost.debugLog(StringTable.lookup(-32644) + effect.getKey());
						}
					}

					GridPanel.this.console.scheduleRefresh(GridPanel.this, -1.0F);
				}

			}

			private final void paintBackdrop(Graphics graphics, Dimension size) {
				if (GridPanel.this.activeBlock != null) {
					GridPanel.this.activeBlock.render(graphics, 0, 0, size.width, size.height, Renderer.this, Renderer.this.firstComponent);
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
						GridPanel.this.console.commandQueue.add(new RepaintTask2(readyAt.longValue(), GridPanel.this.canvas));

					}

					return now < readyAt.longValue();
				} else {
					return false;
				}
			}

			private final CachedImage[] resolveImages(String spec, short id, CachedImage[] result) {
				String[] parts = splitLimited(spec, '|', false, this.names);
				CachedImage first = GridPanel.this.console.loadImage(parts[0], (Component) Renderer.this);
				CachedImage second = parts[1] == null ? null : GridPanel.this.console.loadImage(parts[1], (Component) Renderer.this);
				if (isHidden(first)) {
					Integer key = new Integer(id);
					this.listenersById.put(key, first);
					if (this.elementsById.containsKey(key)) {
						parts[0] = this.suffixName(parts[0]);
						first = GridPanel.this.console.loadImage(parts[0], (Component) Renderer.this);
					}
				}

				if (second != null && isHidden(second) && this.elementsById.containsKey(new Integer(id))) {
					parts[1] = this.suffixName(parts[1]);
					second = parts[1] == null ? null : GridPanel.this.console.loadImage(parts[1], (Component) Renderer.this);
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
				Enumeration effects = GridPanel.this.pageCache.elements();

				while (effects.hasMoreElements()) {
					Effect effect = (Effect) effects.nextElement();
					effect.setRunning(false);
				}

			}

			private final void drawPlugins(Graphics2D graphics, int x, int y, ImageObserver observer, Hashtable cache) {
				Enumeration effects = GridPanel.this.pageCache.elements();

				while (effects.hasMoreElements()) {
					Effect effect = (Effect) effects.nextElement();
					effect.render(graphics, x, y, observer, cache);
				}

			}

			private final void updatePlugins(Graphics graphics, int viewWidth, int viewHeight) {
				boolean needsRefresh = false;
				Enumeration effects = GridPanel.this.pageCache.elements();

				while (effects.hasMoreElements()) {
					Effect effect = (Effect) effects.nextElement();
					if (!effect.isSuspended()) {
						needsRefresh |= effect.needsRepaint();
						if (effect.render(graphics, Integer.MIN_VALUE, Integer.MIN_VALUE, viewWidth, viewHeight, GridPanel.this.canvas, GridPanel.this.backCache)) {
							if (GridPanel.this.pageCache.remove(effect) == null) {
								GridPanel.this.pageCache.remove(new Integer(effect.getKey()));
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
					if (last < 0 && this.metrics[0][row] <= this.cursorOffset + Renderer.this.anchorRow2) {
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
					if (this.labels[end] == blackToken) {
						int left = this.rowX(-1, row);
						int top = this.metrics[0][row];
						top -= this.metrics[5][row];
						top -= scrollY;
						int endRow = this.findRowBefore(end);
						int right = this.rowX(-1, endRow) + this.entryY(this.rowOffset(endRow));
						int bottom = this.metrics[0][endRow] - scrollY;
						GridPanel.fillGradientRect(Renderer.this.offscreenGraphics, this.colors[column], this.colors[end], left - shiftX, top, right - left, bottom - top);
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
							int left = insetX + this.rowX(-1, row);
							int top = insetY + this.metrics[0][row];
							top -= this.metrics[5][row];
							top -= scrollY;
							int endRow = this.findRowBefore(end);
							int right = insetX + this.rowX(-1, endRow) + this.entryY(this.rowOffset(endRow));
							int bottom = insetY + this.metrics[0][endRow] - scrollY;
							int width = right - left;
							int height = bottom - top;
							int areaWidth = block.getInt(StringTable.lookup(1919), width);
							int areaHeight = block.getInt(StringTable.lookup(1912), height);
							ClickableArea area = new ClickableArea(left, top, areaWidth, areaHeight, column, tag, false);
							area.setLabel(block.getLinkTarget());
							area.highlighted = true;
							area.setColumn(block.getColumnIndex());
							if (block.isClickable() || block.getLinkTarget() != null) {
								GridPanel.this.hitIndex[GridPanel.this.hits.size()] = end + 65536;
								areas.addElement(area);
							}

							if (block.isClickable() && area.contains(GridPanel.this.mouseX, GridPanel.this.mouseY)) {
								block = block.getNext();
								if (block.isActive()) {
									result = activeColor;
								}
							}

							block.centered = GridPanel.this.centered;
							block.render(Renderer.this.offscreenGraphics, area.x - shiftX - insetX, area.y - insetY, width, height, GridPanel.this.canvas, Renderer.this.firstComponent);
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
					Stroke oldStroke = Renderer.this.offscreenGraphics.getStroke();
					Renderer.this.offscreenGraphics.setStroke(new BasicStroke(1.0F, 0, 0, 2.0F, new float[]{5.0F, 3.0F}, System.currentTimeMillis() / 100L % 8L));
					Renderer.this.offscreenGraphics.setColor(Color.red);
					int x = area.x - shiftX;
					int y = area.y;
					Renderer.this.offscreenGraphics.drawRect(x, y, area.width, area.height);
					x += area.width;
					y += area.height;
					Renderer.this.offscreenGraphics.drawLine(x - area.width, y - area.height, x, y);
					Renderer.this.offscreenGraphics.drawLine(x - area.width, y, x, y - area.height);
					Renderer.this.offscreenGraphics.setStroke(oldStroke);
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

				SelectableTextField field = Renderer.this.getField(index);
				if (field != null) {
					Dimension size = field.getSize();
					graphics.translate(x, baseline - size.height);
					Rectangle oldClip = graphics.getClipRect();
					graphics.clipRect(0, 0, size.width, size.height);

					try {
						field.paintSelection(graphics, Renderer.this.isFocusOwner() && index == GridPanel.this.focusIndex);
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
				graphics.drawImage(image.getImage(), x, baseline - height, width, height, Renderer.this);
			}

			private final int rowX(int column, int row) {
				int base = this.entryX(this.rowOffset(row));
				return (column < 0 ? 0 : this.columnOffsets[column]) + base;
			}

			private final void drawHighlight(int width, int row) {
				if (GridPanel.this.highlights != null && GridPanel.this.highlights.size() > 0 && GridPanel.this.highlights.containsKey(new Integer(this.metrics[3][row]))) {
					this.fillRowBand(Renderer.this.offscreenGraphics, row, width, Color.yellow);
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
				String[] parts = splitLabel(entry);
				if (parts != null) {
					int width = this.entryY(entry);
					int height = this.rowHeight(row);
					int x = this.entryX(entry) - computeOffset(row, this.metrics[1][row]);
					int y = this.metrics[0][row] - getScrollOffset() - height;
					CachedImage left = GridPanel.this.console.loadImage(parts[0], (Component) Renderer.this);
					CachedImage middle = parts.length > 1 ? GridPanel.this.console.loadImage(parts[1], (Component) Renderer.this) : null;
					CachedImage right = parts.length > 2 ? GridPanel.this.console.loadImage(parts[2], (Component) Renderer.this) : null;
					int leftWidth = 0;
					if (left != null && left != AppletHost.defaultComponent) {
						leftWidth = left.getWidth(Renderer.this);
						if (leftWidth > 0) {
							graphics.drawImage(left.getImage(), x, y, leftWidth, height, Renderer.this);
						}
					}

					int rightWidth = 0;
					if (right != null && right != AppletHost.defaultComponent) {
						rightWidth = right.getWidth(Renderer.this);
						if (rightWidth > 0) {
							graphics.drawImage(right.getImage(), x + width - rightWidth, y, rightWidth, height, Renderer.this);
						}
					}

					if (middle != null && middle != AppletHost.defaultComponent && leftWidth > 0 && rightWidth > 0 && leftWidth + rightWidth < width) {
						graphics.drawImage(middle.getImage(), x + leftWidth, y, width - rightWidth - leftWidth, height, Renderer.this);
					}

				}
			}

			private final boolean drawScaledImage(Graphics graphics, Image image, int x, int y,
												  int dim, Renderer canvas) {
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

			public int addEntry(int x, int y, int extra, Object value) {
				Object[] entry = new Object[]{new Integer(x), new Integer(y), new Integer(extra), value};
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

			public int entryY(int index) {
				if (index == 0) {
					return Renderer.this.colStart;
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
				int selected = this.selectedRow;
				if (selected < 0) {
					return null;
				} else {
					int step = backward ? -1 : 1;
					int start = backward ? this.offsetX : 0;
					int stop = backward ? 0 : this.offsetX + 1;

					for (int row = start; backward ? row > stop : row < stop; row += step) {
						if (backward ? this.metrics[1][row] < selected : this.metrics[1][row] > selected) {
							boolean insideText = this.anchorCol != 0 || this.metrics[1][row] != selected - 1;
							if (insideText) {
								Font font = this.fonts[selected];
								FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
								int x = this.columnOffsets[selected] + fontMetrics.stringWidth(this.labels[selected].substring(0, this.anchorCol));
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

	private class ActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			String target = ((SelectableTextField) event.getSource()).getHref();
			if (target != null) {
				GridPanel.this.showMessage(target);
			}

		}
	}
}
