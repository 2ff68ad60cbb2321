/*
 * Paints a horizontal bar with a rounded background, a label at each side, evenly spaced notches,
 * a track built from three images, and a thumb image placed by a fraction from 0 to 1. The
 * constructor passes an empty property table to setProperties, so every value starts at its
 * default; the setters can then override single values. Changing the label text, the track width
 * or the font sets fontDirty, and the next paint then shrinks the font one point at a time until
 * both labels fit beside the track. accept hands the four track images to a set.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Set;

/**
 * Bar that shows a label at the left and at the right, with a track in the
 *  center (edge and center images, notches and a thumb image).
 */
public class InfoBar implements SetListener
{
	/**
	 * paint overwrites these on every call, and drawNotch and drawThumb read them, so those
	 * helpers are only valid during a paint.
	 */
	private int x = 0, y = 0;
	/**
	 * Lower bound for shrinking: a font at this size or smaller is kept even if the labels still
	 * overflow.
	 */
	private int minFontSize = 9;
	private int width;
	/**
	 * getIntProperty casts the values it reads to Integer, while getStringProperty reads its
	 * values through toString.
	 */
	private Hashtable properties; // key-val
	private Color bgColor, textColor;
	private FontMetrics metrics;
	private String leftText;
	private String rightText;
	private CachedImage leftImage; // left-most edge of track
	private CachedImage centerImage; // background within track
	private CachedImage rightImage; // right-most edge of track
	private CachedImage thumbImage; // slider bar
	private int height;
	private int segments; // notches in track region
	private float fraction; // thumb position (between 0 and 1)
	/**
	 * Starts true so that the first paint fits the font to the labels.
	 */
	private boolean fontDirty = true;

	private final ClientContext imageSource;
	private final ImageObserver observer;
	private int trackWidth; // of track (track region)

	public InfoBar(ClientContext imageSource, ImageObserver observer)
	{
		this.imageSource = imageSource;
		this.observer = observer;	
		Font theFont = GridPanel.createFont(true, false, 12);
		this.metrics = GridPanel.cachedFontMetrics(theFont);
		this.setProperties(new Hashtable());
	}

	public void setFont(Font font)
	{
		this.metrics = GridPanel.cachedFontMetrics(font);
		fontDirty = true;
	}

	public void setTrackWidth(int trackWidth)
	{
		this.trackWidth = trackWidth;
		fontDirty = true;
	}
	
	public void setBgColor(String rawColor)
	{
		this.bgColor = GridPanel.parseColor(rawColor);
	}

	public void setLeftImage(String leftImage)
	{
		this.leftImage = imageSource.getImage(StringTable.lookup(1174) +
			leftImage + StringTable.lookup(17601));
	}

	public void setCenterImage(String centerImage)
	{
		this.centerImage = imageSource.getImage(StringTable.lookup(1174) +
			centerImage + StringTable.lookup(17601));
	}
	
	public void setRightImage(String rightImage)
	{
		this.rightImage = imageSource.getImage(StringTable.lookup(1174) +
			rightImage + StringTable.lookup(17601));
	}
	
	public void setFraction(float fraction)
	{
		// Clamps to the track, for example 1.4 becomes 1 and -0.2 becomes 0.
		this.fraction = fraction > 1 ? 1 : fraction < 0 ? 0 : fraction;
	}
	
	public void setTextColorName(String rawColor)
	{
		this.textColor = GridPanel.parseColor(rawColor);
	}

	public void setTextColor(Color color)
	{
		this.textColor = color;
	}
	
	public void setThumbImage(String thumbImage)
	{
		this.thumbImage = imageSource.getImage(StringTable.lookup(1174) +
			thumbImage + StringTable.lookup(17601));
	}
	
	public void setLeftText(String leftText)
	{
		this.leftText = leftText;
		fontDirty = true;
	}
	
	public void setRightText(String text)
	{
		this.rightText = text;
		fontDirty = true;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
		// Resets the track width from the new width, so a custom track width has to be set after
		// this call, as setProperties does.
		this.setTrackWidth(defaultTrackWidth());
	}
	
	private final int defaultTrackWidth()
	{
		// For example, a width of 500 gives 500 / 2 + 9 = 259.
		return this.getWidth() / 2 + 9;
	}
	
