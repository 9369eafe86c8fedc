/*
 * Declares a window contract on top of SessionHandle that holds a model, a view and a controller,
 * exposes its AWT container, status bar and buttons, asks yes/no questions, and shows itself with
 * title, pack, modal and center options.
 */
package unnamed;

import base.HyperList;

import java.awt.Container;

public interface MainWindow extends SessionHandle {

  public boolean askChoice(String q, boolean ask, boolean updateStatus);

  public boolean askOption(String q, boolean ask, boolean updateStatus);

  public void dispose();

  @Override
  public TextLabel2 getTheme();

  public void setModel(TextInput model);

  public HyperList getHyperList();

  public void setView(TextFormatter2 wr);

  public TextFormatter2 getView();

  public void setController(TextFormatter finiObject);

  public TextFormatter getController();

  @Override
  public ClientContext getSink();

  public void setTitle(String title);

  @Override
  public void show(String title, boolean pack, boolean modal, boolean center);

  public String getTitle();

  public MessageHandler2[] getButtons();

  public void setData(Object data);

  public VoteBox getStatusBar();

  public boolean isReady();

  public Container getContainer();

}
