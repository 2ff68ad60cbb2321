import java.awt.Frame;

public class BaseFrame extends Frame {
    public BaseFrame(String s) {
        super(s);
        AppletHost.fireFrameChanged(this);
    }

    public BaseFrame() {
        AppletHost.fireFrameChanged(this);
    }

}
