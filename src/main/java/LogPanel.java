import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Panel listing named entries as bars scaled to the highest value.
 * 
 * Optional parts: title, running total, badge, countdown timer,
 *  a message area and a status area.
 */
public class LogPanel extends Panel implements MouseListener
{

	private AppletHost imageRegistry;
	private final PanelHost host;
	private final ColorTheme theme;

	// Panel layout...
	private BorderPanel mainPanel;	// everything in panel
	private MenuButton titleField;			// title
	private MenuButton totalField;			// running total against capacity
	private MenuButton timerField;			// countdown timer
	private TextButton badge;					// optional badge button
	
	// sub-panels...
	private Panel infoPanel;            // holds the top panel
	private BorderPanel topPanel;           // title, total, badge and timer
	private GridPanel messageArea;          // appended messages
	private GridPanel statusArea;           // single status line

	public BarCanvas canvas = null;

	// configurable...
	private final String commandPrefix; // command template used when a bar is clicked
	private int headerRows; // minimum bar rows in the canvas
	private int topRows; // message area rows
	private int bottomRows; // status area rows
	private final int capacity; // max total data value
	private final int valueDigits; // digits needed to show the capacity
	private int canvasWidth;
	private int canvasHeight;
	private long warmupMillis;
	private long stepMillis;
	private long limitMillis;
	
	private boolean highlightEnabled; // enables the icon on the leading bar
	private boolean highlighted; // true when the leader can no longer be caught
	private boolean hasHeader; // whether the info panel is shown

	private Vector names; // entry names
	private Vector values; // current value for each bar
	private Vector barColors; // color scheme for each bar
	private int totalValue; // running total
	private int peakValue; // highest value seen so far
	private boolean finished = false; // set once finish() has been called
	
	private int messageCount; // number of messages appended


	/*
	 * Reads timing, layout and initial entries from the given tree.
	 */
	public LogPanel(AppletHost imageSource, PanelHost host, ObjectTree tree, ColorTheme theme)
	{
		this.imageRegistry = imageSource;
		this.host = host;
		this.theme = theme;

		// accept parsed display values (seconds to milliseconds)
		this.warmupMillis = tree.getInt(StringTable.lookup(2066)) * 1000;
		// If any of these reads throws, limit and step are derived from the warmup time. In that
		// case highlightEnabled has not been assigned yet, so it stays false.
		try {
			this.limitMillis = tree.getInt(StringTable.lookup(2082)) * 1000;
			this.stepMillis = tree.getInt(StringTable.lookup(2104)) * 1000;
			this.highlightEnabled = tree.getBoolean(StringTable.lookup(2129));
		}
		catch(RuntimeException e) { // fall back to the warmup time
			this.limitMillis = warmupMillis;
			// The step is a fifth of the warmup, so a 10 s warmup gives steps of 2000 ms.
			this.stepMillis = warmupMillis / 5;
			this.highlighted = false;
		}
		this.titleField = new MenuButton(tree.getString(StringTable.lookup(2144)));

		ObjectTree badgeTree = tree.getChild(StringTable.lookup(2150));
		String badgeName = badgeTree.getString(StringTable.lookup(1106));
		// A badge is built only when the badge child names one.
		if (badgeName != null)
		{
			badge = new TextButton(imageSource, badgeName);
			badge.setCommandHandler(null, badgeTree.getString(StringTable.lookup(2157)));
			badge.addItem(badgeTree.getString(StringTable.lookup(1329)));
		}

		// set contents for bars
		values = new Vector();
		names = new Vector();
		barColors = new Vector();
		totalValue = 0;
		
		// configure remaining appearance
		this.capacity = tree.getInt(StringTable.lookup(2171));
		// Values from 0 to 9 give 1 digit and anything from 1000 up gives 4. Negative values give
		// 1.
		this.valueDigits = digitCount(capacity);// # digits in each bar value
		this.headerRows = tree.getInt(StringTable.lookup(2181));
		this.topRows = tree.getInt(StringTable.lookup(2202));
		this.commandPrefix = tree.getString(StringTable.lookup(1538));
		this.bottomRows = tree.getInt(StringTable.lookup(2224));
		// Must follow the title, badge, capacity, row and timing fields, which it reads. It must
		// also precede updateTotal and addEntry, which use totalField and canvas created there.
		buildLayout();
		updateTotal();
		Vector values = tree.getValues(StringTable.lookup(2240));
		
		for (int i = 0; i < values.size(); i++)
		{
			ObjectTree data = (ObjectTree)values.elementAt(i);
			addEntry(data.getString(StringTable.lookup(1106)), data.getInt(StringTable.lookup(2251)));
		}
		Vector messages = tree.getValues(StringTable.lookup(2262));
		
		for (int i = 0; i < messages.size(); i++)
		{
			appendMessage((String)messages.elementAt(i));
		}
		setStatus(tree.getString(StringTable.lookup(2271)));
	}
	
