/*
 * Callback contract that receives one Sprite per call of handle.
 */
package unnamed;

public interface Handler {
    void handle(Sprite item);
}
