package unnamed;

public class BubbleButton {
}
