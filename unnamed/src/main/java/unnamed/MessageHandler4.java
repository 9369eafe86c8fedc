/*
 * Callback interface taking an int and a RollingBall value to handle.
 */
package unnamed;

public interface MessageHandler4 {
    
    public void handle( int layer2, RollingBall data );

}
