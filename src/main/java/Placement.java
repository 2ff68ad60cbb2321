/** Where a widget sits in its layer: the coordinates of its centre. */
public class Placement {
    public final int x;
    public final int y;

    public Placement(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
