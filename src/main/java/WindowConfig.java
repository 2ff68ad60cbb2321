import java.awt.Dimension;

public class WindowConfig {
    public long timeoutA = -1L;
    public long timeoutB = -1L;
    public long timeoutC = -1L;
    public Dimension size = new Dimension(300, 114);
    public int layout = 0;
    public long deadlineA = -1L;
    public long deadlineB = -1L;
    public long deadlineC = -1L;
    public long duration = 30000L;

    public void readString(ObjectTree objectsource, byte byte0, String s) {
    }

    public void readInt(ObjectTree objectsource, byte byte0, int i) {
        if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(721))) {
            timeoutA = i;
            deadlineB = i;
        } else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(749)))
            deadlineA = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(785)))
            deadlineC = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(815)))
            timeoutB = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(840)))
            timeoutC = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(865)))
            layout = i;
        else if (ConfigLoader.matchesKey(byte0, objectsource,
            StringTable.lookup(312),
            StringTable.lookup(890)))
            duration = i;
    }
}
