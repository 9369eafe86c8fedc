/*
 * Runs a formatting toolbar for a text editor: each button's image, optional hover image, command
 * string and side marker sit at the same index in parallel vectors, and the content size is
 * recomputed from the images whenever one is added or reports loading progress. Painting and click
 * handling both walk those vectors, placing left-side buttons one after another with a fixed gap.
 * A clicked command starting with "/" runs at once through accept; any other command text is
 * markup shown in a tooltip panel over a gray overlay, and that panel's commands reach accept
 * because the toolbar is registered as the panel view's command handler. accept edits the
 * TextInput taken from configure by inserting °-delimited tags around the selection or the current
 * line. A parent canvas must be set before buttons are added, since image loading and the dialog
 * overlays both go through it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Implements ImageObserver so that passing this to drawImage and getWidth makes imageUpdate
 * recompute the layout as button images load.
 */
public class ToolbarWidget extends Sprite implements ImageFilter, ImageObserver {
  // toggle markers: trueValue buttons are laid out from the left, falseValue buttons from the right
  public static Boolean falseValue = Boolean.FALSE;
  /**
   * paintSelf matches toggles by identity against these two instances, so a toggle value that is
   * neither object is not drawn.
   */
  public static Boolean trueValue = Boolean.TRUE;
  /**
   * buttons, hoverImages, commands and toggles are parallel: addButtonItem appends one entry to
   * each, so index i in every vector describes the same button.
   */
  private Vector                  buttons      = new Vector();
  private Vector                  hoverImages  = new Vector();
  private Vector                  clickImages  = new Vector();
  private Vector                  commands     = new Vector();
  private Vector                  toggles      = new Vector();
  /**
   * Gap in pixels before the first button, between buttons, and kept free at the right edge for
   * right-side buttons.
   */
  private int                     spacing      = 3;
  /**
   * Both content sizes are written only by recalcLayout: height is the tallest image, width the
   * images plus all gaps.
   */
  private int                     contentHeight   = 0;
  private int                     contentWidth    = 0;
  /**
   * A positive value overrides the content width in getWidgetWidth; -1 or any value up to 0 means
   * the content width is used.
   */
  private int                     fixedWidth      = -1;
  /**
   * Stored by layoutOverlays and passed back to it on every setParent.
   */
  private int                     layoutMode      = 0;
  /**
   * Recreated by each setParent on the new canvas; it shows a button's dialog markup and feeds its
   * commands to accept.
   */
  public ZoomPanel                tooltip;
  /**
   * Sized to the whole canvas at the time setParent runs and added beneath the tooltip whenever a
   * dialog opens.
   */
  public ColorBox2                grayOverlay;
  private ClientContext           resources;
  /**
   * The ScaledComponentPane given to configure; syncText hands focus back to it after a dialog
   * closes.
   */
  private Sprite                  parentWidget;
  private TextInput               editor;
  /**
   * Set by configure from the "Disabled" entry; while true accept ignores editing commands but
   * still handles "/close".
   */
  private boolean                 disabled;

  /**
   * Only stores the context; images are later loaded through the parent canvas's session token
   * instead.
   */
  public ToolbarWidget(int widgetId, String password, ClientContext context) {
    super(widgetId, password);
    this.resources    = context;
  }

  /**
   * Buttons appear in call order from the left, since every helper goes through addButton with
   * trueValue; separators are buttons of their own. Needs a parent canvas already set.
   */
  public void buildToolbar() {
    addBoldButton();
    addItalicButton();
    addSeparator();
    addFontSizeButton();

    addColorButton();
    addSeparator();
    addLeftAlignButton();
    addCenterButton();
    addRightAlignButton();
    addJustifyButton();

    addSeparator();
    addLinkButton();
  }

  @Override
  public void setParent(SpriteCanvas parent) {
    SpriteCanvas oldParent      = getParent();
    if ((oldParent != null)&&(tooltip != null)) {
      oldParent.removeSprite(grayOverlay);
      oldParent.removeSprite(tooltip);
    }
    super.setParent(parent);

    // With a null parent the old overlays stay referenced but are already off their canvas.
    if (parent == null) return;

    // Registering this toolbar as the view's command handler routes commands from the dialog
    // markup, such as "/close" or "/fontsize", into accept.
    tooltip = new ZoomPanel(14999, parent.getSessionToken(), ("OVERLAY-TP-"+Math.random()), 230, 230, false);
    tooltip.getView().addCommandHandler(this);
    tooltip.getView().setCanvas(parent);
    tooltip.getView().setHostCanvas(parent);
    tooltip.setCacheable(false);

    grayOverlay = new ColorBox2(14998, ("OVERLAY-GRAY-"+Math.random()), Color.darkGray, parent.getWidth(), parent.getHeight());
    grayOverlay.setUserData("----BlockMouseToLowerElements----");
    grayOverlay.setCacheable(false);
    layoutOverlays(layoutMode);
  }

