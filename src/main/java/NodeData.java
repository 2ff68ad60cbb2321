/** The content of one page pane: font size, header markup and body markup. */
public class NodeData {
    public final int fontSpec;
    public final String header;
    public final String body;

    public NodeData(int fontSpec, String header, String body) {
        this.fontSpec = fontSpec;
        this.header = header;
        this.body = body;
    }

    public static NodeData fromTree(ObjectTree node) {
        return new NodeData(node.getChild(StringTable.lookup(2767)).getByte(StringTable.lookup(2784)),
                node.getString(StringTable.lookup(1106)), node.getString(StringTable.lookup(1329)));
    }
}
