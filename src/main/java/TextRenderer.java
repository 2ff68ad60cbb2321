import java.awt.Graphics;
import java.awt.Rectangle;

public interface TextRenderer {
    public abstract boolean isSupported();

    public abstract boolean drawPlain(Graphics graphics, String s, String s1,
        int i, int j, Rectangle rectangle);

    public abstract boolean drawWave(Graphics graphics, String s, String s1,
        int i, int j, Rectangle rectangle);

    boolean isActive();

    public abstract boolean drawClipped(Graphics graphics, String s, String s1,
        int i, int j, int k, Rectangle rectangle, int l, int i1);
}
