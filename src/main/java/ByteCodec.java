/**
 * Converts between byte arrays and strings of printable characters, and exposes charSet, the 255
 * characters with codes 1 to 255. decode maps each character to its code minus 33, or, after an
 * '=' escape, the next character's code minus 62, so 'A' (65) yields 32 and "=Z" yields 28; the
 * array is trimmed to the bytes produced. encode escapes 28, whose plain form would be '=', and
 * 255, whose plain form would decode as 0 because of the modulo.
 */
public class ByteCodec {
    public final static String charSet;
    static {
        StringBuilder builder = new StringBuilder(256);
        for (int i = 1; i < 256; i++) builder.append((char) i);
        charSet = builder.toString();
    }

    public static byte[] decode(String s) {
        byte[] bytes = new byte[s.length()];
        int k = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 61) {
                bytes[k] = (byte) ((s.charAt(i + 1) - 62) % 255);
                i++;
            } else {
                bytes[k] = (byte) ((c - 33) % 255);
            }
            k++;
        }

        if (k < s.length()) {
            byte[] trimmed = new byte[k];
            System.arraycopy(bytes, 0, trimmed, 0, k);
            return trimmed;
        } else return bytes;
    }

    // inverse of decode: each byte as one printable char, '=' escapes the two that need it
    public static String encode(byte[] data) {
        StringBuilder out = new StringBuilder(data.length + 8);
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b == 28) out.append('=').append((char) (28 + 62));
            else if (b == 255) out.append('=').append('=');
            else out.append((char) (b + 33));
        }
        return out.toString();
    }
}
