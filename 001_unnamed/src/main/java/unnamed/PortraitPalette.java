package unnamed;

public class PortraitPalette {
}
