/*
 * Shows a picture or timed snap attachment in a resizable window, drawn on a canvas holding three
 * sprites: a countdown panel, an instruction panel and the image panel. A picture loads straight
 * from its download URL. A timed snap in devMode is fetched as encrypted bytes while its password
 * is requested through the message router, and decodeIfReady joins the two, whichever arrives
 * last. Once the image is decoded, pressing the mouse reveals it and starts the view timer on
 * first use, while releasing or leaving the canvas hides it. On expiry a disabled image is swapped
 * in before the frame is disposed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.WindowConstants;

/**
 * Snap frame, used for displaying snaps.
 */
public final class SnapFrame extends AppFrame implements ActionListener, TransferListener,
    MessageListener, KeyListener, WindowListener, WindowFocusListener, MouseListener
{
    private static final long serialVersionUID = 6031359164640342513L;

    static
    {
        /* message keys this frame registers for */
        passwordKey = new Object[] { "SNAP_PASSWORD" };
    }

    /**
     * The static block above assigns this blank final, which Java allows because the block only
     * writes it and never reads it.
     */
    private static final Object [] passwordKey;

    private final LayoutContainer layout = new LayoutContainer();
    private final SnapAttachment snapInfo;
    private final AppContext2 client;
    private final SpriteCanvas canvas;
    private final HoverImage imagePanel;
    private final ZoomPanel countdownLabel;
    private final ZoomPanel infoLabel;
    /**
     * Encrypted bytes kept until the password text is also present; both are cleared after each
     * decoding attempt.
     */
    private byte [] pendingData;
    private String pendingText;
    /**
     * Stays null until decryption succeeds; reveal and hide do nothing before then, and a non-null
     * value blocks a second decode.
     */
    private AnimatedImage snapImage;

    public SnapFrame(final SnapAttachment snapInfo, final AppContext2 client)
    {

        super("ImageFrame");
        this.snapInfo = snapInfo;
        this.client = client;

        this.setTitle((snapInfo.isSnap() ? "Augenblick von " : "Bild von ") 
            + snapInfo.getName());
        final SpriteCanvas canvas = this.canvas = new SpriteCanvas(client, 0, 0, 2000, 2000);
        canvas.setWrapperContainer(this);
        canvas.setName(this.getName());
        canvas.setPaintEnabled(false);
        canvas.setInputListener(this);

        this.getContentPane().add(canvas);
        canvas.setOpaque(true);
        canvas.setBackground(Color.BLACK);
        canvas.addKeyListener(this);
        {
            {
                this.addWindowListener(this);
                this.addWindowFocusListener(this);
            }
            {

                canvas.addMouseListener(this);
            }
        }

        canvas.addComponentListener(this.layout);
        // Both labels start unselected, so only the image panel shows until hideSnap or showError
        // switches them.
        this.countdownLabel = new ZoomPanel(160,
            client, "countdown", 100, 100, false, 20, 100, true, false);
        this.countdownLabel.setSelected(false);
        canvas.addSprite(this.countdownLabel);
        this.layout.add(this.countdownLabel, Anchor2.TOP);
        this.infoLabel = new ZoomPanel(160, client,
            "info", 200, 150, false, 20, 100, true, false);
        this.infoLabel.setSelected(false);
        // The seconds figure uses integer division, so a view time of 10500 ms is shown as 10
        // seconds.
        this.infoLabel.getView().setText(
            "##" +  "°" +  ">CENTER<>snaps/icon_snap_light.png<" +  "W" +  "°"
                + "#Klicke und halte die Maustaste gedrück,"
                + "#um diesen Augenblick anzuzeigen."
                + "#Du kannst ihn für " + (snapInfo.getTimeMillis() / 1000)
                + " Sekunden anschauen.", true);
        canvas.addSprite(this.infoLabel);
        this.layout.add(this.infoLabel, "COVER_WIDTH", Anchor2.LEFT);
        this.imagePanel = new HoverImage(100, "img",
            client.loadImage("pics/gui/attachment_photo.png", canvas));
        this.imagePanel.setCentered(true);
        this.canvas.addSprite(this.imagePanel);

        this.layout.add(this.imagePanel, "COVER");

        // When the attachment is neither a picture nor a snap, the generic photo placeholder
        // loaded above stays in place.
        if( snapInfo.isFoto())
        {
            this.imagePanel.replaceNormalImage(client.loadImage(this.snapInfo.getDownloadUrl() 
                + "&...jpg", this.canvas));
            this.imagePanel.setFitToBounds(true);
        }
        else if( snapInfo.isSnap())
        {
            this.imagePanel.replaceNormalImage(client.loadImage("pics/layout/load_indicator_large.gif", canvas));
            this.imagePanel.setFitToBounds(false);
            // The encrypted download, the password registration and the password request all
            // happen only in devMode, so outside it a snap keeps showing the loading indicator.
            if( client.devMode)
            {
                String url = snapInfo.getDownloadUrl();
                CryptoImageLoader.loadAsync(url, this, client);

                // Registration comes before the request is sent, so a reply can't reach the router
                // before this frame listens for SNAP_PASSWORD; windowClosed removes it again.
                client.getMessageRouter().register(passwordKey, this);
                ConfigNode message = client.messageFactory.createNode("REQUEST_SNAP_PASSWORD2");
                message.put("TEXT", snapInfo.getInfo());
                client.sendMessage(message);
            }
        }
        // The window system won't close the frame by itself; windowClosing decides between hiding
        // and disposing.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setResizable(true);

        AppletUtils.setClientSize(this, 600, 600);
        AppletUtils.setMinClientSize(this, 250, 250);
        FrameLocator.trackFrame(this);
        FrameLocator.placeFrame(this);
        this.setVisible(true);

    }

    @Override
    public void dispose()
    {
        // After the window is released, the attachment is told through closeWindow that its window
        // is gone.
        super.dispose();
        this.snapInfo.closeWindow();

    }

    @Override
    public void actionPerformed(final ActionEvent evt)
    {
    }

    @Override
    public void onOpen(final String url, final int loadError)
    {
        // Reports a failed load with its error code and URL through the same path as any other
        // display error.
        this.showError("loadError: " + loadError + " -> " + url);
    }

    /**
     * Prints the message, hides both labels and shows the rejected-image picture at its own size
     * in place of the snap.
     */
    private final void showError(final String errorMessage)
    {
        System.out.println("SNAP " + "ERROR: " + errorMessage);
        this.countdownLabel.setSelected(false);
        this.infoLabel.setSelected(false);
        this.imagePanel.setSelected(true);
        this.imagePanel.replaceNormalImage(this.client.loadImage("pics/gui/attachment_photo_rejected.png", 
            this.canvas));
        this.imagePanel.setFitToBounds(false);
        this.canvas.repaint();

    }

    @Override
    public void onData(
                    final String url,
                    final byte [] data,
                    final String info) {
        // Data for any other URL is ignored, so only this attachment's download can fill
        // pendingData.
        if (this.snapInfo.getDownloadUrl().equals(url)) {
            // When AppletUtils.ready is set and the payload is over 200 bytes, the bytes are
            // written once to snapDump.dat in the working directory, and only if no such file
            // exists yet.
            if (AppletUtils.ready) {
                if (data.length > 200) {
                    File outputFile = new File(
                            "snapDump.dat");
                    if (!outputFile.isFile()) {
                        try {
                            FileOutputStream fileOutput = new FileOutputStream(
                                outputFile);
                            fileOutput.write(data);
                            fileOutput.close();
                            System.out.println(
                                    "DEBUG snapDump: "
                                            + outputFile
                                                    .getAbsolutePath());
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
            // The length test runs first so that new String(data, 0, 5) never reads past a shorter
            // array; a payload of 5 bytes or fewer, or one starting with ERROR, is decoded as
            // UTF-8 text and shown as the error.
            if ((data.length <= 5)
                    || ("ERROR".equals(new String(data, 0, 5)))) {
                try {
                    String text = new String(data, "UTF8");
                    this.showError(text);
                }
                catch (UnsupportedEncodingException unused) {}
            }
            else {
                // Any longer payload is taken as encrypted image data and held until the password
                // arrives.
                this.pendingData = data;
                this.decodeIfReady();
            }
        }
    }

    @Override
    public boolean onMessage(final Payload payload) {
        if (payload instanceof ConfigNode) {
            ConfigNode message = (ConfigNode) payload;
            // Only a SNAP_PASSWORD message whose LONG_ID matches this snap is consumed and
            // answered with true, so the router can pass every other message on.
            if (message.has("SNAP_PASSWORD")) {
                long id = message.getLong("LONG_ID");
                if (id == this.snapInfo.getId()) {
                    this.pendingText = message.getString("TEXT");
                    this.decodeIfReady();
                    return true;
                }
            }
        }
        return false;
    }

    private final void decodeIfReady()
    {
        // Runs on each arrival, so the decode happens on whichever of data or password comes
        // second. For example, if data arrives first it waits in pendingData, and the later
        // password call finds both fields set.
        if( this.pendingData != null && this.pendingText != null && this.snapImage == null)
        {
            final Image image = CryptoImageLoader.decryptImage(this.pendingData, this.pendingText);
            if( image != null)
            {
                this.snapImage = new AnimatedImage(image, "snap" + this.snapInfo.getId());
                // A successful decode starts in the hidden state, showing the countdown and
                // instruction panels until the mouse is pressed.
                hideSnap();
            }
            else
            {
                this.showError("error decoding image");
            }

            // The fields are cleared even after a failed decode; snapImage then stays null, so a
            // fresh pair of data and password could trigger another attempt.
            this.pendingData = null;
            this.pendingText = null;
        }
    }

    @Override
    public void keyTyped(
                    final KeyEvent e) {
    }

    @Override
    public void keyPressed(
                    final KeyEvent e) {
    }

    @Override
    public void keyReleased(
                    final KeyEvent e) {
    }

    @Override
    public void windowOpened(
                    final WindowEvent e) {
    }

    @Override
    public void windowClosing(
                    final WindowEvent e) {
        // An unexpired snap is only hidden, so its frame, decoded image and router registration
        // live on; an expired snap or a picture is disposed.
        if (this.snapInfo.isSnap() && !this.snapInfo.isExpired())
        {
            this.setVisible(false);
        }
        else
        {
            this.dispose();
        }
    }

    @Override
    public void windowClosed(
                    final WindowEvent e) {
        // Undoes the registration made in the constructor once the frame has actually been
        // disposed.
        this.client.getMessageRouter().unregister(
            passwordKey,
            this);
    }

    @Override
    public void windowIconified(
                    final WindowEvent e) {
        setFocusState(false);
    }

    @Override
    public void windowDeiconified(
                    final WindowEvent e) {
    }

    @Override
    public void windowActivated(
                    final WindowEvent e) {
    }

    @Override
    public void windowDeactivated(
                    final WindowEvent e) {
        setFocusState(false);
    }

    private final void setFocusState(final boolean focused) {
    }

    @Override
    public void windowGainedFocus(
                    final WindowEvent e) {
    }

    @Override
    public void windowLostFocus(
                    final WindowEvent e) {
        setFocusState(false);
    }

    /**
     * Does nothing until an image is decoded, and an expired snap shows the disabled picture
     * instead of the image.
     */
    private final void revealSnap() {
        if (this.snapImage != null) {
            if (this.snapInfo.isExpired()) {
                this.showDisabledSnap();
            }
            else {
                this.imagePanel.replaceNormalImage(this.snapImage);
                this.imagePanel.setFitToBounds(true);
                this.imagePanel.setSelected(true);
                if (this.snapInfo.isSnap()) {
                    this.infoLabel.setSelected(false);
                    // The timer starts only on the first reveal; later presses while it runs just
                    // show the image again.
                    if (!this.snapInfo.isRunning()) {
                        final long time = this.snapInfo.getTimeMillis();
                        this.snapInfo.startTimer();
                        this.countdownLabel
                                .getView()
                                .setText(
                                    "##°>CENTER<>"
                                            + "snaps/icon_snap_timer"
                                            + "...countdown_" + time
                                            + "~W~arc~7~11~22~21.aa.alwayscopy.png<°#_°15W>{textborder}<>{countdown}time="
                                            + time
                                            + "<>{textborder}<°_", true);
                        // The countdown panel is given the view time cast to int.
                        this.countdownLabel.addStep(new ShapeRule(
                            (int) time));
                        // With a view time of 10000, the snap is disabled and its timer stopped at
                        // 10000, and the frame is disposed 1500 later, at 11500.
                        AppletUtils.scheduleAfter(
                            time,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The anonymous Runnable reaches the private members through
                                    // these static helpers.
                                    SnapFrame
                                            .showDisabledFor(SnapFrame.this);
                                    SnapFrame.getSnapInfo(
                                        SnapFrame.this).stopTimer();
                                }
                            });
                        AppletUtils.scheduleAfter(
                            time + 1500,
                            new Runnable() {
                                @Override
                                public void run() {
                                    SnapFrame.this.dispose();
                                }
                            });
                    }
                }
                this.canvas.repaint();
            }
        }
    }

    private final void hideSnap() {
        // Pictures are never hidden, so release and exit affect only decoded snaps.
        if ((this.snapImage != null) && (this.snapInfo.isSnap())) {
            if (this.snapInfo.isExpired()) {
                this.showDisabledSnap();
            }
            else {
                this.countdownLabel.setSelected(true);
                this.infoLabel.setSelected(true);
                this.imagePanel.setSelected(false);
                this.canvas.repaint();
            }
        }
    }

    private final void showDisabledSnap() {
        if (this.snapInfo.isSnap()) {
            // Marks the attachment as no longer viewable, then shows the disabled picture at its
            // own size with both labels hidden.
            this.snapInfo.setCanView(false);
            this.countdownLabel.setSelected(false);
            this.infoLabel.setSelected(false);
            this.imagePanel.replaceNormalImage(
                this.client.loadImage("pics/gui/snap_disabled.png",
                    this.canvas));
            this.imagePanel.setFitToBounds(false);
            this.imagePanel.setSelected(true);
            this.canvas.repaint();
        }
    }

    @Override
    public void mouseClicked(
                    final MouseEvent e) {
    }

    @Override
    public void mousePressed(
                    final MouseEvent e) {
        // Pressing shows the snap, and releasing or leaving the canvas hides it again, so it is
        // visible only while the button is held inside the canvas.
        this.revealSnap();
    }

    @Override
    public void mouseReleased(
                    final MouseEvent e) {
        this.hideSnap();
    }

    @Override
    public void mouseEntered(
                    final MouseEvent e) {
    }

    @Override
    public void mouseExited(
                    final MouseEvent e) {
        this.hideSnap();
    }

    /**
     * Called from the expiry Runnable in revealSnap to switch this frame to the disabled picture.
     */
    public static void showDisabledFor(
                    final SnapFrame snapFrame) {
        snapFrame.showDisabledSnap();
    }

    /**
     * Gives the expiry Runnable access to the attachment so it can stop the timer.
     */
    public static SnapAttachment getSnapInfo(
                    final SnapFrame snapFrame) {
        return snapFrame.snapInfo;
    }
}
