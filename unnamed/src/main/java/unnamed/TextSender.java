package unnamed;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Interface providing text sending and input functionality
 * 
 */
public interface TextSender {

	/**
	 * Gets the currently entered text
	 *	
	 * @return Optional currently entered text
	 */
	public Optional<String> getCurrentText();
	
	/**
	 * Sends text
	 *
	 * @param text The text to send
	 * @return A CompletableFuture completed after the text was sent
	 */
	public CompletableFuture<Void> sendText(String text);
	
	/**
	 * Sends text to a user
	 * 
	 * @param targetUID The User ID of the receiving user
	 * @param text The text the send
	 * @return A CompletableFuture completed after the text was sent
	 */
	public CompletableFuture<Void> sendTextTo(String targetUID, String text);
	
	/**
	 * Resets the state
	 */
	public void reset();
	
}