  private final void layoutOverlays(int position) {
    // The gray overlay is placed at the canvas middle; the tooltip gets half its width as x and
    // the canvas height less half its height as y, so a 230×230 tooltip on a 600 px high canvas
    // gets (115, 485).
    try {
      layoutMode = position;
      SpriteCanvas parent = getParent();
      if (parent == null) return;
      grayOverlay.setPosition(new ParticleVector(0, parent.getWidth()/2, parent.getHeight()/2, 127));
      tooltip.setPosition(new ParticleVector((tooltip.getWidgetWidth()/2), (parent.getHeight() - (tooltip.getWidgetHeight()/2))));
    } catch (SilentException e) {
      return;
    }
  }


  /**
   * Every button added here is a left-side button; a SilentException while adding is swallowed and
   * the button is skipped.
   */
  public void addButton(String imgName, String hoverName, String command) {
    try {
      addButtonItem(imgName, hoverName, command, trueValue);
    } catch (SilentException e) {
      return;
    }
  }

  public void addButtonItem(String imgName, String hoverName, String command, Boolean value) {
    // Images are loaded from "pics/" plus the given name; a null hover name stores null, so no
    // hover image is drawn for that button.
    ClientContext context       = getParent().getSessionToken();
    AnimatedImage image     = context.loadImage("pics/"+imgName, parent);
    AnimatedImage hoverImage = hoverName == null ? null : context.loadImage("pics/"+hoverName, parent);
    buttons.add(image);
    hoverImages.add(hoverImage);
    commands.add(command);
    toggles.add(value);
    // Layout is recomputed at once, but an image still loading may report a different width later;
    // imageUpdate recomputes again then.
    recalcLayout();
  }

  private final void setEditor(TextInput editor) {
    try {
      this.editor       = editor;
    } catch (SilentException e) {
      return;
    }
  }

  /**
   * "Disabled" counts only when its text is exactly "1"; a missing entry leaves the toolbar
   * enabled.
   */
  public void configure(Sprite widget, Map streamResult) {
    Object disabledValue                    = streamResult.get("Disabled");
    disabled                    = disabledValue == null ? false : disabledValue.toString().equals("1");

    // Only a ScaledComponentPane supplies an editor; its component is cast to TextInput, so any
    // other component type throws ClassCastException.
    if (widget instanceof ScaledComponentPane) {
      this.parentWidget           = widget;
      this.parentWidget.setCacheable(false);

      setEditor((TextInput)((ScaledComponentPane)widget).getComponent());
    }
  }

  @Override
  public void paintSelf(GraphicsContext g) {
    try {
      // The hover test and pointer x come from the graphics context's offsets, converted to local
      // coordinates; a null conversion skips painting altogether.
      int mx    = g.getOffsetX();
      int my    = g.getOffsetY();
      boolean hovering = hitTest(mx, my);
      Point location = toLocalPoint(g.getOffsetX(), g.getOffsetY());
      if (location == null) return;

      int pointerX      = location.x;
      int xPos    = spacing;
      int width   = getWidgetWidth();
      int rightX      = width-spacing;

      for (int i=0; i<buttons.size(); i++) {
        Object toggle                = toggles.get(i);
        AnimatedImage image        = (AnimatedImage) buttons.get(i);
        AnimatedImage hoverImage        = (AnimatedImage) hoverImages.get(i);
        int h                   = getWidgetHeight();
        Image icon              = image.getDisplayImage();
        // Centers the icon vertically, e.g. a 30 px toolbar with a 24 px icon gives dy 3.
        int dy                  = (h - icon.getHeight(this))/2;

        int iconWidth = image.getWidth(null);
        if (toggle == trueValue) {
          // Bounds are strict, so a pointer exactly on a button's left or right edge does not
          // count as hovering.
          if ((hovering)&&((xPos < pointerX)&&(pointerX < (xPos+iconWidth)))&&(hoverImage != null)) {
            Graphics2D g2d                = g.getGraphics();
            Image img                     = hoverImage.getDisplayImage();
            // The hover image is drawn first and the normal icon over it, so the hover image shows
            // behind the icon.
            g2d.drawImage(img, xPos, dy, this);
          }


          Graphics2D g2d                = g.getGraphics();
          Image img                     = image.getDisplayImage();
          g2d.drawImage(img, xPos, dy, this);
          // Only left-side buttons advance xPos; right-side ones count down from rightX
          // independently.
          xPos += (image.getWidth(this) + spacing);
        } else if (toggle == falseValue) {
          // Right-side buttons move rightX left before drawing, so the first one added ends up
          // rightmost. Example: width 200, spacing 3, a 20 px icon gives rightX 197 then 174, and the
          // icon is drawn at 174.
          rightX                          -= (image.getWidth(this) + spacing);
          if ((hovering)&&((rightX < pointerX)&&(pointerX < (rightX+iconWidth)))&&(hoverImage != null)) {
            Graphics2D g2d                = g.getGraphics();
            Image img                     = hoverImage.getDisplayImage();
            g2d.drawImage(img, rightX, dy, this);
          }

          Graphics2D g2d                = g.getGraphics();
          Image img                     = image.getDisplayImage();
          g2d.drawImage(img, rightX, dy, this);
        }
      }
    } catch (SilentException e) {
      return;
    }
  }

