public interface EventSink {
  
  public static final Object MARKER_A = new Object();
  public static final Object MARKER_B = new Object();

  public void recordEvent(String event, Object marker, Object associate);

  public void recordValue(String value_type, Object data);

}
