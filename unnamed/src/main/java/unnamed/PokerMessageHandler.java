/*
 * Routes incoming poker protocol messages, each a ConfigNode tree, to the game window they name
 * and turns their nested nodes into calls on that window. processMessage reads the message name
 * and GAME_ID, then looks up the window through the server connection stored on the client.
 * ROOM_INIT creates a window or reuses one; most other types need a window that already exists.
 * Layout messages run in a fixed order: GROUP nodes first build a map from group id to member ids,
 * then text labels and images look up their group in it, and label text, animations, delayed
 * removals, sounds and arc drawing follow. Every placement goes through applyPosition, which turns
 * a POSITION node into an applyPaint call. Many entry points catch UpdateFailure and return
 * quietly, or return false or null.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class PokerMessageHandler {

    /**
     * One-element flag arrays, both starting as true, passed to createGameView for every game
     * window that handleRoomInit builds.
     */
    public final boolean[] enabledStates;
    public final boolean[] visibleStates;
    /**
     * Picks which server connection this handler works against; getServerConnection appends it to
     * the property key.
     */
    public final int serverIndex;
    public final AppContext2 client;

    /**
     * The client must really be an AppContext2. Any other ClientContext makes the cast throw
     * ClassCastException while the handler is being constructed.
     */
    public PokerMessageHandler(final ClientContext client, final int serverIndex) {
        enabledStates = new boolean[]{true};
        visibleStates = new boolean[]{true};
        this.client = (AppContext2) client;
        this.serverIndex = serverIndex;
    }

    /**
     * Both accept checks return true for any argument, so no frame or module is filtered out.
     */
    public boolean acceptsFrame(final MainFrame frame) {
        return true;
    }

    public boolean acceptsModule(final CardServerConnection module) {
        return true;
    }

    /**
     * Entry point that discards the result of processMessage and swallows UpdateFailure, so
     * callers see neither.
     */
    public void handleMessage(final ConfigNode message) {
        try {
            processMessage(message);
        } catch (final UpdateFailure ex) {
        }
    }

    /**
     * Returns true only for ROOM_INIT, OUT_OF_GAME_FLEXFRAME, PRE_SELECT_CONTROLS and
     * ADD_TO_TEXT_LOG. Every other path returns false, including the ones that run TURN_CHANGES,
     * REMOVE_CONTROLS and OUT_OF_TURN_CONTROLS.
     */
    public boolean processMessage(final ConfigNode message) {
        final String type = message.getName();
        // GAME_ID is read before the type is known. A message with no usable id gives a null
        // frame.
        final String gameId = this.getGameId(message);
        final MainFrame frame = this.getFrame(gameId);
        // ROOM_INIT and OUT_OF_GAME_FLEXFRAME are checked before the null-frame guard because both
        // can work without an existing window. Room init creates one, and the out-of-game handler
        // falls back to a standalone GameWindow.
        if (type.equals("ROOM_INIT")) {
            this.handleRoomInit(message);
            return true;
        }
        if (type.equals("OUT_OF_GAME_FLEXFRAME")) {
            this.handleOutOfGameFrame(message, frame);
            return true;
        }
        // Every handler below uses frame directly, so a message for an unknown game stops here
        // with false.
        if (frame == null) {
            return false;
        }
        if (type.equals("TURN_CHANGES")) {
            this.handleTurnChanges(message, frame);
        } else if (type.equals("PRE_SELECT_CONTROLS")) {
            this.handlePreSelectControls(message, frame);
            return true;
        } else if (message.isType("ADD_TO_TEXT_LOG")) {
            final String text = message.getString("TEXT");
            // The TEXT field is passed to sendSwitchTabCommand unchanged.
            frame.sendSwitchTabCommand(text);
            return true;
        } else {
            if (type.equals("REMOVE_CONTROLS")) {
                this.removeControls(message, frame);
            } else if (message.isType("OUT_OF_TURN_CONTROLS")) {
                this.handleOutOfTurnControls(message, frame);
            }
        }
        return false;
    }

    /**
     * Resolves a game id to its window through the server connection. A null id, a missing
     * connection or an UpdateFailure all give null.
     */
    public MainFrame getFrame(final String id) {
        try {
            if (id == null) {
                return null;
            }
            final RemoteConnection conn = this.getServerConnection();
            if (conn == null) {
                return null;
            }
            return conn.getWindow(id);
        } catch (final UpdateFailure ex) {
            return null;
        }
    }

    public RemoteConnection getServerConnection() {
        // The key is the fixed prefix plus serverIndex: with serverIndex 2 the property read is
        // "cardServerConnection2".
        final RemoteConnection conn = (RemoteConnection) this.client.getProperty("cardServerConnection" + this.serverIndex);
        if (conn == null) {
            return null;
        }
        return conn;
    }

    /**
     * Uses the same lookup chain as getFrame but returns the game module, which handleRoomInit
     * needs to build a new window.
     */
    public CardServerConnection getModule(final String id) {
        try {
            if (id == null) {
                return null;
            }
            final RemoteConnection conn = this.getServerConnection();
            if (conn == null) {
                return null;
            }
            return conn.getGame(id);
        } catch (final UpdateFailure ex) {
            return null;
        }
    }

    /**
     * Registers the window under its game id so that later getFrame calls with that id find it.
     * Nothing is stored when there is no connection.
     */
    public void putFrame(final String id, final MainFrame frame) {
        try {
            final RemoteConnection conn = this.getServerConnection();
            if (conn == null) {
                return;
            }
            conn.putWindow(id, frame);
        } catch (final UpdateFailure ex) {
        }
    }

    /**
     * The order matters: the group map must exist before text labels and images are added, because
     * each of them looks up its group id in that map.
     */
    private final void handleTurnChanges(final ConfigNode message, final MainFrame frame) {
        final HashMap currentGroups = this.buildGroupMap(message, frame);
        // Turn updates pass forcedId 0, room init passes 1 and out-of-turn controls pass 2.
        this.handleTextLabels(message, frame, currentGroups, 0);
        this.handleFillTextLabels(message, frame);
        this.handleZImages(message, frame, currentGroups);
        final Vector<ConfigNode> animationSteps = (Vector<ConfigNode>) message.getList("ANIMATE_COMPONENT");
        for (final ConfigNode node : animationSteps) {
            this.handleAnimateComponent(node, frame);
        }
        for (final ConfigNode node : (Vector<ConfigNode>) message.getList("DELAYED_REMOVE_COMPONENT")) {
            this.handleDelayedRemove(node, frame);
        }
        // Each SOUND entry plays once on its component. Playback starts at the PLAY_OFFSET
        // TIME_MILLIS, or at 0 when there is no offset node; entries of any other type are
        // skipped.
        for (final ConfigNode node : (Vector<ConfigNode>) message.getList("SOUND")) {
            if (node.isType("SOUND")) {
                final short cmpId = node.getShort("COMPONENT_ID");
                final String filename = node.getString("FILENAME");
                final ConfigNode soundOffset = node.getChild("PLAY_OFFSET");
                int startMs = 0;
                if (soundOffset != null) {
                    startMs = soundOffset.getInt("TIME_MILLIS");
                }
                if (frame != null) {
                    frame.playSound(cmpId, filename, startMs);
                }
            }
        }
        // A PIE_CUTOUT can hold several ANGLE_ANIMATION steps. Each step makes its own drawArc
        // call on the same component, from START_ANGLE to END_ANGLE over TIME_MILLIS.
        final Vector<ConfigNode> pieCutouts = (Vector<ConfigNode>) message.getList("PIE_CUTOUT");
        for (final ConfigNode cutout : pieCutouts) {
            final short cmpId = cutout.getShort("COMPONENT_ID");
            final Vector<ConfigNode> animation = (Vector<ConfigNode>) cutout.getList("ANGLE_ANIMATION");
            for (final ConfigNode angleStep : animation) {
                final ConfigNode angleStartNode = angleStep.getChild("START_ANGLE");
                final float angleStart = angleStartNode.getFloat("ANGLE");
                final ConfigNode angleEndNode = angleStep.getChild("END_ANGLE");
                final float angleEnd = angleEndNode.getFloat("ANGLE");
                final int timeMs = angleStep.getInt("TIME_MILLIS");
                // radius defaults to 80 when the step carries none
                float r = 80.0f;
                if (angleStep.has("RADIUS")) {
                    r = angleStep.getFloat("RADIUS");
                }
                frame.drawArc(cmpId, angleStart, angleEnd, timeMs, r);
            }
        }
    }
    
    /**
     * Reads the PRE_SELECT_CONTROLS child of the message, not the message itself, and hands each
     * CHECKBOX_BUTTON entry to handleCheckBoxButton. An UpdateFailure ends the loop without error.
     */
    public void handlePreSelectControls(final ConfigNode message, final MainFrame frame) {
        try {
            final ConfigNode preSelectNode = message.getChild("PRE_SELECT_CONTROLS");
            final Vector<ConfigNode> boxButtonNodes = (Vector<ConfigNode>) preSelectNode.getList("CHECKBOX_BUTTON");
            for (final ConfigNode buttonNode : boxButtonNodes) {
                this.handleCheckBoxButton(buttonNode, frame);
            }
        } catch (final UpdateFailure ex) {
        }
    }
    
    /**
     * Accepts only CHECKBOX_BUTTON nodes, a different type name from the CHECK_BOX_BUTTON nodes
     * that addCheckBoxButton takes.
     */
    public void handleCheckBoxButton(final ConfigNode node, final MainFrame frame) {
        if (node == null) {
            return;
        }
        if (!node.isType("CHECKBOX_BUTTON")) {
            return;
        }
        final String id = node.getString("TEXT");
        final ConfigNode enableNode = node.getChild("ENABLE_MSG");
        final String enableMsg = enableNode.getString("CLICK_MSG");
        final ConfigNode disableNode = node.getChild("DISABLE_MSG");
        final String disableMsg = disableNode.getString("CLICK_MSG");
        final byte toggleValue = node.getEnumValue("TOGGLE_STATE");
        node.getEnumValue("BUTTON_STATE");
    }
    
    /**
     * With no window for the game, a new 347 by 196 GameWindow is built on the client to show
     * TEXT. Otherwise the existing window shows it.
     */
    public void handleOutOfGameFrame(final ConfigNode message, final MainFrame frame) {
        final String content = message.getString("TEXT");
        if (frame == null) {
            final GameWindow gameWindow = new GameWindow(this.client, 347, 196);
            gameWindow.showDialog(null, content);
            gameWindow.setVisible(true);
            return;
        }
        frame.showDialog(null, content);
    }

    /**
     * Needs a game module for GAME_ID; without one, nothing is created. A window is created once
     * per game id and registered with putFrame. A later ROOM_INIT for the same id reuses that
     * window but still reruns setupSession, the title and the layout steps.
     */
    public void handleRoomInit(final ConfigNode message) {
        this.logMessage("RoomInit");
        final String gameId = message.getString("GAME_ID");
        final String channel = message.getString("CHANNEL_NAME");
        final MainFrame frame = this.getFrame(gameId);
        final ConfigNode refSize = message.getChild("REFERENCE_DIMENSIONS");
        // When REFERENCE_DIMENSIONS has no DIMENSIONS child, getDimension falls back to 400 by
        // 500.
        final Dimension dimension = this.getDimension(refSize);
        final CardServerConnection game = this.getModule(gameId);
        if (game == null) {
            this.logMessage("No poker module with id \"" + gameId + "\" found.");
            return;
        }
        final MainWindow chat = game.getFrame();
        final ClientContext context = game.getContext();
        final NetConnection clientConnection = this.getServerConnection().getConnection();
        final ConfigNode games = this.getServerConnection().getMessages();
        MainFrame frame2;
        if (frame == null) {
            // A new window gets the shared flag arrays. Its listener is the chat window only when
            // that is a ChatFrame; otherwise the listener is set to null.
            frame2 = game.createGameView(clientConnection, this.enabledStates, this.visibleStates);
            frame2.setListener((chat instanceof ChatFrame) ? ((ChatFrame)chat) : null);
            this.putFrame(gameId, frame2);
            // The server connection is added as a window listener only for newly created windows,
            // so a reused window is not registered a second time.
            frame2.addWindowListener(this.getServerConnection());
        }
        else {
            this.logMessage("PokerFrame already present");
            frame2 = frame;
        }
        frame2.setupSession(dimension, context, chat, gameId, games, clientConnection);
        this.setChannelTitle(frame2, gameId, channel);
        // Runs the same layout sequence as a turn change, but with forcedId 1 and only after
        // setupSession has sized the window.
        final HashMap currentGroups = this.buildGroupMap(message, frame2);
        this.handleTextLabels(message, frame2, currentGroups, 1);
        this.handleFillTextLabels(message, frame2);
        this.handleZImages(message, frame2, currentGroups);
        this.handleFillTextLabels(message, frame2);
        frame2.setVisible(true);
    }
    
    public void setChannelTitle(final MainFrame frame, final String gameId, final String channel) {
        try {
            // The nick is the client's session token. For example, channel X and token Y give the
            // title "Channel: X,  Nick: Y", with two spaces after the comma.
            final String nick = this.client.getSessionToken();
            frame.setTitle("Channel: " + channel + ",  Nick: " + nick);
        }
        catch (final UpdateFailure ex) {
        }
    }
    
    /**
     * Places a component at once by applying its POSITION with duration 0. Returns false when
     * POSITION is missing or an UpdateFailure occurs.
     */
    public boolean applyPositionForId(final ConfigNode node, final int id, final MainFrame frame) {
        try {
            return this.applyPosition(node, id, 0, frame);
        }
        catch (final UpdateFailure ex) {
            return false;
        }
    }
    
    /**
     * Turns one POSITION node into one applyPaint call that runs over duration milliseconds; the
     * final flag passed is always false here.
     */
    public boolean applyPosition(final ConfigNode node, final int id, final int duration, final MainFrame frame) {
        final ConfigNode posNode = node.getChild("POSITION");
        if (posNode == null) {
            this.logMessage("No pos information in Protocol: " + node.getName());
            return false;
        }
        final short x = posNode.getShort("POS_X");
        final short y = posNode.getShort("POS_Y");
        final byte opacity = posNode.getByte("OPACITY");
        // OPACITY arrives as a signed byte, so the mask gives an alpha from 0 to 255: byte -1
        // becomes 255 and byte -128 becomes 128.
        final int alpha = opacity & 0xFF;
        final float scale = posNode.getFloat("SCALE");
        final float rotate = posNode.getFloat("ROTATE");
        frame.applyPaint(id, duration, x, y, alpha, scale, rotate, false);
        return true;
    }
    
    /**
     * Adds a picture with its normal, hover and click images and its left-click message under the
     * given group, then places it from the POSITION in BASE_COMPONENT.
     */
    public boolean addZImage(final ConfigNode node, final MainFrame frame, final int groupId) {
        if (node == null) {
            return false;
        }
        if (!node.isType("ZIMAGE")) {
            return false;
        }
        final ConfigNode base = node.getChild("BASE_COMPONENT");
        final short cmpId = base.getShort("COMPONENT_ID");
        final short zIndex = base.getShort("Z_INDEX");
        final String imageName = node.getString("IMAGE");
        final ConfigNode hoverNode = node.getChild("HOVER_IMAGE");
        final String hoverImage = hoverNode.getString("IMAGE");
        final ConfigNode clickNode = node.getChild("CLICK_IMAGE");
        final String clickImage = clickNode.getString("IMAGE");
        final ConfigNode leftFuncNode = node.getChild("LEFT_CLICK_FUNCTION");
        final String clickMsg = leftFuncNode.getString("CLICK_MSG");
        frame.addPicture(cmpId, zIndex, imageName, hoverImage, clickImage, clickMsg, groupId);
        this.applyPositionForId(base, cmpId, frame);
        return true;
    }
    
    /**
     * TEXT_LABEL and ZIMAGE nodes keep COMPONENT_ID inside BASE_COMPONENT, while the node passed
     * by handleDelayedRemove may hold it directly. That is why the node itself is read when
     * BASE_COMPONENT is absent.
     */
    public int getComponentId(final ConfigNode node) {
        ConfigNode base = node.getChild("BASE_COMPONENT");
        if (base == null) {
            base = node;
        }
        return base.getShort("COMPONENT_ID");
    }
    
    // returns -32769 when the component belongs to no group
    public int findGroupId(final HashMap groups, final int cmpId) {
        // The first group whose members contain cmpId wins. HashMap order is unspecified, so an id
        // listed in two groups may match either one. Example: groups {10=[3, 4]} give 10 for cmpId
        // 4 and -32769 for cmpId 9. -32769 is one below Short.MIN_VALUE, so no short component id
        // can equal it.
        try {
            for (final Integer groupId : (Set<Integer>) groups.keySet()) {
                final Vector v = (Vector)groups.get(groupId);
                if (v == null) {
                    continue;
                }
                for (final Short groupCmpId : (Vector<Short>) v) {
                    if (groupCmpId.intValue() == cmpId) {
                        return groupId;
                    }
                }
            }
            return -32769;
        }
        catch (final UpdateFailure ex) {
            return 0;
        }
    }
    
    public void handleAnimateComponent(final ConfigNode node, final MainFrame frame) {
        if (node == null) {
            return;
        }
        if (!node.isType("ANIMATE_COMPONENT")) {
            return;
        }
        final ConfigNode mainNode = node.getChild("MAIN_COMPONENT");
        final short cmpId = mainNode.getShort("COMPONENT_ID");
        // A set is used, so an id named both as main and as additional component moves only once
        // per step. Example: main 5 plus additional 5 and 7 gives {5, 7}, and two steps produce
        // four applyPosition calls.
        final HashSet<Integer> cmpIdSet = new HashSet<Integer>();
        cmpIdSet.add(new Integer(cmpId));
        final ConfigNode additionalCmpsList = node.getChild("ADDITIONAL_COMPONENTS");
        if (additionalCmpsList != null) {
            final Vector<ConfigNode> cmps = (Vector<ConfigNode>) additionalCmpsList.getList("COMPONENT_ID");
            for (final ConfigNode compNode : cmps) {
                final short addCmpId = compNode.getShort("");
                cmpIdSet.add(new Integer(addCmpId));
            }
        }
        final Vector<ConfigNode> steps = (Vector<ConfigNode>) node.getList("ANIMATION_STEP");
        for (final ConfigNode step : steps) {
            final int timeMs = step.getInt("TIME_MILLIS");
            for (final Integer id : cmpIdSet) {
                // Each step's TIME_MILLIS is the duration of that move. A step with no POSITION
                // moves nothing and only goes to logMessage.
                this.applyPosition(step, id, timeMs, frame);
            }
        }
    }
    
    /**
     * Each image is added under the group found in currentGroups, or under -32769 when it belongs
     * to none.
     */
    public void handleZImages(final ConfigNode node, final MainFrame frame, final HashMap currentGroups) {
        final Vector<ConfigNode> poolImages = (Vector<ConfigNode>) node.getList("ZIMAGE");
        for (final ConfigNode imageNode : poolImages) {
            final int gid = this.findGroupId(currentGroups, this.getComponentId(imageNode));
            this.addZImage(imageNode, frame, gid);
        }
    }

    public Color getColor(final ConfigNode node) {
        return node.toColor();
    }
    
    /**
     * Sets text on components by their id. An UpdateFailure ends the loop without error.
     */
    public void handleFillTextLabels(final ConfigNode node, final MainFrame frame) {
        try {
            final Vector<ConfigNode> labels = (Vector<ConfigNode>) node.getList("FILL_TEXT_LABEL");
            for (final ConfigNode label : labels) {
                this.addFillTextLabel(label, frame);
            }
        }
        catch (final UpdateFailure ex) {}
    }
    
    /**
     * Each label's group comes from currentGroups, and forcedId is passed on unchanged to
     * addTextLabel.
     */
    public void handleTextLabels(final ConfigNode node, final MainFrame frame, final HashMap currentGroups, final int forcedId) {
        try {
            final Vector<ConfigNode> labels = (Vector<ConfigNode>) node.getList("TEXT_LABEL");
            for (final ConfigNode label : labels) {
                final int gid = this.findGroupId(currentGroups, this.getComponentId(label));
                this.addTextLabel(label, frame, gid, forcedId);
            }
        }
        catch (final UpdateFailure ex) {}
    }
    
    public boolean addFillTextLabel(final ConfigNode node, final MainFrame frame) {
        if (node == null) {
            return false;
        }
        if (!node.isType("FILL_TEXT_LABEL")) {
            return false;
        }
        final short cmpId = node.getShort("COMPONENT_ID");
        final String msg = node.getString("TEXT");
        frame.setLabelText(cmpId, msg);
        return true;
    }
    
    /**
     * Adds the label through addButton with its tint colour, alpha, size and group, then places it
     * from the POSITION in BASE_COMPONENT.
     */
    public boolean addTextLabel(final ConfigNode node, final MainFrame frame, final int group, final int forcedId) {
        if (node == null) {
            return false;
        }
        if (!node.isType("TEXT_LABEL")) {
            return false;
        }
        final ConfigNode base = node.getChild("BASE_COMPONENT");
        final short cmpId = base.getShort("COMPONENT_ID");
        final short zIndex = base.getShort("Z_INDEX");
        final ConfigNode tranparentNode = node.getChild("TRANSPARENT_COLOR");
        final byte opacity = tranparentNode.getByte("OPACITY");
        final int alpha = opacity & 0xFF;
        final Color transparent = this.getColor(tranparentNode);
        final ConfigNode dimensNode = node.getChild("MAX_DIMENSIONS");
        // getDimension looks for a DIMENSIONS child inside MAX_DIMENSIONS and falls back to 400 by
        // 500 when there is none.
        final Dimension dimen = this.getDimension(dimensNode);
        frame.addButton(cmpId, zIndex, transparent, alpha, dimen.width, dimen.height, group, forcedId, false);
        this.applyPositionForId(base, cmpId, frame);
        return true;
    }
    
    /**
     * Keys are group component ids and values are Vectors of member ids as Short. A repeated group
     * id replaces the earlier entry, and groups that addGroup rejects are left out.
     */
    public HashMap buildGroupMap(final ConfigNode node, final MainFrame frame) {
        final HashMap groups = new HashMap();
        final Vector<ConfigNode> grouopsV = (Vector<ConfigNode>) node.getList("GROUP");
        for (final ConfigNode g : grouopsV) {
            final Vector groupMembers = new Vector();
            final int groupId = this.addGroup(g, frame, groupMembers);
            if (groupId != -32769) {
                groups.put(new Integer(groupId), groupMembers);
            }
        }
        return groups;
    }
    
    // returns the group's component id, or -32769 when the node is no usable group
    public int addGroup(final ConfigNode node, final MainFrame frame, final Vector groupMembers) {
        if (node == null) {
            return -32769;
        }
        if (!node.isType("GROUP")) {
            return -32769;
        }
        if (frame == null) {
            return -32769;
        }
        final ConfigNode base = node.getChild("BASE_COMPONENT");
        final short cmpId = base.getShort("COMPONENT_ID");
        final short zIndex = base.getShort("Z_INDEX");
        frame.addEmptyComponent(cmpId);
        // A default paint at the origin with alpha 255, scale 1 and no rotation is applied first.
        // The group then has defined paint values even when its POSITION is missing and
        // applyPositionForId does nothing.
        frame.applyPaint(cmpId, 0, 0, 0, 255, 1.0f, 0.0f, false);
        this.applyPositionForId(base, cmpId, frame);
        final ConfigNode gp = node.getChild("GROUP_MEMBERS");
        if (gp != null && frame != null) {
            // Members are appended to the caller's vector, which buildGroupMap stores under the
            // returned id.
            final Vector<Short> allGroupMembers = (Vector<Short>) gp.getList("COMPONENT_ID");
            for (final Short id : allGroupMembers) {
                groupMembers.add(id);
            }
        }
        return cmpId;
    }
    
    public boolean addCheckBoxButton(final ConfigNode node, final MainFrame frame, final int forcedId) {
        if (node == null) {
            return false;
        }
        if (!node.isType("CHECK_BOX_BUTTON")) {
            return false;
        }
        final ConfigNode buttonSettings = node.getChild("FULL_BUTTON_SETTINGS");
        final ConfigNode enableNode = node.getChild("ENABLE_MSG");
        final String enableMsg = enableNode.getString("CLICK_MSG");
        final ConfigNode disableNode = node.getChild("DISABLE_MSG");
        final String disableMsg = disableNode.getString("CLICK_MSG");
        final byte state = node.getEnumValue("CHECK_BOX_STATE");
        // The checked flag comes from comparing the raw CHECK_BOX_STATE value with the value the
        // node maps to the name CHECKED.
        final byte selectedState = node.lookupEnumValue("CHECK_BOX_STATE", "CHECKED").byteValue();
        final boolean selected = state == selectedState;
        final ConfigNode base = buttonSettings.getChild("BASE_COMPONENT");
        final short cmpId = base.getShort("COMPONENT_ID");
        final short zIndex = base.getShort("Z_INDEX");
        final String text = buttonSettings.getString("TEXT");
        final Color[] colors = TextButton.fromConfig(buttonSettings);
        final Dimension dimen = this.getDimension(buttonSettings);
        // The button is created at 0, 0 and moved into place by the applyPositionForId call that
        // follows.
        frame.addCheckButton(cmpId, zIndex, colors, 0, 0, dimen.width, dimen.height, selected, text, enableMsg, disableMsg, forcedId);
        this.applyPositionForId(base, cmpId, frame);
        return false;
    }
    
    public boolean addRegularButton(final ConfigNode node, final MainFrame frame, final int forcedId) {
        if (node == null) {
            return false;
        }
        if (!node.isType("REGULAR_BUTTON")) {
            return false;
        }
        final ConfigNode buttonSettings = node.getChild("FULL_BUTTON_SETTINGS");
        final ConfigNode base = buttonSettings.getChild("BASE_COMPONENT");
        final short cmpId = base.getShort("COMPONENT_ID");
        final short zIndex = base.getShort("Z_INDEX");
        final String text = buttonSettings.getString("TEXT");
        final Color[] colors = TextButton.fromConfig(buttonSettings);
        // The click message is read from the button node itself, not from FULL_BUTTON_SETTINGS.
        final String clickMsg = node.getString("CLICK_MSG");
        final Dimension dimen = this.getDimension(buttonSettings);
        frame.addSimpleButton(cmpId, zIndex, colors, 0, 0, dimen.width, dimen.height, text, clickMsg, forcedId);
        this.applyPositionForId(base, cmpId, frame);
        return true;
    }
    
    /**
     * Expects the parent of a DIMENSIONS node. Without that child it reports through logMessage
     * and returns 400 by 500; WIDTH and HEIGHT are shorts widened to int.
     */
    public Dimension getDimension(final ConfigNode node) {
        final ConfigNode dimenNode = node.getChild("DIMENSIONS");
        if (dimenNode == null) {
            this.logMessage("No dimension information in Protocol: " + node.getName());
            return new Dimension(400, 500);
        }
        final short width = dimenNode.getShort("WIDTH");
        final short height = dimenNode.getShort("HEIGHT");
        return new Dimension(width, height);
    }
    
    /**
     * Accepts either a REMOVE_CONTROLS node or a node that holds a REMOVE_CONTROLS child, then
     * clears the whole window.
     */
    private final boolean removeControls(final ConfigNode node, final MainFrame frame) {
        if (!node.isType("REMOVE_CONTROLS")) {
            final ConfigNode removeControlsNode = node.getChild("REMOVE_CONTROLS");
            if (removeControlsNode == null || !removeControlsNode.isType("REMOVE_CONTROLS")) {
                return false;
            }
        }
        frame.clearAll();
        return true;
    }
    
    public void applyChatSettings(final ConfigNode node, final MainFrame frame) {
        final ConfigNode chatSetting = node.getChild("CHAT_SETTING");
        if (chatSetting == null) {
            this.logMessage("No chat setting in Protocol: " + node.getName());
            return;
        }
        final short width = chatSetting.getShort("WIDTH");
        final ConfigNode frameColorNode = chatSetting.getChild("FRAME_COLOR");
        this.getColor(frameColorNode);
        final ConfigNode inputBackground = chatSetting.getChild("INPUT_BOX_BACKGROUND_COLOR");
        final ConfigNode inputColorNode = inputBackground.getChild("TRANSPARENT_COLOR");
        final ConfigNode chatAreaBackground = chatSetting.getChild("CHAT_AREA_BACKGROUND_COLOR");
        final ConfigNode chatAreaColorNode = chatAreaBackground.getChild("TRANSPARENT_COLOR");
        // Both background alphas use the same signed-byte mask as applyPosition.
        final byte inputOpacity = inputColorNode.getByte("OPACITY");
        final int inputAlpha = inputOpacity & 0xFF;
        final Color inputColor = this.getColor(inputColorNode);
        final byte chatAreaOpacity = chatAreaColorNode.getByte("OPACITY");
        final int chatAreaAlpha = chatAreaOpacity & 0xFF;
        final Color chatAreaColor = this.getColor(chatAreaColorNode);
    }
    
    /**
     * Accepts the DELAYED_REMOVE_COMPONENT node itself or a node holding one. The id, the
     * TIME_MILLIS delay and the FINISH_ANIMATION_FIRST flag are passed to showComponentDelayed.
     */
    public void handleDelayedRemove(final ConfigNode node, final MainFrame frame) {
        ConfigNode soundNode = null;
        if (node.isType("DELAYED_REMOVE_COMPONENT")) {
            soundNode = node;
        }
        else {
            soundNode = node.getChild("DELAYED_REMOVE_COMPONENT");
        }
        if (soundNode == null) {
            this.logMessage("No deleteinformation found in " + node.getName());
            return;
        }
        final int compOrGroupId = this.getComponentId(soundNode);
        final int delayMs = soundNode.getInt("TIME_MILLIS");
        final boolean finishAnimation = soundNode.getBoolean("FINISH_ANIMATION_FIRST");
        frame.showComponentDelayed(compOrGroupId, delayMs, finishAnimation);
    }
    
    /**
     * Works like the SOUND entries in handleTurnChanges but plays a looping sound. It takes either
     * the TIMEOUT_SOUND node itself or its parent, and an UpdateFailure is swallowed.
     */
    public void handleTimeoutSound(final MainFrame frame, final ConfigNode node) {
        try {
            ConfigNode soundNode = null;
            if (node.isType("TIMEOUT_SOUND")) {
                soundNode = node;
            }
            else {
                soundNode = node.getChild("TIMEOUT_SOUND");
            }
            if (soundNode == null) {
                return;
            }
            final ConfigNode cmd = soundNode.getChild("SOUND");
            if (cmd.isType("SOUND")) {
                final short cmpId = cmd.getShort("COMPONENT_ID");
                final String filename = cmd.getString("FILENAME");
                final ConfigNode soundOffset = cmd.getChild("PLAY_OFFSET");
                int startMs = 0;
                if (soundOffset != null) {
                    startMs = soundOffset.getInt("TIME_MILLIS");
                }
                if (frame != null) {
                    frame.playLoopingSound(cmpId, filename, startMs);
                }
            }
        }
        catch (final UpdateFailure ex) {}
    }
    
    /**
     * A null node or an UpdateFailure gives null, which getFrame and getModule in turn map to
     * null.
     */
    public String getGameId(final ConfigNode node) {
        try {
            if (node == null) {
                return null;
            }
            return node.getString("GAME_ID");
        }
        catch (final UpdateFailure ex) {
            return null;
        }
    }
    
    /**
     * Calls updateSelection before adding anything and initSoundLayer after all controls are
     * added. Text labels skip the group map lookup: they go in with group 32775 and forcedId 2,
     * and buttons use forcedId 32775. 32775 is above Short.MAX_VALUE, so it cannot equal a group
     * id taken from a short COMPONENT_ID.
     */
    private final void handleOutOfTurnControls(final ConfigNode message, final MainFrame frame) {
        frame.updateSelection();
        final Vector<ConfigNode> textLabels = (Vector<ConfigNode>) message.getList("TEXT_LABEL");
        for (final ConfigNode cmd : textLabels) {
            this.addTextLabel(cmd, frame, 32775, 2);
        }
        final Vector<ConfigNode> fillTextLabels = (Vector<ConfigNode>) message.getList("FILL_TEXT_LABEL");
        for (final ConfigNode cmd : fillTextLabels) {
            this.addFillTextLabel(cmd, frame);
        }
        final Vector<ConfigNode> regularButtons = (Vector<ConfigNode>) message.getList("REGULAR_BUTTON");
        for (final ConfigNode cmd : regularButtons) {
            this.addRegularButton(cmd, frame, 32775);
        }
        final Vector<ConfigNode> checkBoxButtons = (Vector<ConfigNode>) message.getList("CHECK_BOX_BUTTON");
        for (final ConfigNode cmd : checkBoxButtons) {
            this.addCheckBoxButton(cmd, frame, 32775);
        }
        frame.initSoundLayer();
    }
    
    public void logMessage(final String msg) {
    }
}
