/*
 * Keeps an ordered map of channel tab records, keyed by a byte kind, and keeps the tab buttons in
 * each chat window in step with it. The map is seeded from the product enum at construction and
 * then changed by "CHANNEL_BUTTON" menu commands. Each change goes to every main window and to
 * each private chat frame of this client through broadcastChannel and routeMessage. routeMessage
 * decides, per window type and through the registered filters, whether a tab shows, then defers
 * the button creation, update or disposal through invokeLater. New rooms and frames, announced by
 * property changes or plugin events, receive all applicable records, and buildNavigationHtml
 * renders sidebar markup from the same map.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChannelListController implements PropertyChangeListener, MessageListener, EventHandler2 {
    private final ClientContext client;
    /**
     * A copy-on-write set, so routeMessage iterates a snapshot while addFilter and removeFilter
     * may run at the same time.
     */
    private CopyOnWriteArraySet<ItemMatcher> filters = new CopyOnWriteArraySet();
    /**
     * TreeMap order by kind is the tab order used by getChannelOffset and buildNavigationHtml; the
     * synchronized wrapper locks single calls only, so iterating needs a manual lock on the map.
     */
    private SortedMap<Byte, ItemRecord> channels = Collections.synchronizedSortedMap(new TreeMap());

    public ChannelListController(ClientContext client) {
        this.client = client;
        AppContext2.changeSupport.addPropertyChangeListener("JOIN_GROUP", this);
        AppContext2.changeSupport.addPropertyChangeListener("PRIVATEFRAME_CREATED", this);
        client.getMenu().register(new Object[]{"CHANNEL_BUTTON"}, this);
        client.addPlayer(this);
        // Only fills the map and sends no broadcast, so windows get these tabs when they are
        // joined, created or reported by a plugin event.
        this.reloadChannels();
    }

    public void reloadChannels() {
        // Also drops records added by menu commands; without a broadcast, existing buttons stay as
        // they are until the next routeMessage for their kind.
        this.channels.clear();
        FotoMeetProduct[] products = FotoMeetProduct.values();
        int count = products.length;

        for(int index = 0; index < count; ++index) {
            FotoMeetProduct product = products[index];
            // Enum records carry only index, name and show-in flags, with null command and images
            // and zero size; buildNavigationHtml supplies text and icons for some kinds through
            // fixed branches.
            this.channels.put(product.getIndex(), new ItemRecord(product.getIndex(), product.name(), null, null, null, 0, 0, product.getShowIn()));
        }

    }

    public void addChannel(ItemRecord channel) {
        // A record whose kind is already present replaces the old one, so resending a command
        // updates that tab in place.
        this.channels.put(channel.kind, channel);
        this.broadcastChannel(channel);
    }

    public ItemRecord removeChannel(byte kind) {
        // Broadcast only when something was removed; routeMessage then finds the kind absent and
        // disposes the buttons.
        ItemRecord record = this.channels.remove(kind);
        if (record != null) {
            this.broadcastChannel(record);
        }

        return record;
    }

    /**
     * Returns the pixel position of a kind's tab by summing the widths, or heights when vertical,
     * of buttons found in the container for every record sorted before it. Returns -1 for an
     * unknown kind, and records without a found button add 0. Example: kinds 1, 3 and 5 with
     * widths 40 and 36 for kinds 1 and 3 give offset 76 for kind 5.
     */
    public int getChannelOffset(byte kind, Orientation orientation, TextLabel2 button) {
        synchronized(this.channels) {
            if (!this.channels.containsKey(kind)) {
                return -1;
            } else {
                int offset = 0;
                Iterator it = this.channels.values().iterator();

                while(it.hasNext()) {
                    ItemRecord channel = (ItemRecord)it.next();
                    // Stopping at the first key not below kind relies on the map's ascending
                    // order.
                    if (channel.kind >= kind) {
                        break;
                    }

                    Widget widget = button.findComponent(channel.name);
                    if (widget != null) {
                        offset += orientation == Orientation.Horizontal ? widget.getWidgetWidth() : widget.getWidgetHeight();
                    }
                }

                return offset;
            }
        }
    }

    /**
     * Decides whether one record shows in one window, then adds, updates or disposes that window's
     * button for it; a null record does nothing.
     */
    public void routeMessage(ItemRecord channel, SessionHandle target) {
        if (channel != null) {
            if (channel.hasFlag(ChannelType.NEW_GUI_NAVIGATION) && target instanceof ChatRoomPanel) {
                ((ChatRoomPanel)target).updateSideBarHead();
            }

            // The branch order matters: rooms running the excluded module and unknown kinds always
            // hide, which is how removal disposes buttons. Private frames check group size, while
            // game rooms, new-GUI panels and other windows each need their own flag.
            boolean visible = false;
            if (this.isSmileyWarsRoom(target)) {
                visible = false;
            } else if (!this.channels.containsKey(channel.kind)) {
                visible = false;
            } else if (target instanceof PrivateChatFrame) {
                visible = this.matchesFrame((PrivateChatFrame)target, channel);
            } else if (this.isGameRoom(target)) {
                visible = channel.hasFlag(ChannelType.GAME_CHANNEL);
            } else if (target instanceof ChatRoomPanel) {
                visible = channel.hasFlag(ChannelType.NEW_GUI_CHANNEL);
            } else {
                visible = channel.hasFlag(ChannelType.NORMAL_CHANNEL);
            }

            // A filtered record needs at least one registered filter to accept it, so with no
            // filters it stays hidden.
            if (visible && channel.hasFlag(ChannelType.FILTERED)) {
                visible = false;
                Iterator it = this.filters.iterator();

                while(it.hasNext()) {
                    ItemMatcher filter = (ItemMatcher)it.next();
                    if (filter.matches(channel, target)) {
                        visible = true;
                        break;
                    }
                }
            }

            final boolean visibleFinal = visible;
            // Only the component work is deferred; the visibility decision above is made on the
            // calling thread.
            AppletUtils.invokeLater(new Runnable() {
                @Override
                public void run() {
                    TextLabel2 theme = target.getTheme();
                    // Themes without an owner are skipped entirely.
                    if (theme.getOwner() != null) {
                        Drawable button = (Drawable)theme.findComponent(channel.name);
                        // A same-named component that is not a LinkButton is disposed, so that a
                        // LinkButton can take its place.
                        if (button != null && !(button instanceof LinkButton)) {
                            button.dispose();
                            button = null;
                        }

                        if (visibleFinal) {
                            if (button == null) {
                                // New buttons are added to the theme and also registered with its
                                // layout handler, so they are laid out.
                                LinkButton linkButton = new LinkButton(channel, ChannelListController.this.client, theme, new Hashtable());
                                theme.addComponent(linkButton);
                                theme.getLayoutHandler().register(linkButton);
                            } else {
                                ((LinkButton)button).setConfig(channel);
                            }
                        } else if (button != null) {
                            button.dispose();
                        }
                    }

                }
            });
        }
    }

    /**
     * More than one channel in the frame needs the group-window flag, otherwise the single-window
     * flag; for example, 3 channels with only PP_WINDOW set gives false.
     */
    public boolean matchesFrame(PrivateChatFrame target, ItemRecord channel) {
        int members = target.getChannels().size();
        return members > 1 && channel.hasFlag(ChannelType.PP_GROUP_WINDOW) || members <= 1 && channel.hasFlag(ChannelType.PP_WINDOW);
    }

    /**
     * True only for a ChatFrame with a plugin whose module name is one of the two listed game
     * modules.
     */
    private final boolean isGameRoom(SessionHandle target) {
        if (target instanceof ChatFrame) {
            ChatFrame frame = (ChatFrame)target;
            MessageHandler2[] plugins = frame.getPlugins();
            int count = plugins.length;

            for(int index = 0; index < count; ++index) {
                MessageHandler2 cmp = plugins[index];
                String name = cmp.getModuleName();
                if ("Poker".equals(name) || "MauMau".equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only for a ChatFrame with a plugin of the single listed module, which routeMessage
     * treats as never showing tabs.
     */
    private final boolean isSmileyWarsRoom(SessionHandle target) {
        if (target instanceof ChatFrame) {
            ChatFrame frame = (ChatFrame)target;
            MessageHandler2[] plugins = frame.getPlugins();
            int count = plugins.length;

            for(int index = 0; index < count; ++index) {
                MessageHandler2 cmp = plugins[index];
                String name = cmp.getModuleName();
                if ("SmileyWars".equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebroadcasts the first record whose name equals the argument without removing it, so each
     * window re-evaluates and rebuilds that tab; does nothing if no name matches.
     */
    public void closeChannelNamed(String channel) {
        synchronized(this.channels) {
            Iterator it = this.channels.values().iterator();

            ItemRecord record;
            do {
                if (!it.hasNext()) {
                    return;
                }

                record = (ItemRecord)it.next();
            } while(!channel.equals(record.getName()));

            this.broadcastChannel(record);
        }
    }

    /**
     * Routes the record to every entry listed by the client, each cast to MainWindow, and then to
     * the open AWT frames.
     */
    public void broadcastChannel(ItemRecord channel) {
        Enumeration menus = this.client.listEntries();

        while(menus.hasMoreElements()) {
            this.routeMessage(channel, (MainWindow)menus.nextElement());
        }

        Frame[] frames = Frame.getFrames();
        int count = frames.length;

        for(int index = 0; index < count; ++index) {
            Frame cmp = frames[index];
            if (cmp instanceof PrivateChatFrame) {
                PrivateChatFrame privChat = (PrivateChatFrame)cmp;
                // Only private frames whose sink is this client are touched.
                if (privChat.getSink() == this.client) {
                    this.routeMessage(channel, privChat);
                }
            }
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A joined room belonging to this client gets every record with a valid kind.
        if ("JOIN_GROUP".equals(evt.getPropertyName()) && evt.getNewValue() instanceof SessionHandle) {
            SessionHandle room = (SessionHandle)evt.getNewValue();
            if (this.client == room.getSink()) {
                this.deliverToAll(room);
            }
        } else if ("PRIVATEFRAME_CREATED".equals(evt.getPropertyName()) && evt.getNewValue() instanceof PrivateChatFrame) {
            PrivateChatFrame frame = (PrivateChatFrame)evt.getNewValue();
            if (this.client == frame.getSink()) {
                Iterator it = this.channels.values().iterator();

                while(it.hasNext()) {
                    ItemRecord info = (ItemRecord)it.next();
                    // Private frames get only valid-kind records that also match their group size;
                    // routeMessage checks the match again.
                    if (info.isValidKind() && this.matchesFrame(frame, info)) {
                        this.routeMessage(info, frame);
                    }
                }
            }
        }

    }

    /**
     * Routes every valid-kind record to one window; records failing isValidKind are never routed.
     */
    public void deliverToAll(SessionHandle chat) {
        Iterator it = this.channels.values().iterator();

        while(it.hasNext()) {
            ItemRecord record = (ItemRecord)it.next();
            if (record.isValidKind()) {
                this.routeMessage(record, chat);
            }
        }

    }

    @Override
    public boolean onMessage(Payload msg) {
        // Returns true only when the CHANNEL_BUTTON command was handled, and false for any other
        // payload.
        if (msg instanceof ConfigNode) {
            ConfigNode menu = (ConfigNode)msg;
            if (menu.isCommand("CHANNEL_BUTTON")) {
                this.addChannelFromButton(menu);
                return true;
            }
        }

        return false;
    }

    private final void addChannelFromButton(ConfigNode cmd) {
        byte kind = cmd.getByte("INDEX_BYTE");
        String name = cmd.getString("NAME");
        // A command without NAME means remove the record of that kind.
        if (name == null) {
            this.removeChannel(kind);
        } else {
            String img = cmd.getString("TAB_IMAGE_NORMAL");
            String imgHover = cmd.getString("TAB_IMAGE_HOVER");
            String command = cmd.getString("CMD");
            Dimension dim = cmd.getDimension("DIMENSION");
            EnumSet showIn = cmd.getEnumSet("SHOW_IN", ChannelType.class);
            ItemRecord channel = new ItemRecord(kind, name, command, img, imgHover, dim.width, dim.height, showIn);
            // The badge is set only when both count and image keys are present.
            if (cmd.keys.contains("BADGE_COUNT") && cmd.keys.contains("BADGE_IMAGE")) {
                channel.setExtra(cmd.getInt("BADGE_COUNT"));
                channel.setNote(cmd.getString("BADGE_IMAGE"));
            }

            this.addChannel(channel);
        }
    }

    /**
     * Appends a colour header, opens a table, writes one tab per record flagged for new-GUI
     * navigation in key order, and returns the width grown by 36 for each tab written. Example:
     * width 100 with three tabs written returns 208.
     */
    public int buildNavigationHtml(StringBuilder out, int min_width, int width, int mailsize, Color bgColor, Color txColor, boolean expanded) {
        String bgColorStr = AppletUtils.colorToRgb(bgColor);
        String txColorStr = AppletUtils.colorToRgb(txColor);
        String bgPressedStr = AppletUtils.colorToRgb(bgColor.darker());
        out.append("°[").append(txColorStr).append("]>{linkHoverColor}<[").append(bgColorStr).append("]°");
        out.append("°>{table|3|").append(40).append("|w1|").append(49).append("}<").append(15).append("°");
        synchronized(this.channels) {
            Iterator it = this.channels.values().iterator();

            while(it.hasNext()) {
                ItemRecord record = (ItemRecord)it.next();
                if (!record.hasFlag(ChannelType.NEW_GUI_NAVIGATION)) {
                    continue;
                }

                // Each tab is passed 36 as its height; the width parameter grows by the same 36.
                int min_width1 = 36;

                // common channels
                if (record.isValidKind()) {
                    width += 36;
                    this.appendTabHtml(out, record.name, record.label, record.detail, record.title, txColorStr, bgColorStr, bgPressedStr, record.getExtra(), record.getNote(), expanded, min_width, min_width1);

                } else if (record.getKind() == FotoMeetProduct.ChannelSelectionLink.getIndex()) { // channel overview
                    width += 36;
                    this.appendTabHtml(out, "Channel-Auswahl", "/go", "gui2/icon_channels...recolor_$COLOR.png", "gui2/icon_channels...recolor_$COLOR.png", txColorStr, bgColorStr, bgPressedStr, 0, (String)null, expanded, min_width, min_width1);

                } else if (record.getKind() == FotoMeetProduct.MailLink.getIndex()) { // mail
                    width += 36;
                    this.appendTabHtml(out, "Nachrichten", "/m ?", "gui2/icon_mail...recolor_$COLOR.png", "gui2/icon_mail...recolor_$COLOR.png", txColorStr, bgColorStr, bgPressedStr, mailsize, (String)null, expanded, min_width, min_width1);

                } else if (record.getKind() == FotoMeetProduct.FotoMeet.getIndex()) { // FotoMeet
                    // This tab appears only when the named plugin exists and its state is enabled;
                    // the state's number becomes the badge count.
                    MessageHandler2 plugin = client.getTheme("FotoMeet");
                    if(plugin!=null) {
                        FotoMeetButton.FotoMeetState state = ((FotoMeetPlugin) plugin).getState(client);
                        if(state != null && state.isEnabled()) {
                            width += 36;
                            this.appendTabHtml(out, state.getName(), state.getCommand(), "gui2/icon_fotomeet...recolor_$COLOR.png", "gui2/icon_fotomeet...recolor_$COLOR.png", txColorStr, bgColorStr, bgPressedStr, state.getNumber(), (String)null, expanded, min_width, min_width1);
                        }
                    }

                } else if (record.getKind() == FotoMeetProduct.AuctionLink.getIndex() && client.isMuted()) { // auctions
                    width += 36;
                    this.appendTabHtml(out, "Tauschbörse", "/tb", "gui2/icon_boerse...recolor_$COLOR.png", "gui2/icon_boerse...recolor_$COLOR.png", txColorStr, bgColorStr, bgPressedStr, 0, (String)null, expanded, min_width, min_width1);
                }
            }
        }

        // Closes the table opened in the header, even when no tab was written.
        out.append("°>{endtable}<\u00b0");
        return width;
    }

    private final void appendTabHtml(StringBuilder out, String name, String command, String imgNormal, String imgHover, String txColorStr, String bgColorStr, String bgPressedStr, int badgeCount, String badgeImg, boolean expanded, int tabWidth, int tabHeight) {
        // Null images fall back to a transparent placeholder, so the markup always names an image.
        if (imgNormal == null) {
            imgNormal = "transparent1x1.gif";
        }

        if (imgHover == null) {
            imgHover = "transparent1x1.gif";
        }

        name = TextUtils.escapeSpecialChars(name);
        // The click tag comes from the command, defaults to "sidebar", gets "-min" when collapsed
        // and then has the session id added. Example: a collapsed tab whose command yields no tag
        // starts from "sidebar-min".
        String command_tag = AppletUtils.extractSessionIdFromCommand(command);
        if (command_tag == null) {
            command_tag = "sidebar";
        }

        if (!expanded) {
            command_tag = command_tag + "-min";
        }

        command_tag = AppletUtils.addSessionId(command, command_tag);
        command_tag = TextUtils.escapeSpecialChars(command_tag);
        out.append("°>{tr}<>{imageBoxStart}.noImages.hover.push").append(".bgColorH_").append(bgColorStr).append(".bgColorP_").append(bgPressedStr).append(".mx_6.my_-4.mousey_-4").append(".h_").append(tabHeight).append(".mouseh_").append(tabHeight).append(".click_").append(command_tag);
        // Collapsed tabs are square at tabHeight; expanded ones use tabWidth minus 12, so a
        // tabWidth of 200 gives 188.
        int min_width = tabHeight;
        if (expanded) {
            min_width = tabWidth - 12;
        }

        out.append(".w_").append(min_width).append(".mousew_").append(min_width);
        // image options shared by the normal and the hover image
        String imgSuffix = new StringBuilder().append("#...w_").append(43).append(".h_").append(tabHeight).append(".my_-5").append(".mouseh_").append(tabHeight).append(".mousew_").append(min_width).append(".mousex_-1").append(".mousey_-4").append(".img").toString();
        // In the image names, $COLOR becomes the background colour for the normal image and the
        // text colour for the hover image.
        out.append("<>{tc}<>").append(imgNormal.replace("$COLOR", bgColorStr)).append(imgSuffix).append("|").append(imgHover.replace("$COLOR", txColorStr)).append(imgSuffix).append("<\u00b0");
        // A badge image of "-" suppresses the badge; otherwise one is drawn for a positive count
        // or an explicit image. Only the default image gets a numeric label, capped at 99.
        if (!"-".equals(badgeImg) && (badgeCount > 0 || badgeImg != null)) {
            boolean autoImage = badgeImg == null;
            if (badgeImg == null) {
                badgeImg = "gui3/badge.png";
            }

            out.append("\u00b0>").append(badgeImg).append("#...w_0.h_0.mw_16.mh_16.mx_-26.my_-12");
            if (autoImage) {
                if (badgeCount > 99) {
                    badgeCount = 99;
                }

                out.append(".labelborder_0.labelcolor_W.label_").append(badgeCount);
            }

            out.append(".img<\u00b0");
        }

        out.append("\u00b0>{tc}<\u00b0");
        // vertical spacer for tab heights other than 28
        if (tabHeight > 28) {
            out.append("\u00b0+").append(9500 + (tabHeight - 28) / 2).append("\u00b0");
        } else if (tabHeight < 28) {
            out.append("\u00b0+").append(9000 + (28 - tabHeight) / 2).append("\u00b0");
        }

        // The label text appears only in expanded mode.
        if (expanded) {
            out.append(name);
        }

        out.append("\u00b0>{tc}<\u00b0");
        out.append("\u00b0>{imageboxEnd}<\u00b0");
        out.append("\u00b0>{tc}<\u00b0");
    }

    @Override
    public void handle(MainWindow frame, MessageHandler2 plugin) {
        // On a plugin event for a main window, every valid record is delivered again unless the
        // plugin has the one excluded module name.
        if (frame != null && !"FotoMeet".equals(plugin.getModuleName())) {
            this.deliverToAll(frame);
        }

    }

    /**
     * The set ignores duplicates, and a new filter affects only later routeMessage calls, not
     * buttons already shown.
     */
    public void addFilter(ItemMatcher filter) {
        this.filters.add(filter);
    }

    public void removeFilter(ItemMatcher filter) {
        this.filters.remove(filter);
    }
}
