/*
 * Orders NameGenerator records ascending by their flags value. compare casts both arguments and
 * delegates to compareFlags. A SoundException thrown while reading flags makes the pair compare as
 * equal (0).
 */
package unnamed;

import java.util.Comparator;

public class FlagsComparator implements Comparator
{
	public final BarracksMenu outer;

	public FlagsComparator(BarracksMenu barracksMenu)
	{
		outer = barracksMenu;
	}

	// Sorting records
	public int compareFlags(final NameGenerator record1, final NameGenerator record2)
	{
		try {
		
		if (record1.getFlags() < record2.getFlags())
			return -1;
		if (record1.getFlags() > record2.getFlags())
			return 1;

		return 0;
		
		} catch (SoundException swallow) {
			
			
		}
		
		return 0;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		try {
		
		return compareFlags((NameGenerator) o1, (NameGenerator) o2);
		
		} catch (SoundException s) {
			
			
		}
		
		return 0;
	}
}
