package unnamed;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;

public class AnimatedImage implements ImageSource, Icon {
  public static final BufferedImage BLANK_IMAGE;
  public static final BufferedImage ERROR_IMAGE;
  private static BufferedImage DEFAULT_IMAGE;
  public static final AnimatedImage EMPTY2;
  public static boolean debug;

  private Image image;
  private final Hashtable<String, Object> properties = new Hashtable<>(1);
  private volatile int frameCount = 0;
  private boolean ready = false;
  private byte[] data;
  private String name;
  private final long createdAt = System.currentTimeMillis();
  private Shape clipShape;
  private AnimatedImage parent;

  private final AtomicBoolean busy = new AtomicBoolean();
  private final AtomicBoolean alwaysCopy = new AtomicBoolean();
  private AnimatedImage backing;
  private boolean dirty;


  public boolean isReady() { return ready; }

  private final synchronized void applySaturation () {
    if      (hasProperty("saturation")
             /* not already done */&&(!hasProperty("saturationDone"))) {
      image = saturate(image); }}

  // Scales the saturation of every pixel by the "saturation" percentage, keeping alpha.
  private final Image saturate (Image image) {
    // Only a single-frame image is saturated, which for an animation means one already frozen by
    // decodeFrames.
    if (getFrameCount() != 1) { return image; }
    final int w = image.getWidth(null);
    final int h = image.getHeight(null);
    // Images 1 pixel wide or tall are returned unchanged and not marked done.
    if ((w > 1)&&(h > 1)) {
      // Marking the image done first keeps applySaturation from scaling it a second time.
      properties.put("saturationDone", 1);
      GraphicsConfiguration config = GraphicsEnvironment
        .getLocalGraphicsEnvironment().getDefaultScreenDevice()
        .getDefaultConfiguration();
      // Draws the source into a translucent buffer so its pixels can be read and written with
      // getRGB and setRGB.
      BufferedImage imgBuffer = config.createCompatibleImage
        (w, h, Transparency.TRANSLUCENT);
      final Graphics graphics = imgBuffer.createGraphics();
      graphics.drawImage(image, 0, 0, null);
      graphics.dispose();

      int saturation = getInt("saturation");
      float[] hsb = new float[3];

      for (int x = 0; x < imgBuffer.getWidth(); ++x) {
        for (int y = 0; y < imgBuffer.getHeight(); ++y) {
          final int rgb = imgBuffer.getRGB(x, y);
          final int alpha = rgb & 0xFF000000;
          final int red = (rgb >> 16) & 0xFF;
          final int green = (rgb >> 8) & 0xFF;
          final int blue = rgb & 0xFF;
          hsb = Color.RGBtoHSB(red, green, blue, hsb);
          // Saturation is a percentage: 50 halves each pixel's saturation and 0 turns it gray.
          hsb[1] = hsb[1] * saturation / 100.0F;
          imgBuffer.setRGB(x, y,
            alpha | Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0xffffff); }}
      return imgBuffer; }
    return image; }

