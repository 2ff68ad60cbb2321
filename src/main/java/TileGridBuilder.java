import java.awt.Image;
import java.awt.Point;
import java.util.BitSet;

/**
 * Builds the TileGrid of an image: cells of CELL x CELL pixels, filled where any pixel is not fully
 * transparent.
 */
public class TileGridBuilder {
    static final int CELL = 8;

    public static TileGrid build(CachedImage image) {
        Image source = image.getImage();
        int width = source.getWidth(null);
        int height = source.getHeight(null);
        if (width <= 0 || height <= 0) return new TileGrid(0, 0, new BitSet());
        ImageAlphaMask mask = new ImageAlphaMask(source);
        int columns = (width + CELL - 1) / CELL;
        int rows = (height + CELL - 1) / CELL;
        BitSet filled = new BitSet(columns * rows);
        Point p = new Point();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                search:
                for (int y = row * CELL; y < Math.min(height, (row + 1) * CELL); y++) {
                    for (int x = column * CELL; x < Math.min(width, (column + 1) * CELL); x++) {
                        p.setLocation(x, y);
                        if (!mask.isTransparentAt(p)) {
                            filled.set(row * columns + column);
                            break search;
                        }
                    }
                }
            }
        }
        return new TileGrid(columns, rows, filled);
    }
}
