import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/** Stands for a DisplayPanel inside a GridPanel's canvas: a component of the canvas, as large as the panel, painting it. */
public class PanelLayer extends Component {
    private final DisplayPanel panel;

    public PanelLayer(DisplayPanel panel) {
        this.panel = panel;
    }

    public Dimension getPreferredSize() {
        return panel.getSize();
    }

    public void paint(Graphics g) {
        panel.paint(g);
    }
}
