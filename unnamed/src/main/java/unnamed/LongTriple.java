/*
 * Immutable holder of three long values; the constructor's stop parameter is stored in end.
 */
package unnamed;

public class LongTriple
{
	public final long start;
	public final long end;
	public final long step;

	public LongTriple(long start, long stop, long step)
	{
		this.start = start;
		this.end = stop;
		this.step = step;
	}
}
