/*
 * Keeps four lists of overlay items for one chat channel, draws them and reacts to the mouse over
 * them. Each list pairs with a done set, and category bytes 0 to 3 pick the pair in loadFromStore,
 * saveTo, clearList and loadList. Items come in bulk through buildStore then loadList, or one at a
 * time through loadFromStore and the add methods; saveTo moves a matched item into its done set.
 * Painting goes through drawAll, and the clipWidth it records is what the mouse hit tests use, so
 * hit tests depend on an earlier paint. Mouse moves over an item select it, show its overlay
 * through OverlayManager, and an enter or exit event releases it.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class ChannelStarPanel extends RenderContext implements EventFilter {
    public static final String CHANNEL_STAR = "ChannelStar";
    /**
     * Static and overwritten by every constructor, so the static loadPicture always uses the
     * context of the most recently built panel.
     */
    private static ClientContext appContext;

    private final TextLabel2 context;
    private final ChatFrame stateHolder;
    private final OverlayManager actionHandler;

    /**
     * Compared with the frame's current channel in paintRegion; nothing draws there while the
     * frame shows a different channel.
     */
    private String channelName;
    /**
     * Each list below holds live items of one category, and each done set holds items removed by
     * moveToDone that are still drawn until hovered.
     */
    private Set<MapObject> chatDoneItems;
    private ArrayList<MapObject> chatItems;
    private Set<MapObject> pictureDoneItems;
    private ArrayList<MapObject> pictureItems;
    private HashSet<MapObject> messageDoneItems;
    private ArrayList<MapObject> messageItems;
    private HashSet<MapObject> pictureMessageDoneItems;
    private ArrayList<MapObject> pictureMessageItems;
    /**
     * When true, paintRegion draws even if every list and done set is empty; each add method sets
     * it back to false.
     */
    private boolean dirty;
    /**
     * Width used by the last drawAll, never below minClipSize once set, and zero before the first
     * paint; every containsPoint and getBounds call here uses it.
     */
    private int clipWidth;
    private static int minClipSize;

    static {
        try {
            minClipSize = 400;
        } catch (FileFailure e) {
            // ignore errors
        }
    }

    /**
     * The constructor copies channelName from config and registers the panel with the result
     * consumer of contextReference; all eight collections start empty.
     */
    public ChannelStarPanel(ClientContext appContext, Hashtable config,
            TextLabel2 contextReference, ChatFrame stateRef, OverlayManager actionRef, boolean dirty) {
        super(appContext, config, 1000);
        ChannelStarPanel.appContext = appContext;
        context = contextReference;
        stateHolder = stateRef;
        actionHandler = actionRef;
        this.dirty = dirty;
        // With no configured name this is the empty string, which only matches a frame whose
        // channel name is also empty.
        channelName = getStringOr("CHANNEL_NAME", "");
        chatDoneItems = new HashSet();
        pictureDoneItems = new HashSet();
        messageDoneItems = new HashSet();
        pictureMessageDoneItems = new HashSet();
        chatItems = new ArrayList();
        pictureItems = new ArrayList();
        messageItems = new ArrayList();
        pictureMessageItems = new ArrayList();
        // Registered for results here; dispose unregisters it.
        contextReference.getResultConsumer().register(this);
    }

    /**
     * Loads through loadPicFor with the context's host; a FileFailure gives null, so callers must
     * handle a null picture.
     */
    @Override
    public AnimatedImage loadPic(String location) {
        try {
            return loadPicFor(location, context.host);
        } catch (FileFailure e) {
            // ignore exception
            return null;
        }
    }

    public ClientContext getAppContext() {
        return appContext;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Prefixes the file name with the pics folder, so "star.gif" becomes "pics/star.gif", loads it
     * through the static appContext, then returns copyIfAlwaysCopy with the panel's host as the
     * only observer.
     */
    public static AnimatedImage loadPicture(String fileName, ChannelStarPanel panelRef) {
        ClientContext clientRef = appContext;
        ChannelStarPanel workRef = panelRef;
        StringBuilder strBuilder = new StringBuilder();
        String path = "pics/";
        strBuilder.append(path).append(fileName);
        path = strBuilder.toString();
        AnimatedImage result = clientRef.loadImage(path, workRef.context.host);
        ImageObserver[] observers = new ImageObserver[1];
        observers[0] = workRef.context.host;
        return result.copyIfAlwaysCopy(observers);
    }

    /**
     * Returns true without drawing when the panel is not dirty and all eight collections are
     * empty, or when the frame shows another channel; otherwise it draws the state-true pass and
     * returns false.
     */
    @Override
    public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        boolean needsRepaint = true;

        if (!(dirty) && chatItems.size() == 0 && chatDoneItems.size() == 0
                && pictureItems.size() == 0 && pictureDoneItems.size() == 0
                && messageItems.size() == 0 && messageDoneItems.size() == 0 
                && pictureMessageItems.size() == 0 && pictureMessageDoneItems.size() == 0) {
            return needsRepaint;
        }
        if (!channelName.equals(stateHolder.getChannelName())) {
            return needsRepaint;
        }

        needsRepaint = false;
        drawAll(graphics, width, height, observer, true);

        return needsRepaint;
    }

    /**
     * Clamps the width up to minClipSize: 300 becomes 400, 640 stays 640. Lists draw in a fixed
     * order, so later categories paint over earlier ones.
     */
    private final void drawAll(Graphics graphics, int width, int height, ImageObserver observer, boolean state) {
        int clipValue = width < minClipSize ? minClipSize : width;
        this.clipWidth = clipValue;
        drawList(graphics, clipValue, height, observer, state, chatItems, chatDoneItems);
        drawList(graphics, clipValue, height, observer, state, pictureItems, pictureDoneItems);
        drawList(graphics, clipValue, height, observer, state, messageItems, messageDoneItems);
        drawList(graphics, clipValue, height, observer, state, pictureMessageItems, pictureMessageDoneItems);
    }

    /**
     * Draws the active items the state selects, then, only in the state-false pass, the done set.
     */
    private final void drawList(Graphics graphics, int width, int height, ImageObserver observer,
            boolean state, ArrayList<MapObject> objects, Set<MapObject> completed) {
        int index = 0;
        while (index < objects.size()) {
            MapObject current = objects.get(index);
            // Traced case by case, the state-true pass draws enabled items that are not fixed and
            // disabled items that are selected. The state-false pass draws enabled fixed items and
            // disabled unselected items. So no item draws in both passes.
            if (current.isFixed() && !(state) && current.isEnabled()) {
                current.draw(graphics, width, height, observer, this);
            } else if ((!current.isFixed() || !state || !current.isEnabled())
                    && (state && current.isEnabled() || (!current.isEnabled() && current.isSelected() == state))) {
                current.draw(graphics, width, height, observer, this);
            }
            index++;
        }
        if (!state) {
            // Locks the same set moveToDone locks, so an item can't be added while this loop walks
            // it.
            synchronized (completed) {
                // Hovered done items are gathered first and removed after the loop, because
                // removing during the for-each would break the iterator.
                HashSet<MapObject> entries = new HashSet<>();
                for (MapObject entry : completed) {
                    if (entry.isHovered()) {
                        entries.add(entry);
                    } else {
                        entry.draw(graphics, width, height, observer, this);
                    }
                }
                for (MapObject entry : entries) {
                    completed.remove(entry);
                }
            }
        }
    }

    /**
     * The state-false pass is the only one that draws and prunes the done sets; a FileFailure
     * drops the rest of the frame silently.
     */
    @Override
    public void paintImage(Graphics graphics, int width, int height, ImageObserver observer) {
        try {
            drawAll(graphics, width, height, observer, false);
        } catch (FileFailure e) {
            // ignore exception
        }
    }

    @Override
    public int getWidgetHeight() {
        return 0;
    }

    @Override
    public int getWidgetWidth() {
        return 0;
    }

    /**
     * Always reports enabled, so the panel never switches itself off.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Unregisters from the result consumer first, then empties the four active lists; the done
     * sets keep their items.
     */
    @Override
    public void dispose() {
        if (context.getResultConsumer() != null) {
            context.getResultConsumer().unregister(this);
        }
        if (!chatItems.isEmpty()) {
            chatItems.clear();
        }
        if (!pictureItems.isEmpty()) {
            pictureItems.clear();
        }
        if (!messageItems.isEmpty()) {
            messageItems.clear();
        }
        if (!pictureMessageItems.isEmpty()) {
            pictureMessageItems.clear();
        }
    }

    @Override
    public String getWidgetName() {
        return CHANNEL_STAR;
    }

    /**
     * Enter and exit are always claimed so dispatchEvent can release selections. A move is claimed
     * only over a hittable item, and clicks, drags and non-mouse events are refused.
     */
    @Override
    public boolean acceptEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouse = (MouseEvent) event;
            int posX = mouse.getX();
            int posY = mouse.getY();
            if (mouse.getID() == MouseEvent.MOUSE_ENTERED
                    || mouse.getID() == MouseEvent.MOUSE_EXITED) {
                return true;
            }
            if (mouse.getID() == MouseEvent.MOUSE_MOVED) {
                if (hitAny(chatItems, posX, posY)) {
                    return true;
                }
                if (hitAny(pictureItems, posX, posY)) {
                    return true;
                }
                if (hitAny(messageItems, posX, posY)) {
                    return true;
                }
                if (hitAny(pictureMessageItems, posX, posY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An item is hittable when it is not enabled, not destroyed and contains the point at
     * clipWidth. The scan stops at the first hit, and a FileFailure returns the result found so
     * far.
     */
    private final boolean hitAny(ArrayList<MapObject> objects, int x, int y) {
        boolean hit = false;
        try {
            for (MapObject obj : objects) {
                if (!obj.isEnabled() && !obj.isDestroyed()
                        && obj.containsPoint(x, y, this.clipWidth)) {
                    hit = true;
                    break;
                }
            }
        } catch (FileFailure e) {
            // ignore exception
        }

        return hit;
    }

    /**
     * Enter and exit run releaseItem on every list. Any other mouse event looks for a target list
     * by list in the same order as drawing, and the first match wins.
     */
    @Override
    public void dispatchEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouse = (MouseEvent) event;
            int posX = mouse.getX();
            int posY = mouse.getY();
            if (mouse.getID() == MouseEvent.MOUSE_ENTERED
                    || mouse.getID() == MouseEvent.MOUSE_EXITED) {
                releaseItem(chatItems, posX, posY);
                releaseItem(pictureItems, posX, posY);
                releaseItem(messageItems, posX, posY);
                releaseItem(pictureMessageItems, posX, posY);
            } else {
                // findTarget skips selected items, so an item already under the pointer doesn't
                // re-open its overlay on every move.
                MapObject target = findTarget(chatItems, posX, posY);
                if (target == null) {
                    target = findTarget(pictureItems, posX, posY);
                }
                if (target == null) {
                    target = findTarget(messageItems, posX, posY);
                }
                if (target == null) {
                    target = findTarget(pictureMessageItems, posX, posY);
                }
                if (target != null) {
                    // The hand cursor is set whenever a target is found, whether or not it is
                    // active.
                    context.host.getComponent().setCursor(
                            Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    // Only active items open an overlay, built from the item's properties and
                    // category and placed at its bounds for the current clipWidth.
                    if (target.isActive()) {
                        OverlayConfig customConfig = new OverlayConfig(
                                target.getProperties());
                        OverlayConfig options = customConfig;
                        String category = target.getCategory();
                        actionHandler.display((AppContext2) this.host, stateHolder,
                                this.context, category, options,
                                target.getBounds(this.clipWidth));
                    }
                    // Selecting it hides it from findTarget until releaseItem clears the flag.
                    target.setSelected(true);
                }
            }
        }
    }

    /**
     * Deselects the first selected item no longer under the pointer and dismisses its overlay by
     * description if it is active. At most one item per list is released per call.
     */
    private final void releaseItem(ArrayList<MapObject> collection, int xPos, int yPos) {
        for (MapObject current : collection) {
            if (current.isSelected()
                    && !current.containsPoint(xPos, yPos, this.clipWidth)) {
                current.setSelected(false);
                if (current.isActive()) {
                    actionHandler.dismiss(current.getDescription());
                }
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * Returns the first hittable item that is not yet selected, or null when none is under the
     * point.
     */
    private final MapObject findTarget(ArrayList<MapObject> list, int positionX,
            int positionY) {
        MapObject found = null;
        for (MapObject obj : list) {
            if (!obj.isEnabled() && !obj.isDestroyed() && !obj.isSelected()
                    && obj.containsPoint(positionX, positionY, this.clipWidth)) {
                found = obj;
                break;
            }
        }
        return found;
    }

    /**
     * The category picks the add method, and LABEL supplies the picture. Categories 1 and 3 split
     * it on a colon: "a.jpg:b.jpg" gives FOTOFROM "a.jpg" and FOTOTO "b.jpg", while "a.jpg" gives
     * FOTOTO "". The caller's table is changed in place, and other categories do nothing.
     */
    public void loadFromStore(byte category, Hashtable additionalInfo,
            ConfigNode nodeInfo) {
        String raw = "";
        String[] entries = null;
        if (category == 0) {
            raw = nodeInfo.getValue("LABEL");
            additionalInfo.put("FOTO", raw);
            addFoto(additionalInfo);
        } else if (category == 1) {
            raw = nodeInfo.getValue("LABEL");
            entries = raw.split(":");
            additionalInfo.put("FOTOFROM", entries[0]);
            additionalInfo.put("FOTOTO",
                    entries.length > 1 ? entries[1] : "");
            addFotoFrom(additionalInfo);
        } else if (category == 2) {
            raw = nodeInfo.getValue("LABEL");
            additionalInfo.put("FOTO", raw);
            addFotoMessage(additionalInfo);
        } else if (category == 3) {
            raw = nodeInfo.getValue("LABEL");
            entries = raw.split(":");
            additionalInfo.put("FOTOFROM", entries[0]);
            additionalInfo.put("FOTOTO",
                    entries.length > 1 ? entries[1] : "");
            addFotoFromPicture(additionalInfo);
        }
    }

    /**
     * New items take the lowest free slot and are built with the flag true, while loadList passes
     * false.
     */
    public void addFoto(Hashtable input) {
        String photo = (String) input.get("FOTO"),
                from = (String) input.get("FROMNICK"),
                to = (String) input.get("TONICK");
        int slot = freeSlot(chatItems);
        StarlightBadge badge = new StarlightBadge(photo, from, to, slot, true, this);
        chatItems.add(badge);
        dirty = false;
    }

    public void addFotoFrom(Hashtable input) {
        String fromPhoto = (String) input.get("FOTOFROM"),
                toPhoto = (String) input.get("FOTOTO"),
                from = (String) input.get("FROMNICK"),
                to = (String) input.get("TONICK");
        int slot = freeSlot(pictureItems);
        HeartWidget widget = new HeartWidget(fromPhoto, toPhoto, from, to, slot,
                true, this);
        pictureItems.add(widget);
        dirty = false;
    }

    /**
     * The message text is read from the TONICK key here, whereas loadList reads it from MSG.
     */
    public void addFotoMessage(Hashtable input) {
        String photo = (String) input.get("FOTO"),
                from = (String) input.get("FROMNICK"),
                message = (String) input.get("TONICK");
        int emptySlot = freeSlot(messageItems);
        // randomSlot is worked out from the list before this post-it is added.
        int angle = randomSlot();
        Postit postIt = new Postit(photo, from, message, emptySlot, true,
                this, actionHandler, angle);
        messageItems.add(postIt);
        dirty = false;
    }

    public void addFotoFromPicture(Hashtable input) {
        String fromPic = (String) input.get("FOTOFROM"),
                toPic = (String) input.get("FOTOTO"),
                from = (String) input.get("FROMNICK"),
                to = (String) input.get("TONICK");
        int freeSlot = freeSlot(pictureMessageItems);
        CloudEffect cloudEffect = new CloudEffect(fromPic, toPic, from, to,
                freeSlot, true, this);
        pictureMessageItems.add(cloudEffect);
        dirty = false;
    }

    /**
     * With no post-its the result is 1 plus a random whole number below 3, so 1 to 3. Otherwise it
     * uses the first post-it's slip index p and a random offset o of 0 or 1: p=3, o=1 gives
     * 1+(4%3)=2, and p=1, o=0 gives 2. A FileFailure returns 0.
     */
    private final int randomSlot() {
        try {
            if (messageItems.size() == 0) {
                return (int) (1d + Math.random() * 3d);
            } else {
                Postit postIt = (Postit) messageItems.get(0);
                int previousSlot = postIt.getSlipIndex();
                // stay on the previous slot or move one further
                int offset = (int) (Math.random() * 2d);
                return 1 + (previousSlot + offset) % 3;
            }
        } catch (FileFailure e) {
            return 0;
        }
    }

    /**
     * Returns the lowest index from 0 up to POSES.length-1 not used by any item: used {0, 2} gives
     * 1. When every index is taken it returns the last one, so slots can then be shared. A
     * FileFailure returns 0.
     */
    private final int freeSlot(ArrayList<MapObject> availableSlots) {
        try {
            ArrayList<Object> checked = new ArrayList();
            for (MapObject current : availableSlots) {
                checked.add(current.getIndex());
            }
            int idx;
            int length = StarlightBadge.POSES.length;
            int slotCount = 0;
            int total = length - 1;
            for (slotCount = 0; slotCount < StarlightBadge.POSES.length; slotCount++) {
                if (!checked.contains(slotCount)) {
                    idx = slotCount;
                    return idx;
                }
            }
            idx = total;
            return idx;
        } catch (FileFailure e) {
            return 0;
        }
    }

    /**
     * Routes to the list pair for the category; an unknown category does nothing.
     */
    public void saveTo(Hashtable outputMap, byte category) {
        if (category == 0) {
            moveToDone(outputMap, chatItems, chatDoneItems);
        } else if (category == 1) {
            moveToDone(outputMap, pictureItems, pictureDoneItems);
        } else if (category == 2) {
            moveToDone(outputMap, messageItems, messageDoneItems);
        } else if (category == 3) {
            moveToDone(outputMap, pictureMessageItems, pictureMessageDoneItems);
        }
    }

    /**
     * Removes the first active item whose name equals FROMNICK and whose type equals TONICK. It is
     * added to the done set and destroyed under the set's lock. FROMNICK and TONICK must be
     * present because equals is called on them, and no match leaves both collections alone.
     */
    public void moveToDone(Hashtable data, ArrayList<MapObject> activeList,
            Set<MapObject> doneList) {
        String fromNick = (String) data.get("FROMNICK"),
                toNick = (String) data.get("TONICK");
        MapObject found = null;
        int index = 0;
        while (index < activeList.size()) {
            MapObject entry = activeList.get(index);
            if (fromNick.equals(entry.getName()) && toNick.equals(entry.getType())) {
                found = activeList.remove(index);
                break;
            }
            index++;
        }
        if (found != null) {
            synchronized (doneList) {
                doneList.add(found);
                found.destroy();
            }
        }
    }

    /**
     * Hands the image to cacheImage and ignores a FileFailure.
     */
    public void setImage(Image image) {
        try {
            super.cacheImage(image);
        } catch (FileFailure e) {
            // ignore exception
        }
    }

    /**
     * Only the active list of the given type is cleared; its done set and the other lists stay as
     * they are.
     */
    public void clearList(byte listType) {
        if (listType == 0) {
            if (chatItems != null && !chatItems.isEmpty()) {
                chatItems.clear();
            }
        } else if (listType == 1) {
            if (pictureItems != null && !pictureItems.isEmpty()) {
                pictureItems.clear();
            }
        } else if (listType == 2) {
            if (messageItems != null && !messageItems.isEmpty()) {
                messageItems.clear();
            }
        } else if (listType == 3) {
            if (pictureMessageItems != null && !pictureMessageItems.isEmpty()) {
                pictureMessageItems.clear();
            }
        }
    }

    /**
     * Replaces the list for the type with a new one holding NR items read from indexed keys: NR=2
     * reads FOTO0 and FOTO1, and so on. Each item's slot is its position rather than freeSlot, and
     * a missing or non-integer NR gives an empty list.
     */
    public void loadList(byte itemType, Hashtable sourceData) {
        Integer count = getIntOrDefault(sourceData, "NR", 0);
        if (itemType == 0) {
            chatItems = new ArrayList();
            for (int idx = 0; idx < count; idx++) {
                String photo = (String) sourceData.get("FOTO" + idx),
                        from = (String) sourceData.get("FROMNICK" + idx),
                        to = (String) sourceData.get("TONICK"
                        + idx);
                StarlightBadge badge = new StarlightBadge(photo, from, to, idx,
                        false, this);
                chatItems.add(badge);
            }
        } else if (itemType == 1) {
            pictureItems = new ArrayList();
            for (int idx = 0; idx < count; idx++) {
                String fromPic = (String) sourceData.get("FOTOFROM" + idx),
                        toPic = (String) sourceData.get("FOTOTO" + idx),
                        from = (String) sourceData.get("FROMNICK" + idx),
                        to = (String) sourceData.get("TONICK"
                        + idx);
                HeartWidget widget = new HeartWidget(fromPic, toPic, from, to,
                        idx, false, this);
                pictureItems.add(widget);
            }
        } else if (itemType == 2) {
            messageItems = new ArrayList();
            for (int idx = 0; idx < count; idx++) {
                String photo = (String) sourceData.get("FOTO" + idx),
                        from = (String) sourceData.get("FROMNICK" + idx),
                        message = (String) sourceData.get("MSG" + idx);
                // messageItems is already the new list here, so the first post-it gets a random 1
                // to 3 and each later one is worked out from that first post-it.
                int angle = randomSlot();
                Postit postIt = new Postit(photo, from, message, idx, false,
                        this, actionHandler, angle);
                messageItems.add(postIt);
            }
        } else if (itemType == 3) {
            pictureMessageItems = new ArrayList();
            for (int idx = 0; idx < count; idx++) {
                String fromPic = (String) sourceData.get("FOTOFROM" + idx),
                        toPic = (String) sourceData.get("FOTOTO" + idx),
                        from = (String) sourceData.get("FROMNICK" + idx),
                        to = (String) sourceData.get("TONICK"
                        + idx);
                CloudEffect cloudEffect = new CloudEffect(fromPic, toPic, from, to,
                        idx, false, this);
                pictureMessageItems.add(cloudEffect);
            }
        }
    }

    /**
     * Flattens a node into the table loadList reads. CHANNEL_NAME is copied, NR is set to the size
     * of the STAR vector, and each star gets indexed keys by STAR_TYPE. LABEL feeds FOTO or
     * FOTOFROM and FOTOTO, TEXT feeds FROMNICK, and CONTENT feeds TONICK or, for type 2, MSG.
     */
    public static Hashtable buildStore(ConfigNode inputNode) {
        Hashtable output = new Hashtable();
        output.put("CHANNEL_NAME", inputNode.getValue("CHANNEL_NAME"));
        Vector starsVector = inputNode.getVector("STAR");
        byte starType = inputNode.getByte("STAR_TYPE");
        byte category = starType;
        // Stored as an Integer by autoboxing, which is what getIntOrDefault casts back.
        output.put("NR", starsVector.size());
        if (category == 0) {
            int position = 0;
            for (Object element : starsVector) {
                ConfigNode node = (ConfigNode) element;
                String photo = node.getValue("LABEL");
                // Hashtable.put throws on a null value, so each star node needs LABEL, TEXT and
                // CONTENT.
                output.put("FOTO" + position, photo);
                String from = node.getValue("TEXT");
                output.put("FROMNICK" + position, from);
                String to = node.getValue("CONTENT");
                output.put("TONICK" + position, to);
                position++;
            }
        } else if (category == 1
                || category == 3) {
            int position = 0;
            for (Object element : starsVector) {
                ConfigNode node = (ConfigNode) element;
                String photoPath = node.getValue("LABEL");
                String[] parts = photoPath.split(":");
                String fromPhoto = parts[0];
                String toPhoto = parts.length > 1 ? parts[1] : "";
                output.put("FOTOFROM" + position, fromPhoto);
                output.put("FOTOTO" + position, toPhoto);
                String from = node.getValue("TEXT");
                output.put("FROMNICK" + position, from);
                String to = node.getValue("CONTENT");
                output.put("TONICK" + position, to);
                position++;
            }
        } else if (category == 2) {
            int position = 0;
            for (Object element : starsVector) {
                ConfigNode node = (ConfigNode) element;
                String photo = node.getValue("LABEL");
                output.put("FOTO" + position, photo);
                String from = node.getValue("TEXT");
                output.put("FROMNICK" + position, from);
                String message = node.getValue("CONTENT");
                output.put("MSG" + position, message);
                position++;
            }
        }
        return output;
    }

    /**
     * A missing key unboxes null and a wrong type fails the cast; either exception is caught and
     * the default is returned.
     */
    private final int getIntOrDefault(Hashtable config, String key, int defaultVal) {
        int result = defaultVal;
        try {
            result = (Integer) config.get(key);
        } catch (Exception e) {
            // missing or non-integer values fall back to the default
        }
        return result;
    }

    public TextLabel2 getContext() {
        return context;
    }
}