	public void setBarHeight(int height)
	{
		this.setHeight(height);
	}
	
	/**
	 * Paints the bar with its top-left corner at the given position.
	 */
	public void paint(Graphics g, int x, int y)
	{
		this.x = x;
		this.y = y;

		// fill core...
		GridPanel.drawRoundedBoxAuto(g, this.bgColor, this.bgColor, this.x, this.y, this.getWidth(), this.getHeight());
		// Centers the baseline vertically: with height 22 and a 12 pt font, the baseline is y +
		// (22 + 12) / 2 - 2 = y + 15.
		drawLabels(g, this.y + (getHeight() + metrics.getFont().getSize()) / 2 - 2);
		
		// positioning
		int centerX = this.x + this.getWidth() / 2;
		// Integer halving: a track width of 259 puts left and right 129 pixels from the center, so
		// an odd width spans one pixel less.
		int left = centerX - this.trackWidth / 2;
		int right = centerX + this.trackWidth / 2;

		// Notches span the full bar height and are drawn first, so the track images painted next
		// cover them where they overlap.
		drawNotches(g, centerX, left, right);
		
		// Centers the track on the left image's height, one pixel lower.
		drawTrack(g, this.y + (getHeight() - leftImage.getHeight(observer)) / 2 + 1,
			left, right);  // background
		drawThumb(g, left);
	}

	
	private final void drawLabels(Graphics g, int y)
	{
		updateFont();
		g.setColor(textColor);
		g.setFont(metrics.getFont());
		g.drawString(this.leftText, this.x + 10, y);
		// right-aligned value
		g.drawString(this.rightText, this.x + this.getWidth() - metrics.stringWidth(rightText) - 10, y);
	}
	
	private final void updateFont()
	{
		if (fontDirty)
		{
			// shrink the font until both labels fit beside the track
			Font font = metrics.getFont();
			if (font.getSize() > minFontSize)
			{	
				// Space each label may use is half the area outside the track, less the 10 px
				// margin and a 4 px gap: (500 - 259) / 2 - 14 = 106.
				int maxWidth = (this.getWidth() - this.getTrackWidth()) / 2 - 10 - 4;
				int rightWidth = metrics.stringWidth(rightText);
				
				if (metrics.stringWidth(leftText) > maxWidth || rightWidth > maxWidth)
				{
					// Keeps bold and italic, drops one point, and recurses; fontDirty stays true
					// until the innermost call clears it.
					this.metrics = GridPanel.cachedFontMetrics(GridPanel.createFont(font.isBold(),
						font.isItalic(), font.getSize() - 1));
					updateFont();
				}
			}
			fontDirty = false;
		}
	}
	
	/**
	 * Paint the notches dividing the track
	 */
	private final int drawNotches(Graphics g, int xMiddle, int left, int right)
	{
		int startTrack;
		if (segments > 0)
		{
			startTrack = left;
			
			// Float spacing avoids accumulated rounding: a span of 258 with 4 segments gives 64.5,
			// so segments + 1 notches fall at offsets 0, 64, 129, 193 and 258.
			float width = (float)(right - startTrack) / segments;
			
			for (int i = 0; i < segments + 1; i++)
			{
				drawNotch(g, (int)(startTrack + i * width));
			}
		}
		else
		{
			startTrack = left;
		}
		return startTrack;
	}
	
	
	private final void drawNotch(Graphics g, int x)
	{
		g.setColor(GridPanel.parseColor(StringTable.lookup(28381)));
		// Two adjacent one-pixel lines in two colors form each notch.
		g.drawLine(x, this.y, x, this.y + getHeight() - 1);
		g.setColor(GridPanel.parseColor(StringTable.lookup(28390)));
		g.drawLine(x + 1, this.y, x + 1, this.y + getHeight() - 1);
	}

	
	/**
	 * The center image is stretched between the two edge images; the +1 on both its width and the
	 * right image's position makes the track end exactly at right.
	 */
	private final void drawTrack(Graphics g, int y, int left, int right)
	{
		// paint track
		// border: left
		g.drawImage(leftImage.getImage(), left, y, observer);

		// center
		g.drawImage(centerImage.getImage(), left + leftImage.getWidth(observer), y,
			trackWidth - leftImage.getWidth(observer)
			- rightImage.getWidth(observer) + 1, leftImage.getHeight(observer), observer);
		// border: right
		g.drawImage(rightImage.getImage(), right - rightImage.getWidth(observer) + 1, y, observer);
	}

	
	private final void drawThumb(Graphics g, int left)
	{
		// paint slider
		int thumbWidth = this.thumbImage.getWidth(observer);
		// Centers the thumb on the fraction: left 121, fraction 0.5, track 259 and thumb width 20
		// give 121 + 129.5 - 10 = 240.
		int sliderOffset = (int)(left + this.fraction * trackWidth - thumbWidth / 2);
		// Uses the bar top saved by paint, raised 6 px.
		g.drawImage(thumbImage.getImage(), sliderOffset, y - 6, observer);
	}
	
	
	public Dimension getPreferredSize()
	{		
		return new Dimension(this.getWidth(), this.getHeight());
	}
	
