package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 *  This class implements a tag dialog.
 *
 *  @see        SearchFormHandler
 */
public class TagDialog
 implements DialogHost, ActionListener
{

/**
 *  This static block initializes the background color.
 *
 */

static
{
  BACKGROUND_COLOR = new Color(219, 219, 255);
}
/**
 *  @about      Creates a TagDialog object.
 *  @param      app the application context.
 *  @param      tags the tags to display.
 */

public TagDialog(SearchFormHandler app, Vector tags)
{
  this.app = app;
  this.tags = tags;
  // This order is needed because fillTagList writes into tagView, which buildLayout creates.
  buildLayout();
  fillTagList();
}
/**
 *  This method builds the layout.
 */

private final void buildLayout()
{
  // The pane is created first because tagView must hold it before it becomes the frame's content
  // pane.
  ComponentStrip contentPane = new ComponentStrip(this);
  frame = new FadingFrame("Beliebteste Tags");
  tagView = new TextLabel2(app.session, 500, 2000, true, true, false);
  tagView.setHost(contentPane);
  tagView.attachHost(frame, this);
  tagView.setViewSize(WIDTH, HEIGHT);
  tagView.setFillColor(AppletUtils.parseHexColor("cfcdfc"));
  tagView.setBackgroundImage("9e9cfb.gif-", null, 9);
  Container inputRow = new Container();
  inputRow.setLayout(new BorderLayout());
  // The field starts with the stored "tags" component text, which is the same key that OK writes
  // back.
  tagField = new JTextField(app.getComponentText("tags"));
  inputRow.add("West", new TabButton("   Ausgewählte Tags: "));
  inputRow.add("Center", tagField);
  inputRow.add("East", new TabButton("   "));
  Container buttonRow = new Container();
  buttonRow.setLayout(new FlowLayout());
  buttonRow.setBackground(BACKGROUND_COLOR);
  okButton = TextButton.createNamed("Übernehmen");
  cancelButton = TextButton.createNamed("Abbrechen");
  buttonRow.add(okButton);
  buttonRow.add(cancelButton);
  okButton.addActionListener(this);
  cancelButton.addActionListener(this);
  JPanel panel = new JPanel();
  panel.setBackground(BACKGROUND_COLOR);
  panel.setLayout(new BorderLayout(0, 5));
  panel.add(BorderLayout.NORTH, tagView);
  panel.add(BorderLayout.CENTER, inputRow);
  panel.add(BorderLayout.SOUTH, buttonRow);
  frame.setResizable(false);
  // Closing the window from the title bar keeps no edits, the same as Abbrechen.
  frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  frame.setContentPane(contentPane);
  // JFrame.add forwards to the content pane, so the panel ends up inside the DialogPane installed
  // on the line before. Swapping the two lines would put it into the replaced pane.
  frame.add(BorderLayout.CENTER, panel);
  frame.pack();
  frame.show();
  // center the dialog over the main frame
  Point position = app.mainFrame.getLocationOnScreen();
  Dimension mainSize = app.mainFrame.getSize();
  // The dialog size is only known after pack, so centering has to come after it.
  Dimension dialogSize = frame.getSize();
  // The offset is half the size difference. With a 1000x800 main frame and a 720x540 dialog, the
  // dialog moves by 140 and 130. A dialog larger than the main frame gets a negative offset and
  // sticks out to the left and top.
  position.x += (mainSize.width - dialogSize.width) / 2;
  position.y += (mainSize.height - dialogSize.height) / 2;
  frame.move(position.x, position.y);
} // end method buildLayout
/**
 *  This method fills the tag list with the top tags.
 */

private final void fillTagList()
{
  // get a string buffer to create the display text
  StringBuffer textBuffer = new StringBuffer();
  textBuffer.append("°3° #°18°_Top 100 Tags##°12°");
  textBuffer.append("Klick auf einzelne Worte, um sie hinzuzufügen.##");
  // compute the row count
  int rowCount = (tags.size() + 4 - 1) / 4;
  // create the text rows
  for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
  {
    // add each item in the row
    for (int columnIndex = 0; columnIndex < 4; columnIndex++)
    {
      // get the index of the next item to add
      int tagIndex = rowIndex + columnIndex * rowCount;
      // add the indexed item of the tag list
      if (tagIndex < tags.size())
      {
        // add the tag entry
        appendTagEntry(textBuffer, tagIndex);
      } // end if
      // append the percentage marker of the next column
      textBuffer.append("°%").append((columnIndex + 1) * 100 / 4 % 100 < 10 ? "0" : "").append((columnIndex + 1) * 100 / 4 % 100).append('°');
    } // end for
    // Ends one row. Rows are filled column by column. With 10 tags rowCount is 3, so row 0 holds
    // tags 1, 4, 7 and 10, and row 2 holds only 3 and 6. Every cell still gets its column marker,
    // even when it has no tag. The markers count 25, 50, 75 and then 100 % 100 = 0, which is
    // padded to "00". An empty tag list gives rowCount 0, so only the heading lines are shown.
    textBuffer.append("°2°# #°12°");
  } // end for
  // display the text
  tagView.showText(textBuffer.toString(), true, false);
} // end method fillTagList
/**
 *  This method gets the label from the application context.
 *
 *  @return     the label.
 */

@Override
public String getLabel()
{
  return app.getLabel();
} // end method getLabel
/**
 *  This method adds a single tag entry to a string buffer.
 *
 *  @param      buffer the string buffer to add the tag entry.
 *  @param      tagIndex the index of the tag to add.
 */

private final void appendTagEntry(StringBuffer buffer, int tagIndex)
{
  // calculate the next tag number
  int tagNumber = tagIndex + 1;
  // generate the name
  String tagName = (String)tags.elementAt(tagIndex);
  // append the tag entry
  buffer.append((tagNumber < 10 ? "    " : tagNumber < 100 ? "  " : "") + tagNumber + ".   ").append(buildAutotypeEntry(tagName));
}
/**
 *  This method returns an autotype entry from the
 *  given text.
 *
 *  @param      text the autotype text.
 *  @return     the surrounded autotype.
 */

private final String buildAutotypeEntry(String text)
{
  // the shown text is truncated, the autotype command keeps the full text
  String shortText = TextUtils.truncateText(text, 130, AppletUtils.getDefaultFont(true, false, 12), "...");
  // The text after "/autotype " is the untruncated tag, so a click adds the whole tag even when
  // the label shows "...".
  return "°BB>_h" + shortText + "|/autotype " + text + "<°°°";
}
/**
 *  This method does nothing.
 *
 *  @param      text the text to display.
 */

@Override
public void showLabel(String text)
{

}
/**
 *  This method does nothing.
 */

@Override
public void dispose()
{

}
/**
 *  This method returns the help font.
 *
 *  @return     the font.
 */

@Override
public Font getFont()
{
  return AppletUtils.getDefaultFont(true, false, 12);
}
/**
 *  This method yields the embedded panel user area.
 *
 *  @return     the panel user area.
 */

@Override
public TextLabel2 getContentPanel()
{
  return tagView;
} // end method getContentPanel
/**
 *  This method gets the background color of the tag view.
 *
 *  @return     the color.
 */

@Override
public Color getForeground()
{
  return tagView.getBackground();
}
/**
 *  This method gets the text color of the tag view.
 *
 *  @return     the color.
 */

@Override
public Color getBackground()
{
  return tagView.getTextColor();
}
/**
 *  This method opens nothing.
 *
 *  @param      str the name to open.
 *  @param      flag1 a flag for different browser behaviour.
 *  @param      flag2 a flag for a user action.
 *  @return     false.
 */

@Override
public boolean tryOpen(String str, boolean flag1, boolean flag2)
{
  return false;
}
/**
 *  This method returns false.
 *
 *  @return     false.
 */

@Override
public boolean isEnabled()
{
  return false;
}
/**
 *  This method returns false.
 *
 *  @return     false.
 */

@Override
public boolean isVisible()
{
  return false;
}
/**
 *  This method does nothing.
 *
 *  @param      str the name to be removed.
 */

@Override
public void removeEntry(String str)
{

}
/**
 *  This method adds a certain entry.
 *
 *  @param      name the name to be added.
 *  @param      flag1 an unused flag.
 *  @param      flag2 an unused flag.
 *  @param      flag3 an unused flag.
 */

@Override
public void addEntry(String name, boolean flag1, boolean flag2, boolean flag3)
{
  // Every added entry goes through the check in setCaption. That check is a substring test, so a
  // tag is skipped whenever its text already occurs inside the field. For example, "art" is not
  // added while "party" is present.
  setCaption(name);
}
/**
 *  This method adds a tag to the selected tags,
 *  unless the text already contains it.
 *
 *  @param      str the tag to be added.
 */

@Override
public void setCaption(String str)
{
  // get the current text
  String text = tagField.getText();
  // get the current text length
  int textLength = text.length();
  // try to find the caption
  if (text.indexOf(str) < 0)
  {
    // add it as an additional caption
    tagField.setText(text + (textLength > 0 ? ", " : "") + str);
    // This is the same string just set on the field, so the caret lands after the newly appended
    // tag.
    tagField.setCaretPosition((text + (textLength > 0 ? ", " : "") + str).length());
  } // end if
} // end method setCaption
/**
 *  This method refreshes the content of the selection dialog.
 */

@Override
public void refresh()
{
  // check if there is a session
  if (app.session != null)
  {
    // refresh the tag field
    app.session.refreshField(tagField);
  } // end if
} // end method refresh
/**
 *  @about      This method maps the action performed on every component.
 *  @param      event the event, which was performed on the object.
 */

@Override
public void actionPerformed(ActionEvent event)
{
  // get the source to the performed action
  Object source = event.getSource();
  if (source == okButton)
  {
    // The field text can still be read after the frame is disposed. Only OK stores it, and
    // Abbrechen drops every change made in the field.
    frame.dispose();
    app.setComponentText("tags", tagField.getText());
  } // end if
  else if (source == cancelButton)
  {
    frame.dispose();
  } // end else if
}
/**
 *  This method yields the children of this dialog.
 *
 *  @return     the children list for this dialog.
 */

@Override
public Vector getChildren()
{
  Vector children = new Vector();
  // Each call returns a new list holding only the frame.
  children.addElement(frame);
  return children;
}
/**
 *  This method does nothing.
 *
 *  @param      str the name of the property.
 *  @param      size the new limit for the property.
 */

@Override
public void setLimit(String str, int size)
{
}
/**
 *  This method is not supported.
 *
 *  @throws     RuntimeException always.
 */

@Override
public String formatValue(int i, long value)
{
  throw new RuntimeException();
}
/**
 *  This method is not supported.
 *
 *  @param      strBusy the dummy parameter.
 *  @param      node the dummy parameter.
 *  @throws     RuntimeException always.
 */

@Override
public void handleEvent(String strBusy, ConfigNode node)
{
  throw new RuntimeException();
}
/**
 *  This method allows no property value.
 *
 *  @param      strValue the property value to check.
 *  @return     false.
 */

@Override
public boolean isAllowed(String strValue)
{
  return false;
}
/**
 *  This method accepts no node.
 *
 *  @return     false.
 */

@Override
public boolean accepts(ConfigNode node)
{
  return false;
}
/**
 *  This method yields the tag frame.
 */

@Override
public Frame getFrame()
{
  return frame;
}
/**
 *  This field stores the tag frame.
 *
 *  @see        #getFrame
 */

private JFrame frame;
/**
 *  This field stores the tags to display.
 *
 *  @see        #fillTagList
 */

private final Vector tags;
/**
 *  This field stores the application user interface
 *  for which the dialog is displayed.
 */

private final SearchFormHandler app;
/**
 *  This field caches the tag component, which displays
 *  the top tags.
 *
 *  @see        #getContentPanel
 */

private TextLabel2 tagView;
/**
 *  This field stores the field, which contains the
 *  selected tags.
 *
 *  @see        #setCaption
 */

private JTextField tagField;
/**
 *  This field stores the "ok" button.
 *
 *  @see        #actionPerformed
 */

private TextButton okButton;
/**
 *  This field stores the "cancel" button.
 *
 *  @see        #actionPerformed
 */

private TextButton cancelButton;
/**
 *  This field stores the width of the dialog.
 *
 */

private final static int WIDTH = 720;
/**
 *  This field stores the height of the dialog.
 *
 */

private final static int HEIGHT = 540;
/**
 *  This field stores the width of every margin.
 *
 */

private final static int MARGIN = 12;
/**
 *  This field stores the width of every spacing.
 *
 */

private final static int SPACING = 4;
/**
 *  This field stores the background color of the dialog.
 *
 */

public final static Color BACKGROUND_COLOR;

}  // end class TagDialog
