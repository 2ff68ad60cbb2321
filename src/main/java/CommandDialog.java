/*
 * Builds a window around a markup display (`display`), an optional preview strip, an input line, a
 * user list with an optional second list, a row of control buttons and a choice selector, and
 * routes user actions to the client through `client.sendInput`. Typed lines pass through
 * `handleInput`, which drops repeats, runs local toggle commands, prefixes the names selected in
 * the list, records history and sends the result. Incoming text is shaped by `submit`, which
 * splits off a leading part, marks the user's own name and listener words, and hands the markup to
 * the display. Other members manage a log detail panel, themed node buttons with progress meters,
 * a bounded node cache and an 8-byte image read as a timestamp. `dispose` drains registered
 * listeners and handlers and reports the window geometry back to the client.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

public class CommandDialog extends BaseFrame implements ActionListener, ImageConsumer, ManagedView, PanelHost, ComponentHolder
{
	/**
	 * `display` is built in every constructor call; `preview` exists only when `hasPreview` was
	 * true, so code that touches it, such as `fitWidth`, checks for null.
	 */
	public GridPanel display, preview;
	/**
	 * Replaced through `setInputField`, which first removes the previous component from
	 * `contentPanel`; its editable state doubles as the gate for sending and inserting text.
	 */
	private TextFieldAccess input;
	/**
	 * Slot 0 is the user list made by the constructor; slot 1 exists only between
	 * `addSecondaryList` and `removeSecondaryList` and is null otherwise.
	 */
	public ListPanel[] lists = new ListPanel[2];
	public volatile Choice choice;
	public TextButton choiceButton, okButton, historyButton, cancelButton, backButton, titleButton;
	public Font smallFont = new Font(StringTable.lookup(1053), Font.PLAIN, 12);
	public Font boldFont = new Font(StringTable.lookup(1053), Font.BOLD, 12);
	public Font largeFont = new Font(StringTable.lookup(1053), Font.PLAIN, 16);
	/**
	 * Flipped by typed commands in `handleInput`; `sendStatus` reads `quietMode` and `verboseMode`
	 * for level 0 and `traceMode` and `logMode` for any other level.
	 */
	public boolean quietMode = false, verboseMode = false, traceMode = false, logMode = false;
	/**
	 * Turning either toggle on or off clears the other, so at most one of them is true at a time.
	 */
	public boolean filterToggle = false, alternateToggle = false;
	public static String defaultTitle = StringTable.lookup(11722);
	/**
	 * Filled by `setEmbedded` from the client's nick; `shortName` is at most four characters and
	 * both feed `replaceWord` in `submit`, so `submit` expects `setEmbedded` to have run first.
	 */
	public String shortName, lowerName;
	public boolean dismissed = false;
	private boolean embedded = false;
	public boolean interactive = true;
	public AppletHost client;
	public String name;
	/**
	 * Lowercased copy of the last line sent, used to drop immediate repeats; `actionPerformed`
	 * clears it after 15 seconds without a list command.
	 */
	private String lastInput = "";
	/**
	 * Parallel vectors of entered lines and their entry times; the last slot is always a blank
	 * editing entry with time -1, which `addToHistory` overwrites and `handleEvent` uses as the
	 * current line.
	 */
	Vector history = new Vector(), historyTimes = new Vector();
	/**
	 * Eleven slots, all empty strings after `initHistory`; `moveToRecent` keeps the newest command
	 * at index 0 and Tab cycles through them.
	 */
	private Vector recentCommands = new Vector(11);
	/**
	 * -1 means no recent command is selected; Tab handling moves it around the range -1 to 10.
	 */
	private int recentIndex = -1;
	/**
	 * 1 points at the blank current line at the end of `history`; each Up arrow raises it by one
	 * toward older entries.
	 */
	int historyPos = 1;
	String pendingText = "";
	/**
	 * `submit` repaints the secondary button and preview only when `editCount` has reached
	 * `editThreshold`, and the threshold then doubles: calls 2, 3, 5, 9, 17 and so on trigger it,
	 * and counting stops at `maxEdits`.
	 */
	private int editCount = 0, editThreshold = 1;
	private final int maxEdits = 65536;
	public String prefix = StringTable.lookup(11256);
	public String suffix = StringTable.lookup(11258);
	public String header = StringTable.lookup(11260);
	public long startTime = 0;
	/**
	 * The vectors last passed to `showNodes`, kept so `loadButtonTheme` can rebuild the buttons
	 * with a new colour scheme.
	 */
	private Vector nodes = null, extraNodes = null;
	/**
	 * `nodeCache` maps keys to trees while `nodeKeys` keeps the insertion order that `cacheNode`
	 * uses to evict entries once there are more than 200.
	 */
	private Hashtable nodeCache = new Hashtable();
	private Vector nodeKeys = new Vector();
	public final MessageOverlay eventHandler;
	private ValueResolver plugin;
	private StringResolver filter;
	/**
	 * Throttle clocks: `sendStatus` acts at most once per 5 seconds, buttons at most once per 2
	 * seconds, and list commands reset `lastInput` after 15 seconds idle.
	 */
	private long lastStatusTime = -1, lastActionTime = 0, lastCommandTime = -1;
	/**
	 * Indexed by kind and passed as a pair to the `AppletHost` history helpers; the third slot is
	 * null in both arrays.
	 */
	private Vector[] commandsByKind = { new Vector(), new Vector(), null, new Vector() };
	private Vector[] historyByKind = { new Vector(), new Vector(), null, new Vector() };
	boolean ready = false;
	/**
	 * Set again on each key release and cleared once the client consumes a key action, so
	 * `client.dispatchKeyEvent` gets at most one handled key per press-and-release.
	 */
	private boolean keyPending = true;
	/**
	 * Lines longer than this, after trimming, are refused by `handleInput` and put back into the
	 * input field.
	 */
	private int maxInputLength = 4096;
	/**
	 * Position and size are packed as `x + (y << 16)`; for example x=100, y=50 gives 100 + 3276800
	 * = 3276900, which `dispose` compares with the current geometry.
	 */
	public int savedPosition = -1;
	private int savedSize = -1, savedDisplay = -1;
	private Panel topPanel, embeddedPanel, contentPanel, listPanel, detailHolder;
	private BorderPanel colorPanel;
	private Panel bottomPanel;
	public Panel choicePanel;
	public Container buttonRow;
	public Panel listRow;
	public Panel controlPanel;
	public Panel controlButtons;
	public String initialName;
	private ConstraintLayout listLayout;
	/**
	 * When present this `LogPanel` sits at index 0 of `detailHolder`, ahead of `display`.
	 */
	private LogPanel detailView;
	/**
	 * Created on demand by `showNodes`, `loadTheme` and `loadButtonTheme`; `resetView` sets it
	 * back to null.
	 */
	private ColorTheme palette;
	private Panel secondaryPanel;
	public Button secondaryButton;
	public boolean readOnly = false;
	/**
	 * Plain listeners are appended here, while `MessageHandler`s are keyed by name; `flushPending`
	 * empties both collections.
	 */
	private Vector registeredListeners = new Vector();
	private Hashtable messageHandlers = new Hashtable();
	/**
	 * `showResult` sets this to false and `enableInput` sets it back to true; `dispose` reports
	 * real geometry only while it is true.
	 */
	public boolean savePosition = true;
	public ImageProducer imageProducer;
	/**
	 * Filled by the `ImageConsumer` callbacks, one byte per pixel in rows of `bufferWidth`.
	 */
	private byte[] pixelBuffer;
	private int bufferWidth = -1;
	/**
	 * Meter buttons built by the previous `showNodes` call; any that the next call does not reuse
	 * have their progress reset.
	 */
	private Vector lastNodes;
	private boolean shown;
	
	/**
	 * Stores the three labels both here and on the display; the display background is chosen from
	 * the first label.
	 */
	public void completeWith(String p, String s, String a)
	{
		prefix = p;
		suffix = s;
		header = a;
		display.firstLabel = p;
		display.secondLabel = s;
		display.thirdLabel = a;
		display.background = GridPanel.colorByCode(p);
	}
	
	/**
	 * Walks left from `i` while characters are letters or digits and returns the index of the
	 * first other character, or -1 if none is found. For example, with "ab cd" and i=4 it passes
	 * 'd' and 'c' and returns 2. If `i` is at or past the end it returns -1 at once.
	 */
	public static int findTokenStart(String s, int i)
	{
		if (i >= s.length()) return -1;
		char nextChar;
		for (; i >= 0; i--) if (Character.isLetter(nextChar = s.charAt(i)) || Character.isDigit(nextChar)) continue;
		else break;
		return i;
	}
	
	/**
	 * Case-insensitive completion of `prefix` against `options`. An empty prefix or no match
	 * returns the input unchanged. A single match returns that option in its own case followed by
	 * a space. Several matches shrink to their shared lowercase prefix: "jo" with "John" and
	 * "Joanna" becomes "John ", then is cut back to "jo".
	 */
	public static String completePrefix(String prefix, String[] options)
	{
		if (prefix.length() <= 0) return prefix;
		boolean first = true;
		String cap = prefix;
		// Only the comparison copy is lowercased, so `cap` still holds the caller's text when
		// nothing matches.
		prefix = prefix.toLowerCase();
		for (int i = 0; i < options.length; i++)
			if (options[i].toLowerCase().startsWith(prefix))
			{
				String s = options[i];
				if (!first)
				{
					cap = cap.toLowerCase();
					s = s.toLowerCase();
					int len = cap.length(), slen = s.length();
					// Both strings are cut to the shorter length, then shortened together one
					// character at a time until they agree.
					if (len > slen) cap = cap.substring(0, len = slen);
					else s = s.substring(0, len);
					while (!s.equals(cap))
					{
						s = s.substring(0, --len);
						cap = cap.substring(0, len);
					}
				}
				else
				{
					cap = new StringBuilder(String.valueOf(s)).append(' ').toString();
					first = false;
				}
			}
		return cap;
	}
	
	private static int indexOfUnquoted(String s, String find, int start)
	{
		int i;
		// Skips each hit that `GridPanel.isEscaped` reports as escaped and returns the first
		// unescaped one at or after `start`, or -1.
		for (i = s.indexOf(find, start); i >= 0 && GridPanel.isEscaped(s, i); i = s.indexOf(find, i + 1));
		return i;
	}
	
	private static int[] findBracketSpan(String s, int pos)
	{
		int i, len;
		// Scans unescaped opening markers from left to right, resuming after the end of each span.
		// The span ends at the next closing marker or the next opening marker, whichever comes
		// first, or at the end of the text. The result is `{start, end}` of the span whose range,
		// ends included, covers `pos`; it is null when `pos` falls before the next span or outside
		// all of them.
		for (i = indexOfUnquoted(s, StringTable.lookup(7437), 0); i >= 0; i = indexOfUnquoted(s, StringTable.lookup(7437), len + 1))
		{
			if (pos < i) return null;
			int j = indexOfUnquoted(s, StringTable.lookup(6666), i + 1);
			int k = indexOfUnquoted(s, StringTable.lookup(7437), i + 1);
			len = s.length();
			if (j >= 0) len = j;
			if (k >= 0 && k < len) len = k;
			if (i <= pos && len >= pos) return new int[] { i, len };
		}
		return null;
	}
	
	/**
	 * Removes every character covered by a marker span, turns '#' into a space, drops '_', and
	 * then normalises the spacing through `GridPanel`.
	 */
	public static String stripMarkup(String s)
	{
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
			if (findBracketSpan(s, i) == null)
			{
				char ch = s.charAt(i);
				if (ch == '#') ch = ' ';
				if (ch != '_') buf.append(ch);
			}
		return GridPanel.normalizeSpaces(buf.toString());
	}
	
	public String getDialogName()
	{
		return name;
	}
	
	/**
	 * True only for ']' or an ASCII capital letter at `pos`; positions outside the string give
	 * false.
	 */
	private final boolean isTagStart(String s, int pos)
	{
		if (pos < 0 || pos >= s.length()) return false;
		char chk = s.charAt(pos);
		if (chk == ']' || chk >= 'A' && chk <= 'Z') return true;
		return false;
	}
	
	/**
	 * Looks left from `i` to decide whether the position follows an open '_' code mark. Separators
	 * are skipped, an unescaped '_' answers true, and any other character or the start of the
	 * string answers false. '§' and '°' are resolved through their marker span.
	 */
	private final boolean isInsideCode(String s, int i)
	{
		for (; i-- > 0;)
		{
			boolean esc = GridPanel.isEscaped(s, i);
			switch (s.charAt(i))
			{
			case ' ':
			case ',':
			case ':':
			case '.':
				// When the separator is escaped, the loop steps one further character left as
				// well.
				if (esc) i--;
				break;
			case '\u00A7':
			case '\u00B0':
				if (esc) return false;
				// Reached for '§' and '°'. It answers false when the character is escaped or not
				// inside a span, and true when a tag start precedes it. It answers false when the
				// span holds its own 6670 marker; otherwise it jumps to the span start and keeps
				// scanning.
				int span[] = findBracketSpan(s, i);
				if (span == null) return false;
				if (isTagStart(s, i - 1)) return true;
				int j = indexOfUnquoted(s, StringTable.lookup(6670), span[0]);
				if (j >= 0 && j < span[1]) return false;
				i = span[0];
				break;
			case '_':
				if (esc) break;
				return true;
			default:
				return false;
			}
		}
		return false;
	}
	
	public void sendStatus(int level, String html)
	{
		long time = System.currentTimeMillis();
		// The timestamp advances only when a notice actually fires, so with calls at t, t+3000 and
		// t+6000 only the first and third act. With neither mode set, nothing happens and the
		// clock stays put.
		if (lastStatusTime < time - 5000)
		{
			boolean silent = level == 0 ? quietMode : traceMode;
			boolean flash = level == 0 ? verboseMode : logMode;
			int msg = level == 0 ? 17 : 20;
			if (silent)
			{
				try
				{
					lastStatusTime = time;
					AppletHost.log(StringTable.lookup(11703));
					// A failure to play the sound is only logged, and the 5-second window has
					// already started.
					client.playSound(defaultTitle);
				}
				catch (Exception ex)
				{
					AppletHost.log(ex.toString());
				}
			}
			else if (flash)
			{
				lastStatusTime = time;
				AppletHost.log(StringTable.lookup(11709));
				// The message is the client label (17 for level 0, 20 otherwise) with its
				// placeholder replaced by `html`.
				client.sendMessage(name, GridPanel.replaceAll(client.getLabelText(msg), StringTable.lookup(3666), html));
			}
		}
	}
	
	public void sendText(String msg)
	{
		// Renders a local line in plain mode with no frame, since `variety` and `header` are
		// empty.
		submit(msg, "", "", false, true, false);
	}
	
	public void submit(String html, String variety, String header, boolean tightMode, boolean plainMode, boolean submitted)
	{
		// Widening happens before rendering so a wide preview is not clipped.
		fitWidth();
		// `editCount++` runs only while below `maxEdits`, because `&&` stops evaluation early.
		if (editCount < maxEdits && editCount++ >= editThreshold)
		{
			if (secondaryButton != null)
			{
				secondaryButton.setLabel(secondaryButton.getLabel());
				secondaryButton.repaint();
			}
			if (preview != null) preview.repaint();
			editThreshold <<= 1;
		}
		String topic = StringTable.lookup(11591), bottom = StringTable.lookup(11591);
		// Any exception while choosing the labels leaves the default values in place.
		try
		{
			if (tightMode) topic = prefix;
			if (html.startsWith(StringTable.lookup(11593)))
			{
				bottom = this.header;
				topic = this.header;
			}
			if (html.startsWith(StringTable.lookup(6670)))
			{
				bottom = this.header;
				topic = this.header;
			}
		}
		catch (Exception e)
		{
		}
		String comment = "";
		int firstComma = html.indexOf(StringTable.lookup(1966));
		// Advances to later commas while the text from the previous comma up to the current one
		// contains the 11597 marker, for at most 100 steps. This leaves `firstComma` at the first
		// comma whose preceding segment lacks that marker, or -1.
		for (int i = 0, e = 100; firstComma > -1 && html.substring(i, firstComma).contains(StringTable.lookup(11597)) && e-- > 0; i = firstComma, firstComma = html.indexOf(StringTable.lookup(1966), firstComma + 1))
			;
		// Text starting with the 6670 marker is never split. A comma at position 0 is just
		// dropped. With no comma and a topic other than `prefix`, the text is split after the 2299
		// marker. Otherwise the part up to and including the comma becomes `comment`; with no
		// comma at all that part is empty.
		if (!html.startsWith(StringTable.lookup(6670))) if (firstComma == 0) html = html.substring(1);
		else if (firstComma == -1 && !topic.equals(prefix))
		{
			if (!html.startsWith(StringTable.lookup(6670)) && html.indexOf(StringTable.lookup(2299)) != -1)
			{
				comment = html.substring(0, html.indexOf(StringTable.lookup(2299)) + 1);
				html = html.substring(html.indexOf(StringTable.lookup(2299)) + 1);
			}
		}
		else
		{
			comment = html.substring(0, firstComma + 1);
			html = html.substring(firstComma + 1);
		}
		// Marks the user's own short name, treating the full lowercase nick as the unit to skip
		// over.
		html = replaceWord(html, shortName, lowerName);
		Vector listeners = client != null ? client.getPageListeners() : null;
		if (listeners != null) for (int i = 0; i < listeners.size(); i++)
			html = replaceMatch(html, (String) listeners.elementAt(i));
		// Final layout: opening marker, topic, marker, comment, opening marker, bottom label,
		// marker, then the remaining text.
		html = new StringBuilder(StringTable.lookup(7437)).append(topic).append(StringTable.lookup(11602)).append(comment).append(StringTable.lookup(7437)).append(bottom).append(StringTable.lookup(11605))
				.append(html).toString();
		// A non-empty `variety` or `header` frames the output with extra padding and fixed prefix
		// and suffix text; unframed output passes true as the last render flag instead.
		boolean framed = variety.length() + header.length() > 0;
		display.setExtraPadding(framed);
		display.setPrefixAndSuffix(framed ? StringTable.lookup(11608) : null, framed ? StringTable.lookup(11674) : null);
		display.renderMarkup(new StringBuilder(String.valueOf(variety)).append(html).append(header).toString(), plainMode, !framed);
	}
	
	private final String replaceMatch(String html, String match)
	{
		return replaceWord(html, match, match);
	}
	
	private final String replaceWord(String html, String name, String uniq)
	{
		// Names of one character or less are left unmarked.
		if (name.length() > 1)
		{
			String lname = name.toLowerCase();
			String luniq = uniq.toLowerCase();
			// mark each whole-word occurrence that is not escaped or inside a code span
			for (int j = html.toLowerCase().indexOf(lname); j != -1; j = html.toLowerCase().indexOf(lname, j + 1))
			{
				// Each case-insensitive hit is skipped when it directly follows a letter or digit
				// (except at a span start preceded two characters back by '_'), lies inside code
				// per `isInsideCode`, or is escaped.
				char ch;
				int[] span = findBracketSpan(html, j);
				if (j != 0 && (Character.isLetterOrDigit(html.charAt(j - 1)) && (span == null || j - 4 != span[0] || html.charAt(j - 2) != '_') || isInsideCode(html, span == null ? j : span[0])
						|| GridPanel.isEscaped(html, j)))
					;
				else
				{
					// Inside a span, the opening marker goes at the span start and scanning
					// resumes after the span end.
					if (span != null)
					{
						html = GridPanel.insertAt(html, StringTable.lookup(2479), span[0]);
						j = span[1] + 2;
					}
					else
					{
						html = GridPanel.insertAt(html, StringTable.lookup(2479), j++);
						// If the text right after the marker is `uniq`, the whole of it is
						// covered. Otherwise the rest of the alphanumeric word is covered, so with
						// name "bob" the word "bobcat" is marked to its end.
						if (j + luniq.length() <= html.length() && html.substring(j, j + luniq.length()).toLowerCase().equals(luniq)) j += luniq.length();
						else 
						{
							for (ch = html.charAt(j++); Character.isLetterOrDigit(ch) && j < html.length(); ch = html.charAt(j++))
								;
							// Steps back so `j` points at the first non-word character. If the
							// word runs to the end of the text, `j` stays at the length and no
							// closing marker is added below.
							if (!Character.isLetterOrDigit(ch)) j--;
						}
					}
					// The closing marker is the 7434 form when an underscore follows and the 2479
					// form otherwise.
					if (j > 0 && j < html.length()) 
						html = GridPanel.insertAt(html, html.charAt(j) == '_' ? StringTable.lookup(7434) : StringTable.lookup(2479), j);
				}
			}
		}
		return html;
	}
	
	public String getDialogTitle()
	{
		return name;
	}
	
	
	public boolean isInputEditable()
	{
		// An editable field is the signal that the session still accepts input; `execute`,
		// `insertInput` and `setInputText` all check it.
		return input.isEditable();
	}

	public boolean showResult(String s)
	{
		// Locks the field grey showing `s`, turns off geometry saving and clears the client's
		// pending state.
		input.setEditable(false);
		input.setBackground(Color.lightGray);
		input.setText(s);
		lastInput = "";
		savePosition = false;
		client.clearPending();
		int cn = messageHandlers.size();
		// Handlers named by the 11581 entry are not counted, so `done` means no plain listeners
		// and no other handlers remain.
		for (Object h : messageHandlers.values())
			if (StringTable.lookup(11581).equals(((MessageHandler) h).getName())) cn--;
		boolean done = registeredListeners.size() + cn == 0;
		if (isVisible())
		{
			TextButton okButton = new TextButton(client, client.getLabelText(118));
			Dimension d = new Dimension(150, 40);
			TextButton.applyDefaultStyle(okButton);
			okButton.setFont(GridPanel.createFont(false, false, 18));
			Panel buttonPanel = new FixedSizePanel(d);
			buttonPanel.setLayout(new GridLayout());
			// The new OK button gets this dialog as a target only when something is still
			// registered; otherwise it gets null.
			okButton.addActionListener(new CloseAction(client, name, done ? null : this, null));
			buttonPanel.add(okButton);
			// A detail view sits at index 0 only when `detailHolder` has more than the display, so
			// that is the one removed.
			if (detailHolder.countComponents() > 1) detailHolder.remove(0);
			colorPanel.removeAll();
			colorPanel.add(buttonPanel);
		}
		else display.showHelp(name);
		AppletHost.validateComponent(this);
		return done;
	}
	
	public void refresh()
	{
		// Every button, key and list action goes through this to bring the dialog forward in the
		// client.
		if (client != null) client.activate(this);
	}
	
	public void focusInput()
	{
		if (input != null) input.requestFocus();
	}
	
	public void takeFocus()
	{
		focusInput();
	}
	
	public void enableInput()
	{
		// Clears any detail view and node buttons first. The text is wiped only if the field was
		// locked by `showResult`, so text being typed survives.
		resetView();
		if (!input.isEditable()) input.setText("");
		input.setEditable(true);
		input.setBackground(Color.white);
		savePosition = true;
		updateTitle();
	}
	
	public void setListText(String s, int index)
	{
		// `index` must be 0 or 1; a missing list is ignored.
		if (lists[index] != null) lists[index].canvas.setEmptyMessage(s);
	}
	
	public void clearList(int index)
	{
		if (lists[index] != null) lists[index].clearItems();
	}
	
	public void setListAction(String title, CachedImage img, Integer style, int index, Integer level)
	{
		// Only the first item whose text equals `title` gets the icon; no match or a null image
		// does nothing.
		if (lists[index] == null || img == null) return;
		for (int i = 0; i < lists[index].getItemCount(); i++)
		if (lists[index].getItem(i).equals(title))
		{
			lists[index].addItemIcon(i, img, style, level);
			return;
		}
	}
	
	public void bindListAction(String h, CachedImage img, int index)
	{
		if (lists[index] == null || img == null) return;
		for (int i = 0; i < lists[index].getItemCount(); i++)
		if (lists[index].getItem(i).equals(h))
		{
			lists[index].addItemIcon(i, img, null, null);
			return;
		}
	}
	
	public void setListFlag(String title, boolean enabled, int index)
	{
		if (lists[index] == null) return;
		for (int i = 0; i < lists[index].getItemCount(); i++)
		if (lists[index].getItem(i).equals(title))
		{
			// Selects or deselects the first item equal to `title`.
			lists[index].selectItem(i, enabled);
			return;
		}
	}
	
	public void fitWidth()
	{
		// Only ever widens the window, never narrows it: a 400-pixel window with a preview asking
		// for 468 becomes 468 wide and is laid out and repainted again.
		if (preview == null) return;
		Dimension s = getSize();
		Dimension d = preview.getRequestedSize();
		if (s.width < d.width)
		{
			s.width = d.width;
			setSize(s);
			doLayout();
			show();
			repaint();
			lists[0].repaint();
			preview.canvas.repaint();
			display.canvas.repaint();
		}
	}
	
	public boolean execute(String line, boolean chkHistory, boolean override)
	{
		// The second and third arguments land in the `submitted` and `chkHistory` parameters of
		// the four-argument form, with a null topic.
		return execute(line, chkHistory, override, null);
	}
	
	public boolean execute(String line, boolean submitted, boolean chkHistory, String topic)
	{
		// Nothing runs while the input is locked. Client-level commands are tried first, and
		// `handleInput` only sees lines they did not take.
		if (isInputEditable()) if (AppletHost.handleClientCommand(client, this, this, display, line, submitted, topic) || handleInput(line, submitted, chkHistory)) return true;
		return false;
	}
	
	@Override
	public boolean action(Event event, Object arg)
	{
		if (event.target == input)
		{
			if (isInputEditable())
			{
				recentIndex = -1;
				input.setText("");
				// Enter in the field clears it and executes the backtick-encoded text as a
				// submitted line.
				if (execute(client.encodeBackticks(arg.toString()), true, false, StringTable.lookup(11528))) return true;
			}
		}
		else if (event.target == backButton)
		{
			// Button presses are rate-limited to one per 2 seconds; a refused press is still
			// reported as handled.
			if (allowRapidAction())
			{
				client.sendInput(name, StringTable.lookup(11538));
				refresh();
			}
			return true;
		}
		else if (event.target == okButton || event.target == cancelButton)
		{
			if (allowRapidAction()) client.sendInput(name, event.target == cancelButton ? StringTable.lookup(9981) : StringTable.lookup(11544));
			refresh();
			return true;
		}
		else if (event.target == historyButton)
		{
			// Control and Shift choose between alternative commands for the same button.
			if (allowRapidAction())
				if (event.controlDown()) client.sendInput(name, StringTable.lookup(11560));
				else if (event.shiftDown()) client.sendInput(name, StringTable.lookup(11570));
				else client.sendInput(name, StringTable.lookup(11308));
			refresh();
			return true;
		}
		else if (event.target == choiceButton)
		{
			String action = choice.getSelectedItem();
			int index = choice.getSelectedIndex();
			// Items starting with the 11575 entry do nothing. Items below `client.itemCount` are
			// sent as commands, and later ones go to `client.selectChoice`.
			if (!action.startsWith(StringTable.lookup(11575)))
			{
				if (index < client.itemCount) client.sendInput(name, new StringBuilder(StringTable.lookup(11274)).append(action).toString());
				else client.selectChoice(action);
				refresh();
			}
			return true;
		}
		else if (event.target == secondaryButton)
		{
			// Builds a list-style command whose first character is the routing token for
			// `lists[1]`, so `actionPerformed` handles it through `clickCommands`.
			if (lists[1] != null) actionPerformed(new ActionEvent(lists[1], 0, new StringBuilder(StringTable.lookup(11579)).append(secondaryButton.getLabel()).toString()));
			return true;
		}
		return super.action(event, arg);
	}
	
	private final boolean allowRapidAction()
	{
		long now = System.currentTimeMillis();
		// A refused call does not move the clock: with presses at 0, 1500 and 2001 ms, the first
		// and third are allowed.
		if (now - lastActionTime > 2000)
		{
			lastActionTime = now;
			return true;
		}
		return false;
	}
	
	private final boolean wasRecentlyEntered(String sentence)
	{
		long time = System.currentTimeMillis();
		for (int i = 0; i < history.size(); i++)
			if (sentence.equals(history.elementAt(i)))
			{
				long enteredAt = ((Long) historyTimes.elementAt(i)).longValue();
				// The blank current slot carries time -1, so it never counts as recently entered.
				if (enteredAt > 0 && time - enteredAt < 5000) return true;
			}
		return false;
	}
	
	public boolean handleInput(String sentence, boolean submitted, boolean topic)
	{
		// Over-long lines show label 69 and are put back in the field, and the method returns
		// false.
		display.markPendingFlush();
		sentence = sentence.trim();
		if (sentence.length() > maxInputLength)
		{
			display.showMessage(client.getLabelText(69));
			input.setText(sentence);
		}
		else
		{
			boolean handled = false;
			// Lines are compared in lowercase with the 7857 entry replaced by the 2299 entry.
			String lowercase = GridPanel.replaceAll(sentence.toLowerCase(), StringTable.lookup(7857), StringTable.lookup(2299));
			// A repeat of the last line, or of one entered in the past 5 seconds, is dropped apart
			// from resetting the history cursor.
			if (lastInput.equals(lowercase) || wasRecentlyEntered(sentence)) historyPos = 1;
			else
			{
				if (sentence.length() == 0) return false;
				if (filter != null) sentence = filter.resolve(sentence, submitted, topic);
				// Topic lines and lines of one character or less are not remembered, so they can
				// be repeated at once.
				if (topic || sentence.length() <= 1) lastInput = "";
				else lastInput = lowercase;
				// Lines without the leading 1645 marker are ordinary messages; only marker lines
				// are matched against the toggle commands below.
				if (!sentence.startsWith(StringTable.lookup(1645)))
				{
					// prefix the message with the names currently selected in the list
					String[] chosen = lists[0].getSelectedItems();
					if (chosen.length != 0 && !lists[0].hasFullSelection())
					{
						String insertion = "";
						for (int i = 0; i < chosen.length; i++)
							insertion = new StringBuilder(String.valueOf(insertion)).append(chosen[i]).append(StringTable.lookup(371)).toString();
						// With a partial selection of "ann" and "bob", the names are joined with
						// the 371 separator and the last character of the joined text is dropped
						// before the comma and message.
						sentence = new StringBuilder(StringTable.lookup(7430)).append(insertion.substring(0, insertion.length() - 1)).append(StringTable.lookup(1966)).append(sentence).toString();
					}
				}
				else if (lowercase.equals(StringTable.lookup(11336)))
				{
					quietMode = !quietMode;
					sendText(quietMode ? StringTable.lookup(11342) : StringTable.lookup(11350));
					handled = true;
				}
				else if (lowercase.equals(StringTable.lookup(11359)))
				{
					verboseMode = !verboseMode;
					sendText(verboseMode ? StringTable.lookup(11366) : StringTable.lookup(11381));
					handled = true;
				}
				else if (lowercase.equals(StringTable.lookup(11397)))
				{
					traceMode = !traceMode;
					sendText(traceMode ? StringTable.lookup(11404) : StringTable.lookup(11420));
					handled = true;
				}
				else if (lowercase.equals(StringTable.lookup(11437)))
				{
					logMode = !logMode;
					sendText(logMode ? StringTable.lookup(11445) : StringTable.lookup(11468));
					handled = true;
				}
				else if (lowercase.equals(StringTable.lookup(11492)) || lowercase.equals(StringTable.lookup(11505)))
				{
					// Unlike the four toggles above, these two do not set `handled`, so the
					// command text is still sent after the local notice.
					filterToggle = !filterToggle;
					alternateToggle = false;
					sendText(filterToggle ? client.getLabelText(50) : client.getLabelText(51));
				}
				else if (lowercase.equals(StringTable.lookup(11509)) || lowercase.equals(StringTable.lookup(11524)))
				{
					alternateToggle = !alternateToggle;
					filterToggle = false;
					sendText(alternateToggle ? client.getLabelText(52) : client.getLabelText(51));
				}
				if (submitted) addToHistory(sentence);
				// A toggle handled locally is not sent on, and nothing is sent once the input has
				// been locked.
				if (sentence != null && !handled && isInputEditable()) client.sendInput(name, sentence);
				return true;
			}
		}
		return false;
	}
	
	public void addToHistory(String s)
	{
		// Keeps at most 20 real entries plus the blank slot, 21 elements in all, by dropping the
		// oldest before the blank is filled.
		if (history.size() > 20)
		{
			history.removeElementAt(0);
			historyTimes.removeElementAt(0);
		}
		// The blank tail slot receives the decoded text and the current time; a fresh blank with
		// time -1 is then appended.
		history.setElementAt(client.decodeBackticks(s), history.size() - 1);
		historyTimes.setElementAt(new Long(System.currentTimeMillis()), historyTimes.size() - 1);
		history.addElement("");
		historyTimes.addElement(new Long(-1));
		historyPos = 1;
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		refresh();
		long now = System.currentTimeMillis();
		// After 15 seconds without a list command, the repeat filter forgets the last line.
		if (lastCommandTime > 0 && now - lastCommandTime > 15000)
		{
			lastCommandTime = -1;
			lastInput = "";
		}
		String comm = evt.getActionCommand();
		// The command must have at least one character: the first selects the action and the rest
		// is the payload.
		char token = comm.charAt(0);
		comm = comm.substring(1);
		if (evt.getSource() == lists[1])
		{
			if (lists[1].clickCommands != null)
			{
				// The secondary list maps each token to a command prefix; the payload is appended
				// and identical repeats are dropped.
				String ret = (String) lists[1].clickCommands.get(new StringBuilder().append(token).toString());
				if (ret != null)
				{
					ret += comm;
					if (lastInput.equals(ret)) return;
					lastInput = ret;
					client.sendInput(name, ret);
					lastCommandTime = now;
				}
			}
		}
		else if (evt.getSource() == lists[0])
		{
			// Shift inserts the payload into the input. Otherwise the payload becomes a command
			// with the 11311 suffix when the client option is active, Ctrl marks it as submitted,
			// and the client handler gets first refusal before `sendInput`.
			if (token == 'r' || token == 'R' || token == 'm' || token == 'M')
			{
				if ((evt.getModifiers() & Event.SHIFT_MASK) != 0) insertInput(comm);
				else
				{
					comm = new StringBuilder(StringTable.lookup(9176)).append(comm).toString();
					if (client.settings.options.active) comm += StringTable.lookup(11311);
					if (lastInput.equals(comm)) return;
					boolean submit = (evt.getModifiers() & Event.CTRL_MASK) != 0;
					if (!AppletHost.handleClientCommand(client, this, this, display, comm, false, false, false, submit)) client.sendInput(name, comm);
					lastInput = comm;
					lastCommandTime = now;
				}
			}
			else if (token == 'L') execute(new StringBuilder(StringTable.lookup(11325)).append(comm).toString(), false, true);
		}
		else if (evt.getSource() == display)
		{
			// Clicks in the display insert their text only when the dialog is not interactive.
			if (!interactive) insertInput(comm);
		}
		else
		{
			// Any other source, such as a button registered with `addActionListener`, is turned
			// into an old-style `Event` with the same modifiers so `action` can dispatch it.
			Event e = new Event(evt.getSource(), 0, evt.getActionCommand());
			e.modifiers = evt.getModifiers();
			action(e, evt.getActionCommand());
		}
	}
	
	public void insertIntoInput(String what, boolean submitted, boolean put, boolean overLimit)
	{
		if (isInputEditable())
		{
			// A submitted insertion first saves the current non-empty field text to history.
			if (submitted)
			{
				String input = this.input.getText();
				if (input != null && !"".equals(input)) addToHistory(input);
			}
			AppletHost.insertText(this.input, what, put, overLimit);
		}
	}
	
	public void insertInput(String msg)
	{
		if (isInputEditable()) AppletHost.insertText(input, msg, false, false);
	}
	
	// puts a composed text (the markup editor's Send button) into the input line
	public void setInputText(String text)
	{
		// Ignored while the input is locked; the caret moves to the end of the new text.
		if (isInputEditable())
		{
			input.setText(text);
			input.setCaretPosition(text.length());
		}
	}
	
	public void moveToRecent(String s)
	{
		int i = 10;
		// If `s` is not among the 11 slots, shifting starts at the last slot, so the oldest entry
		// drops out.
		for (int j = 0; j < 11; j++)
			if (recentCommands.elementAt(j).equals(s))
			{
				i = j;
				break;
			}
		
		// Moves entries up one place from the found slot toward index 0. For example, moving "c"
		// in [a, b, c] gives [c, a, b].
		for (int j = i; j > 0; j--)
			recentCommands.setElementAt(recentCommands.elementAt(j - 1), j);
		
		recentCommands.setElementAt(s, 0);
		recentIndex = -1;
	}
	
	public void setValue(String value, int value2)
	{
		AppletHost.addToHistory(historyByKind, commandsByKind, value, value2);
	}
	
	public String formatValue(int key, long value)
	{
		return AppletHost.readHistory(historyByKind, commandsByKind, key, value);
	}
	
	@Override
	public void processEvent(AWTEvent evt)
	{
		// `WindowEvent.WINDOW_CLOSING` has the same value as `Event.WINDOW_DESTROY`, so
		// `handleEvent` ends up calling `dispose`.
		if (evt.getSource() == this && evt instanceof WindowEvent && evt.getID() == WindowEvent.WINDOW_CLOSING) handleEvent(new Event(null, WindowEvent.WINDOW_CLOSING, null));
		else super.processEvent(evt);
	}
	
	@Override
	public boolean handleEvent(Event evt)
	{
		int index = history.size();
		if (evt.id == Event.KEY_ACTION_RELEASE) keyPending = true;
		// The client's key bindings see each key before the dialog does; once one is consumed,
		// further keys wait for a key release.
		if (keyPending && client.dispatchKeyEvent(this, evt.id, evt.key, evt.modifiers))
		{
			keyPending = false;
			return true;
		}
		if (evt.id == Event.KEY_ACTION && evt.target == input)
		{
			// 1004 and 1005 are the AWT Up and Down keys. With two entries, `index` is 3: Up moves
			// `historyPos` from 1 to 2 (element 1, newest) and then to 3 (element 0), where it
			// stops.
			if (evt.key == 1004 && index > historyPos)
			{
				// Leaving the current line saves what is typed into the blank slot, so Down can
				// bring it back.
				if (historyPos == 1) history.setElementAt(input.getText(), index - 1);
				historyPos++;
				input.setText((String) history.elementAt(index - historyPos));
				return true;
			}
			else if (evt.key == 1005 && historyPos > 1)
			{
				historyPos--;
				input.setText((String) history.elementAt(index - historyPos));
				return true;
			}
		}
		if (evt.id == Event.KEY_PRESS && evt.target == input)
		{
			if (evt.key == 10) action(evt, input.getText());
			else
			{
				if (evt.key == 9 || evt.key == 27)
				{
					if (!evt.shiftDown() && evt.key == 9)
					{
						String next = "";
						// Skips empty slots. Reaching -1 yields an empty command, so wrapping past
						// the end restores the bare typed text.
						do
						{
							if (evt.controlDown()) // previous
							{
								recentIndex--;
								if (recentIndex < -1) recentIndex = 10;
							}
							else
							{
								recentIndex++; // next
								if (recentIndex > 10) recentIndex = -1;
							}
							next = recentIndex >= 0 ? (String) recentCommands.elementAt(recentIndex) : "";
						}
						while (next.equals("") && recentIndex >= 0);
						String line = input.getText().toLowerCase();
						// For lines starting with one of these three prefixes, only the text after
						// the first comma is kept behind the recalled command; otherwise the whole
						// field is appended.
						if (line.startsWith(StringTable.lookup(11305)) || line.startsWith(StringTable.lookup(11308)) || line.startsWith(StringTable.lookup(6670)))
						{
							int comma = line.indexOf(StringTable.lookup(1966));
							if (comma != -1) next = new StringBuilder(String.valueOf(next)).append(input.getText().substring(comma + 1)).toString();
						}
						else next = new StringBuilder(String.valueOf(next)).append(input.getText()).toString();
						input.setText(next);
						input.setCaretPosition(input.getText().length());
						return true;
					}
					// Escape, and Shift+Tab, complete the word at the caret from the user list's
					// items.
					completeAtCaret(input, lists[0].getItems());
					return true;
				}
				// Ctrl+A arrives as key 1 and selects the whole field.
				if (evt.key == 1 && evt.controlDown())
				{
					input.selectAll();
					return true;
				}
			}
		}
		else if (evt.id != Event.WINDOW_MOVED && evt.id != Event.WINDOW_DEICONIFY && evt.id != Event.WINDOW_EXPOSE && evt.id != Event.GOT_FOCUS)
		{
			// Reached for every event except a key press in the input and the four ids excluded
			// above.
			if (evt.id == Event.LOST_FOCUS) display.onFocusLost();
			else if (evt.id == Event.KEY_RELEASE && evt.target == choice && evt.key == 9) refresh();
			else if (evt.id == Event.WINDOW_DESTROY) dispose();
		}
		else if (evt.target != choice && evt.target != choiceButton && evt.target != okButton && evt.target != historyButton && evt.target != backButton && evt.target != titleButton
				&& evt.target != cancelButton && evt.target != secondaryButton && (evt.id != Event.GOT_FOCUS || evt.target != input))
			refresh();
		return super.handleEvent(evt);
	}
	
	
	public boolean isVisible2() { return false; }
	
	private static void completeAtCaret(TextFieldAccess field, String[] options)
	{
		// Only the text before the caret is completed; the rest is kept, and the caret lands at
		// the end of the completed part.
		int caret = field.getCaretPosition();
		String text = field.getText();
		String before = text.substring(0, caret);
		String after = text.substring(caret);
		String completed = completeWord(options, before);
		field.setText(new StringBuilder(String.valueOf(completed)).append(after).toString());
		field.setCaretPosition(completed.length());
	}
	
	/**
	 * Completes the last word of `s`, first splitting at spaces and then at any non-alphanumeric
	 * character. For "hi jo" with option "John", the first pass splits at index 2 and gives "hi
	 * John ".
	 */
	public static String completeWord(String[] options, String s)
	{
		if (s.length() > 0)
		{
			int i = -1;
			String completed = "";
			// first try completing from the last space, then from the last word start
			for (int pass = 0; pass < 2; pass++)
			{
				i = s.length();
				do
				{
					// When a completion leaves the tail the same length, the split moves further
					// left so longer tails, such as multi-word names, get a try.
					if (pass == 0) i = s.lastIndexOf(' ', i - 1);
					else i = findTokenStart(s, i - 1);
					if (i < 0) i = -1;
					completed = completePrefix(s.substring(i + 1), options);
				}
				while (i > 0 && completed.length() == s.length() - i - 1);
				// The second pass runs only if the first ran out of split points.
				if (i >= 0) break;
			}
			s = new StringBuilder(String.valueOf(i < 0 ? "" : s.substring(0, i + 1))).append(completed).toString();
			return s;
		}
		return s;
	}
	
	public CommandDialog(String name, AppletHost client, int style, int width, int height, int x, int y)
	{
		// Uses colour mode 0, no image and no preview.
		this(name, client, style, width, height, x, y, 0, null, false);
	}
	
	public CommandDialog(String name, AppletHost client, int style, int width, int height, int x, int y, int colorMode, String image, boolean hasPreview)
	{
		// Assigned outside the `try` because a final field must be set on every path, including
		// the one through the `catch`.
		eventHandler = new MessageOverlay(client, this);
		try
		{
			startTime = System.currentTimeMillis();
			setLayout(new ConstraintLayout(64, 5, 20));
			embeddedPanel = new Panel();
			embeddedPanel.setLayout(new ConstraintLayout(64, 5, 20));
			topPanel = new Panel();
			topPanel.setLayout(new BorderLayout());
			embeddedPanel.add(topPanel);
			add(embeddedPanel);
			contentPanel = new Panel(new BorderLayout());
			listPanel = new Panel(new BorderLayout());
			// `detailHolder` holds the display and, while shown, a log detail panel at index 0.
			detailHolder = new Panel(listLayout = new ConstraintLayout());
			colorPanel = new BorderPanel(new BorderLayout());
			this.client = client;
			this.name = name;
			if (hasPreview)
			{
				preview = new GridPanel(this.client, 0, 0, true, true, false, null, this, this);
				preview.setRequestedSize(468, 60);
				preview.linkEnabled = true;
				contentPanel.add(StringTable.lookup(2050), preview);
			}
			Color c = null;
			display = new GridPanel(this.client, 2000, 10000, false, false, false, null, this, this);
			display.setBorderColor(Color.gray);
			display.setBorderFlags(false, false, true, false);
			display.setFrame(this);
			display.canvas.configure(this.client, false, false, 14);
			display.setPathName(StringTable.lookup(11262));
			this.initialName = image;
			// `c` stays null without an image text and is applied to the lists by `setListColor`
			// at the end.
			if (image != null) c = display.colorFromText(image, null, colorMode);
			updateFlags();
			// Creates the blank history slot and the recent-command slots before any input can
			// arrive.
			initHistory();
			initInputField();
			contentPanel.add(StringTable.lookup(2032), listPanel);
			listPanel.add(StringTable.lookup(2032), detailHolder);
			listPanel.add(StringTable.lookup(2044), colorPanel);
			detailHolder.add(display);
			bottomPanel = new Panel(new BorderLayout());
			listRow = new Panel(new BorderLayout());
			contentPanel.add(StringTable.lookup(2039), bottomPanel);
			bottomPanel.add(StringTable.lookup(2032), listRow);
			lists[0] = new ListPanel(this.client, this, 2, Color.lightGray, false, false, false, this);
			lists[0].setPreferredSize(200, 80);
			choicePanel = new Panel(new BorderLayout());
			choiceButton = TextButton.create(StringTable.lookup(11271), true);
			choiceButton.setFont(smallFont);
			choiceButton.addActionListener(this);
			okButton = TextButton.create(client.getLabelText(73), true);
			okButton.setFont(boldFont);
			okButton.addActionListener(this);
			historyButton = TextButton.createFor(this.client, "", true);
			historyButton.setFont(boldFont);
			historyButton.addActionListener(this);
			backButton = TextButton.create(client.getLabelText(111), true);
			backButton.setFont(boldFont);
			backButton.addActionListener(this);
			titleButton = TextButton.create(client.getUserNick(), true);
			titleButton.setFont(boldFont);
			titleButton.setCommandHandler(this, new StringBuilder(StringTable.lookup(11274)).append(client.getUserNick()).toString());
			cancelButton = TextButton.create(client.getLabelText(74), true);
			cancelButton.setFont(smallFont);
			cancelButton.addActionListener(this);
			controlButtons = new Panel(new GridLayout(1, 2, 4, 4));
			controlPanel = new Panel(new BorderLayout());
			controlPanel.add(controlButtons);
			listRow.add(StringTable.lookup(2044), controlPanel);
			buttonRow = new Panel(new BorderLayout());
			buttonRow.add(StringTable.lookup(2032), choiceButton);
			buttonRow.add(StringTable.lookup(2050), MenuButton.createSized(3, 3));
			buttonRow.add(StringTable.lookup(2044), MenuButton.createSized(3, 3));
			buttonRow.add(StringTable.lookup(2039), MenuButton.createSized(3, 3));
			buttonRow.add(StringTable.lookup(2027), MenuButton.createSized(3, 3));
			choice = new DeferredChoice();
			choicePanel.add(choice, StringTable.lookup(2032), 0);
			choicePanel.add(StringTable.lookup(2039), buttonRow);
			listRow.add(StringTable.lookup(2032), lists[0]);
			setFont(largeFont);
			resize(width, height);
			move(x, y);
			// Saved so `dispose` can tell whether the user moved or resized the window.
			this.savedSize = width + (height << 16);
			this.savedPosition = x + (y << 16);
			display.setSizeHint(style);
			this.savedDisplay = style;
			setListColor(c);
			// Removed again in `dispose`.
			AppletHost.changeSupport.addPropertyChangeListener(eventHandler);
			contentPanel.addComponentListener(eventHandler);
		}
		catch (Exception e)
		{
			// A failure leaves the window partly built; the title-bar setting below still applies.
			e.printStackTrace();
			AppletHost.log(e.toString());
		}
		setUndecorated(AppletHost.debugPanelShown);
	}
	
	private final void initHistory()
	{
		for (int i = 0; i < 11; i++)
			recentCommands.addElement("");
		
		// The single blank entry with time -1 is the slot that `addToHistory` and the arrow keys
		// rely on.
		history.addElement("");
		historyTimes.addElement(new Long(-1));
	}
	
	private final void initInputField()
	{
		setInputField((TextFieldAccess) new MaskedTextField());
	}
	
	public void setInputField(TextFieldAccess comp)
	{
		// Swapping components removes the old field from `contentPanel` first, so only one input
		// is ever placed there.
		if (input != null) contentPanel.remove(input.asComponent());
		this.input = comp;
		comp.setBackground(Color.white);
		comp.setForeground(Color.black);
		comp.attachTo(this);
		disableFocus(comp);
		disableFocus(this);
		contentPanel.add(StringTable.lookup(2044), comp.asComponent());
	}
	
	// calls a boolean Component method by name with false, if this runtime has it
	public static void disableFocus(Object comp)
	{
		try
		{
			// Any exception, including a missing method, is only logged, so the dialog works
			// either way.
			Component.class.getMethod(StringTable.lookup(11215), new Class[] { Boolean.TYPE }).invoke(comp, new Object[] { Boolean.FALSE });
		}
		catch (Exception e)
		{
			AppletHost.log(new StringBuilder(StringTable.lookup(11244)).append(e).toString());
		}
	}
	
	public void updateFlags()
	{
		// a private or whispered conversation
		display.setVisibleFlag(name.indexOf(StringTable.lookup(11182)) >= 0 || name.indexOf(StringTable.lookup(11189)) >= 0 || display.getCurrentText().indexOf(StringTable.lookup(11194)) >= 0
				|| display.getCurrentText().indexOf(StringTable.lookup(11204)) >= 0);
	}
	
	public void applyLogConfig(ObjectTree config)
	{
		// Layout and listeners are refreshed only when `applyConfig` reports a new entry.
		if (applyConfig(config, detailView))
		{
			AppletHost.validateComponent(detailHolder);
			repaint();
			notifyChanged();
		}
	}
	
	public static boolean applyConfig(ObjectTree config, LogPanel p)
	{
		if (p != null)
		{
			// The first matching key wins. Only the final case, which appends a message and adds
			// an entry, can return true. A null panel gives false.
			if (config.hasKey(StringTable.lookup(11104))) p.reduceTime(config.getInt(StringTable.lookup(2066)));
			else if (config.hasKey(StringTable.lookup(11127)))
			{
				p.setMessage(config.getString(StringTable.lookup(2262)));
				p.setStatus(config.getString(StringTable.lookup(2271)));
			}
			else if (config.hasKey(StringTable.lookup(11143))) p.setGauge(config.getInt(StringTable.lookup(11173)));
			else
			{
				p.appendMessage(config.getString(StringTable.lookup(2262)));
				p.setStatus(config.getString(StringTable.lookup(2271)));
				return p.addEntry(config.getChild(StringTable.lookup(2240)).getString(StringTable.lookup(1106)), config.getChild(StringTable.lookup(2240)).getInt(StringTable.lookup(2251)));
			}
		}
		return false;
	}
	
	public void resetDetail()
	{
		if (detailView != null)
		{
			// Finishes the current detail view and notifies listeners; it does nothing without a
			// view.
			detailView.finish();
			notifyChanged();
		}
	}
	
	public void resetView()
	{
		showDetail(null);
		showNodes(null, null);
		palette = null;
		display.clearStyleList();
		eventHandler.hide();
		// Clears detail, node buttons, palette, style list and overlay, then fires the 2686
		// property for index 0.
		AppletHost.changeSupport.fireIndexedPropertyChange(StringTable.lookup(2686), 0, null, this);
	}
	
	public void showDetail(ObjectTree detail)
	{
		boolean update = false;
		// More than one component means a detail view sits at index 0 ahead of the display.
		if (detailHolder.countComponents() > 1)
		{
			detailHolder.remove(0);
			update = true;
		}
		detailView = null;
		// Listeners are notified after the old view is gone and again after a new one is added.
		notifyChanged();
		if (detail != null)
		{
			// The detail view uses the loaded palette, or a default theme when none is set.
			ColorTheme theme = palette == null ? ColorTheme.create() : palette;
			detailView = new LogPanel(client, this, detail, theme);
			detailHolder.add(detailView, 0);
			update = true;
			notifyChanged();
		}
		if (update) AppletHost.validateComponent(this);
	}
	
	public void loadTheme(ObjectTree s)
	{
		if (s != null)
		{
			// Loading a theme creates the palette if needed and repaints an existing detail view
			// with it.
			if (palette == null) palette = new ColorTheme();
			palette.load(s);
			if (detailView != null)
			{
				detailView.applyTheme();
				notifyChanged();
			}
		}
		repaint();
	}
	
	public boolean isDetailVisible()
	{
		return detailView == null ? false : detailView.isVisible();
	}
	
	public void loadButtonTheme(ObjectTree config)
	{
		if (config != null)
		{
			if (palette == null) palette = new ColorTheme();
			// Rebuilds the buttons from the saved node vectors so the new selection schemes take
			// effect.
			palette.loadSelectionSchemes(config);
			showNodes(nodes, extraNodes);
		}
		repaint();
	}
	
	public void showNodes(Vector n, Vector x)
	{
		this.nodes = n;
		this.extraNodes = x;
		if (palette == null) palette = new ColorTheme();
		Vector last = lastNodes;
		// When `n` is non-null, `x` must be non-null too. Both empty, or `n` null, clears the
		// strip.
		if (n != null && (n.size() > 0 || x.size() > 0))
		{
			colorPanel.setBackground(palette.getRowScheme()[9]);
			Container top, bottom;
			// A strip of three children is reused (top row, spacer, bottom row); otherwise the
			// three are created.
			if (colorPanel.getComponentCount() == 3)
			{
				top = (Container) colorPanel.getComponent(0);
				bottom = (Container) colorPanel.getComponent(2);
				top.removeAll();
				bottom.removeAll();
			}
			else
			{
				top = newContainer();
				top.setLayout(new FlowLayout(FlowLayout.LEFT));
				bottom = newContainer();
				bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
				colorPanel.add(StringTable.lookup(2027), top);
				colorPanel.add(StringTable.lookup(2032), MenuButton.createSized(1, 1));
				colorPanel.add(StringTable.lookup(2039), bottom);
			}
			// The row scheme is handed over only when `newContainer` produced a plain `Container`
			// rather than its `Panel` fallback.
			colorPanel.setPalette(top instanceof Panel ? null : palette.getRowScheme());
			for (int i = 0; i < n.size(); i++)
			{
				ObjectTree node = (ObjectTree) n.elementAt(i);
				TextButton button = createNodeButton(node, palette);
				// Nodes matching the 7555/7568 pair go to the right-aligned bottom row, and all
				// others go to the top row.
				if (node.matches(StringTable.lookup(7555), StringTable.lookup(7568))) bottom.add(button);
				else top.add(button);
			}
			lastNodes = new Vector(x.size());
			for (int i = 0; i < x.size(); i++)
			{
				ObjectTree node = (ObjectTree) x.elementAt(i);
				ObjectTree button = node.getChild((Object) StringTable.lookup(2150));
				TextButton meter = createNodeButton(button, palette);
				meter.setProgress(node.getInt(StringTable.lookup(7574)));
				meter.setProgressMax(node.getInt(StringTable.lookup(7593)));
				// With a duration of 3000 and a maximum of 10, the interval is 300; a maximum of 0
				// is clamped to a divisor of 1.
				meter.setDuration(node.getInt(StringTable.lookup(7614)));
				meter.setInterval(node.getInt(StringTable.lookup(7614)) / Math.max(1, node.getInt(StringTable.lookup(7593)))); // the count goes out once a step of the meter, not every tick
				if (button.matches(StringTable.lookup(7555), StringTable.lookup(7568))) bottom.add(meter);
				else top.add(meter);
				lastNodes.addElement(meter);
				// The previous meters are filtered through `TextButton.excluding` with each new
				// meter; whatever remains has its progress reset afterwards.
				if (last != null) last = TextButton.excluding(last, meter);
			}
			if (last != null) TextButton.resetAllProgress(last);
			AppletHost.validateComponent(this);
		}
		else
		{
			colorPanel.removeAll();
			AppletHost.validateComponent(this);
		}
	}
	
	private final TextButton createNodeButton(ObjectTree button, ColorTheme pal)
	{
		TextButton b = new TextButton(client, button.getString(StringTable.lookup(1106)));
		Color[] rowScheme = pal.getRowScheme();
		// For a 10-colour scheme, `i` is 2, so the edges use `rowScheme[7]` and `rowScheme[2]`.
		int i = (rowScheme.length << 1) / 10;
		b.setEdgeColors(rowScheme[rowScheme.length - i - 1], rowScheme[i]);
		b.addItem(button.getString(StringTable.lookup(1329)));
		b.setCommandHandler(this, button.getString(StringTable.lookup(2157)));
		b.setPalettes(pal.getAltRowScheme(), pal.getAltRowLightScheme(), pal.getAltRowDarkScheme());
		b.setProgressColors(pal.getSelectedScheme(), pal.getSelectedLightScheme(), pal.getSelectedDarkScheme());
		return b;
	}
	
	public static Container newContainer()
	{
		try
		{
			// If a plain `Container` cannot be made, a black `Panel` is returned instead.
			return new Container();
		}
		catch (Throwable e)
		{
			Panel panel = new Panel();
			panel.setBackground(Color.black);
			return panel;
		}
	}
	
	public void setMaxInputLength(int maxInputLength)
	{
		this.maxInputLength = maxInputLength;
	}
	
	public void setChoice(Choice choice)
	{
		// The new choice replaces index 0 of `choicePanel` and takes the list background and the
		// display's blend colour.
		this.choice = choice;
		choice.setBackground(lists[0].defaultBackground);
		choice.setForeground(display.getBlendColor());
		choicePanel.remove(0);
		choicePanel.add(choice, StringTable.lookup(2032), 0);
		AppletHost.validateComponent(this);
	}
	
	public void setLayoutFlags(boolean ok, boolean cancel, boolean goBack, boolean title, boolean showCount, int count)
	{
		// With no buttons requested the panel uses `BorderLayout`. Buttons are added in the order
		// count, title, back, OK, cancel.
		controlPanel.setLayout(!ok && !cancel && !goBack && !title ? new BorderLayout() : new FlowLayout(FlowLayout.CENTER, 3, 3));
		controlButtons.removeAll();
		if (showCount)
		{
			updateCountButton(count);
			controlButtons.add(historyButton);
		}
		if (title) controlButtons.add(titleButton);
		if (goBack) controlButtons.add(backButton);
		if (ok) controlButtons.add(okButton);
		if (cancel) controlButtons.add(cancelButton);
		AppletHost.validateComponent(this);
	}
	
	public void updateCountButton(int entries)
	{
		if (historyButton != null)
		{
			String tip;
			if (entries == 0) tip = StringTable.lookup(7495);
			else tip = StringTable.lookup(7525);
			// The label shows the count, and the tooltip item differs only between zero and
			// non-zero.
			historyButton.setTextAndRevalidate(new StringBuilder().append(entries).toString());
			historyButton.setItem(0, tip);
		}
	}
	
	public void showChoicePanel()
	{
		bottomPanel.add(StringTable.lookup(2044), choicePanel);
		AppletHost.validateComponent(this);
	}
	
	public void addSecondaryList(Hashtable map)
	{
		// An existing second list is removed first. The user list is narrowed from 200 to 140
		// pixels and the new list takes 180, copying the first list's styling.
		if (lists[1] != null) removeSecondaryList();
		secondaryPanel = new Panel(new BorderLayout());
		secondaryButton = new Button(StringTable.lookup(2299));
		lists[1] = new ListPanel(client, this, 1, Color.lightGray, false, false, false);
		lists[1].clickCommands = map;
		lists[0].setPreferredSize(140, 80);
		lists[1].setPreferredSize(180, 80);
		lists[1].pad = lists[0].pad;
		lists[1].defaultBackground = lists[0].defaultBackground;
		lists[1].gradientColor = lists[0].gradientColor;
		lists[1].scrollBar.setBackground(lists[0].defaultBackground);
		secondaryPanel.add(StringTable.lookup(2050), secondaryButton);
		secondaryPanel.add(StringTable.lookup(2032), lists[1]);
		listRow.add(StringTable.lookup(2027), secondaryPanel);
		AppletHost.validateComponent(this);
	}
	
	public void setListColor(Color c)
	{
		for (int i = 0; i < lists.length; i++)
			if (lists[i] != null)
			{
				lists[i].gradientColor = c;
				lists[i].needsRepaint = true;
				lists[i].repaint();
			}
	}
	
	public void removeSecondaryList()
	{
		if (secondaryPanel != null)
		{
			listRow.remove(secondaryPanel);
			secondaryPanel = null;
			secondaryButton = null;
			lists[1] = null;
			// Restores the user list to its single-list width of 200.
			lists[0].setPreferredSize(200, 80);
			AppletHost.validateComponent(this);
		}
	}
	
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
	
	public void registerObject(Object p)
	{
		if (p instanceof MessageHandler)
		{
			MessageHandler c = (MessageHandler) p;
			// A handler registered under a name already in use replaces the old one, which is then
			// reset.
			Object previous = messageHandlers.put(c.getName(), c);
			if (previous instanceof MessageHandler) ((MessageHandler) previous).reset();
		}
		else registeredListeners.addElement(p);
	}
	
	public void bind(String name, ObjectTree s)
	{
		if (name == null)
		{
			// Unnamed data goes to the single handler only when exactly one is registered; an
			// unknown name is ignored.
			if (messageHandlers.size() == 1) ((MessageHandler) messageHandlers.elements().nextElement()).process(s);
		}
		else
		{
			MessageHandler pipe = (MessageHandler) messageHandlers.get(name);
			if (pipe != null) pipe.process(s);
		}
	}
	
	@Override
	public void dispose()
	{
		AppletHost.unregisterFrame(this);
		super.dispose();
		AppletHost.changeSupport.removePropertyChangeListener(eventHandler);
		removeComponentListener(eventHandler);
		nodeCache.clear();
		nodeKeys.removeAllElements();
		AppletHost.log(new StringBuilder(StringTable.lookup(2316)).append(registeredListeners.size()).append(StringTable.lookup(2330)).append(messageHandlers.size()).append(StringTable.lookup(2336))
				.toString());
		// True when any listener or handler was still registered.
		boolean wipe = flushPending();
		if (savePosition)
		{
			int dx = getSize().width;
			int dy = getSize().height;
			int wx = getLocation().x;
			int wy = getLocation().y;
			int mode = display.getSizeHint();
			// Unchanged position, size and display mode are sent as -100. For example, a window
			// still at its saved (100, 50) reports -100, -100.
			if (savedPosition == wx + (wy << 16))
			{
				wx = -100;
				wy = -100;
			}
			// When registrations were drained, only the position is sent, converted to the window
			// centre unless it was unchanged.
			if (wipe)
			{
				if (wx != -100 && wy != -100)
				{
					wx += dx / 2;
					wy += dy / 2;
				}
				client.sendWindowState(name, -100, -100, -100, wx, wy);
			}
			else
			{
				if (savedSize == dx + (dy << 16))
				{
					dx = -100;
					dy = -100;
				}
				if (mode == savedDisplay) mode = -100;
				client.sendWindowState(name, mode, dx, dy, wx, wy);
			}
		}
		else client.sendWindowState(name, -0x00001000, 0, 0, 0, 0);
		dismissed = true;
		client.clearPending();
		ChangeListener.fireChanged();
		AppletHost.changeSupport.firePropertyChange(StringTable.lookup(2348), this, null);
	}
	
	public boolean flushPending()
	{
		boolean wipe = false;
		// Each plain listener is removed from the client and each handler is reset, until both
		// collections are empty.
		while (registeredListeners.size() > 0)
		{
			Object p = registeredListeners.elementAt(0);
			registeredListeners.removeElementAt(0);
			client.removeListener(p);
			wipe = true;
		}
		while (messageHandlers.size() > 0)
		{
			MessageHandler pipe = (MessageHandler) messageHandlers.elements().nextElement();
			messageHandlers.remove(pipe.getName());
			pipe.reset();
			wipe = true;
		}
		return wipe;
	}
	
	public Panel getContentPanel()
	{
		// Only an embedded dialog exposes its content panel; otherwise the result is null.
		if (embedded)
		{
			if (contentPanel == null) AppletHost.log(StringTable.lookup(2301));
			return contentPanel;
		}
		return null;
	}
	
	public static void recordTime(AppletHost client, long time)
	{
		// Marks the client dirty and records the time once.
		client.dirty = true;
		addTimeStamp(time);
	}
	
	public static void addTimeStamp(long time)
	{
		Long l = new Long(time);
		// Duplicate times are not added twice.
		if (!GridPanel.activeEntries.contains(l)) GridPanel.activeEntries.addElement(l);
	}
	
	public void setEmbedded(boolean embedded, boolean show)
	{
		this.embedded = embedded;
		setBackground(Color.lightGray);
		display.setShadowColor(Color.lightGray);
		input.setBackground(Color.white);
		lists[0].setBackground(Color.lightGray);
		// The initial image is loaded only once, for a non-embedded dialog, after which
		// `initialName` is cleared.
		if (!embedded && initialName != null)
		{
			display.colorFromText(initialName, AppletHost.loadImage(initialName, display.canvas), -1);
			initialName = null;
		}
		// An embedded dialog switches the frame to `BorderLayout` and never places `contentPanel`
		// in `topPanel`.
		if (embedded) setLayout(new BorderLayout());
		else topPanel.add(StringTable.lookup(2032), contentPanel);
		setShown(!embedded && show);
		if (isShown()) show();
		lowerName = client.userNick.toLowerCase();
		// The short name is the nick up to the first 2299 marker, lowercased and cut to four
		// characters; a nick "Alexander" without that marker gives "alex".
		shortName = (client.userNick.indexOf(StringTable.lookup(2299)) == -1 ? client.userNick : client.userNick.substring(0, client.userNick.indexOf(StringTable.lookup(2299)))).toLowerCase();
		if (shortName.length() > 4) shortName = shortName.substring(0, 4);
		updateTitle();
	}

	public void updateTitle()
	{
		setTitle(new StringBuilder(String.valueOf(client.getLabelText(72))).append(name).append(client.getLabelText(71)).append(client.userNick).toString());
	}
	
	public void setDimensions(int width, int height)
	{
		// One byte per pixel; an 8-by-1 image gives the 8 bytes that `storeLong` accepts.
		pixelBuffer = new byte[width * height];
		bufferWidth = width;
	}
	
	public void setProperties(Hashtable properties)
	{
	}
	
	public void setColorModel(ColorModel model)
	{
	}
	
	public void setHints(int flags)
	{
	}
	
	public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize)
	{
		// Copies row-major with `bufferWidth` as the stride; the buffer must come from
		// `setDimensions` first.
		for (int col = 0; col < w; col++)
			for (int row = 0; row < h; row++)
				pixelBuffer[x + col + (row + y) * bufferWidth] = pixels[row * scansize + col + off];
	}
	
	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
	{
		// The int variant keeps only the low 8 bits of each pixel.
		for (int col = 0; col < w; col++)
			for (int row = 0; row < h; row++)
				pixelBuffer[x + col + (row + y) * bufferWidth] = (byte) pixels[row * scansize + col + off];
	}
	
	public void imageComplete(int status)
	{
		// Needs `imageProducer` set by the caller; the consumer detaches before the buffer is
		// read.
		imageProducer.removeConsumer(this);
		imageProducer = null;
		storeLong(pixelBuffer);
	}
	
	// an 8-byte image is read as a little-endian long
	private static void storeLong(byte[] data)
	{
		if (data.length == 8)
		{
			// Bytes 01 00 00 00 00 00 00 00 give 1; buffers of any other length are ignored.
			long l = 0;
			for (int i = 7; i >= 0; i--)
				l = (l << 8) | (data[i] & 0xFF);
			addTimeStamp(l);
		}
	}
	
	public void activateUser(String nick)
	{
		lists[0].activateItem(nick);
	}

	public Font getLargeFont() { return largeFont; }
	public GridPanel getTextArea() { return display; }
	public ListPanel getUserList() { return lists[0]; }
	public boolean isDismissed() { return dismissed; }
	/**
	 * The list always holds just this dialog.
	 */
	public Vector getItems() { Vector items = new Vector(); items.addElement(this); return items; }
	
	public boolean sendCommand(String msg, boolean submitted, boolean topic)
	{
		// Same path as typed input, including repeat filtering and history.
		return handleInput(msg, submitted, topic);
	}
	
	public boolean isShown()
	{
		return shown;
	}
	
	public void setShown(boolean shown)
	{
		this.shown = shown;
	}
	
	@Override
	public void show()
	{
		super.show();
		// Keeps the `shown` flag in step with real visibility.
		setShown(true);
	}
	
	public void addComponents(Component[] components)
	{
		for (int i = 0; i < components.length; i++)
			addComponent(components[i]);
	}
	
	public void removeComponents(Component[] components)
	{
		for (int i = 0; i < components.length; i++)
			removeComponent(components[i]);
	}
	
	public void addComponent(Component c)
	{
		// New components go first in the frame when embedded, or first in `embeddedPanel`
		// otherwise; removal does not revalidate.
		if (embedded) add(c, 0);
		else embeddedPanel.add(c, 0);
		AppletHost.validateComponent(this);
	}
	
	public void removeComponent(Component c)
	{
		if (embedded) remove(c);
		else embeddedPanel.remove(c);
	}
	
	public Dimension getViewSize()
	{
		return computeSize(true);
	}
	
	public Dimension computeSize(boolean includeScroll)
	{
		// Embedded dialogs report the frame size. Otherwise the display size is used, widened by
		// every list after the first when `includeScroll` is true: 400 plus a 180-wide second list
		// gives 580.
		if (embedded) return getSize();
		else
		{
			Dimension d = display.getSize();
			if (includeScroll)
				for (int i = 1; i < lists.length; i++)
					if (lists[i] != null) d.width += lists[i].getSize().width;
					else;
				else;
			return d;
		}
	}
	
	public Container getContainer()
	{
		// Matches where `addComponent` places components.
		if (embedded) return this;
		return embeddedPanel;
	}
	
	public boolean activateUserIgnoreCase(String name)
	{
		// Activates the first item whose text equals `name` ignoring case, and returns false if
		// none does.
		for (int i = 0; i < lists[0].canvas.items.size(); i++)
		{
			Object o = lists[0].canvas.items.elementAt(i);
			if (o != null && o.toString().equalsIgnoreCase(name))
			{
				lists[0].activateItem(o.toString());
				return true;
			}
		}
		return false;
	}
	
	public void cacheNode(String file, ObjectTree cached)
	{
		// Only new keys join the order list; replacing a key keeps its old position.
		if (nodeCache.put(file, cached) == null)
		{
			nodeKeys.add(file);
			// evict the oldest entry, preferring ones not shown in the list
			for (int round = 0; round < 2; round++)
				if (nodeKeys.size() > 200) for (int i = 0; i < nodeKeys.size(); i++)
				{
					// Round 0 evicts the first key not in the user list's lower-case index, and
					// round 1 evicts the first key at all. One eviction per new key keeps the
					// cache at 200.
					Object key = nodeKeys.elementAt(i);
					if (round > 0 || !lists[0].canvas.lowerIndex.containsKey(key))
					{
						nodeCache.remove(key);
						nodeKeys.removeElementAt(i);
						return;
					}
				}
				else return;
		}
	}
	
	public ObjectTree getCachedNode(String file)
	{
		// A null key returns null without a lookup.
		if (file == null) return null;
		return (ObjectTree) nodeCache.get(file);
	}
	
	public ManagedView getManagedView()
	{
		return this;
	}
	
	public void notifyChanged()
	{
		// Fires the 2285 property with this dialog as the new value.
		AppletHost.changeSupport.firePropertyChange(StringTable.lookup(2285), null, this);
	}
	
	public Color getListBackground()
	{
		return lists[0].defaultBackground;
	}
	
	public Color getShadowColor()
	{
		return display.getBlendColor();
	}
	
	public void setPlugin(ValueResolver plugin)
	{
		this.plugin = plugin;
	}
	
	public ValueResolver getPlugin() { return plugin; }

	public void setInputFilter(StringResolver filter)
	{
		this.filter = filter;
	}
	
	public ClientContext getImageSource()
	{
		return client;
	}
	
	public MessageHandler[] getMessageHandlers()
	{
		// Returns a snapshot array, so later registrations do not change it.
		return (MessageHandler[]) messageHandlers.values().toArray(new MessageHandler[messageHandlers.size()]);
	}
	
	public LogPanel getLogPanel()
	{
		return detailView;
	}

}
