/*
 * Builds one hardware fingerprint string from a hash of the network interface hardware addresses
 * plus hashes of the BIOS serial, product UUID and disk serial read through Windows WMI commands.
 * Each source is hashed with SHA-512, encoded by RadixCodec.SHUFFLED_M and tagged with a letter.
 * The tagged values are then joined in a fixed order and hashed once more under tag "S". The
 * network part is computed once and cached in a static FutureTask, while the command-based parts
 * start fresh processes on every call. Failures are absorbed, so a failing source is simply left
 * out.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.NetPermission;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class HardwareFingerprint {
   /**
    * Shared by all callers and set on the first call to cachedSystemInfo, never reset, so network
    * ids are gathered once per class load.
    */
   private static volatile FutureTask<ArrayList<String>> hardwareIdFuture;

   /**
    * Returns an empty list, or a list with a single tagged hash computed from the collected
    * hardware identifiers.
    */
   public static ArrayList<String> hardwareFingerprint(AppContext2 app) {
      ArrayList<String> hardwareIds = new ArrayList<>();
      // On Mac, or when the app has hardware ids disabled, no command runs and the caller gets an
      // empty list.
      if (AppletUtils.isMac || !app.hardwareEnabled) {
         return hardwareIds;
      }

      // Sources are appended in the order M, B, P, D, so the same machine reproduces the same
      // final hash only while this order and every tag stay unchanged.
      hardwareIds.addAll(cachedSystemInfo());

      String biosSn = biosSerial();
      if (biosSn != null) {
         hardwareIds.add(biosSn);
      }

      String motherboardUuid = motherboardUuid();
      if (motherboardUuid != null) {
         hardwareIds.add(motherboardUuid);
      }

      String diskSn = diskDriveSerial();
      if (diskSn != null) {
         hardwareIds.add(diskSn);
      }

      // if any identifier was found, concatenate them and replace them by a single hash
      if (!hardwareIds.isEmpty()) {
         StringBuilder fingerprint = new StringBuilder();
         for (String hwid : hardwareIds) {
            fingerprint.append(hwid);
         }

         // The list is replaced, so callers see at most one element, tagged "S".
         hardwareIds = new ArrayList<>();
         hardwareIds.add(hashWithTag(fingerprint.toString(), "S"));
      }
      return hardwareIds;
   }

   /**
    * Collects the network identifiers once and caches them; waits at most ten seconds for the
    * result.
    */
   public static ArrayList<String> cachedSystemInfo() {
      // The task runs on the calling thread, so the first caller's get returns at once; the
      // ten-second timeout only matters when another thread created the task and has not finished
      // running it.
      if (hardwareIdFuture == null) {
         hardwareIdFuture = new FutureTask<ArrayList<String>>(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
               try {
                  return collectNetworkIds();
               } catch (PlacementErrorH e) {
                  return null;
               }
            }
         });
         hardwareIdFuture.run();
      }

      try {
         return (ArrayList<String>) hardwareIdFuture.get(10, TimeUnit.SECONDS);
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Reached when get times out, is interrupted or the task threw; the empty list means no
      // network part.
      return new ArrayList<String>();
   }

   private static ArrayList<String> collectMacAddresses() {
      ArrayList<String> hardwareIds = new ArrayList<String>();
      try {
         // If a security manager denies getNetworkInformation, the exception is caught below and
         // the list stays empty.
         SecurityManager sm = System.getSecurityManager();
         if (sm != null) {
            sm.checkPermission(new NetPermission("getNetworkInformation"));
         }

         // Compute summed hardware id from all MAC Address
         StringBuilder macAddress = new StringBuilder();

         Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
         while (interfaces.hasMoreElements()) {
            NetworkInterface network = interfaces.nextElement();
            // skip loopback, point-to-point and virtual interfaces
            if (!network.isLoopback() && !network.isPointToPoint() && !network.isVirtual()) {
               byte[] hardwareAddress = network.getHardwareAddress();
               if (hardwareAddress != null) {
                  // Addresses of the remaining interfaces are joined in enumeration order, so two
                  // adapters give one string of both encodings, hashed once under tag "M".
                  macAddress.append(RadixCodec.SHUFFLED_M.encodeBytes(hardwareAddress));
               }
            }
         }
         if (macAddress.length() > 0) {
            hardwareIds.add(hashWithTag(macAddress.toString(), "M"));
         }
      } catch (Throwable e) {
      }
      return hardwareIds;
   }

   public static String biosSerial() {
      try {
         StringBuilder serial = new StringBuilder();
         try {
            // The script asks WMI for IdentifyingNumber of Win32_ComputerSystemProduct and echoes
            // each value; cscript //NoLogo keeps the banner out of the captured output.
            File file = File.createTempFile("testComp", ".vbs");
            // Deleted once the process has had its second to run it, and again on exit, in case
            // the first delete fails.
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);

            String vbs = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
                  + "Set colItems = objWMIService.ExecQuery _ \n"
                  + "   (\"Select * from Win32_ComputerSystemProduct\") \n"
                  + "For Each objItem in colItems \n"
                  + "    Wscript.Echo objItem.IdentifyingNumber \n" + "Next \n";
            fw.write(vbs);
            fw.close();
            Process p = Runtime.getRuntime().exec(
                  new StringBuilder().append("cscript //NoLogo ").append(file.getPath()).toString());
            // Waits at most one second; the output is read afterwards whether or not the process
            // has finished.
            p.waitFor(1, TimeUnit.SECONDS);
            file.delete();
            InputStreamReader input = new InputStreamReader(p.getInputStream());
            char input_char[] = new char[1024];
            // Reads only while ready() reports buffered input, so output the process writes later
            // is not collected.
            while (true) {
               if (!(input.ready())) {
                  break;
               }
               int input_read = input.read(input_char);
               if (input_read == -1) {
                  break;
               }
               serial.append(input_char, 0, input_read);
            }

            input.close();

         } catch (Exception e) {
            e.printStackTrace();
         }
         String biosSerial = serial.toString().trim();
         // Only a non-blank trimmed result is used; otherwise control falls through to the wmic
         // query.
         if (biosSerial.length() > 0) {
            return hashWithTag(biosSerial, "B");
         }
      } catch (Throwable e) {
      }

      // Fall back to WMIC
      try {
         String biosSerial = runCommand("wmic bios get serialnumber");
         if (biosSerial == null) {
            return null;
         }
         return hashWithTag(biosSerial, "B");
      } catch (Throwable e) {
         return null;
      }
   }

   public static String motherboardUuid() {
      try {
         String motherboardUuid = runCommand("wmic csproduct get UUID");
         if (motherboardUuid == null) {
            return null;
         }
         return hashWithTag(motherboardUuid, "P");
      } catch (Throwable e) {
         return null;
      }
   }

   public static String diskDriveSerial() {
      try {
         String devSerial = runCommand("wmic DISKDRIVE get SerialNumber");
         if (devSerial == null) {
            return null;
         }
         return hashWithTag(devSerial, "D");
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Runs the command, waits up to one second, and returns whatever output was ready; on any error
    * it returns what was read so far, possibly an empty string.
    */
   private static String runCommand(String command) {
      StringBuilder out = new StringBuilder();
      try {
         Process p = Runtime.getRuntime().exec(command);
         p.waitFor(1, TimeUnit.SECONDS);
         InputStreamReader input = new InputStreamReader(p.getInputStream());
         char input_char[] = new char[1024];
         int input_read = 0;
         while (input.ready() && (input_read = input.read(input_char)) != -1) {
            out.append(input_char, 0, input_read);
         }
         input.close();
      } catch (Throwable e) {
      }
      return out.toString();
   }

   /**
    * Hashes the given value with SHA-512, encodes the hash and inserts the given tag in the middle
    * of the encoded hash.
    */
   private static String hashWithTag(String value, String tag) {
      try {
         MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
         // getBytes uses the platform default charset, so the same serial can hash differently
         // under another default encoding.
         sha512.update(value.getBytes());
         byte[] key = sha512.digest();
         String shuffledKey = RadixCodec.SHUFFLED_M.encodeBytes(key);

         // An encoded length of 10 puts the tag after the fifth character; for an odd length the
         // longer half follows the tag.
         int partLength = shuffledKey.length() / 2;
         StringBuilder tagged = new StringBuilder();
         tagged.append(shuffledKey.substring(0, partLength)).append(tag)
               .append(shuffledKey.substring(partLength));
         return tagged.toString();

      } catch (Throwable e) {
         // A failed hash yields null for that source.
         return null;
      }
   }

   /**
    * Gives the same result as collectMacAddresses: a list holding at most one "M"-tagged hash.
    */
   public static ArrayList collectNetworkIds() {
      return collectMacAddresses();

   }

}
