package stubs.graphql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.apollographql.apollo.api.Response;

import stubs.chat.ChatServerStandIn;
import unnamed.ApolloGraphQlClient;
import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.ContactsQuery;
import unnamed.CurrentTimeQuery;
import unnamed.GraphQlClientManager;

/** Joining a channel connects the client's GraphQL manager, whose queries answer from the stand-in. */
class WebGraphQlJobTest {

    @Test
    void joiningAChannelConnectsGraphQlAndItsQueriesAnswerFromTheStandIn() throws Exception {
        GraphQlStandIn graphQl = new GraphQlStandIn(0);
        ChatServerStandIn chat = new ChatServerStandIn(0);
        Thread server = new Thread(chat::run);
        server.setDaemon(true);
        server.start();
        System.setProperty("serversetting.DE.graphQlUrl", graphQl.url());
        try {
            // bob has a device and a session at the GraphQL server already
            new GraphQlClientManager(new ApolloGraphQlClient()).connectForToken("bob", "pw-b", List.of(), graphQl.url());

            AppContext2 ctx = new AppContext2("localhost", chat.getPort());
            EventQueue.invokeAndWait(() -> {
                ctx.nickBox.setSelectedItem("anna");
                ctx.passwordField.setText("pw-a");
                ctx.channelSearchField.setText("Flirt");
                ctx.startLogin();
            });
            GraphQlClientManager manager = ((AppContext) ctx.getHandler("unnamed.ClientServices")).getScreen();
            for (long end = System.currentTimeMillis() + 15_000; !manager.isConnected() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertTrue(manager.isConnected(), "JOIN_GROUP connects the GraphQL client");
            assertTrue(ctx.getUserManager().getUserContext().getDeviceToken().startsWith("device-"), "the device token is kept");

            Response<ContactsQuery.Data> contacts = manager.query(new ContactsQuery()).get(10, TimeUnit.SECONDS);
            ContactsQuery.Contact contact = contacts.getData().user.contactList.contacts.stream()
                    .filter(c -> c.nick.equals("bob")).findFirst().orElseThrow();
            assertTrue(contact.isOnline);
            assertTrue(contacts.getData().user.contactList.contacts.stream().noneMatch(c -> c.nick.equals("anna")), "not one's own contact");

            LocalDateTime now = manager.query(CurrentTimeQuery.queryBuilder().build()).get(10, TimeUnit.SECONDS).getData().currentTime;
            assertTrue(Duration.between(now, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 60);
        } finally {
            System.clearProperty("serversetting.DE.graphQlUrl");
            chat.close();
            graphQl.stop();
        }
    }
}
