import java.awt.Rectangle;

public class ClickableArea extends Rectangle {
	private static final long serialVersionUID = 5268420370367861959L;
	
	private String label;
	public boolean highlighted = false;

	private final boolean editable;
	private int column = -1, row = -1, minWidth;
	private final int maxWidth;

	public ClickableArea(int x, int y, int w, int h, int min, int max,
			boolean iseditable) {
		super(x, y, w, h);

		minWidth = min;
		maxWidth = max;
		editable = iseditable;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String s) {
		label = s;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isReadOnly() {
		return !editable;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}
}
