package unnamed;

public class ImageSpawner {
}
