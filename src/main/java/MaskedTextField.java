import java.awt.Component;
import java.awt.TextField;

/**
 * AWT text field behind TextFieldAccess. attachTo, appendText and setAlignmentX do nothing, and
 * getModel always returns null.
 */
public class MaskedTextField extends TextField implements TextFieldAccess {
    @Override
    public Component asComponent() {
        return this;
    }

    @Override
    public void attachTo(Component component) {
    }

    @Override
    public void appendText(String text) {
    }

    @Override
    public void setAlignmentX(float alignment) {
    }

    @Override
    public void setMaskChar(char maskChar) {
        setEchoChar(maskChar);
    }

    @Override
    public void moveCaretPosition(int pos) {
        // Only the selection end moves; the selection start stays where it was.
        super.setSelectionEnd(pos);
    }

    @Override
    public void deselect() {
        AppletHost.bringFrameToFront(this);
    }

    @Override
    public ActionCallback getModel() {
        return null;
    }
}
