/*
 * Card layout that records the name of the card it was last told to show. Before any show call,
 * the name of the first card added counts as the current one.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

public class NamedCardLayout extends CardLayout {
    private static final long serialVersionUID = 1L;

    public String currentCard;

    @Override
    public void show(Container parent, String name) {
        try {
            // The name is stored before delegating, so it changes even if no card has that name.
            this.currentCard = name;
            super.show(parent, name);
        } catch (ResourceFailure rfe) {
            return;
        }
    }

    public String getCurrentCard() {
        return currentCard;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (currentCard == null) {
            // String concatenation turns a null constraint into the text "null".
            currentCard = constraints + "";
        }
        super.addLayoutComponent(comp, constraints);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // Only the first added card is recorded; later additions leave the name unchanged.
        if (this.currentCard == null) {
            this.currentCard = name;
        }
        super.addLayoutComponent(name, comp);
    }

}
