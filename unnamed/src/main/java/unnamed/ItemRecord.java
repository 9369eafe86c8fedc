package unnamed;

import java.util.EnumSet;

/**
 * Plain data record; fields are public and may be changed directly, bypassing the accessors.
 */
public class ItemRecord
{
    public static final String SEPARATOR = "-";
    
    public byte kind;
    public String name;
    public String label;
    public String detail;
    public String title;
    public int level;
    public int count;
    public int extra;
    
    public EnumSet<ChannelType> flags;
    private String tag;
    private String note;

    public ItemRecord(byte kind_, String name_, String label_, String detail_, String title_,
                      int level_, int count_, EnumSet<ChannelType> flags_)
    {
        kind = kind_;
        name = name_;
        label = label_;
        detail = detail_;
        title = title_;
        level = level_;
        count = count_;
       
        // A null flag set is replaced with an empty one so hasFlag never sees null.
        if(flags_ == null) flags = EnumSet.noneOf(ChannelType.class);
        else flags = flags_;
    }
    
    public int getKind()
    {
        return kind;
    }

    public String getName()
    {
        return name;
    }

    public int getLevel()
    {
        return level;
    }

    public int getCount()
    {
        return count;
    }
    
    
    /**
     * Returns false when kind matches any FotoMeetProduct index and true otherwise, the reverse of what the
     * name suggests.
     */
    public boolean isValidKind()
    {
        // If this object's kind id matches one from the enum FotoMeetProduct, then this is invalid ("boolean -> is valid" is false)
        try
        {
            // A RecordFault raised while iterating FotoMeetProduct values counts as invalid.
            for(FotoMeetProduct kindValue : FotoMeetProduct.values())
            {
                if(kindValue.getIndex() == kind) return false;
            }

            return true;
        }
        catch(RecordFault err)
        {
            return false;
        }
    }

    /**
     * This record contains this flag
     * @param f channel indicator
     * @return true iff it is present
     */


    public boolean hasFlag(ChannelType f)
    {
        try
        {
        	// Only RecordFault is caught; other runtime exceptions still reach the caller.
        	return this.flags.contains(f);
        }
        catch(RecordFault err)
        {
            return false;
        }
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag_)
    {
        // A plain assignment, so the RecordFault handler here and in the setters below is never
        // reached by this line.
        try
        {
            tag = tag_;
        }
        catch(RecordFault err)
        {
            return;
        }
    }
    
    public void setExtra(int i)
    {
        try
        {
            extra = i;
        }
        catch(RecordFault err)
        {
            return;
        }
    }
    
    public int getExtra()
    {
        return extra;
    }
    
    public void setNote(String note_)
    {
        try
        {
            note = note_;
        }
        catch(RecordFault err)
        {
            return;
        }        
    }
    
    
    public String getNote()
    {
        return note;
    }
}
