package unnamed;
import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;

public class AnimatedImage implements ImageSource, Icon {

    // Pulls pixels from the backing image, the raw data or the fallback, whichever applies
    private final void copyFromBacking() {
        // Copying from the backing image is skipped once raw pixels exist or this image is dirty;
        // a ready backing marks this image dirty rather than copying from it.
        if (!checkRawImage() && !dirty) {
            AnimatedImage backing = this.backing;
            if (backing != null) {
                backing.copyFromBacking();
                if (backing.isReady3()) {
                    setDirty(true);
                } else if (backing.isLoaded()) {
                    if (debug)
                        System.out.println("copyFromBackingKImage: " + this + " from " + backing);
                    copyFrom(backing);
                }
            }
        }
        // A dirty image defers to its parent; otherwise, with no raw pixels, the encoded data wins
        // over the fallback.
        if (dirty) {
            if (parent != null)
                parent.copyFromBacking();
        } else if (!checkRawImage()) {
            if (data != null)
                loadData(data);
            else if (fallback != null)
                fallback.copyFromBacking();
        }
    }

    public byte[] getData() {
        return data;
    }

    public boolean isReady() {
        try {
            return animated || getFrameCount() > 1;
        } catch (AuthFailure e) {
            return false;
        }
    }
    public int getFrameCount() {
        return readFrameCount();
    }

    private volatile int frameCount = 0;

    /**
     * A zero count means not yet read; while data is null the method keeps returning 0 and tries
     * again on every call.
     */
    public int readFrameCount() {
        long start = System.currentTimeMillis();
        parseStripes();

        // Read frames
        byte[] d = data;
        // Double-checked read: frameCount is volatile and locking on the data array lets only one
        // thread count frames, while others wait and then reuse the stored result. A result of -1
        // is also kept, since only 0 triggers another count.
        if (frameCount == 0 && d != null)
            synchronized(d) { // can be long, sync
                if (frameCount == 0) {

                    frameCount = countFrames(d);

                    if (debug) {
                        long time = System.currentTimeMillis() - start;
                        System.out.println("Reading frames: " + name + " --> " + (frameCount) + " (" + time + "ms)");
                    }
                }
            }

        return frameCount;
    }

