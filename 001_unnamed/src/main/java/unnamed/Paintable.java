package unnamed;

public interface Paintable {
}
