/*
 * Dialog in which the user gives each of a fixed number of named entries a positive or negative
 * count, bounded by budgets and per-entry caps, then sends the result. Entries arrive through
 * addEntry; when the last one arrives, the window is packed, shown and drawn for the first time.
 * On key release, typing in the text field filters the list by prefix, and picking from the list
 * copies the item into the field. The add and remove buttons change the count of the entry whose
 * name matches the field ignoring case, and refresh the summary. Close sends the title, names and
 * counts to the owner. Container requests are passed on to contentPanel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

class SelectionDialog extends BaseFrame implements ItemListener, KeyListener,
        FocusListener, ComponentHolder {
    private Panel contentPanel;
    private GridPanel summaryPanel;
    private List choices;
    private GridPanel displayPanel;
    private GridPanel statusPanel;
    private TextField input;
    private Button addButton, removeButton, closeButton;
    /**
     * Signed per-entry counts: positive values are drawn from remainingPlus and negative values
     * from remainingMinus.
     */
    private int[] counts;
    private String[] names, descriptions;
    /**
     * addedCount is how many entries have arrived; remainingPlus and remainingMinus are the
     * budgets still unspent.
     */
    private int addedCount, remainingMinus, remainingPlus;
    /**
     * count sizes the entry arrays. limit is the starting plus budget and also sets the number of
     * summary lines, capped at 7.
     */
    private int count, limit;
    private int maxPlus, maxMinus;
    private String title;
    private AppletHost owner;
    /**
     * Shrinks to the length of the shortest entry name and decides in updateChoices whether a
     * short prefix shows a hint instead of a long list.
     */
    private int minLength = 100;

    public SelectionDialog(int count, int limit, int availMinus, int maxPlus,
        int maxMinus, String title, AppletHost owner) {
        super(owner.getLabelText(53) + title);
        contentPanel = new Panel();
        this.count = count;
        this.limit = limit;
        this.maxPlus = maxPlus;
        this.maxMinus = maxMinus;
        this.title = title;
        this.owner = owner;
        setBackground(Color.lightGray);
        setResizable(false);
        move(30, 20);
        setLayout(new ConstraintLayout(64, 0, 0));
        contentPanel.setLayout(new ConstraintLayout(64, 0, 0));

        Panel root = new Panel(new BorderLayout());
        contentPanel.add(root);
        add(contentPanel);

        Panel left = new Panel(new BorderLayout(6, 6));
        root.add(StringTable.lookup(2032), left);
        root.add(StringTable.lookup(2050), MenuButton.createSized(6, 6));
        root.add(StringTable.lookup(2044), MenuButton.createSized(6, 6));
        root.add(StringTable.lookup(2039), MenuButton.createSized(6, 6));
        root.add(StringTable.lookup(2027), MenuButton.createSized(6, 6));

        Panel right = new Panel(new BorderLayout(6, 6));
        Panel split = new Panel(new GridLayout(1, 2, 6, 6));
        left.add(StringTable.lookup(2032), split);
        addedCount = 0;
        remainingMinus = availMinus;
        remainingPlus = limit;
        // The arrays have a fixed size of count and are filled in arrival order by addEntry.
        counts = new int[this.count];
        names = new String[this.count];
        descriptions = new String[this.count];
        displayPanel = new GridPanel(owner, 30, 300, true, true, false, null, this, this);
        displayPanel.setRequestedSize(580, 95);
        statusPanel = new GridPanel(owner, 30, 300, true, true, false, null, this, this);
        statusPanel.setRequestedSize(200, 80);
        summaryPanel = new GridPanel(owner, 30, 300, true, true, false, null, this, this);
        summaryPanel.setRequestedSize(200, 60);
        summaryPanel.setBackground(Color.lightGray);
        left.add(StringTable.lookup(2050), displayPanel);
        Font listFont = GridPanel.createFont(0, 0, 16);
        choices = new List(14);
        choices.setFont(listFont);
        choices.addItemListener(this);
        // Placeholder item shown until the real entries are added and updateChoices rebuilds the
        // list.
        choices.add(owner.getLabelText(54));

        Panel selectionPanel = new Panel(new BorderLayout(6, 6));
        Panel actionPanel = new Panel(new BorderLayout(6, 6));
        Panel inputPanel = new Panel(new BorderLayout(6, 6));
        MenuButton heading = new MenuButton(owner.getLabelText(55));
        heading.setFont(GridPanel.createFont(0, 0, 20));
        heading.setBackground(Color.lightGray);
        heading.setForeground(Color.blue);
        selectionPanel.add(StringTable.lookup(2050), heading);
        selectionPanel.add(StringTable.lookup(2032), actionPanel);
        actionPanel.add(StringTable.lookup(2050), inputPanel);

        Font buttonFont = GridPanel.createFont(0, 0, 18);
        input = new TextField();
        addButton = new Button(StringTable.lookup(20434));
        removeButton = new Button(StringTable.lookup(19894));
        addButton.setForeground(Color.green);
        removeButton.setForeground(Color.red);
        addButton.setFont(buttonFont);
        removeButton.setFont(buttonFont);
        input.setFont(buttonFont);
        input.addKeyListener(this);
        input.addFocusListener(this);

        Panel inputRow = new Panel(new BorderLayout(3, 3));
        inputRow.add(StringTable.lookup(2027), removeButton);
        inputRow.add(StringTable.lookup(2039), addButton);
        inputRow.add(StringTable.lookup(2032), input);
        inputPanel.add(StringTable.lookup(2050), inputRow);
        inputPanel.add(StringTable.lookup(2032), statusPanel);
        inputPanel.setBackground(Color.lightGray);
        actionPanel.add(StringTable.lookup(2032), choices);

        closeButton = new Button(owner.getLabelText(56));
        closeButton.setFont(buttonFont);

        right.add(StringTable.lookup(2032), summaryPanel);
        right.add(StringTable.lookup(2044), closeButton);
        split.add(selectionPanel);
        split.add(right);
        displayPanel.renderMarkup(owner.getLabelText(99), true, false);
    }

    public void itemStateChanged(ItemEvent ev) {
        String chosen = choices.getSelectedItem();

        // Items that begin with the lookup(7824) prefix are not copied into the field, but the
        // status line is refreshed in every case.
        if ((chosen != null) && !chosen.startsWith(StringTable.lookup(7824))) {
            input.setText(chosen);
        }

        updateStatus();
    }

    /**
     * Rebuilds the list from names whose lower-cased form starts with the trimmed, lower-cased
     * field text; empty text matches every entry. With 250 entries, a shortest name of 4 and the
     * prefix "ab" matching 30 names, the 14 rows cannot hold them, so two hint lines that include
     * the count 30 are shown instead. A prefix at least as long as the shortest name lists every
     * match.
     */
    private final void updateChoices() {
        String prefix = input.getText().trim().toLowerCase();
        Vector<String> matches = new Vector<String>();

        for (int i = 0; i < names.length; i++) {
            String name = names[i];

            if (name.toLowerCase().startsWith(prefix)) {
                matches.addElement(name);
            }
        }

        choices.clear();

        if ((choices.getRows() < matches.size()) && (prefix.length() < minLength) &&
                (count > 100)) {
            choices.addItem(owner.getLabelText(101));
            choices.addItem(StringTable.lookup(20429) + matches.size() + owner.getLabelText(102));
        } else if (matches.size() == 0) {
            choices.addItem(owner.getLabelText(100));
        } else {
            for (int i = 0; i < matches.size(); i++) {
                choices.addItem(matches.elementAt(i));
            }
        }
    }

    public void updateStatus() {
        String label = StringTable.lookup(20420);
        String status;
        // The description is shown only for an exact match of the field ignoring case; any other
        // text shows label 103.
        int index = indexOfInput();

        if (index >= 0) {
            status = label + descriptions[index];
        } else {
            status = label + owner.getLabelText(103);
        }

        statusPanel.canvas.initLayers();
        statusPanel.renderMarkup(status, true, false);
    }

    public void updateSummary() {
        String plusPart = owner.getLabelText(104);
        String summary = owner.getLabelText(105) + remainingPlus + StringTable.lookup(20395);
        String minusSummary = owner.getLabelText(106) + remainingMinus + StringTable.lookup(20395);
        // Plus lines are capped at 7, and each positive entry uses one. With limit 10 and two
        // positive entries, five filler lines follow. More than 7 positive entries leave the value
        // negative, so no filler is added.
        int remainingSlots = (limit > 7) ? 7 : limit;

        for (int i = 0; i < count; i++) {
            if (counts[i] > 0) {
                summary += AppletHost.formatTag(names[i], false, StringTable.lookup(18609), StringTable.lookup(1936)) +
                StringTable.lookup(20408) + counts[i] + StringTable.lookup(20412);
                remainingSlots--;
            } else if (counts[i] < 0) {
                minusSummary += AppletHost.formatTag(names[i], false, StringTable.lookup(18609), StringTable.lookup(1936)) +
                StringTable.lookup(20408) + counts[i] + StringTable.lookup(20412);
            }
        }

        while (remainingSlots > 0) {
            summary += StringTable.lookup(9492);
            remainingSlots--;
        }

        // The summary canvas is rebuilt and rendered under the dialog's own lock.
        synchronized (this) {
            summaryPanel.canvas.initLayers();
            summaryPanel.renderMarkup(plusPart + summary + StringTable.lookup(20416) + minusSummary,
                true, false);
        }
    }

    /**
     * Entries beyond count are ignored. Each entry also goes straight into the visible list and
     * starts with a count of zero.
     */
    public void addEntry(String text, String longText) {
        if (addedCount < count) {
            choices.add(text);
            names[addedCount] = text;
            descriptions[addedCount] = longText;
            counts[addedCount] = 0;
            addedCount++;

            if (text.length() < minLength) {
                minLength = text.length();
            }

            if (addedCount == count) {
                pack();
                show();
                // The event argument is never read, so null is acceptable here; this draws the
                // first status line.
                itemStateChanged(null);
                updateSummary();
                updateChoices();
            }
        }
    }

    private final int indexOfInput() {
        String text = input.getText();

        if (text == null) {
            return -1;
        }

        for (int i = 0; i < names.length; i++) {
            if (text.equalsIgnoreCase(names[i])) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean action(Event ev, Object control) {
        if (ev.target == closeButton) {
            // Sends every name with its count, including zeros, before the window is disposed.
            owner.sendCommandWithArgs(title, names, counts);
            dispose();

            return true;
        }

        // Add on a non-negative count spends the plus budget up to maxPlus; add on a negative
        // count moves it toward zero and returns one to the minus budget. Remove mirrors this.
        // With maxPlus 3 and remainingPlus 5, three adds give a count of 3 and leave 2, and a
        // fourth add is ignored. A later remove gives 2 and restores remainingPlus to 3.
        if ((ev.target == addButton) || (ev.target == removeButton)) {
            int i = indexOfInput();

            // When no entry matches the field, counts stay as they are and the summary is not
            // redrawn.
            if (i >= 0) {
                if (ev.target == addButton) {
                    if (counts[i] >= 0) {
                        if ((remainingPlus > 0) && (counts[i] < maxPlus)) {
                            counts[i]++;
                            remainingPlus--;
                        }
                    } else {
                        counts[i]++;
                        remainingMinus++;
                    }
                } else if (counts[i] <= 0) {
                    if ((remainingMinus > 0) && (-counts[i] < maxMinus)) {
                        counts[i]--;
                        remainingMinus--;
                    }
                } else {
                    counts[i]--;
                    remainingPlus++;
                }

                updateSummary();
            }
        }

        // Every event, including handled add and remove clicks, still reaches the superclass.
        return super.action(ev, control);
    }

    @Override
    public boolean handleEvent(Event ev) {
        // Closing the window disposes it without sending any counts to the owner.
        if (ev.id == Event.WINDOW_DESTROY) {
            dispose();
        }

        return super.handleEvent(ev);
    }

    public void keyPressed(KeyEvent ev) {
    }

    /**
     * Runs on release so that the field text already includes the key just typed.
     */
    public void keyReleased(KeyEvent ev) {
        updateChoices();
    }

    public void keyTyped(KeyEvent ev) {
    }

    public void focusGained(FocusEvent ev) {
        // Selecting the whole text on focus lets the next keystrokes replace the previous name.
        input.selectAll();
    }

    public void focusLost(FocusEvent ev) {
    }

    public void addComponents(Component[] c) {
        ActionScheduler.addAllComponents(contentPanel, c, 0);
    }

    public Dimension getContentSize() {
        return contentPanel.getSize();
    }

    public void removeComponents(Component[] c) {
        ActionScheduler.removeAllComponents(contentPanel, c);
    }

    public Container getContainer() {
        return contentPanel;
    }

    /**
     * This dialog supplies no managed view.
     */
    public ManagedView getManagedView() { return null; }
}