	private static int digitCount(int value)
	{
		return value < 10 ? 1 : value < 100 ? 2 : value < 1000 ? 3 : 4;
	}
	
	// Refresh the display of the running total
	private final void updateTotal()
	{
		// With a capacity of 0 or less the total text stays empty.
		if (capacity > 0)
		{
			totalField.setText(StringTable.lookup(2056) + totalValue + StringTable.lookup(1645)
				 + capacity + StringTable.lookup(2058) + ((badge == null) ? "" : StringTable.lookup(2060)));
		}
	}

	// Fill in widgets (user also supplies styles/colors before displaying)
	private final void buildLayout()
	{
		totalField = new MenuButton("", 131072); // progress info

		// top panel with progress indication
		topPanel = new BorderPanel(new BorderLayout(5, 5)).withInsets(true);
		hasHeader = false;

		// The total appears only next to a title or a badge.
		if (titleField.getText().length() > 0 || badge != null)
		{
			topPanel.add(StringTable.lookup(2027), titleField);
			topPanel.add(StringTable.lookup(2032), totalField);
			hasHeader = true;
		}

		if (badge != null)
		{
			topPanel.add(StringTable.lookup(2039), badge);
			hasHeader = true;
		}

		// Without a positive limit no timer exists, and finish and reduceTime skip it.
		if (this.limitMillis > 0) // timer only when a time limit is set
		{
			this.timerField = new MenuButton("", 262144); // time remaining
			timerField.startProgress(this.imageRegistry, this.warmupMillis, this.limitMillis, this.stepMillis);
			topPanel.add(StringTable.lookup(2044), timerField);
			hasHeader = true;
		}

		this.infoPanel = new Panel(new BorderLayout(4, 6));

		this.infoPanel.add(StringTable.lookup(2032), this.topPanel);
		this.infoPanel.add(StringTable.lookup(2050), new MenuButton(null));
		this.infoPanel.add(StringTable.lookup(2044), new MenuButton(null));
		this.infoPanel.add(StringTable.lookup(2039), new MenuButton(null));
		this.infoPanel.add(StringTable.lookup(2027), new MenuButton(null));

		this.canvas = new BarCanvas();
		this.canvas.addMouseListener(this);
		
		if (this.topRows > 0)
		{
			this.messageArea = new GridPanel(this.imageRegistry, 200, 1000, false, 
				false, false);
		}
		if (this.bottomRows > 0)
		{
			this.statusArea = new GridPanel(this.imageRegistry, 200, 1000, false, 
				false, false);
		}

		this.mainPanel = new BorderPanel(new BorderLayout(5, 0)).withInsets(true);
		
		// A panel with no title, badge or timer omits the header entirely.
		if (hasHeader)
		{ // no info panel, if showing nothing
			this.mainPanel.add(StringTable.lookup(2050), this.infoPanel);
		}		
		this.mainPanel.add(StringTable.lookup(2032), this.canvas);

		BorderPanel areaPanel = new BorderPanel(new BorderLayout(5, 0));
		if (this.messageArea != null)
		{
			areaPanel.add(StringTable.lookup(2032), this.messageArea);
		}
		if (this.statusArea != null)
		{
			areaPanel.add(StringTable.lookup(2044), this.statusArea);
		}
		if (this.messageArea != null || statusArea != null)
		{
			this.mainPanel.add(StringTable.lookup(2044), areaPanel);
		}

		// add the main panel to this panel without any extra spacing
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
		add(this.mainPanel);

		// Set initial theme
		applyTheme();
	}
	
	
	/**
	 * Apply current theme colors to each widget
	 */
	public void applyTheme()
	{
		titleField.setForeground(Color.white);
		titleField.setFont(GridPanel.createFont(true, false, 17));
		totalField.setForeground(Color.white);
		totalField.setBackground(theme.getHighlightColor());
		totalField.setFont(GridPanel.createFont(false, false, 12));

		if (topPanel != null)
		{
			topPanel.setBackground(theme.getHighlightColor());
		}
		if (badge != null)
		{
			badge.setBackground(theme.getHighlightColor());
			badge.setPalettes(theme.getBaseScheme(), theme.getLightScheme(), theme.getDarkScheme());
		}
		if (timerField != null)
		{
			timerField.setGradient(theme.getInactiveScheme());
			timerField.setBackground(theme.getDisabledColor());
			timerField.setForeground(theme.getDisabledColor());
		}
		infoPanel.setBackground(theme.getHighlightColor());		
		// Height is 20 px per header row plus one extra 20 px row when any exist; 3 rows give 80.
		canvas.setDimensions(240, (this.headerRows > 0 ? 20 : 0) + 20 * headerRows);

		if (this.messageArea != null)
		{
			this.messageArea.setRequestedSize(240, 22 * topRows);
			this.messageArea.setShadowColor(theme.getTextColor());
			this.messageArea.model.setBackground(theme.getTextColor());
			this.messageArea.setBlendColor(theme.getBackgroundColor());
			this.messageArea.setBorderColor(theme.getFocusColor());
			this.messageArea.fontSize = 12;
			boolean showBottomGap = this.hasHeader;
			this.messageArea.setBorderFlags(false, showBottomGap, false, false);
			this.messageArea.defaultFont = GridPanel.createFont(false, false, 4);
		}
		if (this.statusArea != null)
		{
			// 22 px per row plus 12, so one status row is 34 px high.
			this.statusArea.setRequestedSize(240, 22 * bottomRows + 12);
			this.statusArea.setShadowColor(theme.getTextColor());
			this.statusArea.applyDefaults();
			this.statusArea.setBlendColor(theme.getBackgroundColor());
			this.statusArea.setBorderColor(theme.getFocusColor());
			this.statusArea.fontSize = 12;
			boolean showBottomGap = true;
			this.statusArea.setBorderFlags(false, showBottomGap, false, false);
			this.statusArea.defaultFont = GridPanel.createFont(false, false, 4);
		}
		this.mainPanel.setBackground(theme.getTextColor());
		setBackground(theme.getFocusColor());
	}


