public interface KeyValueStore {
    void put(String key, String value);
    int getFrameId();
    boolean takesPage(String name);
    void update(String key, String value);
    void expectPage(String name);
    String getGroup();
}
