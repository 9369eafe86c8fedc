/*
 * Checks three client features using interfaces built with java.lang.reflect.Proxy, whose answers
 * come from a lambda keyed by method name. The three features are: quest slots sent as messages
 * end up in the quest list, a tutorial overlay holds back a queued task until it is finished, and
 * tutorial flags decide which actions pass. waitFor polls because the tests observe results that
 * appear after the triggering call has returned. slot builds each message node from a protocol
 * template parsed once per test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import evnotix.tutorial.EvnoTixTutorial;

class GamesTwoQuestTest {

    /**
     * Every call on the proxy is passed to answer with the method name and arguments, including
     * Object methods such as hashCode. A null answer is returned unchanged for reference types.
     * For a primitive return type it becomes Boolean.FALSE for boolean and Integer 0 otherwise,
     * since a proxy cannot return null there.
     */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            Object r = answer.apply(m.getName(), a);
            if (r != null || !m.getReturnType().isPrimitive()) {
                return r;
            }
            return m.getReturnType() == boolean.class ? Boolean.FALSE : 0;
        });
    }

    /**
     * Polls up to 150 times, 20 ms apart, so it gives up after about three seconds. The final
     * assertTrue checks once more, so a condition that never held fails the test instead of
     * letting it pass.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds one QUEST_SLOT node with a nested QUEST_QUEST child; only the id, completion and seen
     * flag vary. The short and byte casts fix the value type stored under each key.
     */
    static ConfigNode slot(ConfigNode protocol, int id, int completion, boolean seen) {
        ConfigNode slot = protocol.createNode("QUEST_SLOT");
        slot.put("SHORT_ID", (short) id);
        slot.put("ABORT_PRICE", (short) 5);
        slot.put("COMPLETION", (byte) completion);
        slot.put("SEEN", seen);
        slot.put("COMPLETED", false);
        slot.put("ABORTED", false);
        slot.put("SHOWN", false);
        ConfigNode quest = protocol.createNode("QUEST_QUEST");
        quest.put("TITLE", "Komm chatten!");
        quest.put("SUMMARY", "Schreibe etwas.");
        quest.put("DESC", "Schreibe in einem Channel.");
        quest.put("STEPS", "1");
        quest.put("EXP", 10);
        quest.put("ABORTABLE", true);
        quest.put("ICON", "chat");
        slot.add("QUEST_QUEST", quest);
        return slot;
    }

    @Test
    void questStateSentByTheServerReachesTheQuestList() throws Exception {
        WeakListenerRegistry registry = new WeakListenerRegistry();
        ClientConfig config = new ClientConfig(proxy(AppContext.class, (m, a) -> m.equals("getRenderer") ? registry : null));
        config.getFeatures().add("questsystem");
        // Both contexts answer getRenderer with the same registry; this one also answers getInput
        // with the config that has questsystem enabled, and every other call gets null or zero.
        AppContext game = proxy(AppContext.class, (m, a) -> m.equals("getRenderer") ? registry : m.equals("getInput") ? config : null);
        QuestManager quests = new QuestManager(game);
        ConfigNode protocol = ConfigNode.parse("1;20;QUEST_SLOT;;;:;");

        assertTrue(registry.onMessage(slot(protocol, 3, 40, false)));
        waitFor(() -> quests.getQuests().getItems().get((short) 3) != null);
        assertEquals(40, quests.getQuests().getItems().get((short) 3).getCompleteness());

        // The same id 3 arrives again, so the existing entry is updated to 100 and marked seen
        // rather than a second entry being added.
        registry.onMessage(slot(protocol, 3, 100, true));
        waitFor(() -> quests.getQuests().getItems().get((short) 3).getCompleteness() == 100);
        assertTrue(quests.getQuests().getItems().get((short) 3).isSeen());
        assertEquals(5, quests.getQuests().getRevision());
    }

    @Test
    void questStepsOfTheCurrentRegionWaitUntilAnOverlayIsClosed() throws Exception {
        EventQueue2 queue = new EventQueue2();
        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        // Records the name of each listener method the script calls. The list is synchronized so
        // the appends and the polling reads may come from different threads.
        TutorialListener window = proxy(TutorialListener.class, (m, a) -> {
            shown.add(m);
            return null;
        });
        TutorialScript script = new TutorialScript(queue, window);
        script.addUnit(new SuggestionItem((short) 2, 100, "Stufe 2", "", "level"));
        waitFor(() -> shown.contains("addUnit"));

        boolean[] bottomRan = new boolean[1];
        // Tagged with the Bottom region's ordinal. Because addUnit has shown an overlay, the test
        // expects this task to stay queued for 400 ms and run only after finish.
        queue.post(new SingleShotTask(TutorialScript.Region.Bottom.ordinal()) {
            @Override
            public void run() {
                bottomRan[0] = true;
            }
        });
        Thread.sleep(400);
        assertFalse(bottomRan[0], "a quest update waits while the overlay is shown");

        script.finish();
        waitFor(() -> bottomRan[0]);
        // finish must also have reached the listener, not only released the queued task.
        assertTrue(shown.indexOf("finish") >= 0);
    }

    /** A tutorial that only checks actions. */
    public static class Checker extends EvnoTixTutorial {
        /**
         * Running the tutorial does nothing, so only the base class's flag handling is exercised.
         */
        @Override
        public void run() {
        }

        /**
         * Action events are ignored for the same reason.
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
        }
    }

    @Test
    void tutorialFlagsDecideWhichActionsAreAllowed() {
        Checker tutorial = new Checker();
        // Attached with a listener proxy that answers every call with null or zero, and a 100 by
        // 100 canvas built with a null first argument.
        tutorial.attach(proxy(ToolPanelListener.class, (m, a) -> null), new SpriteCanvas(null, 100, 100), null);
        assertTrue(tutorial.isAllowed("Anything"), "no flag matches: allowed");

        // With the local default false, any action that no flag matches is refused.
        tutorial.setLocalDefaultFlag(false);
        // Patterns are regular expressions: \d* makes both Mission Click:1 and Mission Click:7
        // match here. For 7 the flag set on the next line also matches, and being later it wins.
        tutorial.setFlag("Mission Click:\\d*", true, false);
        tutorial.setFlag("Mission Click:7", false, false);
        assertTrue(tutorial.isAllowed("Mission Click:1"));
        assertFalse(tutorial.isAllowed("Mission Click:7"), "the last matching permanent flag decides");
        assertFalse(tutorial.isAllowed("BuyUnit:2"), "the default forbids the rest");

        // The third argument true makes this flag one-shot, so it is consumed by the first check
        // that uses it.
        tutorial.setFlag("BuyUnit:2", true, true);
        assertTrue(tutorial.isAllowed("BuyUnit:2"), "a one-shot flag allows once");
        assertFalse(tutorial.isAllowed("BuyUnit:2"), "and is used up");
    }
}
