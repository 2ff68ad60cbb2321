import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** A scrollable rich-text pane (a GridPanel) living in a DisplayPanel. */
public class HeaderWidget extends Widget implements ActionListener {
    private final GridPanel grid;
    private boolean scrollBarEnabled = true;
    private int insetX = 0;
    private int insetY = 0;
    private ActionListener listeners;
    private DisplayPanel panel;

    public HeaderWidget(int kind, ClientContext context, DisplayPanel panel, String name, int width, int height) {
        super(name, width, height);
        grid = new GridPanel((AppletHost) context, width, 10000, true, false, false, null, panel, panel); // opens at its top, as dialogs do
        grid.setSize(width, height);
        grid.setShadowColor(Color.white);
        ActionEvent click = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name);
        grid.setListeners(this, click, click);
    }

    GridPanel getGrid() {
        return grid;
    }

    public void setTextColor(Color color) {
        grid.setForeground(color);
        grid.setBlendColor(color);
    }

    public void setScrollBarEnabled(boolean enabled) {
        scrollBarEnabled = enabled;
    }

    /** Space between the widget's left/top edge and its text. */
    public void setTextInsets(int x, int y) {
        insetX = x;
        insetY = y;
    }

    public void addToPanel(DisplayPanel panel) {
        panel.add(grid);
        if (scrollBarEnabled) {
            panel.add(grid.model.getComponent());
        }
    }

    /** Popups and clicks of the text go to the panel, and focusing the text focuses this widget there. */
    public void bindToPanel(final DisplayPanel panel) {
        this.panel = panel;
        grid.canvas.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                panel.focus(HeaderWidget.this);
            }
        });
    }

    public HeaderWidget getActionSource() {
        return this;
    }

    public void addListener(ActionListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    public void actionPerformed(ActionEvent e) {
        if (listeners != null) {
            listeners.actionPerformed(e);
        }
        if (panel != null) {
            panel.fireAction(e);
        }
    }

    public ScrollBarHandle getScrollBar() {
        return grid.model;
    }

    public void clear() {
        grid.clearLog();
    }

    public void applyFont(Font font) {
        grid.setFont(font);
        grid.fontSize = font.getSize(); // the markup's base size
    }

    /** Appends markup (null: nothing). */
    public void addContent(String markup) {
        if (markup != null) {
            grid.renderMarkup(markup, false, false);
        }
    }

    protected void moveTo(int x, int y) {
        grid.setBounds(x + insetX, y + insetY, width - insetX, height - insetY);
    }
}