	/**
	 * Add a message to the message area.
	 */
	public void appendMessage(String message)
	{
		if (message != null && messageArea != null)
		{
			// Each pass removes one trailing character, until the message no longer ends with the
			// looked-up text.
			while (message.endsWith(StringTable.lookup(1669)))
			{
				message = message.substring(0, message.length() - 1);
			}
			String insertMarkup = StringTable.lookup(1671)
					+ (this.messageCount > 0 ? '5' : '2') + StringTable.lookup(1674) + message;
			this.messageArea.renderMarkup(insertMarkup, true, false);			
			this.messageCount++;
		}
	}
	
	
	public void setMessage(String message)
	{
		if (this.messageArea != null)
		{			
			// Repaint is resumed in finally so an exception while appending does not leave the
			// area frozen.
			this.messageArea.suspendRepaint();
			try
			{
				this.messageArea.clearLog();
				appendMessage(message);
			}
			finally
			{
				this.messageArea.resumeRepaint();
			}
		}
	}

	/**
	 * Replace the status line, or clear it when message is null.
	 * @param message
	 */
	public void setStatus(String message)
	{
		if (this.statusArea != null)
		{
			if (message == null)
			{
				statusArea.clearLog();
			}
			else
			{
				statusArea.clearLog();
				statusArea.setText(new StringBuilder(StringTable.lookup(1659))
						.append(message).toString());
			}
		}
	}

