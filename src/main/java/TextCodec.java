import java.io.IOException;

/**
 * Packs text into a shorter string of printable characters and back: a prefix code (TextEncoder /
 * TextDecoder, with the model below) turns the text into bytes, and each byte is written in the form
 * ByteCodec reads: byte + 33, or '=' and byte + 62 where that character would be a control character or
 * would mean something in the markup or in a '|'-separated field.
 */
public class TextCodec {
    // symbols by code length: 8 of 4 bits, 16 of 6, 48 of 8, the rest and the escape of 10 bits
    private static final String[] GROUPS = {
        " enisrat",
        "dhulcgmobwfkzp.,",
        "v\u00fc\u00e4\u00f6\u00dfjyxq!?-:;'\"()/0123456789DSAIWEMBGHNKFLRTPUZ",
        "CJOQVXY\u00c4\u00d6\u00dc_\u00b0\u00a7\\|*+=#&%@<>[]{}~$^\n\t\u00e9\u20ac"
    };
    private static final int[] BITS = { 4, 6, 8, 10 };

    private static final String MODEL = buildModel();
    private static final TextEncoder encoder = new TextEncoder(MODEL);
    private static final TextDecoder decoder = new TextDecoder(MODEL);

    private static String buildModel() {
        StringBuilder model = new StringBuilder();
        for (int group = 0; group < GROUPS.length; group++) {
            if (group == GROUPS.length - 1) {
                // escape: a 3-character symbol followed by the raw 16-bit character
                model.append((char) (2 * 21 + BITS[group])).append(StringTable.lookup(21909));
            }
            for (int i = 0; i < GROUPS[group].length(); i++) {
                model.append((char) BITS[group]).append(GROUPS[group].charAt(i));
            }
        }
        return model.toString();
    }

    public static String encode(String text) {
        byte[] data = encoder.encode(text, 4 * text.length() + 4);
        StringBuffer out = new StringBuffer(data.length * 3 / 2 + 8);
        BufferDataOutput writer = new BufferDataOutput(out);
        try {
            for (int i = 0; i < data.length; i++) {
                int b = data[i] & 0xFF;
                if (b <= 222 && isPlain(b + 33)) {
                    writer.writeChar(b + 33);
                } else {
                    // ByteCodec reads the character after '=' as (c - 62) % 255
                    writer.writeChar('=');
                    writer.writeChar(isPlain(b + 62) ? b + 62 : b == 255 ? '=' : b + 62 + 255);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toString();
    }

    /** Characters that stand for themselves: printable, and not part of the markup or the field syntax. */
    private static boolean isPlain(int c) {
        return (c > ' ' && c < 127 || c > 160 && c <= 255) && c != '=' && c != '|' && c != '\\' && c != '"'
            && c != '_' && c != '\u00b0' && c != '\u00a7';
    }

    public static String decode(String text) {
        byte[] data = ByteCodec.decode(text);
        return data.length == 0 ? "" : decoder.decode(data);
    }
}
