/*
 * Maps type names to the classes of sample objects, so a class can later be looked up by name or
 * instantiated through its no-argument constructor.
 */
import java.util.Hashtable;

public class ClassRegistry {

  private static final Hashtable registry = new Hashtable();

  public static void register(String typeName, Object representative) {
    if (representative instanceof Class) {
      throw new RuntimeException();
    }
    registry.put(typeName, representative.getClass());
  }

  public static Class lookupClass(String typeName) {
    return (Class) registry.get(typeName);
  }

  public static Object createInstance(String typeName) {
    try {
      return lookupClass(typeName).newInstance();
    } catch (Exception ie) {
      // An unknown name makes lookupClass return null, and the resulting NullPointerException is
      // wrapped here as well.
      throw new RuntimeException(StringTable.lookup(17577) + typeName, ie);
    }
  }

}
