/*
 * Translates AWT events into old-style java.awt.Event objects by switching on the event id and
 * building an Event with the target, id, coordinates, key or argument that each case needs. Key
 * events first pass an optional EventFilter, which can consume them. Action keys are translated
 * through a fixed table, and other keys pass their key character. Unmapped ids, unmatched sources
 * or adjustment types, consumed keys and lone Shift, Control or Alt presses give null.
 * dispatchEvent converts with a filter and hands any non-null result to that same filter, so it
 * needs a non-null filter.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

// Converts AWTEvent instances to old-style java.awt.Event instances.
public class KeyEventConverter
{
    /**
     * Each row pairs a KeyEvent virtual key code with the old Event constant that replaces it;
     * translateKeyCode scans the rows in order.
     */
    private static final int[][] KEY_CODE_MAP = { 
        // Event.HOME, Event.END, Event.PGUP, Event.PGDN, Event.UP, Event.DOWN,
        // Event.LEFT, Event.RIGHT
        { KeyEvent.VK_HOME, Event.HOME }, { KeyEvent.VK_END, Event.END },
        { KeyEvent.VK_PAGE_UP, Event.PGUP }, { KeyEvent.VK_PAGE_DOWN, Event.PGDN },
        { KeyEvent.VK_UP, Event.UP }, { KeyEvent.VK_DOWN, Event.DOWN }, 
        { KeyEvent.VK_LEFT, Event.LEFT }, { KeyEvent.VK_RIGHT, Event.RIGHT },

        // Event.F1 .. Event.F12
        { KeyEvent.VK_F1, Event.F1 }, { KeyEvent.VK_F2, Event.F2 }, 
        { KeyEvent.VK_F3, Event.F3 }, { KeyEvent.VK_F4, Event.F4 }, 
        { KeyEvent.VK_F5, Event.F5 }, { KeyEvent.VK_F6, Event.F6 }, 
        { KeyEvent.VK_F7, Event.F7 }, { KeyEvent.VK_F8, Event.F8 }, 
        { KeyEvent.VK_F9, Event.F9 }, { KeyEvent.VK_F10, Event.F10 }, 
        { KeyEvent.VK_F11, Event.F11 }, { KeyEvent.VK_F12, Event.F12 }, 

        // Other action keys
        { KeyEvent.VK_PRINTSCREEN, Event.PRINT_SCREEN },
        { KeyEvent.VK_SCROLL_LOCK, Event.SCROLL_LOCK },
        { KeyEvent.VK_CAPS_LOCK, Event.CAPS_LOCK },
        { KeyEvent.VK_NUM_LOCK, Event.NUM_LOCK },
        { KeyEvent.VK_PAUSE, Event.PAUSE }, { KeyEvent.VK_INSERT, Event.INSERT } };
    
    /**
     * With no filter, no key event is ever consumed.
     */
    public static Event convert ( AWTEvent event )
    {
        return convertWithFilter(event, null);
    }

    public static Event convertWithFilter ( AWTEvent event,
        EventFilter filter )
    {
        // id starts as the AWT id, and cases that do not replace it pass that id straight into the
        // old Event.
        int eid = event.getID(), id = eid;
        Object source = event.getSource();
        switch (eid)
        {
            case ComponentEvent.COMPONENT_MOVED:
            {
                // Moves of any other component fall out of the switch and give null.
                if (!(source instanceof Frame) && !(source instanceof Dialog)) { break; }
                Point loc = ((Component)source).getLocation();
                // The new window location travels in the x and y fields, with a zero timestamp.
                return new Event( source, 0L, Event.WINDOW_MOVED, loc.x, loc.y, 0, 0 );
            }
            case WindowEvent.WINDOW_CLOSING:
            case WindowEvent.WINDOW_ICONIFIED:
            case WindowEvent.WINDOW_DEICONIFIED:
                return new Event( source, id, null );
            case KeyEvent.KEY_PRESSED:
            case KeyEvent.KEY_RELEASED:
            {
                KeyEvent keyEvent = (KeyEvent)event;
                // The filter is asked before any other check, so a consumed key gives null for
                // both press and release.
                if (filter != null && filter.consumesKey(keyEvent)) { return null; }
                if (keyEvent.isActionKey())
                {
                    // Action keys take the KEY_ACTION ids instead of the plain key ids.
                    id = (eid == KeyEvent.KEY_PRESSED) ? Event.KEY_ACTION : Event.KEY_ACTION_RELEASE;
                }
                // modifier keys alone produce no event
                int code = keyEvent.getKeyCode();
                if (code == KeyEvent.VK_SHIFT) { return null; }
                if (code == KeyEvent.VK_CONTROL) { return null; }
                if (code == KeyEvent.VK_ALT) { return null; }
                
				// Coordinates stay zero, and the button-1 bit is cleared from the modifiers before
				// they are copied.
				return new Event( source, keyEvent.getWhen(), id,
                    0, 0, KeyEventConverter.translateKeyCode(keyEvent),
					keyEvent.getModifiers() & ~InputEvent.BUTTON1_MASK );
            }
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_RELEASED:
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
            case MouseEvent.MOUSE_DRAGGED:
            {
                MouseEvent mouseEvent = (MouseEvent)event;
                // x and y come from the MouseEvent, and the id passes through unchanged.
                Event b2 = new Event( source, mouseEvent.getWhen(), id,
                    mouseEvent.getX(), mouseEvent.getY(), 0,
					mouseEvent.getModifiers() & ~InputEvent.BUTTON1_MASK );
                // The click count is set after construction because the constructor used here has
                // no parameter for it.
                b2.clickCount = mouseEvent.getClickCount();
                return b2;
            }
            case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED:
            {
                AdjustmentEvent adjustment = (AdjustmentEvent)event;
                int adjid;
                // Increments map to DOWN and decrements to UP; for example, BLOCK_INCREMENT
                // becomes SCROLL_PAGE_DOWN.
                switch (adjustment.getAdjustmentType())
                {
                    case AdjustmentEvent.UNIT_INCREMENT:
                        adjid = Event.SCROLL_LINE_DOWN;
                        break;
                    case AdjustmentEvent.UNIT_DECREMENT:
                        adjid = Event.SCROLL_LINE_UP;
                        break;
                    case AdjustmentEvent.BLOCK_DECREMENT:
                        adjid = Event.SCROLL_PAGE_UP;
                        break;
                    case AdjustmentEvent.BLOCK_INCREMENT:
                        adjid = Event.SCROLL_PAGE_DOWN;
                        break;
                    case AdjustmentEvent.TRACK:
                        // A thumb drag still in progress reports SCROLL_ABSOLUTE, and its final
                        // track event reports SCROLL_END.
                        if (adjustment.getValueIsAdjusting())
                        {
                            adjid = Event.SCROLL_ABSOLUTE;
                            break;
                        }
                        adjid = Event.SCROLL_END;
                        break;
                    default:
                        return null;
                }
                // The argument is the scrollbar's new value, boxed as an Integer.
                return new Event(source, adjid, Integer.valueOf(adjustment.getValue()));
            }
            case ItemEvent.ITEM_STATE_CHANGED:
            {
                Object item = null;
                // A List yields select or deselect with the item. A Choice yields ACTION_EVENT
                // with the item. Any other source yields ACTION_EVENT with a Boolean that is true
                // when selected.
                if (source instanceof List)
                {
                    id = ((ItemEvent)event).getStateChange() == ItemEvent.SELECTED ? Event.LIST_SELECT : Event.LIST_DESELECT;
                    item = ((ItemEvent)event).getItem();
                }
                else
                {
                    id = Event.ACTION_EVENT;
                    if (source instanceof Choice)
                    {
                        item = ((ItemEvent)event).getItem();
                    }
                    else
                    {
                        item = (((ItemEvent)event).getStateChange() == ItemEvent.SELECTED);
                    }
                }
                
				return new Event(source, id, item);
            }
            case ActionEvent.ACTION_PERFORMED:
            {
				String actionCommand;
				// Buttons and menu items report their label rather than the event's action
				// command; the event gets a zero timestamp and keeps the AWT id.
				if (source instanceof Button)
				{
					actionCommand = ((Button)source).getLabel();
				}
				else if (source instanceof MenuItem)
				{
					actionCommand = ((MenuItem) source).getLabel();
				}
				else
				{
					actionCommand = ((ActionEvent) event).getActionCommand();
				}
				return new Event(source, 0L, id, 0, 0, 0, ((ActionEvent) event).getModifiers(), actionCommand);
            }
            case FocusEvent.FOCUS_GAINED:
                // Focus events carry no argument.
                return new Event(source, Event.GOT_FOCUS, null);
            case FocusEvent.FOCUS_LOST:
                return new Event(source, Event.LOST_FOCUS, null);
            default:
                break;
		}
        
        // Reached by ids with no case and by window moves of non-window components.
        return null;
    }

    public static void dispatchEvent ( AWTEvent event, EventFilter filter )
    {
        Event e = convertWithFilter(event, filter);
        // Null results are dropped, so consumed or unmapped events never reach handleEvent.
        if (e != null) { filter.handleEvent(e); }
    }
    
    // Maps action keys to the old Event key constants; other keys give their
    // key character.
    private static int translateKeyCode ( KeyEvent event )
    {
        int keyCode = event.getKeyCode();
        // A linear scan in which the first row with a matching key code wins; VK_F5, for example,
        // returns Event.F5.
        for ( int n = 0; n < KEY_CODE_MAP.length; n++ )
        {
            int[] entry = KEY_CODE_MAP[n];
            if (entry[0] == keyCode) { return entry[1]; }
        }
        
        // Keys not in the table give their character, so pressing 'a' yields 97.
        return event.getKeyChar();
    }

    // Receives converted events and may keep key events from being converted.
    public interface EventFilter
    {
	    // Receives a converted event.
	    // 
	    // @param  event  the converted event
			
	    public void handleEvent ( Event event );
			
	    // Determines whether the given key event is consumed, in which case
	    // no event is created for it.
	    // 
	    // @param  event  the key event to check
	    // @return  true to consume the key event
			
	    public boolean consumesKey ( KeyEvent event );
	}
}
