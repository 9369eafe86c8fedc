/*
 * Keeps one ItemSelectionListener per chat frame and passes quest selection callbacks from
 * ItemStore on to each of them. Frames are added on the join and enter events of the static
 * AppContext2.events source and removed on the close events. A MessageFrame gets a
 * QuestNotificationPanel unless the "quests.inchatnotification" feature is on; every other frame
 * gets a ChatQuestNotifier. The panel stacks fading tiles at the top right of the frame's chat
 * area. The notifier posts a formatted message to the frame's channel. dispose must be called to
 * detach from the static source.
 */
package unnamed;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Creates and manages quest completion notifications.
 */
public class QuestNotificationManager implements PropertyChangeListener, ItemStore.ItemSelectionListener {


    /**
     * Holds one listener per frame. Adding the same frame again replaces its earlier listener, and
     * a close event removes it.
     */
    private final Map<Frame, ItemStore.ItemSelectionListener> handlers = new ConcurrentHashMap<>();
    private final AppContext client;

    private final QuestManager settings;

    /**
     * Registers on the shared AppContext2 event source, so the manager keeps receiving frame events
     * for as long as that source holds it.
     */
    public QuestNotificationManager(AppContext client, QuestManager settings) {
        this.client = client;
        this.settings = settings;

        PropertyChangeSupport events = AppContext2.events;
        events.addPropertyChangeListener("JOIN_GROUP", this);
        events.addPropertyChangeListener("ENTER_GROUP", this);
        events.addPropertyChangeListener("CLOSE_GROUP_FRAME", this);
        events.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);

    }

    /**
     * Stops listening for frame events and drops every frame's listener.
     */
    public void dispose() {
        PropertyChangeSupport events = AppContext2.events;
        events.removePropertyChangeListener("JOIN_GROUP", this);
        events.removePropertyChangeListener("ENTER_GROUP", this);
        events.removePropertyChangeListener("CLOSE_GROUP_FRAME", this);
        events.removePropertyChangeListener("CLOSE_ALL_WINDOWS", this);
        handlers.clear();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Join and enter events carry the frame as the new value. Close events carry it as the old
        // value, and the instanceof check skips any close event whose payload is not a ChatFrame.
        if ("JOIN_GROUP".equals(evt.getPropertyName()) || "ENTER_GROUP".equals(evt.getPropertyName())) {
            addHandler((ChatFrame) evt.getNewValue());
        } else if (("CLOSE_GROUP_FRAME".equals(evt.getPropertyName()) || "CLOSE_ALL_WINDOWS".equals(evt.getPropertyName())) && evt.getOldValue() instanceof ChatFrame) {
            removeHandler((ChatFrame) evt.getOldValue());
        }
    }

    private void removeHandler(ChatFrame Level) {
        handlers.remove(Level);
    }

    public void addHandler(ChatFrame handler) {
        try {
            ClientConfig config = client.getInput();
            // A null config counts as the feature being off, so a message frame then gets the
            // popup panel.
            boolean showChatPopups = config != null && config.hasFeature("quests.inchatnotification");

            // Message frames get the popup panel unless in-chat notifications are enabled
            if (handler instanceof MessageFrame && !showChatPopups) {
                handlers.put(handler, new QuestNotificationPanel((MessageFrame) handler));
            } else {
                handlers.put(handler, new ChatQuestNotifier(handler));
            }
        } catch (Exception e) {
            System.err.println("Error in QGFO.rGF(GF): " + handler.getName());
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(int id, Quest data) {
        // Iterates over a copy, so a frame added or removed while listeners run does not change
        // the collection being walked.
        for (ItemStore.ItemSelectionListener listener : new HashSet<>(handlers.values())) {
            listener.onItemSelected(id, data);
        }
    }

    @Override
    public void onSelectionCleared() {
        for (ItemStore.ItemSelectionListener l : new HashSet<>(this.handlers.values())) {
            l.onSelectionCleared();
        }
    }

    public static AppContext getClient(QuestNotificationManager manager) {
        return manager.client;
    }

    /**
     * Shows completions as tiles in a vertical NodeEvents layout placed over the frame's chat
     * area. Each tile fades in, fades itself out after a delay, and all tiles fade out when one is
     * clicked or the selection clears.
     */
    public class QuestNotificationPanel implements ItemStore.ItemSelectionListener {
        private final SpriteCanvas panel;
        private final NodeEvents layout;

        private final MessageFrame quest;

        private final ThrottledTask refresher;

        public QuestNotificationPanel(MessageFrame quest) {
            this.quest = quest;
            this.refresher = new ThrottledTask(() -> positionPanel());

            layout = new NodeEvents("questnotify");
            layout.setOrientation(Orientation.Vertical);

            // Animate over 200 ms only when the property already has a non-zero value.
            layout.setAnimator((properties, prop, value) -> {
                // The first value set for a property, while it is null or 0, applies at once. A
                // later change, for example from 72 to 144, animates over 200 ms.
                Double val = properties.getProperty(prop);
                return val == null || val == 0 ? new AnimationKeyframe(prop, value) : new AnimationKeyframe(prop, value, 200L);
            });

            panel = quest.getGroupFrame();
            // The constructor throws if the frame has no chatArea sprite. positionPanel checks for
            // null again because it also runs later from resize events.
            Sprite chatArea = Checks.notNull(panel.getSprite("chatArea"), "chatArea is null");
            chatArea.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    refresher.schedule();
                }
            });
            positionPanel();
        }

        // Places the 265x500 notification area at the top right of the chat area.
        private void positionPanel() {
            Sprite chatArea = panel.getSprite("chatArea");
            if (chatArea != null) {
                // Example: a chatArea at x=100, y=20, width 600 gives top 23, right 435 and left
                // 431. The 265-wide rectangle then ends at 696, which is 4 px inside the chat
                // area's right edge at 700.
                int top = chatArea.getOffsetY() + 3;
                int right = chatArea.getOffsetX() + chatArea.getWidgetWidth() - 265;

                int left = right - 4;

                if (this.layout.containsRect(left, top, 265, 500))
                    this.layout.relayout();
            }
        }

        @Override
        public void onItemSelected(int item, Quest questTyped) {
            showCompletion(item, questTyped);
        }


        private void showCompletion(int item, Quest questTyped) {
            QuestTile t = new QuestTile(null);
            t.sizer = new SpriteAnimator(t);
            t.setName("questCompletedInner");
            QuestDialog.fillTile(t, questTyped);
            t.setFontSize(12);
            t.setTextColor(new Color(139, 158, 44));
            t.setAlpha(0F);
            t.setBody("Quest erledigt!");

            t.setDepth(90000);
            // The zero-based item index read back by NotifyClickListener to build the show
            // command.
            t.setUserData(item);
            t.setInset(4);
            t.setIconSize(62);
            t.setBottomInset(4);
            t.setFillColor(Color.WHITE);
            long delay;
            // A tile titled "Komm chatten!" stays 60000 ms; every other tile stays 15000 ms before
            // animateItem fades it out.
            if ("Komm chatten!".equals(questTyped.getTitle())) {
                delay = TimeUnit.MINUTES.toMillis(1);
            } else {
                delay = TimeUnit.SECONDS.toMillis(15);
            }

            Runnable remover = new Runnable() {
                @Override
                public void run() {
                    animateItem(t);
                }
            };


            AppletUtils.scheduleDelayed(delay, remover);


            t.setEventListener(new NotifyClickListener(this));


            layout.insert(t, 72);
            layout.relayout();

            // Start transparent, then fade in after a delay that grows with the number of shown notifications.
            t.sizer.addAnimation(new AnimationKeyframe(Effect.EffectType.Opacity, 0.0));

            // The child count is taken after the insert. With three tiles shown, the new one waits
            // 3000 ms, then fades from opacity 0 to 255 over 1000 ms.
            DelayedTrigger start = new DelayedTrigger(layout.getChildren().size() * 1000);
            t.sizer.addAnimation(start.withKeyframe(new AnimationKeyframe(Effect.EffectType.Opacity, 0.0, 255.0, 1000L)));


            panel.addChild(t);
            panel.repaint();
        }

        public void refreshAll() {
            for (Object sprite : layout.getChildren()) {
                animateItem((QuestTile) sprite);
            }
        }

        public void animateItem(final QuestTile newItem) {
            // No fade is queued for a tile that has no parent.
            if (newItem.getParent() == null) {
                return;
            }

            // Sets the tile fully opaque, fades it to 0 over 500 ms, and only then removes it from
            // the layout and relays out, so the tile does not vanish before its fade finishes.
            LinkChain sequence = new LinkChain();
            sequence.appendLink(new AnimationKeyframe(Effect.EffectType.Opacity, 255.0));
            sequence.appendLink(new AnimationKeyframe(Effect.EffectType.Opacity, 0.0, 500L));
            sequence.appendLink(new OnceAction() {
                @Override
                public void execute() {
                    layout.remove(newItem);
                    layout.relayout();
                }
            });
            sequence.appendLink(new FinishAction());
            newItem.sizer.addAll(sequence.toArray());
            panel.repaint();
        }

        @Override
        public void onSelectionCleared() {
            refreshAll();
        }

        /**
         * The frame the click command is sent to.
         */
        MessageFrame getQuest() {
            return quest;
        }

        QuestNotificationManager getManager() {
            return QuestNotificationManager.this;
        }

    }


    /**
     * Reports a completion as a chat message in the frame's channel instead of a popup tile.
     */
    public class ChatQuestNotifier implements ItemStore.ItemSelectionListener {

        private final ChatFrame quest;

        public ChatQuestNotifier(ChatFrame quest) {
            this.quest = quest;
        }

        @Override
        public void onItemSelected(int item, Quest questTyped) {
            // Archived quests produce no message and are not marked as shown.
            if (questTyped.isArchived())
                return;


            //Notify
            settings.requestMarkShown(item);

            ItemStore quests = settings.getQuests();
            String info;

            // Unlike showCompletion, this title check ignores case.
            if ("Komm chatten!".equalsIgnoreCase(questTyped.getTitle())) {

                info = "Herzlichen Glückwunsch! Du hast soeben erfolgreich deine erste _°BB>Quest erledigt|/quest show " + (item + 1) + "<°°°_. Hol dir jetzt deine Belohnung ab:#";

            } else {
                short fromInfo = quests.getTopEntry().getKind();
                TreeMap<Short, SuggestionItem> entries = quests.getPageEntries();
                // getPageEntries must not be empty, since lastKey throws on an empty TreeMap. With
                // keys 1 to 5, a kind of 4 or more gets the plain text. A kind of 3 gets the
                // next-level text for key 4.
                if (fromInfo >= entries.lastKey() - 1) {
                    info = "Herzlichen Glückwunsch! Du hast soeben erfolgreich eine _°BB>Quest erledigt|/quest show " + (item + 1) + "<°°°_. Hol dir jetzt deine Belohnung ab:#";

                } else {
                    // Not null here, because fromInfo is below lastKey minus 1, so a higher key
                    // exists.
                    Short toKey = entries.higherKey(fromInfo);
                    SuggestionItem toInfo = entries.get(toKey);
                    // Example: a top entry id of 500 and a scroll position of 320 report 180
                    // points still needed.
                    int needed = (quests.getTopEntry().getId() - quests.getScrollPosition());

                    info = "Herzlichen Glückwunsch! Du hast soeben erfolgreich eine _°BB>Quest erledigt|/quest show " + (item + 1) + "<°°°_. Dir fehlen noch " + needed + " Punkte zum Erreichen von Stufe " + toInfo.getKind() + ". Hol dir jetzt deine Belohnung ab:#";
                }
            }

            //Send Message
            info += "°>quests/james_channel-ani.gif<°#°+9072>quests/james_channel-bg.png<°#°+9067+0075>{sprite}type:quest|quest:" + item + "<°";

            // The extra clickable arrow is added only when the scroll position is 0 and the top
            // entry's kind is 1.
            if (quests.getScrollPosition() == 0 && quests.getTopEntry().getKind() == 1) {
                info += "°>quests/klicken_arrow.png<>--<>|/quest show " + (item + 1) + "<°";
            }

            // The anonymous Runnable below needs a final copy of the message built above.
            final String finalInfo = info;


            // Posted after 500 ms to the channel named by the frame; the client must be a
            // AppContext2.
            AppletUtils.scheduleDelayed(500, new Runnable() {
                @Override
                public void run() {
                    client.getImageLoader().postToChannel(quest.getName(), finalInfo);

                }
            });
        }

        @Override
        public void onSelectionCleared() {
        }

    }
}
