/*
 * Adapts a JTextComponent to TextFieldAccess. Most calls go straight to the component. appendText,
 * setAlignmentX, setMaskChar and attachTo do nothing. deselect hands the component to
 * AppletHost.releaseComponent, and getModel returns null.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.text.JTextComponent;

/**
 * Wrapper for JTextComponent implements TextFieldAccess interface.
 * Delegates most calls to the underlying JTextComponent instance.
 */
public class TextComponentWrapper implements TextFieldAccess {
    /** The wrapped JTextComponent */
    private final JTextComponent component;

    /**
     * Constructs wrapper with given non-null JTextComponent.
     * @throws NullPointerException if component is null
     */
    public TextComponentWrapper(JTextComponent component) {
        // Rejecting null here means every later delegation has a component to call.
        if (component == null) {
            throw new NullPointerException();
        } else {
            this.component = component;
        }
    }

    // Below are implemented delegations to the wrapped JTextComponent or no-op implementations:

    public Component asComponent() {
        // Returns the wrapped instance itself, not a copy, so changes through it show in this
        // wrapper.
        return component;
    }

    public int getCaretPosition() {
        return component.getCaretPosition();
    }

    public int getSelectionStart() {
        return component.getSelectionStart();
    }

    public int getSelectionEnd() {
        return component.getSelectionEnd();
    }

    public String getText() {
        return component.getText();
    }

    public void setText(String text) {
        component.setText(text);
    }

    public void setCaretPosition(int position) {
        component.setCaretPosition(position);
    }

    /**
     * Unlike setCaretPosition, this keeps the mark, so the text between the mark and the new
     * position becomes selected.
     */
    public void moveCaretPosition(int position) {
        component.moveCaretPosition(position);
    }

    public boolean isEditable() {
        return component.isEditable();
    }

    public void setEditable(boolean editable) {
        component.setEditable(editable);
    }

    public void setBackground(Color color) {
        component.setBackground(color);
    }

    public void requestFocus() {
        component.requestFocus();
    }

    public void selectAll() {
        component.selectAll();
    }

    /**
     * Swing clamps positions beyond the text length, and an end before the start is raised to the
     * start.
     */
    public void select(int start, int end) {
        component.select(start, end);
    }

    public void setForeground(Color color) {
        component.setForeground(color);
    }

    // No-op implementations
    public void appendText(String text) {}
    /**
     * These three calls and appendText have no effect. Text must be changed through setText, for
     * example setText(getText() + more) to append.
     */
    public void setAlignmentX(float alignX) {}
    public void setMaskChar(char c) {}
    public void attachTo(Component parent) {}

    public void setFont(Font font) {
        component.setFont(font);
    }

    public void addKeyListener(KeyListener listener) {
        component.addKeyListener(listener);
    }

    public int getHeight() {
        return component.getHeight();
    }

    public Color getForeground() {
        return component.getForeground();
    }

    /**
     * Draws with the component's current size onto the given graphics, whether or not it is shown.
     */
    public void paint(Graphics graphics) {
        component.paint(graphics);
    }

    public int getWidth() {
        return component.getWidth();
    }

    public void setSize(int width, int height) {
        component.setSize(width, height);
    }

    public Font getFont() {
        return component.getFont();
    }

    /**
     * This does not clear the selection here. It only passes the component to
     * AppletHost.releaseComponent.
     */
    public void deselect() {
        AppletHost.releaseComponent(component);
    }

    public ActionCallback getModel() {
        // There is never a model, so callers must handle null.
        return null;
    }
}
