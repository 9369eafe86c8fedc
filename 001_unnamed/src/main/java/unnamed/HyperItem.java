package unnamed;

public class HyperItem {
}