	/**
	 * Add an entry under given name (if name is null, add to overall total only).
	 * Also, update graph after each addition.
	 */
	public synchronized boolean addEntry(String name, int value)
	{
		// add value to a pre-existing 'name', or create a new 'name' and add to array of names
		boolean added = false;
		if (name != null)
		{
			this.canvas.preferredSize(); 
			int index = names.indexOf(name);
			if (index < 0)
			{
				// append new set (ex. username and its value)
				names.addElement(name);
				values.addElement(new Integer(value));
				barColors.addElement(theme.getDisabledScheme());
				totalValue += value;
				added = true;
			}
			else
			{
				// Replaces the old value and moves the total by the difference; changing 30 to 45
				// adds 15.
				totalValue += value - getValue(index);
				values.setElementAt(new Integer(value), index);
			}
			// The peak never goes down. An entry dropping from 80 to 40 leaves the peak at 80, and
			// bars stay scaled to it.
			if (value > peakValue)
			{
				peakValue = value;
			}
			recomputeColors();
			updateTotal();
			canvas.repaint();
			// Only a new row changes the preferred height (20 px per row), so only then is layout
			// invalidated.
			if (added)
			{
				canvas.invalidate();
			}
		}
		else
		{
			// A null name changes the total only; no bar, peak or colors change.
			totalValue += value;
			updateTotal(); // refresh on any update
		}
		return added;
	}

	
	// mark as finished and stop the timer
	public void finish()
	{
		this.finished = true;
		if (this.timerField != null)
		{
	        this.timerField.startProgress(this.imageRegistry, -1, -1,-1);
	        this.timerField.setBackground(theme.getHighlightColor());
	        this.timerField.setText(StringTable.lookup(1654));
		}
		recomputeColors();
		if (badge != null)
		{
			badge.setEnabled(false);
		}
		canvas.repaint();
	}

	//-----------------------------------------------------------------------------------
	// PRIVATE METHODS 
	// 
	//-----------------------------------------------------------------------------------
    
    private final int getValue(int index)
    {
		return ((Integer)values.elementAt(index)).intValue();    	
    }

	/**
	 * Pick a color scheme for each bar:
	 * - leaders share the hover scheme when tied, else the normal scheme
	 * - after finish, the others are disabled
	 * - otherwise an entry that could still reach the peak gets the pressed scheme
	 * The leader is highlighted only if more than half the capacity is used and
	 *  nobody can catch up.
	 */
    private final void recomputeColors()
    {
        // Integer division: with capacity 7 a total of 4 or more counts as past half.
        boolean newHighlight = totalValue > capacity / 2;
		int peakCount = 0;
		for (int k = 0 ; k < names.size(); k ++)
		{
			// Counts ties at the peak. If a lowered entry held the peak, the count is 0 and no bar
			// gets a leader scheme.
			if (peakValue == getValue(k)) peakCount ++;
		}
		for (int i = 0; i < names.size(); i++)
		{
			int value = getValue(i);
			Color[] scheme = (value == peakValue) ? (peakCount > 1 ? theme.getHoverScheme():theme.getNormalScheme()) :
			     finished ? theme.getDisabledScheme() :
			    	value + capacity - totalValue >= peakValue
			    	? theme.getPressedScheme() : theme.getDisabledScheme();
				// Any contender, or a tie at the top, means nobody has won yet, so no highlight.
				if (scheme == theme.getPressedScheme() || scheme == theme.getHoverScheme())
				{
					newHighlight = false;
				}
			barColors.setElementAt(scheme, i);
		}
		this.highlighted = newHighlight;
    }


