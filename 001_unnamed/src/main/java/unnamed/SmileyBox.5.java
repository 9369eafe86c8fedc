package unnamed;
import java.awt.KeyEventPostProcessor;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

public class SmileyBox
        extends ChatComponent
        implements ImageObserver, AdjustmentListener,
        TipListener, KeyEventPostProcessor, EntityListener, Game, PropertyChangeListener, Drawable {


    private static final int DEFAULT_WIDTH = 326;
    private static final int ROW_HEIGHT2 = 29;

    private static final int MARGIN = 70;

    private boolean showTitle = true;
    private boolean visible2 = true;

    private int mode;
    private boolean boxHidden;

    private static final String contentKey = "content";
    private String currentTab;
    private static final String separator = "_";

    private boolean busy2;
    private boolean busy;
    private long lastUpdate;
    private final SmileyTabs box;
    private String currentSmiley;
    private Set<String> selectedKeys = new HashSet<>();
    private ClientWindow owner;
    private JFrame frame;

    private final class TabFilter
            implements Filter2 {
        private TabFilter() {
        }

        @Override
        public boolean accept(Object obj) {
            // Accepts only nick entries whose name has the "tab:" prefix; null names and other
            // objects are rejected.
            if ((obj instanceof NickEntry)) {
                String nick = ((NickEntry) obj).getName4();
                return (nick != null) && (nick.startsWith("tab:"));
            }
            return false;
        }
    }

    public void actionPerformed(ActionEvent event) {
        
        boolean counterclockwise = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
        boolean shiftdown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
        boolean modified = (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        boolean alt = (event.getModifiers() & InputEvent.ALT_MASK) != 0;
        boolean meta = (event.getModifiers() & InputEvent.META_MASK) != 0;
        Object source = event.getSource();

        // Events arriving while the source widget is still acting are ignored.
        boolean alreadyActingOnEvent = ((Widget) source).isActing();

        String command = event.getActionCommand();
  
        if (!alreadyActingOnEvent) {
            if ("togglePos".equals(command)) {
                // The mode cycles 0, 1, 2 and back to 0.
                this.mode = (1 + this.mode);
                this.mode %= 3;

                resetScroll(false);
            } else if ("closeBox".equals(command)) {
                if (this.frame != null)
                    this.frame.dispose();
            } else if ("tabExpander".equals(command)) {
                layoutItems();
            } else if ("options".equals(command)) {
                // Only CTRL with ColorUtil.ready flips the canvas flag; the plain click opens
                // options.
                if ((ColorUtil.ready) && ((InputEvent.CTRL_MASK & event.getModifiers()) != 0))
                    toggleOptionsFlag();
                else
                    showOptions();
            } else if ("favoriteOn".equals(command)) {
                // Empty selections are ignored so no favourite update is sent for nothing.
                if (!this.selectedKeys.isEmpty())
                    applyFavourites(true, this.selectedKeys);
            } else if ("favoriteOff".equals(command)) {
                if (!this.selectedKeys.isEmpty())
                    applyFavourites(false, this.selectedKeys);
            } else if ("resizer".equals(command)) {
                // the resizer needs no action here
            } else if ("detailsClose".equals(command)) {
                clearDetails();
                setTab(this.currentTab);
            } else if (("clearSelection".equals(command)) && (!counterclockwise)) {
                clearSelection();
            } else if ("activator".equals(command)) {
                if ((meta) && (this.context.isFullscreen())) {
                    SmileyBoxHandler.openFor(this.context);
                } else {
                    // The refresh reason comes from the state before the toggle, so a hidden box
                    // reports "hide" as it becomes shown.
                    this.box.refreshSmileys(this.boxHidden ? "hide" : "show");
                    this.boxHidden = (!this.boxHidden);
                    resetScroll(true);
                }
            } else if (command.equals("tab:...")) {
                layoutItems();
            } else if (command.startsWith("tab:")) {

                // With CTRL held, the section is cleared and lastUpdate and currentTab are reset
                // first, so setTab reloads it instead of treating the tab as already current.
                if ((counterclockwise) && (ColorUtil.ready)) {
                    box.clearSection(command.substring("tab:".length()));
                    this.lastUpdate = 0L;
                    this.currentTab = null;

                    setTab(command.substring("tab:".length()));
                }
                
                selectTab(command);
                
                
            } else if (command.startsWith("smi:")) {
                String content = command.substring("smi:".length());

                // The suffix is everything after the first colon; with no colon indexOf gives -1,
                // so the whole content is kept.
                String suffix = content.substring(content.indexOf(":") + 1);

                SmileyItem item = this.box.getEntry(content);
                // The markup view needs CTRL and META together, a TextPanel2 container and
                // ColorUtil.ready; otherwise the later branches are checked in order.
                if ((counterclockwise) && ((meta) && (this.container instanceof TextPanel2)  && (ColorUtil.ready))) {
                    // builds a markup line listing the smiley's pictures and one frozen copy per frame
                    String[] parts = item.splitKeyParts();
                    StringBuilder sb = new StringBuilder();
                    sb.append("#");
                    int currentPages = 0;
                    int pictureHeight = 0;
                    Map<String,Boolean> frozenDimensions = new HashMap<>();
                    for (String part2 : parts) {
                        if (!part2.startsWith("|")) {
                            // loadPicture returns null when loading fails, and the next line then
                            // dereferences it.
                            Image2 trackedImage = loadPicture("pics/" + part2);
                            currentPages = Math.max(currentPages, trackedImage.getFrameCount());

                            pictureHeight = Math.max(pictureHeight, trackedImage.getHeight(null));
                            // The flag takes currentPages, the running maximum, not this picture's
                            // own frame count, so once an animated part is seen every later part
                            // is also marked as multi-frame.
                            frozenDimensions.put(part2, Boolean.valueOf(currentPages > 1));
                        }
                    }
                        
                    sb.append("  ");
                    for (String part2 : parts) {
                        if (!part2.startsWith("|")) {
                            sb.append("°>");
                            sb.append(part2);
                            sb.append("<°");
                        }
                    }
                    sb.append(" = ");
                    // The spacer picture is 10 pixels taller than the tallest part; a tallest part
                    // of 20 gives "h_30".
                    pictureHeight += 10;
                    // One numbered group is written per frame of the most animated part; with no
                    // animated parts currentPages is 1, and it is 0 only when every part starts
                    // with "|".
                    for (int i = 0; i < currentPages; i++) {
                        sb.append((i + 1) + ": ");
                        for (String part2 : parts) {
                            if (!part2.startsWith("|")) {
                                sb.append("°>");
                                // Pictures with more frames than one are named by inserting "...",
                                // if absent, before the last dot, then ".freeze_<i>" there, so
                                // "a.gif" becomes "a....freeze_0.gif" for frame 0.
                                if ((Boolean)frozenDimensions.get(part2)) {
                                    if (!part2.contains("...")) {
                                        part2 = part2.replaceFirst("[.](?!.*[.].*)(.*)", "...$1");
                                    }
                                    part2 = part2.replaceFirst("[.](?!.*[.].*)(.*)", ".freeze_" + i + ".$1");
                                }                                                                                   
                                sb.append(part2);
                                sb.append("<°");
                            }
                        }
                        // A 1x1 spacer of the padded height ends each numbered group so the rows
                        // line up in height.
                        sb.append("°>trans_1x1...h_" + pictureHeight + ".gif<°");

                        sb.append(" ");
                    }
                    sb.append("#");

                    ((TextPanel2)this.container).showText(sb.toString());

                } else if ((counterclockwise) && (modified)) {
                    toggleSelection(content);
                    this.box.refreshSmileys("select");
                } else if ((shiftdown) && (modified)) {
                    if (item.caption != null) {
                        sendMessage(" " + item.caption, true, true, true);
                    }
                    this.box.refreshSmileys("feature");
                } else if (modified) {
                    clearSelection();
                    sendMessage(
                            new StringBuilder(" ").append(suffix).toString(),
                            false, false, false);
                    if (this.showTitle) {
                        CandleEditor shape = new CandleEditor(10000, "effectSmiley",
                                ((CandleEditor) source).getImage(),
                                ((CandleEditor) source).getImageWidth(),
                                ((CandleEditor) source).getImageHeight(),
                                this.context);

                        // The flying sprite starts at the button position offset by 70 and 42, and
                        // its second waypoint ends 42 pixels below the canvas bottom.
                        shape.setOffset(70, 42);
                        this.canvas.addSprite(shape);
                        Point2D position = ((CandleEditor) source).getPosition();
                        shape.addWaypoint(new Point2((int) position.getX(),
                                (int) position.getY()));
                        shape.addWaypoint(new Point2(700,
                                this.canvas.getWidth() / 3,
                                this.canvas.getHeight() + 42,
                                255, true));
                    }
                    this.box.refreshSmileys("smiley");
                    // When busy2 is set, sending a smiley always makes the box visible again.
                    if (this.busy2) {
                        this.boxHidden = false;
                        resetScroll(true);
                    }
                } else if (alt) {

                    setFavoriteFlag(!item.enabled, content);
                } else if (meta) {
                    setCurrentSmiley(suffix);
                }
            } else if (command.equals("button:Tauschen")) {
                getClient().askChoice("/code trade" + buildSelectionText(), false, true);
                this.box.refreshSmileys("trade");
            } else if (command.equals("button:Verleihen")) {
                getClient().askChoice("/code lend" + buildSelectionText(), false, true);
                this.box.refreshSmileys("lend");
            } else if (command.equals("button:Liste")) {
                getClient().askChoice("/code ?" + buildSelectionText(), false, true);
                this.box.refreshSmileys("overview");
            } else if (command.equals("button:Tauschbörse")) {
                String all_contents = buildSelectionText();
                // lastIndexOf(' ') == 0 holds only when the text has exactly one leading space and
                // one key, so a single selected smiley opens its own exchange panel and anything
                // else opens the general one.
                if ((!this.busy) && (all_contents.lastIndexOf(' ') == 0))
                    this.context.showPanel("/tb-show sid~sbox:" + all_contents, null);
                else
                    this.context.showPanel("/tb sid~sbox", null);
                this.box.refreshSmileys("tauschbörse");
            } else {
                super.actionPerformed(event);
            }
        }
    }

    private final Image2 loadPicture(String filename) {
        try {
            // A failed load yields null; callers must expect it.
            return context.loadImage(filename, this.canvas);
        } catch (ChatException e) {
        }
        return null;
    }

    public void sendMessage(String message, boolean newLine, boolean trim, boolean center) {
        try {
            // Output goes to a dialog when a frame is present, else to the owner window, else to
            // the client; a failure is dropped.
            if (hasFrame()) {
                context.showDialog(message, false, center, true);
            } else if (this.owner != null) {
                this.owner.show(message, newLine, trim, center);
            } else {
                getClient().show(message, newLine, trim, center);
            }
        } catch (ChatException e) {
        }
    }

    private final String buildSelectionText() {
        String text = "";
        // While busy, only the current smiley is sent and the selection set is ignored; with no
        // current smiley the text stays empty.
        if (this.busy) {
            if (this.currentSmiley != null) {
                text = new StringBuilder().append(text).append(" ").append(this.currentSmiley).toString();
            }
        } else {
            for (Object all : this.selectedKeys) {
                String key = (String) all;
                // Keys are stored with a prefix up to the first colon; only the part after it is
                // sent in commands.
                key = key.substring(key.indexOf(":") + 1);
                text = new StringBuilder().append(text).append(" ").append(key).toString();
            }
        }

        return text;
    }

    private final void toggleOptionsFlag() {
        try {
            // Flipping the dirty flag then laying out from entry 0 redraws all entries in the new
            // state.
            this.canvas.setDirty(!this.canvas.isDirty());
            layoutEntries(0);
        } catch (ChatException e) {
        }
    }

    /**
     * Wraps one key in a set so single and multiple changes share applyFavourites.
     */
    private final void setFavoriteFlag(boolean value, String smileyKey) {
        Set keys = new HashSet();
        keys.add(smileyKey);
        applyFavourites(value, keys);
    }
}
