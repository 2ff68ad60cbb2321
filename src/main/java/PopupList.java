import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

public class PopupList implements ItemListener, MouseMotionListener,
		MouseListener, ActionListener {

	private int width = 0;

	private int itemHeight = 0;
	private int textWidth = 0;
	private Font font;
	private int cellHeight = -1;

	private Color textColor;
	private Color borderColor;
	private Color arrowColor;
	private Color highlightColor;
	private int verticalOffset;
	private Color[] gradientColors;

	Vector items = new Vector();
	int selectedIndex = -1;
	private ImageObserver observer;
	private MessageOverlayListener popup;
	private final GridPanel owner;
	private int textYOffset;

	public PopupList(GridPanel source) {
		owner = source;
		verticalOffset = 1;
		textColor = Color.black;
		borderColor = new Color(0x70, 0x70, 0x70);
		arrowColor = Color.black;
		highlightColor = Color.white;
		gradientColors = new Color[] { new Color(0xf2, 0xf2, 0xf2),
				new Color(0xeb, 0xeb, 0xeb), new Color(0xdb, 0xdb, 0xdb),
				new Color(0xcf, 0xcf, 0xcf) };
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getWidth() {
		return width;
	}

	public void show(int row, int x, int cellX, int top,
			boolean isSecondary, boolean shiftKey, boolean ctrlKey, boolean altKey, GridPanel requester) {

		if (popup != null) {
			popup.dismiss();
			return;
		}

		ComponentHolder source = requester.getEmptyItem();

		if(source == null)
			return;

		Component list = owner.isVisibleFlag() ? createAwtList() : createSwingList();
		int areaHeight = source.getPreferredSize().height;

		int padding = owner.isVisibleFlag() ? 4 : 0;
		int boxHeight = cellHeight * items.size() + padding;
		int absX;
		int absY;
		if (source instanceof DisplayPanel) {
			Point center = ((DisplayPanel) source).locate(requester);
			absY = center.y - requester.getHeight() / 2;
			absX = center.x - requester.getWidth() / 2;
		} else {
			Point requesterLocation = requester.getLocationOnScreen();
			Point containerLocation = source.getContainer().getLocationOnScreen();
			absX = requesterLocation.x - containerLocation.x;
			absY = requesterLocation.y - containerLocation.y;
		}
		int usedWidth = Math.max(textWidth, getWidth());
		int openUpY = -1;
		int availableHeight = boxHeight;
		int fromTop = top + absY + textYOffset - itemHeight;
		int fromBottom = areaHeight - (top + absY + textYOffset);

		if (fromBottom >= availableHeight || fromBottom >= fromTop) {
			// Open down
			int openDownY = top + absY + textYOffset - 1;
			list.setLocation(cellX + absX, openDownY
					);

			if (openDownY + availableHeight > areaHeight) {
				int remainder = areaHeight - openDownY;
				remainder -= remainder % cellHeight - 4;
				availableHeight = remainder;
				usedWidth = Math.max(textWidth + Math.max(itemHeight, 20), getWidth());
			}

			list.setSize(usedWidth, availableHeight);
		} else {
			// Open up
			openUpY = top - boxHeight + absY + textYOffset - itemHeight + 1;
			if (openUpY < 0) {
				int remainder = openUpY % cellHeight;
				remainder = cellHeight + remainder;
				availableHeight += openUpY - remainder;
				openUpY = remainder;
				usedWidth = Math.max(textWidth + Math.max(itemHeight, 20), getWidth());
			}
			
			list.setLocation(cellX + absX,
					openUpY
					);
			list.setSize(usedWidth, availableHeight);
		}

		Component[] options = new Component[] { list };
		source.addComponents(options);
		popup = new MessageOverlayListener(options, source, requester, null);
		popup.setActionListener(this);
		source.getContainer().addMouseListener(popup);
	}

	private final Component createSwingList() {
		javax.swing.JList jList = new javax.swing.JList(items.toArray());
		if (selectedIndex > -1 && selectedIndex < items.size())
			jList.setSelectedIndex(selectedIndex);
		jList.setFixedCellHeight(cellHeight);
		jList.setFont(font);
		jList.addMouseMotionListener(this);
		jList.addMouseListener(this);
		return jList;
	}

	private final Component createAwtList() {
		List awtList = new List();
		for (int i = 0; i < items.size(); i++) {
			awtList.add(items.elementAt(i).toString());
		}
		if (selectedIndex > -1 && selectedIndex < items.size())
			awtList.select(selectedIndex);
		awtList.setFont(font);
		awtList.addMouseMotionListener(this);
		awtList.addMouseListener(this);
		awtList.addItemListener(this);
		return awtList;
	}

	private final void computeSize() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		FontMetrics fontMetrics = kit.getFontMetrics(font);
		int widestSize = 0;

		for (int i = 0; i < items.size(); i++)
			widestSize = Math.max(widestSize, fontMetrics.stringWidth(items
					.elementAt(i).toString()));

		textWidth = widestSize + 8;
		if (itemHeight <= 0)
			itemHeight = Math.max(fontMetrics.getHeight(), 10);
		if (width <= 0)
			width = textWidth + itemHeight;
	}
	
	public void paint(Graphics g, int x, int lineBottom, int lineHeight, Font font) {
		int width = getWidth();
		int height = getItemHeight();
		String selected = selectedIndex >= 0 && selectedIndex < items.size() ? 
				(String)items.elementAt(selectedIndex) : "";
		if (cellHeight < 0) {
			this.font = font;
			cellHeight = g.getFontMetrics(font).getHeight();
		}
		this.textYOffset = (height - lineHeight)/2 - 1;
		g.translate(x, lineBottom-height + textYOffset);
		g.setColor(Color.white);
		g.fillRect(0, 1, width-1, height-2);
		g.setColor(Color.gray);
		g.drawRect(0, 1, width-1, height-2);
		PopupList.drawItem(g, width, height, null, observer, textColor, font,
				cellHeight, selected, borderColor, highlightColor, verticalOffset,
				gradientColors, arrowColor);
		g.translate(-x, -lineBottom+height-textYOffset);	
	}

	public static PopupList create(int selected, Hashtable data,
			GridPanel owner, Font font) {
		PopupList list = new PopupList(owner);
		list.font = font;

		if (data.containsKey(StringTable.lookup(28542))) {
			final Object possibleItems = data.get(StringTable.lookup(28542));
			
			if(possibleItems != null) {
				final String[] items = AppletHost.splitString(
						(String) possibleItems, ';');
	
				for (int i = 0; i < items.length; i++) {
					list.items.add(items[i]);
				}
			}

			list.selectedIndex = selected;
		}
		
		if (data.containsKey(StringTable.lookup(28198)))
			list.itemHeight = Integer.parseInt(data.get(StringTable.lookup(28198)).toString());
			
		if (data.containsKey(StringTable.lookup(6042)))
			list.width = Integer.parseInt(data.get(StringTable.lookup(6042)).toString());

		list.computeSize();
		return list;
	}

	public static void drawItem(Graphics g, int width, int height,
			CachedImage image, ImageObserver observer, Color textColor,
			Font font, int cellHeight, String text, Color borderColor, 
			Color highlightColor, int verticalOffset, Color[] gradientColors, Color arrowColor) {
		int textX = 4;
		if (image != CachedImage.EMPTY && image != null) {
			g.drawImage(image.getImage(), textX, height / 2
					- image.getHeight(null) / 2 + verticalOffset,
					observer);
			textX += image.getImage().getWidth(null) + 2;
		}
		
		g.setColor(textColor);
		if (font != null)
			g.setFont(font);
		
		Shape oldClip = g.getClip();
		
		if (oldClip != null)
			g.setClip(oldClip.getBounds().intersection(new Rectangle(1, 1,
					width - 2, height - 2)));
		else
			g.setClip(1, 1, width - 2, height - 2);
		
		g.drawString(text, textX, height - (height - g.getFontMetrics().getAscent()) / 2 - 2);
		g.setClip(oldClip);

		int buttonSize = height - 2;

		g.setColor(borderColor);
		g.drawRect(width - buttonSize - 1, 1, buttonSize, buttonSize);

		g.setColor(highlightColor);
		buttonSize -= 2;
		g.drawRect(width - buttonSize - 2, 2, buttonSize, buttonSize);

		int fromLeft = width - buttonSize - 1;
		int fromTop = fromLeft;
		int bottomRight = width - 2;
		int margin = 3;

		GridPanel.paintGradient(g, margin, margin + (buttonSize - 1), fromLeft,
				fromTop, bottomRight, bottomRight, gradientColors[0], gradientColors[3]
						);

		int middleX = width - height / 2 + 1;
		int arrowHalfWidth = (int) (buttonSize / 3.5);

		int middleY = height / 2 + 1;
		int arrowHalfHeight = buttonSize / 6;

		g.setColor(arrowColor);
		g.fillPolygon(
				new Polygon(
						new int[] { middleX - arrowHalfWidth, middleX,
								middleX + arrowHalfWidth },
						new int[] { middleY - arrowHalfHeight,
								middleY + arrowHalfHeight,
								middleY - arrowHalfHeight }, 3));
	}

	public void itemStateChanged(ItemEvent evt) {
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		final Component component = (Component) e.getSource();
		if (component instanceof List)
			selectedIndex = ((List) component).getSelectedIndex();
		else if (component instanceof javax.swing.JList)
			selectedIndex = ((javax.swing.JList) component).getSelectedIndex();
		
		if(popup != null)
			popup.dismiss();

	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		final Component component = (Component) e.getSource();
		if (component.getHeight() >= items.size()*cellHeight) {
			if (component instanceof List)
				((List) component).select(e.getY() / cellHeight);
			else
				((javax.swing.JList) component).setSelectedIndex(e.getY()
						/ cellHeight);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		MessageOverlayListener l = (MessageOverlayListener) source;
		l.getOwner().getContainer().removeMouseListener(l);
		if (popup == source)
			popup = null;
		if(owner != null)
			owner.repaint();	
	}

}
