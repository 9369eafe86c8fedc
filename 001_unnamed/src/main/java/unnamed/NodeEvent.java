package unnamed;

public class NodeEvent {
}
