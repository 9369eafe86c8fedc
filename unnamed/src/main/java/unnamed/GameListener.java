/*
 * Callbacks for a game's start, each update, errors and finish.
 */
package unnamed;

public interface GameListener {
    void onStart(TimedValue value);

    void onUpdate(TimedValue value);

    void onError(Marker2 marker);

    void onFinish();
}
