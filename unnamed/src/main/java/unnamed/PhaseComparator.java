/*
 * Orders NameGenerator records ascending by phase. A phase of -1 sorts after every other phase,
 * and two -1 phases compare equal. compare casts both arguments and delegates to comparePhase, and
 * a SoundException yields 0.
 */
package unnamed;

import java.util.Comparator;

public class PhaseComparator implements Comparator
{
	public final BarracksMenu outer;

	public PhaseComparator(BarracksMenu barracksMenu)
	{
		outer = barracksMenu;
	}

	// Sorting records, -1 goes last
	public int comparePhase(final NameGenerator record1, final NameGenerator record2)
	{
		try {
		
		if (record1.getPhase() == -1 && record2.getPhase() == -1)
			return 0;

		// Example: phases 3 and -1 return 1 here, so the -1 record sorts after the record with
		// phase 3.
		if (record1.getPhase() == -1)
			return 1;
		if (record2.getPhase() == -1)
			return -1;

		if (record1.getPhase() < record2.getPhase())
			return -1;
		if (record1.getPhase() > record2.getPhase())
			return 1;

		return 0; // equal
		
		} catch (SoundException swallow) {
			
			// Swallow
		}
		
		return 0; // default
		
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		try {
		
		return comparePhase((NameGenerator) o1, (NameGenerator) o2);
		
		} catch (SoundException e) {
			
			// swallow - default
		}
		
		return 0;
	}
}
