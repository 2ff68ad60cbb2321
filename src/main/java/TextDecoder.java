/**
 * Decodes byte arrays into text using a binary prefix-code tree built once from a model string.
 * The constructor walks the model, derives each symbol's code length and next code value, reverses
 * the bits and inserts the symbol into the tree. decode resets a shared bit cursor, reads bits
 * lowest first through readBit and follows the tree from the root to a leaf for each symbol; one
 * designated escape symbol is followed by a raw 16-bit character. Decoding ends when the last
 * input byte has been consumed.
 */
public class TextDecoder {
	private Object escapeSymbol;
	private Object[] tree;
	private long totalBytesIn = 0, totalCharsOut = 0;
	private byte[] input;
	private int bitIndex = 0, byteIndex = 0;
	private boolean done;

	public TextDecoder(String model) {
			tree = new Object[2];

			// Build the decoding tree from the encoded model.
			buildTree(tree, model);
	}

	private final void buildTree(Object[] tree, String model) {
		int pos = 0, length = model.length(), code = 1, offset = -33, category = 0, base = 0;

		while (pos < length) {
			char c = model.charAt(pos);
			int symbolLen, numBits;

			// A header char of 255 takes length and bit count from the next two chars; otherwise
			// both are packed into one char. Example: char 44 gives symbol length 3 and 2 bits.
			if (c == 255) {
				symbolLen = model.charAt(pos + 1) + 1;
				numBits = model.charAt(pos + 2);
				pos += 2;
			} else {
				symbolLen = c / 21 + 1;
				numBits = c % 21;
			}

			// An even code is incremented directly; an odd one first drops its trailing 1 bits.
			// Either way it is then shifted left until offset reaches numBits.
			if ((code & 1) == 0) {
				++code;
				while (offset < numBits) {
					code <<= 1;
					++offset;
				}
			} else {
				while ((code & 1) == 1) {
					code >>= 1;
					--offset;
				}

				++code;
				while (offset < numBits) {
					code <<= 1;
					++offset;
				}
			}

			// Reversed so that insertCode, which consumes the lowest bit first, follows the code
			// from its highest bit. Example: 6 in 3 bits (110) becomes 3 (011).
			int codeVal = reverseBits(code, numBits);
			String s = model.substring(pos + 1, pos + symbolLen + 1);
			pos += symbolLen + 1;

			// The escape symbol is kept by reference; decode compares a leaf to it with ==, which
			// works because insertCode stores this same String object.
			if (symbolLen == 3 && s.equals(StringTable.lookup(21909))) {
				escapeSymbol = s;
			}

			insertCode(tree, s, codeVal, numBits);
		}
	}

	/**
	 * Leaves have a null slot 0 and the symbol in slot 1; inner nodes hold two child arrays.
	 * Returns false when a path runs into a leaf or a symbol is written onto a node that already
	 * has children.
	 */
	private final boolean insertCode(Object[] tree, String s, int code, int k) {
		if (k == 0) {
			tree[1] = s;
			if (tree[0] != null) {
				return false;
			}
		} else {
			if (tree[0] == null) {
				if (tree[1] != null) {
					return false;
				}

				tree[0] = new Object[2];
				tree[1] = new Object[2];
			}

			return insertCode((Object[]) tree[code & 1], s, code >> 1, k - 1);
		}
		return true;
	}

	/**
	 * Synchronized because the input array and the bit cursor are instance fields shared by every
	 * call.
	 */
	public synchronized String decode(byte[] input) {
		if (input == null) {
			return null;
		} else {
			StringBuffer out = new StringBuffer(100 * input.length / 60);
			this.input = input;
			bitIndex = 0;
			byteIndex = 0;
			done = false;

			// Each symbol restarts at the root; done is checked after every bit, so a code cut off
			// by the end of the input is dropped.
			for (Object[] traverse = tree; !done; traverse = tree) {
				while (!done) {
					traverse = (Object[]) traverse[readBit()];
					if (traverse[0] == null) {
						if (traverse[1] == escapeSymbol) {
							int num = 0;

							// Escaped characters are 16 bits, lowest bit first.
							for (int j = 0; j < 16; ++j) {
								num += readBit() << j;
							}

							out.append((char) num);
						} else {
							out.append((String) traverse[1]);
						}
						break;
					}
				}
			}

			String output = out.toString();
			totalCharsOut += output.length();
			totalBytesIn += input.length;

			return output;
		}
	}

	/**
	 * Bits are taken from the lowest bit of each byte upward; done becomes true right after the
	 * final byte's last bit.
	 */
	private final int readBit() {
		int bit;

		if ((input[byteIndex] & 1 << bitIndex) != 0)
			bit = 1;
		else
			bit = 0;

		bitIndex++;

		if (bitIndex > 7) {
			bitIndex = 0;
			byteIndex++;
			done = byteIndex == input.length;
		}

		return bit;
	}

	private final int reverseBits(int n, int k) {
		int m = 1, i = 1 << k - 1, r = 0;

		for (; k > 0; --k) {
			if ((n & m) != 0) {
				r += i;
			}

			m <<= 1;
			i >>= 1;
		}

		return r;
	}
}
