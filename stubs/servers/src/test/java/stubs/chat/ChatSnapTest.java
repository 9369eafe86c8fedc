package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import stubs.StandInTests;
import unnamed.AppContext2;
import unnamed.PrivateChatFrame;
import unnamed.SnapFrame;
import unnamed.SnapStatus;
import unnamed.TextLabel2;

/**
 * Against the chat stand-in: the Snap button of anna's private chat with ben posts a picture; in
 * ben's channel window it is a snap asking him, his "ok" lets him see it and "show" opens its window.
 */
class ChatSnapTest {
    @Test
    void snapButtonPostsASnapThatTheOtherAllowsAndOpens() throws Exception {
        ChatServerStandIn server = StandInTests.startChat();
        AppContext2 anna = StandInTests.enter(server, "anna", "Lounge");
        AppContext2 ben = StandInTests.enter(server, "ben", "Lounge");
        EventQueue.invokeAndWait(() -> anna.getChatFrame("Lounge").sendInput("/p ben:hi", true, false, "typed"));
        StandInTests.await("anna's chat with ben", () -> PrivateChatFrame.findByChannels("ben") != null);
        TextLabel2 chat = PrivateChatFrame.findByChannels("ben").getTheme();
        // the upload to ben is allowed: "Snap" is drawn (at the bottom right) and "SnapInactive" gone
        StandInTests.await("Snap button", () -> chat.findComponent("Snap") != null && chat.findComponent("Snap").getWidgetWidth() > 0
                && chat.findComponent("SnapInactive") == null);
        EventQueue.invokeAndWait(() -> chat.dispatchEvent(new MouseEvent(chat, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                chat.getWidth() - 5, chat.getHeight() - 5, 1, false, MouseEvent.BUTTON1)));
        StandInTests.await("snap in ben's window", () -> ben.getChatFrame("Lounge").getContentPanel().getText().contains("{snap}1|Foto|anna"));
        StandInTests.await("asks ben", () -> ben.getSnapManager().getOrCreateSnap("{snap}1|Foto|anna").getStatus() == SnapStatus.NEW);
        EventQueue.invokeAndWait(() -> ben.getChatFrame("Lounge").sendInput("/embeddedSnap 1:ok", true, false, "typed"));
        assertEquals(SnapStatus.YES, ben.getSnapManager().getOrCreateSnap("{snap}1|Foto|anna").getStatus());
        EventQueue.invokeAndWait(() -> ben.getChatFrame("Lounge").sendInput("/embeddedSnap 1:show", true, false, "typed"));
        StandInTests.await("its window", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof SnapFrame && w.isVisible()) {
                    return true;
                }
            }
            return false;
        });
        anna.logout();
        ben.logout();
        server.close();
    }
}
