/**
 * Single-method contract mapping a string key to a string, taking two boolean flags.
 */
public interface StringResolver {
    String resolve(String key, boolean ignoreCase, boolean allowEmpty);
}
