package unnamed;

public enum Overlay {
}
