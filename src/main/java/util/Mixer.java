package util;

/**
 * Mixes ints into two running 32-bit hashes, first and second (used by MenuButton.buildId).
 */
public class Mixer {
    public long first = 0x6a09e667L;
    public long second = 0xbb67ae85L;

    public int mix(int value) {
        first = ((first ^ value) * 0x01000193L) & 0xffffffffL;
        second = ((second + first) * 0x9e3779b1L + (second >>> 15)) & 0xffffffffL;
        return (int) (first ^ second);
    }
}
