/*
 * Builds AWT dialog windows from a compact spec string sent by the server, and reports user
 * actions back as encoded messages. openWindow resets a new or reused instance; load then reads
 * the title and window options and calls buildContainer, which creates panels and widgets
 * recursively while the read helpers advance specIndex. Each widget goes into the parallel
 * components and componentSpecs vectors and the name maps, and its tag string later steers action,
 * sendEvent and getValueAt when the user clicks, selects or types. Commands addressed by name
 * through handleCommand and applyValue change widgets afterwards, and the static methods find
 * windows in the shared openWindows list by title or registered name to refresh, reload, close or
 * list them. A separate editor window from openNew uses a background thread to mirror its input
 * area into a rendered panel.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A data-driven dialog window. Layout, widgets and their behaviour are
 * described by a spec string received from the server; widget events are
 * turned into messages and sent back through {@link AppletHost#sendEncoded}.
 *
 * A {@code õ} ends a string field of the spec and {@code ã} closes a record
 * or a group of records. Containers ({@code p}) recurse.
 */
public class DialogWindow extends BaseFrame implements
        MouseListener,
        KeyListener,
        ItemListener,
        WindowListener,
        ActionListener,
        Runnable,
        ComponentHolder,
        ComponentRegistry {

    /**
     * Read once when the class loads; buildContainer uses it to decide the dark checkbox
     * background substitution, and it is false whenever the property check fails.
     */
    private static final boolean testMode = isTestEnvironment();

    /** Registry of open dialog windows. */
    static Vector openWindows;

    /**
     * Guards the hand-off of reopenTarget inside openWindow, so two concurrent openWindow calls
     * cannot both take the same pending window.
     */
    private static final Object reopenLock;

    /** Window that the next openWindow call reuses instead of creating one. */
    private static DialogWindow reopenTarget;

    /** Set when an existing window is reused; its position is kept. */
    private boolean isReopen;

    /**
     * Editor-window widgets: only buildUi creates them, for windows opened through openNew, and
     * spec-built windows leave them null.
     */
    private GridPanel editor;
    private JTextArea inputArea, outputArea;
    private Button sendButton;
    /**
     * Set by dispose and read by the mirroring thread in run, which stops after its next
     * one-second wait once it is true; volatile makes the write visible to that thread.
     */
    private volatile boolean closed;
    /**
     * Set by the 's' window option. sendMessage puts both in front of every message, so a spec
     * without 's' sends the text null for each, because String.valueOf and append turn a null
     * String into that text.
     */
    private String reqId, reqName;
    /**
     * Time the window finished loading; sendEvent and closeIfStale compare against it to ignore
     * confirmations in the first 2000 ms after a space or Enter press.
     */
    private long openedAt;
    /**
     * True when the 'w' window option gave an explicit size; load and the copy command in
     * applyValue then skip pack so that size stays.
     */
    private boolean sizeFixed;
    /**
     * The whole spec being decoded, title included; every read helper indexes into it through
     * specIndex.
     */
    private String layoutSpec;

    /** Cursor into the spec during decoding. */
    private int specIndex = 0;

    /**
     * Parallel lists: index i of componentSpecs holds the tag string of the widget at index i of
     * components, so both must grow together through addComponent. Nested containers are named but
     * not added here.
     */
    private Vector components, componentSpecs;

    /** Value read from the 'm' option and passed along with each message. */
    private int flags;

    /**
     * Set by the 'a' window option. It adds key listeners to widgets, action listeners to plain
     * buttons and a status prefix to each message, makes window activation swap cards, and forces
     * rich text panels read-only.
     */
    private boolean active;
    /**
     * Latched by trackPrintScreen while active; it picks which of two prefixes sendEvent puts
     * first in a message, and only resetWindow clears it.
     */
    private boolean printScreenPressed;
    /**
     * Set by the 'x' window option; getValueAt then puts the widget's name and a looked-up
     * separator string before every reported value.
     */
    private boolean showNames;
    /**
     * Message from the 'd' window option, sent through sendMessage when the window is being
     * closed.
     */
    private String closeAction;
    /**
     * componentsByName and namesByComponent map in both directions and also hold the window itself
     * under a 'q' name; targetsByComponent holds the command list that notifyTargets runs for a
     * button, checkbox or choice.
     */
    private Hashtable componentsByName, namesByComponent, targetsByComponent;

    /**
     * Indexed by the opcode character masked to its low byte, so each widget kind numbers its
     * default ids separately.
     */
    private byte[] counters;    // counters for naming
    /**
     * Maps a group number from the checkbox 'r' option to its shared CheckboxGroup; resetWindow
     * gives each loaded spec a fresh table.
     */
    private Hashtable checkboxGroups;
    /**
     * Host that supplies images, label texts and text encoding and carries messages; set by load
     * or by the editor constructor.
     */
    private AppletHost app;

    /**
     * First character of the host's field separator; it ends each value in a message and joins
     * request id, name and body in sendMessage.
     */
    public static final char separator;

    /**
     * Cleared by the 'c' window option; after that a close tag on a widget closes the window only
     * when its send returned true.
     */
    private boolean autoClose = true;
    /**
     * Set by a space or Enter press in handleEvent and not cleared by resetWindow; while set,
     * sends and closes within 2000 ms of openedAt are ignored.
     */
    private boolean confirmPending;
    /**
     * The two cards of the frame's TrackingCardLayout: index 0 holds the built content, index 1
     * the notice shown while inactive; the component holder methods act on whichever is visible.
     */
    private Panel[] panels;
    /**
     * Set when a 'P' scroll pane container is built; paint uses it to decide on the one-time
     * resize nudge.
     */
    private boolean gridActive = false;
    /**
     * Name from the 'o' window option; paint looks it up once and gives that component focus.
     */
    private String focusTarget = null;
    /**
     * Cleared by the first paint, so focusing and the resize nudge run once per load.
     */
    private boolean needsFocus = true;

    static {
        // The extension registry is started before any window exists, and the shared window list
        // starts at ten entries and grows by five.
        WindowExtension.instance.start();
        openWindows = new Vector(10, 5);
        reopenLock = new Object();
        // Only the first character of the host separator is used, so every message field is split
        // by a single character.
        separator = AppletHost.fieldSeparator.charAt(0);
    }

    private static boolean isTestEnvironment() {
        try {
            // getProperty returns null when the property is unset, which makes equals throw; that
            // and a SecurityException land in the catch and count as false.
            return System.getProperty(StringTable.lookup(17213)).equals(StringTable.lookup(17221));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Opens a simple window showing the given title and body.
     */
    public static void showDialog(String windowTitle, String body, AppletHost app) {
        // õ and ã in caller text become o and a, so the title or body cannot end a string field or
        // record of the generated spec early.
        String text = windowTitle.replace('õ', 'o').replace('ã', 'a');
        String bodyText = body.replace('õ', 'o').replace('ã', 'a');
        String close = StringTable.lookup(17184);
        // Traced through load and buildContainer: the title, then the 'r' resizable option and ã
        // end the window options; the container has no layout letter, so it gets a BorderLayout,
        // and its first widget takes 't' as both the centre-position peek and the text area
        // opcode. readOffset turns 'V' (86) into 21 rows and the character 0x85 (133) into 68
        // columns, and 's' adds a vertical scroll bar. Looked-up strings and the close label make
        // up the rest before the closing ã characters.
        DialogWindow window = DialogWindow.openWindow(new StringBuilder(String.valueOf(text)).append('õ').append('r').append('ã').append('t').append(bodyText).append('õ').append('V').append('\u0085').append('s').append(StringTable.lookup(17201)).append('ã').append(StringTable.lookup(17204)).append('õ').append('d').append('ã').append(close).append('ã').append('ã').append('ã').toString(), app);
        if (app != null) app.showWindow(window, true);
    }

    private final void trackPrintScreen(KeyEvent event) {
        // Only active windows track the key, and the flag stays set until the next resetWindow.
        if (active && event.getKeyCode() == KeyEvent.VK_PRINTSCREEN) {
            printScreenPressed = true;
        }
    }

    private final void listenKeys(Component component) {
        // Key listeners are attached only in active mode, so print-screen tracking covers active
        // windows only.
        if (active) component.addKeyListener(this);
    }

    public AppletHost getApp() {
        return app;
    }

    private final String readString() {
        // Returns the text from specIndex up to the next õ (char 245) and moves past that
        // terminator; with no õ ahead, indexOf gives -1 and substring throws. Example: at "OKõb"
        // it returns OK and leaves specIndex on b.
        int start = specIndex;
        int end = layoutSpec.indexOf(245, start);
        String value = layoutSpec.substring(start, end);
        specIndex = end + 1;
        return value;
    }

    private final int readOffset() {
        // One character encodes a small number as its distance from 'A': 'A' gives 0, 'F' gives 5
        // and 'M' gives 12; characters below 'A' give negative values.
        return layoutSpec.charAt(specIndex++) - 65;
    }

    private final boolean readBoolean() {
        // Lower-cases the whole spec on each call, so 't' and 'T' both mean true and any other
        // character means false.
        return layoutSpec.toLowerCase().charAt(specIndex++) == 't';
    }

    private final char readChar() {
        return layoutSpec.charAt(specIndex++);
    }

    private final int readByte() {
        // Returns the full character code, not masked to eight bits.
        return layoutSpec.charAt(specIndex++);
    }

    private final int readShort() {
        // Two characters, high one first: codes 1 and 44 give 1 << 8 | 44 = 300. Java evaluates
        // the left operand first, which keeps that order.
        return readByte() << 8 | readByte();
    }

    private final int readInt() {
        // Four characters as two shorts, high short first; the 'm' window option reads the 32-bit
        // flags this way.
        return readShort() << 16 | readShort();
    }

    private final boolean consumeEnd() {
        // Peeks one character and consumes it only if it is ã, so every option loop ends with
        // specIndex just after its ã and leaves other characters for the reader.
        if (layoutSpec.charAt(specIndex) == 'ã') {
            specIndex++;
            return true;
        } else return false;
    }

    private final Color readColor() {
        // Three characters give red, green and blue; Color throws IllegalArgumentException when a
        // code is above 255.
        return new Color(readByte(), readByte(), readByte());
    }

    private final boolean hasEntry(int index, String key) {
        return findEntry(index, key) != null;
    }

    private final String findEntry(int index, String key) {
        // Searches the widget's tag string for key either at its very start or right after an ã,
        // skipping matches inside other tags, and returns the text up to the next ã (227) or the
        // end. Example: in "uaãkeyabcã" the key "key" is found at 3 after the ã and yields abc; a
        // null spec or a spec without the tag yields null.
        String spec = (String) componentSpecs.elementAt(index);
        if (spec != null) {
            int start = 0, tag;
            do {
                if (start < 0) return null;

                // look for an occurrence at the start of a tag
                tag = spec.indexOf(key, start);
                // A miss makes start negative so the next pass returns null; a hit moves start one
                // past it so a rejected match is not found again.
                start = tag < 0 ? tag : tag + 1;
            } while (tag < 0 || tag != 0 && spec.charAt(tag - 1) != 'ã');

            // scan until the end of tag
            int from = tag + key.length();
            int end = spec.indexOf(227, from);
            return (end < 0) ? spec.substring(from) : spec.substring(from, end);
        } else return null;
    }

    private final void addComponent(Component component, Object info) {
        // Widgets that report values and carry tags all go through here, which keeps the two
        // vectors aligned; key listening is added only in active mode.
        listenKeys(component);
        components.addElement(component);
        componentSpecs.addElement(info);
    }

    /**
     * Generate an ID for a new component. If this one had an explicit one,
     * just use it.
     */
    private final String nextId(char opcode) {
        // An explicit id is written as ~ followed by an õ-terminated string; otherwise the peeked
        // character is put back for the widget's own reader.
        if (readChar() == '~') return readString();
        else specIndex--;
        // Default ids are the opcode plus its counter: the first button is b0, the next b1. The
        // counter is a byte, so after b127 the next id is b-128.
        return new StringBuilder().append(opcode).append(counters[opcode & 255]++).toString();
    }

    /**
     * If c isn't null, return it; otherwise create a button of the appropriate
     * type with the given label.
     */
    private final Component ensureComponent(Component c, String label, boolean asTextButton, boolean enabled) {
        // Creates the button only on first need, so the first option that needs it fixes whether
        // it is a TextButton; later calls return the same instance unchanged.
        if (c == null) {
            // TextButtons get this window as action listener in every mode, plain Buttons only in
            // active mode.
            if (asTextButton) {
                TextButton b = new TextButton(app, label);
                b.setEnabled(enabled);
                b.addActionListener(this);
                b.makeTall();
                c = b;
            } else {
                Button b = new Button(label);
                if (active) b.addActionListener(this);
                if (!enabled) b.disable();
                c = b;
            }
        }
        return c;
    }

    /*
     * Builds a container: first its layout and colour options, then its
     * components up to the closing ã.
     */
    private final Container buildContainer() {
        // Options are read in a loop: 'U', 'b' and 'f' set image, gaps or colours and continue,
        // while the first layout letter, or any other character, picks the layout and ends the
        // loop, so colour and image options must come before it.
        Container container = null;
        LayoutManager manager = null;
        String imageName = null;
        int box = 0;
        boolean isCardLayout = false;
        String position = null;
        int innerWidth = 0, innerHeight = 0;
        Color background = null, foreground = null;
        boolean haveOuterLayout;

        do {
            haveOuterLayout = false;

            /*
             * Get the outer layout used to pack the container's contents.
             */
            switch (readChar()) {
                case 'B':
                    // 'B' is consumed: readChar advanced one, this adds one and the shared default
                    // step takes one back. Any other unknown character is only peeked and left for
                    // the component loop, still giving a BorderLayout.
                    specIndex++;
                default:
                    specIndex--;
                    manager = new BorderLayout();
                    // box marks a border layout, which makes each component read a position letter
                    // before its opcode.
                    box = 1;
                    break;

                case 'C':
                    manager = new TrackingCardLayout();
                    // Components are then added under their names, which become the card names
                    // that the show commands in applyValue select.
                    isCardLayout = true;
                    break;

                case 'F':
                    manager = new FlowLayout();
                    break;

                case 'G':
                    // Rows, columns, horizontal gap and vertical gap, one character each and read
                    // left to right: 'C', 'B', 'F', 'F' give 2 rows, 1 column and gaps of 5.
                    manager = new GridLayout(readOffset(), readOffset(), readOffset(), readOffset());
                    break;

                case 'P':
                    // A scroll pane takes the place of a panel: manager stays null, box stays 0 so
                    // children are added without position, and its size is two shorts.
                    this.gridActive = true;
                    container = new ScrollPane();
                    container.setSize(readShort(), readShort());
                    break;

                // background image first, then the inner gaps
                case 'U':
                    // The first 'U' names the background image; a second 'U' gives the inner gaps
                    // of the BorderPanel that draws it.
                    if (imageName == null) {
                        imageName = readString();
                    } else {
                        innerWidth = readShort();
                        innerHeight = readShort();
                    }
                    haveOuterLayout = true;
                    break;

                // a container's colours can be overridden if necessary
                case 'b':
                    background = readColor();
                    haveOuterLayout = true;
                    break;

                case 'f':
                    foreground = readColor();
                    haveOuterLayout = true;
                    break;
            }
        } while (haveOuterLayout);
        // if background image is to be drawn, then create paintable Panel
        if (container == null) {
            // With an image the contents go on a BorderPanel holding it; gaps are set only when
            // either of them is non-zero.
            if (imageName != null) {
                BorderPanel bp = new BorderPanel(manager, app.getImage(imageName));
                if (0 != (innerHeight | innerWidth)) bp.setGaps(innerWidth, innerHeight);
                container = bp;
            } else container = new Panel(manager);
        }

        if (background != null) container.setBackground(background);
        if (foreground != null) container.setForeground(foreground);

        /*
         * Read in the components.
         */
        listenKeys(container);
        // Style and size carry over between widgets; each widget kind resets them itself, except
        // the choice, which uses fontSize only after its own 'g'.
        int style = Font.PLAIN;
        int fontSize = 12;
        while (!consumeEnd()) {
            // In a border layout each component starts with a position letter; 'C' is consumed,
            // any other unknown letter gets the same constraint as 'C' and is left to be read as
            // the opcode.
            if (box != 0) {
                switch (readChar()) {
                    case 'C':
                        specIndex++;
                    default:
                        specIndex--;
                        position = StringTable.lookup(2032);
                        break;

                    case 'E':
                        position = StringTable.lookup(2039);
                        break;

                    case 'N':
                        position = StringTable.lookup(2050);
                        break;

                    case 'S':
                        position = StringTable.lookup(2044);
                        break;

                    case 'W':
                        position = StringTable.lookup(2027);
                        break;
                }
            }

            /*
             * ...and this is where we switch on the different types of widgets.
             */
            Component component = null;
            String name = StringTable.lookup(17083), format;
            char opcode = readChar();

            switch (opcode) {

                // buttons
                case 'b': {
                    // Options run until ã. 'c' has to come before 'a', 'f', 'h' or a matching 'k',
                    // because the first of those creates the button and fixes its type; 'I' adds
                    // items only once a TextButton exists, otherwise its string is skipped.
                    Component button = null;
                    String label = readString();
                    boolean grouped = false, disabled = false, styled = false;
                    style = Font.PLAIN;
                    fontSize = 12;

                    format = StringTable.lookup(17083);
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case '!':
                                disabled = true;
                                break;

                            case 'I':
                                if (button instanceof TextButton) {
                                    TextButton b = (TextButton) button;
                                    b.addItem(readString());
                                    b.setCompact();
                                } else readString();
                                break;

                            case 'S':
                                // Tags are collected in format and stored as the button's spec;
                                // action, sendEvent and getValueAt later find them with indexOf
                                // and findEntry.
                                format += StringTable.lookup(17142) + readOffset() + 'ã';
                                break;

                            case 'a':
                                // 'a' binds a command list for notifyTargets, which action runs on
                                // each click before looking at the spec tags.
                                button = ensureComponent(button, label, grouped, !disabled);
                                targetsByComponent.put(button, readString());
                                break;

                            case 'b':
                                style = Font.BOLD;
                                break;

                            case 'c':
                                grouped = true;
                                break;

                            case 'd':
                                format += StringTable.lookup(17093);
                                break;

                            case 'e':
                                styled = true;
                                break;

                            case 'f':
                                // A foreground colour on a grouped button is still read, so the
                                // spec stays aligned, but not applied.
                                if (!grouped) {
                                    button = ensureComponent(button, label, grouped, !disabled);
                                    button.setForeground(readColor());
                                } else readColor();
                                break;

                            case 'g':
                                fontSize = readOffset();
                                break;

                            case 'h':
                                button = ensureComponent(button, label, grouped, !disabled);
                                button.setBackground(readColor());
                                break;

                            case 'i':
                                style = Font.ITALIC;
                                break;

                            case 'k':
                                String cmdName = readString();
                                // A grouped button whose command name matches the looked-up
                                // pattern gets it as its own command; any other name becomes an
                                // explicit value tag that getValueAt reports in place of the
                                // label.
                                if (grouped && cmdName.matches(StringTable.lookup(17123))) {
                                    button = ensureComponent(button, label, grouped, !disabled);
                                    ((TextButton) button).setCommand(cmdName, true, true);
                                } else format += StringTable.lookup(17079) + cmdName + 'ã';
                                break;

                            case 'n':
                                format += StringTable.lookup(17132);
                                break;

                            case 'o':
                                format += StringTable.lookup(17110);
                                break;

                            case 'p':
                                style = Font.PLAIN;
                                break;

                            case 's':
                                format += StringTable.lookup(17085);
                                break;

                            case 'u':
                                format += StringTable.lookup(17102) + readString() + 'ã';
                                break;

                            default:
                                break;
                        }
                    }

                    // Buttons that no option created are made here with the final grouped and
                    // disabled settings.
                    component = ensureComponent(button, label, grouped, !disabled);
                    component.setFont(new Font(StringTable.lookup(17152), style, fontSize));
                    // 'e' applies the shared default look, and only to TextButtons.
                    if (styled && component instanceof TextButton) {
                        TextButton.applyDefaultStyle((TextButton) component);
                    }
                    addComponent(component, format);
                }
                break;

                // rich text panel
                case 'c': {
                    // Content comes first, then options up to ã; the panel size is estimated from
                    // the content, and 's' can request a different one.
                    String content = readString();
                    String backgroundId = "";
                    boolean editable = true;
                    int width = -1, height = -1;
                    Color selectionColor = null;
                    Color blendColor = null;
                    // optional background image
                    String bgName = null;
                    int bgMode = 0;
                    int textSize = -1, multiLine = 0;
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case 'f':
                                blendColor = readColor();
                                break;
                            case 'h':
                                selectionColor = readColor();
                                break;
                            case 'i':
                                bgName = readString();
                                bgMode = readShort();
                                break;
                            case 'n':
                                editable = false;
                                break;
                            case 'o':
                                multiLine = 1;
                                break;
                            case 's':
                                width = readShort();
                                height = readShort();
                                break;
                            case 't':
                                backgroundId = readString();
                                break;
                            case 'z':
                                textSize = readOffset();
                                break;
                        }
                    }
                    GridPanel panel = new GridPanel(app, GridPanel.estimateWidth(content), GridPanel.estimateRows(content), true, true, false, null, this, this);
                    panel.lastTarget = name;
                    panel.setFrame(this);
                    if (textSize > 0) panel.fontSize = textSize;
                    if (multiLine != 0) panel.getLineStartX();
                    listenKeys(panel.canvas);
                    if (bgName != null) {
                        panel.colorFor(app.getImage(bgName), bgMode);
                    }
                    if (selectionColor != null) {
                        panel.setShadowColor(selectionColor);
                        panel.model.setBackground(selectionColor);
                    }
                    if (blendColor != null) {
                        panel.setBlendColor(blendColor);
                    }
                    if (width > 0) {
                        panel.setRequestedSize(width, height);
                    }
                    // In active mode the content is rendered read-only whatever 'n' said.
                    if (active) editable = false;
                    // Empty content leaves the panel unrendered.
                    if (content.length() > 0) {
                        panel.renderMarkup(content, editable, false);
                    }
                    // The 't' string is stored as this panel's spec in place of a tag string, so
                    // findEntry and action read it as one.
                    addComponent(panel, backgroundId);
                    component = panel;
                }
                break;

                // text entry field
                case 'f': {
                    // The initial text is decoded with decodeBackticks and the column count is one
                    // readOffset character, both read before the options.
                    TextField f = new TextField(app.decodeBackticks(readString()), readOffset());
                    Color bg = Color.white, fg = Color.black;
                    // Text fields carry this tag from the start, as do choices, checkboxes and
                    // editable text areas.
                    format = StringTable.lookup(17132);
                    fontSize = -1;
                    style = Font.PLAIN;
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case 'b':
                                style = Font.BOLD;
                                break;

                            case 'c':
                                f.setEchoChar(readChar());
                                break;

                            case 'e':
                                f.setEditable(readBoolean());
                                break;

                            case 'f':
                                fg = readColor();
                                break;

                            case 'g':
                                fontSize = readOffset();
                                break;

                            case 'h':
                                bg = readColor();
                                break;
                        }
                    }

                    // Without 'g' fontSize stays -1 and the field keeps the inherited font, so 'b'
                    // alone changes nothing.
                    if (fontSize > 0) f.setFont(new Font(StringTable.lookup(17152), style, fontSize));
                    // Added regardless of mode, so the Ctrl+A handling in keyPressed works in
                    // every window.
                    f.addKeyListener(this);
                    f.setBackground(bg);
                    f.setForeground(fg);
                    component = f;
                    addComponent(component, format);
                }
                break;

                // label
                case 'l': {
                    String label = readString();
                    MenuButton b = new MenuButton(label);
                    boolean transparent = false;
                    style = Font.PLAIN;
                    fontSize = 12;
                    format = StringTable.lookup(17083);
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case 'a':
                                b.setLevel((byte) readByte());
                                break;
                            case 'b':
                                style = Font.BOLD;
                                break;
                            case 'c':
                                b.toggleFlag(262144);
                                break;
                            case 'f':
                                b.setForeground(readColor());
                                break;
                            case 'g':
                                fontSize = readOffset();
                                break;
                            case 'h':
                                b.setBackground(readColor());
                                break;
                            case 'i':
                                style = Font.ITALIC;
                                break;
                            case 'l':
                                b.toggleFlag(131072);
                                break;
                            case 'n':
                                format += StringTable.lookup(17158);
                                break;
                            case 'p':
                                style = Font.PLAIN;
                                break;
                            case 'r':
                                b.toggleFlag(524288);
                                break;
                            case 's':
                                // 's' stores a value up to ã and shows a hand cursor; the same tag
                                // makes action send that value alone when the label is pressed,
                                // and getValueAt report it in place of the text.
                                format += StringTable.lookup(17034) + readString() + 'ã';
                                b.setCursor(new Cursor(Cursor.HAND_CURSOR));
                                break;
                            case 't':
                                transparent = true;
                                break;
                            case 'u':
                                b.toggleFlag(1);
                                break;
                        }
                    }
                    b.setFont(new Font(StringTable.lookup(17152), style, fontSize));
                    // 't' clears the background so the parent's colour shows through.
                    if (transparent) b.setBackground(null);
                    component = b;
                    // Labels receive clicks through mousePressed, which routes a single press to
                    // action.
                    component.addMouseListener(this);
                    addComponent(component, format);
                }
                break;

                // choice
                case 'o': {
                    format = StringTable.lookup(17132);
                    // 'a' and 'A' leave the switch to bind a listener and a command list; every
                    // other option continues the loop directly. 'A' also adds the tag that makes
                    // load run the bound commands once after building.
                    Choice ch = new Choice();
                    int id = -1;
                    String result = null;
                    boolean hasGridFont = false;
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case 'A':
                                format += StringTable.lookup(16978) + 'ã';
                                break;

                            case 'C':
                                result = readString();
                                continue;

                            case 'a':
                                break;

                            case 'c':
                                id = readOffset();
                                continue;

                            case 'd':
                                ch.disable();
                                continue;

                            case 'f':
                                ch.setForeground(readColor());
                                continue;

                            case 'g':
                                fontSize = readOffset();
                                hasGridFont = true;
                                continue;

                            case 'h':
                                ch.setBackground(readColor());
                                continue;

                            default:
                                continue;
                        }
                        // 'a' and 'A' add a listener and record the actions
                        ch.addItemListener(this);
                        targetsByComponent.put(ch, readString());
                    }

                    if (hasGridFont) ch.setFont(new Font(StringTable.lookup(17152), Font.PLAIN, fontSize));
                    // options now follow, terminated by ã
                    while (!consumeEnd()) {
                        // After the options' ã comes the item list, each item õ-terminated, closed
                        // by a second ã.
                        ch.add(readString());
                    }

                    // A 'C' text selection wins over a 'c' index; with neither, the Choice keeps
                    // its first item selected.
                    if (result != null) ch.select(result);
                    else if (id >= 0)
                        ch.select(id);

                    addComponent(ch, format);
                    component = ch;
                }
                break;

                // nested container
                case 'p': {
                    name = nextId(opcode);
                    // Nested containers recurse and are placed like any widget, but only by name;
                    // they never enter the components vector.
                    component = buildContainer();
                }
                break;

                // text area
                case 't': {
                    format = "";
                    boolean editable = false;
                    int scroll = TextArea.SCROLLBARS_NONE;
                    // Content, then rows and columns as one character each, come before the
                    // options.
                    String content = app.decodeBackticks(readString());
                    int rows = readOffset(), cols = readOffset();
                    Color areaBackground = Color.white, areaForeground = null;
                    fontSize = 12;
                    String countTo = null;
                    int maximum = -1;
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case 'b':
                                scroll = TextArea.SCROLLBARS_BOTH;
                                break;
                            case 'c':
                                countTo = readString();
                                maximum = readShort();
                                break;
                            case 'e':
                                editable = true;
                                break;
                            case 'f':
                                areaForeground = readColor();
                                break;
                            case 'g':
                                fontSize = readOffset();
                                break;
                            case 'h':
                                areaBackground = readColor();
                                break;
                            case 's':
                                scroll = TextArea.SCROLLBARS_VERTICAL_ONLY;
                                break;
                            case 'w':
                                scroll = TextArea.SCROLLBARS_HORIZONTAL_ONLY;
                                break;
                        }
                    }
                    TextArea a = new TextArea(content, rows, cols, scroll);
                    component = a;

                    // A character counter is attached only with a non-empty target name and a
                    // positive maximum from 'c'.
                    if (countTo != null && !AppletHost.isEmptyString(countTo) && maximum > 0)
                        a.addKeyListener(new CharCounter(app, a, this, countTo, maximum));

                    a.addKeyListener(this);
                    a.setFont(new Font(StringTable.lookup(17152), Font.PLAIN, fontSize));
                    if (areaBackground != null) a.setBackground(areaBackground);
                    if (areaForeground != null) a.setForeground(areaForeground);
                    a.setEditable(editable);
                    // Only editable areas get the tag; read-only ones keep an empty spec.
                    if (editable) format += StringTable.lookup(17132);
                    addComponent(component, format);
                }
                break;

                // checkbox
                case 'x': {
                    format = StringTable.lookup(17132);
                    CompactCheckbox b = new CompactCheckbox();
                    boolean darkBackground = false;
                    style = Font.PLAIN;
                    fontSize = 12;
                    name = nextId(opcode);
                    while (!consumeEnd()) {
                        switch (readChar()) {
                            case 'S':
                                b.addItemListener(this);
                                targetsByComponent.put(b, readString());
                                break;

                            case 'b':
                                style = Font.BOLD;
                                break;

                            case 'd':
                                b.disable();
                                break;

                            case 'f':
                                b.setForeground(readColor());
                                break;

                            case 'g':
                                fontSize = readOffset();
                                break;

                            case 'h': {
                                Color bg = readColor();
                                // A background counts as dark when sumChannels of the colour is
                                // below 40.
                                darkBackground = GridPanel.sumChannels(bg) < 40;
                                b.setBackground(bg);
                                break;
                            }

                            case 'i':
                                style = Font.ITALIC;
                                break;

                            case 'l':
                                b.setLabel(readString());
                                break;

                            case 'p':
                                style = Font.PLAIN;
                                break;

                            case 'r': {
                                // Checkboxes with the same 'r' number share one CheckboxGroup and
                                // so act as radio buttons; the group is created on first use.
                                Integer index = new Integer(readOffset());
                                CheckboxGroup group = (CheckboxGroup) checkboxGroups.get(index);
                                if (group == null) {
                                    group = new CheckboxGroup();
                                    checkboxGroups.put(index, group);
                                }
                                b.setCheckboxGroup(group);
                                break;
                            }

                            case 's':
                                b.setState(readBoolean());
                                break;
                        }
                    }
                    // In the test environment a dark background is replaced with the checkbox's
                    // foreground colour.
                    if (testMode && darkBackground) b.setBackground(b.getForeground());
                    b.setFont(new Font(StringTable.lookup(17152), style, fontSize));
                    addComponent(b, format);
                    component = b;
                }
                break;

                default: {
                    name = nextId(opcode);
                    // Unknown opcodes become a Label built around the generated name; only the
                    // opcode and optional id are consumed, so any options that follow are read as
                    // the next component.
                    component = new Label(new StringBuilder(StringTable.lookup(17169)).append(name).append(StringTable.lookup(2058)).toString());
                }
            }   // switch

            /*
             * Add the component to the container.
             */
            if (component != null) {
                // Every widget and nested container is named in both maps. In a card layout the
                // name is also the card name; in a border layout the position read earlier is
                // used; otherwise plain add.
                componentsByName.put(name, component);
                namesByComponent.put(component, name);
                if (isCardLayout) container.add(name, component);
                else if (box != 0) container.add(position, component);
                else container.add(component);
            }
        }
        return container;
    }

    /*
     * Returns the value reported for a component or an action event.
     */
    public String getValueOf(Object component) {
        // ActionEvents report their command; other sources are found by identity in components,
        // and unknown sources give the default string.
        if (component instanceof ActionEvent) return ((ActionEvent) component).getActionCommand();
        else
            for (int i = 0; i < components.size(); i++)
                if (components.elementAt(i) == component) return getValueAt(i);
        return StringTable.lookup(2299);
    }

    /*
     * Gets the string value of the component at the given index.
     */
    public String getValueAt(int index) {
        Object component = components.elementAt(index);
        String spec = (String) componentSpecs.elementAt(index);
        String s = null;
        // Each type check runs in turn on the same variable, and empty text falls back to the
        // default string below.
        if (component instanceof TextField)
            s = app.encodeBackticks(((TextField) component).getText());
        if (component instanceof Button || component instanceof TextButton) {
            // an explicit value in the spec overrides the label
            if (spec.indexOf(StringTable.lookup(17079)) != -1) {
                int start = spec.indexOf(StringTable.lookup(17079)) + 3;
                int end = spec.indexOf(227, start);
                s = spec.substring(start, end);
            } else if (component instanceof TextButton) {
                s = ((TextButton) component).getText();
            } else s = ((Button) component).getLabel();
        }
        if (component instanceof TextArea)
            s = app.encodeBackticks(((TextArea) component).getText());
        // Checkboxes report one of two looked-up strings, the same pair notifyTargets compares
        // states against.
        if (component instanceof Checkbox)
            s = (((Checkbox) component).getState()) ? StringTable.lookup(10458) : StringTable.lookup(7945);
        if (component instanceof Choice)
            s = ((Choice) component).getSelectedItem();
        if (component instanceof GridPanel)
            s = ((GridPanel) component).canvas.toText();
        if (component instanceof MenuButton) {
            // an explicit value in the spec overrides the text
            if (spec.indexOf(StringTable.lookup(17034)) != -1) {
                // As for buttons, the 's' value tag wins, read from twelve characters past the
                // tag's position up to the next ã.
                int start = spec.indexOf(StringTable.lookup(17034)) + 12;
                int end = spec.indexOf(227, start);
                s = spec.substring(start, end);
            } else s = ((MenuButton) component).text;
        }
        // Null or empty values are replaced with the default string, so every message field has
        // content.
        if (s == null || s.length() == 0) s = StringTable.lookup(2299);

        // if enabled, prepend the name of the component
        if (showNames) {
            Object name = namesByComponent.get(component);
            if (name != null) s = new StringBuilder(String.valueOf(name.toString())).append(StringTable.lookup(16530)).append(s).toString();
        }

        return s;
    }

    /*
     * Sends the value of the source, and unless full is set, the values of
     * all visible components marked for sending.
     */
    public boolean sendEvent(Object source, boolean full) {
        // ignore confirmations within 2 seconds of opening
        if (confirmPending && System.currentTimeMillis() - openedAt <= 2000L) {
            // A suppressed send reports false, which action treats as a failed send when deciding
            // whether to close.
            return false;
        }

        String message;
        // Active windows start each message with one of two looked-up prefixes chosen by
        // printScreenPressed.
        if (active) message = new StringBuilder().append((printScreenPressed) ? StringTable.lookup(17064) : StringTable.lookup(17067)).append(separator).toString();
        else message = "";

        // A partial send lists the source's value (the default string unless it is a button or
        // action event), then every widget that is shown and tagged for sending, each followed by
        // separator; a button OK with two tagged fields holding a and b gives OK, a, b, each
        // followed by separator. A full send carries the source's value only.
        if (!full) {
            // only the specific component's
            if (source instanceof Button || source instanceof TextButton || source instanceof ActionEvent)
                message += getValueOf(source) + separator;
            else message += StringTable.lookup(2299) + separator;

            for (int i = 0; i < components.size(); i++) {
                Component comp = (Component) components.elementAt(i);
                if (comp != null)
                    if (isShownInTree(comp) && hasEntry(i, StringTable.lookup(17070))) {
                        message += getValueAt(i) + separator;
                    }
            }
        } else message += getValueOf(source) + separator;
        // send it now
        return sendMessage(message);
    }

    private final boolean sendMessage(String msg) {
        if (app != null) {
            // The request id, request name and message are joined by separator and sent with this
            // window's flags; without a host nothing is sent and false comes back.
            return app.sendEncoded(new StringBuilder(String.valueOf(reqId)).append(separator).append(reqName).append(separator).append(msg).toString(), false, this.flags);
        }
        return false;
    }

    /*
     * True if the component and all of its parents are visible.
     */
    private final boolean isShownInTree(Component c) {
        // A component counts as shown only when it and every ancestor up to the top are visible,
        // so widgets on hidden cards are left out of messages.
        if (!c.isVisible()) return false;
        Container parent = c.getParent();
        if (parent == null) return true;
        else return isShownInTree(parent);
    }

    public void actionPerformed(ActionEvent evt) {
        // Listener events become old-style Events with id 0, so button clicks and mouse presses
        // share one handler.
        action(new Event(evt.getSource(), 0, evt.getActionCommand()), null);
    }

    /*
     * Handles component listener actions.
     */
    @Override
    public boolean action(Event event, Object object) {
        // The editor window's send button copies the output area into the current page's input and
        // gives that page focus.
        if (event.target == sendButton) {
            if (app != null) {
                CommandDialog currentPage = app.getCurrentPage();
                if (currentPage != null) {
                    currentPage.setInputText(outputArea.getText());
                    currentPage.requestFocus();
                }
            }
        } else if (components.contains(event.target)) {
            // Bound commands run first; the spec tags are then checked in order: navigation, text
            // area focus, sending, closing.
            notifyTargets(event.target);
            int componentIndex = components.indexOf(event.target);
            String spec = (String) componentSpecs.elementAt(componentIndex);
            if (spec != null) {
                if (spec.indexOf(StringTable.lookup(16989)) != -1) {
                    // transfer to another page
                    app.showStatus(StringTable.lookup(16998));
                    try {
                        // The address starts eight characters after the navigation tag and ends at
                        // the next ã; any failure in parsing or navigating is dropped silently.
                        int start = spec.indexOf(StringTable.lookup(16989)) + 8;
                        int end = spec.indexOf(227, start);
                        String parsedURL = spec.substring(start, end);

                        // Addresses with the looked-up prefix go to sendInput; other non-empty
                        // ones get a looked-up prefix and are navigated to, with the button's
                        // label or text as referrer.
                        if (parsedURL.startsWith(StringTable.lookup(1645))) {
                            app.sendInput(null, parsedURL);
                        } else if (parsedURL.length() > 0) {
                            String referrer = StringTable.lookup(2396);
                            if (event.target instanceof Button) {
                                referrer = ((Button) event.target).getLabel();
                            } else if (event.target instanceof TextButton) {
                                referrer = ((TextButton) event.target).getText();
                            }
                            app.navigate(new StringBuilder(StringTable.lookup(5297)).append(parsedURL).toString(), StringTable.lookup(17015), referrer);
                        }
                    } catch (Exception e) {
                    }
                }

                // select and focus the text area with the given index
                if (spec.indexOf(StringTable.lookup(17023)) != -1) {
                    try {
                        int start = spec.indexOf(StringTable.lookup(17023)) + 10;
                        int end = spec.indexOf(227, start);
                        // The number after the tag is an index into components; it acts only when
                        // that entry is a TextArea, and a bad number or index is ignored.
                        int id = Integer.parseInt(spec.substring(start, end));
                        if (components.elementAt(id) instanceof TextArea) {
                            TextArea a = (TextArea) components.elementAt(id);
                            a.selectAll();
                            a.requestFocus();
                        }
                    } catch (Exception e) {
                    }
                }

                // ok stays true when there is no send tag, so a close tag alone closes the window;
                // after a failed send it closes only if autoClose is set.
                boolean ok = true;
                if (spec.indexOf(StringTable.lookup(17034)) != -1)
                    ok &= sendEvent(event.target, true);
                else if (spec.indexOf(StringTable.lookup(17047)) != -1)
                    ok &= sendEvent(event.target, false);

                // close if the send succeeded or closing is not conditional
                if (spec.indexOf(StringTable.lookup(17055)) != -1)
                    if (ok || autoClose) closeIfStale();
            }
            // True marks the event as handled; targets that are neither the send button nor a
            // registered widget return false.
            return true;
        }
        return false;
    }

    /**
     * Opens a window built from the spec, reusing the window set with
     * {@link #setInstance} if there is one.
     */
    public static DialogWindow openWindow(String spec, AppletHost app) {
        DialogWindow w;
        synchronized (reopenLock) {
            // Takes the window set by setInstance or creates one, and clears the target so only
            // one call reuses it.
            w = (reopenTarget == null) ? new DialogWindow() : reopenTarget;
            w.isReopen = reopenTarget != null;
            reopenTarget = null;
        }

        // Clearing all per-spec state first makes a reused window build from scratch; isReopen
        // only keeps its position.
        resetWindow(w);

        // recreate all the widgets
        w.load(spec, app);

        return w;
    }

    private static void resetWindow(DialogWindow w) {
        // Resizability is switched off so that load decides it anew, from 'r' or from the
        // small-size rule.
        if (w.isResizable()) w.setResizable(false);
        w.removeAll();
        w.components = new Vector(10, 10);
        w.componentSpecs = new Vector(10, 10);
        w.componentsByName = new Hashtable();
        w.namesByComponent = new Hashtable();
        w.targetsByComponent = new Hashtable();
        w.showNames = false;
        // Fresh counters restart default ids at zero, so reloading a spec reproduces the same
        // names.
        w.counters = new byte[256];
        w.checkboxGroups = new Hashtable();
        w.printScreenPressed = false;
        w.gridActive = false;
        // the old spec's window options go: load reads the new spec's own
        w.removeWindowListener(w);
        w.active = w.sizeFixed = false;
        w.autoClose = w.needsFocus = true;
        w.closeAction = w.focusTarget = null;
    }

    private DialogWindow() {
        super("");
    }

    /**
     * Reads the window options from the spec and builds its contents.
     */
    public void load(String params, AppletHost app) {
        // The title is everything before the first õ; the window options follow up to the first ã.
        setTitle(params.substring(0, params.indexOf(245)));
        this.flags = 0;
        this.layoutSpec = params;
        specIndex = params.indexOf(245) + 1;
        this.app = app;

        // A reused window keeps its place and a new one is placed relative to the page; a 'p'
        // option can still move either.
        if (!isReopen) {
            placeWindow(this, app);
        }

        String extensionName = null, extensionArg = null;
        while (true) {
            if (consumeEnd()) break;
            switch (readChar()) {

                case 'a':
                    this.active = true;
                    // Added here and removed in resetWindow, so repeated loads of one window do
                    // not stack the listener.
                    addWindowListener(this);
                    break;

                case 'c':
                    autoClose = false;
                    break;

                case 'd':
                    closeAction = readString();
                    break;

                case 'f':
                    setForeground(readColor());
                    break;

                case 'h':
                    setBackground(readColor());
                    break;

                case 'i':
                    extensionName = readString();
                    extensionArg = readString();
                    break;

                case 'm':
                    flags = readInt();
                    break;

                case 'o':
                    // component to focus first
                    focusTarget = readString();
                    break;

                case 'p':
                    // Two shorts give x then y; this overrides the placement done above.
                    move(readShort(), readShort());
                    break;

                case 'q': {
                    String target = readString();
                    // 'q' registers the window itself under a name; findName, unregister,
                    // reloadWindow and saveWindows find windows through this entry.
                    componentsByName.put(target, this);
                    namesByComponent.put(this, target);
                    break;
                }

                case 'r':
                    // resizable option. Default is not resizable
                    setResizable(true);
                    break;

                case 's':
                    reqId = readString();
                    reqName = readString();
                    break;

                case 'w':
                    // explicit width/height
                    setSize(readShort(), readShort());
                    sizeFixed = true;
                    break;

                case 'x':
                    this.showNames = true;
                    break;
            }
        }

        // Both cards use ConstraintLayout; the built content goes on the first, the notice on the
        // second, and the frame shows one at a time.
        panels = new Panel[2];
        for (int p = 0; p < panels.length; p++) {
            panels[p] = new Panel();
            panels[p].setLayout(new ConstraintLayout());
        }
        setLayout(new TrackingCardLayout());
        // buildContainer reads the rest of the spec from where the window options ended.
        panels[0].add(buildContainer());
        add(StringTable.lookup(16826), panels[0]);

        // the card shown while the window is inactive
        Component comp = new MenuButton(this.app.getLabelText(87), 17039360);
        comp.setFont(GridPanel.createFont(true, false, 30));
        panels[1].add(comp);
        add(StringTable.lookup(16831), panels[1]);

        // pack runs after all widgets exist, because it sizes the window from them.
        if (!sizeFixed) {
            pack();
        }

        // Choices marked with 'A' run their bound commands once here, after every widget is named,
        // so those commands can reach widgets defined later in the spec.
        for (int i = 0; i < components.size(); i++) {
            if (hasEntry(i, StringTable.lookup(16978))) {
                notifyTargets(components.elementAt(i));
            }
        }

        // resizable if the size is below 50
        Dimension s = getSize();
        // For example a 20 by 20 window sums to 40 and becomes resizable.
        if (s.width + s.height < 50) setResizable(true);

        // A reused window is already in the list and is not added twice.
        if (!openWindows.contains(this)) openWindows.addElement(this);

        // An extension name that find does not return is ignored.
        if (extensionName != null) {
            WindowExtension extension = WindowExtension.instance.find(extensionName);
            if (extension != null) extension.init(this, extensionArg);
        }
        // Set last, so the 2000 ms guard counts from the end of building.
        openedAt = System.currentTimeMillis();
    }// load

    /*
     * Places the frame up and to the left of the current page.
     */
    private static void placeWindow(Frame window, AppletHost app) {
        int x = 100, y = 70;
        if (app != null) {
            CommandDialog page = app.getCurrentPage();
            if (page != null) {
                // Read-only pages put the window at the top-left corner; otherwise it goes 150
                // pixels up and left of the page, clamped at zero, so a page at (100, 400) gives
                // (0, 250).
                if (page.readOnly) {
                    x = y = 0;
                } else {
                    Point loc = page.getLocation();
                    x = loc.x - 150;
                    y = loc.y - 150;
                    if (x < 0) x = 0;
                    if (y < 0) y = 0;
                }
            }
        }
        window.move(x, y);
    }

    /*
     * Opens a blank window.
     */
    private DialogWindow(AppletHost app, String title) {
        super(title);
        this.app = app;
        // Listed at once, because this window never runs load, which is where spec windows get
        // listed.
        openWindows.addElement(this);
        openedAt = System.currentTimeMillis();
    }

    /**
     * Opens the editor window and starts the thread that mirrors its input.
     */
    public static void openNew(AppletHost app) {
        // The editor window is built, sized and placed before it is shown, and the mirroring
        // thread starts last, once the input area exists.
        DialogWindow w = new DialogWindow(app, StringTable.lookup(16958));
        w.buildUi();
        w.pack();
        DialogWindow.placeWindow(w, app);
        app.showWindow(w, false);
        w.show();
        // The thread runs this window's run loop, which ends once dispose sets closed.
        new Thread(w, StringTable.lookup(16965)).start();
    }

    /*
     * Constructs the user interface.
     */
    private final void buildUi() {
        Color bg = new Color(192, 192, 255);

        editor = new GridPanel(app, 1000, 10000, true, true, false, null, this, this);
        editor.setShadowColor(bg);
        editor.fontSize = 16;
        editor.setBlendColor(Color.black);
        editor.setRequestedSize(250, 200);
        editor.reset();

        // input area
        inputArea = new JTextArea("", 6, 50);
        inputArea.addKeyListener(this);
        // output area
        outputArea = new JTextArea("", 2, 50);
        outputArea.setEditable(false);
        outputArea.addKeyListener(this);
        // This button is the one action compares against before looking at spec widgets.
        sendButton = new Button(app.getLabelText(81));

        Panel editorPanel = new Panel(new BorderLayout(5, 5));
        Panel sendPanel = new Panel(new FlowLayout());

        editorPanel.setBackground(bg);
        setBackground(bg);

        // now build everything up
        setLayout(new BorderLayout(5, 5));

        JScrollPane inputScroll = new JScrollPane(inputArea);
        JScrollPane editorScroll = new JScrollPane(editor);
        inputScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        inputArea.setWrapStyleWord(true);
        inputArea.setLineWrap(true);
        editorPanel.add(StringTable.lookup(2050), inputScroll);
        editorPanel.add(StringTable.lookup(2032), editorScroll);
        editorPanel.add(StringTable.lookup(2044), outputArea);

        sendPanel.add(sendButton);

        // Empty MenuButtons fill three border regions around the editor panel as spacing.
        MenuButton w = new MenuButton("");
        w.setFont(GridPanel.createFont(false, false, 1));
        add(StringTable.lookup(2050), w);
        add(StringTable.lookup(2027), new MenuButton(""));
        add(StringTable.lookup(2039), new MenuButton(""));

        add(StringTable.lookup(2032), editorPanel);
        add(StringTable.lookup(2044), sendPanel);

        // Starting texts come from the host's label table; selecting all lets the first keystroke
        // replace the sample input.
        inputArea.setText(app.getLabelText(78));
        editor.setText(app.getLabelText(79));
        outputArea.setText(app.getLabelText(80));

        inputArea.selectAll();
    }

    @Override
    public void processEvent(AWTEvent evt) {
        // Closing requests for this frame become an old-style Event, so handleEvent sends the
        // close message and disposes; other events take the normal path.
        if (evt.getSource() == this && evt instanceof WindowEvent && evt.getID() == WindowEvent.WINDOW_CLOSING)
            handleEvent(new Event(null, WindowEvent.WINDOW_CLOSING, null));
        else super.processEvent(evt);
    }

    @Override
    public boolean handleEvent(Event evt) {
        // A space or Enter press arms the 2000 ms guard used by sendEvent and closeIfStale.
        if (evt.id == Event.KEY_PRESS && (evt.key == ' ' || evt.key == '\n')) {
            confirmPending = true;
        } else if (evt.id == Event.LOST_FOCUS) {
            // On focus loss every rich text panel asks for a refresh; components is null after
            // dispose, hence the check.
            if (components != null)
                for (int i = 0; i < components.size(); i++)
                    if (components.elementAt(i) instanceof GridPanel)
                        ((GridPanel) components.elementAt(i)).requestRefresh();
        } else if (evt.id == WindowEvent.WINDOW_CLOSING) {
            // The close message goes out before dispose clears the window's state.
            if (closeAction != null) sendMessage(closeAction);
            dispose();
            return true;
        }
        return super.handleEvent(evt);
    }

    /**
     * Dispose of this window if it isn't too recent
     */
    private final void closeIfStale() {
        // Disposes unless a confirming key was pressed and the window is at most 2000 ms old.
        if (!confirmPending || System.currentTimeMillis() - openedAt > 2000L)
            dispose();
    }

    public void unregister() {
        // Removed first, so the search below counts only other windows.
        openWindows.removeElement(this);
        // look up our internal name
        String name = findName();
        if (name != null) {
            // tell the server if no other window of this app holds the name
            boolean found = false;
            synchronized (openWindows) {
                for (int i = 0; i < openWindows.size(); i++) {
                    DialogWindow w = (DialogWindow) openWindows.elementAt(i);
                    // Another window of the same host that still maps the name to a window keeps
                    // the server from being told.
                    if (w != null && this.app == w.app && w.lookup(name) instanceof DialogWindow) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                app.send(app.rootNode.enter(StringTable.lookup(16939)).putValue(StringTable.lookup(16671), name));
            }
        }
    }

    /**
     * Return the internal name of our DialogWindow, or null if
     * it has none.
     */
    public String findName() {
        // Returns the first window entry found; only the 'q' option stores the window itself, and
        // with several such entries the Hashtable's order decides.
        String name = null;
        if (componentsByName != null) {
            Set s = componentsByName.entrySet();
            Iterator i = s.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                Object value = me.getValue();
                if (value instanceof DialogWindow) {
                    name = (String) me.getKey();
                    break;
                }
            }
        }
        return name;
    }

    @Override
    public void dispose() {
        // closed stops the mirroring thread; unregister needs componentsByName through findName,
        // so it runs before the maps are cleared.
        closed = true;
        unregister();
        try {
            AppletHost.removeListener(this);
            removeAll();

            // Null maps make lookup return null and let closeFor recognise and drop disposed
            // windows.
            components = null;
            componentSpecs = null;
            componentsByName = null;
            namesByComponent = null;
            targetsByComponent = null;
            showNames = false;
            checkboxGroups = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dispose();
    }

    /*
     * Try to make the copies as identical as possible.
     */
    private final void copyStyle(Component base, Component clone) {
        clone.setBackground(base.getBackground());
        clone.setForeground(base.getForeground());
        clone.setFont(base.getFont());
        clone.setCursor(base.getCursor());
    }

    private final Component cloneComponent(Component c) {
        // Only text fields, labels and choices can be copied; any other type throws
        // RuntimeException, which applyValue swallows.
        if (c instanceof TextField) {
            // A copied field starts empty but keeps columns, editability and the echo character.
            TextField text = (TextField) c, clone = new TextField("", text.getColumns());
            clone.setEditable(text.isEditable());
            if (text.echoCharIsSet()) clone.setEchoChar(text.getEchoChar());
            copyStyle(text, clone);
            return clone;
        } else if (c instanceof MenuButton) {
            MenuButton label = (MenuButton) c;
            MenuButton clone = new MenuButton(label.getText());
            // The copy gets the same flag bits and a mouse listener, as labels do in
            // buildContainer.
            clone.toggleFlag(label.getFlags());
            clone.addMouseListener(this);
            copyStyle(label, clone);
            return clone;
        } else if (c instanceof Choice) {
            Choice choice = (Choice) c;
            // Items are copied but not the selection; the copy keeps the DeferredChoice type if
            // the source had it.
            Choice clone = (choice instanceof DeferredChoice) ? new DeferredChoice() : new Choice();
            for (int j = 0; j < choice.countItems(); j++)
                clone.add(choice.getItem(j));
            clone.addItemListener(this);
            copyStyle(choice, clone);
            return clone;
        } else throw new RuntimeException(StringTable.lookup(16918) + c);
    }

    public Component getComponent(String name) {
        return (Component) lookup(name);
    }

    /*
     * Finds a named object; for names with the suffix, the last of the
     * numbered copies is returned.
     */
    private final Object lookup(String name) {
        // After dispose the maps are null and every lookup fails.
        if (componentsByName == null) return null;
        Object found = componentsByName.get(name);
        if (found == null) {
            // A name with the looked-up suffix drops six characters and walks base, base-1, base-2
            // and so on while they exist, returning the last one found: with row and row-1 present
            // it returns row-1, with none it stays null.
            if (name.endsWith(StringTable.lookup(16911))) {
                int index = 0;
                while (true) {
                    String newName = name.substring(0, name.length() - 6);
                    if (index > 0) newName = newName + '-' + index;
                    Object temp = componentsByName.get(newName);
                    if (temp == null) break;
                    else {
                        found = temp;
                        ++index;
                    }
                }
            }
        }
        return found;
    }

    /*
     * Runs a "name:command" string; an empty name means a special command.
     */
    public void handleCommand(String spec) {
        // Splits at the first colon: "row:x:hello" sends x:hello to row, ":cmd:arg" goes to
        // handleSpecial, and text without a colon is ignored.
        int sep = spec.indexOf(':');
        if (sep >= 0) {
            String name = spec.substring(0, sep), content = spec.substring(sep + 1);
            if (name.length() == 0) handleSpecial(content);
            else {
                Object target = lookup(name);
                // Names that lookup cannot find are ignored.
                if (target != null) applyCommand(target, content);
            }
        }

    }

    /*
     * Special non-component commands are signalled by an initial : and
     * are handled by this method.
     */
    private final void handleSpecial(String content) {
        // Only one command word is recognised, and only with a host; it hands the argument to the
        // host's dispatcher with this window as context.
        int i = content.indexOf(':');
        if (i >= 0) {
            String arg = content.substring(i + 1);
            String command = content.substring(0, i);
            if (StringTable.lookup(16907).equals(command) && app != null) {
                AppletHost.dispatchCommand(app, null, this, null, arg, false);
            }
        }
    }

    public void applyCommand(Object context, String spec) {
        String msg;
        // The code is what precedes the first colon; without a colon msg is null, and the setters
        // below receive it as it is.
        int i = spec.indexOf(':');
        if (i >= 0) {
            msg = spec.substring(i + 1);
            spec = spec.substring(0, i);
        } else msg = null;
        applyValue(context, spec, msg);
    }

    /**
     * Apply a single command.
     *
     * @param target an object found by name (either a Label etc, or a Container)
     * @param code   an opcode
     * @param msg    a parameter, or null if there is none
     */
    public void applyValue(Object target, String code, String msg) {
        try {
            // Labels, text areas, buttons and text buttons take msg whatever the code; text
            // fields, rich text panels, choices and containers check it. Branch order matters,
            // since a type matched earlier shadows later branches.
            if (target instanceof Label) {
                ((Label) target).setText(msg);
            } else if (target instanceof TextField) {
                if (code.equals(StringTable.lookup(16837)))
                    ((TextField) target).setText(msg);
            } else if (target instanceof TextArea) {
                ((TextArea) target).setText(msg);
            } else if (target instanceof GridPanel) {
                // One code clears the panel and renders msg; another marks it disabled and renders
                // msg without clearing first.
                if (code.equals(StringTable.lookup(16837))) {
                    ((GridPanel) target).clearLog();
                    ((GridPanel) target).renderMarkup(msg, true, false);
                } else if (code.equals(StringTable.lookup(16841))) {
                    GridPanel panel = (GridPanel) target;
                    panel.setDisabledFlag(true);
                    panel.renderMarkup(msg, true, false);
                }
            } else if (target instanceof Button) {
                ((Button) target).setLabel(msg);
            } else if (target instanceof TextButton) {
                ((TextButton) target).setText(msg);

            } else if (target instanceof Choice) {
                Choice box = (Choice) target;
                // The list code replaces every item with the tokens of msg, then runs the commands
                // bound to the new selection and skips the codes below.
                if (code.equals(StringTable.lookup(16837))) {
                    StringTokenizer tokens = new StringTokenizer(msg, StringTable.lookup(10296));
                    box.removeAll();

                    while (tokens.hasMoreTokens()) {
                        box.add(tokens.nextToken());
                    }
                    // run the commands bound to the new selection
                    notifyTargets(box);
                    return;
                }
                if (code.equals(StringTable.lookup(16848))) {
                    // Selection drops the first character of msg: with the looked-up marker it
                    // selects by the remaining text, otherwise it parses the rest as an index, and
                    // a bad number is swallowed by the catch.
                    if (msg.startsWith(StringTable.lookup(5287)))
                        box.select(msg.substring(1));
                    else box.select(Integer.parseInt(msg.substring(1)));
                } else if (code.equals(StringTable.lookup(16855))) {
                    // The copy code writes the selected item into the text field named by msg.
                    Object comp = lookup(msg);
                    if (comp instanceof TextField) {
                        ((TextField) comp).setText(box.getSelectedItem());
                    }
                }

                // container state change
            } else if (target instanceof Container) {
                Container toApply = (Container) target;
                // msg holds the count and then the name of the widget to copy; each call adds at
                // most one copy, and only while the container has fewer than count children.
                if (code.equals(StringTable.lookup(16862))) {
                    // add copies of a component until the count is reached
                    StringTokenizer stk = new StringTokenizer(msg, StringTable.lookup(1966));
                    int count = Integer.parseInt(stk.nextToken());
                    int current = toApply.countComponents();
                    if (current < count) {
                        String panelName = stk.nextToken();
                        // The copy's name is the source name, a looked-up separator and the
                        // current child count, so with two children the suffix is 2.
                        String name = new StringBuilder(String.valueOf(panelName)).append(StringTable.lookup(2396)).append(current).toString();
                        // create a new instance
                        Component comp = (Component) lookup(panelName);
                        Component clone = cloneComponent(comp);
                        // The copy reuses the source's tag string, so it sends and reports like
                        // the original.
                        String spec = (String) componentSpecs.elementAt(components.indexOf(comp));
                        toApply.add("", clone);
                        addComponent(clone, spec);
                        componentsByName.put(name, clone);
                        namesByComponent.put(clone, name);

                        // Re-pack unless the size is fixed, then validate so the new child is laid
                        // out.
                        if (!sizeFixed) pack();

                        AppletHost.validateComponent(this);
                    }
                } else if (code.equals(StringTable.lookup(16881))) {
                    ((CardLayout) toApply.getLayout()).show(toApply, msg);

                } else if (code.equals(StringTable.lookup(16892))) {
                    // "index:name" swaps one part of a multi-part card name split on '|': with
                    // current card a|b, the message 1:c shows a|c. A bad index throws and is
                    // swallowed.
                    String[] parts = AppletHost.splitString(msg, ':');
                    int index = Integer.parseInt(parts[0].trim());
                    String panelName = parts[1].trim();
                    TrackingCardLayout layout = ((TrackingCardLayout) toApply.getLayout());
                    String[] panelNames = AppletHost.splitString(layout.getCurrentCard(), '|');
                    panelNames[index] = panelName;
                    layout.show(toApply, AppletHost.joinStrings(panelNames, '|'));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Close a window by its title. If there are several windows with the same
     * title, all of them will be closed.
     */
    public static void closeByTitle(String title) {
        synchronized (openWindows) {
            // i-- makes up for dispose removing the entry through unregister, so the window that
            // moves into index i is not skipped; the Vector lock is re-entrant, so that removal on
            // this thread proceeds.
            for (int i = 0; i < openWindows.size(); i++)
                if (title.equals(((DialogWindow) openWindows.elementAt(i)).getTitle()))
                    ((DialogWindow) openWindows.elementAt(i--)).dispose(); // dispose takes it out of the list
        }
    }

    /**
     * Update a window by title. All windows with the same title will be updated
     * with a command parameter of <tt>cmd</tt> to <tt>handleCommand</tt>.
     *
     * @see #handleCommand(String)
     */
    public static void updateByTitle(String title, int mode, String cmd) {
        synchronized (openWindows) {
            // Every window whose title equals the given one receives cmd.
            for (int i = 0; i < openWindows.size(); i++) {
                DialogWindow w = (DialogWindow) openWindows.elementAt(i);
                if (title.equals(w.getTitle())) w.handleCommand(cmd);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // Only the first paint after a load does the focusing.
        if (needsFocus) {
            needsFocus = false;
            Component c = null;
            if (focusTarget != null) {
                // now look up component and set focus on it
                c = (Component) lookup(focusTarget);
            }
            // Without a focus target, the last rich text panel in component order gets focus.
            if (c == null)
                if (components != null)
                    for (int i = 0; i < components.size(); i++)
                        if (components.elementAt(i) instanceof GridPanel)
                            c = (GridPanel) components.elementAt(i);
            if (c != null) c.requestFocus();

            // shrink and restore the size once so the scroll pane is laid out
            if (AppletHost.debugMode2 && gridActive) {
                // With the debug flag and a scroll pane, a short-lived thread shrinks the window
                // by two pixels and restores the size it read at start after 500 ms.
                new Thread() {
                    @Override
                    public void run() {
                        Dimension dim = getSize();
                        setSize(dim.width - 2, dim.height - 2);
                        try {
                            sleep(500L);
                        } catch (Exception e) {
                        }
                        setSize(dim);
                    }
                }.start();

            }
        }
        super.paint(g);
    }

    public void keyPressed(KeyEvent event) {
        trackPrintScreen(event);

        // allows tabbing in textareas
        Component src = event.getComponent();
        // In text areas Tab moves focus instead of inserting a tab character; consume stops the
        // area from handling the key.
        if (src instanceof TextArea) {
            if (event.getKeyCode() == KeyEvent.VK_TAB) {
                src.nextFocus();
                event.consume();
            }
        } else if (event.getKeyCode() == KeyEvent.VK_A && event.isControlDown() && src instanceof TextField) {
            ((TextField) src).selectAll();
            event.consume();
        }
    }

    public void keyReleased(KeyEvent event) {
        trackPrintScreen(event);
    }

    /*
     * Runs the commands bound to a component's current state.
     */
    private final void notifyTargets(Object source) {
        // The command list is split on a looked-up delimiter. Buttons run each token as a
        // handleCommand string; checkboxes and choices read tokens in pairs of state and command,
        // and an odd count makes nextToken throw NoSuchElementException.
        String cmd = (String) targetsByComponent.get(source);
        if (cmd != null && cmd.length() > 0) {
            StringTokenizer toks = new StringTokenizer(cmd, StringTable.lookup(16483));
            if (source instanceof Button || source instanceof TextButton) {
                while (toks.hasMoreTokens()) {
                    String receiver = toks.nextToken();
                    handleCommand(receiver);
                }
            } else if (source instanceof Checkbox) {
                // compare state against user value
                Checkbox cbox = (Checkbox) source;
                while (toks.hasMoreTokens()) {
                    String state = toks.nextToken(), receiver = toks.nextToken();
                    // Checkbox states are compared against the same two strings getValueAt
                    // reports.
                    if (state.equals((cbox.getState()) ? StringTable.lookup(10458) : StringTable.lookup(7945)))
                        handleCommand(receiver);
                }
            } else if (source instanceof Choice) {
                String selection = ((Choice) source).getSelectedItem();
                while (toks.hasMoreTokens()) {
                    String state = toks.nextToken(), receiver = toks.nextToken();
                    // A choice command runs when its state equals the selected item or the
                    // looked-up wildcard, so several pairs can fire for one selection.
                    if (state.equals(selection) || state.equals(StringTable.lookup(1126)))
                        handleCommand(receiver);
                }
            }
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Checkboxes and choices registered through 'S', 'a' or 'A' arrive here on every change.
        notifyTargets(e.getItemSelectable());
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        // Only single presses count; the source becomes the Event target so action can find its
        // spec.
        if (event.getClickCount() == 1)
            action(new Event(event.getSource(), 0, null), event.getSource());
    }

    public void windowActivated(WindowEvent event) {
        // Active windows show the content card while activated and the notice card otherwise.
        if (active) showCard(true);
    }

    public void windowDeactivated(WindowEvent event) {
        if (active) showCard(false);
    }

    private final void showCard(boolean front) {
        if (front) ((CardLayout) getLayout()).show(this, StringTable.lookup(16826));
        else ((CardLayout) getLayout()).show(this, StringTable.lookup(16831));

    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /*
     * Mirrors changes of the input area into the editor and the output area.
     */
    public void run() {
        try {
            // Polls once a second instead of listening for edits, comparing against the last text
            // seen.
            String old = inputArea.getText();
            while (!this.closed) {
                Thread.sleep(1000L);

                String text = inputArea.getText();
                if (!text.equals(old)) {
                    if (text.indexOf('#') >= 0) {
                        // '#' is shown as a line break
                        text = text.replace('#', '\n');
                        int p = inputArea.getCaretPosition();
                        inputArea.setText(text);
                        inputArea.setCaretPosition(p);
                    }
                    // old takes the converted text, so the rewrite done above does not count as a
                    // change on the next poll.
                    old = text;
                    // The output shows line breaks as # with one looked-up string removed and
                    // ellipsis characters replaced by another looked-up string, while the editor
                    // renders the text after encodeBackticks.
                    String shown = GridPanel.replaceAll(GridPanel.replaceAll(text.replace('\n', '#'), StringTable.lookup(16824), ""), "\u2026", StringTable.lookup(7824));

                    outputArea.setText(shown);
                    updateEditor(app.encodeBackticks(text));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void updateEditor(String markup) {
        // The scroll offset is saved and restored around clearing and rendering so the view does
        // not jump.
        int caret = editor.canvas.getScrollOffset();
        editor.clearLog();
        editor.renderMarkup(markup, true, false);
        editor.canvas.setScrollOffset(caret);
    }

    /**
     * Sets the window that the next {@link #openWindow} call reuses.
     */
    public static void setInstance(DialogWindow w) {
        // Overwrites any earlier unused target; closeFor calls this before asking a page to run
        // its command.
        reopenTarget = w;
    }

    public void addComponents(Component[] c) {
        // Adds to the first visible card panel only; when neither is visible nothing is added.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].isVisible()) {
                ActionScheduler.addAllComponents(panels[i], c, 0);
                return;
            }
        }
    }

    public void removeComponents(Component[] c) {
        // Removal tries both card panels, since the components may sit on either.
        for (int i = 0; i < panels.length; i++) {
            ActionScheduler.removeAllComponents(panels[i], c);
        }
    }

    public Dimension getVisibleSize() {
        // Falls back to the frame's own size when neither card panel is visible.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].isVisible()) {
                return panels[i].getSize();
            }
        }
        return this.getSize();
    }

    public Container getContainer() {
        // Returns the visible card panel so scheduled components land on the shown content, or the
        // frame itself when neither is visible.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].isVisible()) {
                return panels[i];
            }
        }
        return this;
    }

    // no managed view
    public ManagedView getManagedView() {
        return null;
    }

    /**
     * Replaces the markup of the named panels belonging to the given app.
     */
    public static void refreshWindows(ObjectTree message, AppletHost app) {
        try {
            // Entries are name and markup pairs; each listed window is searched for every name,
            // and only rich text panels whose current handler is this host are refreshed.
            Vector entries = message.getChild(StringTable.lookup(16746)).getValues(StringTable.lookup(16757));
            boolean purge = message.getBoolean(StringTable.lookup(16708));

            boolean fire = false;
            for (int i = 0; i < openWindows.size(); i++) {
                DialogWindow window = (DialogWindow) openWindows.elementAt(i);
                if (window != null)
                    for (int j = 0; j < entries.size(); j++) {
                        ObjectTree entry = (ObjectTree) entries.elementAt(j);
                        String name = entry.getString(StringTable.lookup(16774));
                        String markup = entry.getString(StringTable.lookup(931));
                        // A name bound to another widget type throws ClassCastException, which the
                        // catch below logs, ending the whole refresh.
                        GridPanel panel = (GridPanel) window.lookup(name);
                        if (panel != null && panel.getCurrentHandler() == app) {
                            fire = true;

                            // refresh: clear and re-render, keeping the caret
                            panel.suspendRepaint();
                            int caret = panel.canvas.getScrollOffset();
                            panel.clearLog();
                            panel.renderMarkup(markup, true, false);
                            panel.canvas.setScrollOffset(caret);
                            panel.resumeRepaint();
                            // purge also validates and repaints the whole window after each
                            // refreshed panel.
                            if (purge) {
                                AppletHost.validateAndRepaint(window);
                            }
                        }
                    }
            }

            // When no panel matched, the server is told with a looked-up message.
            if (!fire) {
                app.sendMessage(StringTable.lookup(16785));
            }
        } catch (Exception e) {
            app.logError(StringTable.lookup(16817), e, "");
        }
    }

    /**
     * Rebuilds a named dialog in place.
     */
    public static void reloadWindow(ObjectTree message, AppletHost app) {
        boolean purge = message.getBoolean(StringTable.lookup(16708));
        String windowName = message.getString(StringTable.lookup(16671));
        String params = message.getString(StringTable.lookup(16714));

        StringTokenizer st = new StringTokenizer(params, AppletHost.fieldSeparator);
        String id = "";
        while (st.hasMoreTokens()) {
            id += st.nextToken();
        }

        boolean fire = false;
        // The target is found through any listed window's 'q' entry for windowName and must belong
        // to this host; it is rebuilt in place with isReopen set, so its position stays.
        synchronized (openWindows) {
            for (int i = 0; i < openWindows.size(); i++) {
                DialogWindow oldWindow = (DialogWindow) openWindows.elementAt(i);
                if (oldWindow != null) {
                    Object item = oldWindow.lookup(windowName);
                    if (item instanceof DialogWindow) {
                        DialogWindow window = (DialogWindow) item;
                        if (window.app == app) {
                            window.isReopen = true;
                            resetWindow(window);
                            window.load(params, app);
                            // purge validates and repaints the window that held the entry.
                            if (purge) AppletHost.validateAndRepaint(oldWindow);

                            AppletHost.validateComponent(window);
                            fire = true;
                        }
                    }
                }
            }
        }
        // the window was not found: tell the server
        if (!fire) {
            // The server is told when no window was rebuilt.
            app.send(app.rootNode.enter(StringTable.lookup(16724)).putValue(StringTable.lookup(16671), windowName));
        }
    }

    /**
     * Marks the first window holding a prefixed panel of the given app for
     * reuse and passes a command to the page.
     */
    public static void closeFor(CommandDialog page, AppletHost app) {
        String prefix = StringTable.lookup(16697);
        for (int i = 0; i < openWindows.size(); i++) {
            DialogWindow window = (DialogWindow) openWindows.elementAt(i);

            if (window == null) continue;
            Hashtable byName = window.componentsByName;
            // Disposed windows that are still listed are removed here, and i steps back so the
            // next one is not skipped.
            if (byName == null) {
                // disposed window
                openWindows.removeElementAt(i);
                --i;
                continue;
            }
            Enumeration e = byName.keys();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // Names with the prefix are taken to be rich text panels; any other type under
                // such a name throws ClassCastException.
                if (name.startsWith(prefix) && ((GridPanel) byName.get(name)).getCurrentHandler() == app) {
                    // The window becomes the reopen target, so the page's command builds into it,
                    // and the search stops at the first match.
                    setInstance(window);
                    page.execute(StringTable.lookup(16703), false, true);
                    return;
                }
            }
        }
    }

    /**
     * Set a value on a named panel
     */
    public static void setValue(ObjectTree message, AppletHost app) {
        // Only the first rich text panel of this host with that name is changed, through
        // setFlag(index, false), and the search then stops.
        String name = message.getString(StringTable.lookup(16684));
        int index = message.getInt(StringTable.lookup(11173));
        synchronized (openWindows) {
            for (int i = 0; i < openWindows.size(); i++) {
                DialogWindow window = (DialogWindow) openWindows.elementAt(i);
                if (window != null) {
                    Hashtable byName = window.componentsByName;
                    Enumeration e = byName.keys();
                    while (e.hasMoreElements()) {
                        String componentName = (String) e.nextElement();
                        if (componentName.equals(name) && byName.get(componentName) instanceof GridPanel
                                && ((GridPanel) byName.get(componentName)).getCurrentHandler() == app) {
                            ((GridPanel) byName.get(componentName)).canvas.setFlag(new Integer(index), false);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the names of the app's open dialogs, each once.
     *
     * @param app application whose windows are listed
     */
    public static void saveWindows(AppletHost app) {
        boolean fire = false;
        ObjectTree toSend = app.rootNode.enter(StringTable.lookup(16641));
        synchronized (openWindows) {
            // make sure that there is no duplication
            Set names = new HashSet();
            for (int i = 0; i < openWindows.size(); i++) {
                DialogWindow window = (DialogWindow) openWindows.elementAt(i);

                if (window != null && window.app == app) {
                    String name = window.findName();
                    if (name != null) {
                        if (names.add(name)) {
                            toSend.addValue(StringTable.lookup(16671), name);
                            fire = true;
                        }
                    }
                }
            }
        }
        // Nothing is sent when the host has no named window.
        if (fire) app.send(toSend);
    }

}
