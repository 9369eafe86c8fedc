/*
 * Watches a text button or text input, and resets another sprite whenever the button fires or a
 * key is typed. onChange parses the params into the shared values map and registers the listener.
 * resetField then finds the target by the "id" value in the same parent canvas. A choice control
 * gets the "idx" selection, a text input is cleared, and a button's attachment is deselected. Each
 * onChange replaces values, so every listener uses the latest params.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;

public class ComponentBinder
  extends ParamParser
{
  /**
   * Stays null until onChange runs, and resetField needs it set.
   */
  private Map values = null;
  
  @Override
  public void onChange(final Sprite component, String params)
  {
    this.values = parseParams(params);
    if ((component instanceof ScaledComponentPane))
    {
      ScaledComponentPane pane = (ScaledComponentPane)component;
      if ((pane.getComponent() instanceof TextButton))
      {
        TextButton btn = (TextButton)pane.getComponent();
        if (btn.getAttachment() != null) {
          btn.getAttachment().addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent e)
            {
              try
              {
                // Only events that carry no action command trigger the reset.
                if (e.getActionCommand() != null) {
                  return;
                }
                ComponentBinder.this.resetField(component);
              }
              catch (OverlayException ignored) {}
            }
          });
        }
      }
      else if ((pane.getComponent() instanceof TextInput))
      {
        ((TextInput)pane.getComponent()).addKeyListener(new KeyAdapter()
        {
          @Override
          public void keyTyped(KeyEvent e)
          {
            try
            {
              // Fires on every typed key, so the target is reset again for each keystroke.
              ComponentBinder.this.resetField(component);
            }
            catch (OverlayException ignored) {}
          }
        });
      }
    }
  }
  
  public void resetField(Sprite component)
    throws NumberFormatException
  {
    SpriteCanvas canvas = component.getParent();
    Sprite ctrl = canvas.getSprite((String)this.values.get("id"));
    if ((ctrl instanceof ActionComponent))
    {
      ActionComponent actControl = (ActionComponent)ctrl;
      // idx must parse as an integer, since Integer.valueOf throws NumberFormatException
      // otherwise, and the listeners catch only OverlayException. With no idx, the selection stays
      // as it is.
      Integer id = this.values.containsKey("idx") ? Integer.valueOf((String)this.values.get("idx")) : null;
      // An index equal to or above the item count is ignored. For example, idx "3" with three
      // items changes nothing.
      if ((id != null) && (id.intValue() < actControl.getItems().length)) {
        actControl.setSelectedIndex(id);
      }
    }
    else if ((ctrl instanceof ScaledComponentPane))
    {
      ScaledComponentPane pane = (ScaledComponentPane)ctrl;
      Component ctl = pane.getComponent();
      if ((ctl instanceof TextInput))
      {
        ((TextInput)ctl).setText("");
      }
      else if ((ctl instanceof TextButton))
      {
        TextButton tbtnctrl = (TextButton)ctl;
        if (tbtnctrl.getAttachment() != null) {
          tbtnctrl.getAttachment().setSelected(false);
        }
      }
    }
  }
}
