/**
 * Localised UI labels by number. Implemented by AppletHost.
 */
public interface Localizer {
	String getLabelText(int id);
}
