import java.util.BitSet;

/**
 * A grid laid over an image, cells in rows from the top left; a filled cell is one where the image shows
 * something. CachedImage paints its tile background colour into the filled cells.
 */
public class TileGrid {
    private final int columns;
    private final int rows;
    private final BitSet filled;

    public TileGrid(int columns, int rows, BitSet filled) {
        this.columns = columns;
        this.rows = rows;
        this.filled = filled;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCellCount() {
        return columns * rows;
    }

    public boolean isFilled(int index) {
        return filled.get(index);
    }
}
