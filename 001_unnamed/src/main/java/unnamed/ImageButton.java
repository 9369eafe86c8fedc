package unnamed;

public class ImageButton {
}
