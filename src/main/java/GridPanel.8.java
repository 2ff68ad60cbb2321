import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class GridPanel extends Panel implements ComponentListener,
		AdjustmentListener,
		KeyListener, MouseListener, MouseMotionListener, SetListener,
		PropertyChangeListener {

	private static final Object sentinelKey = StringTable.get(-32680);

	public ScrollBarHandle model = null;

	public ComponentLayer canvas = null;

	private CachedImage currentElement = null;

	private FireEffect helper;

	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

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

	private short flags = (short) 0xFFFF;

	public Color highlightColor2 = null;

	public int gap = 0;

	private String title2;

	private Color textColor;

	private int depth;

	private Color shadowColor2;

	public Color highlightColor = null;

	public Color background = Color.white;

	private Color selectionColor = new Color(49, 106, 197);

	private Color foreground = Color.white;

	private Color accentColor2 = new Color(28, 81, 128);

	private Color checkColor = new Color(33, 161, 33);

	private Color boxFillColor = new Color(210, 210, 210);

	private int focusIndex = -1;

	private int lastIndex = -1;

	// Markup tags; segments are matched against them by identity.
	private static final String tagBreak = nextString();

	private static final String markerStart = nextString();

	private static final Color blackColor = new Color(0, 0, 0);

	private static final String markerEnd = nextString();

	private static final String tagImageLink = nextString();

	private static final String tagWeatherA = nextString();

	private static final String tagSpacer = nextString();

	private static final String tagDivider = nextString();

	private static final String ACTION_KEY = nextString();

	private static final String FOCUS_KEY = nextString();

	private static final String CONTROL_KEY = nextString();

	public static final String WIDGET_KEY = nextString();

	private static final String tagBox = nextString();

	private static final String tagButtonLink = nextString();

	private static final String tagGrid = nextString();

	private static final String tagHelpAction = nextString();

	private static final String bundleKey = nextString();

	private static final String tagBackAction = nextString();

	private static final String tagNextAction = nextString();

	private static final String openTag = nextString();

	private static final String closeTag = nextString();

	private static final String tagBoldAction = nextString();

	private static final String tagItalicAction = nextString();

	public static final String spanStart = "\0" + ((char) 0xe100);

	public static final String spanEnd = "\0" + ((char) 0xe199);

	public static final String delimiter = "\0" + ((char) 0xe150);

	public static final String tagCounter = nextString();

	private AppletHost console = null;

	private boolean flagCe = false;

	public Font defaultFont = new Font(StringTable.get(17152), Font.PLAIN, 12);

	private Hashtable pageCache = new Hashtable();

	private boolean extraPadding = false;

	private static class NamedTable {
		final String[] parts;

		final Hashtable table;

		public NamedTable(String[] parts, Hashtable table) {
			this.parts = parts;
			this.table = table;
		}
	}

	private int extraFlags;

	public int padding;

	private boolean queuing;

	public class ComponentLayer extends Container implements EventHandler,
			Callback,
			Focusable {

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

		private boolean locked = false;

		private Object lock = new Object();

		private Component focused;

		private Component firstComponent;

		private Component helperB;

		private boolean dirtyFlag;

		private ActionListener clickListener;

		public boolean dirty;

		long expiry;

		private DragHandler dragHandler;

		private class RowLayout {

			private int lineCapacity = 3;

			private int segmentCapacity = 3;

			private int lineCount = 0;

			private int segmentCount = 0;

			private byte alignment = 0;

			private byte[] lineAlignments;

			private int[][] metrics;

			private int[] segmentX;

			private int[] lineDescents;

			private short[] segmentCodes;

			private short[] segmentSubcodes;

			private String[] segmentTexts;

			private byte[] segmentKinds;

			private int delimiterSegment = -1;

			private int delimiterOffset = -1;

			private int spanStartSegment = -1;

			private int spanStartOffset = -1;

			private int spanEndSegment = -1;

			private int spanEndOffset = -1;

			private Object[] currentTable = null;

			private String pendingTableSpec = null;

			private Font[] segmentFonts;

			private Color[] segmentColors;

			public boolean styleActive;

			private int blockStartLine;

			private int blockSplitLine;

			private int nestingDepth = 0;

			private int lineHeight = 0;

			private int nextDescent = 0;

			private int indentX = 0;

			private int rightMargin = 0;

			private int auxValue = 0;

			private double auxRatio = 0.0;

			private final void addSegment(String text, Font font, Color color,
					short code, short subcode, int kind, int[] countdown) {
				synchronized (ComponentLayer.this.lock) {
					ComponentLayer.this.anchorRow = currentTable == null ? ComponentLayer.this
							.getSize().width
							: cellWidth(currentCellId(currentTable));
					if (ComponentLayer.this.anchorRow2 <= 0) {
						ComponentLayer.this.anchorRow2 = ComponentLayer.this
								.getSize().height;
					}
					if (this.lineCount >= this.lineCapacity - 1
							|| segmentCount >= this.segmentCapacity - 1) {
						if (GridPanel.this.flagCe) {
							int newLines = this.lineCapacity;
							int newSegments = this.segmentCapacity;
							if (this.lineCount >= this.lineCapacity - 1) {
								newLines = (newLines + 10) * 3 / 2;
								newSegments = newSegments
										+ (newLines - this.lineCapacity);
							} else {
								newSegments = (newSegments + 10) * 3 / 2;
								newLines += 10;
							}
							growBuffers(newLines, newSegments);
						} else {
							discardLines(this.lineCount / 3);
						}
					}
					if (this.lineCount < this.lineCapacity - 1
							&& segmentCount < this.segmentCapacity - 1) {
						if (text != null) {
							// Strip the position markers and remember where they were
							if (text.contains(GridPanel.delimiter)) {
								delimiterSegment = segmentCount;
								this.delimiterOffset = text
										.indexOf(GridPanel.delimiter);
								text = new StringBuilder(String.valueOf(text
										.substring(0, this.delimiterOffset)))
										.append(text.substring(this.delimiterOffset
												+ GridPanel.delimiter.length()))
										.toString();
							}
							if (text.contains(GridPanel.spanStart)) {
								spanStartSegment = segmentCount;
								spanStartOffset = text.indexOf(GridPanel.spanStart);
								text = new StringBuilder(String.valueOf(text
										.substring(0, spanStartOffset)))
										.append(text.substring(spanStartOffset
												+ GridPanel.spanStart.length()))
										.toString();
								if (delimiterSegment == spanStartSegment
										&& spanStartOffset <= this.delimiterOffset) {
									this.delimiterOffset -= GridPanel.spanStart
											.length();
								}
							}
							if (text.contains(GridPanel.spanEnd)) {
								spanEndSegment = segmentCount;
								this.spanEndOffset = text.indexOf(GridPanel.spanEnd);
								text = new StringBuilder(String.valueOf(text
										.substring(0, this.spanEndOffset)))
										.append(text.substring(this.spanEndOffset
												+ GridPanel.spanEnd.length()))
										.toString();
								if (delimiterSegment == spanEndSegment
										&& this.spanEndOffset <= this.delimiterOffset) {
									this.delimiterOffset -= GridPanel.spanEnd
											.length();
								}
							}
						}
						segmentTexts[segmentCount] = text;
						segmentFonts[segmentCount] = font;
						segmentColors[segmentCount] = color;
						segmentCodes[segmentCount] = code;
						segmentSubcodes[segmentCount] = subcode;
						segmentKinds[segmentCount] = (byte) kind;
						if (font == null) {
							font = GridPanel.this.defaultFont;
						}
						Object[] fontInfo = GridPanel.metricsFor(font);
						FontMetrics fontMetrics = (FontMetrics) fontInfo[0];
						int height = (Integer) fontInfo[1];
						int descent = (Integer) fontInfo[2];
						int width = 0;
						int forceBreak = 0;
						if (color == null) {
							if (text.startsWith(StringTable.get(32453))) {
								this.pendingTableSpec = text;
								forceBreak = 1;
							} else {
								CachedImage image = GridPanel.this.console
										.loadImage(
												GridPanel.split(text, '|', false)[0],
												(Component) ComponentLayer.this);
								if (image != null) {
									Dimension size = GridPanel.this.imageSize(
											image, ComponentLayer.this,
											ComponentLayer.this.anchorRow);
									height = size.height;
									width = size.width;
								}
								descent = this.lineDescents[this.lineCount];
								if (width < 0) {
									width = 0;
								}
							}
						} else if (segmentFonts[segmentCount] == null) {
							if (text != null) {
								height = 0;
								descent = 0;
								try {
									// Numeric layout codes: vertical moves, margins and tab stops
									if (text.startsWith(StringTable.get(19988))) {
										int value = Integer.parseInt(text
												.substring(1));
										if (value >= 9000) {
											int amount = value % 1000;
											if (amount == 0) {
												int maxTop = 0;
												for (int line = this.lineCount; line >= 0; line--) {
													maxTop = Math.max(
															metrics[0][line],
															maxTop);
												}
												metrics[0][this.lineCount] = maxTop;
											} else if (amount >= 500) {
												metrics[0][this.lineCount] += amount - 500;
											} else {
												metrics[0][this.lineCount] -= amount;
											}
										} else if (value >= 8000) {
											int amount = value % 1000;
											metrics[0][this.lineCount] = metrics[0][this.lineCount
													- amount];
										} else if (value < 7000 && value >= 5000) {
											if (value >= 6000) {
												this.lineDescents[this.lineCount] += value % 1000;
											} else {
												rightMargin = value % 1000;
											}
										} else {
											if (value >= 7000) {
												value = indentX + value % 1000;
											}
											if (ComponentLayer.this.anchorRow > 100) {
												value %= ComponentLayer.this.anchorRow - 20;
											} else if (ComponentLayer.this.anchorRow > 0) {
												value %= ComponentLayer.this.anchorRow;
											}
											if (indentX > value) {
												forceBreak = 1;
											}
											indentX = value;
										}
									} else {
										indentX = Integer.parseInt(text)
												* ComponentLayer.this.anchorRow
												/ 100;
										if (indentX < 0) {
											indentX = segmentX[segmentCount]
													- GridPanel.this.padding;
										}
									}
								} catch (Exception e) {
								}
							} else if (segmentX[segmentCount] <= GridPanel.this.padding
									+ indentX) {
								text = "";
							}
						} else if (text == GridPanel.bundleKey) {
							blockStartLine = this.lineCount;
							this.blockSplitLine = -1;
						} else if (text != GridPanel.tagBreak
								&& color != GridPanel.blackColor) {
							if (text != GridPanel.markerStart
									&& text != GridPanel.markerEnd) {
								if (text == GridPanel.tagBackAction) {
									this.blockSplitLine = this.lineCount;
								} else if (text == GridPanel.tagNextAction) {
									if (blockStartLine >= 0
											&& this.blockSplitLine >= blockStartLine) {
										int top = metrics[0][blockStartLine];
										int span = metrics[0][this.lineCount]
												- metrics[5][this.lineCount] - top;
										if (span < 15) {
											for (int line = this.blockSplitLine; line <= this.lineCount; line++) {
												metrics[0][line] += 15 - span;
											}
										}
									}
								} else if (text == GridPanel.CONTROL_KEY) {
									ControlBox control = ComponentLayer.this
											.getControl(GridPanel
													.idFromColor(color));
									if (control != null) {
										height = control.getSize().height;
										width = control.getSize().width;
									}
								} else if (text == GridPanel.tagBox) {
									Embed embed = ComponentLayer.this
											.getEmbed(GridPanel
													.idFromColor(color));
									if (embed != null) {
										height = embed.getDimension().height;
										width = embed.getDimension().width;
									}
								} else if (text == GridPanel.tagButtonLink) {
									Gadgets.Gadget gadget = ComponentLayer.this
											.getGadget(GridPanel
													.idFromColor(color));
									if (gadget != null) {
										height = gadget.getHeight();
										width = gadget.getWidth();
									}
								} else if (text == GridPanel.tagGrid) {
									PageItem item = (PageItem) GridPanel.this.pageCache
											.get(new Integer(GridPanel
													.idFromColor(color)));
									if (item != null) {
										height = item.getHeight();
										width = item.getWidth();
									}
								} else if (text == GridPanel.tagItalicAction) {
									setFlag(this.lineCount, 2, true);
									styleActive = true;
								} else if (text == GridPanel.tagBoldAction) {
									setFlag(this.lineCount, 2, false);
									styleActive = false;
								} else if (text == GridPanel.FOCUS_KEY) {
									int id = GridPanel.idFromColor(color);
									FormField field = ComponentLayer.this
											.getFormField(id);
									height = field.getSize().height;
									width = field.getSize().width;
									if (GridPanel.this.focusIndex == -1) {
										requestFieldFocus(id);
									}
								} else if (text == GridPanel.WIDGET_KEY) {
									int id = GridPanel.idFromColor(color);
									WidgetBox widget = ComponentLayer.this
											.getWidget(id);
									height = widget.getHeight();
									width = widget.getWidth();
								} else if (text == GridPanel.ACTION_KEY) {
									height = 13;
									width = 18;
								} else if (text != GridPanel.tagDivider
										&& text != GridPanel.tagImageLink
										&& text != GridPanel.tagWeatherA
										&& text != GridPanel.tagSpacer) {
									if (text != GridPanel.closeTag
											&& text != GridPanel.openTag
											&& text != GridPanel.tagHelpAction) {
										if (text == GridPanel.tagCounter) {
											countdown[0] = GridPanel
													.idFromColor(color);
										} else if (text != null
												&& text.length() > 0) {
											if (text.charAt(0) == '\u657a') {
												width = fontMetrics
														.stringWidth(GridPanel
																.splitStyled(text)[0]);
											} else {
												width = fontMetrics
														.stringWidth(text);
											}
										} else if (segmentCount == delimiterSegment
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
											: text == GridPanel.tagWeatherA ? 1
													: text == GridPanel.tagSpacer ? 2
															: 0;
									this.lineAlignments[this.lineCount] = (byte) align;
									this.alignment = (byte) align;
								}
							} else {
								nestingDepth--;
							}
						} else {
							setFlag(this.lineCount, 1, true);
							nestingDepth++;
						}
						int endsLine = text != null && forceBreak == 0 ? 0 : 1;
						if (endsLine == 0
								&& (width <= 0
										|| segmentX[segmentCount] + width <= ComponentLayer.this.anchorRow
												- rightMargin
										|| segmentX[segmentCount] <= GridPanel.this.padding
												+ indentX
										|| isFlagSet(segmentCount, 2)
										&& --countdown[0] <= 0)) {
							// The segment stays on the current line
							if (height > lineHeight) {
								metrics[0][this.lineCount] += height - lineHeight;
								metrics[5][this.lineCount] = height;
								lineHeight = height;
								this.lineDescents[this.lineCount] = descent;
							}
							if (segmentX[segmentCount] < indentX) {
								segmentX[segmentCount] = indentX
										+ GridPanel.this.padding;
							}
							segmentX[segmentCount + 1] = segmentX[segmentCount]
									+ width;
							metrics[2][this.lineCount] = segmentX[segmentCount + 1];
							segmentCount++;
						} else {
							// The segment starts a new line
							lineHeight = height;
							nextDescent = descent;
							if (text == null) {
								if (segmentCount > 0
										&& segmentTexts[segmentCount - 1] != null) {
									lineHeight = 0;
									nextDescent = 0;
								} else {
									int previous = metrics[5][this.lineCount];
									if (height > previous) {
										metrics[0][this.lineCount] += height
												- previous;
										metrics[5][this.lineCount] = height;
									}
								}
							}
							this.lineDescents[this.lineCount + 1] = nextDescent;
							segmentX[segmentCount] = GridPanel.this.padding
									+ indentX;
							segmentX[segmentCount + 1] = GridPanel.this.padding
									+ indentX + width;
							metrics[0][this.lineCount + 1] = metrics[0][this.lineCount]
									+ lineHeight;
							metrics[5][this.lineCount + 1] = lineHeight;
							metrics[1][this.lineCount + 1] = segmentCount;
							metrics[6][this.lineCount + 1] = (nestingDepth > 0 ? 1
									: 0)
									+ (styleActive ? 2 : 0);
							metrics[2][this.lineCount + 1] = segmentX[segmentCount + 1];
							metrics[3][this.lineCount] = GridPanel.this.lastIndex;
							metrics[3][this.lineCount + 1] = 0;
							metrics[4][this.lineCount] = currentCellId(currentTable);
							if (this.alignment == 3) {
								this.lineAlignments[this.lineCount] = text == null ? (byte) 0
										: (byte) 3;
								this.lineAlignments[this.lineCount + 1] = 0;
							} else {
								this.lineAlignments[this.lineCount + 1] = this.alignment;
							}
							if (endsLine != 0 || isFlagSet(segmentCount, 2)
									&& countdown[0] <= 0) {
								GridPanel.this.extraFlags = 0;
							}
							segmentCount++;
							this.lineCount++;
						}
						if (text == GridPanel.closeTag) {
							nextCell(currentTable);
						} else if (text == GridPanel.openTag) {
							startRow(currentTable);
						} else if (text == GridPanel.tagHelpAction) {
							startRow(currentTable);
							currentTable = null;
						} else if (this.pendingTableSpec != null) {
							currentTable = createTable(this.pendingTableSpec,
									this.lineCount);
							startRow(currentTable);
							this.pendingTableSpec = null;
						}
						if (!ComponentLayer.this.locked) {
							// Wrap text that runs past the available width
							String rest = null;
							if (width > 0
									&& segmentX[segmentCount - 1] + width > ComponentLayer.this.anchorRow
									&& color != null) {
								if (width <= 0) {
									width = 1;
								}
								if (text.length() > 0
										&& text.charAt(0) == '\u657a') {
									String[] parts = GridPanel.splitStyled(text);
									int cut = parts[0].length()
											* ComponentLayer.this.anchorRow
											/ (width + segmentX[segmentCount - 1]);
									if (cut < 4) {
										cut = parts[0].length();
									}
									segmentTexts[segmentCount - 1] = new StringBuilder(
											"\u657a")
											.append(GridPanel.stylePrefix(text
													.substring(1)))
											.append(parts[0].substring(0, cut))
											.append('\u657a').append(parts[1])
											.toString();
									rest = new StringBuilder("\u657a")
											.append(GridPanel.stylePrefix(text
													.substring(1)))
											.append(parts[0].substring(cut))
											.append('\u657a').append(parts[1])
											.toString();
								} else {
									int cut = text.length()
											* ComponentLayer.this.anchorRow
											/ (width + segmentX[segmentCount - 1]);
									if (cut < 4) {
										cut = text.length();
									}
									segmentTexts[segmentCount - 1] = text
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
				extendBottom(table, lineCount);
				markRowTop(table);
				centerRowCells(table, lineCount);
				metrics[0][lineCount] = getRowTop(table);
				metrics[5][lineCount] = 0;
				lineDescents[lineCount] = 0;
				lineHeight = 0;
				setTableBottom(table, getRowTop(table));
				setColumn(table, 0);
				setStartLine(table, lineCount - 1);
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
				return (String[]) cellInfo(cell)[3];
			}

			private final boolean hasCellFlag(int cell, int flag) {
				if ((((Integer) cellInfo(cell)[2]).intValue() & flag) != 0) {
					return true;
				}
				return false;
			}

			private final void nextCell(Object[] table) {
				if (table == null) {
					return;
				}
				extendBottom(table, lineCount);
				setColumn(table, getColumn(table) + 1);
				metrics[0][lineCount] = getRowTop(table);
				metrics[5][lineCount] = 0;
				lineDescents[lineCount] = 0;
				lineHeight = 0;
			}

			// Parses a table spec and shares the available width among its columns
			private final Object[] createTable(String spec, int startLine) {
				String[] fields = AppletHost.split(spec, '|');
				int columns = fields.length - 1;
				if (fields[columns].endsWith(StringTable.get(32722))) {
					fields[columns] = fields[columns].substring(0,
							fields[columns].lastIndexOf(StringTable.get(32722)));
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
							if (option.equals(StringTable.get(-32312))) {
								cellFlags[column] ^= 1;
							} else if (option.equals(StringTable.get(-32305))) {
								cellFlags[column] ^= 2;
							} else if (option.startsWith(StringTable.get(-32298))) {
								minWidths[column] = Integer.parseInt(option
										.substring(3));
							} else {
								if (option.startsWith(StringTable.get(-32294))) {
									String[] styles = AppletHost.split(option
											.substring(StringTable.get(-32294)
													.length()), ';');
									for (int style = 0; style < styles.length; style++) {
										styles[style] = new StringBuilder(
												StringTable.get(1174)).append(
												styles[style]).toString();
									}
									cellStyles[column] = styles;
									continue;
								}
								if (option.startsWith(StringTable.get(-32287))) {
									maxWidths[column] = Integer.parseInt(option
											.substring(3));
								} else if (option.startsWith(StringTable.get(1936))) {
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
									.get(-32283)).append(option)
									.append(StringTable.get(6668)).toString());
						}
					}
				}
				int[] widths = new int[columns];
				int free = ComponentLayer.this.colStart;
				int previousFree = ComponentLayer.this.colStart + 1;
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
					table[column] = new Integer(registerCell(x, widths[column],
							cellFlags[column], cellStyles[column]));
					x += widths[column];
				}
				setStartLine(table, startLine);
				setTableBottom(table, 0);
				markRowTop(table);
				setColumn(table, 0);
				metrics[0][lineCount] -= metrics[5][lineCount];
				metrics[5][lineCount] = 0;
				this.lineDescents[lineCount] = 0;
				lineHeight = 0;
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
				int top = metrics[0][lineCount] - metrics[5][lineCount];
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
		}

	}

}
