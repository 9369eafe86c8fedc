/*
 * Deletes leftover temp, log, cache and crash files by letting a set of FileCollector cleaners
 * pick entries from a few known directories, then deleting what they picked and reporting the
 * freed megabytes as metrics. The shared INSTANCE runs a non-recursive pass through run() and,
 * after the first JOIN_GROUP property change, schedules one recursive pass 15 seconds later.
 * resetIfNeeded empties the directory above JxBrowserFactory.getInstallDir() once, guarded by a
 * reset.txt marker that records when it ran. Failures inside a pass are logged and counted rather
 * than thrown.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Contract;

import melderen.logging.LogHelper;

public class JxTempCleaner implements Runnable
{
  private static final Logger log;
  private SimpleDateFormat dateFormat;
  public static final JxTempCleaner INSTANCE;
  /**
   * Cleaners consulted for every directory entry; as a HashSet it keeps equal collectors once, and
   * the order they are asked in is not defined.
   */
  private Set<FileCollector> cleaners;
  
  /**
   * log is assigned before INSTANCE is built, so it is set by the time the instance starts
   * logging.
   */
  static
  {
    log = LogHelper.getLogger();
    INSTANCE = new JxTempCleaner(false);
  }
  
  /**
   * resetTask true builds a throwaway instance holding only a cache cleaner and registering no
   * listener, so resetIfNeeded can reuse the scan-and-delete loop without adding a second
   * JOIN_GROUP hook; false builds the shared INSTANCE.
   */
  private JxTempCleaner(boolean resetTask)
  {
    this.dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    this.cleaners = new HashSet();
    if (resetTask)
    {
      addCleaner(new JxBrowserCacheCleaner(true));
    }
    else
    {
      addCleaner(new JxBrowserLogCleaner());
      addCleaner(new TempFileCollector());
      addCleaner(new JxBrowserCacheCleaner(false));
      addCleaner(new CrashDumpReporter());
      AppContext2.propertySupport.addPropertyChangeListener("JOIN_GROUP", new PropertyChangeListener()
      {
        // Guards the schedule so that two events arriving before the listener is dropped still
        // start just one delayed pass.
        private AtomicBoolean scheduled = new AtomicBoolean();
        
        public void propertyChange(PropertyChangeEvent evt)
        {
          AppContext2.propertySupport.removeListenerAndProxies(this);
          if (this.scheduled.compareAndSet(false, true)) {
            // Runs 15000 ms after the first JOIN_GROUP change with recursive=true, so only
            // cleaners whose isRecursive() is true take part, and the two-day age check applies.
            AppletUtils.scheduleDelayed(15000L, () -> {
              try
              {
                JxTempCleaner.this.cleanTempFiles(true, false);
              }
              catch (ValueException2 e) {}
            });
          }
        }
      });
    }
  }
  
  public void addCleaner(FileCollector fileCollector)
  {
    try
    {
      this.cleaners.add(fileCollector);
    }
    catch (ValueException2 e) {}
  }
  
  @Nullable
  private static File getInstallDir()
  {
    try
    {
      File file = JxBrowserFactory.getInstallDir();
      // Returns the parent of the factory's install dir, the directory that resetIfNeeded empties
      // and that holds reset.txt; null when the factory gives none.
      return file == null ? null : file.getParentFile();
    }
    catch (ValueException2 e) {}
    return null;
  }
  
  @Nullable
  @Contract("null -> null; !null -> new")
  private static File resolveResetFile(File dataDir)
  {
    return dataDir == null ? null : new File(dataDir, "reset.txt");
  }
  
  @Nullable
  public static File getResetFile()
  {
    try
    {
      return resolveResetFile(getInstallDir());
    }
    catch (ValueException2 e) {}
    return null;
  }
  
  public static long getResetTimeMillis()
  {
    try
    {
      // A missing file, unreadable text or a value not matching yyyy-MM-dd HH:mm:ss.SSS all yield
      // 0, so callers cannot tell a never-run reset from an unparsable marker.
      String resetTime = readResetTimestamp();
      if (resetTime == null) {
        return 0L;
      }
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      return formatter.parse(resetTime).getTime();
    }
    catch (Exception exc) {}
    return 0L;
  }
  
  @Nullable
  public static String readResetTimestamp()
  {
    try
    {
      File resetFile = getResetFile();
      if ((resetFile == null) || (!resetFile.isFile())) {
        return null;
      }
      List<String> lines = Files.readAllLines(resetFile.toPath());
      // Only the first line is read; an empty file makes get(0) throw, which is logged and gives
      // null.
      return lines.get(0);
    }
    catch (Exception exc)
    {
      log.error(exc);
    }
    return null;
  }
  
  public void resetIfNeeded()
  {
    try
    {
      // Runs at most one full reset per marker: cleans temp files with the age check off, empties
      // the install parent, then writes reset.txt with the current time so later calls return
      // early.
      log.info("Checking for needed JX browser reset...");
      File installDir = getInstallDir();
      if (installDir == null)
      {
        log.info("JX browser reset not possible: could not find JX install dir (1).");
        return;
      }
      File resetFile = resolveResetFile(installDir);
      // the reset marker file means the reset already ran once
      if (resetFile.isFile())
      {
        log.info("JX browser reset was already done: " + readResetTimestamp());
        return;
      }
      try
      {
        // reset=true deletes files newer than two days too; a failure here is logged and does not
        // stop the wipe below.
        new JxTempCleaner(true).cleanTempFiles(false, true);
      }
      catch (Exception exc)
      {
        log.error(exc);
      }
      if (installDir.isDirectory())
      {
        long size = FileDeleter.sizeOf(installDir);
        log.info("Performing complete JX browser reset: " + installDir + " (" + TextUtils.formatFileSize(size) + ")");
        
        AppContext2 ac = AppContext2.defaultContext;
        // Bytes are truncated to whole MiB, e.g. 5,767,168 bytes reports 5 and anything under
        // 1,048,576 reports 0.
        int metricValue = (int)(size / 1024L / 1024L);
        String metricOs = "[" + System.getProperty("os.name", "unknown") + "]";
        ac.reportMetric("TempFolderCleaner", "resetAppDataDeletedMB." + metricOs + "~", metricValue);
        ac.reportMetric("TempFolderCleaner", "resetAppDataDeletedMB.total~", metricValue);
        
        // listFiles gives null if the directory cannot be read; then nothing is deleted but the
        // marker is still written.
        File[] children = installDir.listFiles();
        if (children != null) {
          for (File child : children) {
            FileDeleter.forceDelete(child, true);
          }
        }
      }
      else
      {
        // Creates the directory so the marker file below can be written into it.
        installDir.mkdirs();
      }
      Path resetPath = resetFile.toPath();
      List<String> lines = Arrays.asList(new String[] { TextUtils.formatTimestamp(System.currentTimeMillis()) });
      // Writing the marker last means a wipe interrupted by an exception leaves no marker and is
      // tried again on the next call.
      Files.write(resetPath, lines, new OpenOption[] { StandardOpenOption.CREATE });
    }
    catch (Throwable exc)
    {
      log.error(exc);
    }
  }
  
  @ParametersAreNonnullByDefault
  private final void scanDirectory(@Nullable File dir, Set<File> result, boolean completedGroup)
  {
    // Null or non-directory inputs are skipped, so callers can pass factory dirs that may be null.
    if ((dir == null) || (!dir.isDirectory())) {
      return;
    }
    File absDir = dir.getAbsoluteFile();
    log.info("Checking dir: " + absDir);
    
    // the filter only hands each entry to the matching cleaners and never accepts anything
    absDir.listFiles(f -> {
      if (f != null) {
        this.cleaners.stream().filter(cleaner -> {
          try
          {
            // completedGroup picks the cleaner group: true keeps only recursive cleaners, false
            // only the others; a cleaner whose check fails with ValueException2 is left out.
            return cleaner.isRecursive() == completedGroup;
          }
          catch (ValueException2 e) {}
          return false;
        }).forEachOrdered(cleaner -> {
          try
          {
            // Each matching cleaner adds whatever it selects for f to result; the set drops files
            // reported by several cleaners or directories.
            cleaner.scanFiles(f, result);
          }
          catch (ValueException2 e) {}
        });
      }
      return false;
    });
  }
  
  public void run()
  {
    try
    {
      // Plain scheduled pass: non-recursive cleaners, with the two-day age check.
      cleanTempFiles(false, false);
    }
    catch (ValueException2 e) {}
  }
  
  public void cleanTempFiles(boolean recursive, boolean reset)
  {
    log.info("START");
    try
    {
      // Insertion order makes deletion follow scan order, and a file found twice is handled once.
      Set<File> toDelete = new LinkedHashSet();
      
      scanDirectory(new File("."), toDelete, recursive);
      scanDirectory(new File(System.getProperty("java.io.tmpdir")), toDelete, recursive);
      
      File crashReportDir = JxBrowserFactory.getCrashReportDir();
      scanDirectory(crashReportDir, toDelete, recursive);
      
      File dataDir = JxBrowserFactory.getDataDir();
      scanDirectory(dataDir, toDelete, recursive);
      
      // Also scans the install dir's parent, the same directory resetIfNeeded wipes.
      File dataParent = JxBrowserFactory.getInstallDir();
      if (dataParent != null)
      {
        File installParent = dataParent.getParentFile();
        scanDirectory(installParent, toDelete, recursive);
      }
      int totalErrors = 0;
      int totalDeleted = 0;
      int skipped = 0;
      long totalSkippedSize = 0L;
      long totalSize = 0L;
      for (File file : toDelete) {
        // Entries already gone, for example removed along with a parent deleted earlier, are
        // skipped without being counted.
        if (file.exists())
        {
          String info = file.toString();
          try
          {
            long size = FileDeleter.sizeOf(file);
            info = file + " (" + TextUtils.formatFileSize(size) + ")";
            if (!reset)
            {
              long lastModified = FileDeleter.lastModifiedOf(file);
              // Outside a reset, files modified in the last two days are kept: with now =
              // 1,000,000,000,000 ms the cutoff is 999,827,200,000, and anything newer counts as
              // skipped.
              if (lastModified > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2L))
              {
                skipped++;
                totalSkippedSize += size;
              }
              else
              {
                totalSize += size;
                FileDeleter.forceDelete(file, true);
                if (file.exists())
                {
                  // Subtracts what survived so totalSize counts only freed bytes: a 10 MiB dir
                  // with 3 MiB left adds 7 MiB and one error.
                  totalSize -= FileDeleter.sizeOf(file);
                  totalErrors++;
                  log.error("Error deleting file: " + info + ", error: still exists");
                }
                else
                {
                  totalDeleted++;
                  log.info("Temp file deleted: " + info);
                }
              }
            }
            else
            {
              totalSize += size;
              FileDeleter.forceDelete(file, true);
              if (file.exists())
              {
                totalSize -= FileDeleter.sizeOf(file);
                totalErrors++;
                log.error("Error deleting file: " + info + ", error: still exists");
              }
              else
              {
                totalDeleted++;
                log.info("Temp file deleted: " + info);
              }
            }
          }
          catch (Exception e)
          {
            // A failure while sizing or deleting counts as an error; the loop goes on with the
            // next file.
            totalErrors++;
            log.error("Error deleting file: " + info, e);
          }
        }
      }
      log.info("Temp files cleaned total: matched: " + toDelete.size() + ", too new: " + skipped + " (" + TextUtils.formatFileSize(totalSkippedSize) + "), cleaned: " + totalDeleted + " (" + TextUtils.formatFileSize(totalSize) + "), errors: " + totalErrors);
      
      AppContext2 ac = AppContext2.defaultContext;
      int metricValue = (int)(totalSize / 1024L / 1024L);
      String metricOs = "[" + System.getProperty("os.name", "unknown") + "]";
      // Reset and normal passes report under separate metric names, each once per OS and once as a
      // total.
      if (reset)
      {
        ac.reportMetric("TempFolderCleaner", "resetTempFilesMB." + metricOs + "~", metricValue);
        ac.reportMetric("TempFolderCleaner", "resetTempFilesMB.total~", metricValue);
      }
      else
      {
        ac.reportMetric("TempFolderCleaner", "cleanedTempFilesMB." + metricOs + "~", metricValue);
        ac.reportMetric("TempFolderCleaner", "cleanedTempFilesMB.total~", metricValue);
      }
      // Runs the context's flush task right after the two metrics are reported.
      ac.flushTask.run();
    }
    catch (Exception e)
    {
      log.error(e);
    }
    log.info("DONE");
  }
}
