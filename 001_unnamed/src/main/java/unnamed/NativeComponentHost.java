package unnamed;

public class NativeComponentHost {
}
