package unnamed;

public class SpriteItem {
}
