/*
 * Finds crash files (JVM error logs, stack-dump logs and GUID-named binary .dmp dumps) below a
 * scanned folder, reports those changed in the last 14 days, and hands older or already handled
 * files back in the caller's set. scanFiles accepts only folders under the working directory or
 * the crash report directory. collectCrashFiles walks the folder and splits files into recent and
 * collectable. processCrashFiles puts a telemetry header in front of each recent file through
 * writeReport and writeReportDetails, then sendCrashDump either uploads it or has markNotSent
 * rename it. The outcome is kept only in the sent_ and not_sent_ name prefixes, which later scans
 * read to decide what to collect.
 */
package unnamed;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

@NonnullByDefault
public final class CrashDumpReporter implements FileCollector {

  /**
   * Starts every report written here, and hasTelemetryHeader compares a file's first bytes with
   * it. A file that begins with a different text is treated as lacking a header and gets wrapped
   * again.
   */
  public static final String telemetryHeader = "Crash report telemetry:";
  /**
   * Used both for the header comparison and for reading text logs. ISO-8859-1 maps every byte to
   * one character, so reading a log never fails on malformed input.
   */
  public static final Charset charset = StandardCharsets.ISO_8859_1;

  /**
   * Canonical directory paths with a trailing separator, used as prefixes in scanFiles; the
   * separator keeps "/app" from matching "/app2/x". logsDirPath stays null when no crash report
   * directory is known.
   */
  private String workingDirPath, logsDirPath;

  public CrashDumpReporter() {
    try {
      workingDirPath = new File(".").getCanonicalPath() + File.separator;

      File logsDir = JxBrowserFactory.getCrashReportDir();
      if (logsDir != null) {
        logsDirPath = logsDir.getCanonicalPath() + File.separator;
      }
    } catch (IOException exc) {
      exc.printStackTrace();
    }
  }

  @Override
  public boolean isRecursive() {
    return true;  // yes, this is recursive
  }

  @Override
  public void scanFiles(File file, Set<File> files) {
    try {
      // The TreeSet orders files by path, so recent crashes are handled in path order.
      Set<File> recentFiles = new TreeSet<>();

      // Only crash files in the working dir or the crash report dir are handled
      String canonicalPath = file.getCanonicalPath();
      if (canonicalPath.startsWith(workingDirPath) || (logsDirPath != null && canonicalPath.startsWith(logsDirPath))) {
        collectCrashFiles(file, files, recentFiles);

        if (!recentFiles.isEmpty()) {
          processCrashFiles(recentFiles);
        }
      }
    } catch (Exception exc) {
      // Any failure, including one during reporting, is only printed, so the caller's scan goes
      // on.
      exc.printStackTrace();
    }
  }

