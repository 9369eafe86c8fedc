package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

public class DebugOverlayController implements MessageHandler2, PropertyChangeListener, FramePrompt {
   private static final int PANEL_WIDTH = 400;
   private static final int DEFAULT_HEIGHT = 75;
   private static final String SEGMENT_PREFIX = "seg:";
   private final Map<String, ConfigNode> itemsByName = new HashMap<>();
   private volatile String currentName = "";
   private volatile ClientContext client;
   private volatile boolean active;
   private volatile Map<Short, Point> positions;
   private volatile Map<Short, CandleState> candleStates;
   private volatile boolean initialized = false;
   private final LinkedList<DebugOverlayController.KeyValue> pendingUpdates = new LinkedList<>();
   private static Map<ClientContext, DebugOverlayController> instances;

   /**
    * Fills the "debugButtons" group with one button per entry, stacked vertically in insertion
    * order; the LinkedHashMap keeps that order stable.
    */
   private final void addDebugButtons(SpriteCanvas canvas, String parentName, ConfigNode config) {
      Vector candles = config.getNodes("XMAS_TREE_CANDLE");
      // label -> chat command; an empty command marks a plain info label
      Map<String, String> buttons = new LinkedHashMap<>();
      // Info labels embed the node count in the key, so two equal keys would overwrite each other
      // in the map and show only once.
      buttons.put("candles:" + candles.size(), "");
      buttons.put("treeReset", "chat:/bugs xmr:treeReset");
      buttons.put("treeClear", "chat:/bugs xmr:treeClear");
      buttons.put("treeFill", "chat:/bugs xmr:treeFill");
      buttons.put("tree1", "chat:/bugs xmr:tree1");
      buttons.put("tree-", "chat:/bugs xmr:tree-");
      buttons.put("tree+", "chat:/bugs xmr:tree+");
      buttons.put("candle0", "chat:/bugs xmr:candle0");
      buttons.put("candle-", "chat:/bugs xmr:candle-");
      buttons.put("candle+", "chat:/bugs xmr:candle+");
      buttons.put("candle*", "chat:/bugs xmr:candle*");
      buttons.put("presents:" + config.getNodes("XMAS_PRESENT").size(), "");
      buttons.put("presentResetOld", "chat:/bugs xmr:presentResetOld");
      buttons.put("presentResetNew", "chat:/bugs xmr:presentReset");
      buttons.put("present-0", "chat:/bugs xmr:present-0");
      buttons.put("present-N", "chat:/bugs xmr:present-N");
      buttons.put("present+", "chat:/bugs xmr:present+");
      buttons.put("!debug", "toggleDebug");
      buttons.put("reload", "chat:/bugs xmr:reload");
      buttons.put("reset to Newbie", "chat:/bugs xmr:resetNewbie");

      SpriteGroup panel = canvas.createGroup("debugButtons", parentName);
      panel.setPosition(390, 450);
      panel.addStep(new Keyframe(0, -5, 30, 1));
      ButtonListener buttonListener = new ButtonListener() {
         @Override
         public void onClick(TextButton clicked) {
            Object command = clicked.getUserData();
            // Info labels carry "void" as user data, so clicks on them send nothing.
            if (command != null && !"void".equals(command)) {
               DebugOverlayController.sendCommand(DebugOverlayController.this, String.valueOf(command));
            }
         }
      };
      int buttonIndex = 0;
      LayoutContainer column = new LayoutContainer(385, 450);
      // The first item is a blank widget that sets the column's top offset before any button is
      // added.
      column.add(new Widget2(), Orientation.Vertical, "RELATIVE", Anchor2.RIGHT, 30);

      for (Map.Entry<String, String> entry : buttons.entrySet()) {
         boolean hasCommand = !"".equals(entry.getValue());
         // Buttons with a command are drawn red and info labels yellow; ids run "test0", "test1"
         // and so on, following the loop counter.
         TextButton button = new TextButton("test" + buttonIndex, 5000, entry.getKey(), 12, 1, hasCommand ? Color.RED : Color.YELLOW, null, 0);
         button.setOutlineColor(Color.BLACK);
         button.setOutlineWidth(1);
         if (hasCommand) {
            button.setUserData(entry.getValue());
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setHoverColor(Color.ORANGE);
         } else {
            button.setUserData("void");
         }

         button.setGroup("debugButtons");
         button.setAlignment(Anchor2.TOP_LEFT);
         canvas.registerButton(button);
         buttonIndex++;
         // Buttons are added in map order, so the on-screen order matches the put calls above.
         column.addItem(button, Orientation.Vertical, Anchor2.RIGHT, "RELATIVE", "FIX_PREFERRED_SIZE");
         button.setClickListener(buttonListener);
      }

      // Positions are only computed here, after every button has been added.
      column.layout();
   }

   /**
    * The canvas property marks that a listener is attached, so repeated calls still add only one
    * mouse listener per canvas; check and set happen under the same lock.
    */
   private final void registerListener(final SpriteCanvas canvas) {
      boolean firstCall;
      synchronized (canvas) {
         String key = "actionListenerAdded";
         firstCall = canvas.getProperty(key) == null;
         canvas.setProperty(key, Boolean.TRUE);
      }

      if (firstCall) {
         canvas.addActionListener(new MouseEventListener() {
            @Override
            public void onMouseClicked(Sprite clicked) {
               // Clicks are ignored unless they hit the overlay or an overlay is currently shown.
               if (!"waOverlay".equals(clicked.getName()) && canvas.findSprite("waOverlay") == null) {
                  return;
               }

               synchronized (canvas) {
                  Queue<DebugOverlayController.KeyValue> queue = DebugOverlayController.this.getOverlayQueue(canvas);
                  // Drops the head of the shared queue before the overlay fades out.
                  queue.poll();
                  DebugOverlayController.this.showOverlay(canvas);
               }
            }
         });
      }
   }

