/*
 * Deletes files and directory trees recursively, and measures the total size and latest
 * modification time of a tree. forceDelete and deleteDirectory call each other through
 * cleanDirectory, which attempts every child and throws only after the loop, so one failing child
 * does not stop its siblings from being removed. Directories that isSymlink reports as links are
 * deleted without their contents being cleaned. The on-exit variants register paths with
 * deleteOnExit and add one shutdown hook per directory that runs deleteDirectory when the JVM
 * exits. deleteQuietly does the same immediate work but reports any failure only as false.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileDeleter {
   /**
    * Char code 92 is the backslash; isWindows compares the platform's separator with it.
    */
   private static final char backslash = 92;
   private static final char separatorChar = File.separatorChar;

   public static boolean deleteQuietly(File file) {
      if (file == null) {
         return false;
      } else {
         try {
            // Emptying first is needed because File.delete removes a directory only when it is
            // empty; errors while emptying are ignored and the final delete decides the result.
            if (file.isDirectory()) {
               cleanDirectory(file, false);
            }
         } catch (Exception cleanError) {
         }

         try {
            return file.delete();
         } catch (Exception deleteError) {
            return false;
         }
      }
   }

   public static void cleanDirectory(File directory, boolean verbose) throws IOException {
      if (!directory.exists()) {
         throw new IllegalArgumentException(directory + " does not exist");
      } else if (!directory.isDirectory()) {
         throw new IllegalArgumentException(directory + " is not a directory");
      } else {
         File[] files = directory.listFiles();
         if (files == null) {
            throw new IOException("Failed to list contents of: " + directory);
         } else {
            // Keeps only the latest failure, so earlier ones are lost, but every child is still
            // attempted.
            IOException exception = null;

            for (File child : files) {
               try {
                  forceDelete(child, verbose);
               } catch (IOException e) {
                  exception = e;
               }
            }

            if (null != exception) {
               throw exception;
            }
         }
      }
   }

   public static void deleteDirectory(File directory, boolean verbose) throws IOException {
      directory = directory.getAbsoluteFile();
      if (!directory.exists()) {
         return;
      } else {
         // When the directory is a link, only the link itself is deleted and the contents it
         // points to are left alone.
         if (!isSymlink(directory)) {
            cleanDirectory(directory, verbose);
         }

         if (directory.delete()) {
            if (verbose) {
               System.out.println("Directoy deleted: " + directory);
            }
         } else {
            throw new IOException("Unable to delete directory; " + directory);
         }
      }
   }

   /**
    * Sums the lengths of regular files recursively; a missing path, anything that is neither file
    * nor directory, or a directory that cannot be listed adds 0.
    */
   public static long sizeOf(File file) throws IOException {
      long size = 0L;
      if (file.isFile()) {
         size += file.length();
      } else if (file.isDirectory()) {
         File[] files;
         if ((files = file.listFiles()) != null) {
            for(int index = 0; index < files.length; ++index) {
               size += sizeOf(files[index]);
            }
         }
      }

      return size;
   }

   public static void forceDelete(File file, boolean verbose) throws IOException {
      file = file.getAbsoluteFile();
      if (file.isDirectory()) {
         deleteDirectory(file, verbose);
      } else {
         // Existence is read before delete, so a failed delete can tell a file that could not be
         // removed (IOException) from one that was missing (FileNotFoundException).
         boolean exists = file.exists();
         if (!file.delete()) {
            if (exists) {
               throw new IOException("Unable to delete file: " + file);
            } else {
               throw new FileNotFoundException("File does not exist: " + file);
            }
         } else {
            if (verbose) {
               System.out.println("File deleted: " + file);
            }

         }
      }
   }

   /**
    * Only marks paths for deletion at JVM exit and removes nothing now; unlike forceDelete, the
    * path is not made absolute.
    */
   public static void forceDeleteOnExit(File file, boolean verbose) throws IOException {
      if (file.isDirectory()) {
         deleteDirectoryOnExit(file, verbose);
      } else {
         file.deleteOnExit();
      }

   }

   private static void deleteDirectoryOnExit(final File directory, final boolean verbose) throws IOException {
      if (!directory.exists()) {
         return;
      } else {
         // deleteOnExit removes paths in the reverse order of registration, so this directory,
         // registered before its children, comes after them.
         directory.deleteOnExit();
         if (!isSymlink(directory)) {
            cleanDirectoryOnExit(directory, verbose);
         }

         // Each directory, nested ones too, adds its own hook; Java runs shutdown hooks
         // concurrently in no set order, and a failure here only prints a stack trace.
         Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                  FileDeleter.deleteDirectory(directory, verbose);
               } catch (IOException e) {
                  e.printStackTrace();
               }

            }
         }));
      }
   }

   private static void cleanDirectoryOnExit(File directory, boolean verbose) throws IOException {
      if (!directory.exists()) {
         throw new IllegalArgumentException(directory + " does not exist");
      } else if (!directory.isDirectory()) {
         throw new IllegalArgumentException(directory + " is not a directory");
      } else {
         File[] files = directory.listFiles();
         if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
         } else {
            IOException exception = null;

            for (File child : files) {
               try {
                  forceDeleteOnExit(child, verbose);
               } catch (IOException e) {
                  exception = e;
               }
            }

            if (null != exception) {
               throw exception;
            }
         }
      }
   }

   // A file counts as a symlink when its canonical path differs from its absolute path; never on Windows.
   public static boolean isSymlink(File file) throws IOException {
      if (file == null) {
         throw new NullPointerException("File must not be null");
      } else if (isWindows()) {
         return false;
      } else {
         File resolved = null;
         // A file with no parent is compared as it is; otherwise only the parent is made
         // canonical, so links in parent folders are ignored and only the last name element
         // decides.
         if (file.getParent() == null) {
            resolved = file;
         } else {
            File canonicalParent = file.getParentFile().getCanonicalFile();
            resolved = new File(canonicalParent, file.getName());
         }

         if (resolved.getCanonicalFile().equals(resolved.getAbsoluteFile())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public static boolean isWindows() {
      return separatorChar == backslash;
   }

   /**
    * Returns the newest time in the tree, e.g. a folder stamped 100 holding files stamped 50 and
    * 200 gives 200; a missing file gives 0, as File.lastModified does.
    */
   public static long lastModifiedOf(File file) {
      if (file.isDirectory()) {
         long lastModified = file.lastModified();
         File[] files;
         if ((files = file.listFiles()) != null) {
            for(int index = 0; index < files.length; ++index) {
               lastModified = Math.max(lastModified, lastModifiedOf(files[index]));
            }
         }

         return lastModified;
      } else {
         return file.lastModified();
      }
   }
}
