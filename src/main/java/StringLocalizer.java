/**
 * Rewrites markup before a GridPanel shows it (for example to put in localised texts).
 */
public interface StringLocalizer {
    String localize(String markup);
}