	// Process clicks on individual bars           
	public void mouseExited(MouseEvent event)
	{
	}


	public void mouseClicked(MouseEvent event)
	{
	}
	
	
	public void mousePressed(MouseEvent event)
	{
		if (this.commandPrefix != null)
		{
			// Rows are 20 px high starting at 5. Integer division truncates toward zero, so clicks
			// at y 0 to 4 also map to row 0.
			int row = (event.getY() - 5) / 20;
			if (row < names.size() && row >= 0)
			{
				// trigger action based on name (our rows are 20 px high, starting at 5)
				String name = (String)names.elementAt(row);
				// The clicked name is substituted into the prefix template before sending.
				String command = StringTable.lookup(1645) + GridPanel.replaceAll
					(this.commandPrefix, StringTable.lookup(1647), name);
				host.sendCommand(command,
						false, true);			
			}
		}
	}


	public void mouseReleased(MouseEvent event)
	{
	}

	public void update(Graphics g)
	{
		// Skips the background clear done by the default Container update before painting.
		super.paint(g);
	}



	public void mouseEntered(MouseEvent event)
	{
	}

    public void reduceTime(int seconds)
    {
    	if (this.timerField != null)
    	{
    		this.timerField.shiftEnd(timerField.getRemaining() - (seconds * 1000));
    	}
    }

	public void setGauge(int seconds)
	{
		if (this.statusArea != null)
		{
			this.statusArea.canvas.setFlag(Integer.valueOf(seconds), false);
		}
	}

/**
 * Draws one labelled bar per entry, double-buffered.
 */
	public class BarCanvas extends Component
	{
		private CachedImage icon = null;
	
		// creates image to draw on...
		private int bufferWidth = -1, bufferHeight = -1;
		private Image backBuffer = null;
		private Graphics backGraphics = null;
		private volatile boolean paintingNow = false;
		private volatile boolean repaintPending = false;
		private Hashtable animatedWidths = new Hashtable();
		private int iconOffset;
		private Integer defaultWidth = new Integer(0);
		
		public void setDimensions(int cx, int cy)
		{
			canvasWidth = cx;
			canvasHeight = cy;
		}


		public BarCanvas()
		{
			setBackground(null);
		}

		public Dimension minimumSize()
		{
			// The minimum is the preferred size, so layout never shrinks the canvas below room for
			// every row.
			return preferredSize();
		}


		public Dimension preferredSize()
		{
			Dimension result = new Dimension(canvasWidth,
				Math.max(canvasHeight, names.size() * 20 + (names.size() > 0 ? 20:0)));
			return result;
		}
		
		/**
		 * While painting, only remember that another repaint is wanted.
		 */
		public void repaint()
		{
			// Requests made during paint are only recorded; paint schedules one follow-up repaint
			// at the end instead.
			if (paintingNow)
			{
				repaintPending = true;
			}
			else
			{
				super.repaint();
			}
		}
		
		public void update(Graphics g)
		{
			paint(g);
		}

		public void paint(Graphics g)
		{
			paintingNow = true;
			repaintPending = false;
			Dimension size = getSize();
			int cx = size.width;
			int cy = size.height;
			// Nothing is painted at zero size, and paintingNow is reset so later repaints are not
			// swallowed.
			if (cx <= 0 || cy <= 0)
			{
				paintingNow = false;
				return;
			}
			// The back buffer is rebuilt only when the size changes.
			if (backBuffer == null || cx != bufferWidth || cy != bufferHeight)
			{
				bufferWidth = cx;
				bufferHeight = cy;
				backBuffer = createImage(cx, cy);			
						
				// creates a Graphics object associated with the above image...
				backGraphics = backBuffer.getGraphics();
			}
			
			// fill background (if solid) or image
			backGraphics.setColor(theme.getTextColor());
			if (theme.getImagePath() == null)
			{
				backGraphics.fillRect(0, 0, cx, cy);
			}
			else
			{
				GridPanel.drawBand(backGraphics, 0, 0, cx, cy, Color.white, theme.getTextColor());
			
				CachedImage backImage = imageRegistry.getImage(StringTable.lookup(1174) 
					+ theme.getImagePath());
					backGraphics.drawImage(backImage.getImage(), 0, 0, this);
			}
			

			backGraphics.setFont(GridPanel.captionFont);
			backGraphics.drawString("", 0, 0);
			backGraphics.setFont(GridPanel.createFont(false, false, 12));

			// now, for our content
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String)names.elementAt(i);
				int value = ((Integer)values.elementAt(i)).intValue();
				Color[] colors = (Color[])barColors.elementAt(i);
				backGraphics.translate(0, 20 * i + 5);
				try
				{
					drawRow(backGraphics, name, value, valueDigits, colors);
				}
				finally
				{
					// Restored in finally so a failing row does not shift every later row.
					backGraphics.translate(0, - (20 * i + 5));
				}
			}

