public class ConfigEntry {
    public String text = StringTable.lookup(406);
    public boolean active = false;

    public void readText(ObjectTree objectsource, byte byte0, String s) {
        if (ConfigLoader.matchesKey(byte0, objectsource, StringTable.lookup(287),
                StringTable.lookup(393))) text = s;
    }

    public void readFlag(ObjectTree objectsource, byte byte0, int i) {
        if (ConfigLoader.matchesSection(byte0, objectsource, StringTable.lookup(382)))
            active = i == 1;
    }
}
