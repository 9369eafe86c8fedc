package unnamed;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Snap or photo attachment of a message.
 * <p>
 * This class keeps track of the incoming download URL, presentation metadata, and a small state machine for display/verification/timer state.
 * Most of the methods are thin UI-state helpers around the actual payload.
 */
public class SnapAttachment {
    /** Remote identifier for the attachment resource on the server. */
    private final long photoId;

    /** Resolved payload type (for example {@code Snap10} or {@code Foto}). */
    private final String type;

    /** Sender name shown in UI labels and used for the saved file name. */
    private final String name;

    /** Raw info blob from protocol payload (the extra time is read from it). */
    private final String info;

    /** Latest known server-provided status for this attachment. */
    private SnapStatus status;

    /** Download URL including the magic info parameter. */
    private String downloadUrl;

    /** Parent manager responsible for listener dispatch and shared client state. */
    private SnapManager client;

    /** Optional viewing window currently open for this attachment. */
    private SnapFrame window;

    /** Whether the attachment may currently be viewed. */
    private volatile boolean canView;

    /** In-flight verification latch to avoid duplicated checks. */
    private boolean verifying;

    /** Epoch-millis marker for active visibility countdown. */
    private long startTime;

    /**
     * Creates a new attachment model from protocol metadata.
     *
     * @param photoId remote photo identifier
     * @param type payload type reported by protocol
     * @param name sender/display name
     * @param info wire info blob
     * @param client controller/session owner
     */
    public SnapAttachment(long photoId, String type, String name, String info, SnapManager client) {
        // Builds the type label from the info blob's "extratime=" field. For example a type "Snap"
        // with info "a|b|c|extratime=10" becomes "Snap10". Only fields from index 3 onward are
        // checked, and the first match wins.
        this.photoId = photoId;

        if (type.startsWith("Snap")) {
            // A null info throws here for snap types, so info must be non-null whenever the type
            // starts with "Snap".
            String[] infoFields = info.split("\\|");
            for (int i = 3; i < infoFields.length; i++) {
                String infoField = infoFields[i];
                if (infoField.startsWith("extratime=")) {
                    type = "Snap" + infoField.substring("extratime=".length());
                    break;
                }
            }
        }

        this.type = type;
        this.name = name;
        this.info = info;
        this.client = client;
        // Fotos start viewable. Snaps start hidden until a verification reply begins with "OK".
        this.canView = isFoto();
    }

    /**
     * Gets the latest server-reported status.
     */
    public SnapStatus getStatus() {
        return status;
    }

    /**
     * Gets the resolved payload type.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the currently cached download URL.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Gets the remote photo identifier.
     */
    public long getId() {
        return photoId;
    }

    /**
     * Gets the display name supplied by protocol payload.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the raw info blob used by snap timing metadata.
     */
    public String getInfo() {
        return info;
    }

    /**
     * Updates server status and notifies refresher listeners.
     * <p>
     * @param status new status value.
     */
    public void setStatus(SnapStatus status) {
        SnapStatus oldStatus = this.status;
        this.status = status;
        client.refresher.firePropertyChange(new PropertyChangeEvent(this, "SNAP_STATUS", oldStatus, status));
    }

