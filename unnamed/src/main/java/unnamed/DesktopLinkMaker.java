/*
 * Builds Windows shortcut (.lnk) files on the user's Desktop with the mslinks ShellLink class;
 * each shortcut starts a javaw.exe found under the current working directory with a jar, a server,
 * a port and a nick, and optionally a channel. createDesktopLink hands off to createJarDesktopLink
 * with the nick as the link name, while createChannelDesktopLink names the link after nick and
 * channel and returns early when that file already exists. Both creators make names legal Windows
 * file names with sanitizeFileName and write through saveLink, which sets the relative path before
 * saving.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import mslinks.ShellLink;

public class DesktopLinkMaker {
   public boolean desktopLinkExists(String name) {
      try {
         // Checks for name plus .lnk in the Desktop folder under user.home; the name is not passed
         // through sanitizeFileName here, so it must already be in the form the link was saved
         // under.
         return new File(System.getProperty("user.home"), "Desktop" + File.separator + name + ".lnk").exists();
      } catch (ShellLinkException e) {
      }

      return false;
   }

   public boolean createDesktopLink(String nick, String extra, String server, int port, String channel) {
      try {
         // The nick doubles as the link's file name; extra and channel are passed on, but
         // createJarDesktopLink puts neither into the command line.
         return this.createJarDesktopLink(nick, nick, extra, server, port, channel);
      } catch (ShellLinkException e) {
      }

      return false;
   }

   public boolean createJarDesktopLink(String linkName, String nick, String extra, String server, int port, String channel) {
      // Declared outside the try so the error message can show it; the message shows null when the
      // failure comes before the path is built.
      String linkPath = null;

      try {
         // The absolute form of the empty path is the process's current working directory, the
         // base for the runtime, the icon and the link's working folder.
         String workDir = new File("").getAbsoluteFile().toString();
         String target = (new StringBuilder()).append(workDir).append(File.separator).append("CommonFiles/Java/bin/javaw.exe").toString();
         ShellLink link = ShellLink.createLink(target);
         // Arguments are joined with single spaces and only the nick is quoted, e.g. server
         // "host", port 2710 and nick "x" end in "host 2710 nick=\"x\"".
         link.setCMDArgs("-noverify -client -jar kjupdate.jar " + server + " " + port + " nick=\"" + nick + "\"");
         link.setIconLocation(workDir + File.separator + "knuddels.ico");
         link.setWorkingDir(workDir + File.separator);
         linkPath = new StringBuilder().append(System.getProperty("user.home")).append(File.separator).append("Desktop").append(File.separator).append(sanitizeFileName(linkName)).append(".lnk").toString();

         saveLink(link, target, linkPath);
         return true;
      } catch (Exception e) {
         PrintStream out = System.out;
         String message = (new StringBuilder()).append("Error creating desktop link [").append(linkPath).append("]").toString();
         out.println(message);
         e.printStackTrace();
         return false;
      }
   }

   public boolean createChannelDesktopLink(String nick, String extra, String server, int port, String channel) {
      // The link is named "<nick> in <channel>.lnk" with slashes dropped from the channel before
      // sanitizing, e.g. nick "ab" and channel "/lobby" give "ab in lobby.lnk".
      String linkPath = (new StringBuilder()).append(System.getProperty("user.home")).append(File.separator).append("Desktop").append(File.separator).append(sanitizeFileName(nick)).append(" in ").append(this.sanitizeFileName(channel.replace("/", ""))).append(".lnk").toString();
      // An existing link counts as success, so the command line of a link already on the Desktop
      // is not rewritten.
      if ((new File(linkPath)).exists()) {
         return true;
      } else {
         String workDir = new File("").getAbsoluteFile().toString();
         String target = (new StringBuilder()).append(workDir).append(File.separator).append("CommonFiles/Java/bin/javaw.exe").toString();
         ShellLink link = ShellLink.createLink(target);
         link.setCMDArgs("-noverify -client -jar kjupdate.jar " + server + " " + port + " nick=\"" + nick + "\" channel=\"" + channel + "\"");
         link.setIconLocation(workDir + File.separator + "knuddels.ico");
         link.setWorkingDir(workDir + File.separator);

         // Only IOException is caught here; other exceptions from building or saving the link
         // reach the caller.
         try {
            saveLink(link, target, linkPath);
            return true;
         } catch (IOException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * The path from the link's folder to the target is given to the link here, as mslinks works it
    * out only for targets it can resolve itself (Windows drive paths).
    */
   private static void saveLink(ShellLink link, String target, String linkPath) throws IOException {
      // The link's parent folder; relativize then gives a path from the Desktop to the target, and
      // it throws IllegalArgumentException when the two paths have different roots, which is not
      // caught here.
      java.nio.file.Path from = new File(linkPath).getAbsoluteFile().toPath().getParent();
      link.setRelativePath(from.relativize(new File(target).toPath()).toString());
      link.saveTo(linkPath);
   }

   // Replaces characters that are not allowed in Windows file names with '_'.
   private final String sanitizeFileName(String name) {
      if (name == null) {
         return null;
      } else {
         // Each listed character becomes '_', e.g. "a:b?c" gives "a_b_c".
         String[] forbidden = new String[]{"<", ">", "/", "*", "\"", "?", ":", "\\", "|"};

         for (String character : forbidden) {
            name = name.replace(character, "_");
         }

         return name;
      }
   }
}
