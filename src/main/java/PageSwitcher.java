/*
 * Keeps a dialog's visible page and three percentage cells in step with a row and column chosen
 * through GridPanel property events. configure registers for the events and parses its argument
 * into a map of integers, then updateView builds a page name from row and column and shows it on a
 * GridPanel canvas or through a CardLayout. When the map has a divisor for the current row-column
 * key, three cells show a remaining percentage computed from their own map values.
 */
import java.awt.CardLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class PageSwitcher implements Initializable, PropertyChangeListener {
    private DialogWindow window;
    /**
     * Both start at 0; row holds event indices below 10, column indices from 10 on minus 10.
     */
    private int row, column;
    /**
     * String keys from the configure argument mapped to Integer; holds both the divisors, keyed by
     * row and column, and the per-cell values.
     */
    private Map values = new HashMap();

    public void configure(DialogWindow window, String arg) {
        this.window = window;
        ((GridPanel) window.getComponent(StringTable.lookup(17528))).changeSupport.addPropertyChangeListener(this);
        if (arg != null) {
            // Each entry needs a key and a numeric second part; otherwise indexing or Integer
            // parsing throws.
            String[] entries = arg.split(StringTable.lookup(17526));
            for (int i = 0; i < entries.length; i++) {
                String[] entry = entries[i].split(StringTable.lookup(1966));
                values.put(entry[0], new Integer(entry[1]));
            }
        }
        updateView();
    }

    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // Only properties with the prefix whose new value is Boolean true count; the suffix is a
        // number, e.g. 3 sets row 3 and 12 sets column 2.
        if (propertyName.startsWith(StringTable.lookup(17517)) && (Boolean) event.getNewValue()) {
            int index = Integer.parseInt(propertyName.substring(StringTable.lookup(17517).length()));
            if (index < 10) this.row = index;
            else this.column = index - 10;
            updateView();
        }
    }

    public void updateView() {
        Container allView = (Container) window.getComponent(StringTable.lookup(17536));
        if (allView != null) {
            String s;
            // Row 0 with a column, or a row with column 0, get their own page names; any other
            // pair, including 0 and 0, uses the prefixed row-column name.
            if (row == 0 && column > 0) s = StringTable.lookup(17544);
            else if (row > 0 && column == 0) s = StringTable.lookup(17553);
            else s = new StringBuilder(StringTable.lookup(17562)).append(row).append(StringTable.lookup(2396)).append(column).toString();
            if (allView instanceof GridPanel) ((GridPanel) allView).canvas.selectLayer(s);
            else ((CardLayout) allView.getLayout()).show(allView, s);
        }
        Integer divisor = (Integer) values.get(new StringBuilder(String.valueOf(row)).append(StringTable.lookup(2396)).append(column).toString());
        if (divisor != null) {
            updateItem(new StringBuilder(StringTable.lookup(17568)).append(column).toString(), 102, divisor);
            updateItem(new StringBuilder(StringTable.lookup(17571)).append(column).toString(), 103, divisor);
            updateItem(new StringBuilder(String.valueOf(row))
                .append(StringTable.lookup(17574)).toString(), 112, divisor);
        }
    }

    private final void updateItem(String key, int id, Integer divisor) {
        TextButton item = ((GridPanel) window.getComponent(StringTable.lookup(17528))).getPageCell(id);
        if (item != null) {
            // Percentage left after taking the cell's share of the divisor: value 30 with divisor
            // 120 gives round(100 - 25) = 75; at 0 or below the cell is hidden.
            int limit = (int) Math.round(100D - (((Integer) values.get(key)).doubleValue() * 100D) / divisor.doubleValue());
            item.setVisible(limit > 0);
            item.setTextAndRevalidate(new StringBuilder(StringTable.lookup(2396)).append(limit).append(StringTable.lookup(1944)).toString());
        }
    }
}