    /**
     * Updates status, URL, and verification flow from an incoming protocol message.
     *
     * @param message parsed message payload
     */
    public void updateFromMessage(ConfigNode message) {
        // A missing child or a missing magic vector lands in the catch below. The status is still
        // applied afterwards, and the earlier URL stays as it was.
        ConfigNode info = message.getChild("SNAP_DOWNLOAD_INFORMATION");
        try {
            String downloadUrl = info.getValue("DOWNLOAD_URL");
            if (!TextUtils.isBlank(downloadUrl)) {
                // Encode the magic bytes and pass them as a query parameter.
                Vector<Byte> vector = info.getVector("SNAP_MAGIC_INFO_BYTE");
                // Copies the boxed bytes into a primitive array for the codec. A null element
                // would throw and be caught below.
                byte[] vbyte = new byte[vector.size()];
                for (int i = 0; i < vector.size(); i++) {
                    vbyte[i] = vector.get(i);
                }
                String magicInfoData = RadixCodec.URL_SAFE.encodeBytes(vbyte);

                StringBuilder fullUrl = new StringBuilder();
                fullUrl.append(downloadUrl);
                fullUrl.append("?magicInfo=");
                // The encoded value is URL-encoded again so that every character stays intact
                // inside the query string.
                fullUrl.append(URLEncoder.encode(magicInfoData, "UTF-8"));
                this.downloadUrl = fullUrl.toString();

                requestVerification();
            } else {
                // With no download URL the attachment is marked not viewable, and the cached URL
                // keeps its previous value.
                setCanView(false);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Runs after the try block, so listeners get the status change even when building the URL
        // failed.
        setStatus(message.getTyped("SNAP_STATUS", SnapStatus.class));
    }

    /**
     * Starts a one-shot check-only request against the image URL.
     */
    private final void requestVerification() {
        // Fotos never run this check, so their canView flag keeps the value set in the
        // constructor.
        if (!isSnap()) return;   // verification only applies to snaps.
        if (verifying) return;   // avoid duplicate verification inflight.
        if (downloadUrl != null) {
            // The flag is set here and never reset in this class, so each attachment sends at most
            // one check.
            verifying = true;
            // Uses "&" because downloadUrl already carries the "?magicInfo=" query built in
            // updateFromMessage.
            CryptoImageLoader.loadAsync(new StringBuilder().append(downloadUrl).append("&checkOnly=true").toString(),
                    new TransferListener() {
                        @Override public void onOpen(String url, int length) {
                            // When the connection opens, viewing is revoked until a chunk of data
                            // that starts with "OK" turns it back on.
                            try { setCanView(false); } catch (Exception ignore) {}
                        }
                        @Override public void onData(String url, byte[] b, String t) {
                            // Decodes with the platform default charset and looks only at the
                            // start of each chunk it receives.
                            if (new String(b).startsWith("OK")) {
                                setCanView(true);
                            }
                        }
                    }, client.getClient());
        }
    }

    /**
     * Appends the image markup used by the message bubble renderer.
     * <p>
     * @param res target buffer using the custom markup dialect.
     * @param uid id appended to the image reference.
     */
    public void appendImageTag(StringBuilder res, String uid) {
        if (downloadUrl == null) {
            res
                    .append("°>").append("gui/attachment_photo...").append(uid).append(".png").append("<°");
        } else {
            // Picks the separator from whether the URL already has a query, so that both cached
            // and plain URLs stay well formed.
            res
                    .append("°>").append(downloadUrl)
                    .append((downloadUrl.contains("?") ? "&" : "?"))
                    .append("...").append(uid)
                    .append(".loadingImage_").append("gui/attachment_photo\\.png")
                    .append(".errorImage_").append("gui/attachment_photo_rejected\\.png")
                    .append(".jpg").append("<°");
        }
    }

    /**
     * Whether this attachment uses snap timing semantics.
     */
    public boolean isSnap() {
        try {
            String typeStr = type.toLowerCase();
            return typeStr.startsWith("snap");
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Whether this attachment uses persistent foto display semantics.
     */
    public boolean isFoto() {
        try {
            return type.equalsIgnoreCase("Foto");
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Exposes wrapped app context for image/window operations.
     */
    public AppContext2 getSession() {
        try {
            return client.getClient();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Opens the popout image window, or brings the existing one forward.
     */
    public synchronized void openWindow() {
        if (window == null) {
            // The first call only creates the frame. Later calls re-show the existing frame and
            // bring it to the front.
            window = new SnapFrame(this, getSession());
        } else {
            window.setVisible(true);
            AppletUtils.bringToFront(window);
        }
    }

    /**
     * Clears the popout window reference.
     */
    public synchronized void closeWindow() {
        try {
            // Drops the reference so that the next openWindow creates a new frame.
            window = null;
        } catch (Exception ignore) {}
    }

    /**
     * Saves the in-memory JPEG bytes to disk via a file chooser dialog.
     */
    public void saveImage(Frame frame) {
        if (!isFoto()) return;
        AppContext2 session = client.getClient();
        AnimatedImage animatedImage = session.getImage(downloadUrl);
        if (animatedImage == null) return;
        // Called before getData, which suggests it is needed so the bytes are available. The
        // return value is not used.
        animatedImage.getDisplayImage();
        byte[] imageData = animatedImage.getData();
        // Payloads of 500 bytes or fewer are not saved.
        if (imageData == null || imageData.length <= 500) return;

        String fileName = new StringBuilder()
                .append("Bild von ")
                .append(name)
                .append(" - ")
                .append(photoId)
                .append(".jpg")
                .toString();
        // Sanitized to at most 100 characters, because the sender name is copied into the file
        // name.
        fileName = AppletUtils.sanitizeName(fileName, false, 100);

        JFileChooser jfc = new JFileChooser();
        jfc.setSelectedFile(new File(fileName));
        jfc.setFileFilter(new FileFilter() {
            final String filterText = "(*.jpg)";
            @Override public String getDescription() { return filterText; }
            @Override public boolean accept(File file) {
                try {
                    return file.getName().toLowerCase().endsWith(".jpg");
                } catch (Exception e) {
                    return false;
                }
            }
        });

        if (jfc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            File file = jfc.getSelectedFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(imageData);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when the dialog was shown. The early returns above skip this release.
        session.release();
    }

    /**
     * Calculates the timer value from payload type.
     * <p>
     * @return milliseconds to keep attachment visible, or {@code 0} for persistent/unknown values
     */
    public long getTimeMillis() {
        try {
            if (!isSnap())
                return 0;

            String timeStr = type;
            // Cuts off the four-character prefix and keeps the case-insensitive snap check above.
            // For example "Snap10" gives 10 * 1000 = 10000 ms. A bare "Snap" fails to parse and
            // gives 0.
            timeStr = timeStr.substring("snap".length());
            // The long literal makes the multiplication use long arithmetic, so large second
            // counts cannot overflow int.
            return Integer.parseInt(timeStr) * 1000L;
        } catch (Exception e) {
            new Exception("Failed to parse time from: " + type, e).printStackTrace();
            return 0;
        }
    }

    /**
     * Updates viewability and informs refresher listeners.
     * <p>
     * @param canView new flag.
     */
    public void setCanView(boolean canView) {
        // Repeated values are skipped, so listeners only get real transitions.
        if (this.canView == canView) return;
        this.canView = canView;
        client.refresher.firePropertyChange(new PropertyChangeEvent(this, "SNAP_CAN_VIEW", !canView, canView));
    }

    /**
     * @return current visibility flag
     */
    public boolean isCanView() {
        return canView;
    }

    /**
     * Starts the one-shot countdown for ephemeral snaps.
     */
    public void startTimer() {
        try {
            // Only the first call starts the countdown. Later calls neither restart the timer nor
            // fire the event again.
            if (!isRunning()) {
                startTime = System.currentTimeMillis();
                client.refresher.firePropertyChange(new PropertyChangeEvent(this, "SNAP_RUNNING", false, true));
            }
        } catch (Exception ignore) {}
    }

    /**
     * Notifies listeners that the countdown has ended once no time remains.
     */
    public void stopTimer() {
        // The event fires only after the time has run out. Calling this early does nothing.
        if (getRemainingTime() == 0) {
            client.refresher.firePropertyChange(new PropertyChangeEvent(this, "SNAP_RUNNING", true, false));
        }
    }

    /**
     * @return true once the timer has been started
     */
    public boolean isRunning() {
        // A startTime of 0 means the timer has not started. There is no reset in this class, so
        // once started it stays running.
        return startTime > 0;
    }

    /**
     * @return true when no remaining visibility time remains
     */
    public boolean isExpired() {
        try {
            return getRemainingTime() == 0;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * @return remaining milliseconds for the current visibility window, never negative
     */
    public long getRemainingTime() {
        long currentTime = System.currentTimeMillis();
        if (isRunning()) {
            // Example: started at t=1000 with 10000 ms, checked at t=12000, diff is -1000, so 0 is
            // returned.
            long diff = (startTime + getTimeMillis()) - currentTime;
            return (diff < 0 ? 0 : diff);
        } else {
            // Before the start, the full duration is reported. A type with 0 ms therefore counts
            // as expired without ever being started.
            return getTimeMillis();
        }
    }

}
