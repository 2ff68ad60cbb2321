/*
 * Command contract in three steps: parse from tokens, execute against a host and dialog, then
 * reset.
 */
import java.util.StringTokenizer;

public interface CommandHandler {
    public void parse(StringTokenizer tokens);

    public void execute(AppletHost client, CommandDialog dialog, String s);

    public void reset();
}
