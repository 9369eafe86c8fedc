/*
 * Editor plugin for placing script nodes on map tiles. initialize builds a form with name, script
 * and active fields in the context panel, createObject packs these into a colon-separated data
 * string on a type-2 object, and getObjectLabel splits that string again for display. setContext
 * stores the context and its map view, which initialize, addMenuItems and handleAction all use, so
 * it must run first. initialize must run before createObject, because it creates the fields that
 * createObject reads.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

import smileywarseditor.plugins.objectplugin.EditorObject;
import smileywarseditor.util.EditorTile;

public class ScriptObjectPlugin
  implements ObjectPlugin
{
  private final static String
    TYPE_NAME = "ScriptObject",
    ICON_PATH = "pics/smileywars/icon_gametype_story.png",
    CATEGORY_NAME = "ScriptObjects";

  private ObjectsPlugin  context;
  private SpriteCanvas   editor;

  private JTextField     nameField;
  private JTextField     scriptField;
  private JCheckBox      activeBox;

  //===========================================================================
  @Override
  public String getName()
  {
    return TYPE_NAME;
  }

  //===========================================================================
  @Override
  public String getDescription()
  {
    return ICON_PATH;
  }

  //===========================================================================
  @Override
  public void setContext(ObjectsPlugin context)
  {
    this.context = context;
    editor = context.getMapView();
    // Registers the category on the map view and gives its sprite a first keyframe step, the same
    // two-argument step that handleAction adds when the menu item is selected.
    editor.addNamedItem(CATEGORY_NAME, "ALL_OBJECTS");
    Sprite object = editor.getSprite(CATEGORY_NAME);
    object.addStep(new Keyframe(0, 0));
  }

  //===========================================================================
  @Override
  public void initialize()
  {
    JPanel panel = context.getPanel();
      // Clears whatever form is already in the shared panel before this plugin's fields are added.
      panel.removeAll();
      // Zero rows means any number of rows; two columns place each label beside its input.
      panel.setLayout(new GridLayout(0, 2));

      panel.add(new JLabel("Nodename:"));
      panel.add(nameField = new JTextField());

      panel.add(new JLabel("Scriptname:"));
      panel.add(scriptField = new JTextField());

      panel.add(new JLabel("Active:"));
      activeBox = new JCheckBox();
      activeBox.setSelected(false);
      panel.add(activeBox);
    panel.getRootPane().repaint();
  }

  //===========================================================================
  @Override
  public EditorObject createObject(EditorTile tile)
  {
    //*** extract data ***
    String name = nameField.getText();
    String script = scriptField.getText();
    boolean active = activeBox.isSelected();

    //*** process data ***
    // data format: name[:script[:t]]
    if (!name.isEmpty())
    {
      String data = name;
      // The script segment is also written when only the active flag is set, so the flag always
      // lands in third position: name "n", empty script, active gives "n::t"; name and script "s",
      // inactive gives "n:s"; name alone gives "n".
      if (!script.isEmpty() || active)
      {
        data = data+":"+script;
        if (active)
        {
          data = data+":t";
        }
      }
      // Type byte 2 is the value isApplicable checks to claim objects for this plugin.
      return new EditorObject(tile, (byte) 2, data, getName());
    }

    // An empty node name produces no object.
    return null;
  }

  //===========================================================================
  @Override
  public String getObjectLabel(EditorObject obj)
  {
    String label = "Nodename: "+obj.data.split(":")[0];
    // String.split drops trailing empty parts, so "n:" has length 1 and shows only the node name,
    // while "n::t" has length 3 and shows an empty script name followed by " Aktiviert".
    if (obj.data.split(":").length>1)
    {
      label += ", Scriptname: "+obj.data.split(":")[1];
      if (obj.data.split(":").length>2)
      {
        // Only the third segment is checked, and any value beginning with "t" counts as active.
        if(obj.data.split(":")[2].startsWith("t"))
        {
          return label + " Aktiviert";
        }
        else
        {
          return label + " nicht Aktiviert";
        }
      }
      else
      {
        return label + " nicht Aktiviert";
      }
    }

    return label;
  }

  //===========================================================================
  @Override
  public void addMenuItems(JMenu menu)
  {
    JCheckBoxMenuItem showObjectMI = new JCheckBoxMenuItem("Show ScriptNodes");
      showObjectMI.addActionListener(context);
      showObjectMI.setActionCommand(getName());
      menu.add(showObjectMI);
    // doClick selects the new item and fires its action to the context listener with this plugin's
    // name as the command.
    showObjectMI.doClick();
  }

  //===========================================================================
  @Override
  public void handleAction(ActionEvent e)
  {
    // Assumes the event comes from the checkbox menu item added in addMenuItems; a selected item
    // adds the two-argument keyframe, a cleared one the four-argument keyframe.
    if (((JCheckBoxMenuItem)e.getSource()).isSelected())
      editor.getSprite(CATEGORY_NAME).addStep(new Keyframe(0, 0));
    else
      editor.getSprite(CATEGORY_NAME).addStep(new Keyframe(0, 0, 0, 0));
  }

  //===========================================================================
  @Override
  public String getCategory()
  {
    return CATEGORY_NAME;
  }

  //===========================================================================
  @Override
  public boolean isApplicable(byte type, String data)
  {
    try
    {
      // Only the type byte decides; the data string is ignored.
      return type == 2;
    }
    catch (ClientException2 e)
    { }
    return false;
  }

}
