/*
 * A checkbox whose preferred width shrinks by five pixels when its label is empty.
 */
import java.awt.Checkbox;
import java.awt.Dimension;

public class CompactCheckbox extends Checkbox {
	@Override
	public Dimension preferredSize() {
		final Dimension result = super.preferredSize();
		if (getLabel().length() == 0)
			result.width -= 5;
		return result;
	}
}
