/*
 * Drives an options page with two checkbox groups, whose selections pick a card in the "dynamic"
 * container and set discount labels on option buttons. handle parses a "key:price" packet into a
 * price map, subscribes to the "options" component's property changes and refreshes. Each newly
 * checked box updates one of the two selections and refreshes again. A refresh shows the card
 * named after the selection pair, then compares stored prices against the current pair's price to
 * label three buttons.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class OptionsCardPanel implements MessageHandler, PropertyChangeListener
{
    private ControlPanel page;
    
    private int firstSelection;
    private int secondSelection;
    
    /**
     * Keys such as "2-3" come from the packet and hold Integer prices.
     */
    private Map values = new HashMap();
    
    @Override
    public void handle ( ControlPanel window, String packet )
    {
        this.page = window;
        SafePropertyChangeSupport changeSupport = ((TextLabel2)window.findComponent("options")).propertySupport;
        changeSupport.addPropertyChangeListener(this);
        // With no packet, no prices are stored, and only the card for the current selections (0
        // and 0 at first) is shown.
        if (packet == null) { refreshCards(); return; }
        
        // the packet lists "key:price" entries separated by commas
        String[] entries = packet.split(",");
        for ( int i = 0; i < entries.length; i++ )
        {
            String pair[] = entries[i].split(":");
            // An entry without a colon, or with a non-numeric price, throws here.
            values.put(pair[0], new Integer(pair[1]));
        }
        refreshCards();
    }
    
    @Override
    public void propertyChange ( PropertyChangeEvent e )
    {
        String s = e.getPropertyName();
        // Only checkboxes turning on are handled; unchecking changes nothing.
        if (s.startsWith("checkbox") && (Boolean)e.getNewValue())
        {
            // checkboxes below 10 pick the first value, the others the second
            int value = Integer.parseInt(s.substring("checkbox".length()));
            if (value < 10)
            {
                firstSelection = value;
            }
            else
            {
                secondSelection = value - 10;
            }
            refreshCards();
        }
    }
    
    public void refreshCards()
    {
        Container panel = (Container)this.page.findComponent("dynamic");
        if (panel != null)
        {
            String card;
            // First 0 with second 3 gives "card-0-N", first 2 with second 0 gives "card-N-0", and
            // 2 with 3 gives "card-2-3"; 0 with 0 gives "card-0-0".
            if (firstSelection == 0 && secondSelection > 0)
            {
                card = "card-0-N";
            }
            else if (firstSelection > 0 && secondSelection == 0)
            {
                card = "card-N-0";
            }
            else
            {
                card = "card-" + firstSelection + "-" + secondSelection;
            }
            // Any other container must use a CardLayout, or the cast fails.
            if (panel instanceof TextLabel2)
            {
                ((TextLabel2)panel).cards.showCard(card);
            }
            else
            {
                ((CardLayout)panel.getLayout()).show(panel, card);
            }
        }
        
        // With no price for the current pair, the buttons keep their previous state.
        Integer price = (Integer)values.get(firstSelection + "-" + secondSelection);
        if (price == null) { return; }
        // Buttons 102 and 103 vary the first selection to 2 and 3, and button 112 varies the
        // second to 2, each measured against the current price.
        updateDiscount("2-" + secondSelection, 102, price);
        updateDiscount("3-" + secondSelection, 103, price);
        updateDiscount(firstSelection + "-2", 112, price);
    }
    
    // Shows on the given option button how many percent the price stored for
    // the key is below the standard price; hides the button otherwise.
    private final void updateDiscount ( String sku, int componentId, Integer stdPrice )
    {
        TextLabel2 panel = (TextLabel2)this.page.findComponent("options");
        TextButton t2 = panel.findButton(componentId);
        if (t2 == null) { return; }
        
        // Percent below the standard price, rounded; a stored 80 against 100 gives "-20%". A sku
        // without a stored price hides the button.
        Integer skuPrice = (Integer)values.get(sku);
        if (skuPrice == null) { t2.setVisible(false); return; }
        int i = (int)Math.round(100.0 - (100.0*skuPrice.doubleValue()) / stdPrice.doubleValue());
        // A zero or negative difference hides the button, but its text is still updated.
        t2.setVisible(i > 0);
        t2.setTextAndRefresh("-" + i + "%");
    }
}
