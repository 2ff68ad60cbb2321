/*
 * Implements DataOutput by appending each output byte to a caller-supplied StringBuffer as one
 * character in the range 0 to 255. Multi-byte numbers go through writeByte in big-endian order,
 * and writeUTF writes a two-byte length followed by modified UTF-8. writeChar and writeChars
 * append whole 16-bit characters instead of byte pairs.
 */
import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class BufferDataOutput implements DataOutput {
    private final StringBuffer buffer;

    public BufferDataOutput(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public void write(int b) {
        // Masking keeps the low 8 bits, so -1 becomes 0xFF and is stored as char 255.
        buffer.append((char) (b & 0xFF));
    }

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            // Each signed byte widens to int and is masked in write(int), so byte -1 still lands
            // as 255.
            write(data[offset + i]);
        }
    }

    public void writeByte(int val) throws IOException {
        buffer.append((char) (val & 0xFF));
    }

    public void writeBytes(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Only the low byte of each character survives the mask; for example, a character
            // 0x20AC is stored as 0xAC.
            write(s.charAt(i));
        }
    }

    public void writeChar(int val) throws IOException {
        // The full 16-bit value is appended as a single character, not split into two bytes.
        buffer.append((char) val);
    }

    public void writeChars(String s) throws IOException {
        buffer.append(s);
    }

    public void writeDouble(double val) throws IOException {
        writeLong(Double.doubleToLongBits(val));
    }

    public void writeFloat(float val) throws IOException {
        writeInt(Float.floatToIntBits(val));
    }

    public void writeInt(int val) throws IOException {
        // Most significant byte first: 0x01020304 becomes the characters 1, 2, 3, 4.
        writeByte(val >>> 24);
        writeByte(val >>> 16);
        writeByte(val >>> 8);
        writeByte(val);
    }

    public void writeLong(long val) throws IOException {
        writeByte((int) (val >>> 56));
        writeByte((int) (val >>> 48));
        writeByte((int) (val >>> 40));
        writeByte((int) (val >>> 32));
        writeByte((int) (val >>> 24));
        writeByte((int) (val >>> 16));
        writeByte((int) (val >>> 8));
        writeByte((int) val);
    }

    public void writeShort(int val) throws IOException {
        writeByte(val >>> 8);
        writeByte(val);
    }

    public void writeUTF(String str) throws IOException {
        int strlen = str.length();
        int utflen = 0;
        int c;

        // First pass sizes the encoding. Characters 1 to 0x7F take one byte, 0 and 0x80 to 0x7FF
        // take two, and the rest take three; "aé€" totals 1 + 2 + 3 = 6.
        for (int i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // The length prefix is an unsigned 16-bit value, so longer encodings are rejected before
        // anything is written.
        if (utflen > 65535) {
            throw new UTFDataFormatException(StringTable.lookup(-28348) + utflen + StringTable.lookup(-28322));
        }

        writeShort(utflen);

        int i;
        // Writes the leading run of one-byte characters directly; the second loop resumes at the
        // first character that needs more bytes.
        for (i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if (!((c >= 0x0001) && (c <= 0x007F))) {
                break;
            }
            writeByte(c);
        }

        for (; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                writeByte(c);
            } else if (c > 0x07FF) {
                writeByte(0xE0 | ((c >> 12) & 0x0F));
                writeByte(0x80 | ((c >> 6) & 0x3F));
                writeByte(0x80 | ((c >> 0) & 0x3F));
            } else {
                // Two-byte form, for example 'é' (0xE9) gives 0xC3 then 0xA9; character 0 gives
                // 0xC0 0x80.
                writeByte(0xC0 | ((c >> 6) & 0x1F));
                writeByte(0x80 | ((c >> 0) & 0x3F));
            }
        }
    }

    public void writeBoolean(boolean b) throws IOException {
        // Stored as one byte, 1 for true and 0 for false.
        write(b ? 1 : 0);
    }
}
