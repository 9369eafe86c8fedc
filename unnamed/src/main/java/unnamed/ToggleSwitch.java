/*
 * Flips a two-state value each time its owner button fires an action, writes the matching label
 * into the owner's slot 0, and notifies registered item and action listeners. The constructor
 * stores the labels and commands, then registers the switch as the owner's action listener and
 * attachment, so owner actions reach actionPerformed. actionPerformed inverts the state through
 * setSelected. setSelected is the one place that writes the label, fires an ItemEvent and then an
 * ActionEvent, and repaints. Both kinds of listener live in one shared EventListenerList.
 */
package unnamed;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.EventListenerList;

/**
 * Two-state switch that shows one of two labels on its owner button
 * and toggles its state on each action of the owner.
 */
public class ToggleSwitch implements ItemSelectable, ActionListener {
    
    /**
     * Starts false by the field default, and the constructor's two setSelected calls depend on
     * that.
     */
    private   boolean        selected;
    private   EventListenerList listeners;
    private   TextButton        owner;
    private   String             onLabel;
    private   String             offLabel;
    private   String             selectedCommand;
    private   String           unselectedCommand;
    
    public ToggleSwitch ( 
            TextButton owner,
            String   onLabel,
            String  offLabel,
            String commandOn,
            String commandOff,
            final boolean userStart ) {
        
        this.owner           = owner;
        this.onLabel         = onLabel;
        this.offLabel        = offLabel;
        this.selectedCommand = commandOn;
        this.unselectedCommand = commandOff;
        
        this.listeners = new EventListenerList();
        
        // set a defined state
        setSelected(!userStart);
        // With userStart true, the first call is a no-op because selected is already false, so
        // only this call changes state. With userStart false, both calls change state, ending
        // deselected with offLabel shown.
        setSelected( userStart);
        
        // add ourselves as a listener for actions of the owner
        this.owner.addActionListener(this);
        this.owner.setAttachment(this);
    }
    
    public void setSelected( final boolean userSelected ) {
        // No events fire when the state does not change.
        if ( selected == userSelected ) {
            return;
        }
        selected = userSelected;
        // Slot 0 of the owner shows the label for the current state.
        owner.setItem(0, selected ? onLabel : offLabel);
        
        // The switch itself is the event source, and the owner button is the item that changed.
        ItemEvent iEvt = new ItemEvent(
                this,
                ItemEvent.ITEM_STATE_CHANGED,
                owner,
                isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        
        fireItemStateChanged(iEvt);
        
        // The owner, not the switch, is the source here, and the command is the one for the state
        // just set.
        ActionEvent aEvt = new ActionEvent(
                owner,
                ActionEvent.ACTION_PERFORMED,
                getActionCommand());
        
        fireActionPerformed(aEvt);
        
        owner.repaint();
    }
    
    private final void fireItemStateChanged( 
            ItemEvent e) {
        
        try {
            Object[] listeners = this.listeners.getListenerList();
            // Listener list holds class/listener pairs; walking backwards notifies the latest
            // added first.
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==ItemListener.class) {
                    ((ItemListener)listeners[i+1]).itemStateChanged(e);
                }
            }
        } catch ( final EventDispatchException2 ex ) {
            ;
        }
    }
    
    private final void fireActionPerformed(ActionEvent e) {
        Object[] listeners = this.listeners.getListenerList();
        // Walks the pairs backwards like fireItemStateChanged, so later-added action listeners run
        // first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }
    
    public boolean isSelected () {
        return selected;
    }
    
    public String getActionCommand() {
        try {
            // Returns commandOn while selected and commandOff otherwise, so it always matches the
            // current state.
            return isSelected()?selectedCommand:unselectedCommand;
        } catch ( final EventDispatchException2 ex ) {
            return null;
        }
    }
    
    public void addItemListener( 
                ItemListener l) {
        try {
            listeners.add(ItemListener.class, l);
        } catch ( final EventDispatchException2 ex ) {
            ;
        }
    }
    
    public void addActionListener( 
                ActionListener l) {
        try {
            listeners.add(ActionListener.class, l);
        } catch ( final EventDispatchException2 ex ) {
            ;
        }
    }
    
    /**
     * Same registration as addActionListener.
     */
    public void addCommandListener(final ActionListener l) {
        try {
            // EventListenerList appends without checking for duplicates, so a listener added
            // through both methods is called twice per change.
            listeners.add(ActionListener.class, l);
        } catch ( final EventDispatchException2 ex ) {
            ;
        }
    }
    
     public void removeItemListener( 
                ItemListener l) {
         try {
            listeners.remove(ItemListener.class, l);
        } catch ( final EventDispatchException2 ex ) {
            ;
        }
    }

    public Object[] getSelectedObjects() {
        try {
            // Null when deselected, per the ItemSelectable convention.
            return !isSelected()?null:new Object[]{owner.getText()};
        } catch ( final EventDispatchException2 ex ) {
            return null;
        }
    }

    public void actionPerformed( final ActionEvent event ) {
        try {
            // setSelected fires the action event with the new state's command.
            setSelected(!isSelected());
        } catch ( final EventDispatchException2 ex ) {
            ;
        }
    }
}
