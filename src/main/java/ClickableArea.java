/*
 * A rectangle that also carries a region's label, a public highlight flag, an entry index, an
 * attribute entry index and whether the region may be edited; editability is fixed at
 * construction, and isReadOnly is simply its negation.
 */
import java.awt.Rectangle;

public class ClickableArea extends Rectangle {
	private static final long serialVersionUID = 5268420370367861959L;
	
	private String label;
	public boolean highlighted = false;

	private final boolean editable;
	/**
	 * Cursor type and row stay at -1 until their setters run, so -1 means not yet assigned; entry
	 * has no setter and is set only by the constructor.
	 */
	private int cursorType = -1, row = -1, entry;
	private final int attributeEntry;

	public ClickableArea(int x, int y, int w, int h, int entry, int attributeEntry,
			boolean editable) {
		super(x, y, w, h);

		this.entry = entry;
		this.attributeEntry = attributeEntry;
		this.editable = editable;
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

	public int getCursorType() {
		return cursorType;
	}

	public void setCursorType(int cursorType) {
		this.cursorType = cursorType;
	}

	public int getEntry() {
		return entry;
	}

	public int getAttributeEntry() {
		return attributeEntry;
	}
}
