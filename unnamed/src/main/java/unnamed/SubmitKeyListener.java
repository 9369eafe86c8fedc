/*
 * Sends the text in a chat input field when Enter is pressed without Shift while input is enabled,
 * trimming, clearing and filtering it first. Any other key goes to the history, shortcut and
 * typing handlers, in that order.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class SubmitKeyListener extends KeyAdapter
{
  public final ChatFrame chat;

  public SubmitKeyListener(ChatFrame chatFrame)
  {
    this.chat = chatFrame;
  }

  @Override
  public void keyPressed(KeyEvent keyEvent)
  {
    TextInput textField = (TextInput) keyEvent.getSource();
    // Key code 10 is KeyEvent.VK_ENTER.
    if ((keyEvent.getKeyCode() == 10) && (this.chat.isInputEnabled()) && 
      (!keyEvent.isShiftDown())) {
      ChatFrame.setInputIndex(this.chat, -1);
      String message = textField.getText().trim();
      textField.setText("");
      // Whitespace-only input is dropped, but the field has already been cleared and the input
      // index reset.
      if (message.length() != 0) {
        message = this.chat.inputFilter.filter(message);
        this.chat.sendInput(message, true, false, "textField");
      }
      return;
    }

    this.chat.handleHistoryKey(keyEvent);
    this.chat.handleShortcutKey(keyEvent);
    this.chat.handleTypingKey(keyEvent);
  }
}
