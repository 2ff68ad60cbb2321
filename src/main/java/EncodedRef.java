/**
 * Holds a name and its owning dialog, and splits an optional encoded string into two small
 * numbers, protocolRev and configFlags. A null or empty string leaves both numbers null.
 * getEventKey always answers Marker.primary.
 */
public class EncodedRef implements ValueSource{

  public final CommandDialog ownerDialog;
  public Short protocolRev;
  public Short configFlags;
  public String name;

  public EncodedRef(CommandDialog ownerDialog, String name, String protocolRev) {
    this.ownerDialog = ownerDialog;
    this.name = name;
    if (protocolRev != null && protocolRev.length() > 0) {
      short[] encoding = decodePair(protocolRev);
      this.protocolRev = encoding[0];
      this.configFlags = encoding[1];
    } else {
      configFlags = null;
      this.protocolRev = null;
    }
  }

  public Object getEventKey() {
	  return Marker.primary;
  }

  private static int[] decodeTable = new int[]{11, 12, 13, 14, 59, 60, 38, 39, 40, 41, //0
	0, 0, 0, 0, 0, 0, 0, 32, 33, 25, //10
	26, 27, 28, 50, 51, 52, 53, 54, 55, 56,	//20
	20, 21, 22, 23, 24, 57, 58, 30, 62, 63, 	//30 
	8, 9, 10, 0, 0, 0, 0, 43, 0, 34, 	//40
	35, 61, 29, 15, 16, 17, 18, 19, 4, 5, 	//50
	6, 7, 36, 37, 44, 45, 46, 47, 48, 49,	// 60
	3, 0, 1, 2, 31, 0, 42}; // 70

  // decodes the first two characters into a 7-bit value and a 2-bit value
  private static short[] decodePair(String s) {
    short[] res = new short[2];
    if (s == null || s.length() == 0) {
      return res;
    }
    // Each of the first two characters indexes the table by its offset from '0'. A one-character
    // string, or a character outside the table's range, throws.
    int lv1 = decodeTable[s.charAt(0) - '0'];
    int rv1 = decodeTable[s.charAt(1) - '0'];
    // The second value fills the bits from 6 up. For looked-up values 8 and 1, i is 72, so res0 is
    // 72>>3 = 9 and res1 is (72>>1)%4 = 0.
    int i = lv1 + (rv1 << 6);
    short res0 = (short) ((i >> 3) % (128));
    short res1 = (short) ((i >> 1) % (4));
    res[0] = res0;
    res[1] = res1;
    return res;
  }

}
