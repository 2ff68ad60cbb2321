import java.awt.Dimension;
import java.awt.Panel;

public class FixedSizePanel extends Panel {

	Dimension size;

	@Override
	public Dimension minimumSize() {
		return size;
	}

	@Override
	public Dimension preferredSize() {
		return minimumSize();
	}

	public FixedSizePanel(Dimension dimension) {
		size = dimension;
	}

	@Override
	public Dimension getPreferredSize() {
		return minimumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return minimumSize();
	}
}
