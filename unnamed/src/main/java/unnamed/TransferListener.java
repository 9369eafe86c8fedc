/*
 * Callbacks: one when a transfer opens from a sender and port, one with content, a data chunk or
 * an error.
 */
package unnamed;

public interface TransferListener {
	public void onOpen(String sender, int port);
	public void onData(String content, byte[] datachunk, String error);
}
