import java.util.Hashtable;

public class TextEncoder {

	// Shared boxed keys for values below 256
	private Character[] charCache;
	private Short[] shortCache;

	private byte buffer[] = new byte[65535];
	private int pendingBits = 0;
	private int bufferPos = 0;
	private int escapeCode;
	private Hashtable trie;
	private int fallbackCode; // 8-bit code used to pad the last byte
	private long bytesOut;
	private long charsIn;

	public TextEncoder(String codes) {
		bytesOut = 0;
		charsIn = 0;
		trie = new Hashtable(1, 1);
		initCaches();
		loadCodes(codes);
	}

	private final void writeBits(int codeAndLength) {
		int numBits = codeAndLength >> 24;
		int code = codeAndLength - (numBits << 24);

		// Fill out the current byte if necessary

		if (pendingBits != 0 && numBits > 0) {
			numBits += pendingBits - 8;
			code = code << pendingBits;
			buffer[bufferPos++] += (byte) code;
			code = code >> 8;
			pendingBits = 0;
		}

		// Add extra bytes, if necessary
		while (numBits > 0) {
			buffer[bufferPos++] = (byte) code;
			code = code >> 8;
			numBits -= 8;
		}

		// Straddle bits to the next byte, if necessary
		if (numBits < 0) {
			bufferPos--;
			pendingBits = numBits + 8;
		}
	}

	// Reverse n least significant bits of x.
	private final int reverseBits(int x, int n) {
		int k, reversedBits;
		reversedBits = 0;
		for (k = 1 << (n - 1); n > 0; k = k >> 1) {
			if ((x & 1) != 0)
				reversedBits += k;
			x = x >> 1;
			n--;
		}
		return reversedBits;
	}

	public synchronized byte[] encode(String data, int size) {
		byte[] old = null;
		if (size > 0) {
			old = buffer;
			buffer = new byte[size];
		}
		pendingBits = 0;
		bufferPos = 0;
		int dataLen = data.length();
		charsIn += dataLen;
		Hashtable node;
		Integer code;
		Integer match;
		int i = 0;
		while (i < dataLen) {
			code = null;
			int end = i + 1;
			node = trie;
			// Walk the trie for the longest known match
			for (; i < dataLen; i++) {
				char ch = data.charAt(i);
				match = (Integer) node.get(charKey(ch));
				if (match != null) {
					end = i + 1;
					code = match;
				}
				node = (Hashtable) node.get(shortKey(ch));
				if (node == null)
					break;
			}
			i = end;
			if (code == null) {
				writeBits(escapeCode);
				writeBits(4 * 67108864 + data.charAt(i - 1));
			} else {
				writeBits(code.intValue());
			}
		}
		flushPending();
		byte[] dataArray = new byte[bufferPos];
		System.arraycopy(buffer, 0, dataArray, 0, bufferPos);
		bytesOut += bufferPos;
		if (size > 0)
			buffer = old;
		return dataArray;
	}

	private final void loadCodes(String codes) {
		int code;
		int symbolLength;
		int codeBits;
		int numBits;
		String symbol;
		int numberOfCodes = codes.length();
		Integer codeObj;

		code = 1;
		symbolLength = 1;
		codeBits = -33;
		numBits = -33;

		for (int i = 0; i < numberOfCodes; i = i + 1 + symbolLength) {

			symbolLength = codes.charAt(i);
			if (symbolLength == 255) {
				symbolLength = codes.charAt(i + 1) + 1;
				numBits = codes.charAt(i + 2);
				i = i + 2;
			} else {
				numBits = symbolLength % 21;
				symbolLength = symbolLength / 21 + 1;
			}

			if ((code & 1) == 0) {
				code++;
				while (numBits > codeBits) {
					code = code << 1;
					codeBits++;
				}
			} else {
				while ((code & 1) == 1) {
					code = code >> 1;
					codeBits--;
				}
				code++;
				while (numBits > codeBits) {
					code = code << 1;
					codeBits++;
				}
			}

			codeObj = new Integer(reverseBits(code, numBits)
					+ (numBits << 24));
			symbol = codes.substring(i + 1, i + symbolLength + 1);

			if (fallbackCode == 0 && numBits >= 8)
				fallbackCode = reverseBits(code >> (numBits - 8), 8)
						+ 2 * 67108864;

			if (symbolLength == 3 && symbol.equals(StringTable.lookup(21909)))
				escapeCode = codeObj;
			else
				addEntry(symbol, codeObj);
		}

	}
	
	private final void initCaches() {
		charCache = new Character[256];
		shortCache = new Short[256];

		for (int i = 0; i < charCache.length; i++) {
			charCache[i] = new Character((char) i);
			shortCache[i] = new Short((short) i);
		}
	}

	private final void addEntry(String symbol, Object code) {
		insertEntry(trie, symbol, 0, code);
	}

	private final void insertEntry(Hashtable currentLevel, String symbol,
			int index, Object code) {
		char currentChar = symbol.charAt(index);
		if (index + 1 >= symbol.length()) {
			if (currentLevel.get(charKey(currentChar)) != null)
				throw new RuntimeException(StringTable.lookup(21878) + symbol);
			currentLevel.put(charKey(currentChar), code);
		} else {
			Hashtable nextLevel = (Hashtable) currentLevel
					.get(shortKey(currentChar));
			if (nextLevel == null) {
				nextLevel = new Hashtable(1, 1);
				currentLevel.put(shortKey(currentChar), nextLevel);
			}
			insertEntry(nextLevel, symbol, index + 1, code);
		}
	}

	private final Character charKey(int key) {
		key = key & 0x0000FFFF;
		return ((key < 256) ? charCache[key] : new Character((char) key));
	}

	private final Short shortKey(int key) {
		key = key & 0x0000FFFF;
		return ((key < 256) ? shortCache[key] : new Short((short) key));
	}

	private final void flushPending() {
		int pos = bufferPos;
		if (pendingBits != 0) {
			while (pos == bufferPos) {
				writeBits(fallbackCode);
			}
		}
	}

}