			// draws double-buffer image into original Graphics object
			g.drawImage(backBuffer, 0, 0, this);
			paintingNow = false;
			if (repaintPending)
			{
				// Set when a repaint was requested during painting or a bar is still animating, so
				// the animation keeps advancing.
				imageRegistry.requestRepaint(this, -1.0F);
			}
		}
		
		/**
		 * Draw one row: name, value and a bar animated towards its share of the peak value.
		 */
		private final void drawRow(Graphics g, String name, int value, int valueDigits, Color[] colors)
		{			
			// draw name
			g.setColor(theme.getBackgroundColor());
			if (theme.hasBoldNames())
			{
				g.setFont(GridPanel.createFont(true, false, 12));
			}
			g.drawString(name, 4, 18);
			
			// value, then the bar track
			int right = getSize().width;
			// Right-aligns the value at 7 px per digit plus a 5 px margin; 42 in a 240 px canvas
			// starts at x 221.
			int valueLeft = right - 7 * digitCount(value) - 5;
			g.setFont(GridPanel.createFont(false, false, 12));
			g.drawString(String.valueOf(value), valueLeft, 18);
			g.setColor(Color.gray); // bar's track
			// Uses the capacity digit count, not this value's, so all bars line up. With 3 digits
			// the bar starts 133 px from the right edge.
			int barOffset = 7 * valueDigits + 5 + 107; // bar is 100 wide
			int barLeft = right - barOffset;
			g.fillRect(barLeft, 11, 100, 7);
			// Width as a percent of the peak: 30 of 120 gives 25.
			int realPercent = peakValue > 0 ? (100 * value / peakValue) : 0;
			Integer prevPercent = (Integer)animatedWidths.get(name);
			if (prevPercent == null)
			{
				prevPercent = defaultWidth;
			}
			int diff = realPercent - prevPercent.intValue();
			int shownPercent = realPercent;
			if (diff != 0)
			{
				// animate resize: a fifth of the difference (at least 1) per paint
				int inc = Math.max(Math.abs(diff) / 5, 1) * (diff < 0 ? -1 : 1);
				shownPercent = prevPercent.intValue() + inc;
				this.animatedWidths.put(name, new Integer(shownPercent));
				repaintPending = true;
			}
			GridPanel.paintColorStrip(g, barLeft, 11, shownPercent, 7, colors);	
			
			// The icon goes only on a bar fully animated to 100 with the normal scheme, which a
			// tied leader never has.
			if (highlightEnabled && highlighted && shownPercent == 100 && colors == theme.getNormalScheme())
			{
				// draw the icon on the leading bar
				if (icon == null)
				{
					CachedImage image = imageRegistry.getImage(StringTable.lookup(1174) 
							+ theme.getIconPath());
					// While the image is still null the lookup is retried on each later paint.
					if (image != null) // might not be cached, at first
					{
						this.iconOffset = image.getIntOr(StringTable.lookup(2282), 0);
						this.icon = image.copy();
					}
				}
				if (icon != null)
				{
					g.drawImage(icon.getImage(), barLeft, 11 + iconOffset, this);
				}
			}
		}
	}

}
