/*
 * Watches the AWT event dispatch thread for hangs and keeps a bounded in-memory copy of its
 * diagnostic messages next to the log4j output. startHangDetector starts a daemon thread that
 * posts checkAwtThread to the event queue once a second. When that probe runs on the dispatch
 * thread it refreshes lastEventTime, so a timestamp more than thirty seconds old counts as a hang.
 * On the first hang in a streak the detector may stop the dispatch thread and push new event
 * queues; later hangs are logged, or end the process with a stack dump and statistics. All state
 * is static and is shared across threads through atomics and copy-on-write lists.
 */
package unnamed;


import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

@NonnullByDefault
public class DiagnosticLog {

    private static final Logger logger;
    /**
     * The dispatch thread that last ran checkAwtThread; it stays null until the first probe runs,
     * and restartAwtEventThread treats null as unknown.
     */
    private static AtomicReference<Thread> awtEventThread;
    /**
     * Millisecond time of the last probe on the dispatch thread; the detector loop also resets it,
     * so each hang is counted once per timeout window.
     */
    private static AtomicLong lastEventTime;
    private static AtomicLong heartbeat;
    /**
     * Consecutive timeouts without a probe getting through; checkAwtThread sets it back to zero.
     */
    private static AtomicInteger hangCount;
    private static AtomicInteger threadCounter;
    /**
     * Times of restart attempts; canRestartAwt prunes and counts them.
     */
    public static final CopyOnWriteArrayList<Long> restartTimes;
    /**
     * Formatted messages, newest last, capped at 1000 entries by logEntry.
     */
    public static final CopyOnWriteArrayList<String> logLines;
    private static boolean enableThreadRestart;
    private static final int hangTimeoutSeconds = 30;

    static {
        logger = LogHelper.getLogger();
        awtEventThread = new AtomicReference<> ();
        lastEventTime = new AtomicLong();
        heartbeat = new AtomicLong();
        hangCount = new AtomicInteger();
        threadCounter = new AtomicInteger();
        restartTimes = new CopyOnWriteArrayList<> ();
        logLines = new CopyOnWriteArrayList<> ();
        // Thread restarting is switched on for a random half of the sessions
        enableThreadRestart = new Random().nextBoolean();
    }

    private static void logMessage(String message) {
        logEntry(message, null);
    }

    /**
     * Prefixes the message with a timestamp and the current thread name, as in "<time>
     * [AWT-EventQueue-0]: text". It is logged at error with the throwable, or at info without one.
     * The stored copy gets only the first element of TextUtils.splitThrowable, appended after ";
     * Error: ".
     */
    private static void logEntry(String message, @Nullable Throwable t) {
        StringBuilder b = new StringBuilder();
        b = b.append(TextUtils.formatTimestamp(System.currentTimeMillis()));
        Thread thread = Thread.currentThread();
        b = b.append(" [");
        b = b.append(thread.getName());
        b = b.append("]: ");
        b = b.append(message);
        message = b.toString();

        if (t != null) {
            logger.error(message, t);
            message = new StringBuilder().append(message).append("; Error: ").append(TextUtils.splitThrowable(t)[0]).toString();
        } else {
            logger.info(message);
        }

        logLines.add(message);

        // Removes the oldest entries from the front until at most 1000 remain; the loop keeps that
        // bound even when several threads have added lines at once.
        while (logLines.size() > 1000) {
            logLines.remove(0);
        }
    }

    /**
     * Does nothing off the dispatch thread, so calls from other threads leave the hang state
     * alone. On the first call, before is null, so the change is logged as "null -> thread".
     */
    public static void checkAwtThread() {

        if (EventQueue.isDispatchThread()) {
            lastEventTime.set(System.currentTimeMillis());

            Thread now = Thread.currentThread();
            Thread before = awtEventThread.getAndSet(now);

            if (before != now) {
                logMessage(new StringBuilder().append("AWT-Event-Thread changed: ").append(before).append(" -> ").append(now).toString());
            }

            if (hangCount.get() > 0) {
                hangCount.set(0);
                logMessage(new StringBuilder().append("AWT-Event-Thread unfrozen: ").append(now).toString());
            }
        }
    }

