import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GridPanel extends Panel implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, SetListener, PropertyChangeListener
{
	private static final Object sentinelKey = StringTable
			.lookup(-32680);
	public ScrollBarHandle model = null;
	public Renderer canvas = null;
	private CachedImage currentElement = null;
	private FireEffect helper;
	private CachedImage hoverItem = null;
	private CachedImage focusItem = null;
	private String currentUrl = null;
	private String lastText = null;
	private boolean dirty2 = false;
	private Rectangle bounds = null;
	private Rectangle clipBounds = null;
	private boolean armed2 = false;
	private boolean pending = false;
	public Color highlightColor2 = null;
	private Color textColor;
	private int baseX;
	private int baseY;
	private Color shadowColor = this.themeColor;
	public Color highlightColor = null;
	public String homePage = StringTable.lookup(11256); // color spec used for the "RR" code
	public String fillLabel = StringTable.lookup(11258); // color spec used for the "GG" code
	public String aboutPage = StringTable.lookup(11260); // color spec used for the "BB" code
	private static final String tagBreak = generateKey();
	private static final String markerStart = generateKey();
	private static final Color blackColor = new Color(0, 0, 0);
	private static final String markerEnd = generateKey();
	private static final String tagImageLink = generateKey();
	private static final String tagWeatherA = generateKey();
	private static final String tagSpacer = generateKey();
	private static final String tagDivider = generateKey();
	private static final String ACTION_KEY = generateKey();
	private static final String FOCUS_KEY = generateKey();
	private static final String CONTROL_KEY = generateKey();
	public static final String WIDGET_KEY = generateKey();
	private static final String tagBox = generateKey();
	private static final String tagButtonLink = generateKey();
	private static final String tagGrid = generateKey();
	private static final String tagHelpAction = generateKey();
	private static final String bundleKey = generateKey();
	private static final String tagBackAction = generateKey();
	private static final String tagNextAction = generateKey();
	private static final String colorMarker = generateKey();
	private static final String tagClose = generateKey();
	private static final String openTag = generateKey();
	private static final String closeTag = generateKey();
	private static final String tagEmpty = generateKey();
	private static final String tagBoldAction = generateKey();
	private static final String tagItalicAction = generateKey();
	private static final String quarterScaleTag = generateKey();
	private static final String halfScaleTag = generateKey();
	private static final String tagHighBar = generateKey();
	private static final String tagFullBar = generateKey();
	private static final String tagImage = generateKey();
	public static final String tagEnd =
			generateKey();
	public static final String tagCounter =
			generateKey();
	private Console console = null;
	private ManagedView contextRef;
	private Object lock = new Object(); // synchronization object
	private boolean layoutDirty = false;
	private Hashtable pageCache = new Hashtable(); // hotspot actions by key
	private boolean disabled;
	private boolean extraPadding = false;
	private boolean scrollEnabled = true;
	private boolean centered = false;
	private int hintFlags;
	private int extraFlags;
	public static final Font defaultFont2 = new Font(StringTable
			.lookup(17152), Font.PLAIN, 1);
	private Color baseColor;
	public int fontSize; // default font size
	private short defaultStyle;
	private Vector deferred; // queued render requests
	private boolean queuing;
	private StringLocalizer model2;
	private BlockRenderer decor;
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
			canvas.reset();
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
				String text = replaceWord(replaceAll(replaceAll(replaceAll(markup,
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
									canvas.addSpan(convertText(buffer.toString()),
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
									canvas.addSpan(convertText(buffer.toString()),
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
											canvas.addSegment(StringTable.lookup(32010), null, baseColor, state);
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
													canvas.addSegment(StringTable.lookup(32729),
															createFont(fontName, 0, 0, fontSize), baseColor, state);
													break;

												case '-':
													canvas.addSegment(null, null, color, state);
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
															if (disabled && extended)
																break;
															styleTagOpen = value != 0;
															canvas.addSegment(token, null, color, state);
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
																String[] parts = splitEscaped(tag, '|', false);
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
																canvas.addSpan(link, defaultFont2, null, canvas.defaultSpacing(), state);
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
																	Console.logWarning(StringTable.lookup(32041) + tag
																			+ StringTable.lookup(1894) + exception);
																}
															}
															else if (lower.equals(StringTable.lookup(28242)))
															{
																canvas.addSegment(tagImageLink, defaultFont2, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(28250)))
															{
																canvas.addSegment(tagWeatherA, defaultFont2, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32000)))
															{
																canvas.addSegment(tagSpacer, defaultFont2, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32074)))
															{
																canvas.addSegment(tagDivider, defaultFont2, Color.black, state);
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
																	addWidget(name, action, image, hoverImage, x, y,
																			width, height, offsetX, offsetY, caption,
																			captionFont, foreground, background, textStyle,
																			textSize, border);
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
																		: (int) styleKey;
																defaultStyle = styleKey;
																canvas.defineStyle(key, styleKey, namedtable.table);
																canvas.addSegment(ACTION_KEY, defaultFont2, colorFromRgb(key), state);
																if (activate)
																	canvas.styles.select(key, styleKey, true);
															}
															else if (lower.startsWith(StringTable.lookup(32129)))
															{
																NamedTable namedtable = parseTable(
																		tag.substring(StringTable.lookup(32129).length()), false, 2);
																String keyText = namedtable.parts[0];
																String label = "";
																if (namedtable.parts.length > 1)
																	label = decodeEntities(namedtable.parts[1]);
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) nextFreeKey();
																canvas.defineLabel(key, label, size, namedtable.table, color);
																canvas.addSegment(FOCUS_KEY, createFont(fontName, bold, italic, size),
																		colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32141)))
															{
																NamedTable namedtable = parseTable(tag.substring(
																		StringTable.lookup(32141).length(), tag.length() - 1), true, 2);
																int listType = Integer.parseInt(decodeEntities(namedtable.parts[0]));
																String keyText = namedtable.parts[1];
																PopupList popuplist = PopupList.create(listType, namedtable.table, this,
																		createFont(fontName, bold, italic, size));
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.itemMap.put(new Integer(key), popuplist);
																canvas.addSegment(WIDGET_KEY, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32150)))
															{
																NamedTable namedtable = parseTable(
																		tag.substring(StringTable.lookup(32150).length()), true, 2);
																String label = decodeEntities(namedtable.parts[0]);
																String keyText = namedtable.parts[1];
																int key = keyText.length() > 0 ? Integer.parseInt(keyText)
																		: (int) nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.defineField(key, label, font, namedtable.table);
																canvas.addSegment(CONTROL_KEY, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32159)))
															{
																String spec = tag.substring(StringTable.lookup(32159).length());
																Hashtable properties = Console.parseProperties(StringTable.lookup(2510)
																		+ spec + StringTable.lookup(2510));
																Integer integer = (Integer) properties.get(StringTable.lookup(24608));
																int key = integer != null && integer.intValue() > 0
																		? integer.intValue() : (int) nextFreeKey();
																Font font = createFont(fontName, bold, italic, size);
																canvas.defineGauge(key, font, properties);
																canvas.addSegment(tagBox, font, colorFromRgb(key), state);
															}
															else if (lower.startsWith(StringTable.lookup(32168)))
															{
																String spec = tag.substring(StringTable.lookup(32168).length());
																Hashtable params = Console.parseKeyValueMap(StringTable.lookup(10239)
																		+ spec + StringTable.lookup(10239), '|', '=');
																Font font = createFont(fontName, bold, italic, size);
																ScrollingText scrollingtext = new ScrollingText(console, canvas, font, color,
																		resolveBool((hintFlags & 1) != 0));
																scrollingtext.load(params);
																ScrollingText.Segment[] segments = scrollingtext.createSegments();
																for (int index = 0; index < segments.length; index++)
																{
																	short key = nextFreeKey();
																	canvas.itemMap.put(new Integer(key), segments[index]);
																	canvas.addSegment(tagButtonLink, font, colorFromRgb(key), state);
																}
															}
															else if (lower.startsWith(StringTable.lookup(32180)))
															{
																String arg = lower.substring(StringTable.lookup(32180).length());
																Color barColor = color;
																int percent = Console.parseIntOrDefault(arg, -1);
																String marker;
																if (percent < 0)
																{
																	marker = tagImage;
																	short key = allocKey(arg);
																	EmptyItem item = new EmptyItem();
																	canvas.itemMap.put((int) key, item);
																	barColor = colorFromRgb(key);
																}
																else if (percent <= 25)
																	marker = quarterScaleTag;
																else if (percent <= 50)
																	marker = halfScaleTag;
																else if (percent <= 75)
																	marker = tagHighBar;
																else
																	marker = tagFullBar;
																canvas.addSegment(marker, defaultFont2, barColor, state);
															}
															else if (lower.startsWith(StringTable.lookup(32196)))
															{
																fontName = lower.substring(StringTable.lookup(32196).length());
															}
															else if (lower.startsWith(StringTable.lookup(32203)))
															{
																if (lower.substring(StringTable.lookup(32203).length())
																		.startsWith(StringTable.lookup(18615)))
																	canvas.addSegment(tagItalicAction, defaultFont2, color, state);
																else
																	canvas.addSegment(tagBoldAction, defaultFont2, color, state);
															}
															else if (lower.startsWith(StringTable.lookup(32224)))
															{
																try
																{
																	BlockRenderer blockrenderer = BlockRenderer.parse(tag
																			.substring(StringTable.lookup(32224).length()));
																	setBlock(new BoundsPainter(blockrenderer, null, canvas));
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
																	setBlock(BlockRenderer.parse(tag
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
																	Hashtable params = Console.parseKeyValueMap(spec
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
																		canvas.addSegment(tagGrid, defaultFont2, colorFromRgb(action.key()), state);
																	}
																}
																catch (Exception exception)
																{
																	exception.printStackTrace();
																}
															}
															else if (lower.startsWith(StringTable.lookup(32305)))
															{
																canvas.addSegment(tagBreak, defaultFont2, color, state);
															}
															else if (lower.startsWith(StringTable.lookup(32321)))
															{
																canvas.addSegment(markerStart, defaultFont2, color, state);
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
																canvas.addSegment(tag.substring(StringTable.lookup(32364).length()),
																		defaultFont2, blackColor, state);
															}
															else if (lower.startsWith(StringTable.lookup(32380)))
															{
																canvas.addSegment(markerEnd, defaultFont2, color, state);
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
																canvas.addSegment(tagEmpty, defaultFont2, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32425)))
															{
																canvas.addSegment(bundleKey, defaultFont2, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32433)))
															{
																canvas.addSegment(tagBackAction, defaultFont2, Color.black, state);
															}
															else if (lower.equals(StringTable.lookup(32442)))
															{
																canvas.addSegment(tagNextAction, defaultFont2, Color.black, state);
															}
															else if (lower.startsWith(StringTable.lookup(32453)))
															{
																canvas.addSegment(lower, null, null, state);
															}
															else if (lower.equals(StringTable.lookup(32460)))
															{
																canvas.addSegment(tagHelpAction, defaultFont2, Color.black, state);
															}
															else if (lower.startsWith(StringTable.lookup(32471)))
															{
																canvas.addSegment(closeTag, defaultFont2, Color.black, state);
															}
															else if (lower.startsWith(StringTable.lookup(32476)))
															{
																canvas.addSegment(openTag, defaultFont2, Color.black, state);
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
																canvas.addSegment(tagEnd, null, null, state);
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
																canvas.addSegment(tagCounter, createFont(fontName, bold, italic, size),
																		colorFromRgb(count), state);
															}
															else if (lower.equals(StringTable.lookup(32682)))
															{
																canvas.addSegment(colorMarker, null, color, state);
															}
															else if (lower.equals(sentinelKey))
															{
																canvas.addSegment(tagClose, null, null, state);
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
																	String[] parts = splitEscaped(tag, '|', true);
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
																		remaining = splitEscaped(remaining[1], '|', true);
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
																	short spacing = canvas.defaultSpacing();
																	String[] words = new String[2];
																	words[1] = parts[0];
																	while (words[1] != null)
																	{
																		words = splitEscaped(words[1], ' ', true);
																		words[0] = decodeEntities(words[0]);
																		canvas.addSpan("\u657A" + prefix + convertText(words[0])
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
														color = colorByCode(code == 'R' ? homePage
																: code == 'G' ? fillLabel
																: code == 'B' ? aboutPage : String.valueOf(code));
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
									canvas.addSpan(convertText(buffer.toString()),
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
									canvas.addSegment(StringTable.lookup(2299),
											createFont(fontName, bold, italic, size), color, state);
									buffer = new StringBuffer(20);
								}
								buffer.append(ch);
								break;
							}
						}
					}

					if (buffer.length() > 0)
						canvas.addSpan(convertText(buffer.toString()),
								createFont(fontName, bold, italic, size), color, (short) 0, state);
					if (styleTagOpen)
						canvas.addSegment(StringTable.lookup(32010), null,
								baseColor, state);
					if (flushAfter)
						flushLine();
				}
				catch (Exception exception)
				{
					Console.logWarning(StringTable.lookup(32739) + exception);
					exception.printStackTrace();
				}
			}
			canvas.finishRender(finishFlag);
			queuing = false;
			canvas.repaint();
		}
	}
}
