/*
 * Keeps one TCP client connection on a daemon worker thread and exchanges length-prefixed messages
 * encoded by a codec node. start launches the worker, whose run calls connect, optionally writes
 * one zero byte, announces the protocol hash, then loops reading frames. Each decoded frame is
 * either handled here as a protocol reply or passed to the listener's onMessage. sendMessage
 * frames outgoing bodies with ImageLoader.encodeLength and can be called from other threads. A
 * read or write failure calls disconnect, which clears running to end the loop and calls the
 * listener's reset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;

public class NetConnection implements Runnable {
   private static final boolean DEBUG = false;
   private Thread worker;
   /**
    * Volatile because the worker loops on it while other threads clear it through disconnect or
    * read it in sendMessage and isConnected.
    */
   private volatile boolean running;
   private long connectTime;
   private long lastSendTime;
   private long idleSince;
   private boolean writeDisabled;
   private Socket socket;
   private InputStream input;
   private OutputStream output;
   private int localPort;
   private String localAddress;
   private final ConfigNode codec;
   private final String host;
   private final int[] ports;
   private final SceneLifecycle listener;
   /**
    * Milliseconds the worker sleeps after each received message; 60 by default, and zero or less
    * turns the pause off.
    */
   private long sleepInterval;
   private final boolean sendHeaderByte;

   public NetConnection(ConfigNode codec, String host, int[] ports, SceneLifecycle listener) {
      this(codec, host, ports, listener, false);
   }

   public NetConnection(ConfigNode codec, String host, int[] ports, SceneLifecycle listener, boolean sendHeaderByte) {
      this.sleepInterval = 60L;
      this.codec = codec;
      this.host = host;
      this.ports = ports;
      this.listener = listener;
      this.sendHeaderByte = sendHeaderByte;
   }

   public void setSleepInterval(long interval) {
      try {
         this.sleepInterval = interval;
      } catch (StateException e) {
         ;
      }

   }

   public synchronized void start() {
      // The null check turns repeated calls into no-ops, so one instance starts one worker thread.
      if(this.worker == null) {
         Thread thread = new Thread(this, "Connection-Thread");
         this.worker = thread;
         // As a daemon, the worker does not keep the JVM alive.
         this.worker.setDaemon(true);
         this.worker.start();
      }

   }

   public synchronized boolean connect() {
      // -1: already connected, 0: connected now, 1..3: failure kinds
      int status = -1;
      // When already running, the socket is kept and status stays -1.
      if(!this.running) {
         this.idleSince = 0L;
         this.lastSendTime = 0L;
         this.connectTime = 0L;
         this.writeDisabled = false;
         this.localPort = 0;

         try {
            ImageLoader.log("Opening connection to " + this.host + " on port " + this.ports[0]);
            // Only the first entry of ports is used.
            this.socket = new Socket(this.host, this.ports[0]);
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.localPort = this.socket.getLocalPort();
            this.localAddress = this.socket.getLocalAddress().getHostAddress();
            status = 0;
         } catch (NoRouteToHostException e) {
            ImageLoader.log("NoRouteToHost " + e);
            status = 1;
         } catch (ConnectException e) {
            ImageLoader.log("ConnectException " + e);
            status = 2;
         } catch (IOException e) {
            e.printStackTrace();
            ImageLoader.log("IOException " + e);
            status = 3;
         } catch (SecurityException e) {
            e.printStackTrace();
            ImageLoader.log("SecurityException " + e);
            status = 3;
         }

         if(status == 0) {
            long now = System.currentTimeMillis();
            this.lastSendTime = now;
            this.connectTime = now;
            this.running = true;
         }
      }

      // A status of -1 means the connection was already running, which counts as success, so the
      // header byte and hash are sent again.
      if(status < 0) {
         if(this.running) {
            status = 0;
         } else {
            status = 3;
         }
      }

      if(status == 0) {
         if(this.sendHeaderByte) {
            try {
               byte[] header = new byte[1];
               header[0] = 0;
               this.output.write(header);
            } catch (IOException e) {
               ImageLoader.log("ERROR: could not write firstSpecialByte : " + e);
               return false;
            }
         }

         // Sent after the optional zero byte, so that byte leads the stream.
         this.sendProtocolHash();
      } else {
         // On failure, close whatever was opened, call the listener's reset through disconnect,
         // then its start.
         this.disconnect();
         this.listener.start();
      }

      return status == 0;
   }

   private final void sendProtocolHash() {
      ConfigNode message = this.codec.createNode("CONFIRM_PROTOCOL_HASH");
      // Long.parseLong needs the codec's hash string to be a decimal number within long range.
      message.putLong("PROTOCOL_HASH", Long.parseLong(this.codec.getProtocolHash()));
      this.sendMessage(message);
   }

   public boolean sendMessage(ConfigNode message) {
      if(!this.running) {
         return false;
      } else {
         try {
            // Set before encoding, so a failed write still counts as a send attempt.
            this.lastSendTime = System.currentTimeMillis();
            byte[] body = this.codec.encode(message);
            byte[] header = ImageLoader.encodeLength(body.length);
            // Header and body are copied into one array so they go out in a single write call.
            byte[] frame = new byte[header.length + body.length];
            System.arraycopy(header, 0, frame, 0, header.length);
            System.arraycopy(body, 0, frame, header.length, body.length);
            // While writes are disabled the frame is built and dropped, yet true is returned.
            if(!this.writeDisabled) {
               this.output.write(frame);
            }

            return true;
         } catch (IOException e) {
            ImageLoader.log("ERROR: could not write to the net: " + e);
            // A write failure clears running, which also ends the worker's read loop.
            this.disconnect();
            return false;
         }
      }
   }

   public void disconnect() {
      this.running = false;

      try {
         // Close errors, including those from a socket that was never opened, are ignored.
         this.socket.close();
      } catch (Exception e) {
         ;
      }

      try {
         this.listener.reset();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Reads one length-prefixed frame. A non-negative first byte holds length - 1;
   // otherwise its low 5 bits hold the low part of length - 1 and bits 5-6 the count
   // of following bytes that carry the higher parts.
   private static byte[] readFrame(InputStream stream) throws IOException {
      int firstValue = stream.read();
      if(firstValue < 0) {
         throw new EOFException();
      }

      byte first = (byte)firstValue;
      int length;
      if(first >= 0) {
         length = first + 1;
      } else {
         // For example, first byte 0xA3 gives 3 + 1 = 4 and one extra byte; if that byte is 0x02
         // it adds 2 << 5 = 64, so the length is 68.
         length = (first & 0x1f) + 1;
         int extraBytes = (first & 0x60) >>> 5;

         for(int index = 1; index < extraBytes + 1; ++index) {
            int value = stream.read();
            if(value < 0) {
               throw new EOFException();
            }

            // The shifts are 5, 13 and 21 for the first, second and third extra byte, since * and
            // + bind tighter than <<.
            length = length + (value << (index - 1) * 8 + 5);
         }
      }

      byte[] data = new byte[0];
      if(length > 0) {
         byte[] chunk = new byte[8192];
         // The initial capacity is capped at one chunk, so a large declared length is not
         // preallocated.
         ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
         int remaining = length;

         while(remaining > 0) {
            // read may return fewer bytes than asked, so the loop repeats until the whole length
            // has arrived.
            int count = stream.read(chunk, 0, Math.min(remaining, chunk.length));
            if(count < 0) {
               throw new EOFException();
            }

            buffer.write(chunk, 0, count);
            remaining -= count;
         }

         data = buffer.toByteArray();
      }

      return data;
   }

   @Override
   public void run() {
      // If connect fails, the thread ends without reading.
      if(this.connect()) {
         while(this.running) {
            try {
               byte[] frame = readFrame(this.input);
               ConfigNode message = this.codec.decode(frame);
               if(!this.handleResponse(message)) {
                  this.listener.onMessage(message);
               }

               // Pausing after every message limits how fast messages are processed.
               if(this.sleepInterval > 0L) {
                  Thread.sleep(this.sleepInterval);
               }
            } catch (Exception e) {
               e.printStackTrace();
               this.disconnect();
            }
         }
      }

   }

   private final boolean handleResponse(ConfigNode message) {
      // PROTOCOL_CONFIRMED goes straight to stopping the listener; CHANGE_PROTOCOL first installs
      // the new protocol data.
      if(!message.isType("PROTOCOL_CONFIRMED")) {
         if(!message.isType("CHANGE_PROTOCOL")) {
            return false;
         }

         this.codec.setProtocol(message.getString("PROTOCOL_DATA"));
         System.out.println("Protocol Update: " + this.codec.getProtocolHash());
      }

      this.listener.stop();
      return true;
   }

   public boolean isConnected() {
      try {
         // True only once a worker exists and the connection is running.
         return this.worker != null && this.running;
      } catch (StateException e) {
         return false;
      }
   }
}