    public static void startHangDetector() {
        logMessage("Starting HangDetector...");
        // Each pass posts a probe, logs a heartbeat when due, and counts a hang when the last
        // probe is too old, then sleeps for one second.
        Thread hangDetectorThread = new Thread(() -> {

            logMessage("HangDetector started, enableThreadRestart: " + enableThreadRestart);
            while (true) {
                try {
                    // Posts without waiting; if the dispatch thread is blocked the probe stays
                    // queued and lastEventTime stops advancing.
                    EventQueue.invokeLater(DiagnosticLog::checkAwtThread);

                    long now = System.currentTimeMillis();
                    // Logs at most once every 60 seconds, which shows that the detector itself is
                    // still running.
                    if (heartbeat.get() < now - TimeUnit.SECONDS.toMillis(60)) {
                        heartbeat.set(now);
                        logMessage("HangDetector Heartbeat");
                    }

                    // lastEventTime starts at 0, so without this reset the first pass would count
                    // a hang at once; while no hang is pending, a stamp older than two minutes
                    // becomes a fresh 30s window.
                    if (hangCount.get() == 0) {
                        if (lastEventTime.get() < now - TimeUnit.MINUTES.toMillis(2)) {
                            lastEventTime.set(now);
                        }
                    }

                    if (lastEventTime.get() < now - TimeUnit.SECONDS.toMillis(hangTimeoutSeconds)) {
                        int hangs = hangCount.incrementAndGet();
                        // Unless fullVersion is set, a second consecutive hang exits with status 5
                        // before any branch below runs.
                        if (!ImageLoader.fullVersion && hangs > 1) {
                            System.exit(5);
                        }
                        // Only the first hang of a streak can restart. From the fifth hang on, the
                        // process is killed if AppletUtils.ready is false; any other case is only
                        // logged.
                        if (hangs == 1 && canRestartAwt()) {
                            logMessage(new StringBuilder().append("Detected hang in AWT-Event-Thread (").append(hangs).append(" x ").append(hangTimeoutSeconds).append("s): STARTING NEW THREAD.").toString());
                            if (restartAwtEventThread()) {
                                sendCrashStat("AWT-Thread restarted");
                            } else {
                                sendCrashStat("AWT-Thread restart failed");
                            }
                        } else if (hangs >= 5 && !AppletUtils.ready) {
                            logMessage(new StringBuilder().append("Detected hang in AWT-Event-Thread (").append(hangs).append(" x ").append(hangTimeoutSeconds).append("s): KILLING MELDEREN NOW.").toString());
                            killMelderen();
                        } else {
                            logMessage(new StringBuilder().append("Detected hang in AWT-Event-Thread (").append(hangs).append(" x ").append(hangTimeoutSeconds).append("s)").toString());
                        }
                        lastEventTime.set(now);
                    }

                } catch (Throwable t) {
                    // A throwable in one pass is logged and the loop goes on, so the detector
                    // keeps running.
                    logger.error(t);
                }


                try {
                    Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                } catch (InterruptedException e) {
                    logger.error(e);
                }
            }
        }, "HandDetector-Thread-" + threadCounter.incrementAndGet());

        // As a daemon, this endless loop does not keep the JVM alive.
        hangDetectorThread.setDaemon(true);
        hangDetectorThread.start();

        logMessage(new StringBuilder().append("HangDetector started: ").append(hangDetectorThread).toString());
    }

    // Allows a restart only if fewer than 5 restarts happened in the last 5 minutes
    private static boolean canRestartAwt() {
        final long now = System.currentTimeMillis();
        restartTimes.removeIf((time) -> time < now - TimeUnit.MINUTES.toMillis(5));
        return enableThreadRestart && restartTimes.size() < 5;
    }

