package unnamed;

/**
 * A source of images that can hand over the images it needs loaded.
 */
public interface ImageSource extends ResultConsumer {
}
