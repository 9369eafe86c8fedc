/*
 * Plain mutable record of per-session counters, timestamps and settings, held in public fields
 * with no behaviour of its own.
 */
package unnamed;

public class SessionStats {
   public int level;
   public long baseTime;
   public int slot;
   public String label;
   public long elapsedNanos;
   public long startTime;
   public boolean enabled;
   public int mode;
   public long lastUpdate;
   public int count;
   public long endTime;
   public long lastAccess;
   public int index;
   public int quality;
   public byte flags;
}
