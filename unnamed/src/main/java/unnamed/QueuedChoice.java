/*
 * AWT choice list whose entries can be queued with addPending and moved into the visible list
 * later by drainPending, which works for at most about 250 ms per call, so a caller can repeat it
 * until it returns false.
 */
package unnamed;

import java.awt.Choice;
import java.awt.Dimension;
import java.util.Vector;

public class QueuedChoice extends Choice
{
    private Vector pending = new Vector(1);

    // adds string to pending list
    public void addPending(String s)
    {
        try{
            pending.addElement(s);
        }catch(SwingException te){}
    }
    
    @Override
    public Dimension preferredSize()
    {
        Dimension retval = null;
        try{
            retval = super.preferredSize();
            // Height comes from the superclass; width is fixed at 20.
            retval.width = 20;
        }catch(SwingException te){}
        return retval;
    }

    // moves pending strings into the list for at most 250 ms;
    // returns whether any are still pending
    public boolean drainPending()
    {
        long started = System.currentTimeMillis();

        while(!pending.isEmpty() && 
              System.currentTimeMillis() - started < 250)
        {
                // The head is added before it is removed, so an item whose addItem throws stays
                // queued.
                super.addItem( (String) pending.elementAt(0));
                pending.removeElementAt(0);
        }

        if (pending.isEmpty())
            pending = new Vector(1);

        return !pending.isEmpty();
    }
    
    public static String randomName()
    {
        String retval = null;
        try{
            retval = CounterLabel.formatPair(1, -1);
        }catch(SwingException te){}

        return retval;
    }
}
