/*
 * AWT Frame whose constructors, titled or not, register each new instance with AppletHost.
 */
import java.awt.Frame;

public class BaseFrame extends Frame {
    public BaseFrame(String s) {
        super(s);
        AppletHost.registerFrame(this);
    }

    public BaseFrame() {
        AppletHost.registerFrame(this);
    }

}
