/*
 * Counts AWT events as they are posted to and taken from the system event queue, and prints and
 * clears the tallies on a timer. setEnabled pushes an EventQueue subclass whose postEvent and
 * getNextEvent feed two shared concurrent maps through recordEvent. A daemon timer calls
 * onTimerTick, which drives logSummary and printSection. Disabling pushes a plain queue and
 * cancels the timer. All state is static and is touched by the event thread, by posting threads
 * and by the timer thread.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.Comparator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import sun.awt.PeerEvent;

public class GlobalEventLogger {

    /**
     * Keyed by source identity hash, event id, event class simple name and priority label; it is
     * filled on post and drained by printSection.
     */
    private static Map<String, EventRecord> addedEvents = new ConcurrentHashMap<>();
    /**
     * Same layout as addedEvents, filled when getNextEvent hands an event out.
     */
    private static Map<String, EventRecord> removedEvents = new ConcurrentHashMap<>();
    private static AtomicBoolean enabled = new AtomicBoolean();
    /**
     * Only cancelled after a successful flip from true to false, so it is never null when cancel
     * is reached.
     */
    private static Timer timer;
    /**
     * 5000 ms, used as both the first delay and the repeat interval.
     */
    private static long period = TimeUnit.SECONDS.toMillis(5);

    /**
     * For example, two posts of id 501 MouseEvents from the same component build the same key and
     * give one record with count 2.
     */
    private static void recordEvent(AWTEvent event, Map<String, EventRecord> map) {
        Object source = event.getSource();
        int id = event.getID();
        Class<?> clazz = event.getClass();
        String simpleName = clazz.getSimpleName();
        String priority = GlobalEventLogger.priorityOf(event);
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder2 = stringBuilder.append(System.identityHashCode(source)).append(":").append(id).append(":").append(simpleName).append(":").append(priority);
        // computeIfAbsent creates at most one record per key, even when threads race, and the
        // AtomicLong keeps concurrent increments from being lost.
        EventRecord eventRecord = map.computeIfAbsent(stringBuilder2.toString(), e -> new EventRecord(source, id, simpleName, priority));
        EventRecord.getCount(eventRecord).incrementAndGet();
    }

    private static void logSummary() {
        GlobalEventLogger.printSection("LogGlobalEvents added", addedEvents);
        GlobalEventLogger.printSection("LogGlobalEvents removed", removedEvents);
    }

    /**
     * Records sort through EventRecord.compareTo, and the joining prefix puts each one on its own
     * " - " line.
     */
    private static void printSection(String title, Map<String, EventRecord> map) {
        if (map.isEmpty()) {
            System.out.println(title + ": -");
        } else {
            System.out.println(title + ":" + map.values().stream().sorted().map(EventRecord::toString).collect(Collectors.joining("\n - ", "\n - ", "")));
            // After clearing, each non-empty print shows only the counts gathered since the
            // previous print.
            map.clear();
        }
    }

    public static boolean isEnabled() {
        return enabled.get();
    }

    // Derives a sortable priority label from the peer event flags or the event id
    private static String priorityOf(AWTEvent event) {
        // Bits are tested in the order 2, 1, 4, so a flag value of 3 is labelled "3ULTIMATE". A
        // PeerEvent with none of these bits falls through to the id check.
        if (event instanceof PeerEvent) {
            PeerEvent peerEvent = (PeerEvent)((Object)event);
            if ((peerEvent.getFlags() & 2L) != 0L) {
                return "3ULTIMATE";
            }
            if ((peerEvent.getFlags() & 1L) != 0L) {
                return "2HIGH";
            }
            if ((peerEvent.getFlags() & 4L) != 0L) {
                return "0LOW";
            }
        }
        int id = event.getID();
        if (id >= 800 && id <= 801) {
            return "0LOW";
        }
        return "1NORMAL";
    }

    public static void setEnabled(boolean enable) {
        // This succeeds only on a real change, so repeating setEnabled(true) neither stacks a
        // second queue nor starts a second timer.
        if (enabled.compareAndSet(!enable, enable)) {
            if (enable) {
                // Wraps the system event queue to count posted and dispatched events
                EventQueue eventQueue = new EventQueue() {

                    @Override
                    public void postEvent(AWTEvent event) {
                        GlobalEventLogger.safeRecordEvent(event, GlobalEventLogger.getAddedEvents());
                        super.postEvent(event);
                    }

                    @Override
                    public AWTEvent getNextEvent() throws InterruptedException {
                        AWTEvent event = super.getNextEvent();
                        GlobalEventLogger.safeRecordEvent(event, GlobalEventLogger.getRemovedEvents());
                        return event;
                    }
                };
                AppletUtils.getToolkit().getSystemEventQueue().push(eventQueue);
                // A daemon timer, so it does not keep the JVM alive.
                timer = new Timer(true);
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        GlobalEventLogger.onTimerTick();
                    }
                }, period, period);
            } else {
                // Tallies still in the maps stay there until the first tick after the next enable.
                AppletUtils.getToolkit().getSystemEventQueue().push(new EventQueue());
                timer.cancel();
            }
        }
    }

    public static boolean toggleEnabled() {
        GlobalEventLogger.setEnabled(!GlobalEventLogger.isEnabled());
        return GlobalEventLogger.isEnabled();
    }

    /**
     * Returns the live map, not a copy, so callers share state with printSection.
     */
    public static Map getAddedEvents() {
        return addedEvents;
    }

    public static void safeRecordEvent(AWTEvent event, Map map) {
        GlobalEventLogger.recordEvent(event, map);
    }

    public static Map getRemovedEvents() {
        return removedEvents;
    }

    public static void onTimerTick() {
        GlobalEventLogger.logSummary();
    }

    /**
     * One tally per key. The count is mutable, and the other fields are fixed when the record is
     * built.
     */
    private static class EventRecord
    implements Comparable {
        private Object target;
        private int id;
        private String className;
        private String priority;
        private AtomicLong count = new AtomicLong();

        private EventRecord(Object target, int id, String className, String priority) {
            this.target = target;
            this.id = id;
            this.className = className;
            this.priority = priority;
        }

        /**
         * A Component with no name yields the string "null" through String.valueOf.
         */
        public String getTargetName() {
            if (this.target instanceof Component) {
                return String.valueOf(((Component)this.target).getName());
            }
            return String.valueOf(this.target);
        }

        private final String getClassName() {
            return this.className;
        }

        private final int getId() {
            return this.id;
        }

        /**
         * Ordering uses class name, then target name, then id. Priority and count do not affect
         * it.
         */
        public int compareWith(@Nonnull EventRecord eventRecord) {
            return Comparator.comparing(EventRecord::getClassName).thenComparing(EventRecord::getTargetName).thenComparingLong(EventRecord::getId).compare(this, eventRecord);
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            // An AtomicLong prints its current value, for example "3: 1NORMAL: MouseEvent[501]: ".
            stringBuilder.append(this.count).append(": ");
            stringBuilder.append(this.priority).append(": ");
            stringBuilder.append(this.className);
            stringBuilder.append("[").append(this.id).append("]");
            stringBuilder.append(": ").append(this.target);
            return stringBuilder.toString();
        }

        public static AtomicLong getCount(EventRecord eventRecord) {
            return eventRecord.count;
        }

        @Override
        public int compareTo(@Nonnull Object other) {
            return this.compareWith((EventRecord)other);
        }
    }
}
