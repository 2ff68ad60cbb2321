/*
 * CardLayout that remembers the name last passed to show, or before any show call the first card
 * added, so getCurrentCard can report the visible card.
 */
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

public class TrackingCardLayout extends CardLayout {
    private static final long serialVersionUID = 1L;
    String currentCard;

    @Override
    public void show(Container parent, String name) {
        currentCard = name;
        super.show(parent, name);
    }

    public String getCurrentCard() {
        return currentCard;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // Only the first added card is recorded, which matches the card CardLayout displays before
        // any show call.
        if (currentCard == null) currentCard = String.valueOf(constraints);
        super.addLayoutComponent(comp, constraints);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        if (currentCard == null) currentCard = name;
        super.addLayoutComponent(name, comp);
    }
}