    /**
     * Logs the message, then hands recording and flushing to AppletUtils.executeGeneral. The
     * caller blocks for up to 5 seconds on a latch that the task counts down at its end. If the
     * task throws before then, the latch is never released and the wait simply times out and logs.
     */
    private static void sendCrashStat(String message) {
        logMessage(message);
        CountDownLatch latch = new CountDownLatch(1);
        AppletUtils.executeGeneral(() -> {
            ImageLoader.instance.recordStat("crashDetection", message, 1);
            ImageLoader.instance.flushTask.run();
            latch.countDown();
        });
        try {
            if (!latch.await(5, TimeUnit.SECONDS)) {
                logMessage(new StringBuilder().append("Failed to send stat within 5s: ").append(message).toString());
            }
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * Uses the same bounded wait as sendCrashStat, but sends one statistic without a flush and
     * without logging the message first.
     */
    private static void sendStat(String message) {
        CountDownLatch latch = new CountDownLatch(1);
        AppletUtils.executeGeneral(() -> {
            ImageLoader.instance.sendStatistic(1, message);
            latch.countDown();
        });
        try {
            if (!latch.await(5, TimeUnit.SECONDS)) {
                logMessage(new StringBuilder().append("Failed to send stat within 5s: ").append(message).toString());
            }
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * Returns false without changes when no dispatch thread has been seen yet. Otherwise it
     * records the attempt in restartTimes, queues a follow-up check, pushes a new queue, stops the
     * old thread and returns whether it ended within 5 seconds.
     */
    private static boolean restartAwtEventThread() {
        Thread old = awtEventThread.get();
        if (old == null) {
            logMessage("Unknown awtEventThread");
            return false;
        }
        logMessage(new StringBuilder().append("restartAwtEventThread was triggered: ").append(old).toString());

        restartTimes.add(System.currentTimeMillis());
        // Each recorded restart appears on its own line, both prefixed and joined with "\n - ".
        logger.info(new StringBuilder().append("last-AWT-thread-restarts: ").append(restartTimes.size()).append(":").append(restartTimes.stream().map((time) -> new Date(time).toString()).collect(Collectors.joining("\n - ", "\n - ", ""))).toString());

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        EventQueue oldQueue = toolkit.getSystemEventQueue();

        EventQueue newQueue = new EventQueue();
        // When dispatched, this event waits up to 5s for the old thread to end and logs its state.
        // It then calls checkAwtThread so the new dispatch thread is recorded and the hang count
        // is cleared.
        newQueue.postEvent(new InvocationEvent("HangDetector", () -> {
            try {
                logMessage(new StringBuilder().append("Waiting for old thread to die (postEvent): ").append(old).toString());
                old.join(TimeUnit.SECONDS.toMillis(5));
                logMessage(new StringBuilder().append("Thread died?: ").append(old).append(", state: ").append(old.getState()).toString());
            } catch (InterruptedException ie) {
                logEntry(new StringBuilder().append("Thread join interrupted: ").append(old).append(", state: ").append(old.getState()).toString(), ie);
            }
            checkAwtThread();
        }));
        // Push a fresh queue onto the stuck system queue so a new dispatch thread takes over
        EventQueue switchQueue = new EventQueue();
        oldQueue.push(switchQueue);
        newQueue.push(switchQueue);

        logMessage(new StringBuilder().append("Killing stuck AWT-Event-Thread: ").append(old).toString());
        // After the stop request, the join below waits up to 5 seconds for the thread to end.
        old.stop();

        try {
            logMessage(new StringBuilder().append("Waiting for old AWT Thread to die (restartAwtEventThread): ").append(old).toString());
            old.join(TimeUnit.SECONDS.toMillis(5));
        } catch (InterruptedException e) {
            e.printStackTrace();
            logMessage(new StringBuilder().append("Thread join interrupted: ").append(old).append(", state: ").append(old.getState()).toString());
        }

        // A thread still alive after the join gives false, and the caller then reports a failed
        // restart.
        boolean killed = !old.isAlive();
        logMessage(new StringBuilder().append("Killed (").append(killed).append(") AWT-Event-Thread: ").append(old).append(", state: ").append(old.getState()).toString());
        logMessage(new StringBuilder().append("Current AWT-Event-Thread: ").append(awtEventThread).toString());

        logMessage("Active AWT-Event-Threads:");

        // Lists every live thread named with the "AWT-EventQueue-" prefix, sorted by name, so the
        // log shows which dispatch threads exist after the switch.
        Thread.getAllStackTraces().keySet().stream()
                .filter((Thread thread) -> {
                    return thread.getName().startsWith("AWT-EventQueue-");
                })
                .sorted((thread1, thread2) -> {
                    return thread1.getName().compareTo(thread2.getName());
                })
                .forEach((Thread thread) -> {
                    logMessage(new StringBuilder().append(" - ").append(thread.getName()).append(", alive: ").append(thread.isAlive()).toString());
                });

        return killed;
    }

    /**
     * Always writes a stack dump naming the hang count and the thread. When AppletUtils.ready is
     * true it stops there and does not exit. Otherwise it sends one crash stat and two keyed
     * statistics, each waiting up to 5 seconds, pauses, and exits with status 2.
     */
    private static void killMelderen() {
        logMessage("Hang detection triggered. Creating stack dump in logs folder ...");
        StringBuilder message = new StringBuilder();
        message.append("AWT-EventThread unresponsive for ").append(hangCount).append(" x ").append(hangTimeoutSeconds).append("s: ").append(awtEventThread);

        StackDumper.writeStackDump(message.toString());
        if (AppletUtils.ready) {
            logger.debug("restartProcess() aborted due to DEBUG mode.");
            return;
        }

        sendCrashStat("Killing MELDEREN");

        String key = new StringBuilder().append("meldeRen.hangDetection.").append(ImageLoader.instance.getHangDetectionKey()).toString();
        sendStat(key);

        key = new StringBuilder().append("meldeRen.hangDetectionFullVersion.").append(ImageLoader.instance.getFullVersionKey()).toString();
        sendStat(key);
        try {
            // 10 * 100 is a one-second pause before the exit.
            Thread.sleep(10 * 100);
        } catch (InterruptedException ex) {
        }

        System.exit(2);
    }
}
