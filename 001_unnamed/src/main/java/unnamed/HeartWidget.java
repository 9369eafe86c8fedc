package unnamed;

public class HeartWidget {
}
