/*
 * Builds a text report of every JVM thread and saves it to a timestamped file under a logs
 * directory. writeStackDump collects report details from CrashDumpReporter and the thread dumps
 * into one in-memory buffer, then writes the whole text to disk in a single call. writeThreadDumps
 * queries the platform ThreadMXBean: it lists deadlocked threads first, with their held
 * synchronizers and monitors, then every live thread. writeThreadInfo and writeThreadHeader format
 * each thread. Any failure is printed and turned into a null result instead of being thrown.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StackDumper
{
    /**
     * Prefix shared by all formatting helpers, four spaces deep.
     */
    private static String indent = "    ";
    
    /**
     * Generates a stack dump and saves to disk.
     * @return The File object representing the dump file, or null if writing it failed.
     */
    public static @Nullable File writeStackDump(@Nonnull String title)
    {        
        // Catching Throwable means any failure, from report building to file I/O, ends with a null
        // return, so callers must check for null.
        try
        {
            // Hyphens in the time part keep the name usable on file systems that reject colons;
            // two dumps in the same second get the same name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date date = new Date();
            String datePart = formatter.format(date);
            
            // The relative "logs" directory resolves against the working directory; Files.write
            // does not create it, so a missing directory fails and yields null.
            File targetFile = new File("logs", "StackDump " + datePart + ".log");
            targetFile = targetFile.getAbsoluteFile();
    
            // Buffering everything first means the file is only opened once the full report
            // exists, so a failure while gathering leaves no partial file.
            StringWriter writer = new StringWriter();
            
            try
            {
                CrashDumpReporter.writeReportDetails(writer, System.currentTimeMillis(), title, false);
                writeThreadDumps(writer);
            }
            finally
            {
                // Closing a StringWriter has no effect, so toString below still returns the full
                // buffered text.
                writer.close();
            }
            
            Path targetPath = targetFile.toPath();
    
            // The whole report goes in as one element; Files.write adds a single line separator
            // after it.
            List<String> lines = Collections.singletonList(writer.toString());
            
            // TRUNCATE_EXISTING replaces an earlier dump written within the same second.
            Files.write(targetPath, lines, 
                        CrashDumpReporter.charset, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    
            System.out.println("Stackdump created: " + targetFile);
            return targetFile;
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        
        return null;
    }

    
    private static void writeThreadDumps(Writer writer) throws IOException
    {
        // The ThreadMXBean is passed down so header lines can also query CPU and user times.
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        // Print deadlock
        long []  dlmIds = threadMXBean.findDeadlockedThreads();
        // findDeadlockedThreads returns null when no threads are deadlocked, which skips this
        // section.
        if (dlmIds != null)
        {
            writer.write("\nDeadlock detected!");
            // Both true flags request locked monitors and synchronizers; without them the lock
            // arrays read below would be empty.
            ThreadInfo[] info = threadMXBean.getThreadInfo(dlmIds, true, true);
            writer.write("\nTHREAD LOCK INFO:\n");
            for (ThreadInfo ti : info)
            {
                writeThreadInfo(ti, threadMXBean, writer);
                LockInfo[] lockInfo = ti.getLockedSynchronizers();
                MonitorInfo[] monitorInfo = ti.getLockedMonitors();
                StackDumper.writeSynchronizers(lockInfo, writer);
                StackDumper.writeMonitors(monitorInfo, writer);
            }
        }

        // The full dump always follows, so deadlocked threads appear a second time here.
        writer.write("\nTHREAD DUMPS:\n");
        ThreadInfo[] allThreads = threadMXBean.dumpAllThreads(true, true);
        for (ThreadInfo ti : allThreads)
        {
            writeThreadInfo(ti, threadMXBean, writer);

        }
    }

    /**
     * Print a thread's header, stack trace and held monitors
     *
     * @param ti ThreadInfo
     * @param threadMXBean ThreadMXBean
     * @throws java.io.IOException Writer failure
     */
    private static void writeThreadInfo(ThreadInfo ti, ThreadMXBean threadMXBean, Writer writer) throws IOException
    {
        // print thread information
        StackDumper.writeThreadHeader(ti, threadMXBean, writer);
        // ThreadInfo.toString already includes a shortened stack; the complete stack follows with
        // lock markers.
        writer.write(indent + ti.toString() + "\n");

        // Print stack trace with locks
        StackTraceElement[] stacktrace = ti.getStackTrace();

        MonitorInfo[] monitors = ti.getLockedMonitors();
        // Each frame index is compared with every monitor's locked depth, so a monitor with depth
        // 0 is printed under the top frame.
        for (int i = 0; i < stacktrace.length; i++)
        {
            StackTraceElement ste = stacktrace[i];
            writer.append(indent + "at " + ste.toString() + "\n");
            for (MonitorInfo mi : monitors)
            {
                if (mi.getLockedStackDepth() == i)
                {
                    writer.append(indent + "  - locked " + mi + "\n");
                }
            }
        }
    }


    /**
     * Print thread information
     *
     * @param ti ThreadInfo
     * @param threadMXBean ThreadMXBean
     */
    private static void writeThreadHeader(ThreadInfo ti, ThreadMXBean threadMXBean, Writer writer) throws IOException
    {
        // Print thread information
        writer.append("\n");
        writer.append("\"" + ti.getThreadName() + "\"" + " Id=" + ti.getThreadId() + " in " + ti.getThreadState() + "\n");

        writer.write("    native=" + ti.isInNative() + ", suspended=" + ti.isSuspended() + ", block=" + ti.getBlockedCount() + ", wait=" + ti.getWaitedCount() + "\n");
        // CPU and user times are in nanoseconds and are divided down to milliseconds; an
        // unavailable time of -1 becomes 0 after integer division.
        writer.write("    lock=" + ti.getLockName() + " owned by " + ti.getLockOwnerName() + " (" + ti.getLockOwnerId() + "), cpu=" + threadMXBean.getThreadCpuTime(ti.getThreadId()) / 1000000L + ", user=" + threadMXBean.getThreadUserTime(ti.getThreadId()) / 1000000L + "\n");

        // Report on the various states a thread can be in.
        if (ti.getLockName() != null)
        {
            // The lock name here repeats the lock field of the line above, but only when the
            // thread is waiting on something.
            writer.append(" on lock=" + ti.getLockName() + "\n");
        }
        if (ti.isSuspended())
        {
            writer.append(" (suspended)\n");
        }
        if (ti.isInNative())
        {
            writer.append(" (running in native)\n");
        }
        if (ti.getLockOwnerName() != null)
        {
            // An owner name exists only when the thread is blocked on a lock that another thread
            // holds.
            writer.append(indent + " owned by " + ti.getLockOwnerName() + " Id=" + ti.getLockOwnerId() + "\n");
        }
    }

    private static void writeMonitors(MonitorInfo[] lockedMonitors, Writer writer) throws IOException
    {
        writer.append(indent + "Locked monitors: count = " + lockedMonitors.length + "\n");
        for (MonitorInfo mi : lockedMonitors)
        {
            writer.append(indent + "  - " + mi + " locked at \n");
            // A negative depth and a null frame mark a monitor with no matching stack frame.
            writer.append(indent + "      " + mi.getLockedStackDepth() + " " + mi.getLockedStackFrame() + "\n");
        }
    }

    private static void writeSynchronizers(LockInfo[] locks, Writer writer) throws IOException
    {
        writer.append(indent + "Locked synchronizers: count = " + locks.length + "\n");
        for (LockInfo li : locks)
        {
            writer.append(indent + "  - " + li + "\n");
        }
    }
}
