/**
 * Contract for expecting named pages, being told of page arrivals with their owner, and reporting
 * a frame id and group.
 */
public interface KeyValueStore {
    void groupPageArrived(String name, String owner);
    int getFrameId();
    boolean takesPage(String name);
    void pageArrived(String name, String owner);
    void expectPage(String name);
    String getGroup();
}
