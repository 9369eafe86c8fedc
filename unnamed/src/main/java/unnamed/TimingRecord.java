/*
 * Plain mutable holder for start and end times, flags and count.
 */
package unnamed;

public class TimingRecord

{

    public long startTime;

    public byte flags;

    public int count;

    public long endTime;

}