   @SuppressWarnings("unchecked")
   private final Queue<DebugOverlayController.KeyValue> getOverlayQueue(SpriteCanvas canvas) {
      Queue<DebugOverlayController.KeyValue> queue;
      synchronized (canvas) {
         String key = "waOverlayQueue";
         Queue<DebugOverlayController.KeyValue> stored = (Queue<DebugOverlayController.KeyValue>) canvas.getProperty(key);
         if (stored == null) {
            stored = new LinkedList<>();
            canvas.setProperty(key, stored);
         }

         queue = stored;
      }

      return queue;
   }

   private final void showOverlay(SpriteCanvas canvas) {
      Sprite overlay = canvas.findSprite("waOverlay");
      if (overlay != null) {
         // The fade step calls rebuildRoom when it runs; a RenderException13 thrown there is
         // swallowed.
         ShapeRule fade = new ShapeRule(100, 0, true);
         fade.setHandler(new Handler() {
            @Override
            public void handle(Sprite sprite) {
               try {
                  DebugOverlayController.rebuildRoom(DebugOverlayController.this);
               } catch (RenderException13 ignored) {
               }
            }
         });
         overlay.addStep(fade);
      }
   }

   /**
    * Callers only append here; the entry is shown later by processQueue, which may need several
    * runs.
    */
   private final void enqueueMessage(String userName, String text) {
      synchronized (this.pendingUpdates) {
         this.pendingUpdates.add(new DebugOverlayController.KeyValue(userName, text));
      }

      this.processQueue();
   }

   private final void scheduleDelayedUpdate() {
      try {
         // Runs clearRoom after 250 ms; failures both in scheduling and in the task are swallowed.
         AppletUtils.scheduleAfter(250L, new Runnable() {
            @Override
            public void run() {
               try {
                  DebugOverlayController.clearRoom(DebugOverlayController.this);
               } catch (RenderException13 ignored) {
               }
            }
         });
      } catch (RenderException13 ignored) {
      }
   }

   /**
    * Shows at most one pending message per call, and only while no "waOverlay" sprite exists on
    * the target canvas. The message is removed from the queue only once it is actually displayed.
    */
   private final void processQueue() {
      synchronized (this.pendingUpdates) {
         DebugOverlayController.KeyValue pending = this.pendingUpdates.peek();
         if (pending == null) {
            return;
         }

         GameWindow target;
         // A message with a user name goes to that user's game window, and only if its name equals
         // currentName.
         if (pending.first != null) {
            Vector games = this.client.getScene().getGamesByUser(pending.first);
            if (!games.isEmpty() && this.currentName.equals(((GameWindow) games.get(0)).getName())) {
               target = (GameWindow) games.get(0);
            } else {
               // no matching window for the user yet: open one and wait for the next run
               this.client.getScene().openGame(pending.first, this.currentName, 0, false, false);
               return;
            }
         } else {
            // A message without a user name goes to the first entry of getUsers; with no users it
            // stays queued.
            Vector users = this.client.getScene().getUsers();
            if (users.isEmpty()) {
               return;
            }

            target = (GameWindow) users.get(0);
         }

         SpriteCanvas canvas = target.getCanvas();
         // An overlay is already shown, so this message waits until that one is dismissed.
         if (canvas.findSprite("waOverlay") != null) {
            return;
         }

         AppletUtils.bringToFront(target);
         this.pendingUpdates.remove(pending);
         // The semi-transparent grey box covers the whole canvas and catches clicks on the scene
         // beneath it.
         Sprite overlay = new ColorBox2(5000, "waOverlay", new Color(127, 127, 127, 160), canvas.getWidth(), canvas.getHeight());
         overlay.setAnchor(Anchor2.TOP_LEFT);
         overlay.addStep(new Keyframe(0, 0, 0, 0));
         overlay.addStep(new Keyframe(100, 0, 0));
         overlay.setUserData("nothing");
         overlay.setCursor(Cursor.getDefaultCursor());
         canvas.addSprite(overlay);
         int fontSize = 11;
         ZoomPanel textPanel = new ZoomPanel(5005, this.client, "overlayText", 360, 120);
         textPanel.setGroup("waOverlay");
         textPanel.addStep(new Keyframe(-20, 0));
         // The text panel may grow to at most 90% of the canvas height, e.g. 540 px on a 600 px
         // canvas.
         textPanel.configureLimit(true, canvas.getHeight() * 9 / 10, true);
         LabelTextLabel2 view = textPanel.getView();
         view.setFrame(AppletUtils.findParentFrame(canvas));
         view.setFontSize(fontSize);
         // Layout markup goes in first so that the message text that follows is drawn inside the
         // styled box.
         view.appendText("\u00b0>{bgimagebox}overlaybox.path_worldtour<>CENTER<" + fontSize + "K+9510>{padding}10<\u00b0");
         view.appendText(pending.second);
         canvas.addSprite(textPanel);
      }
   }

   public static class KeyValue {
      public String first;
      public String second;

      public KeyValue(String first, String second) {
         this.first = first;
         this.second = second;
      }
   }
}
