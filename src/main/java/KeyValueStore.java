public interface KeyValueStore {
    void put(String key, String value);
    int getFrameId();
    boolean contains(String key);
    void update(String key, String value);
    void remove(String key);
    String describe();
}
