package unnamed;

public class FrameProvider {
}
