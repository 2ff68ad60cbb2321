import java.util.StringTokenizer;

public interface CommandHandler {
    public void parse(StringTokenizer stringtokenizer);

    public void execute(AppletHost appletclient, CommandDialog commanddialog, String s);

    public void reset();
}
