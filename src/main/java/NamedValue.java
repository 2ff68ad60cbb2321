/**
 * Holds a fixed name and reports Marker.secondary as its event key.
 */
public class NamedValue implements ValueSource
{
  public final String name;
  
  public NamedValue(String name)
  {
    this.name = name;
  }
  
  public Object getEventKey()
  {
    return Marker.secondary;
  }
}
