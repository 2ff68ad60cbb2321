/** A surface that can be asked to repaint itself and to fade its content. */
public interface Focusable {
    void requestRepaint();

    void setAlpha(int alpha);
}
