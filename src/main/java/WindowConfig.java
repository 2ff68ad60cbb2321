/*
 * Window settings with defaults, filled from ObjectTree config records. readString ignores every
 * record, while readInt checks the record against a chain of keys under one shared first key and
 * stores the value in the first matching field, so at most one field changes per call, except that
 * the first key sets both defaultDelay and nestedDelay. Delays start at -1 except focusDelay at
 * 30000, the size at 300 by 114 and layout at 0.
 */
import java.awt.Dimension;

public class WindowConfig {
    public long defaultDelay = -1L;
    public long openDelay = -1L;
    public long closeDelay = -1L;
    public Dimension size = new Dimension(300, 114);
    public int layout = 0;
    public long panelDelay = -1L;
    public long nestedDelay = -1L;
    public long closableDelay = -1L;
    public long focusDelay = 30000L;

    public void readString(ObjectTree table, byte codeByte, String value) {
    }

    public void readInt(ObjectTree table, byte codeByte, int value) {
        if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(721))) {
            defaultDelay = value;
            nestedDelay = value;
        } else if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(749)))
            panelDelay = value;
        else if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(785)))
            closableDelay = value;
        else if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(815)))
            openDelay = value;
        else if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(840)))
            closeDelay = value;
        else if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(865)))
            layout = value;
        else if (ConfigLoader.matchesKey(codeByte, table,
            StringTable.lookup(312),
            StringTable.lookup(890)))
            focusDelay = value;
    }
}