  @Override
  public boolean hasValue() {
    return true;
  }

  @Override
  public void dispatchMouseEvent(MouseEvent m) {
    // Only mouse releases are handled; presses, moves and other event types do nothing.
    switch(m.getID()) {
      case MouseEvent.MOUSE_RELEASED :
        // Releases of any button other than the primary one are ignored.
        if (m.getButton() != MouseEvent.BUTTON1) return;
        // when set, the toolbar is rebuilt on every click
        if (AppletUtils.debugMode) {
          buttons.clear();
          hoverImages.clear();
          clickImages.clear();
          commands.clear();
          toggles.clear();
          buildToolbar();
        }
        // Hit testing repeats the left-side layout: start at spacing and advance by width plus
        // spacing, with strict bounds. With spacing 3 and 20 px icons, x 4 to 22 hits the first
        // button and 27 to 45 the second; gaps hit nothing.
        Point2D location = toLocalPoint2D(m.getX(), m.getY());
        int clickX              = (int) location.getX();
        int buttonX              = spacing;
        for (int i=0; i<buttons.size(); i++) {
          AnimatedImage image = (AnimatedImage) buttons.get(i);
          int iconWidth          = image.getWidth(null);
          if ((buttonX < clickX)&&(clickX < (buttonX+iconWidth))) {
            Object command = commands.get(i);
            // Separators carry a null command, so a click on one stops the search without action.
            if (command == null) break;
            String commandText   = command.toString();
            if (commandText.startsWith("/")) {
              // Direct commands run with null context arguments; accept reads only the command id.
              accept(null, null, null, null, commandText, false, false, false, false);
            } else {
              // Non-slash command text is dialog markup: it becomes the tooltip label, then
              // overlay and tooltip go on the canvas and the tooltip gets focus.
              tooltip.refresh();
              tooltip.setLabel(commandText);

              getParent().addSprite(grayOverlay);
              getParent().addSprite(tooltip);
              getParent().setFocusedPage(tooltip, true);
            }
            break;
          }
          buttonX+=(iconWidth+spacing);
        }
      break;
    }
  }

