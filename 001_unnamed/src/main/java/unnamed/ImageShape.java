package unnamed;

public enum ImageShape {
}
