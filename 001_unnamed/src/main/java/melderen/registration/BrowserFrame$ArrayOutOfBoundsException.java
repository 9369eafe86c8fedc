package melderen.registration;

public class BrowserFrame$ArrayOutOfBoundsException extends RuntimeException {
}