  private final void collectCrashFiles(File file, Set<File> files, Set<File> recentFiles) {
    try {
      String filename = file.getName();

      if (file.isDirectory()) {
        // listFiles returns null when a folder can't be read, and that folder is then skipped.
        File[] childFiles = file.listFiles();
        if (childFiles != null) {
          for (File childFile : childFiles) {
            if (childFile != null) {
              collectCrashFiles(childFile, files, recentFiles);
            }
          }
        }
      } else
      if (file.isFile()) {
        // JVM crash logs
        if ((filename.startsWith("hs_err_pid") && filename.endsWith(".log"))
        // stack dump logs
        || (filename.startsWith("StackDump ") && filename.endsWith(".log"))
        // binary crash-dumps with a GUID-like file name
        || filename.matches("........-....-....-....-............\\.dmp")) {
          // Recent crash files get reported, older ones are collected
          if (file.lastModified() > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)) {
            // Files changed within the last 14 days (1,209,600,000 ms) are reported; older ones go
            // straight to the caller's set. In the .dmp pattern each dot matches any character, so
            // only the 8-4-4-4-12 layout of hyphens is checked.
            recentFiles.add(file);
          } else {
            files.add(file);
          }
        } else
        // sent crash-logs
        if ((filename.startsWith("sent_") && filename.endsWith(".log"))
        // sent crash-dumps
        || (filename.startsWith("sent_") && filename.endsWith(".dmp"))) {
          // Files already sent are collected whatever their age.
          files.add(file);
        } else
        // not sent crash-logs
        if ((filename.startsWith("not_sent_") && filename.endsWith(".log"))
        // not sent crash-dumps
        || (filename.startsWith("not_sent_") && filename.endsWith(".dmp"))) {
          // Collect a not sent report only after 12 weeks
          if (file.lastModified() < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3 * 28)) {
            // Unsent reports are collected only once older than 84 days; younger ones are left
            // untouched.
            files.add(file);
          }
        }
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  private final void processCrashFiles(Set<File> files) {
    try {
      if (!files.isEmpty()) {
        for (File file : files) {
          if (file != null && file.isFile()) {
            file = file.getAbsoluteFile();

            long logTime = file.lastModified();  // the crash time...

            String filename = file.getName();

            // flag set for binary crash dumps (.dmp file)
            boolean isWindowsDump = filename.endsWith(".dmp");

            // Only text logs are moved. "logs" is relative to the working directory, and if the
            // rename fails, reporting goes on with the file where it was.
            if (!isWindowsDump) {
              // move the crash-file into the "logs" folder if not already there
              File parentFolder = file.getParentFile();
              if (parentFolder != null && !"logs".equals(parentFolder.getName())) {
                File newFile = new File("logs", file.getName());
                if (file.renameTo(newFile)) {
                  System.out.println("Moved file: " + file + " to: " + newFile);
                  file = newFile;
                } else {
                  System.out.println("FAILED to move file: " + file + " to: " + newFile);
                }
              }
            }

            // set when a copy with telemetry-header was written, so the original file gets deleted
            boolean abandon = false;
            try {
              String crashReason = isWindowsDump ? "JX Crash" : "JVM Crash";

              File reportFile = file;
              // A file that already starts with the header is sent as it is and is not deleted
              // afterwards.
              if (!hasTelemetryHeader(file)) {
                // write a copy of the file with the telemetry-header in front
                reportFile = new File(file.getParentFile(), "with_header_" + file.getName());
                // For a .dmp the copy flag is true, so the raw bytes follow the header; for a log,
                // the lines are anonymized. The finally block deletes the original even if sending
                // throws.
                writeReport(file, reportFile, isWindowsDump, false, logTime, crashReason, isWindowsDump);
                abandon = true;
              }

              // A .dmp is passed with true, which never uploads: the file is renamed to not_sent_
              // and false comes back, so every dump leads to the header-only report below.
              boolean isSent = sendCrashDump(reportFile, isWindowsDump);

              if (!isSent) {
                // send metadata only
                File headerFile = new File(file.getParentFile(), "header_only_" + file.getName());
                // Built from the original file, which still exists because deletion waits for the
                // finally block. It is sent as text, so it can still be rejected as too big.
                writeReport(file, headerFile, false, true, logTime, crashReason, isWindowsDump);
                sendCrashDump(headerFile, false);
              }
            } finally {
              if (abandon) {
                file.delete();
              }
            }
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Reads only as many bytes as the header has; a shorter file returns false. The header is plain
   * ASCII, so the UTF-8 written by writeReport matches the ISO-8859-1 bytes compared here.
   */
  private final boolean hasTelemetryHeader(File file) throws IOException {
    byte[] headerBytes = telemetryHeader.getBytes(charset);
    if (file.isFile() && file.length() >= headerBytes.length) {
      try (RandomAccessFile rndFile = new RandomAccessFile(file, "r")) {
        byte[] bytes = new byte[headerBytes.length];
        rndFile.readFully(bytes);

        return Arrays.equals(bytes, headerBytes);
      }
    }

    return false;
  }

  /**
   * Never overwrites: if the target already exists it is kept and sent unchanged.
   */
  private final void writeReport(File file, File headerFile, boolean copy, boolean metaOnly, long logTime, String crashReason, boolean isUncaughtException) throws IOException {
    if (headerFile.isFile()) {
      return;
    }

    try (OutputStream fos = new FileOutputStream(headerFile)) {
      try (OutputStream bos = new BufferedOutputStream(fos)) {
        try (Writer pw = new OutputStreamWriter(bos, StandardCharsets.UTF_8)) {
          // write telemetry data
          writeReportDetails(pw, logTime, crashReason, isUncaughtException);
          // The flush pushes the header through the writer before the raw bytes are copied into
          // bos beneath it, so the header comes first.
          pw.flush();
          
          if (metaOnly) {
            pw.write("METADATA ONLY");
            pw.write("\nfile: " + anonymizeUserName(file.getAbsolutePath()));
            pw.write("\nsize: " + TextUtils.formatFileSize(file.length()));
            pw.write("\ntime: " + new Date(logTime));
          } else
          if (copy) {
            Files.copy(file.toPath(), bos);
          } else {
            // Lines are decoded as ISO-8859-1 and written as UTF-8, so each non-ASCII byte becomes
            // a two-byte sequence; line endings become '\n'.
            try (Stream<String> lines = Files.lines(file.toPath(), charset)) {
              lines
              .map(CrashDumpReporter::anonymizeUserName)
              .forEachOrdered(line -> {
                try {
                  pw.write(line);
                  pw.write('\n');
                } catch (IOException exc) {
                  // The lambda can't throw the checked IOException, so it is wrapped and leaves
                  // writeReport unchecked.
                  throw AppletUtils.asRuntimeException(exc);
                }
              });
            }
          }
        }
      }
    }
  }

  // Writes the telemetry header of a crash report.
  public static void writeReportDetails(Writer pw, long logTime, String crashReason, boolean isUncaughtException) throws IOException {
    // The session block below is written only when AppContext2.instance is set; the hang log,
    // memory and system properties are always written.
    pw.write(telemetryHeader);

    // open-time and nickname (if available) etc.
    if (AppContext2.instance != null) {
      long startTime = AppContext2.startTime;

      // stop-time (or 0, if no exit-time was set yet)
      long stopTime = AppContext2.stopTime;

      pw.write("\ncrash-reason: " + (crashReason));

      pw.write("\nnick: " + AppContext2.instance.getNickname());
      pw.write("\nversion: " + AppContext2.instance.getVersion());
      pw.write("\nstart-time: " + new Date(startTime));
      pw.write("\ncrash-time: " + new Date(logTime) + " ("
          + TextUtils.formatDurationCompact(logTime - startTime, true, false, true) + ")");
      pw.write("\nstop-time: " + (stopTime == 0L ? "-" : (new Date(stopTime) + " ("
          + TextUtils.formatDurationCompact(stopTime - startTime, true, false, true) + ")")));

      // include JX telemetry only for crashes after the start-time
      if (isUncaughtException && logTime > startTime) {
        List<String> diagnostics = BrowserDiagnostics.getLogEntries();
        pw.write("\njx-telemetry: " + diagnostics.size());
        pw.write(diagnostics.stream().collect(Collectors.joining("\n - ", "\n - ", "")));
      }

      // include any restart-time of AWT event-dispatch-thread (EDT).
      pw.write("\nlast-AWT-thread-restarts: " + AwtHangDetector.restartTimes.size());
      if (!AwtHangDetector.restartTimes.isEmpty()) {
        pw.write(AwtHangDetector.restartTimes.stream().map(l -> new Date(l.longValue()).toString()).collect(Collectors.joining("\n - ", "\n - ", "")));
      }

      pw.write("\ntime-lapse-events: ");
      if (TimeSkipDetector.reports.isEmpty()) {
        pw.write("none");
      } else {
        pw.write(TimeSkipDetector.reports.stream().collect(Collectors.joining("\n - ", "\n - ", "")));
      }

      // '#' separators become line breaks before the markup conversion, and the result is
      // anonymized.
      pw.write("\nbrowser: " + anonymizeUserName(TextUtils.convertMarkup(AppContext2.instance.getBrowserInfo(true).replace("#", "\n"), false, 0)));
    }

    pw.write("\n");

    pw.write("\nHangDetector log: " + AwtHangDetector.logLines.size());
    AwtHangDetector.logLines.forEach(l -> {
      try {
        pw.write("\n  - " + l);
      } catch (IOException exc) {
        exc.printStackTrace();
      }
    });
    pw.write("\n");

    pw.write("\nMemory infos:");
    Runtime rt = Runtime.getRuntime();
    pw.write("\njvm-memory-free: " + TextUtils.formatFileSize(rt.freeMemory()));
    // Used memory is derived, e.g. total 512 MB minus free 200 MB gives 312 MB.
    pw.write("\njvm-memory-used: " + TextUtils.formatFileSize(rt.totalMemory() - rt.freeMemory()));
    pw.write("\njvm-memory-total: " + TextUtils.formatFileSize(rt.totalMemory()));
    pw.write("\njvm-memory-max: " + TextUtils.formatFileSize(rt.maxMemory()));
    writeSystemMemory(pw);
    pw.write("\n");

    // write all system-properties
    pw.write("\nSystem properties:");
    // The raw line separator would itself break the one-property-per-line layout.
    String[] remove = {
      "line.separator"
    };
    List<String> removeList = Arrays.asList(remove);
    for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
      if (!removeList.contains(entry.getKey())) {
        pw.write("\n" + entry.getKey() + ": " + anonymizeUserName(String.valueOf(entry.getValue())));
      }
    }

    pw.write("\n\n--------------------\n");
  }

  private static void writeSystemMemory(Writer pw) throws IOException {
    try {
      // The cast needs the com.sun bean; Throwable is caught so the report still ends with an
      // error line on JVMs without it.
      OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      pw.write("\nsystem-memory-free: " + TextUtils.formatFileSize(osBean.getFreePhysicalMemorySize()));
      pw.write("\nsystem-memory-total: " + TextUtils.formatFileSize(osBean.getTotalPhysicalMemorySize()));
    } catch (Throwable t) {
      pw.write("\nsystem-memory: error: " + t.getMessage());
    }
  }

  // Remove the operating system user name from the given string.
  private static String anonymizeUserName(String str) {
    // Whole words only: with user.name "bob", "/home/bob/x" becomes "/home/<USERNAME>/x" but
    // "bobby" stays.
    return str.replaceAll("\\b" + Pattern.quote(System.getProperty("user.name", "USERNAME")) + "\\b", "<USERNAME>");
  }

  /**
   * Returns true only after a successful upload, which also renames the file to sent_; every other
   * outcome leaves false.
   */
  private static boolean sendCrashDump(File file, boolean isUncaughtException) {
    // binary files are just renamed as not sent
    if (isUncaughtException) {
      markNotSent(file, "binary file");
      return false;
    } else {
      boolean isSent = false;
      try {
        // convert crash-dump into a gzip+base64 encoded string
        String gzip64Str = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (OutputStream os = new GZIPOutputStream(baos)) {
          Files.copy(file.toPath(), os);
        }
        gzip64Str = Base64.getEncoder().encodeToString(baos.toByteArray());
        // Base64 yields 4 characters per 3 bytes, so gzip output above 45,000 bytes is rejected.
        if (gzip64Str.length() > 60000) {
          markNotSent(file, "too big: " + gzip64Str.length() + " chars gzip+base64");
          return false;
        }

        System.out.println("Sending crash-dump: " + file + " (" + TextUtils.formatFileSize(file.length()) + ", " + gzip64Str.length() + " chars gzip+base64)");

        // send it as a slash command
        ConfigNode eventNode = AppContext2.instance.protocol.createNode("NON_CHANNEL_SLASH_COMMAND");
        eventNode.put("TEXT", "/store-auto-stack-dump GZIP:" + gzip64Str);
        isSent = AppContext2.instance.send(eventNode);

        if (!isSent) {
          System.err.println("FAILED to send crash-dump: " + file);
        }
      } catch (Exception exc) {
        System.err.println("ERROR sending crash-dump: " + file);
        exc.printStackTrace();
      }

      // rename the crash-dump once it was sent successfully
      if (isSent) {
        file.renameTo(new File(file.getParent(), "sent_" + file.getName()));
      }

      return isSent;
    }
  }

  // Reports a crash-dump as "not sent" and renames that crash-log/dump file.
  private static void markNotSent(File file, String abandonReason) {
    // The size is read before the rename, since the old path no longer exists afterwards.
    long fileSize = file.length();
    File notSentFile = new File(file.getParent(), "not_sent_" + file.getName());
    file.renameTo(notSentFile);

    System.out.println("Crash-dump not sent: " + notSentFile + " (" + TextUtils.formatFileSize(fileSize) + ", " + abandonReason + ")");
  }

}
