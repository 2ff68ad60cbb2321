/*
 * Tracks how close a text area's content is to a character limit and keeps a registered label in
 * step on every key event. Each refresh measures the length and, only when it differs from the
 * previous measurement, looks up the label, shows it once the warning threshold is passed, turns
 * it red past the stricter threshold and fills in a localized remaining-or-excess message.
 */
import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class CharCounter implements KeyListener {
   private final int maxLength;
   private final String componentKey;
   private final ComponentRegistry registry;
   private final TextArea textArea;
   private final int overLimit;
   private final int warnLimit;
   /**
    * Starts at 0, so the constructor's refresh leaves the label untouched when the text area
    * begins empty.
    */
   private int lastCount = 0;
   private final Localizer loc;
   public CharCounter(Localizer loc, TextArea textArea, ComponentRegistry registry,
         String componentKey, int maxLength) {
      this.loc = loc;
      this.textArea = textArea;
      this.registry = registry;
      this.componentKey = componentKey;
      this.maxLength = maxLength;
      // The margin is a tenth of the limit clamped to 10..200, e.g. maxLength 1000 gives 1000 -
      // 100 = 900, so the label appears from 901 characters.
      this.warnLimit = maxLength
            - Math.max(10, Math.min(200, maxLength / 10));
      // The margin is a twentieth clamped to 10..50, e.g. 1000 gives 950; for maxLength 100 both
      // margins hit the floor of 10, so warning and red start together above 90.
      this.overLimit = maxLength
            - Math.max(10, Math.min(50, maxLength / 20));
      refresh();
   }
   private final void refresh() {
      int count = getLength();
      if (lastCount != count) {
         lastCount = count;
         MenuButton lbl = findLabel();
         if (lbl != null) {
            lbl.setVisible(isWarning());
            // The message is only rebuilt while visible, so a hidden label keeps its last text.
            if (isWarning()) {
               lbl.setForeground(isOverLimit() ? Color.RED : Color.BLACK);
               lbl.setText(buildMessage());
            }
         }
      }
   }
   private final String buildMessage() {
      int remaining = maxLength - getLength();
      // Zero still uses the remaining text; a negative value switches to the second label, filled
      // with the excess as a positive number.
      if(remaining >= 0)
         return loc.getLabelText(123).replace(StringTable.lookup(17177),String.valueOf(remaining));
      else
         return loc.getLabelText(124).replace(StringTable.lookup(17177),String.valueOf(-remaining));
   }
   private final MenuButton findLabel() {
      return (MenuButton) registry.getComponent(componentKey);
   }
   private final boolean isWarning() {
      return getLength() > warnLimit;
   }
   private final boolean isOverLimit() {
      return getLength() > overLimit;
   }
   public void keyPressed(KeyEvent arg0) {
      refresh();
   }
   public void keyReleased(KeyEvent arg0) {
      refresh();
   }
   public void keyTyped(KeyEvent arg0) {
      refresh();
   }
   public int getLength() {
      // Two string-table tokens are stripped before counting, so they never count toward the
      // limit.
      return textArea.getText().replace(StringTable.lookup(10296), "").replace(StringTable.lookup(16824), "").length();
   }
}
