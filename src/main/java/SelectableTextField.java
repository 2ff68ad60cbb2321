/*
 * A Swing text field that another component can paint. paintSelection draws its background,
 * border, text, blue selection highlight and blinking caret into any Graphics, scrolling so the
 * caret stays in view. Key events forwarded through its KeyListener methods are processed as its
 * own, Enter notifies a single listener, and each repaint also repaints the owner. Colours, link
 * and width come from a string-keyed table.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.JTextField;

public class SelectableTextField extends JTextField implements KeyListener {

	private static final long serialVersionUID = 1L;
 
  private final int index;

  private final Component owner;

  private Color borderColor;
  private String href;
  private ActionListener enterListener;

  private float scrollOffset = 0f;

  public SelectableTextField(int index, String defaultValue, int fontSize, Component owner, Hashtable values, Color foreground) {
    this.index = index;
    this.owner = owner;

    setText(defaultValue);
    setForeground(foreground);
    setFont(GridPanel.createFont(false, false, fontSize));
    applyStyle(values);
    setEnabled(true);
    setVisible(true);
    getCaret().setVisible(true);
    super.paint(new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR).getGraphics());
  }
  
  private final void applyStyle(Hashtable values) {
    setBackground(readColor(values, StringTable.lookup(6006), Color.WHITE));
    borderColor = readColor(values, StringTable.lookup(6022), Color.BLACK);
    href = (String) values.get(StringTable.lookup(6034));
    // then set the default height and width
    int width = readInt(values, StringTable.lookup(6042), 75);
    // Height is the font size plus 4, so a 12-point font gives 16 pixels. Width falls back to 75
    // when the value is missing or not a number.
    setSize(new Dimension(width, getFont().getSize() + 4));
  }
  
  private final Color readColor(Hashtable values, String key, Color defaultColor) {
    try {
      // A missing key fails at toString, and that failure, like any parse failure, gives the
      // default colour.
      return GridPanel.colorByCode(values.get(key).toString());
    } catch (Exception ee) {
      return defaultColor;
    }
  }
  
  private final int readInt(Hashtable values, String key, int defValue) {
    try {
      return Integer.parseInt(values.get(key).toString());
    } catch (Exception nf) {
      return defValue;
    }
  }

  /** Only one listener is kept; it is notified when Enter is pressed. **/
  public void setEnterListener(ActionListener listener) {
    this.enterListener = listener;
  }

  public static boolean isCaretBlinkOn() {
    // Division binds before the mask, so the caret is on in even half-second intervals. At 1200 ms
    // the quotient is 2, so it is on; at 1700 ms the quotient is 3, so it is off.
    if ((System.currentTimeMillis() / 500L & 1L) == 0L) {
      return true;
    }
    return false;
  }

  public String getHref() {
    return href;
  }

  public void paintSelection(Graphics g, boolean textFieldHasFocus) {
	  Color fg = getForeground();

    FontMetrics metrics = g.getFontMetrics();

	  int selectStart = getSelectionStart();
	  int selectEnd = getSelectionEnd();
	  // True when the caret sits at the selection's start. The caret is then placed after the left
	  // text; otherwise it goes after the selected text.
	  boolean selectionAtEndOfText = (selectStart == getCaretPosition());

    String text = getText();
    String leftText = text;
    String selectedText = "";
    String rightText = "";

    // split the text into the parts before, inside and after the selection
    if ((selectStart == -1) || (selectEnd == -1)) {
      if (selectStart != -1) {
        rightText = text.substring(selectEnd);
        leftText = text.substring(0, selectStart);
      }
    } else {
      rightText = text.substring(selectEnd);
      selectedText = text.substring(selectStart, selectEnd);
      leftText = text.substring(0, selectStart);
    }

    // use the metric data to size the concatenations
    Rectangle2D leftRect = metrics.getStringBounds(leftText, g);
    Rectangle2D middleRect = metrics.getStringBounds(selectedText, g);
    Rectangle2D rightRect = metrics.getStringBounds(rightText, g);

    // Gives the caret's x in text coordinates. For "abcdef" with 2..4 selected and the caret at 4,
    // it is the width of "ab" plus "cd".
    float textStart = (float) (leftRect.getWidth() + (selectionAtEndOfText? 0.0 : middleRect.getWidth()));
    Dimension d = this.getSize();

    if (getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, d.width, d.height);
    }
    
    if (borderColor != null) {
      g.setColor(borderColor);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
    
    // The offset persists between paints, so the view moves only as far as needed to keep the
    // caret visible.
    scrollOffset = clampScroll(scrollOffset, textStart, (float) (leftRect.getWidth() + middleRect.getWidth() + rightRect.getWidth()), d.width);
    
    int baseline = 1 + metrics.getMaxAscent();
    float leftStart = 2f + -scrollOffset;

    float afterLeft = leftStart;

    // draw the left-most, un-selected 'normal' text, which is not on a coloured background
    g.setColor(fg);
    g.drawString(leftText, (int) leftStart, baseline);
    afterLeft = (float) (afterLeft + leftRect.getWidth());

    // draw the blue selection banner behind the selected text
    g.setColor(Color.blue);
    // String bounds have a negative y above the baseline, so baseline plus y is the highlight's
    // top.
    Rectangle2D.Double shadowRect = new Rectangle2D.Double(afterLeft + middleRect.getX(),
        baseline + middleRect.getY(), middleRect.getWidth(), middleRect.getHeight());
    g.fillRect((int) shadowRect.x, (int) shadowRect.y, (int) shadowRect.width, (int) shadowRect.height);

    // draw the selected text
    g.setColor(Color.white);
    g.drawString(selectedText, (int) afterLeft, baseline);
    
    float afterMiddle = (float) (afterLeft + middleRect.getWidth());

    // draw the regular coloured last section of the text
    g.setColor(fg);
    g.drawString(rightText, (int) afterMiddle, baseline);

    // draw the blinking caret when the field has focus
    if (textFieldHasFocus && isCaretBlinkOn()) {
      g.setColor(fg);
      int bottom = baseline + 1;
      // The caret runs from y 3 to just below the baseline, stopping 3 pixels above the bottom
      // edge.
      if (bottom >= (d.height - 3)) {
        bottom = (d.height - 3);
      }
      g.drawLine((int) (textStart - scrollOffset + 2), 3, (int) (textStart - scrollOffset + 2), bottom);
    }
  }

  private final float clampScroll(float scrollOffset, float textCaret, float textLength, int width) {
    // Keeps the caret 5 pixels inside both edges, stops the view 5 pixels past the text end, and
    // never goes below 0. With width 100, caret 150, offset 0 and length 200, the offset becomes
    // 150+5-100 = 55, and the caret is drawn at 150-55+2 = 97.
    int inset = 5;
    if (scrollOffset > (textCaret - inset)) {
      scrollOffset = textCaret - inset;
    } else if (textCaret > (scrollOffset + width - inset)) {
      scrollOffset = textCaret + inset - width;
    }
    
    if ((scrollOffset + width) > (textLength + inset)) {
      scrollOffset = (textLength + inset) - width;
    }
    
    if (scrollOffset < 0f) {
      scrollOffset = 0f;
    }
    return scrollOffset;
  }

  public void keyPressed(KeyEvent e) {
    // Setting the source lets an event forwarded from another component be handled as if it were
    // typed here. Enter then passes the text to the listener as the command.
    e.setSource(this);
    processKeyEvent(e);
    if ((e.getKeyChar() == '\n') && (enterListener != null)) {
      enterListener.actionPerformed(new ActionEvent(this, 0, getText(), e.getWhen(), e.getModifiers()));
    }
    repaint();
  }

  public void keyReleased(KeyEvent e) {
    e.setSource(this);
    processKeyEvent(e);
    repaint();
  }

  public void keyTyped(KeyEvent e) {
    e.setSource(this);
    processKeyEvent(e);
    repaint();
  }

  /**
   * Making these overrides public lets other classes forward mouse events to the field.
   */
  @Override
  public void processMouseEvent(MouseEvent e) {
    super.processMouseEvent(e);
  }

  @Override
  public void processMouseMotionEvent(MouseEvent e) {
    super.processMouseMotionEvent(e);
  }

  @Override
  public void repaint() {
    super.repaint();
    if (owner != null) {
    	owner.repaint();
    }
  }

}
