/*
 * Base thread for scripted bots that drive a sprite canvas and a game screen: subclasses implement
 * run and call these helpers to show portrait bubbles, speech bubbles and arrows, then block until
 * a sprite stops animating, the selected player's unit lists match, a bubble's time runs out or a
 * target or message arrives. Bubble waits sit on waitLock and end early through wake, while
 * awaitTarget and awaitSuffix sit on noteLock and recheck after setTarget or setPendingMessage
 * notify it. A regex rule table, read by checkAllowed, decides which portrait names may act.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractBot extends Thread implements ActionListener, ChangeListener{
    /**
     * Persistent rules keyed by a regex that must match the whole portrait name; insertion order
     * is kept, so in checkAllowed the last matching entry wins, and re-putting a key keeps its
     * first position.
     */
    private final HashMap<String, Boolean> permissions = new LinkedHashMap();
    /**
     * One-time rules, checked before permissions; the first matching entry is removed when it is
     * used.
     */
    private final HashMap<String, Boolean> tempPermissions = new LinkedHashMap();
    /**
     * Names of arrow sprites added by addArrow, all removed together by flushPending.
     */
    private final Set<String> pendingArrows = new HashSet();
    public final ActionListener listener;
    private final SpriteCanvas ui;
    public final GameScreen game;
    private final Object waitLock = new Object();
    private final Object noteLock = new Object();
    /**
     * Written by setTarget and read inside awaitTarget's wait loop.
     */
    private String currentTarget;
    /**
     * Written by setPendingMessage, cleared by showLobbyUnitInfo and read inside awaitSuffix's
     * wait loop.
     */
    private String pendingMessage;
    
    public AbstractBot(ActionListener l, SpriteCanvas src, GameScreen board){
        // The thread is named after the concrete subclass.
        setName(getClass().getSimpleName());
        listener = l;
        ui = src;
        game = board;
    }
    @Override
    public abstract void run();
    @Override
    public void stateChanged(ChangeEvent e) {            
    }
    @Override
    public void actionPerformed(ActionEvent e) {
    }
    public void notifyUnits(){
        // Each element of data is cast to byte, so each must be a Byte; sprites named
        // "Unit:<selected name>:<byte>" that are not loaded are skipped, and the rest go to
        // listener as event sources.
        for(Object o : game.getSelectedPlayer().data){
            String name = new StringBuilder().append("Unit:").append(game.getSelectedName()).append(":").append((byte)o).toString();
            Sprite s = ui.getSprite(name);
            if(s != null){
                listener.actionPerformed(new ActionEvent(s,0,name));
            }
        }
    }
    /**
     * Polls every 200 ms and returns at once if no sprite has that name.
     */
    public void waitWhileBusy(String name) throws InterruptedException {
        try {
            Sprite s = ui.getSprite(name);
            if(s != null){
                while(s.hasActiveAnimation()){
                    sleep(200);                
                }
            }
        }
        catch(SyncException3 e) {
            return;
        } 
    }
    public void waitForUnitsRemoved(int... ids) throws InterruptedException {
        try {
            while(!consumeUnits(ids)){
                sleep(200);
            }
        }
        catch(SyncException3 e) {
            return;
        } 
    }
    /**
     * Works on a copy, so the player's buffer is left unchanged. Each id is truncated to a byte
     * and removes one occurrence, so ids {3,3} need two 3s. Example: buffer [3, -99] with ids {3}
     * gives true; [3, 5] gives false.
     */
    private final boolean consumeUnits(int[] units){
        try {
            LinkedList buffer = new LinkedList<>(game.getSelectedPlayer().buffer);
            for(int i : units){
                if(!buffer.remove(Byte.valueOf((byte)i))){
                    return false;
                }
            }
            // leftover -99 entries do not count
            while(buffer.remove(Byte.valueOf((byte)0x9D))){}
            return buffer.isEmpty();
        }
        catch(SyncException3 e) {
            return false;
        } 
    }
    public void waitForUnitsPresent(int... ids) throws InterruptedException {
        try {
            while(!containsUnits(ids)){
                sleep(200);
            }
        }
        catch(SyncException3 e) {
            return;
        } 
    }
    /**
     * Same one-for-one multiset match as consumeUnits, but against data and with no entries
     * ignored, so the lists must match exactly.
     */
    public boolean containsUnits(int... units){
        LinkedList buffer = new LinkedList<>(game.getSelectedPlayer().data);
        for(int i : units){
            if(!buffer.remove(Byte.valueOf((byte)i))){
                return false;
            }
        }
        return buffer.isEmpty();
    }
    public void showPortraitBubble(String spriteName, String say, byte origin, int x, int y, boolean quick){
        // The origin byte selects the portrait generator from the game's unit map.
        NameGenerator g = game.getUnits().get(origin);
        addSpeechBubble(spriteName, say, g, x, y, quick);
    }
    public boolean isLoaded(String name){
        return ui.getSprite(name) != null;
    }
    public void addSpeechBubble(String spriteName, String say, NameGenerator portraitMaker, int x, int y, boolean quick){
        // Any sprite already using this name is removed first, so the new widget replaces it.
        ui.takeByName(spriteName);
        PathNode showPathNode;
        showPathNode = new PathNode(portraitMaker, 0, 0, 0, false);
        showPathNode.setName(say);
        SmileyWidget smWidget = new SmileyWidget(3000001, spriteName, showPathNode, null, game);
        if(quick){
            // slide in from the left in several steps
            smWidget.addStep(new Keyframe(-50, y));
            smWidget.addStep(new PointMapper(2000, x/2-50, y, 0.0F, 0.0F));
            smWidget.addStep(new PointMapper(1500, x/2+x/3-50, y, 0.0F, 0.0F));
            smWidget.addStep(new PointMapper(1000, x-50, y, 0.0F, 0.0F));
            smWidget.addStep(new PointMapper(1000, x, y, 0.0F, 0.0F));
        }
        else{
            smWidget.addStep(new Keyframe(x, y));
        }
        ui.addSprite(smWidget);
    }
    /**
     * Plain bubble with background 0 that cannot be closed.
     */
    public void say(int seconds, String portraitName, String text) throws InterruptedException {
        try {
            sayWithStyle(seconds, portraitName, text, (byte)0, false);
        }
        catch(SyncException3 e) {
            return;
        } 
    }
    public void showBubble(int duration, String portraitName, String text, byte backgroundId, boolean closeable, boolean quick) throws InterruptedException {
        // Empty text removes the portrait's bubble and returns without waiting.
        if(text.equals("")){
            ui.forwardToLayers(new StringBuilder().append(portraitName).append(":Bubble").toString());
            ui.takeByName(new StringBuilder().append(portraitName).append(":Bubble").toString());
        }
        else{
            // A bubble is built only when a sprite named portraitName is loaded; the
            // positive-duration wait below still runs without one.
            if(ui.getSprite(portraitName+"") != null){
                ui.forwardToLayers(portraitName+":Bubble");
                ui.takeByName(portraitName+":Bubble");
                ui.takeByName(portraitName+":BubblePortrait");
                TipBubble bubbleSprite;
                if (closeable) {
                    TipBubble ti = new TipBubble(6000000, portraitName+":Bubble", text,backgroundId, 14, 1, new Rectangle(36, 25));
                    bubbleSprite = ti;
                    bubbleSprite.refresh();
                    bubbleSprite.setLookupName(portraitName);
                    bubbleSprite.addStep(new Keyframe(0, 0, new Rectangle(-1000, -1000, 2000, 2000)));
                    ui.addSprite(ti);
                }  
                else {
                    SpeechBubbleWidget sb = new SpeechBubbleWidget(6000000, portraitName+":Bubble", text, backgroundId, 14, 1, new Rectangle(20, 20), game.getUnits().get((byte)-100), game.getConnection(), null, (duration == -1));
                    bubbleSprite = sb;
                    bubbleSprite.setLookupName(portraitName);
                    bubbleSprite.addStep(new Keyframe(0, 0, new Rectangle(-1000, -1000, 2000, 2000)));
                    sb.setAnimated(true, 600);
                    sb.setHighlighted2(duration != -1);
                    if (quick) {
                        sb.setFadeIn(0);
                        sb.setDuration(0);
                    }
                    ui.addSprite(sb);
                    sb.ensurePortrait(1);
                }
                bubbleSprite.setUserDataText("BUBBLECLICK");
                if (duration != -1) {
                    // Example: 25 characters give 2000 + 80 * 25 = 4000. If no portrait sprite
                    // exists, 0 is never replaced and no wait happens.
                    if (duration == 0) {
                        // derive the display time from the text length
                        duration = (2000 + 80 * text.length());
                    }
                    // Negative values other than -1, such as -2000 from checkAllowed, still set a
                    // visible time of their absolute value, but they skip the wait.
                    bubbleSprite.updateVisibility(Math.abs(duration));
                    if (!closeable) {
                        bubbleSprite.setHighlighted2(true);
                    }
                }
            }
            if(duration > 0){
                synchronized(waitLock){
                    // A single timed wait, not a loop, so wake or any notify on waitLock ends it
                    // early.
                    waitLock.wait(duration);
                }
            } 
        }
    }
    public void sayWithStyle(int seconds, String portraitName, String text, byte backgroundId, boolean closeable) throws InterruptedException {
        try {
            showBubble(seconds, portraitName, text, backgroundId, closeable, false);
        }
        catch(SyncException3 e) {
            return;
        }
    }

    
    /**
     * Every arrow ever added through addArrow is taken down here, including ones removeArrow has
     * already taken.
     */
    public void flushPending() {
        for(String s : pendingArrows){
            ui.takeByName(s);
        }
        pendingArrows.clear();
    }
    /**
     * Removes the sprite only; the name stays in pendingArrows until flushPending.
     */
    public void removeArrow(String portraitName){
        ui.takeByName(new StringBuilder().append("ARROW").append(portraitName).toString());
    }
    public void showArrow(String portraitName, int x, int y) {
        try {
            showArrowAt(portraitName, null, x, y);
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void showArrowWithText(String portraitName, String text) {
        try {
            // Fixed offset of (20, -50); showArrowOffset adds the same offset to a given point.
            showArrowAt(portraitName, text, 20, -50); 
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void showArrowOffset(String portraitName, String text, int x, int y) {
        try {
            showArrowAt(portraitName, text, x+20, y-50);
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void showArrowAt(String portraitName, String text, int x, int y) {
        try {
            addArrow(portraitName, text, x, y, false);
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void addArrow(String portraitName, String text, int x, int y, boolean overlay) {
        // Each portrait has at most one arrow: any earlier one is taken down before the new one is
        // added.
        ui.takeByName(new StringBuilder().append("ARROW").append(portraitName).toString());
        pendingArrows.add(new StringBuilder().append("ARROW").append(portraitName).toString());
        // Overlay arrows get depth 6000001 instead of 6000000.
        HoverImage i = new HoverImage((6000000+(overlay?1:0)), "ARROW"+portraitName, game.loadImage("pics/smileywars/_interface/other/arrow_tut-sw_001.gif"),null,null,null);
        // The text, null when coming from showArrow, becomes the arrow's lookup name.
        i.setLookupName(text);
        i.addStep(new Keyframe(x, y,new Rectangle(-100,-100,200,200))); 
        ui.addSprite(i);
    }
    /**
     * Wakes one thread waiting in showBubble; if none is waiting, the notify is lost.
     */
    public void wake(){
        synchronized(waitLock){
            waitLock.notify();
        }
    }
    public void setTarget(String name){
        currentTarget = name;
        synchronized(noteLock){
            // notify wakes only one waiter on noteLock, which rechecks its own condition.
            noteLock.notify();
        }
    }
    public void showLobbyUnitInfo(){
        try {
            ui.forwardToLayers("LOBBY_UNIT_INFO");
            // Clearing the message makes a later awaitSuffix wait for a new one.
            pendingMessage = null;
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void setPendingMessage(String lastCommand){
        pendingMessage = lastCommand;
        synchronized(noteLock){
            noteLock.notify();
        }
    }
    public void awaitSuffix(int id) throws InterruptedException {
        synchronized(noteLock){
            // The suffix is ":" followed by id, so id 3 matches "move:3" but not "move:13".
            while(!(pendingMessage != null && pendingMessage.endsWith(new StringBuilder().append(":").append((id == 1? 1: id)).toString()))){
                noteLock.wait();
            }
        }
    }
    public void awaitTarget(String portraitName) throws InterruptedException {
        synchronized(noteLock){
            // Returns when both references are the same object, both null included, or when the
            // target starts with the name, so "Tank" matches "Tank:2".
            while(!(portraitName == currentTarget || (portraitName != null && currentTarget != null && currentTarget.startsWith(portraitName)))){
                noteLock.wait();
            }
        }
    }
    public void putRule(String portraitName, boolean value, boolean once){
        try {
            if(once){
                tempPermissions.put(portraitName, value);
            }
            else{
                permissions.put(portraitName, value);
            }
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void setDefaultRule(boolean value){
        try {
            // ".*" matches every name. Once it exists, rules added later override it, because
            // later matches win.
            permissions.put(".*", value);
        }
        catch(SyncException3 e) {
            return;
        }
    }
    public void resetRules(boolean value){
        tempPermissions.clear();
        permissions.clear();
        // After the reset ".*" is the first entry, so any rule added afterwards takes precedence
        // over it.
        permissions.put(".*", value);
    }
    /**
     * With no matching rule a name is allowed. Example: permissions {".*": false, "Tank.*": true}
     * allow "Tank1" and deny "Scout", which shows a closeable refusal bubble.
     */
    public boolean checkAllowed(String portraitName){
        Boolean state = null;
        // one-time rules take precedence and are consumed on first match
        for(Map.Entry e : tempPermissions.entrySet()){
            if(portraitName.matches((String) e.getKey())){
                state = (Boolean)e.getValue();
                // Removing during iteration is followed at once by break, which avoids a
                // ConcurrentModificationException.
                this.tempPermissions.remove(e.getKey());
                break;
            }
        }
        if(state == null){
            for(Map.Entry e : permissions.entrySet()){
                if(portraitName.matches((String) e.getKey())){
                    state = (Boolean)e.getValue();
                }
            }
        }
        boolean allowed = (state == null || state);
        if(!allowed){
            try{
                // Duration -2000 shows the bubble for 2000 ms without blocking the caller.
                sayWithStyle(-2000, portraitName, "Nicht jetzt!", (byte) 1, true);
            }
            catch(InterruptedException e){
                // The interrupt flag is restored because this method cannot throw
                // InterruptedException.
                Thread.currentThread().interrupt();
            }
        }
        return allowed;
    }
    
}
