/*
 * Signs B in on this device, has two other accounts post to B and B post to A from elsewhere, then
 * syncs through MessageManager. It checks that only unread incoming messages count, that a thread
 * holds both directions, and that marking A's thread read is reported to the server's mailbox.
 */
package com.solvidor.messaging;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.Messages2.OtherDevice;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.MessagesApi;
import com.solvidor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void onlyUnreadIncomingMessagesCountAndReadingAThreadReportsThem() throws Exception {
        StubServer server = AppFixture.startServer();
        try {
            // A and C exist only on the server; B is the account signed in here.
            AccountApi.Account a = server.accounts.create("a@example.com", "Secret123", "+15551230001");
            AccountApi.Account c = server.accounts.create("c@example.com", "Secret123", "+15551230003");
            AccountApi.Account b = AppFixture.signIn(server, "b@example.com", "Secret123", "+15551230002");
            // Cleared first so that messages from earlier tests do not add to the counts.
            OtherDevice.clearMessages();
            OtherDevice.post(server, a.solvidorId, b.solvidorId, OtherDevice.text("one"));
            OtherDevice.post(server, a.solvidorId, b.solvidorId, OtherDevice.text("two"));
            OtherDevice.post(server, c.solvidorId, b.solvidorId, OtherDevice.text("three"));
            // sent by B from another device
            OtherDevice.post(server, b.solvidorId, a.solvidorId, OtherDevice.text("mine"));

            MessageManager messages = AppSession.getMessageManager();
            // The first sync brings all four messages, and a second sync finds nothing new.
            assertEquals(4, messages.syncMessages());
            assertEquals(0, messages.syncMessages());
            // Three unread: "one" and "two" from A and "three" from C; B's own "mine" is outgoing
            // and not counted.
            assertEquals(3, messages.getUnreadCount());
            // A's thread holds A's two messages plus B's "mine" to A.
            assertEquals(3, messages.queryThread(a.solvidorId).getCount());

            messages.markAsRead(a.solvidorId);
            // Marking A's thread read leaves only C's "three": 3 − 2 = 1.
            assertEquals(1, messages.getUnreadCount());
            // The mailbox on the server is updated in the background, so the test waits for its
            // second entry to show read.
            AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).get(1).read);
            for (MessagesApi.Entry entry : server.messages.mailbox(b.solvidorId)) {
                // An entry must be read exactly when it came from A or is outgoing, so C's message
                // stays unread.
                assertEquals(entry.message.from.equals(a.solvidorId) || !entry.incoming, entry.read);
            }
        } finally {
            server.stop();
        }
    }
}
