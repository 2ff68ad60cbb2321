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

    public void readString(ObjectTree objectsource, byte byte0, String s) {
    }

    public void readInt(ObjectTree objectsource, byte byte0, int i) {
        if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(721))) {
            defaultDelay = i;
            nestedDelay = i;
        } else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(749)))
            panelDelay = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(785)))
            closableDelay = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(815)))
            openDelay = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(840)))
            closeDelay = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(865)))
            layout = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(890)))
            focusDelay = i;
    }
}
