package stubs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import melderen.persistence.CookieMap2;
import stubs.chat.ChatServerStandIn;
import unnamed.AppContext2;

/** What the tests against the stand-ins share: starting the chat stand-in, logging in, waiting. */
public final class StandInTests {

    private StandInTests() {
    }

    /** The chat stand-in on a free port, serving on a daemon thread. */
    public static ChatServerStandIn startChat() throws Exception {
        ChatServerStandIn server = new ChatServerStandIn(0);
        Thread t = new Thread(server::run);
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** A client of its own, logged in through its login as the login window does. */
    public static AppContext2 login(ChatServerStandIn server, String nick, String channel) throws Exception {
        AppContext2 ctx = new AppContext2("localhost", server.getPort());
        ctx.getContextManager().setPersistence(new CookieMap2()); // the program's store (GroupChatStandalone.initPersistence)
        ctx.submitLogin(nick, "pw", channel, false);
        await(nick + " logged in", ctx::isLoggedIn);
        return ctx;
    }

    /** Logged in as {@link #login} does, once the channel window is open. */
    public static AppContext2 enter(ChatServerStandIn server, String nick, String channel) throws Exception {
        AppContext2 ctx = login(server, nick, channel);
        await(channel + " window of " + nick, () -> ctx.getChatFrame(channel) != null);
        return ctx;
    }

    /** Stops the chat stand-in and closes every window, on the event thread. */
    public static void stop(ChatServerStandIn server) throws Exception {
        server.close();
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Polls until done holds (at most 30 s), lets the event thread catch up, then asserts it. */
    public static void await(String what, BooleanSupplier done) throws Exception {
        long until = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        EventQueue.invokeAndWait(() -> { });
        assertTrue(done.getAsBoolean(), what);
    }

    /** The first value within 5 s that is neither null nor false, else the last one. */
    public static <T> T poll(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(50);
        }
        return value.get();
    }
}