  @Override
  public boolean accept(AppContext2 appContext, DialogHost dialogHost, Frame wrapper, TextLabel2 command, String commandId, boolean firstFlag, boolean forward, boolean ctrl, boolean shift) {
    if (getParent() == null) return false;
    if (editor == null) return false;

    if ("/close".equalsIgnoreCase(commandId)) {
      syncText();
    } else if (disabled) {
      return true;
    } else if ("/bold".equals(commandId)) {
      // Bold wraps the selection in "_" markers and italic in double quotes; neither closes a
      // dialog since both come from direct buttons.
      wrapSelection("_", "_");

    } else if ("/italic".equals(commandId)) {
      wrapSelection("\"", "\"");

    } else if (commandId.startsWith("/align")) {
      // The alignment name is the trimmed rest of the command, e.g. "/align CENTER" gives
      // "CENTER".
      applyAlign(commandId.substring("/align".length()).trim());

    } else if (commandId.equals("/fontsize")) {
      // getParams closes the dialog before reading its form; key "0" holds the choice control's
      // value.
      Hashtable parameters = getParams();
      if (parameters.containsKey("0")) {
        // A chosen size of 14 wraps the selection as "°14°" … "°12°", the end tag always setting
        // 12; Integer.parseInt throws on non-numeric text.
        int fontSize = Integer.parseInt(parameters.get("0").toString().trim());
        wrapSelection("°"+fontSize+"°", "°12°");
      }
      syncText();
    } else if (commandId.startsWith("/color")) {
      // "/color Y" gives "Y" and "/color 255,132,26" gives "255,132,26"; "/color input" instead
      // reads the RGB text field, with all whitespace removed, so "12, 34, 56" becomes "12,34,56".
      String color            = commandId.substring("/color".length()).trim();
      if ("input".equals(color)) {
        Hashtable parameters    = parseParams();
        color                   = parameters.containsKey("0") ? parameters.get("0").toString() : "";
        color                   = color.replaceAll("\\s","");
      }
      if (color.length() > 0) {
        // Codes longer than one character get square brackets added where missing, so "255,132,26"
        // becomes "[255,132,26]"; one-letter codes pass unchanged.
        if (color.length() > 1) {
          color                   = color.startsWith("[") ? color : "["+color;
          color                   = color.endsWith("]") ? color : color+"]";
        }
        Color c                 = AppletUtils.colorFromCode(color);
        // If the code is empty or colorFromCode returns null, nothing is inserted and syncText is
        // not called here, so the dialog stays open.
        if (c != null) {
          if (color.length() == 1) {
            // A letter code is inserted as written, e.g. "°Y°"; a bracketed code is rebuilt from
            // the parsed Color's components. Both end with "°K°".
            wrapSelection(("°"+color)+"°", "°K°");
          } else {
            wrapSelection(("°["+c.getRed())+","+c.getGreen()+","+c.getBlue()+"]°", "°K°");
          }
          syncText();
        }
      }
    } else if (commandId.startsWith("/link")) {
      // Text longer than 5 characters containing a dot is inserted as "°>text<°"; non-empty text
      // without a dot gets "/w " prefixed. Text of 5 characters or fewer with a dot, e.g. "ab.c",
      // inserts nothing. No end tag is inserted either way.
      Hashtable parameters    = getParams();
      String value            = parameters.containsKey("0") ? parameters.get("0").toString() : "";
      if ((value.length() > 5)&&(value.contains("."))) {
        wrapSelection("°>"+value+"<°", null);
      } else if (((value.length() > 0))&&(!value.contains("."))) {
        wrapSelection("°>/w "+value+"<°", null);
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Returns null if a SilentException occurs; otherwise the dialog is closed first and the form
   * values parsed.
   */
  private final Hashtable getParams() {
    try {
      syncText();
      return parseParams();
    } catch (SilentException e) {
      return null;
    }
  }

  /**
   * The form serializes as comma-separated key:value pairs; in each value the control characters 1
   * and 2 are turned back into ':' and ','. "0:14" gives {"0"="14"}, and a pair without ':' maps
   * its key to itself.
   */
  private final Hashtable parseParams() {
    String parameters     = tooltip.getView().inputForm.serializeValues();
    Hashtable result      = new Hashtable();
    String[] pairs         = TextUtils.splitString(parameters, ',');
    for (int i=0; i<pairs.length; i++) {
      String[] vals       = TextUtils.splitString(pairs[i], ':');
      result.put(vals[0], vals.length > 1 ? vals[1].replace((char)1, ':').replace((char)2, ',') : vals[0]);
    }
    return result;
  }

  /**
   * Closes the open dialog: removes tooltip and overlay from the canvas and returns focus to the
   * editor pane given to configure.
   */
  private final void syncText() {
    getParent().removeSprite(tooltip);
    getParent().removeSprite(grayOverlay);
    getParent().setFocusedPage(parentWidget, true);
  }

   /**
    * Works on the current line, bounded by '#' or newline, around the caret; a negative caret is
    * treated as 0.
    */
   private final void applyAlign(String alignment) {
      String alignStart         = ">";
      String alignEnd           = "<";
      int caret  = editor.getCaretPosition();
      if (caret < 0) caret = 0;
      String text     = editor.getText();
      String leading  = text.substring(0, caret);
      int boundary    = leading.lastIndexOf('#');
      leading         = text.substring(0, caret);
      boundary        = Math.max(boundary, leading.lastIndexOf('\n'));
      String trailing = text.substring(caret);
      int hashPos     = trailing.indexOf('#');
      trailing        = text.substring(caret);
      int newlinePos  = trailing.indexOf('\n');

      // the current line runs from after the last '#' or newline before the caret to the next one after it
      int lineStart   = Math.max(boundary + 1, 0);
      // When both a '#' and a newline follow the caret, the nearer one's offset is used. With
      // neither, the line runs to the end of the text.
      int offset      = hashPos < 0 ? newlinePos : newlinePos < 0 ? hashPos : Math.min(hashPos, newlinePos);
      int lineEnd     = offset < 0 ? text.length() : caret + offset;
      if (lineStart > lineEnd) {
        int swap   = lineEnd;
        lineEnd   = lineStart;
        lineStart = swap;
      }

      // original is compared by identity: text stays the same object until a replacement assigns a
      // new string, so the loop stops after the first replaced tag and the insert below runs only
      // if none was found.
      String original = text;
      String searchTerms[] = new String[4];
      searchTerms[0] = alignStart+"CENTER"+alignEnd;
      searchTerms[1] = alignStart+"LEFT"+alignEnd;
      searchTerms[2] = alignStart+"RIGHT"+alignEnd;
      searchTerms[3] = alignStart+"JUSTIFY"+alignEnd;

      String line = text.substring(lineStart, lineEnd);
      // Tags are found in a lowercased copy, so case does not matter; a match keeps its delimiters
      // and swaps the name, e.g. "°>CENTER<°Hello" with RIGHT becomes "°>RIGHT<°Hello".
      String checkConfigs = line.toLowerCase();
      for (int i=0; ((i<searchTerms.length)&&(text==original)); i++) {
        if (checkConfigs.contains(searchTerms[i].toLowerCase())) {
          int tagPos  = lineStart + checkConfigs.indexOf(searchTerms[i].toLowerCase());
          String head = text.substring(0, tagPos)+alignStart;
          text      = head+alignment+alignEnd+text.substring(tagPos+searchTerms[i].length());
        }
      }

      if (text == original) {
        // Without an existing tag one is inserted at line start: "Hello" with LEFT becomes
        // "°>LEFT<°Hello".
        text = text.substring(0, lineStart)+"°"+alignStart+""+alignment+""+alignEnd+"°"+text.substring(lineStart);
      }
      editor.setText(text);
      editor.setCaretPosition(caret);
   }

  /**
   * Inserts startTag before and endTag after the selection, or both at the caret when nothing is
   * selected; either tag may be null to skip it. Positions inside an open °…° tag are first pushed
   * outside it.
   */
  private final void wrapSelection(String startTag, String endTag) {
    int caret               = editor.getCaretPosition();
    int start               = editor.getSelectionStart();
    int end                 = editor.getSelectionEnd();
    String text              = editor.getText();
    if (start == end) {
      start                 = caret;
      end                   = caret;
    }
    int selectionLength                = end - start;
    int startPos                 = findLineBoundary(start, text, true);
    int endPos                 = findLineBoundary(end, text, false);
    int swap                 = endPos;
    if (startPos   > endPos) { endPos = startPos; startPos = swap; }
    // The end tag goes in before the start tag because endPos is never less than startPos. Inserting at
    // the higher position first leaves startPos valid, and the caret moves only by the start tag's
    // length.
    if ((endPos >= 0)&&(endTag  != null)) { text = text.substring(0, endPos)+endTag+text.substring(endPos); }
    if ((startPos  >= 0)&&(startTag != null)) { text = text.substring(0, startPos)+startTag+text.substring(startPos); caret+=startTag.length(); }

    editor.setText(text);

    // Restores the selection whichever end held the caret. "abcdef" with 1 to 3 selected and caret
    // 3: end tag at 3, start tag at 1 gives "a_bc_def" and caret 4; 4 ≥ 3, so the caret goes to 2
    // and is dragged to 4, selecting "bc".
    if (caret < endPos) {
      editor.setCaretPosition(caret+selectionLength);
      editor.moveCaretPosition(caret);
    } else {
      editor.setCaretPosition(caret-selectionLength);
      editor.moveCaretPosition(caret);
    }
  }

  // moves a position out of an open °...° tag: forward to after its end, or back to its start
  private final int findLineBoundary(int caret, String text, boolean forward) {
    try {
      String before                = text.substring(0, caret);
      int pos                 = -1;
      boolean inside          = false;
      while ((pos = before.indexOf('°', pos+1)) >= 0) {
        inside = inside ? false : true;
      }
      if (inside) {
        if (forward) {
          int tagPos = text.indexOf('°',caret)+1;
          if (tagPos > -1) return tagPos;
          return text.length();
        }
        int tagPos = before.lastIndexOf('°');
        if (tagPos > -1) return tagPos;
        return 0;
      }
      return caret;
    } catch (SilentException e) {
      return 0;
    }
  }

  /**
   * Width is spacing plus each image's width plus spacing, e.g. three 20 px icons with spacing 3
   * give 3 + 3 × 23 = 72; height is the tallest image. Hover images do not count.
   */
  private final void recalcLayout() {
    int w             = spacing;
    int h             = 0;
    Enumeration i     = buttons.elements();
    while (i.hasMoreElements()) {
      AnimatedImage img       = (AnimatedImage) i.nextElement();
      w                      += img.getWidth(this) + spacing;
      h                       = Math.max(h, img.getHeight(this));
    }
    contentHeight   = h;
    contentWidth    = w;
  }

  @Override
  public int getWidgetHeight() {
    try {
      return Math.max(1, contentHeight);
    } catch (SilentException e) {
      return 0;
    }
  }

  @Override
  public int getWidgetWidth() {
    try {
      return fixedWidth > 0 ? fixedWidth : Math.max(1, contentWidth);
    } catch (SilentException e) {
      return 0;
    }
  }

  public void setFixedWidth(int fixedWidth) {
    try {
      this.fixedWidth     = fixedWidth;
    } catch (SilentException e) {
      return;
    }
  }

  @Override
  public void collectImages(Set imageSet) {
    try {
      Enumeration i     = buttons.elements();
      while (i.hasMoreElements()) {
        AnimatedImage img       = (AnimatedImage) i.nextElement();
        imageSet.add(img.getDisplayImage());
      }
    } catch (SilentException e) {
      return;
    }
  }

  /**
   * Left-side button sending "/bold" directly; the shared hover image is drawn behind the icon on
   * hover.
   */
  public void addBoldButton() {
    try {
      addButton("w2/wild-edit_bold.png"    , "w2/wild-edit_button_01.png", "/bold");
    } catch (SilentException e) {
      return;
    }
  }

  public void addItalicButton() {
    try {
      addButton("w2/wild-edit_italic.png"  , "w2/wild-edit_button_01.png", "/italic");
    } catch (SilentException e) {
      return;
    }
  }

  /**
   * Null hover and command: the separator is drawn and takes space, but clicking it does nothing.
   */
  public void addSeparator() {
    try {
      addButton("w2/wild-edit_seperator.png" , null, null);
    } catch (SilentException e) {
      return;
    }
  }

  /**
   * The command is dialog markup rather than a "/" command, so a click opens it in the tooltip;
   * its close image sends "/close" and its OK button "/fontsize", reading the chosen size from a
   * choice of 5 to 20.
   */
  public void addFontSizeButton() {
    addButton("w2/wild-edit_fontsize.png", "w2/wild-edit_button_01.png"
      , ("°15>{imageboxstart}wild-dialog...w_215.path_w2<°°>transparent1x1...w_1.h_35.gif<+0015°_")
          + LocalText.getTextById(133)
              + "_°>w2/wild-dialog_close...mx_72.my_8.png|w2/wild-dialog_close_hover...mx_72.my_8.png<>|/close<°#°>transparent1x1...w_1.h_60.gif<° #°12+0035°_"
          + LocalText.getTextById(133)
              + ":_°+0130>{choice|7|0|elements|5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20|height|20|width|40}<°#°>transparent1x1...w_1.h_42.gif<° #_°+0080>{button}OK||call|/fontsize|width|42|heigth|27<°#°>transparent1x1...w_1.h_35.gif<° °>{imageboxend}<°"
      );
  }

  public void addColorButton() {
    // Sixty colour entries in display order: one-letter codes pass to colorFromCode as written,
    // RGB triples are bracketed by accept.
    String[] colors = new String[60];
    colors[0] = "W";colors[1] = "P";
    colors[2] = "255,216,181";
    colors[3] = "254,250,181";
    colors[4] = "182,255,188";
    colors[5] = "181,255,243";
    colors[6] = "181,229,255";
    colors[7] = "182,188,255";
    colors[8] = "233,181,255";
    colors[9] = "255,181,237";
    colors[10] = "224,224,224";
    colors[11] = "255,140,152";
    colors[12] = "255,188,130";
    colors[13] = "254,246,130";
    colors[14] = "131,255,140";
    colors[15] = "130,255,235";
    colors[16] = "129,210,255";
    colors[17] = "131,140,255";
    colors[18] = "217,130,255";
    colors[19] = "255,130,224";
    colors[20] = "L";
    colors[21] = "R";
    colors[22] = "255,132,26";
    colors[23] = "Y";
    colors[24] = "G";
    colors[25] = "C";
    colors[26] = "25,173,255";
    colors[27] = "B";
    colors[28] = "187,26,255";
    colors[29] = "M";
    colors[30] = "A";
    colors[31] = "228,17,36";
    colors[32] = "211,101,10";
    colors[33] = "217,207,8";
    colors[34] = "E";
    colors[35] = "10,211,176";
    colors[36] = "10,136,211";
    colors[37] = "12,25,210";
    colors[38] = "151,10,211";
    colors[39] = "210,10,158";
    colors[40] = "D";
    colors[41] = "149,0,11";
    colors[42] = "N";
    colors[43] = "128,118,0";
    colors[44] = "1,90,6";
    colors[45] = "0,131,106";
    colors[46] = "0,80,130";
    colors[47] = "2,9,129";
    colors[48] = "91,0,131";
    colors[49] = "129,0,94";
    colors[50] = "K";
    colors[51] = "88,0,7";
    colors[52] = "77,34,0";
    colors[53] = "76,70,0";
    colors[54] = "1,69,4";
    colors[55] = "0,78,63";
    colors[56] = "0,48,77";
    colors[57] = "1,5,77";
    colors[58] = "54,0,78";
    colors[59] = "77,0,56";

    StringBuilder swatchCells      = new StringBuilder();
    boolean swatchStarted           = false;
    String windowParams     = "wild-dialog...bgColor_255,255,255.bgConerRadius_0.noImages_true";
    int colorId = 0;
    // Rows 0 to 5 take ten entries each; row 6 sets endEach and adds only its leading spacer
    // markup, so exactly the 60 entries are used.
    for (int row=0; row<7; row++) {
      boolean endEach = row == 6;
      if (swatchStarted) swatchCells.append("°>{tc}<°");
      swatchCells.append("°>{imageboxstart}").append(windowParams)
      .append("<°");

      for (int k=0; k<10; k++) {
        swatchCells.append("°>{tc}<>{tc}<°");
      }
      swatchCells.append("°>{imageboxend}<>{tc}<°");
      swatchCells.append("°>{imageboxstart}")
      .append(windowParams)
      .append("<>transparent1x1...w_1.h_1.gif<>{imageboxend}<°");
      swatchCells.append("°>{tr}<>{tc}<°");

      for (int k=0; k<10; k++) {
        if ((colorId >= colors.length)||(endEach)) break;
        swatchCells.append("°>{imageboxstart}")
        .append(windowParams)
        .append("<>transparent1x1...w_1.h_14.gif<>{imageboxend}<°");

        // Each swatch cell shows its entry as the background of a 14×14 box; this grid only
        // displays colours and sends no commands.
        swatchCells.append("°>{tc}<°").append("°>{imageboxstart}")
          .append("wild-dialog...bgColor_")
          .append(colors[colorId++])
          .append(".bgConerRadius_0.noImages_true")
          .append("<")
          .append(">transparent1x1...mx_-15.w_14.h_14.gif<")
          .append(">{imageboxend}<°");
          swatchCells.append("°>{tc}<°");

      }
      if (!endEach) {
        swatchCells.append("°>{imageboxstart}")
        .append(windowParams)
        .append("<>transparent1x1...w_1.h_14.gif<>{imageboxend}<°");
        swatchCells.append("°>{tr}<°");
      }
      swatchStarted = true;
    }

    StringBuilder pickCells = new StringBuilder();
    boolean pickStarted = false;
    // Reset so the clickable grid walks the entries in the same order as the swatches, cell for
    // cell.
    colorId = 0;
    for (int row=0; row<7; row++) {
      boolean endEach = row == 6;
      if (pickStarted) pickCells.append("°>{tc}<°");
      for (int k=0; k<10; k++) {
        pickCells.append("°>{tc}<>{tc}<°");
      }
      pickCells.append("°>{tc}<°");
      pickCells.append("°>transparent1x1...w_1.h_2.gif<°");
      pickCells.append("°>{tr}<>{tc}<°");

      for (int k=0; k<10; k++) {
        if ((colorId >= colors.length)||(endEach)) break;
        pickCells.append("°>{tc}<°");
        pickCells.append("°")
        .append(">transparent1x1...mx_-15.quadcut_14.w_14.h_14.gif|w2/wild-edit_colorpickbox...mouseh_14.mousew_14.mousex_9.mousey_9.mx_-24.png<")
        .append(">|/color ").append(colors[colorId++]).append("<");
        pickCells.append("°");
        pickCells.append("°>{tc}<°");
      }
      if (!endEach) {
        pickCells.append("°>transparent1x1...w_1.h_14.gif<°");
        pickCells.append("°>{tr}<°");
      }
      pickStarted = true;
    }

    // Assembles the dialog: title text 134, a close control sending "/close", the swatch table,
    // the pick table, and an RGB text field whose Enter sends "/color input".
    StringBuilder colorMenu = new StringBuilder();
    colorMenu.append("°15>{imageboxstart}wild-dialog...w_210.path_w2<°°>transparent1x1...w_1.h_35.gif<+0015°_")
    .append(LocalText.getTextById(134))
      .append("_°>w2/wild-dialog_close...mx_72.my_8.png|w2/wild-dialog_close_hover...mx_72.my_8.png<>|/close<°#°>transparent1x1...w_1.h_30.gif<°°1>{table|30|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1}<°°>{tc}<>{imageboxstart}wild-dialog...bgColor_206,206,255.bgConerRadius_10.mx_-5.my_-5.mw_10.mh_10.noImages_true<°")
      .append(swatchCells.toString())
      .append("°>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<°°>{imageboxend}<>{endtable}<")
      .append("°#°1+9100>{table|26|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1|14|1}<°°>{tc}<°")
      .append(pickCells.toString())
      .append("°>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<>{tc}<°°>{endtable}<")
      .append("°####°>transparent1x1...w_1.h_8.gif<° #_°+004012°RGB: _°>{textfield}0||width|83|height|20|onEnter|/color input<°#°>transparent1x1...w_1.h_25.gif<° °>{imageboxend}<°");


    addButton("w2/wild-edit_fontcolor.png", "w2/wild-edit_button_01.png"
      , colorMenu.toString()
      );
  }
  /**
   * The four align buttons send "/align" with LEFT, CENTER, RIGHT or JUSTIFY, the names applyAlign
   * searches for in the current line.
   */
  public void addLeftAlignButton() {
    try {
      addButton("w2/wild-edit_leftaligned.png", "w2/wild-edit_button_01.png", "/align LEFT");
    } catch (SilentException e) {
      return;
    }
  }
  public void addCenterButton() {
    try {
      addButton("w2/wild-edit_centeraligned.png", "w2/wild-edit_button_01.png", "/align CENTER");
    } catch (SilentException e) {
      return;
    }
  }
  public void addRightAlignButton() {
    try {
      addButton("w2/wild-edit_rightaligned.png", "w2/wild-edit_button_01.png", "/align RIGHT");
    } catch (SilentException e) {
      return;
    }
  }
  public void addJustifyButton() {
    try {
      addButton("w2/wild-edit_justifiedaligned.png", "w2/wild-edit_button_01.png", "/align JUSTIFY");
    } catch (SilentException e) {
      return;
    }
  }
  /**
   * The link dialog uses title text 135 and label 136; both Enter in its text field and its OK
   * button send "/link", which reads field "0".
   */
  public void addLinkButton() {
    addButton("w2/wild-edit_link.png", "w2/wild-edit_button_03.png"
      , "°>{imageboxstart}wild-dialog...w180.h_0.path_w2<°°15>{imageboxstart}wild-dialog...w180.path_w2<°°>transparent1x1...w_1.h_35.gif<+0015°_"
            + LocalText.getTextById(135)
        + "_°>w2/wild-dialog_close...mx_65.my_8.png|w2/wild-dialog_close_hover...mx_65.my_8.png<>|/close<°#°>transparent1x1...w_1.h_30.gif<°°>{table|5|200|5}<>CENTER<>transparent1x1...w_1.h_125.gif<>{tc}<°#_°12°"
            + LocalText.getTextById(136)
            + ":_#°5° #°14>{textfield}0||width|160|height|20|onEnter|/link<°#°>transparent1x1...w_1.h_40.gif<°#°>{button}OK||call|/link|width|42|heigth|27<°°>{endtable}<°#°>transparent1x1...w_1.h_25.gif<° °>{imageboxend}<°"
    );
  }

  @Override
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    try {
      ThreadKiller.registerImage(img, getClass().getName());
      Enumeration i     = buttons.elements();
      while (i.hasMoreElements()) {
        AnimatedImage button    = (AnimatedImage) i.nextElement();
        if (button.getDisplayImage() == img) {
          recalcLayout();
          return true;
        }
      }
      return false;
    } catch (SilentException e) {
      return false;
    }
  }
}
