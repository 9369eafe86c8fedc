/*
 * Shows one bingo board in a fixed-size Swing frame, drawn entirely as sprites on a SpriteCanvas.
 * Every visual change is queued on a sprite as a Keyframe through placeComponent, and sprites are
 * grouped by giving them the name of a placeholder sprite as their lookup name. The constructor
 * builds the fixed sprites, lays them out, builds the pattern previews, marks the initial cells
 * and fills the five-slot history strip, then starts a repeating 500 ms timer that reports to
 * actionPerformed. After that, markCell, showMessage and showResult update the board, the history
 * strip and the end-of-game overlay. Clicks arrive as action events and go back to the owning
 * MainWindow as commands.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.Timer;

public final class BingoFrame extends AppFrame implements ActionListener
{
  /**
   * Full opacity for Keyframe alpha values; HALF_ALPHA dims history numbers that are already
   * marked or not on this board.
   */
  private static final int OPAQUE = 255;
  private static final int HALF_ALPHA = 125;
  /**
   * Shared anchor: the board image, the win banner and the overlay group are placed here, and the
   * chat field is built a few pixels from it.
   */
  private static final int X_ANCHOR = 226;
  private static final int Y_ANCHOR = 246;
  /**
   * Overlay groups are named with this prefix; actionPerformed closes the frame when a clicked
   * image's lookup name starts with it.
   */
  private static final String OVERLAY_BLOCK_PREFIX = "OverlayMessageBlock";

  private static final long serialVersionUID = 1;
  private static final String CHAT_KEY = "chat";
  private final SpriteCanvas scene;
  private final long gameId;
  private final int boardSize;
  private final String channel;
  /**
   * Cell index (Integer) to the stone group placeholder that markCell placed on that cell; a
   * replaced entry is faded out and hidden.
   */
  private final Map numberedPieces;
  /**
   * History slot 1..5 to the label sprite currently shown in that slot.
   */
  private final Map numberLabels;
  /**
   * History slot 1..5 to the placeholder group that positions that slot's label.
   */
  private final Map groups;
  /**
   * History slot 1..5 to the text or image name shown there; updateHistory reads the lower slot's
   * entry to shift it up.
   */
  private final Map groupNames;
  private final transient Sprite historyBox;
  private final transient Sprite historyLabel;
  private final transient Sprite bingoButton;
  private final transient Sprite bingoLabel;
  private final transient Sprite nextButton;
  private final transient Sprite prevButton;
  private final transient Sprite background;
  private final transient Sprite boardImage;
  private final transient Sprite chatBox;
  private final transient ZoomPanel chatField;
  /**
   * Formatted numbers that show at half alpha in the history: numbers marked on the board, and
   * history numbers that are not on this board.
   */
  private final Set pickedNames;
  private final Point boardOrigin;
  /**
   * Per-pattern tile sprites, in row-major order; patternSizes holds each pattern's row width.
   * Both are replaced together under the frame's lock in buildPatterns.
   */
  private List[] patternCells;
  private int[] patternSizes;
  /**
   * One invisible holder placeholder per pattern; selectPattern checks whether the first one is
   * still animating.
   */
  private List activeCells;
  /**
   * Index of the pattern shown large, or -1 before the first selectPattern call.
   */
  private int currentPattern;
  /**
   * Caption labels ("Muster ...") of the current patterns, indexed like patternCells.
   */
  private List previousCells;
  public final transient BingoStates markType;
  private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");
  /**
   * Overlay group currently on screen; showOverlay hides it before building a new one.
   */
  private transient Sprite overlayBlock;
  private static final int MAX_CHAT_LENGTH = 20;
  private static final int ROW_HEIGHT = 30;
  private static final int NO_OFFSET = 0;
  /**
   * Layer values are passed as the first constructor argument of every sprite; some values are
   * shared, so equal numbers stack on the same layer.
   */
  private static final int LAYER_BACKGROUND = 10;
  private static final int LAYER_OVERLAY = 10;
  private static final int LAYER_BUTTON = 40;
  private static final int LAYER_TOP = 50;
  private static final int LAYER_TEXT = 30;
  private static final int LAYER_BUTTON_ALT = 40;
  private static final int LAYER_CHAT = 41;
  /**
   * The banner and overlay sprites use these values in the same layer position, which puts them
   * above every board layer.
   */
  private static final int BANNER_ID = 5000;
  private static final int OVERLAY_TEXT_ID = BANNER_ID + 10;
  private static final int OVERLAY_BUTTON_ID = BANNER_ID + 20;
  private final MainWindow sink;
  /**
   * The initialData array itself, not a copy; markCell writes new cell numbers into it.
   */
  private final int[] cellNumbers;
  /**
   * Formatted numbers of all cells on this board, filled once in the constructor.
   */
  private final Set calledNumbers;
  private final int anchorY;
  private final int anchorX;
  private final ClientContext session;
  private final JPanel contentPanel;
  private VoteBox popup;
  private transient Sprite lastBlock;
  private final transient Sprite soundOffButton;
  private final transient Sprite soundOnButton;
  private final transient TextSpan counterLabel;
  private final transient HoverImage roundBox;
  /**
   * Per-slot scale, separator, colour and position tables for the history strip, indexed by slot
   * 0..6; slot 0 is the start point of a new entry and slot 6 the exit point.
   */
  private final float[] scales;
  private final String[] separators;
  private final Color[] colors;
  private final int[] columnX;
  private final int[] rowY;
  /**
   * Nine rows of four placeholder sprites; glow images and the win bars hang under them by lookup
   * name, and showResult swaps in fresh placeholders.
   */
  private Vector cellGroups;
  public int idCounter = 0;
  private final int fontSize;
  private final Dimension panelSize;
  private Sprite[] patternLabels;
  /**
   * Count last passed to updateHistory; it is shown in counterLabel and decides which slots get a
   * separator.
   */
  private int callCount;
  /**
   * One-element array shared with the caller; index 0 is the sound setting, and syncSoundState
   * applies any outside change on each paint.
   */
  private final boolean[] soundFlags;
  private boolean soundOn;
  private final Sprite helpButton;
  private final Timer repaintTimer;
  /**
   * Shared one-element flag; while index 0 is false, action events from a source that matches no
   * other case dispose the frame.
   */
  private final boolean[] closable;

  /**
   * Returns null instead of a frame when construction throws IgnoredException.
   */
  public static BingoFrame create(final ClientContext cu,
                                  final BingoStates markType,
                                  final long gameId,
                                  final int boardSize,
                                  final String channel,
                                  final MainWindow owner,
                                  final int[] initialData,
                                  final byte[] initialMarks,
                                  final int[] patternTypes,
                                  final byte[][] patternGroups,
                                  final boolean[] reflections,
                                  final String[] openNumbers,
                                  final boolean[] soundOn,
                                  final boolean[] closable) {
    try {
      return new BingoFrame(cu, markType, gameId, boardSize, channel, owner, initialData, initialMarks, patternTypes,
                    patternGroups, reflections, openNumbers, soundOn, closable);
    } catch (IgnoredException e) {
      return null;
    }
  }

  private BingoFrame(final ClientContext cu,
                     final BingoStates markType,
                     final long gameId,
                     final int boardSize,
                     final String channel,
                     final MainWindow owner,
                     final int[] initialData,
                     final byte[] initialMarks,
                     final int[] patternTypes,
                     final byte[][] patternGroups,
                     final boolean[] reflections,
                     final String[] openNumbers,
                     final boolean[] soundFlags,
                     final boolean[] closable) {

    // The title shows the channel, the session token as nick and the game id.
    super("Channel: " + channel + ", Nick: " + cu.getSessionToken() + ", Bingo-Blatt " +  gameId);
    this.session = cu;
    this.markType = markType;
    this.gameId = gameId;
    this.boardSize = boardSize;
    this.channel = channel;
    this.sink = owner;
    this.cellNumbers = initialData;
    this.previousCells = new ArrayList();
    // -1 marks that no pattern is selected yet, so the first selectPattern call places everything
    // without animation time.
    this.currentPattern = -1;
    this.pickedNames = Collections.synchronizedSet(new HashSet());

    this.overlayBlock = null;

    this.calledNumbers = new HashSet();

    this.soundFlags = soundFlags;
    this.closable = closable;
    // Created with delay 0 and no listener; the end of the constructor sets a 500 ms repeating
    // delay and registers this frame.
    this.repaintTimer = TimerRegistry.newSwingTimer(0, null);

    this.setFocusTraversalKeysEnabled(false);

    // Slot 0 has scale 0, so a new history entry starts invisible at slot 0 and grows as it moves
    // to slot 1.
    this.scales = new float[] { 0, 1.1F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F };

    this.separators = new String[] { "", "", ",", ",", ",", "..." };

    this.colors = new Color[] {
        new Color(239,0,0),
        new Color(239,0,0),
        new Color(60, 62, 55),
        new Color(99, 104, 97),
        new Color(117, 125, 122),
        new Color(144, 155, 154),
        new Color(144, 155, 154), };

    this.columnX = new int[7];
    this.rowY = new int[7];

    // Slots 0 and 1 share one point; slots 2..6 sit 25 px apart, with 3 px more from slot 5 on:
    // 202, 227, 252, 280, 305 at y 27.
    this.columnX[0] = 172; this.rowY[0] = 26;
    this.columnX[1] = this.columnX[0]; this.rowY[1] = this.rowY[0];
    for (int j = 2; j < 7; ++j)
    {
      this.columnX[j] = 152 + 25 * j + (j >= 5 ? 3 : 0);
      this.rowY[j] = 27;
    }


    AnimatedImage background =
      this.loadImage("background.jpg");
    this.panelSize = new Dimension(704, 514);
    this.scene = new SpriteCanvas(cu, panelSize.width, panelSize.height);

    // All 36 entries start as this one shared placeholder until showResult replaces them with
    // separate ones.
    final Sprite noneFun = new PlaceholderShape("NO_GROUP");
    this.cellGroups = new Vector();
    for (int i = 0; i < 9; ++i)
    {
      Vector row = new Vector();
      this.cellGroups.add(row);

      for (int j = 0; j < 4; ++j) {
        row.add(noneFun);
      }
    }

    this.scene.addSprite(noneFun);
    // Centre of the large pattern preview; thumbnails of the other patterns come from
    // patternPosition.
    this.anchorX = 576;
    this.anchorY = 122;

    this.boardImage = createBoardImage();
    this.scene.addSprite(this.boardImage);

    // Must run after boardSize is set; cellPosition uses this origin for every stone.
    this.boardOrigin = boardOffset();

    this.bingoButton = createBingoButton();
    this.scene.addSprite(this.bingoButton);

    this.bingoLabel = new TextSpan(LAYER_TOP, "Bingo!", 18, 1, Color.white, Color.black);
    this.scene.addSprite(this.bingoLabel);

    this.nextButton = createNextButton();
    this.scene.addSprite(this.nextButton);

    this.prevButton = createPrevButton();
    this.scene.addSprite(this.prevButton);

    this.numberedPieces = new HashMap();
    this.numberLabels = new HashMap();
    this.groups = new HashMap();
    this.groupNames = new HashMap();

    this.historyBox = createHistoryBox();
    this.scene.addSprite(this.historyBox);

    this.historyLabel = new TextSpan(10, "History: ", 18, 1);
    this.scene.addSprite(this.historyLabel);

    this.background =
      new HoverImage(0, background, null, null, null);
    this.scene.addSprite(this.background);

    this.scene.createItem(CHAT_KEY);
    this.chatBox =
        new HoverImage(LAYER_BUTTON, loadImage("chatbox.png"), null, null, null);
    this.chatBox.setLookupName(CHAT_KEY);
    this.scene.addSprite(this.chatBox);

    this.chatField =
        new ZoomPanel(LAYER_CHAT, cu, "chattext", X_ANCHOR+8, Y_ANCHOR+3);
    this.chatField.setZoom(MAX_CHAT_LENGTH);
    this.chatField.setAnimated(true);
    this.chatField.setLookupName(CHAT_KEY);
    this.scene.addSprite(this.chatField);

    this.soundOffButton =
        new HoverImage(LAYER_BUTTON_ALT, loadImage("buttonSoundOn.png"), null, null, "soundOff");

    this.soundOnButton =
        new HoverImage(LAYER_BUTTON_ALT, loadImage("buttonSoundOff.png"), null, null, "soundOn");

    this.scene.addSprite(this.soundOffButton);
    this.scene.addSprite(this.soundOnButton);

    this.counterLabel = new TextSpan(11, "", 16, 1);
    this.scene.addSprite(this.counterLabel);

    this.roundBox =
        new HoverImage(LAYER_OVERLAY, loadImage("roundbox.png"), null, null, null);
    this.scene.addSprite(this.roundBox);

    this.helpButton =
        new HoverImage(LAYER_BUTTON, loadImage("buttonHelp.png"), null, null, "/help bingo");
    this.scene.addSprite(helpButton);

    // Runs while numberedPieces is still empty, so its per-cell loop places nothing; stones are
    // placed by markCell below.
    layoutComponents();

    buildPatterns(patternTypes, patternGroups, reflections, markType);

    // A board containing any number of 100 or more gets the smaller font 14 so three digits fit;
    // otherwise 15.
    int max2 = 0;
    for (int i = 0; i < initialData.length; ++i)
    {
      max2 = Math.max(initialData[i], max2);
    }

    if (max2 >= 100)
    {
      this.fontSize = 14;
    }
    else {
      this.fontSize = 15;
    }

    // fontSize must already be set here, because markCell builds number labels with it; every
    // initial stone flies in without the 500 ms fade delay.
    for (int i = 0; i < initialData.length; ++i)
    {
      markCell(i, initialData[i], initialMarks[i], false, true);
      this.calledNumbers.add(formatNumber(initialData[i]));
    }

    // Fills the history strip after all cells are in calledNumbers, so the alpha check in
    // updateHistory sees the whole board.
    showRecentNumbers(openNumbers);

    this.scene.setHostFrame(this);

    AlignLayout layout = new AlignLayout(18, -126, -13);
    this.contentPanel = new JPanel(layout);
    this.contentPanel.add(this.scene);
    this.contentPanel.setSize(this.panelSize);
    this.contentPanel.setPreferredSize(this.panelSize);
    this.contentPanel.setMinimumSize(this.panelSize);
    this.contentPanel.setMaximumSize(this.panelSize);
    setContentPane(this.contentPanel);
    setResizable(false);

    pack();

    // 2 is WindowConstants.DISPOSE_ON_CLOSE, which routes closing through the overridden dispose.
    setDefaultCloseOperation(2);

    this.repaintTimer.addActionListener(this);
    this.repaintTimer.setDelay(500);
    this.repaintTimer.setRepeats(true);
    this.repaintTimer.start();
  }

  /**
   * Top-left of the board area; each size step moves it about 18 px, half of the 36 px cell pitch,
   * so the board stays centred. Size 10 and any other size get (24,44).
   */
  private final Point boardOffset() {
    try {
      switch (this.boardSize) { case 5:
        return new Point(113, 135);
      case 6:
        return new Point(96, 118);
      case 7:
        return new Point(78, 99);
      case 8:
        return new Point(60, 81);
      case 9:
        return new Point(42, 63);
      case 10:
      }
      return new Point(24, 44);
    } catch (IgnoredException e) {
      return null;
    }
  }

  /**
   * Board image by size; sizes other than 5..9 fall through to the 10x10 image.
   */
  private final HoverImage createBoardImage()
  {
    try {
      switch (this.boardSize) { case 5:
        return new HoverImage(LAYER_BACKGROUND, loadImage("board_5x5.jpg"), null, null, null);
      case 6:
        return new HoverImage(LAYER_BACKGROUND, loadImage("board_6x6.jpg"), null, null, null);
      case 7:
        return new HoverImage(LAYER_BACKGROUND, loadImage("board_7x7.jpg"), null, null, null);
      case 8:
        return new HoverImage(LAYER_BACKGROUND, loadImage("board_8x8.jpg"), null, null, null);
      case 9:
        return new HoverImage(LAYER_BACKGROUND, loadImage("board_9x9.jpg"), null, null, null);
      case 10:
      }
      return new HoverImage(LAYER_BACKGROUND, loadImage("board_10x10.jpg"), null, null, null);
    } catch (IgnoredException e) {
      return null;
    }
  }

  public void placeAtPoint(Point pt, Sprite s)
  {
    try {
      placeAt(pt.x, pt.y, s);
    } catch (IgnoredException e) {
    }
  }

  /**
   * Immediate placement at full size, no rotation and full opacity.
   */
  public void placeAt(int x, int y, Sprite s) {
    try {
      int delay = 0;
      float scale = 1.0F;
      float rotation = 0.0F;
      int alpha = 255;

      placeComponent(delay, x, y, s, scale, rotation, alpha);
    } catch (IgnoredException e) {
    }
  }

  public void placeAtOffset(int delay, Point pt, Sprite s, int alpha)
  {
    int x = pt.x; int y = pt.y;

    placeLayered(delay, x, y, s, alpha);
  }

  public void placeLayered(int delay, int x, int y, Sprite s, int alpha)
  {
    try {
      float scale = 1.0F;
      float rotation = 0.0F;

      placeComponent(delay, x, y, s, scale, rotation, alpha);
    } catch (IgnoredException e) {
    }
  }

  public Point placeComponent(int delay, int x, int y, Sprite s, float scale, float rotation, int alpha)
  {
    // Every placement is queued as a keyframe on the sprite. delay is passed through as the
    // keyframe's first value, which callers use as a delay in ms.
    Keyframe frame = new Keyframe(delay, x, y, scale, rotation, (byte)alpha, false);

    s.addStep(frame);

    // The returned point only echoes x and y; nothing is computed from the sprite.
    return new Point(x, y);
  }

  /**
   * Queues a step with alpha 0 and the last flag true, where placeComponent passes false. It is
   * queued after any earlier steps of the sprite.
   */
  public void hideComponent(Sprite s)
  {
    try {
      Keyframe frame = new Keyframe(0, 0, 0, 1.0F, 0.0F, (byte)0, true);

      s.addStep(frame);
    } catch (IgnoredException e) {
    }
  }

  /**
   * Always shifts the strip (not in place) and animates the shift.
   */
  public void showMessage(String text, int count, boolean animate)
  {
    try {
      updateHistory(text, count, animate, false);
    } catch (IgnoredException e) {
    }
  }


  /**
   * Keeps five history slots, slot 1 newest. Looping 5 down to 1 reads each lower slot before it
   * is overwritten, so a shift moves slot i-1 into slot i and the new message into slot 1. With
   * inPlace each slot redraws its own entry, which markCell uses to refresh the dimming.
   */
  public void updateHistory(String sMessage, int open, boolean animate, boolean inPlace)
  {
    this.callCount = open;

    // Moves are delayed 350 ms only when a shift is animated; in-place refreshes and silent shifts
    // run at once.
    int offset = (animate) && (!inPlace) ? 350 : 0;

    this.counterLabel.layoutText(String.valueOf(open));

    for (int i = 5; i > 0; --i)
    {
      Integer slotKey = new Integer(i);
      Integer fromKey = (inPlace) ? slotKey :
          new Integer(i - 1);

      // Always equals i here, since i runs from 5 down to 1.
      int max = Math.min(Math.max(i, 0), 5);

      String sNewName = (String)this.groupNames.get(fromKey);

      // Key 0 is never stored, so only slot 1 takes the new message; higher slots with an empty
      // source are left alone, and a blank message adds nothing.
      if (sNewName == null) {
        if (i > 1)
        {
          continue;
        }
        sNewName = sMessage.trim();

        if (sNewName.length() == 0) {
          continue;
        }
      }

      // Reuses the source slot's group sprite so the entry keeps its position and slides; a
      // missing group is created at the previous slot.
      Sprite noneFun = (Sprite)this.groups.get(fromKey);

      if (noneFun == null) {
        noneFun = new PlaceholderShape("Group" + nextId() + System.currentTimeMillis());

        // a new group starts at the slot it would have had one step earlier
        int slot = Math.min(Math.max(max - 1, 0), 4);

        int x = this.columnX[slot];
        int y = this.rowY[slot];

        placeComponent(0, x, y, noneFun, this.scales[slot], 0.0F, OPAQUE);

        this.scene.addSprite(noneFun);
      }

      // Slots other than the one equal to callCount get a separator appended, for example "12," in
      // slot 3.
      boolean reserved = i != this.callCount;

      Sprite window = createLabel(sNewName, i, max, reserved);

      // put returns the label this slot showed before; it is faded and hidden below.
      Sprite join = (Sprite)this.numberLabels.put(slotKey, window);

      // The label is tied to the group sprite by lookup name and is placed at offset 0,0 from it,
      // so moving the group moves the label.
      window.setLookupName(noneFun.getName());

      // The group that held this slot before; for slot 5 it has no further slot and is moved out
      // below.
      Sprite tab = (Sprite)this.groups.put(slotKey, noneFun);

      this.groupNames.put(slotKey, sNewName);

      placeComponent(0, 0, 0, window, 1.0F, 0.0F, 0);

      placeIfPresent(join, offset, 0, 0, 0);

      this.scene.addSprite(window);

      // The entry pushed out of slot 5 moves to exit slot 6 and is hidden.
      if ((i == 5) && ((tab != null) && (tab != noneFun)))
      {
        placeIfPresent(tab, offset, this.columnX[(max + 1)], this.rowY[(max + 1)], 0);
      }

      // Image entries are shown at alpha 255 / i, so they fade with age: 255, 127, 85, 63, 51 for
      // slots 1..5. Slot 1 stays at full scale and is shifted 1 px right.
      if ((window instanceof HoverImage)) {
        placeComponent(offset, this.columnX[max] + (i == 1 ? 1 : 0), this.rowY[max], noneFun,
                    i == 1 ? 1.0F : this.scales[max], 0.0F, OPAQUE);

        if (join != null) {
          this.scene.removeSprite(join);
        }

        placeComponent(0, -1, -1, window, 1.0F, 0.0F, OPAQUE / i);

        // Image entries get a separate text sprite for the separator, "..." after slot 5 and ","
        // otherwise.
        if (i != 1)
        {
          Sprite sprite = createLabel("0", i, max, false);

          if ((sprite instanceof TextSpan)) {
            if (i == 5) {
              ((TextSpan)sprite).layoutText("...");
            } else {
              ((TextSpan)sprite).layoutText(",");
            }

            sprite.setLookupName(window.getName());

            sprite.addStep(new Keyframe(11, 1));

            this.scene.addSprite(sprite);
          }
        }
      } else {
        // Text entries: a number not on this board is added to pickedNames and dimmed, a marked
        // number is dimmed, and only an unmarked board number shows at full alpha.
        placeComponent(offset, this.columnX[max], this.rowY[max], noneFun, this.scales[max], 0.0F, OPAQUE);

        int alpha;

        if (this.pickedNames.contains(sNewName)) {
          alpha = HALF_ALPHA;
        } else if (!this.calledNumbers.contains(sNewName)) {
          this.pickedNames.add(sNewName);
          alpha = HALF_ALPHA;
        } else {
          alpha = OPAQUE;
        }

        placeComponent(offset, 0, 0, window, 1.0F, 0.0F, alpha);
      }
    }
  }

  /**
   * Names that are not all digits are loaded as images from pics/bingo/. If loading gives null,
   * the text "BF" is shown instead. The layer is 11 plus the slot, the colour and separator come
   * from the slot's table entries, and names longer than two characters use font 14.
   */
  private final Sprite createLabel(String sName, int offset, int length, boolean chat)
  {
    AnimatedImage fun = null;

    // anything that is not a number is shown as an image
    if (!NUMBER_PATTERN.matcher(sName).matches()) {
      fun = loadImage(sName);
      sName = "BF";
    }

    int sep = 11 + offset;
    Object sprite;
    if (fun == null) {
      int fontHeight = sName.length() > 2 ? 14 : 16;

      Color color = this.colors[length];

      sName = sName + (chat ? this.separators[length] : "");

      sprite = new TextSpan(sep, sName, fontHeight, 1, color);
    } else {
      sprite =
        new HoverImage(
            sep,
            "Image" + nextId() + "" + System.currentTimeMillis(),
            fun,
            null, null,
            "/help bingoJoker");
    }

    return (Sprite)sprite;
  }

  /**
   * Pads numbers below 10 to two characters, 7 -> "07"; 12 stays "12". Negative values also get
   * the prefix because they are below 10.
   */
  private final String formatNumber(int number)
  {
    String sFun = "" + number;

    if (number < 10) {
      sFun = "0" + sFun;
    }

    return sFun;
  }

  /**
   * Per-frame counter behind unique sprite names; the lock keeps ids distinct if callers run on
   * different threads.
   */
  public int nextId()
  {
    int id;
    synchronized (this) {
      id = ++this.idCounter;
    }
    return id;
  }

  /**
   * Builds one preview per pattern and swaps it in for the old ones. types gives each pattern's
   * row width and patterns its cells row by row. Widths 1 and 2 are padded out to 3 and 4, and
   * patterns with two rows or fewer get an empty row above and below. The padded arrays are
   * written back into the caller's patterns array.
   */
  public void buildPatterns(int[] types, byte[][] patterns, boolean[] mirrored, BingoStates markType)
  {
    int fun = nextId();
    List labels = new ArrayList();

    List[] cells = new List[types.length];
    List holders = new ArrayList();

    int[] patternTypes = new int[types.length];
    Sprite[] reflections = new Sprite[types.length];

    for (int i = 0; i < types.length; ++i) {
      patternTypes[i] = types[i];
    }

    for (int i = 0; i < patternTypes.length; ++i) {
      switch (patternTypes[i]) {
      // Example: {a,b} with width 1 becomes {ANY,a,ANY, ANY,b,ANY}, width 3.
      case 1: {
        // widen a single column to three columns
        byte[] arr = new byte[patterns[i].length * 3];
        for (int j = 0; j < arr.length; j += 3) {
          arr[(j + 0)] = markType.ANY_STATE;
          arr[(j + 1)] = patterns[i][(j / 3)];
          arr[(j + 2)] = markType.ANY_STATE;
        }
        patterns[i] = arr;
        patternTypes[i] = 3;
        break;
      }
      // Example: {a,b,c,d} with width 2 becomes {ANY,a,b,ANY, ANY,c,d,ANY}, width 4.
      case 2: {
        // widen two columns to four columns
        byte[] arr = new byte[patterns[i].length << 1];
        int j = 0;

        for (int k = 0; k < patterns[i].length; k += 2) {
          arr[(j++)] = markType.ANY_STATE;
          arr[(j++)] = patterns[i][k];
          arr[(j++)] = patterns[i][(k + 1)];
          arr[(j++)] = markType.ANY_STATE;
        }
        patterns[i] = arr;
        patternTypes[i] = 4;
        break;
      }
      default:
        break;
      }

      // pad short patterns with an empty row above and below
      if (patterns[i].length / patternTypes[i] <= 2)
      {
        byte[] arr = new byte[patterns[i].length + 2 * patternTypes[i]];
        int k;

        for (k = 0; k < patternTypes[i]; ++k)
        {
          arr[k] = markType.ANY_STATE;
        }

        for (; k < patterns[i].length + patternTypes[i]; ++k)
        {
          arr[k] = patterns[i][(k - patternTypes[i])];
        }

        for (; k < arr.length; ++k)
        {
          arr[k] = markType.ANY_STATE;
        }
        patterns[i] = arr;
      }

      String wFun = "PatternGroup_" + fun + "_" + i;

      Sprite role = new PlaceholderShape(wFun);
      this.scene.addSprite(role);
      holders.add(role);

      cells[i] = new ArrayList();

      // Offsets centre the grid of 16 px tiles on the holder. For 12 cells of width 3, xz = -24
      // and yz = -32.
      int dot = patternTypes[i];
      int total = patterns[i].length;

      int xz = -(16 * dot / 2);
      int yz = -(16 * total / dot / 2);

      // Corner indices for patternTile; for width 3 and 12 cells: top right 2, bottom left 9,
      // bottom right 11.
      int topRight = dot - 1;
      int bottomRight = total - 1;
      int bottomLeft = total - dot;

      // The holder starts invisible at the preview anchor; selectPattern moves and shows it.
      this.placeComponent(0, anchorX, anchorY, role, 1.0F, 0.0F, 0);

      for (int k = 0; k < total; ++k) {
        int row = k / dot;
        int col = k % dot;

        // ANY_STATE cells get the _0 tile set and every other cell value gets the _1 set.
        boolean connect = markType.ANY_STATE == patterns[i][k];

        HoverImage ptrImage =
            new HoverImage(LAYER_TEXT, patternTile(dot, topRight, bottomRight, bottomLeft, k, connect), null, null,
                        null);

        ptrImage.setLookupName(wFun);

        placeAt(xz + 16 * col, yz + 16 * row, ptrImage);

        this.scene.addSprite(ptrImage);

        cells[i].add(ptrImage);
      }

      if (mirrored[i]) {
        HoverImage mirror =
            new HoverImage(31, loadImage("reflection.png"), null, null, "/help bingoReflection");

        mirror.setLookupName(wFun);

        placeAt(xz + 16 * (total / dot) - 8, yz + 16 * (total % dot) - 8, mirror);

        this.scene.addSprite(mirror);

        reflections[i] = mirror;
      }

      // The caption counts patterns only when there is more than one, for example "Muster (2/3):".
      String sName = cells.length > 1
          ? "Muster (" + (i + 1) + "/" + cells.length + "):"
          : "Muster:";
      Sprite label = new TextSpan(LAYER_TEXT, sName, 18, 1);
      this.scene.addSprite(label);

      placeComponent(0, this.anchorX - 6, 31, label, 1.0F, 0.0F, 0);

      labels.add(label);
    }

    List oldActive;
    List oldLabels;
    Sprite[] oldReflections;

    // Swapped under the frame's lock because selectPattern reads these fields under the same lock.
    // Next and prev buttons appear only with more than one pattern, which overrides the opaque
    // setting from layoutComponents.
    synchronized (this)
    {
      oldActive = this.activeCells;
      oldLabels = this.previousCells;
      oldReflections = this.patternLabels;

      this.activeCells = holders;
      this.previousCells = labels;
      this.patternSizes = patternTypes;
      this.patternCells = cells;
      this.patternLabels = reflections;

      if (this.patternCells.length > 1) {
        this.setNextAlpha(OPAQUE);
        this.setPrevAlpha(OPAQUE);
      } else {
        this.setNextAlpha(0);
        this.setPrevAlpha(0);
      }
    }

    // Reset so selectPattern(0) cannot return early on an equal index and places the new previews
    // without animation time.
    this.currentPattern = -1;
    selectPattern(0);

    // fade out what the previous patterns left on screen
    for (int pass = 0; pass < 2; ++pass) {
      Iterator iterator;
      int delay;
      // Pass 0 fades old captions at once and pass 1 fades old holders after 800 ms. Each sprite
      // is moved to the preview anchor at alpha 1 and then hidden.
      switch (pass) {
      case 1:
        iterator = oldActive == null ? Collections.EMPTY_LIST.iterator() : oldActive.iterator();
        delay = 800;
        break;
      case 2:
        iterator = oldReflections == null ? Collections.EMPTY_LIST.iterator()
            : Arrays.asList(oldReflections).iterator();
        delay = 800;
        break;
      default:
        iterator = oldLabels == null ? Collections.EMPTY_LIST.iterator() : oldLabels.iterator();
        delay = 0;
        break;
      }

      while (iterator.hasNext()) {
        Sprite sprite = (Sprite)iterator.next();

        placeIfPresent(sprite, delay, this.anchorX, this.anchorY, 1);
      }
    }
  }

  /**
   * Corner tests come first because corners also meet the edge tests; then come top edge, bottom
   * edge, left, right and centre. With width 3 and 12 cells, index 10 is bottom and index 3 is
   * left.
   */
  private final AnimatedImage patternTile(int width, int topRight, int bottomRight, int bottomLeft, int index,
                                          boolean hit)
  {
    try {
      if (hit) {
        if (index == 0)
          return loadImage("pattern_TL_0.png");
        if (index == topRight)
          return loadImage("pattern_TR_0.png");
        if (index == bottomRight)
          return loadImage("pattern_BR_0.png");
        if (index == bottomLeft)
          return loadImage("pattern_BL_0.png");
        if (index < width)
          return loadImage("pattern_T_0.png");
        if (index > bottomLeft)
          return loadImage("pattern_B_0.png");
        if (index % width == 0)
          return loadImage("pattern_L_0.png");
        if (index % width == topRight)
          return loadImage("pattern_R_0.png");
        return loadImage("pattern_C_0.png");
      }
      if (index == 0)
        return loadImage("pattern_TL_1.png");
      if (index == topRight)
        return loadImage("pattern_TR_1.png");
      if (index == bottomRight)
        return loadImage("pattern_BR_1.png");
      if (index == bottomLeft)
        return loadImage("pattern_BL_1.png");
      if (index < width)
        return loadImage("pattern_T_1.png");
      if (index > bottomLeft)
        return loadImage("pattern_B_1.png");
      if (index % width == 0)
        return loadImage("pattern_L_1.png");
      if (index % width == topRight)
        return loadImage("pattern_R_1.png");
      return loadImage("pattern_C_1.png");
    } catch (IgnoredException e) {
      return null;
    }
  }

  /**
   * Shows pattern index large and the others as thumbnails. Indices past either end wrap around.
   * The call is ignored while the first holder is still animating from a previous switch, so the
   * 600 ms moves cannot overlap.
   */
  public void selectPattern(int index)
  {
    if (this.currentPattern == index) {
      return;
    }

    synchronized (this) {
      if ((this.currentPattern > -1) &&
          (((Sprite)this.activeCells.get(0)).hasActiveAnimation()))
      {
        return;
      }

      if (index >= this.patternCells.length) {
        index = 0;
      } else if (index < 0) {
        index = this.patternCells.length - 1;
      }

      int animationTime = this.currentPattern > -1 ? 600 : 0;

      int patternCount = this.activeCells.size();

      for (int offset = 0; offset < patternCount; ++offset) {
        // Fades every other caption and shows only the selected one at the shared caption spot.
        if ((offset < this.previousCells.size()) && (offset != index)) {
          Sprite fun = (Sprite)this.previousCells.get(offset);

          if (fun != null) {
            placeComponent(animationTime, this.anchorX - 6, 31, fun, 1.0F, 0.0F, 0);
          }
        }
      }

      Sprite sFun = this.previousCells.size() > index ? (Sprite)this.previousCells.get(index) : null;

      if (sFun != null) {
        placeComponent(animationTime, this.anchorX - 6, 31, sFun, 1.0F, 0.0F, OPAQUE);
      }

      for (int offset = 0; offset < patternCount; ++offset) {
        Sprite fun = (Sprite)this.activeCells.get(offset);

        float scale = 1.0F;

        // keep large patterns within seven cells
        if (this.patternSizes[offset] > 7) {
          scale = Math.min(scale, 7.0F / this.patternSizes[offset]);
        }

        if ((this.patternCells[offset].size() / this.patternSizes[offset] > 7)) {
          int rows = this.patternCells[offset].size() / this.patternSizes[offset];

          scale = Math.min(scale, 7.0F / rows);
        }

        int px;
        int py;

        if (offset == index) {
          px = this.anchorX;
          py = this.anchorY;
        }
        else {
          // Thumbnails are shrunk to 26 %; the slot number fx is index - offset, wrapped into
          // 1..patternCount. With 3 patterns and index 0, pattern 1 gets slot 2 and pattern 2 gets
          // slot 1.
          scale *= 0.26F;

          int fx = index - offset + patternCount;

          while (fx > patternCount) fx -= patternCount;

          Point body = patternPosition(fx, this.patternCells.length);

          px = body.x;
          py = body.y;
        }

        // Moves the holder to 0,0 and makes it visible; layoutPattern adds the base point to each
        // tile's offset itself.
        placeComponent(animationTime, 0, 0, fun, 1.0F, 0.0F, OPAQUE);

        layoutPattern(offset, px, py, scale, animationTime);
      }

      this.currentPattern = index;
    }
  }

  /**
   * Tiles use a truncated cell size, so a thumbnail at scale 0.26 uses 4 px cells (16 × 0.26 =
   * 4.16). The grid is centred on the base point. The reflection marker stays visible only at full
   * scale.
   */
  private final void layoutPattern(int index, int baseX, int baseY, float scale, int delay)
  {
    int cnt = this.patternCells[index].size();
    int sz = this.patternSizes[index];
    int cell = (int)(16.0F * scale);
    int sx = -(cell * sz / 2);
    int yo = -(cell * cnt / sz / 2);

    for (int i = 0; i < cnt; ++i) {
      int row = i / sz;
      int col = i % sz;

      HoverImage hover =
          (HoverImage)this.patternCells[index].get(i);

      int xp = sx + cell * col + baseX;
      int yp = yo + cell * row + baseY;

      placeComponent(delay, xp, yp, hover, scale, 0.0F, OPAQUE);
    }

    if (this.patternLabels[index] != null) {
      int xpx = sx + cell * (cnt / sz) - cell / 2 + baseX;

      int xpy = yo + cell * (cnt % sz) - cell / 2 + baseY;

      if (scale == 1.0F) {
        placeComponent(delay, xpx, xpy, this.patternLabels[index], scale, 0.0F, OPAQUE);
      }
      else {
        placeComponent(delay, xpx, xpy, this.patternLabels[index], scale, 0.0F, 0);
      }
    }
  }

  /**
   * Thumbnail point for slot idxPattern: y is 75 for slots below 5 and 162 from slot 5 on. Some
   * pattern counts move x, for example slot 1 of 2 to 663, the same x as the next button, and slot
   * 3 of 4 to 476, the x of the prev button.
   */
  public Point patternPosition(int idxPattern, int nMatch)
  {
    try {
      int y;
      int extra;

      switch (idxPattern) {
      case 2:
      case 7:
        extra = 645;
        break;
      case 3:
      case 6:
        extra = 495;
        break;
      case 4:
      case 5:
        extra = 455;
        break;
      default:
        extra = 678;
      }

      if (((nMatch == 2) && (idxPattern == 1)) || ((nMatch == 8) && (idxPattern == 7)))
      {
        extra = 663;
      } else if (((nMatch == 4) && (idxPattern == 3)) || ((nMatch == 6) && (idxPattern == 5)))
      {
        extra = 476;
      }

      if (idxPattern < 5) {
        y = 75;
      }
      else {
        y = 162;
      }

      return new Point(extra, y);
    } catch (IgnoredException e) {
      return null;
    }
  }

  /**
   * Applies one cell state. A dead cell fades its stone away. A not-selected, selected or glowing
   * cell gets a new stone group with a marker and number label, and the group replaces any earlier
   * stone on that cell. A negative number keeps the stored cell number, and animate adds a 500 ms
   * delay to removing the old stone.
   */
  public void markCell(int cellIndex, int number, byte state, boolean animate, boolean flyIn)
  {
    int delay = animate ? 500 : 0;

    if (number >= 0) {
      this.cellNumbers[cellIndex] = number;
    }

    boolean glowing = state == this.markType.GLOWING.byteValue();
    boolean selected = state == this.markType.SELECTED.byteValue();
    boolean notSelected = state == this.markType.NOT_SELECTED.byteValue();

    boolean dead = state == this.markType.DEAD.byteValue();

    if (dead) {
      Point pt = cellPosition(cellIndex);
      Sprite cell = findPiece(this.numberedPieces, cellIndex);

      placeIfPresent(cell, delay, pt.x, pt.y, 0);
    }
    else if (notSelected || selected || glowing)
    {
      Sprite name = new PlaceholderShape("Stone_Group_" + nextId());

      // Selected and glowing stones use the selected image without hover or press images; plain
      // stones stay clickable for marking.
      boolean cOrF = (selected) || (glowing);
      HoverImage fun = createMarker(cOrF, cellIndex, "Field_" + number);

      // Read from cellNumbers, so a call with a negative number still labels the stone with the
      // stored number.
      int sAlpha = this.cellNumbers[cellIndex];

      boolean sIndex = (selected) || (glowing);

      Sprite numberLabel = createNumberLabel(sAlpha, sIndex, dead, cellIndex);

      numberLabel.setLookupName(name.getName());
      fun.setLookupName(name.getName());

      placeLayered(0, 0, 0, name, 0);
      placeLayered(0, 0, 0, fun, OPAQUE);
      // The number label sits 1 px right and 2 px up from the stone centre.
      placeComponent(0, 1, -2, numberLabel, 1.0F, 0.0F, OPAQUE);

      this.scene.addSprite(name);
      this.scene.addSprite(fun);
      this.scene.addSprite(numberLabel);

      if (number > 0) {
        fun.setStateName(fun.getHoverName());
      }

      Point pt = cellPosition(cellIndex);

      if (flyIn) {
        int startX = 1;
        int startY = 1;

        // pick a start point outside the visible panel
        while ((startX >= 0) && (startX < this.panelSize.width)) {
          startX = new Random().nextInt(this.panelSize.width << 1) - this.panelSize.width / 2;
        }

        while ((startY >= 0) && (startY < this.panelSize.height)) {
          startY = new Random().nextInt(this.panelSize.height << 1) - this.panelSize.height / 2;
        }

        // Fly-in: invisible at the start point, then alpha 1 after 400 ms, then a move onto the
        // cell at full opacity over 800 ms.
        placeLayered(0, startX, startY, name, 0);
        placeLayered(400, startX, startY, name, 1);
        placeLayered(800, pt.x, pt.y, name, OPAQUE);
      }

      placeLayered(0, pt.x, pt.y, name, OPAQUE);

      Map map = this.numberedPieces;
      Integer integer = new Integer(cellIndex);
      // Replacing the map entry gives back the older stone on this cell, which is faded out and
      // hidden after the delay.
      Sprite previous = (Sprite)map.put(integer, name);
      placeIfPresent(previous, delay, pt.x, pt.y, 0);

      // A selected number is recorded as picked and the history is redrawn in place, so the same
      // number in the strip dims to half alpha.
      if (selected) {
        String hint = formatNumber(number);
        this.pickedNames.add(hint);
        updateHistory("", this.callCount, true, true);
      }
    }

    // Adds one bingo glow image at this cell under each of the 36 placeholders; showResult later
    // removes those placeholders.
    if (glowing) {
      Vector groupsVector = this.cellGroups;
      for (int row = 0; row < groupsVector.size(); ++row) {
        Vector glowVector = (Vector)groupsVector.get(row);
        for (int col = 0; (col < 4) && (col < glowVector.size()); ++col) {
          Sprite original = (Sprite)glowVector.get(col);
          HoverImage fun2 =
              new HoverImage(21, loadImage("piece_bingo.png"), null, null, null);
          fun2.setLookupName(original.getName());
          Point pt = cellPosition(cellIndex);
          placeLayered(0, pt.x, pt.y, fun2, OPAQUE);
          this.scene.addSprite(fun2);
        }
      }
    }
  }

  /**
   * Null-safe fade: places the sprite with the given delay and alpha, then queues the hide step.
   */
  private final void placeIfPresent(Sprite glow, int delay, int x, int y, int alpha) {

    if (glow != null) {
      placeComponent(delay, x, y, glow, 1.0F, 0.0F, alpha);
      hideComponent(glow);
    }

  }

  /**
   * Gives null for a null map, a negative index or a cell with no stone.
   */
  public Sprite findPiece(Map map, int cellIndex)
  {
    try {
      if ((map != null) && (cellIndex >= 0)) {
        Object o = map.get(new Integer(cellIndex));

        if (o != null) {
          return (Sprite)o;
        }
      }
      return null;
    } catch (IgnoredException e) {
      return null;
    }
  }

  private final HoverImage createHistoryBox()
  {
    AnimatedImage base = loadImage("historybox.png");

    return new HoverImage(LAYER_BACKGROUND, base, null, null, null);
  }

  /**
   * The count shown is the number of entries that are all digits. Only the last five entries are
   * shown, oldest first, so the newest ends in slot 1. Example: 8 entries with one image give the
   * count 7 and show entries 3..7.
   */
  private final void showRecentNumbers(String[] openNumbers) {
    try {
      int offset = 0;

      for (int i = 0; i < openNumbers.length; ++i) {
        if (!NUMBER_PATTERN.matcher(openNumbers[i]).matches()) {
          ++offset;
        }
      }

      for (int i = Math.max(0, openNumbers.length - 5); i < openNumbers.length; ++i)
        showMessage(openNumbers[i], openNumbers.length - offset, false);
    } catch (IgnoredException e) {
    }
  }

  private final Sprite createPrevButton() {
    AnimatedImage pic = loadImage("buttonL.png");
    AnimatedImage overlay = loadImage("buttonL_hover.png");
    AnimatedImage biOverlay = loadImage("buttonL_press.png");

    return new HoverImage(LAYER_BUTTON, pic, overlay, biOverlay, "prev");
  }

  private final Sprite createNextButton() {
    AnimatedImage pic = loadImage("buttonR.png");
    AnimatedImage overlay = loadImage("buttonR_hover.png");
    AnimatedImage biOverlay = loadImage("buttonR_press.png");

    return new HoverImage(LAYER_BUTTON, pic, overlay, biOverlay, "next");
  }

  /**
   * Row-major cell centre on a 36 px grid. On a 5x5 board with origin (113,135), index 7 is column
   * 2, row 1, which gives (225,212).
   */
  private final Point cellPosition(int idxConePos) {
    int x = idxConePos % this.boardSize;
    int y = idxConePos / this.boardSize;

    return new Point(this.boardOrigin.x + 22 + 18 + 36 * x, this.boardOrigin.y + 23 + 18 + 36 * y);
  }

  /**
   * Places the fixed sprites. The chat item is placed at (567,316); the chat box and chat field
   * are placed at small offsets and carry the chat item's name as lookup name.
   */
  private final void layoutComponents()
  {
    placeAt(X_ANCHOR, Y_ANCHOR, this.boardImage);

    for (int idxConePos = 0; idxConePos < this.numberedPieces.size(); ++idxConePos) {
      Point pt = cellPosition(idxConePos);

      Map map = this.numberedPieces;
      Integer integer = new Integer(idxConePos);
      Sprite piece = (Sprite)map.get(integer);

      placeAt(pt.x, pt.y, piece);
    }

    centerBanner(OPAQUE);
    setPrevAlpha(OPAQUE);
    setNextAlpha(OPAQUE);

    placeAt(114, this.rowY[2], this.historyLabel);

    placeAt(X_ANCHOR, 25, this.historyBox);
    placeAt(352, 257, this.background);

    placeAt(336, this.rowY[2] - 1, this.counterLabel);
    placeAt(336, 24, this.roundBox);

    placeAt(567, 316, scene.getSprite(CHAT_KEY));
    placeAt(0, 0, this.chatBox);
    placeAt(-3, 0, this.chatField);

    // Set to the opposite of the shared flag so syncSoundState always applies the initial sound
    // state once.
    this.soundOn = (!this.soundFlags[0]);

    syncSoundState();
    placeAt(662, 498, this.helpButton);
  }

  /**
   * Runs on every paintComponents call, so a change to the shared soundFlags[0] made elsewhere
   * reaches the buttons on the next paint.
   */
  public void syncSoundState() {
    try {
      if (this.soundOn != this.soundFlags[0]) setSoundState(this.soundFlags[0]);
    } catch (IgnoredException e) {
    }
  }

  /**
   * Shows one button at x 686 and parks the other at -686 with alpha 0. When enabled, the visible
   * button is the one whose image is buttonSoundOn.png, and it sends "soundOff".
   */
  private final void setSoundState(boolean enabled) {
    int off = enabled ? 686 : -686;
    int on = enabled ? -686 : 686;

    this.soundFlags[0] = enabled; this.soundOn = enabled;
    placeLayered(0, off, 498, this.soundOffButton, enabled ? OPAQUE : 0);
    placeLayered(0, on, 498, this.soundOnButton, enabled ? 0 : OPAQUE);
  }

  @Override
  public void paintComponents(Graphics g) {
    try {
      syncSoundState();

      super.paintComponents(g);
    } catch (IgnoredException e) {
    }
  }

  /**
   * The bingo button and its label sit lower on boards of size 8 and up (y 480, else 424). Alpha
   * outside 0..255 leaves them alone and only returns the point, which showOverlay uses with -1.
   */
  private final Point centerBanner(int sExtra)
  {
    Point pt;

    if (this.boardSize < 8) {
      pt = new Point(228, 424);
    }
    else {
      pt = new Point(228, 480);
    }

    if ((sExtra >= 0) && (sExtra <= OPAQUE)) {
      placeAtOffset(0, pt, this.bingoButton, sExtra);
      placeAtOffset(0, pt, this.bingoLabel, sExtra);
    }

    return pt;
  }

  private final void setNextAlpha(int alpha)
  {
    try {
      Sprite button = this.nextButton;

      placeLayered(0, 663, 117, button, alpha);
    } catch (IgnoredException e) {
    }
  }

  private final void setPrevAlpha(int alpha)
  {
    int x = 476; int y = 117;
    Sprite button = this.prevButton;

    placeLayered(0, x, y, button, alpha);
  }

  /**
   * Selected markers have no hover or press image. The command "/bingo mark <gameId> <index>" is
   * carried by every marker.
   */
  public HoverImage createMarker(boolean dot, int index, String fieldName)
  {
    try {
      AnimatedImage regular = dot ? loadImage("piece_selected.png") :
        loadImage("piece.png");

      AnimatedImage laserEffect = dot ? null :
        loadImage("hoverlight.png");

      AnimatedImage laserBeam = dot ? null :
        loadImage("piece_clicked.png");

      String sFun = new StringBuilder().append("/bingo mark ").append(String.valueOf(getGameId()))
          .append(" ").append(String.valueOf(index)).toString();

      HoverImage hover = new HoverImage(20, fieldName, regular, laserEffect, laserBeam, sFun);

      hover.setDrawBaseOnHover(true);

      return hover;
    } catch (IgnoredException e) {
      return null;
    }
  }

  /**
   * Only the number is used; the label shows it zero-padded in black at the board's font size.
   */
  public Sprite createNumberLabel(int number, boolean selected, boolean dead, int cellIndex) {
    try {
      return new TextSpan(LAYER_TEXT, formatNumber(number), this.fontSize, 1, Color.black);
    } catch (IgnoredException e) {
      return null;
    }
  }

  public Sprite createCloseButton() {
    AnimatedImage glow = loadImage("bingobutton.png");
    AnimatedImage laserEffect = loadImage("bingobutton_hover.png");
    AnimatedImage laserBeam = loadImage("bingobutton_press.png");

    return new HoverImage(OVERLAY_BUTTON_ID, glow, laserEffect, laserBeam, "close");
  }

  /**
   * The button's command is "/bingo bingo <gameId>".
   */
  public Sprite createBingoButton() {
    AnimatedImage g = loadImage("bingobutton.png");
    AnimatedImage laserEffect = loadImage("bingobutton_hover.png");
    AnimatedImage laserBeam = loadImage("bingobutton_press.png");
    String sFun = new StringBuilder().append("/bingo bingo ").append(String.valueOf(getGameId())).toString();

    return new HoverImage(LAYER_BUTTON, g, laserEffect, laserBeam, sFun);
  }

  /**
   * All images come from pics/bingo/ through the session.
   */
  private final AnimatedImage loadImage(String sName) {
    return session.loadImage(new StringBuilder()
    .append("pics/bingo/").append(sName).toString(), this);
  }

  /**
   * Prev, next and the two sound buttons are handled here. Any other HoverImage sends its action
   * command to the owner window, and the frame closes if the image belongs to an overlay group.
   * Sources that match none of these cases dispose the frame while closable[0] is false.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    try {
      Object Object0 = evt.getSource();

      if (Object0 == this.prevButton) {
        selectPattern(this.currentPattern + 1);
      } else if (Object0 == this.nextButton) {
        selectPattern(this.currentPattern - 1);
      } else if (Object0 == this.soundOffButton) {
        setSoundState(false);
      } else if (Object0 == this.soundOnButton) {
        setSoundState(true);
      } else if ((Object0 instanceof HoverImage)) {
        this.sink.askChoice(evt.getActionCommand(), false, true);

        HoverImage HoverImage0 = (HoverImage)Object0;
        String sName = HoverImage0.getLookupName();

        if ((sName != null) && (sName.startsWith(OVERLAY_BLOCK_PREFIX)))
        {
          dispose();
        }
      }
      else if (!this.closable[0]) {
        dispose();
      }
    } catch (IgnoredException e) {
    }
  }

  public long getGameId() {
    return this.gameId;
  }

  /**
   * Each entry must be a TimedKey; its label is appended to the chat view in list order.
   */
  public void appendChat(List entries)
  {
    for (int i = 0; i < entries.size(); ++i) {
      this.chatField.getView().addText(((TimedKey)entries.get(i)).getLabel());
    }
  }

  /**
   * Keeps at most one popup, at index 0 above the scene; with two components present, the old
   * popup is removed first. A property change event fires on every call, including when the popup
   * is only removed.
   */
  public void setPopup(VoteBox newPopup)
  {
    synchronized (this.contentPanel)
    {
      if (this.contentPanel.getComponentCount() > 1)
      {
        this.contentPanel.remove(0);
        this.popup = null;
      }

      this.popup = newPopup;

      if (this.popup != null) {
        this.contentPanel.add(this.popup, 0);
        AppletUtils.validateComponent(this.contentPanel);
        this.contentPanel.repaint();
      }
    }
    AppContext2.changeSupport.firePropertyChange(new java.beans.PropertyChangeEvent(this, "VOTEBOX", null, this)); // shown or removed here
  }

  public void closePopup()
  {
    try {
      setPopup(null);
    } catch (IgnoredException e) {
    }
  }

  public VoteBox getPopup() {
    return this.popup;
  }

  public String getChannel() {
    return this.channel;
  }

  /**
   * Applies a game state. The previous overlay block is faded and the glow placeholders are
   * renewed. Ended or inactive games get a grey block, the bingo button is hidden and the overlay
   * is shown. A bingo or jackpot plays the bars and banner animation with an overlay, and a
   * running or won game shows the bingo button again.
   */
  public void showResult(byte state, String text, String buttonLabel, String buttonCommand) {
    try {
      boolean running = state == this.markType.ACTIVE.byteValue();
      boolean ended = state == this.markType.GAME_END.byteValue()
          || state == this.markType.NO_BINGO_POSSIBLE.byteValue();
      boolean jackpot = state == this.markType.JACKPOT.byteValue();
      boolean won = state == this.markType.BINGO.byteValue() || jackpot;
      boolean invalid = state == this.markType.INACTIVE.byteValue();

      placeIfPresent(this.lastBlock, 0, 0, 0, 0);

      // replace the glow placeholders with fresh ones
      Vector colvi = this.cellGroups;
      this.cellGroups = new Vector();

      for (int row = 0; row < colvi.size(); ++row) {
        Vector group = (Vector)colvi.get(row);
        Vector ggroup = new Vector();
        this.cellGroups.add(ggroup);

        for (int col = 0; col < 4; ++col) {
          Sprite ph = new PlaceholderShape("Glowing_" + nextId());

          ph.addStep(new Keyframe(-1, 0));
          this.scene.addSprite(ph);

          ggroup.add(ph);

          this.scene.removeSprite((Sprite)group.get(col));
        }
      }

      if (!running && !won) {
        if (ended || invalid) {
          this.lastBlock = createOverlayBlock();

          centerBanner(0);
          showOverlay(text, buttonLabel, buttonCommand, null);
        }
      } else {
        if (won) {
          layoutBars(this.cellGroups.size());

          // The banner and the overlay share this group, so the shake and slide below move both.
          Sprite bf = new PlaceholderShape("BINGO_GROUP" + nextId());

          placeLayered(0, 0, 0, bf, 0);

          AnimatedImage view = jackpot ? loadImage("jackpot!-logo.gif") :
            loadImage("bingo!-logo.gif");

          Sprite fun = new HoverImage(BANNER_ID, view, null, null, null);

          fun.setLookupName(bf.getName());

          placeLayered(300, X_ANCHOR, Y_ANCHOR, fun, OPAQUE);
          this.scene.addSprite(bf);

          showOverlay(text, buttonLabel, buttonCommand, bf);

          this.scene.addSprite(fun);

          // shake the banner group
          placeLayered(0, -200, 0, bf, 0);
          placeLayered(1500, 7, 0, bf, OPAQUE);
          placeLayered(150, -3, 0, bf, OPAQUE);
          placeLayered(100, 2, 0, bf, OPAQUE);
          placeLayered(100, 0, 0, bf, OPAQUE);
          placeLayered(300, 0, 0, bf, OPAQUE);

          // let it blink three times
          for (int k = 0; k < 3; ++k) {
            placeLayered(0, 0, 0, bf, 0);
            placeLayered(300, 0, 0, bf, 1);
            placeLayered(0, 0, 0, bf, OPAQUE);
            placeLayered(300, 0, 0, bf, OPAQUE);
          }

          placeLayered(600, 0, 0, bf, OPAQUE);
          // After a 600 ms hold the group slides right to width - 226 while fading out, and is
          // then hidden.
          placeLayered(1500, this.getWidth() - 226, 0, bf, 0);

          hideComponent(bf);
        }

        centerBanner(OPAQUE);
      }
    } catch (IgnoredException e) {
    }
  }

  /**
   * Four bars per row, 30 to 12 px high and 3 px apart, each with its own alpha. Each row starts
   * at its share of the panel height and first falls below the panel in a time proportional to the
   * distance left, then repeats 20 falls of 20 s from the top. Example: base 9, row 3 starts at y
   * 171 (514 × 3 / 9) with a first fall of 13333 ms.
   */
  private final void layoutBars(int base) {
    Dimension[] dims = new Dimension[4];

    dims[0] = new Dimension(this.panelSize.width, 30);
    dims[1] = new Dimension(this.panelSize.width, 24);
    dims[2] = new Dimension(this.panelSize.width, 18);
    dims[3] = new Dimension(this.panelSize.width, 12);

    Rectangle[] startClips = new Rectangle[4];
    Rectangle[] endClips = new Rectangle[4];

    for (int i = 0; i < 4; ++i) {
      startClips[i] = new Rectangle(0, 0 + i * 3, dims[i].width, dims[i].height);
      endClips[i] = new Rectangle(0, this.panelSize.height + 0 + i * 3, dims[i].width,
                                  dims[i].height);
    }

    byte[] alpha = new byte[4];
    alpha[0] = 76;
    alpha[1] = 127;
    alpha[2] = -65;
    alpha[3] = -1;

    for (int offset = 0; offset < base; ++offset) {
      Vector v = (Vector)this.cellGroups.get(offset);
      for (int col = 0; col < 4; ++col) {
        Sprite sprite = (Sprite)v.get(col);
        int yFun = this.panelSize.height * offset / base;
        Rectangle firstClip = new Rectangle(0, yFun + col * 3, dims[col].width,
                                            dims[col].height);

        byte opacity = alpha[col];
        sprite.addStep(new Keyframe(0, 0, 0, 1.0F, 0.0F, opacity, false, firstClip));

        sprite.addStep(new Keyframe(20000 * (base - offset) / base, 0, 0, 1.0F, 0.0F, opacity,
                                    false, endClips[col]));

        for (int i = 0; i < 20; ++i) {
          sprite.addStep(new Keyframe(0, 0, 0, 1.0F, 0.0F, opacity, false, startClips[col]));

          sprite.addStep(new Keyframe(20000, 0, 0, 1.0F, 0.0F, opacity, false, endClips[col]));
        }
      }
    }
  }

  /**
   * A grey pixel scaled by 704 covers the panel and fades in to alpha 170 over 250 ms; showResult
   * keeps it in lastBlock and fades it on the next call.
   */
  private final Sprite createOverlayBlock()
  {
    HoverImage onOverlayBlock = new HoverImage(BANNER_ID, AnimatedImage.GRAY_PIXEL, null, null, null);

    placeComponent(0, 0, 0, onOverlayBlock, 704.0F, 0.0F, 0);

    placeComponent(250, 0, 0, onOverlayBlock, 704.0F, 0.0F, 170);

    this.scene.addSprite(onOverlayBlock);

    return onOverlayBlock;
  }

  /**
   * Builds an overlay group at the frame centre with optional text and an optional button. Nothing
   * is built when there is no text and no complete button. The group name carries the overlay
   * prefix, so clicking its parts closes the frame; a non-null parent ties the group to the win
   * banner.
   */
  public void showOverlay(String text, String buttonLabel, String buttonCommand, Sprite parent)
  {
    int wFun = getWidth() / 2;

    int eFun = getHeight() / 2;

    if (this.overlayBlock != null) {
      placeIfPresent(this.overlayBlock, 0, wFun, eFun, 0);

      this.overlayBlock = null;
    }

    if (text == null && (buttonLabel == null || buttonCommand == null)) {
      return;
    }

    Sprite storage = new PlaceholderShape(OVERLAY_BLOCK_PREFIX + System.currentTimeMillis());

    if (parent != null) {
      storage.setLookupName(parent.getName());
    }

    placeLayered(0, wFun, eFun, storage, 0);

    this.scene.addSprite(storage);

    if (text != null) {
      ZoomPanel roc =
        new ZoomPanel(OVERLAY_TEXT_ID, this.session, "overlayText", wFun + 40, eFun + 40);
      roc.setLookupName(storage.getName());

      placeLayered(0, 0, 0, roc, OPAQUE);
      this.scene.addSprite(roc);

      roc.getView().addText(text);
    }

    if (buttonLabel != null) {
      Point pt = centerBanner(-1);

      // The button sits lower by the banner's y relative to 480: y = h/2 + 77 on large boards and
      // 56 px higher on boards below size 8.
      int yFun = eFun / 2 + 77 + pt.y - 480;

      HoverImage r =
          new HoverImage(OVERLAY_BUTTON_ID, loadImage("bingobutton.png"),
              loadImage("bingobutton_hover.png"),
              loadImage("bingobutton_press.png"),
              buttonCommand);

      r.setLookupName(storage.getName());
      placeLayered(0, 0, yFun, r, OPAQUE);

      this.scene.addSprite(r);

      TextSpan label = new TextSpan(OVERLAY_BUTTON_ID+1, buttonLabel, 18, 1, Color.white, Color.black);
      placeLayered(0, 0, yFun, label, OPAQUE);
      this.scene.addSprite(label);
      label.setLookupName(storage.getName());
    }

    // The group is first set invisible at x 0 on the centre line and then shown at X_ANCHOR.
    placeLayered(0, 0, eFun, storage, 0);
    placeLayered(0, X_ANCHOR, eFun, storage, OPAQUE);

    this.overlayBlock = storage;
  }

  /**
   * Hides the frame first, then removes all components, stops the timer and clears the scene's
   * audio before the normal window disposal.
   */
  @Override
  public void dispose()
  {
    setVisible(false);

    Container panel = getContentPane();

    panel.removeAll();
    removeAll();

    this.repaintTimer.stop();
    this.repaintTimer.removeActionListener(this);

    this.scene.clearAudio();

    super.dispose();
  }

  /**
   * The clip's toString value is passed as the third argument to playAudio.
   */
  public void playSound(AudioClip clip) {
    try {
      this.scene.playAudio(clip, 0L, clip.toString());
    } catch (IgnoredException e) {
    }
  }
}
