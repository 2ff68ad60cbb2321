/*
 * Lets callers drive and paint a text field themselves. It covers size, font and colours, a mask
 * character, key listeners and attaching to a host component. It also covers the caret, selection,
 * text and editability operations of a Swing-style field, and getModel exposes an ActionCallback.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

public interface TextFieldAccess {

  public Component asComponent();
  public void setMaskChar(char c);
  public void setAlignmentX(float a);
  public void setFont(Font f);
  public void addKeyListener(KeyListener l);
  public int getHeight();
  public Color getForeground();
  public void setForeground(Color c);
  public void setBackground(Color c);
  public void paint(Graphics g);
  public int getWidth();
  public void setSize(int w, int h);
  public Font getFont();
  public void attachTo(Component target);
  public void deselect();

  public int getCaretPosition();
  public int getSelectionStart();
  public int getSelectionEnd();
  public String getText();
  public void setText(String value);
  public void setCaretPosition(int value);
  public void moveCaretPosition(int value);
  
  public boolean isEditable();
  public void setEditable(boolean value);
  public void requestFocus();
  public void selectAll();
  public void select(int start, int end);
  public void appendText(String text);
  public ActionCallback getModel();
  
}
