/*
 * Wraps one AWT action, mouse or key event together with the sprite it belongs to. Each
 * constructor sets exactly one event field and leaves the other two null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class UserInputEvent implements Payload {

  public final ActionEvent actionEvent;

  public final MouseEvent mouseEvent;

  private final Sprite owner;

  public final KeyEvent keyEvent;

  public UserInputEvent(Sprite sprite, ActionEvent evt) {
    owner = sprite;
    actionEvent = evt;
    mouseEvent = null;
    keyEvent = null;
  }

  public UserInputEvent(Sprite sprite, MouseEvent me) {
    owner = sprite;
    actionEvent = null;
    mouseEvent = me;
    keyEvent = null;
  }

  public UserInputEvent(Sprite jReplayPlayer, KeyEvent e) {
    owner = jReplayPlayer;
    actionEvent = null;
    mouseEvent = null;
    keyEvent = e;
  }

  /**
   * Returns the sprite, not the event; callers read whichever public event field is non-null.
   */
  @Override
  public Object getBody() {
    return owner;
  }
}
