/*
 * Turns a configuration message into a fixed-height panel placed in a ChatFrame's header area,
 * then rewrites its text on update messages and takes it out on a remove message. handleMessage
 * has to run first, since it stores the owner and builds boxPanel, which onMessage2 and dispose
 * both use. The owner passed in must be a ChatFrame, or the casts throw ClassCastException. The
 * active flag set by dispose makes any later messages no-ops.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.util.Hashtable;

public class HeaderBox implements MessageHandler2
{
  private MainWindow owner;
  private ClientContext context;
  private Color backgroundColor = Color.white;
  private TextLabel2 boxPanel;
  private int index = 0;
  private Panel placeholder = null;
  private String title;
  private boolean active = true;

  @Override
  public boolean handleMessage(String name, ClientContext clientContext, MainWindow mainWindow, ConfigNode node, Hashtable hashtable)
  {
    this.owner = mainWindow;
    this.context = clientContext;
    this.title = name;

    // The height key is required: if it is absent, Integer.parseInt receives null and throws
    // NumberFormatException.
    int height = Integer.parseInt((String)hashtable.get("height"));
    if (hashtable.containsKey("bgColor"))
      this.backgroundColor = AppletUtils.parseColor((String)hashtable.get("bgColor"));
    if (hashtable.containsKey("index")) {
      // Concatenating with an empty string accepts a value of any type, not only a String.
      this.index = Integer.parseInt("" + hashtable.get("index"));
    }
    resizeBox(height);
    ((ChatFrame)mainWindow).validate();
    return true;
  }

  private final void resizeBox(int height) {
    ChatFrame chatFrame = (ChatFrame)this.owner;
    TextLabel2 box;
    this.boxPanel = box = new TextLabel2((AppContext2)this.context, 1000, 1000, true, true, false);
    this.boxPanel.setIndex(this.index);
    this.boxPanel.setBackground(this.backgroundColor);
    box = this.boxPanel;
    box.setFillColor(this.backgroundColor);
    box = this.boxPanel;
    box.setOwner(chatFrame);
    box = this.boxPanel;
    // Only the height parsed from the message sizes the panel; the width is 1 in both the grid
    // size and the preferred size.
    box.setGridSize(1, height);
    box = this.boxPanel;
    box.setPreferredSize(new Dimension(1, height));
    box = this.boxPanel;
    box.setScrollable(false);
    this.boxPanel.start();
    chatFrame.addHeaderPanel(this.boxPanel);
  }

  @Override
  public void onMessage2(ConfigNode node) {
    // Once dispose has removed the panel, later messages are ignored.
    if (!this.active)
      return;
    if (node.isType("HEADER_BOX_UPDATE")) {
      TextLabel2 box = this.boxPanel;
      // Clearing before appending means the box shows only the latest text, not a growing log.
      box.clear();

      box = this.boxPanel;
      box.appendText(node.getString("HEADER_BOX_TEXT"));
    } else if (node.isType("REMOVE_HEADER_BOX")) {
      dispose();
    }
  }

  @Override
  public void dispose()
  {
    MainWindow mainWindow;
    ChatFrame mainWindow1;
    mainWindow = this.owner;
    mainWindow1 = (ChatFrame)mainWindow;
    mainWindow1.removeHeaderPanel(this.boxPanel);

    this.active = false;
  }

  @Override
  public void setActive(boolean active)
  {
  }

  @Override
  public boolean isActive()
  {
    // Reports true whatever dispose has done; the active field is read only in onMessage2.
    return true;
  }

  @Override
  public boolean isReady()
  {
    return false;
  }

  @Override
  public String getModuleName()
  {
    return this.title;
  }
}
