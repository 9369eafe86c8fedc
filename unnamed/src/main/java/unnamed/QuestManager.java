/*
 * Runs the client side of a quest system that the "questsystem" feature of the client config
 * switches on and off. onMessage watches config messages and calls activate or deactivate, which
 * add or remove two sidebar buttons, a notification board and command listeners. It routes quest
 * messages to handlers that post tasks on taskQueue. Those tasks (QuestStateTask, QuestUpdateTask,
 * QuestLevelsTask and an inline log task) fill the shared ItemStore questList. promptUser opens
 * and drives a QuestDialog that is built lazily from that store, and the request methods build
 * QUEST_* nodes for user actions.
 */
package unnamed;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuestManager implements MessageListener, FramePrompt
{
    /**
     * The message kinds the constructor registers with the renderer, so onMessage receives these
     * commands and state tokens.
     */
    private static Object[] messageTypes;
    // maps command names to the external counter names reported to the server
    private static Map<String, String> commandMethods;
    static 
    {
        // Any GameException5 raised while building these tables is swallowed.
        try
        {
            messageTypes = new Object[]{"CONFIGURATION", "QUEST_SLOT", "QUEST_STATE", "QUEST_LEVELS", "QUEST_LOG",
                                        StateToken.STATE_TWO, StateToken.STATE_FIVE, StateToken.STATE_ONE};

            commandMethods = new HashMap<String, String>();
            commandMethods.put("io", "usedIOCmd");
            commandMethods.put("scrollspeed", "setScrollSpeed");
            commandMethods.put("beep", "setBeep");
            commandMethods.put("usedTabCompletion", "usedTabCompletion");
        }
        catch(GameException5 ex)
        {
        }
    }

    private final AppContext game;
    private ItemStore questList = new ItemStore();
    /**
     * Built lazily by getQuestWindow and rebuilt whenever it is null or no longer displayable.
     */
    private QuestDialog questWindow = null;
    /**
     * True between a completed activate() and the next deactivate(); checkCounter sends counts
     * only while it is set.
     */
    private boolean enabled = false;
    /**
     * Locale captured on activation; a later config message with a different locale makes
     * onMessage deactivate and then activate again.
     */
    private String activeProfile = null;
    private final CommandListener listener = new CommandListener();
    /**
     * Sidebar entries with ids 27 and 65, present only while the quest system is active;
     * updateButtons writes the unread count into them.
     */
    private ItemRecord oldButton,
                       button;
    private QuestNotificationManager questBoard;
    /**
     * Shared with each QuestDialog; the message handlers post their work here, and it is cleared
     * when the window is reset or rebuilt.
     */
    private final EventQueue2 taskQueue = new EventQueue2();

    public QuestManager(AppContext game)
    {
        this.game = game;
        // Registration happens before any activation, so later config messages can turn the quest
        // system on.
        game.getRenderer().register(messageTypes, this);
    }

    @Override
    public boolean onMessage(Payload message)
    {
        try
        {
            ClientConfig config = game.getInput();

            if(message instanceof ConfigNode)
            {
                ConfigNode msg = (ConfigNode) message;

                // CONFIGURATION needs no action here; it falls through to the dispatch below,
                // reaches its default branch and returns false.
                if(msg.getCommand().equals("CONFIGURATION"))
                {
                }
            }
            else if(message instanceof PackedKey && config != null)
            {
                // A PackedKey message brings the activation state in line with the config: on when
                // the feature appears, off when it disappears, and a restart when the locale has
                // changed. For example, activeProfile "en" with locale "de" gives deactivate and
                // then activate.
                if(!enabled && config.hasFeature("questsystem"))
                {
                    activate();
                }
                else if(enabled && !config.hasFeature("questsystem"))
                {
                    deactivate();
                }
                else if(enabled && activeProfile != null && !activeProfile.equals(game.getLocale()))
                {
                    deactivate();
                    activate();
                }
            }

            // Apart from the activation handling above, nothing is processed while the feature is
            // absent, and the message is reported as not handled.
            if(config == null || !config.hasFeature("questsystem"))
            {
                return false;
            }

            if(message instanceof ConfigNode)
            {
                ConfigNode msg = (ConfigNode) message;

                // Each handler only posts a task; the four quest commands return true, and any
                // other ConfigNode returns false.
                if(msg.getCommand().equals("QUEST_SLOT"))
                {
                    onQuestSlot(msg);
                }
                else if(msg.getCommand().equals("QUEST_STATE"))
                {
                    onQuestState(msg);
                }
                else if(msg.getCommand().equals("QUEST_LEVELS"))
                {
                    onQuestLevels(msg);
                }
                else if(msg.getCommand().equals("QUEST_LOG"))
                {
                    onQuestLog(msg);
                }
                else
                {
                    return false;
                }

                return true;
            }
            else if(message instanceof Payload && questWindow != null)
            {
                // State tokens reach the window only when one exists, and the method still returns
                // false for them.
                if(StateToken.STATE_FIVE.equals(message.getBody()))
                {
                    questWindow.resetView();
                }
                else if(StateToken.STATE_TWO.equals(message.getBody()))
                {
                    questWindow.refresh();
                }
            }

            return false;
        }
        catch(GameException5 ex)
        {
            // Any GameException5 during handling makes the message count as not handled.
            return false;
        }
    }

    private final void deactivate()
    {
        // Undoes activate in roughly reverse order: removes the buttons and board, unhooks the
        // listeners, drops the quest data, disposes the window, then clears the flags.
        updateSidebar(game, false);

        if(questBoard != null)
        {
            questBoard.dispose();
            questBoard = null;
        }

        game.removeListener("quests", this);
        game.removeListener("quest", this);

        // Unregisters the shared CommandListener from every command name in commandMethods,
        // matching the loop in activate.
        for(Iterator it = commandMethods.keySet().iterator(); it.hasNext(); this.game.removeListener((String) it.next(), listener)) { }

        // A fresh store discards all quests, levels and categories, so a later activation starts
        // empty until new data arrives.
        questList = new ItemStore();

        if(questWindow != null)
        {
            // The reference stays set; getQuestWindow rebuilds the window once it is no longer
            // displayable.
            questWindow.dispose();
        }

        enabled = false;
        activeProfile = null;
    }

    private final void activate()
    {
        try
        {
            updateSidebar(game, true);
            // The board must exist before the store is created, because the new store reports
            // selections to it.
            questBoard = new QuestNotificationManager(game, this);

            // Hooks the board into every channel the image loader currently reports.
            for(Enumeration<ChatFrame> enumeration = game.getImageLoader().getChannels();
                enumeration.hasMoreElements(); questBoard.addHandler(enumeration.nextElement())){ }

            (questList = new ItemStore()).setSelectionListener(questBoard);
            game.addListener("quests", this);
            game.addListener("quest", this);

            for(Iterator it = commandMethods.keySet().iterator(); it.hasNext();)
            {
                String key = (String) it.next();
                game.addListener(key, listener);
            }

            // Set only after every registration above succeeds; a GameException5 jumps to the
            // catch and leaves enabled false.
            enabled = true;

            // Disposing any existing window forces the next getQuestWindow call to build one from
            // the new store.
            if(questWindow != null)
            {
                questWindow.dispose();
            }

            // Remembered so that onMessage can detect a locale change.
            activeProfile = game.getLocale();
        }
        catch(GameException5 ex) { }
    }

    private final void updateSidebar(AppContext game, boolean set)
    {
        // Fixed channel ids; removal later goes by these ids, so they must match the records added
        // below.
        byte OLD_BUTTON_ID = 27;
        byte BUTTON_ID = 65;

        if(set)
        {
            oldButton = new ItemRecord(OLD_BUTTON_ID, "Quests Old", "/quest sid~channelButton", null, null, 10, 10, EnumSet.of(ChannelType.NORMAL_CHANNEL));
            oldButton.setTag("Quests");
            button = new ItemRecord(BUTTON_ID, "Quests", "/quest sid~sidebar", "pics/gui2/icon_quests...recolor_$COLOR.png", "pics/gui2/icon_quests...recolor_$COLOR.png", 28, 28, EnumSet.of(ChannelType.NEW_GUI_NAVIGATION));
            game.getSelection().addChannel(oldButton);
            game.getSelection().addChannel(button);
            // Sets the initial unread count on the new buttons.
            updateButtons();
        }
        else
        {
            // The null checks let deactivate run even when activation never added the buttons.
            if(oldButton != null)
            {
                game.getSelection().removeChannel(OLD_BUTTON_ID);
                oldButton = null;
            }

            if(button != null)
            {
                game.getSelection().removeChannel(BUTTON_ID);
                button = null;
            }
        }
    }

    @Override
    public boolean promptUser(String owner, String command, String target, Frame frame, String source)
    {
        ClientConfig config = game.getInput();

        if(config == null || !config.hasFeature("questsystem"))
        {
            return false;
        }
        // Any command other than an empty string or one starting with "overview" or "show" is an
        // action; the else branch opens the window instead.
        if(!command.startsWith("overview") && !command.isEmpty() && !command.startsWith("show"))
        {
            if(command.startsWith("levels"))
            {
                if(questWindow != null)
                {
                    questWindow.showLevels();
                }
                // "levels" counts as handled even without a window, and it does not create one.
                return true;
            }
            if(command.startsWith("notify"))
            {
                // The suffix after "notify" and one separator character is parsed as the quest id.
                // For example, "notify 7" gives 7, and the board gets 7 plus the stored quest
                // under Short key 7, or null if there is none.
                questBoard.onItemSelected(Integer.parseInt(command.substring("notify".length() + 1)), getQuests().getItems().get(Short.valueOf((short) Integer.parseInt(command.substring("notify".length() + 1)))));
            }
            else if(command.startsWith("complete"))
            {
                // Same suffix rule: "complete 12" requests completion of id 12, and the abort
                // branch works the same way.
                requestComplete(Integer.parseInt(command.substring("complete".length() + 1)));
            }
            else if(command.startsWith("lvlup"))
            {
                // Unlike the other action branches, this one creates the window if it is missing.
                getQuestWindow().showLevelUp(getQuests().getTopEntry());
            }
            else if(command.startsWith("reset"))
            {
                // Drops pending tasks and the window, then returns false so the command is
                // reported as not handled.
                taskQueue.clear();
                if(questWindow != null)
                {
                    questWindow.dispose();
                }
                questWindow = null;
                return false;
            }
            else if(command.startsWith("clear events"))
            {
                taskQueue.clear();
            }
            else if(command.startsWith("abort"))
            {
                requestAbort(Integer.parseInt(command.substring("abort".length() + 1)));
            }
            else if(command.startsWith("reward"))
            {
                if(questWindow != null)
                {
                    questWindow.showReward(questList.getTopEntry());
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Must be read before getQuestWindow, which replaces a missing or undisplayable window
            // with a new one; the overview page is chosen only when such a new window is built.
            boolean allowOverview = questWindow == null || !questWindow.isDisplayable();
            QuestDialog window = getQuestWindow();
            window.refresh();
            if(command.startsWith("show"))
            {
                // For example, "show 2" opens tab 2.
                window.showTab(Integer.parseInt(command.substring("show".length() + 1)));
            }
            else if(allowOverview)
            {
                // The check repeats for each stored entry, and an entry sets the page to its key
                // plus one only while getCurrentPage() is null. For example, a first key of 3
                // gives page 4.
                for(Iterator it = questList.getItems().entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    if(window.getCurrentPage() == null)
                    {
                        window.setPage((short)(((Short) entry.getKey()).shortValue() + 1), false);
                    }
                }

            }
            AppContext2.registerWindow(window);
            AppletUtils.requestFocusOnce(window);
            AppletUtils.showFrame(window);
            // Counts both the total opens and the opens per source, given by source.
            StatsRegistry.record("quests.opened", "1");
            StatsRegistry.record((new StringBuilder()).append("quests.opened.").append(source).toString(), "1");
            // The same two counts are also written to the game's "Quests" values. For example,
            // source "sidebar" writes 1 under both "opened" and "opened.sidebar".
            game.putValue("Quests", "opened", 1);
            game.putValue("Quests", (new StringBuilder()).append("opened.").append(source).toString(), 1);
        }
        // Every path that opens the window, and every action except "reset" and unknown commands,
        // returns true.
        return true;
    }

    /**
     * Synchronized so that two callers cannot build two windows at once. Pending tasks are cleared
     * before a new window is made, so only the current store contents, copied in below, seed it.
     */
    private final synchronized QuestDialog getQuestWindow()
    {
        if(questWindow == null || !questWindow.isDisplayable())
        {
            taskQueue.clear();
            questWindow = new QuestDialog(game, this, taskQueue);
            // Minimum client size is 845 by 570.
            AppletUtils.setMinClientSize(questWindow, 845, 570);
            questWindow.pack();
            // Points the store's change listener at the new window.
            questList.setChangeListener(questWindow.getChangeListener());
            questWindow.setPosition(questList.getScrollPosition(), 0);
            SuggestionItem entry = questList.getTopEntry();
            if(entry != null)
            {
                questWindow.selectEntry(entry);
            }
            // Copies every stored quest into the window under its short id.
            for(Iterator it = questList.getItems().entrySet().iterator(); it.hasNext();)
            {
                Map.Entry rawEntry = (Map.Entry) it.next();
                questWindow.putQuest(((Short) rawEntry.getKey()).shortValue(), (Quest) rawEntry.getValue());
            }

        }
        return questWindow;
    }

    private final void onQuestLevels(ConfigNode msg)
    {
        try
        {
            // Signal 10 is passed to the task as is; like the other handlers, this one defers the
            // work to taskQueue instead of changing the store during dispatch.
            taskQueue.post(new QuestLevelsTask(this, 10, msg));
        }
        catch(GameException5 ex) { }
    }

    private final void onQuestLog(ConfigNode msg)
    {
        try
        {
            // QUEST_LOG replaces the visible list with one quest per QUEST_QUEST child, each built
            // with type 100, seen and completed set, and aborted and shown clear.
            taskQueue.post(new SingleShotTask(TutorialScript.Region.QLog.ordinal())
            {
                @Override
                public void run()
                {
                    java.util.Iterator it = msg.getList("QUEST_QUEST").iterator();
                    List list = new ArrayList();
                    while(it.hasNext())
                    {
                        ConfigNode msgQuest = (ConfigNode) it.next();
                        list.add(createQuestFor(QuestManager.this, (byte) 100, true, true, false, false, msgQuest));
                    }

                    questsOf(QuestManager.this).setVisibleItems(list);
                }
            });
        }
        catch(GameException5 ex) { }
    }

    private final void onQuestState(ConfigNode msg)
    {
        try
        {
            // QUEST_STATE goes to QuestUpdateTask, while QUEST_SLOT below goes to QuestStateTask.
            taskQueue.post(new QuestUpdateTask(this, TutorialScript.Region.Bottom.ordinal(), msg));
        }
        catch(GameException5 ex) { }
    }

    public void checkCounter(String target)
    {
        try
        {
            // Sends a count only while enabled and only for names in the store's categories, which
            // QuestUpdateTask fills from EXT_TARGET. For example, "setBeep" goes out only if that
            // list contained it.
            if(enabled && questList.getCategories().contains(target))
            {
                requestCountExternal(target);
            }
        }
        catch(GameException5 ex) { }
    }

    /**
     * Returns null instead of throwing when reading a field raises GameException5.
     */
    private final SuggestionItem createLevel(ConfigNode msg)
    {
        try
        {
            return new SuggestionItem(msg.getShort("LEVEL"), msg.getInt("EXP"), msg.getString("TITLE"), msg.getString("DESC"), msg.getString("type"));
        }
        catch(GameException5 ex)
        {
            return null;
        }
    }

    private final void onQuestSlot(ConfigNode msg)
    {
        try
        {
            taskQueue.post(new QuestStateTask(this, TutorialScript.Region.Bottom.ordinal(), msg));
        }
        catch(GameException5 ex) { }
    }

    public void updateButtons()
    {
        // Counts quests that are present and not seen. For example, 3 unseen quests label the old
        // button "Quests (3)", and 0 gives plain "Quests".
        int unread = 0;

        for(Iterator iterator = getQuests().getItems().values().iterator(); iterator.hasNext();)
        {
            Quest q = (Quest) iterator.next();
            if(q != null && !q.isSeen())
            {
                unread ++;
            }
        }

        if(oldButton != null)
        {
            oldButton.setTag(unread <= 0 ? "Quests" : (new StringBuilder()).append("Quests (").append(unread).append(")").toString());
        }

        if(button != null)
        {
            button.setExtra(unread);
            // Adds the button to the selection again after changing its count.
            game.getSelection().addChannel(button);
        }
    }

    /**
     * Field values come from msg and the flags from the caller; a GameException5 yields null,
     * which callers pass on unchanged.
     */
    private final Quest createQuest(byte type, boolean seen, boolean completed, boolean aborted, boolean shown, ConfigNode msg)
    {
        try
        {
            return new Quest(msg.getString("TITLE"), type, seen, completed, aborted, shown, msg.getString("SUMMARY"), msg.getString("DESC"), msg.getString("STEPS"), msg.getInt("EXP"), msg.getBoolean("ABORTABLE"), msg.getString("ICON"));
        }
        catch(GameException5 ex)
        {
            return null;
        }
    }

    public void requestLog()
    {
        // Each request method builds a node from the cursor, fills in the quest id or counter
        // name, and hands it to game.isItemSelected, ignoring the result.
        game.isItemSelected(game.getCursor().createNode("QUEST_GET_LOG"));
    }

    public void requestAbort(int id)
    {
        ConfigNode msg = game.getCursor().createNode("QUEST_DO_ABORT");
        msg.setInt("SHORT_ID", id);
        game.isItemSelected(msg);
    }

    public void requestComplete(int id)
    {
        ConfigNode msg = game.getCursor().createNode("QUEST_DO_COMPLETE");
        msg.setInt("SHORT_ID", id);
        game.isItemSelected(msg);
    }

    public void requestAcknowledge(int id)
    {
        ConfigNode msg = game.getCursor().createNode("QUEST_DO_ACKNOWLEDGE");
        msg.setInt("SHORT_ID", id);
        game.isItemSelected(msg);
    }

    public void requestMarkShown(int id)
    {
        ConfigNode msg = game.getCursor().createNode("QUEST_DO_MARK_SHOWN");
        msg.setInt("SHORT_ID", id);
        game.isItemSelected(msg);
    }

    public void requestCountExternal(String externalId)
    {
        ConfigNode msg = game.getCursor().createNode("QUEST_DO_COUNTEXTERNAL");
        msg.setString("NAME", externalId);
        game.isItemSelected(msg);
    }

    public ItemStore getQuests()
    {
        return questList;
    }

    public QuestNotificationManager getBoard()
    {
        return questBoard;
    }

    /**
     * These static bridges let the task classes reach private members; each one turns a
     * GameException5 into null.
     */
    public static SuggestionItem toLevel(QuestManager manager, ConfigNode msg)
    {
        try
        {
            return manager.createLevel(msg);
        }
        catch(GameException5 ex)
        {
            return null;
        }
    }

    public static ItemStore questsOf(QuestManager manager)
    {
        return manager.questList;
    }

    public static Quest createQuestFor(QuestManager manager, byte i, boolean flag1, boolean flag2, boolean flag3, boolean flag4, ConfigNode msg)
    {
        try
        {
            return manager.createQuest(i, flag1, flag2, flag3, flag4, msg);
        }
        catch(GameException5 ex)
        {
            return null;
        }
    }

    public static Map getCommandMap()
    {
        return commandMethods;
    }

    /**
     * Registered under each commandMethods key while the system is active. It maps the command
     * owner to its counter name and passes that to checkCounter; for example, owner "beep" gives
     * "setBeep".
     */
    public class CommandListener
        implements FramePrompt
    {

        @Override
        public boolean promptUser(String owner, String command, String target, Frame frame, String source)
        {
            String command1 = (String) QuestManager.getCommandMap().get(owner);
            if(command1 != null)
            {
                checkCounter(command1);
            }
            // Always returns false, whether or not a counter was checked.
            return false;
        }

        public CommandListener()
        {
        }
    }

}
