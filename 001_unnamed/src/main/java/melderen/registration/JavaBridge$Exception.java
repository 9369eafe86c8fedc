package melderen.registration;

public class JavaBridge$Exception extends RuntimeException {
}
