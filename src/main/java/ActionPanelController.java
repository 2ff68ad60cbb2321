/*
 * Builds one text button, adds it to the parent container and subscribes a listener that drives
 * both the button and per-dialog info panels from events on the host's event bus. When a given
 * event key arrives, the listener strips its panel from every dialog in host.panels and
 * unsubscribes itself. EncodedRef events add an info panel to their owning dialog. NamedValue
 * events send a packet carrying the name. ObjectTree events relabel the button and may enable it.
 * Each info panel sits in the BorderLayout region named by StringTable.lookup(2050): the add step
 * skips a row whose region is taken, and the remove step clears it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionPanelController {
    /**
     * Kept in a field so the same instance is both subscribed here and unsubscribed from inside
     * its own accepts method.
     */
    private final MessageMatcher eventListener;

    public ActionPanelController(final AppletHost host, Container parent) {
        host.evalJs(StringTable.lookup(22542));
        final TextButton actionButton = new TextButton(host, StringTable.lookup(22612));
        TextButton.applyDefaultStyle(actionButton);
        // Starts disabled; only a status event with code 0 or 1 turns it on, and nothing here
        // turns it back off.
        actionButton.setEnabled(false);
        actionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Each click sends a fresh node entered from rootNode under the same key that
                    // NamedValue events use for their packets.
                    host.send(host.rootNode.enter(StringTable.lookup(22655)));
                }
            });
        this.eventListener = new MessageMatcher() {
                public boolean accepts(ValueSource table) {
                    if (StringTable.lookup(22638).equals(table.getEventKey())) {
                        Object[] list = host.panels.values().toArray();
                        for (int i = 0; i < list.length; i++) {
                            try {
                                // Entries that are not CommandDialog throw on the cast and are
                                // skipped silently, as are failures inside removal, so one bad
                                // entry does not stop the loop.
                                CommandDialog info = (CommandDialog)list[i];
                                ActionPanelController.removeComponents(host, info);
                            } catch (Exception e) {
                            }
                        }
                        // Inside the anonymous class, this is the listener itself, so no further
                        // events reach it after this call.
                        host.eventBus.unsubscribe(null, this);

                        return false;
                    }

                    if (table instanceof EncodedRef) {
                        EncodedRef event = (EncodedRef)table;
                        // addInfoPanel returns without change when the dialog row already holds a
                        // panel, so repeated events do not stack panels.
                        ActionPanelController.addInfoPanel(host, event.ownerDialog, event.name, event.configFlags);
                    } else if (table instanceof NamedValue) {
                        ObjectTree packet = host.rootNode.enter(StringTable.lookup(22655));
                        packet.putValue(StringTable.lookup(22667), ((NamedValue)table).name);
                        host.send(packet);

                        // This is the only branch that returns true; every other path falls
                        // through to false.
                        return true;
                    } else if (table instanceof ObjectTree) {
                        ObjectTree data = (ObjectTree)table;

                        // Either of the two names sends a follow-up request and relabels the
                        // button, but leaves its enabled state as it was.
                        if (data.matchesName(StringTable.lookup(145)) ||
                                data.matchesName(StringTable.lookup(164))) {
                            host.send(host.rootNode.enter(StringTable.lookup(22685)));
                            actionButton.setTextAndRevalidate(StringTable.lookup(22705));
                        } else if (data.matchesName(StringTable.lookup(22624))) {
                            short code = data.getShort(StringTable.lookup(22735));

                            // For example, code 1 enables the button with one text, while code 2
                            // only swaps the text, so a button that is still disabled stays
                            // disabled.
                            if ((code == 0) || (code == 1)) {
                                actionButton.setTextAndRevalidate(StringTable.lookup(22747));
                                actionButton.setEnabled(true);
                            } else {
                                actionButton.setTextAndRevalidate(StringTable.lookup(22761));
                            }
                        }
                    }

                    return false;
                }
            };

        // The listed keys cover each name tested in accepts, plus the key that triggers teardown
        // and the two markers.
        host.eventBus.subscribe(new Object[] { StringTable.lookup(164), StringTable.lookup(145), StringTable.lookup(22624), Marker.primary, Marker.secondary, StringTable.lookup(22638) },
            this.eventListener);
        parent.add(actionButton);
    }

    /**
     * Removes every component placed under the lookup(2050) constraint, compared ignoring case,
     * and validates after each removal. Rows whose layout is not a BorderLayout are left
     * untouched.
     */
    private static void removeComponents(AppletHost app, CommandDialog info) {
        if (info.listRow.getLayout() instanceof BorderLayout) {
            Component[] list = info.listRow.getComponents();

            for (int i = 0; i < list.length; i++) {
                if (StringTable.lookup(2050).equalsIgnoreCase((String)((BorderLayout)info.listRow.getLayout()).getConstraints(list[i]))) {
                    info.listRow.remove(list[i]);
                    info.listRow.validate();
                }
            }
        }
    }

    /**
     * Adds at most one panel per dialog row. The scan below looks for an existing component under
     * the same constraint and returns early if one is found.
     */
    private static void addInfoPanel(AppletHost app, CommandDialog info, String label, Short value) {
        if (info.listRow.getLayout() instanceof BorderLayout) {
            Component[] list = info.listRow.getComponents();
            boolean found = false;

            for (int i = 0; i < list.length; i++) {
                if (StringTable.lookup(2050).equalsIgnoreCase((String)((BorderLayout)info.listRow.getLayout()).getConstraints(list[i]))) {
                    found = true;

                    break;
                }
            }

            if (found) {
                return;
            }

            GridPanel panel = new GridPanel(app, 100, 10000, true, false, true);
            panel.setHighlight(new Color(255, 255, 244), new Color(184, 207, 239));

            // A null label falls back to default text. A value of exactly 1 picks one state text,
            // while null or any other value picks the other.
            String text = (label != null) ? label : StringTable.lookup(22362);
            String state;

            if ((value != null) && value.intValue() == 1) {
                state = StringTable.lookup(22367);
            } else {
                state = StringTable.lookup(22383);
            }

            panel.setText(StringTable.lookup(22401) + text + StringTable.lookup(22451) + state + StringTable.lookup(22456));
            // The constraint is the same one both scans test, so a later removeComponents finds
            // and removes this panel.
            info.listRow.add(StringTable.lookup(2050), panel);
            info.listRow.validate();
        }
    }
}
