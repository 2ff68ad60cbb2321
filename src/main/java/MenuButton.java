/*
 * A lightweight AWT label that can also act as a countdown bar, a separator line, or a clickable
 * trapezoid tab chained to left and right neighbors. A null text makes it an inert spacer sized by
 * configure; otherwise it re-measures its font on every font or text change and positions the
 * string by alignment flags. paint first fills the background, either with a fixed faded fill or
 * with a timed bar driven by startProgress and shiftEnd, then draws separator lines or arrows and
 * text. Pressing an unfinished tab marks it finished, lowers the neighbors' progress along the
 * chain and fires the action listener.
 */
import util.Mixer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MenuButton extends Component implements MouseListener {

	/**
	 * Colors for the countdown bar while the time left is at or above threshold; replaced by
	 * setGradient.
	 */
	private Color[] gradientColors = TextButton.lightGrayColors;

	public String text = null;
	private Color foreground = null;
	private Color background = null;
	private int textHeight = 0;
	private int textWidth = 0;
	private int ascent = 0;
	private int descent = 0;
	private int flags;
	private int indent;
	public ActionListener actionListener = null;
	/**
	 * Countdown state set by startProgress: duration scales the bar width, endTime is the real
	 * deadline, shownEndTime is the deadline the bar currently shows, and below threshold
	 * milliseconds left the bar blinks between red gradients.
	 */
	private long duration;
	private long shownEndTime;
	private long endTime;
	private long threshold;
	private AppletHost progressSink;
	private int prefWidth;
	private int prefHeight;
	/**
	 * When fillWidth is zero or more, paint uses a fixed fill instead of the countdown bar; both
	 * stay -1 until setFillProgress.
	 */
	private int fillWidth = -1;
	private int fillSteps = -1;

	public boolean separator = false;
	public boolean clickable = false;
	protected boolean hovered = false;

	public MenuButton leftNeighbor = null;
	public MenuButton rightNeighbor = null;
	/**
	 * 100 marks a finished tab; finish sets it, and each neighbor gets one less per step away.
	 */
	public int progress = 0;
	public Color arrowColor = Color.white;
	/**
	 * Scratch array reused by drawArrows to order this tab and its neighbors for drawing.
	 */
	private MenuButton arrowSlots[] = new MenuButton[3];

	public static Component createSized(int width, int height) {
		return createColored(width, height, null);
	}

	/**
	 * Null text skips the font setup and the mouse listener, so the result ignores clicks and
	 * preferredSize returns exactly width by height.
	 */
	public static Component createColored(int width, int height, Color bg) {
		return new MenuButton(null)
		.configure(width, height, bg);
	}

	MenuButton() {
		this("");
	}

	public MenuButton(String text) {
		this(text, 0);
	}

	MenuButton(String text, int flags) {
		this(text, flags, false);
	}

	MenuButton(String text, int flags, boolean bold) {
		if (text != null) {
			this.text = text;
			setFont(new Font(StringTable.lookup(1053), bold?Font.BOLD:Font.PLAIN , 12));
			addMouseListener(this);
		}
		this.flags = flags;
		this.foreground = Color.black;
	}

	/**
	 * Must run before any paint that has a background and no fixed fill, since that paint divides
	 * by duration and calls progressSink. Example: expires 5000 sets both deadlines five seconds
	 * from now.
	 */
	public void startProgress(AppletHost host, long expires, long duration, long threshold) {
		progressSink = host;
		shownEndTime = endTime = System.currentTimeMillis() + expires;
		this.duration = duration;
		this.threshold = threshold;
	}

	public String getText() {
		return text;
	}

	public int getFlags() {
		return flags;
	}

	public void toggleFlag(int flag) {
		flags ^= flag;
	}

	/**
	 * Non-clickable text is centered with flag 0x40000, right-aligned with 0x80000, else placed at
	 * x 2. For a clickable tab the arrow slant is a third of the height. Example: 120 wide, 30
	 * high, no neighbors, text 40 wide gives arrowHeight 10, usable width 100, offset (100-40+1)/2
	 * = 30, plus 10 for the left slant = 40.
	 */
	public int getTextX() {
		int width = getBounds().width;
		int arrowHeight = getBounds().height * 1 / 3;

		if (clickable) {
			if (leftNeighbor == null)
				width -= arrowHeight;
			if (rightNeighbor == null)
				width -= arrowHeight;
			int offset = (width - textWidth + 1) / 2;
			if (leftNeighbor == null)
				offset += arrowHeight;
			return offset;
		} else if ((flags & 0x40000) != 0)
			return (width - textWidth + 1) / 2;
		else if ((flags & 0x80000) != 0)
			return width - 2 - textWidth;
		else
			return 2;
	}

	/**
	 * Flag 0x800000 puts the text at the top, 0x2000000 at the bottom, otherwise it is centered;
	 * the setLevel indent shifts all three cases down.
	 */
	public int getTextY() {
		if ((flags & 0x800000) != 0)
			return 2 + ascent + indent;
		else if ((flags & 0x2000000) != 0)
			return getBounds().height - 2 - textHeight + ascent + indent;
		else
			return (getBounds().height - textHeight) / 2 + ascent + indent;
	}

	/**
	 * Uses the default toolkit's metrics for the current font; descent is height minus ascent, so
	 * it includes leading. Does nothing for spacers without text.
	 */
	public void measureText() {
		if (text != null) {
			FontMetrics fm = Toolkit.getDefaultToolkit()
					.getFontMetrics(getFont());
			textWidth = fm.stringWidth(text);
			textHeight = fm.getHeight();
			ascent = fm.getAscent();
			descent = textHeight - ascent;
		}
	}

	public MenuButton configure(int width, int height, Color color) {
		this.prefWidth = width;
		this.prefHeight = height;
		if (color != null)
			setBackground(color);
		return this;
	}

	/**
	 * A null font is ignored; any other font refreshes the cached text metrics at once.
	 */
	@Override
	public void setFont(Font f) {
		if (f != null) {
			super.setFont(f);
			measureText();
		}
	}

	/**
	 * Colors live in this class's own fields, so the getters return them rather than inherited
	 * values; background starts null, which skips all background painting.
	 */
	@Override
	public void setForeground(Color color) {
		foreground = color;
		repaint();
	}

	@Override
	public void setBackground(Color color) {
		background = color;
		repaint();
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public Color getForeground() {
		return foreground;
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	public void setText(String s) {
		text = s;
		measureText();
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		final Rectangle bounds = getBounds();

		if (background != null) {
			// Fixed-fill mode: solid up to fillWidth, then 3-pixel strips across fillSteps pixels,
			// each passing the fraction i/fillSteps to fadeRect.
			if (fillWidth >= 0) {
				g.setColor(background);
				g.fillRect(0, 0, fillWidth, bounds.height);

				for (int i = 0; i < fillSteps; i += 3) {
					GridPanel.fadeRect(g, fillWidth + i, 0, 3, bounds.height, background, 1f * i / fillSteps);
				}
			} else {
				long timeLeft;
				int remainingWidth = 0;
				
				// Eases the shown deadline toward the real one by a fifth of the gap per paint,
				// snapping once the gap is under 5 ms. Example: a 100 ms gap becomes 80, then 64,
				// so a jump from shiftEnd animates over several paints.
				if (shownEndTime - endTime != 0){
					long lag = shownEndTime - endTime;
					long step = lag / 5L;
					if (step == 0L){
						shownEndTime = endTime;
					} else {
						shownEndTime = shownEndTime - step;	
					}
				}

				final long now = System.currentTimeMillis();
				timeLeft = shownEndTime - now;

				if (timeLeft > 0) {
					final Color colors[] = (timeLeft < threshold ? pickGradient(now) : gradientColors);
					// Width is proportional to the time left. Example: 3000 ms left of a 6000 ms
					// duration on a button 200 wide gives 100 pixels, and the remaining width is
					// filled with the background below.
					remainingWidth = (int) (timeLeft * bounds.width / duration);
					GridPanel.paintColorStrip(g, 0, 0, remainingWidth, bounds.height, colors);
					progressSink.setComponentState(this, -1.0F);
				}

				g.setColor(background);
				g.fillRect(remainingWidth, 0, bounds.width - remainingWidth, bounds.height);
			}
		}

		if (text == null)
			return;

		if (separator) {
			g.setColor(Color.black);
			g.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
			g.setColor(Color.gray);
			g.drawLine(0, bounds.height - 2, bounds.width, bounds.height - 2);
		} else {

			if (clickable)
				drawArrows(g);

			g.setFont(getFont());
			g.setColor(foreground);
			// Unfinished clickable tabs draw their text one pixel lower.
			final int x = getTextX(), y = getTextY() + ((clickable && progress != 100) ? 1 : 0);
			g.drawString(text, x, y);

			// Flag 1 draws a line half the descent below the baseline, spanning the measured text
			// width.
			if ((flags & 1) != 0)
				g.drawLine(x, y + descent / 2, x + textWidth, y + descent / 2);
		}
	}

	/**
	 * Switches between the two red gradients whenever bit 512 of the remaining milliseconds flips,
	 * so the bar blinks as the deadline nears.
	 */
	private final Color[] pickGradient(long now) {
		if ((endTime - now & 512) == 0)
			return TextButton.brightRedColors;
		else
			return TextButton.darkRedColors;
	}

	@Override
	public Dimension minimumSize() {
		return preferredSize();
	}

	/**
	 * Text buttons are the text plus 4 pixels each way; clickable ones are 2 shorter and wider by
	 * the text height to fit the slanted ends.
	 */
	@Override
	public Dimension preferredSize() {
		if (text == null)
			return new Dimension(prefWidth, prefHeight);
		else {
			measureText();
			Dimension result = new Dimension(textWidth + 4, textHeight + 4);
			if (clickable) {
				result.height -= 2;
				result.width += textHeight;
			}
			return result;
		}
	}

	/**
	 * Sets progress 100 here, then 99, 98 and so on along each side of the neighbor chain,
	 * repainting every tab it reaches.
	 */
	public void finish() {
		progress = 100;
		propagateProgress(false);
		propagateProgress(true);
	}

	/**
	 * Recurses until a null neighbor; rtl only chooses which link to follow, so one call walks a
	 * single side.
	 */
	public void propagateProgress(boolean rtl) {
		final MenuButton neighbor = rtl ? leftNeighbor : rightNeighbor;
		if (neighbor != null) {
			neighbor.progress = progress - 1;
			neighbor.propagateProgress(rtl);
		}
		repaint();
	}

	public void makeClickable(ActionListener actionListener) {
		clickable = true;
		this.actionListener = actionListener;
		// 262144 equals 0x40000, the centering flag; it is toggled, not set.
		toggleFlag(262144);
		setFont(GridPanel.createFont(
				true,
				false,
				12));
		measureText();
		repaint();
	}

	/**
	 * One compare-exchange: a null slot i takes slot j's button, and a filled slot i swaps with j
	 * when j's progress is higher, so higher progress moves toward index 0.
	 */
	private final void swapSlots(int i, int j) {
		if (arrowSlots[i] == null) {
			arrowSlots[i] = arrowSlots[j];
			arrowSlots[j] = null;
		} else if (arrowSlots[j] != null && arrowSlots[i].progress < arrowSlots[j].progress) {
			MenuButton v = arrowSlots[i];
			arrowSlots[i] = arrowSlots[j];
			arrowSlots[j] = v;
		}
	}

	/**
	 * Three compare-exchanges order left neighbor, self and right neighbor by falling progress
	 * with nulls last; drawing from index 2 down puts the most advanced tab on top. Example:
	 * progress 99, 100, 98 orders as self, left, right.
	 */
	public void drawArrows(Graphics g) {
		final Rectangle bounds = getBounds();

		arrowSlots[0] = leftNeighbor;
		arrowSlots[1] = this;
		arrowSlots[2] = rightNeighbor;

		swapSlots(0, 1);
		swapSlots(1, 2);
		swapSlots(0, 1);

		for (int k = 2; k >= 0; --k) {
			final MenuButton component = arrowSlots[k];
			if (component != null) {
				int offsetX;
				if (component == leftNeighbor)
					offsetX = -1;
				else if (component == rightNeighbor)
					offsetX = bounds.width;
				else
					offsetX = 0;
				arrowSlots[k].drawArrow(g, offsetX);
			}
		}
	}

	/**
	 * A negative offset becomes minus this button's own width, placing a left neighbor's shape
	 * just left of the caller. Example: width 120, height 30, no neighbors gives arrowHeight 10
	 * and points x 0, 10, 109, 119 at y 29, 0, 0, 29.
	 */
	public void drawArrow(Graphics g, int offsetX) {
		final Rectangle bounds = getBounds();

		if (offsetX < 0)
			offsetX = -bounds.width;

		final int arrowHeight = bounds.height * 1 / 3;

		int leftX = 2;
		int rightX = bounds.width - 3;

		if (leftNeighbor == null)
			leftX = arrowHeight;
		if (rightNeighbor == null)
			rightX -= arrowHeight - 2;

		final int[] xPoints = new int[] { leftX - arrowHeight + offsetX, leftX + offsetX, rightX + offsetX,
				rightX + arrowHeight + offsetX };
		final int[] yPoints = new int[] { bounds.height - 1, 0, 0, bounds.height - 1 };

		// Unfinished tabs get a gradient only for their own shape, tinted halfway toward
		// arrowColor while hovered; finished tabs are filled with arrowColor wherever they are
		// drawn.
		if (progress < 100) {
			if (offsetX == 0) {
				GridPanel.paintGradient(g, yPoints[1] + 2, yPoints[0] - 1, xPoints[1] + 1, xPoints[0] + 1, xPoints[2],
						xPoints[3], hovered ? ListPanel.blendColors(Color.gray, arrowColor, 50, 50) : Color.gray,
								Color.white);
			}
		} else {
			g.setColor(arrowColor);
			g.fillPolygon(xPoints, yPoints, 4);
			g.drawLine(xPoints[0], yPoints[0], xPoints[3], yPoints[3]);
		}

		// The top edge highlight is black for finished tabs and white otherwise; unfinished tabs
		// also get a dark base line.
		g.setColor(progress == 100 ? Color.black : Color.white);
		g.drawLine(xPoints[0] + 1, yPoints[0], xPoints[1] + 1, 0);
		g.drawLine(xPoints[1], 1, xPoints[2], 1);
		g.drawLine(xPoints[2] - 1, 0, xPoints[3] - 1, yPoints[3]);

		g.setColor(Color.gray);
		g.drawPolyline(xPoints, yPoints, 4);

		if (progress != 100) {
			g.setColor(Color.black);
			g.drawLine(xPoints[0] + (leftNeighbor == null ? 1 : 0), yPoints[0], xPoints[3], yPoints[3]);
			g.setColor(Color.gray);
			g.drawLine(xPoints[0] + (leftNeighbor == null ? 1 : 0), yPoints[0] - 1, xPoints[3], yPoints[3] - 1);
		}

		g.setColor(Color.black);

		if (leftNeighbor == null)
			g.drawLine(xPoints[0] + 1, yPoints[0], xPoints[0] + 1, yPoints[0]);
		else
			g.drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);

		if (rightNeighbor == null)
			g.drawLine(offsetX + bounds.width - 2, yPoints[3], offsetX + bounds.width - 1, yPoints[3]);
		else
			g.drawLine(xPoints[3], yPoints[3], xPoints[3], yPoints[3]);
	}

	/**
	 * Neighbors repaint too because tabs draw each other's shapes at their edges.
	 */
	private final void repaintFamily() {
		repaint();

		if (leftNeighbor != null)
			leftNeighbor.repaint();

		if (rightNeighbor != null)
			rightNeighbor.repaint();
	}

	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * Only unfinished tabs react; the event carries a command from the string table and the press
	 * modifiers.
	 */
	public void mousePressed(MouseEvent event) {
		if (progress != 100) {
			finish();
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, StringTable.lookup(1167), event.getModifiers()));
			}
		}
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
		hovered = true;
		if (clickable && progress < 100)
			repaintFamily();
	}

	public void mouseExited(MouseEvent event) {
		hovered = false;
		if (clickable && progress < 100)
			repaintFamily();
	}

	/**
	 * Measured against the real deadline, not the eased one used for drawing; negative once it has
	 * passed.
	 */
	public long getRemaining() {
		return endTime - System.currentTimeMillis();
	}

	/**
	 * Moves the deadline earlier by shift ms, or later if shift is negative; paint then eases the
	 * bar toward it.
	 */
	public void shiftEnd(long shift) {
		endTime -= shift;
	}

	public void setFillProgress(int width, int steps) {
		fillWidth = width;
		fillSteps = steps;
	}

	public void setGradient(Color colors[]) {
		gradientColors = colors;
	}

	/**
	 * Joins two base-36 values from the Mixer with a separator string, or returns null if anything
	 * is thrown.
	 */
	public static String buildId(int x, int y) {
		try {
			Mixer m = new Mixer();
			x += m.mix(y);
			x *= m.mix(-y);
			return GridPanel.toBase36(m.first) + StringTable.lookup(1165) + GridPanel.toBase36(m.second);
		} catch (Throwable e) {
			Object o = new Object();
			x += o.hashCode();
			y += x;
		}
		return null;
	}

	public void setLevel(int level) {
		this.indent = level;
	};
}
