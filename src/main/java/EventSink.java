/**
 * Lets callers attach or remove a mark on a named item; two shared tokens identify kinds of mark.
 */
public interface EventSink {
  
  public static final Object CARD_MARK = new Object();
  public static final Object COLOR_MARK = new Object();

  public void addMark(String item, Object mark, Object color);

  public void removeMark(String item, Object mark);

}
