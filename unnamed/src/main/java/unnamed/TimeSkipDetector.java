/*
 * Timer task that watches the wall clock for jumps. start schedules a single instance every 500 ms
 * on a shared Timer. Each run compares the current time with the previous run's time. A backward
 * step, or a gap of more than one minute, is printed and appended to a list that keeps the newest
 * 100 reports. The skip counters are static and count across the whole program.
 */
package unnamed;


import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@NonnullByDefault
public class TimeSkipDetector extends TimerTask {
   private static final Timer timer = new Timer();
   private static final AtomicBoolean started = new AtomicBoolean();
   private static final AtomicInteger reverseSkipCount = new AtomicInteger();
   private static final AtomicInteger forwardSkipCount = new AtomicInteger();
   public static final List<String> reports = new ArrayList<>();
   private volatile long lastRunTime = System.currentTimeMillis();

   public static void start() {
      // Only the first call flips the flag and schedules, so repeated calls add no second task.
      if (started.compareAndSet(false, true)) {
         timer.schedule(new TimeSkipDetector(), 500L, 500L);
      }
   }

   @Override
   public synchronized void run() {
      long now = System.currentTimeMillis();
      long lastRun = this.lastRunTime;
      this.lastRunTime = now;
      long elapsed = now - lastRun;
      String prefix;
      int detections;
      if (elapsed < 0L) {
         detections = reverseSkipCount.incrementAndGet();
         prefix = "Reverse time skip detected: ";
      } else {
         // Runs at 10,000 and then 9,000 give -1000, a reverse skip. A gap of 90,000 counts as
         // forward, while exactly 60,000 is ignored.
         if (elapsed <= TimeUnit.MINUTES.toMillis(1L)) {
            return;
         }

         detections = forwardSkipCount.incrementAndGet();
         prefix = "Forward time skip detected: ";
      }

      String report = prefix + TextUtils.formatDurationCompact(elapsed, true, false, true);
      report = report + ", lastRun: " + TextUtils.formatTimestamp(lastRun);
      report = report + ", now: " + TextUtils.formatTimestamp(now);
      report = report + ", detections: " + detections;
      System.out.println(report);
      reports.add(report);

      // Trims from the front, dropping the oldest reports first.
      while (reports.size() > 100) {
         reports.remove(0);
      }
   }
}
