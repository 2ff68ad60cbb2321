import java.io.InputStream;

/**
 * StringTable obfuscated strings storage
 */
public class StringTable {
	static byte[] data; // Shared byte array containing encrypted string data

	static {
		// Initialize data array by reading encoded data from resource
		try {
			InputStream in = null;
			Class<?> cls = (new StringTable()).getClass();

			// First try to open the string data file, with its name decoded by unmask
			try {
				in = cls.getResourceAsStream(unmask("3o&\"0", 96));
			} catch (Exception e) {
				// Ignore exception, fallback below
			}

			// If first attempt failed, fallback to another resource name
			if (in == null) {
				in = cls.getResourceAsStream(unmask("v(ci}", 37));
			}

			// If resource stream is successfully opened, read embedded data
			if (in != null) {
				// Read 3 bytes holding the data length
				int len = in.read() << 16 | in.read() << 8 | in.read();
				data = new byte[len];

				int offset = 0;
				// Key used to XOR data is the length low byte cast to byte
				byte key = (byte) len;
				byte[] buf = data;

				// Read all data bytes, applying XOR decryption on each read chunk
				while (len != 0) {
					int rd = in.read(buf, offset, len);
					if (rd == -1)
						break;

					len = len - rd;
					// Decrypt read data in place by XOR with key
					int limit = offset + rd;
					for (; offset < limit; offset++) {
						buf[offset] ^= key;
					}
				}
				in.close();
			}
		} catch (Exception e) {
			// Silently ignore any exceptions during initialization
		}
	}

	// Cache arrays for strings and their indices for fast lookup
	static String[] stringCache = new String[256];
	static int[] indexCache = new int[256];

	/**
	 * Looks up a string by an index.
	 * Uses caching to avoid repeated string decoding.
	 *
	 * Hashes index to a cache slot with 256 slots.
	 * The string starts at the index in the data array; the byte before it holds its length.
	 *
	 * @param index the string identifier index
	 * @return decoded string, interned
	 */
	public final static synchronized String lookup(int index) {
		int hash = index & 0xff; // Use low byte of index as cache slot

		// If cache miss (stored index differs), decode string
		if (indexCache[hash] != index) {
			indexCache[hash] = index;

			// Negative indexes are masked to 16 bits
			int len = index;
			if (index < 0) {
				len = index & 0xffff;
			}

			// Decode the string bytes (high byte 0) at this offset, length taken from the preceding byte
			String decoded = (new String(data, 0, len, data[len - 1] & 0xff)).intern();
			stringCache[hash] = decoded;
		}
		// Return previously cached or newly decoded string
		return stringCache[hash];
	}

	/**
	 * XOR-decrypts the input string using an incrementing key.
	 * The key is masked with 0x5F before each XOR.
	 *
	 * @param input string to decrypt
	 * @param start initial xor key value
	 * @return decrypted string, interned
	 */
	public static String unmask(String input, int start) {
		char[] chars = input.toCharArray();
		int offset = 0;
		int len = chars.length;

		char[] buffer = chars;
		// Mask evaluates to 0x5F
		int mask = (4 << 4 + 1) - 1 ^ 0x20;

		while (offset != len) {
			int pos = offset;
			// XOR char with start and mask for deobfuscation
			char c = (char) (buffer[pos] ^ start & mask);
			start = start + 1;
			offset = offset + 1;
			buffer[pos] = c;
		}

		// Return decrypted string
		return (String.valueOf(buffer, 0, len)).intern();
	}
}
