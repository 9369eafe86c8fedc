package unnamed;

public enum ImageKind {
}