  private final void decodeFrames() {
    // Double-checked on data's monitor: a frameCount of 1 marks the image as already reduced to
    // one frame, so concurrent callers decode at most once per data array.
    if ((this.frameCount != 1)&&(data != null)) synchronized (data) {
      if (this.frameCount != 1) {
        try {
          final ImageInputStream stream = ImageIO
            .createImageInputStream(new ByteArrayInputStream(data));
          Iterator readers = ImageIO.getImageReaders(stream);

          while (readers.hasNext()) {
            var reader = (ImageReader) readers.next();
            try {
              reader.setInput(stream);
              // The true argument lets the reader scan the whole stream to count frames, so the
              // count is exact.
              this.frameCount = reader.getNumImages(true);

              if (this.frameCount > 1) {
                final String frozen = getString("freeze");
                // A "freeze" value like "50%" picks a frame by fraction: with 10 frames, 10 * 50 /
                // 100 gives index 5. Otherwise it is read as a plain index, defaulting to 0.
                final int frame = (frozen.matches("[0-9]+%"))
                ? ((int) (this.frameCount
                * Integer.parseInt(frozen.substring(0,frozen.length()-1))
                / 100f)): getIntOrDefault("freeze", 0);

                // Clamps the chosen index into 0..frameCount-1, so an out-of-range freeze value
                // yields the first or last frame.
                final int frameIndex = (frame >= frameCount)
                ? frameCount - 1: ((frame < 0)? 0: frame);

                final int w = reader.getWidth(0);
                final int h = reader.getHeight(0);

                // A frame the same size as frame 0 is taken as complete and read directly. A
                // smaller frame needs the earlier frames composited beneath it.
                if ((w == reader.getWidth(frameIndex))&&
                    (h == reader.getHeight(frameIndex))) {
                  image = reader.read(frameIndex); }
                else {
                  final IIOMetadata metaData = reader.getImageMetadata(frameIndex);
                  final FrameInfo info = readFrameInfo(metaData);

                  if (/*disposalMethod="doNotDispose"*/"doNotDispose"
                    .equals(info.label)) {
                    image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                    final var g = (Graphics2D) image.getGraphics();

                    // Frames 0 through frameIndex are drawn in order, each at its own left and top
                    // offset, so later frames overlay earlier ones.
                    for (int i = 0; i <= frameIndex; ++i) {
                      final IIOMetadata temp = reader.getImageMetadata(i);
                      final var tempInfo = readFrameInfo(temp);

                      if (/*disposalMethod="doNotDispose"*/"doNotDispose"
                        .equals(tempInfo.label)) {
                        g.drawImage(reader.read(i), null,
                          tempInfo.count, tempInfo.top); }
                      else { ImageLoader.log("Unimplemented disposalMethod ("
                           + getSource() + "): " + tempInfo.label); }}
                           g.dispose(); }
                           else { image = reader.read(frameIndex);
                           ImageLoader.log("Unimplemented disposalMethod ("
                           + getSource() + "): " + info.label); }
                }
                // Rejects a reader that produced no image instead of recording the image as
                // decoded.
                if (image == null) { throw new NullPointerException(); }
                // Setting the count to 1 marks the image as a single frozen frame. The check above
                // and saturate's frame test both rely on this.
                frameCount = 1; }
              }
              finally { reader.dispose(); } }
        } catch (IOException ex) { ex.printStackTrace(); }
      }

      if (hasProperty("gray")) image = toGrayscale(image); }}

  private final FrameInfo readFrameInfo (IIOMetadata meta) {
    final FrameInfo info = new FrameInfo();
    // Reads the GIF-specific metadata tree, so this applies to GIF frames only.
    final var r = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
    final var childNodes = r.getChildNodes();

    for (int j = 0; j < childNodes.getLength(); ++j) {
      final var nodeItem = (IIOMetadataNode) childNodes.item(j);

      if (nodeItem.getNodeName().equals("GraphicControlExtension")) {
        info.label = nodeItem.getAttribute("disposalMethod");
        // Disposal and delay come from the GraphicControlExtension node, and the frame offsets
        // from ImageDescriptor. Without those nodes the defaults stay: "none" and 0.
        info.delay = Integer.parseInt(nodeItem.getAttribute("delayTime")); }
      else if (nodeItem.getNodeName().equals("ImageDescriptor")) {
        info.count = Integer.parseInt(nodeItem.getAttribute("imageLeftPosition"));
        info.top = Integer.parseInt(nodeItem.getAttribute("imageTopPosition")); }}
      return info; }

  private static final class FrameInfo {
    public String label;
    public int count;
    public int top;
    public int delay;

    /**
     * A "none" label never matches "doNotDispose", so frames without a control extension are
     * logged as unimplemented.
     */
    public FrameInfo () { label = "none"; count = top = delay = 0; }}

  public void assignFrom(final AnimatedImage image) {
    try { this.backing = null;

    // With "alwayscopy", the image is cleared and rebuilt from the source's data instead of
    // sharing the source's decoded image.
    if (getBoolean("alwayscopy")) {
      this.image = null;
      this.setData(image.data); }
    else { this.data = image.data;
      this.setImage(image.image); }} catch (LoadException4 e) { return; }}

  public static boolean toggleBlank() {
    try { AnimatedImage.debug = !AnimatedImage.debug;

    // Each call flips debug and makes the default image ERROR_IMAGE while debug is on, BLANK_IMAGE
    // otherwise.
    AnimatedImage.DEFAULT_IMAGE = ((AnimatedImage.debug)
      ?AnimatedImage.ERROR_IMAGE:AnimatedImage.BLANK_IMAGE);
    return AnimatedImage.debug; } catch (LoadException4 e) { return false; }}

    @Override
public String toString() {
  String hide = "";
  return new StringBuilder().append("KImage[").append(name).append("](")
    .append(measureWidth(null)).append("x")
    .append(measureHeight(null)).append("; data:")
    .append((data != null)   ? (data.length + "b") : "-")
    .append("; ready:").append(isReady()).append(hide).append(")").toString();
}

  public long getCreatedAt() { return createdAt; }
}