    // Number of images in the encoded data, or -1 if no reader fits or reading fails
    public static int countFrames(byte[] bytes) {
        try {
            ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext())
                return -1;
            ImageReader reader = readers.next();
            reader.setInput(stream);
            // Passing true lets the reader scan the full stream when the count is not stored up
            // front, which can be slow for long animations.
            int count = reader.getNumImages(true);
            reader.dispose();
            return count;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private Image image;
    private String colorizeSpec;
    private Color tint;

    private PixelAlphaImage colorFilter;

    private byte[] data;

    private String name;

    private AnimatedImage fallback;

    private AnimatedImage parent;

    private Boolean aaFlag;

    private final AtomicBoolean busy = new AtomicBoolean();

    public static final AnimatedImage EMPTY2;

    private static final TaskQueue taskQueue;
    public static boolean debug;
    private AnimatedImage backing;
    private volatile Set<ImageObserver> observers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ImageObserver, Boolean>()));

    private boolean animated = false;
    private volatile boolean frozen = false;
    private volatile boolean failed = false;
    private volatile boolean abortRequested = false;

    private volatile boolean animating = false;

    private volatile boolean complete = false;

    private int currentFrame = -1;
    private int firstFrame = -1;
    private int endFrame = -1;
    private long deadline = 0;

    public void start(ImageObserver obs) {
        obs = resolveObserver(obs);
        if (!isReady2())
            return;

        if (aaFlag == null && hasProperty("aa"))
            aaFlag = getBoolean("aa");

        // Check first for frames
        if (currentFrame != -1 && (hasProperty("director") || hasProperty("reverse"))) {
            if (animating)
                pendingObservers.add(obs);
            else {
                animating = true;

                if (hasProperty("reverse")) {
                    currentFrame -= 1;
                    if (currentFrame < firstFrame) // too far back
                        currentFrame = endFrame;
                } else {
                    currentFrame += 1;
                    if (currentFrame > endFrame) // beyond range
                        currentFrame = firstFrame;
                }

                pendingObservers.add(obs);
                taskQueue.schedule(new DelayedTask(deadline, new ObserverNotifier()));
            }
        } else if (currentFrame == -1 && (hasProperty("director") || hasProperty("reverse"))) {

            pendingObservers = new HashSet<ImageObserver>();
            pendingObservers.add(obs);
            animating = true;
            taskQueue.schedule(new DelayedTask(0, new ObserverNotifier()));
        }

        // Each flag here is set before its task is queued, so later calls do not schedule that
        // work a second time, even before the task has run.
        if (!frozen && frameCount != 1 && data != null && hasProperty("freeze")) {
            if (debug)
                System.out.println("Adding for freeze: " + name);
            frozen = true;
            taskQueue.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    resetState(AnimatedImage.this);
                    setLoaded(AnimatedImage.this, false);
                    notifyObserver(AnimatedImage.this, null);
                }
            }));
        }

        // These passes only run once raw pixels exist, and the matching "Done" property stops them
        // from repeating.
        if (!failed && hasProperty("gray") && !hasProperty("grayDone") && checkRawImage()) {
            if (debug)
                System.out.println("Adding for makeGray: " + name);
            failed = true;
            taskQueue.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    finishLoad(AnimatedImage.this);
                    setFailed(AnimatedImage.this, false);
                    notifyObserver(AnimatedImage.this, null);
                }
            }));
        }

        if (!abortRequested && (hasProperty("saturation") && !hasProperty("saturationDone") && checkRawImage())) {
            if (debug) System.out.println("Adding for applySaturation: " + name);
            abortRequested = true;
            taskQueue.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    clearCache(AnimatedImage.this);
                    setAnimated(AnimatedImage.this, false);
                    notifyObserver(AnimatedImage.this, null);
                }
            }));
        }

        if (!complete && hasProperty("recolor") && !hasProperty("recolorDone") && checkRawImage()) {
            if (debug) System.out.println("Adding for recolor: " + name);
            complete = true;
            taskQueue.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    // AuthFailure is dropped so that a failed step does not break the task queue;
                    // complete stays set, so the task is not scheduled again.
                    try {
                        stopAnimation(AnimatedImage.this);
                        setComplete(AnimatedImage.this, false);
                        notifyObserver(AnimatedImage.this, null);
                    } catch (AuthFailure ignore) {
                    }
                }
            }));
        }

        if (colorFilter == null) {
            String color = getStringOrDefault("colorize", null);
            if (color != null) {
                colorizeSpec = color;
                tint = AppletUtils.colorFromCode(color);
                colorFilter = ImageCache2.getCachedImage(this);
            }
        }


        updateObservers(obs);
    }

    /**
     * Observers are told about the image once, either when it is ready or when it is loaded with
     * no background passes pending. After that the set is nulled, so later calls do nothing. The
     * shared AppletUtils observer is never registered.
     */
    private final void updateObservers(ImageObserver obs) {
        if (observers == null)
            return;
        if (isReady3()) {
            sendImageUpdate();
            observers = null;
        } else if (isReady2() && checkRawImage() && !failed && !complete && !abortRequested && !frozen) {

            sendImageUpdate();
            observers = null;
        } else if (obs != null && obs != AppletUtils.imageObserver) {
            observers.add(obs);
        }
    }

    private final void sendImageUpdate() {
        // Iterates over an array snapshot so observers can be added or garbage-collected from the
        // synchronized weak set during the callbacks.
        Set<ImageObserver> copyFrom = observers;
        if (copyFrom != null && !copyFrom.isEmpty())
            for (ImageObserver imageObserver : copyFrom.toArray(new ImageObserver[0]))
                if (imageObserver != null)
                    imageObserver.imageUpdate(getDisplayImage(), ImageObserver.FRAMEBITS, 0, 0, getWidth(imageObserver), getHeight(imageObserver));
    }

    private volatile Set<ImageObserver> pendingObservers;
    private boolean dirty;

}
