package unnamed;

public class ImageProxyConfig {
}
