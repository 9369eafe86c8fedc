package unnamed;

public class AnimatedBar {
}
