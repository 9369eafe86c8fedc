package unnamed;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;

/**
 * Image source that decodes its byte data with ImageIO and can step through animation frames,
 * optionally recolored or grayscaled through properties.
 */
public class AnimatedImage implements ImageSource, Icon {
    public static final BufferedImage ERROR_IMAGE;
    public static final AnimatedImage EMPTY2;

    private static final TaskQueue DEFAULTS;

    public static boolean debug;

    private Image image;
    private final Hashtable<String, Object> properties = new Hashtable<>(1);
    private Color tint;
    private volatile int frameCount = 0;
    private boolean ready = false;
    private byte[] data;
    private String name;
    private Shape clipShape;
    private AnimatedImage parent;

    private final AtomicBoolean busy = new AtomicBoolean();
    private final AtomicBoolean alwaysCopy = new AtomicBoolean();
    private AnimatedImage backing;
    private int currentFrame = -1;
    private int firstFrame = -1;
    private int endFrame = -1;
    private long deadline = 0L;
    private ImageReader reader = null;
    private volatile Image currentImage = null;
    private boolean marked;

    private static final class FrameInfo {
        public String label = "none";
        public int count = 0;
        public int top = 0;
        public int delay = 0;
    }

    public void decodeFrames2() {
        // Single-frame images have nothing to step through; frameCount of 1 short-circuits both
        // here and inside the lock.
        if (frameCount == 1) return;
        if (data == null) {
            return;
        }
        // Locks on the data array, so a concurrent decode of the same bytes is serialized but the
        // checks above run unlocked.
        synchronized (data) {
            if (frameCount != 1) {
                try {
                    // currentFrame stays -1 until the first call, so the frame range is worked out
                    // only once.
                    if (currentFrame == -1) {
                        getFrameCount();
                        if (hasProperty("director")) {
                            // "first:last" frame range
                            String[] direction = getStringOrDefault("director", "0:" + frameCount).split(":");
                            // A "director" value like "2:5" gives firstFrame 2 and endFrame 5; a
                            // value without a colon throws ArrayIndexOutOfBoundsException, and a
                            // non-number throws NumberFormatException, neither of which the
                            // IOException catch handles.
                            firstFrame = Integer.parseInt(direction[0]);
                            endFrame = Integer.parseInt(direction[1]);
                        }
                        else {
                            firstFrame = 0;
                            endFrame = frameCount;
                        }
                        if (firstFrame < 0) {
                            firstFrame = 0;
                        }
                        // Without "director" endFrame starts at frameCount and is clamped here, so
                        // 8 frames give the range 0..7.
                        if (endFrame >= frameCount) {
                            endFrame = frameCount - 1;
                        }
                        currentFrame = firstFrame;
                    }
                    // The reader is created lazily and kept between calls; if no reader matches
                    // the data it stays null and nothing is decoded.
                    if (reader == null) {
                        ByteArrayInputStream is = new ByteArrayInputStream(data);
                        ImageInputStream iis  = ImageIO.createImageInputStream(is);
                        Iterator iter = ImageIO.getImageReaders(iis);
                        if (iter.hasNext()) {
                            reader = (ImageReader) iter.next();
                            reader.setInput(iis);
                        }
                    }
                    if (reader != null) {
                        try {
                            // Passing true makes the reader scan the whole stream for an exact
                            // count, replacing the earlier value.
                            frameCount = reader.getNumImages(true);
                            if (frameCount > 1) {
                                int fullWidth = reader.getWidth(0);
                                int fullHeight = reader.getHeight(0);
                                int width = reader.getWidth(currentFrame);
                                int height = reader.getHeight(currentFrame);
                                IIOMetadata metadata = reader.getImageMetadata(currentFrame);
                                FrameInfo frameInfo = readFrameInfo(metadata);
                                // Frame delay is in hundredths of a second, so a delay of 7 gives
                                // a deadline of 70 ms.
                                deadline = frameInfo.delay * 10L;
                                // A frame covering the full first-frame size can be shown as is;
                                // smaller frames need compositing.
                                if (fullHeight == height && fullWidth == width) {
                                    currentImage = reader.read(currentFrame);
                                }
                                else if ("doNotDispose".equals(frameInfo.label)) {
                                    // compose all frames up to the current one
                                    BufferedImage canvas = new BufferedImage(fullWidth, fullHeight, BufferedImage.TYPE_INT_ARGB);
                                    currentImage = canvas;
                                    Graphics2D gc = (Graphics2D) canvas.getGraphics();
                                    // Every frame from 0 through currentFrame is redrawn onto a
                                    // fresh canvas, so cost grows with the frame index.
                                    for (int cursor = 0; cursor <= currentFrame; ++cursor) {
                                        metadata = reader.getImageMetadata(cursor);
                                        frameInfo = readFrameInfo(metadata);
                                        String delayedName = "doNotDispose";
                                        if (delayedName.equals(frameInfo.label)) {
                                            // count and top are used as the x and y offsets of the
                                            // frame inside the canvas.
                                            gc.drawImage(reader.read(cursor), null, frameInfo.count, frameInfo.top);
                                        }
                                        else {
                                            ImageLoader.log("Unimplemented disposalMethod ("
                                            + getSource() + "): " + frameInfo.label);
                                        }
                                    }
                                    gc.dispose();
                                }
                                else {
                                    currentImage = reader.read(currentFrame);
                                    ImageLoader.log("Unimplemented disposalMethod (" + getSource() + "): " + frameInfo.label);
                                }
                                // A null result is turned into an exception so the catch below
                                // drops the reader and a later call opens a new one.
                                if (currentImage == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                        catch (Exception ex) {
                            // Any decode failure discards the reader; currentImage keeps its
                            // previous value.
                            reader.dispose();
                            reader = null;
                        }
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Runs even when frameCount is 1, but toGrayscale itself returns the image unchanged
            // unless there is exactly one frame.
            if (hasProperty("gray")) {
                currentImage = toGrayscale(currentImage);
            }
        }
    }

    private final synchronized void applyGrayscaleIfRequested() {
        if (checkRawImage()) {
            // "grayDone" is set by toGrayscale only after a real conversion, so too-small images
            // are retried on later calls.
            if (hasProperty("gray") && !hasProperty("grayDone")) {
                image = toGrayscale(image);
            }
        }
    }
    /**
     * Converts only single-frame images larger than 1x1; others come back unchanged.
     */
    private final Image toGrayscale(Image image) {
        if (getFrameCount() != 1) {
            return image;
        }
        int sourceWidth = image.getWidth(null);
        int sourceHeight = image.getHeight(null);
        if (sourceWidth > 1 && sourceHeight > 1) {
            // Marked done before conversion, so a failure below still prevents another attempt.
            properties.put("grayDone", 1);
            GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = environment.getDefaultScreenDevice();
            GraphicsConfiguration configuration = device.getDefaultConfiguration();
            BufferedImage pixels = configuration.createCompatibleImage(sourceWidth, sourceHeight, Transparency.TRANSLUCENT);
            Graphics graphics = pixels.createGraphics();
            Image source = image;
            graphics.drawImage(source, 0, 0, null);
            graphics.dispose();
            final ColorSpace gray = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp colorConvert = new ColorConvertOp(gray, null);
            // Result is in the gray color space, built on a translucent image compatible with the
            // default screen.
            return colorConvert.filter(pixels, null);
        }
        return image;
    }
    private final synchronized void applyRecolor() {
        if (checkRawImage()) {
            if (hasProperty("recolor") && !hasProperty("recolorDone")) {
                String code = getString("recolor");
                // Codes "T" and "H" are marked done without any tinting.
                if ("T".equals(code) || "H".equals(code)) {
                    properties.put("recolorDone", 1);
                    return;
                }
                Color color = AppletUtils.colorFromCode(code);
                setImage(tintImage(image, color));
            }
        }
    }
    /**
     * Returns a copy where every pixel takes the given color and keeps its own alpha, or the
     * original image on any of the guarded failures.
     */
    private final Image tintImage(Image image, Color color) {
        // only for single-frame images
        if (color == null) {
            AppletUtils.logThrottled("Warn: color is null: " + this);
            return image;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width <= 1 || height <= 1) {
            AppletUtils.logThrottled("Warn: source image is too small: " + this);
            return image;
        }
        int parts = getFrameCount();
        if (parts != 1) {
            AppletUtils.logThrottled("Warn: source image has unsupported number of frames: " + parts + ": " + this);
            return image;
        }
        BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = pixels.createGraphics();
        // drawImage returns false when the image is not fully loaded yet; the image is then
        // returned untouched and "recolorDone" stays unset so a later call can retry.
        boolean paint = graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        if (!paint) {
            AppletUtils.logThrottled("Warn: source image not painted completely: " + this);
            return image;
        }
        WritableRaster raster = pixels.getRaster();
        DataBuffer buffer = raster.getDataBuffer();
        // Alpha bits are cleared here so each pixel keeps only its own alpha, e.g. 0x80123456 with
        // red becomes 0x80ff0000.
        int rgbToUse = color.getRGB() & 0x00ffffff;
        int pixel;
        // keep alpha, replace color
        for (int index = 0; index < buffer.getSize(); ++index) {
            pixel = buffer.getElem(index);
            buffer.setElem(index, (pixel & 0xff000000) | rgbToUse);
        }
        // Sums alpha over all pixels; a total of zero means nothing visible would remain, so the
        // original is kept.
        long sum = 0;
        int row, column;
        int[] pixels2 = new int[4];
        WritableRaster raster2 = pixels.getRaster();
        for (row = 0; row < raster2.getHeight(); ++row) {
            for (column = 0; column < raster2.getWidth(); ++column) {
                pixels2 = raster2.getPixel(column, row, pixels2);
                sum += pixels2[3];
            }
        }
        if (sum == 0) {
            AppletUtils.logThrottled("Warn: source image is fully transparent: " + this);
            return image;
        }
        properties.put("recolorDone", 1);
        return pixels;
    }
}