	/**
	 * Use given properties to configure size, colors, labels, images and segments,
	 *  falling back to defaults for missing entries.
	 */
	public void setProperties(Hashtable props)
	{
		// Stored first because every get...Property call below reads this table.
		this.properties = props;
		
		// apply width/height
		this.setWidth(this.getIntProperty
			(StringTable.lookup(6042), 500));
		this.setBarHeight(getIntProperty
			(StringTable.lookup(28198), 22));

		// The percentage becomes a fraction, for example 50 becomes 0.5.
		this.setFraction(getIntProperty
			(StringTable.lookup(28205), 50) / 100f);
		
		// Comes after setWidth, whose reset it would otherwise lose; the default is computed from
		// the width just set.
		this.setTrackWidth(getIntProperty(StringTable.lookup(26088), 
			this.defaultTrackWidth()));
		
		// set color defaults
		this.setBgColor(getStringProperty(StringTable.lookup(2578), 
			StringTable.lookup(28214)));
		this.setTextColorName(getStringProperty(StringTable.lookup(28226), 
			StringTable.lookup(28236)));
		
		// set text and image defaults
		this.setLeftText(getStringProperty(StringTable.lookup(28242), 
			StringTable.lookup(28247)));
		this.setRightText(getStringProperty(StringTable.lookup(28250), 
			StringTable.lookup(28256)));		
		this.setLeftImage(getStringProperty(StringTable.lookup(28261), 
			StringTable.lookup(28269)));
		this.setRightImage(getStringProperty(StringTable.lookup(28284), 
			StringTable.lookup(28293)));
		this.setCenterImage(getStringProperty(StringTable.lookup(28308), 
			StringTable.lookup(28318)));
		this.setThumbImage(getStringProperty(StringTable.lookup(28333), 
			StringTable.lookup(28345)));
		
		// Segments show divisions of total bar track
		this.setSegments(getIntProperty(StringTable.lookup(28373), 
			4));
	}

	private final int getIntProperty(String key, int defaultValue)
	{
		// A missing key gives null, which returns the default.
		Integer value = (Integer)this.properties.get(key);
		return (value == null)
			?defaultValue:value.intValue();	
	}
	
	
	private final String getStringProperty(String key, String defaultValue)
	{
		// numbers come as Integers (AppletHost.parseProperties)
		String value = this.properties.get(key) == null ? null : this.properties.get(key).toString();
		// An empty string also falls back to the default.
		return (value == null || AppletHost.isEmptyString(value))
			?defaultValue:value;	
	}
	


	public int getWidth()
	{
		return width;
	}


	public void setHeight(int height)
	{
		this.height = height;
	}


	public int getHeight()
	{
		return height;
	}



	public void setSegments(int segments)
	{
		this.segments = segments;
	}


	public int getTrackWidth()
	{
		return trackWidth;
	}


	public float getFraction()
	{
		return fraction;
	}


	/**
	 * Collects the four images the bar draws.
	 */
	public void accept(Set target)
	{
		Widget.addTo(target, this.leftImage); 
		Widget.addTo(target, this.centerImage);
		Widget.addTo(target, this.rightImage);
		Widget.addTo(target, this.thumbImage);
	}

	public String getLeftText()
	{
		return this.leftText;
	}

	public String getRightText()
	{
		return this.rightText;
	}
}
