package stubs.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import melderen.BrowserFrameManager;
import stubs.graphql.GraphQlStandIn;
import melderen.registration.RegisterFrame;
import unnamed.AppContext2;

/** The registration window shows the stand-in's page, and the page's login call logs the client in. */
class WebRegistrationTest {

    @Test
    void registrationPageLogsTheClientIn() throws Exception {
        ChatServerStandIn chat = new ChatServerStandIn(0);
        Thread server = new Thread(chat::run);
        server.setDaemon(true);
        server.start();
        HttpServer http = StandInHttp.start(0);
        GraphQlStandIn graphQl = new GraphQlStandIn(0); // joining the channel connects GraphQL too
        System.setProperty("serversetting.DE.graphQlUrl", graphQl.url());
        try {
            AppContext2 ctx = new AppContext2("localhost", chat.getPort());
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/register";
            RegisterFrame[] frame = new RegisterFrame[1];
            EventQueue.invokeAndWait(() -> {
                ((BrowserFrameManager) ctx.getHandler("melderen.BrowserFrameManager")).handleRegister(url);
                for (Frame f : Frame.getFrames()) {
                    if (f instanceof RegisterFrame && f.isShowing()) {
                        frame[0] = (RegisterFrame) f;
                    }
                }
                // the user fills in the form once the page is there
                frame[0].getWebview().changeSupport.addPropertyChangeListener("pageLoaded", e -> frame[0].getBrowser().executeScript(
                        "document.getElementById('nick').value='bert'; document.getElementById('pwd').value='pw-b';"
                        + " document.getElementById('submit').click();"));
            });
            for (long end = System.currentTimeMillis() + 20_000; !"bert".equals(ctx.getNickname()) && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals("bert", ctx.getNickname(), "the chat server accepted the login from the page");
            assertEquals("bert", ctx.nickBox.getSelectedItem());
            EventQueue.invokeAndWait(() -> { });
            assertFalse(frame[0].isDisplayable(), "the registration window closes after the login");
            assertTrue(ctx.getUserManager().getUserContext().getNick().equals("bert"));
        } finally {
            System.clearProperty("serversetting.DE.graphQlUrl");
            graphQl.stop();
            http.stop(0);
            chat.close();
        }
    }
}
