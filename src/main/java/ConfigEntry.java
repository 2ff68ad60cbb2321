/**
 * Config holder: readText stores the string when ConfigLoader.matchesKey accepts the record, and
 * readFlag sets active true only for a value of exactly 1, false otherwise.
 */
public class ConfigEntry {
    public String text = StringTable.lookup(406);
    public boolean active = false;

    public void readText(ObjectTree table, byte codeByte, String value) {
        if (ConfigLoader.matchesKey(codeByte, table, StringTable.lookup(287),
                StringTable.lookup(393))) text = value;
    }

    public void readFlag(ObjectTree table, byte codeByte, int value) {
        if (ConfigLoader.matchesSection(codeByte, table, StringTable.lookup(382)))
            active = value == 1;
    }
}
