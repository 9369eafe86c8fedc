package unnamed;

public class CacheUpdate {
}
