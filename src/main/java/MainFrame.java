import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class MainFrame extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;

    private static final Color frameColor = GridPanel.parseColor(StringTable.lookup(3102));  // Predefined color

    private final String title;  // Frame name
    private DisplayPanel panel;  // Main drawing panel
    private HeaderWidget topPanel, leftPanel, rightPanel;  // Header panels in the frame

    /**
     * Constructor creating the frame with given name and client context.
     * 
     * @param title the frame's name
     * @param context client context object passed to panel and components
     */
    public MainFrame(String title, ClientContext context) {
        this.title = title;
        initLayout(context);
    }

    /**
     * Initializes and lays out all the GUI components:
     * sets frame properties, main panel sizes, background colors,
     * creates header widgets and images.
     * 
     * @param context the ClientContext passed to components
     */
    private final void initLayout(final ClientContext context) {
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setLayout(null);  // absolute positioning
        this.getContentPane().setBackground(Color.WHITE);

        // Create main display panel with fixed size
        panel = new DisplayPanel(context, 786, 564);
        panel.setAutoResize(false);
        panel.setViewSize(786, 564);
        panel.setSize(786, 564);
        if (AppletHost.debugMode2) {
            panel.setDebugDrawing(true);
        }

        // Set colors for panel and create its layers
        Color[] gridColors = {Color.WHITE, GridPanel.parseColor(StringTable.lookup(2898))};
        panel.setBackgroundColors(gridColors);

        panel.createLayer(StringTable.lookup(2840));
        panel.getLayer(StringTable.lookup(2840)).setOrigin(new Placement(0, 0));
        panel.createSubLayer(StringTable.lookup(2910), StringTable.lookup(2840));
        panel.getLayer(StringTable.lookup(2910)).setOrigin(new Placement(0, 0));
        this.getContentPane().add(panel);
        this.setResizable(false);
        this.setSize(792, 592);
        this.setVisible(true);

        // Register action listener on the panel
        panel.addActionListener(this);

        // Setup header widgets with custom sizes and colors
        topPanel = new HeaderWidget(1, context, panel, StringTable.lookup(2915), 670, 55);
        topPanel.setTextColor(frameColor);
        topPanel.setScrollBarEnabled(false);
        leftPanel = new HeaderWidget(1, context, panel, StringTable.lookup(2931), 186, 489);
        leftPanel.setTextColor(frameColor);
        leftPanel.setScrollBarEnabled(false);
        leftPanel.setTextInsets(7, 0);
        rightPanel = new HeaderWidget(1, context, panel, StringTable.lookup(2945), 532, 480);
        rightPanel.setTextColor(frameColor);
        rightPanel.setTextInsets(4, 0);

        // Attach header widgets to the main panel
        topPanel.addToPanel(panel);
        topPanel.bindToPanel(panel);
        topPanel.getActionSource().addListener(this);
        leftPanel.addToPanel(panel);
        leftPanel.bindToPanel(panel);
        leftPanel.getActionSource().addListener(this);
        rightPanel.addToPanel(panel);
        rightPanel.bindToPanel(panel);
        rightPanel.getActionSource().addListener(this);
        rightPanel.getScrollBar().getComponent().setBackground(Color.white);

        // Add images and widgets to the panel
        addLabels();
    }

    /**
     * Adds the images and header widgets to the main panel.
     */
    private final void addLabels() {
        // Add top image
        Widget titleLabel = new ImageWidget(0, StringTable.lookup(2828), 740, 62,
            BlockRenderer.load(StringTable.lookup(2835)));
        titleLabel.setLayer(StringTable.lookup(2840));
        titleLabel.setPlacement(new Placement(9 + titleLabel.getWidth() / 2, 8 + titleLabel.getHeight() / 2));
        panel.addWidget(titleLabel);

        // Add sidebar image
        Widget sidebarLabel = new ImageWidget(0, StringTable.lookup(2844), 200, 470,
            BlockRenderer.load(StringTable.lookup(2855)));
        sidebarLabel.setLayer(StringTable.lookup(2840));
        sidebarLabel.setPlacement(new Placement(14 + sidebarLabel.getWidth() / 2, 75 + sidebarLabel.getHeight() / 2));
        panel.addWidget(sidebarLabel);

        // Add header widgets and set their placements
        topPanel.setLayer(StringTable.lookup(2840));
        leftPanel.setLayer(StringTable.lookup(2840));
        rightPanel.setLayer(StringTable.lookup(2840));
        topPanel.setPlacement(new Placement(14 + topPanel.getWidth() / 2, 18 + topPanel.getHeight() / 2));
        leftPanel.setPlacement(new Placement(21 + leftPanel.getWidth() / 2, 75 + leftPanel.getHeight() / 2));
        rightPanel.setPlacement(new Placement(219 + rightPanel.getWidth() / 2, 75 + rightPanel.getHeight() / 2));

        // Add widgets to panel
        panel.addWidget(topPanel);
        panel.addWidget(leftPanel);
        panel.addWidget(rightPanel);
        panel.repaint();

        // Adjust scrollbar (component) size/position
        Component scrollbar = rightPanel.getScrollBar().getComponent();
        scrollbar.setSize(17, 542);
        scrollbar.setLocation(757, 14);
    }

    /**
     * Updates the frame content with given strings and data for each panel.
     * 
     * @param titleStr new window title (null to keep current)
     * @param topData NodeData for top panel
     * @param leftData NodeData for left panel
     * @param rightData NodeData for right panel
     */
    public void updateContent(String titleStr, NodeData topData, NodeData leftData, NodeData rightData) {
        if (titleStr != null) {
            this.setTitle(titleStr);
        }
        applyState(topPanel, topData);
        applyState(leftPanel, leftData);
        applyState(rightPanel, rightData);
        panel.repaint();
    }

    /**
     * Helper to update a HeaderWidget's state using NodeData.
     * Updates font and content if data is non-null.
     * 
     * @param widget HeaderWidget to update
     * @param data NodeData to apply to the widget
     */
    private final void applyState(HeaderWidget widget, NodeData data) {
        if (data != null) {
            widget.clear();
            widget.applyFont(GridPanel.createFont(true, false, data.fontSpec));
            widget.addContent(data.header);
            widget.addContent(data.body);
        }
    }

    public void actionPerformed(ActionEvent e) {}

    /**
     * Returns the frame's name.
     * 
     * @return window name string
     */
    public String getWindowName() {
        return title;
    }
}
