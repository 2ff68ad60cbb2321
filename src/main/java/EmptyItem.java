/**
 * Placeholder for a bar or image in the markup whose value arrives later (by property change).
 */
public class EmptyItem {
    /** Fill fraction between 0 and 1; negative while there is no value (not drawn). */
    public float fraction = -1.0F;
}
