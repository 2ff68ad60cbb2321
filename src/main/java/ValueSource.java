public interface ValueSource {
    public Object get2();
}
