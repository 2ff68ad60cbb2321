import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringTableTest {
    @Test
    public void resourceHoldsTheNamesTheCodeNeeds() {
        // DialogWindow's layout letters W, C, E, S, N
        assertEquals("West", StringTable.lookup(2027));
        assertEquals("Center", StringTable.lookup(2032));
        assertEquals("East", StringTable.lookup(2039));
        assertEquals("South", StringTable.lookup(2044));
        assertEquals("North", StringTable.lookup(2050));
        assertEquals("javax.jnlp.ClipboardService", StringTable.lookup(23366));
        // negative ids read at id & 0xFFFF, ids above 65535 past the 16-bit range
        assertEquals("encoded string too long: ", StringTable.lookup(-28348));
        assertEquals("destroy", StringTable.lookup(66308));
        assertEquals("\u00B0", StringTable.lookup(7437));
    }
}
