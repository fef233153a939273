package com.solvidor.TimeToCall;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.Messages2.OtherDevice;
import com.solvidor.TimeToCall.c2dm.C2dmManager;
import com.solvidor.messaging.MediaStorage;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.MessagesApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receiving side: B signed in, A another account on the stand-in that acts from its own
 * device; a push makes B's app sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private StubServer server;
    private AccountApi.Account a;
    private AccountApi.Account b;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() throws Exception {
        server = AppFixture.startServer();
        a = server.accounts.create("a@example.com", "Secret123", "+15551230001");
        b = AppFixture.signIn(server, "b@example.com", "Secret123", "+15551230002");
        OtherDevice.clearMessages();
        app = RuntimeEnvironment.getApplication();
        // The shadow lets the tests read back notifications by id and tag.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stop() {
        OtherDevice.closeScreens();
        server.stop();
    }

    /** A push as the push service delivers it; the service it starts runs its sync. */
    private void push(String type) {
        // Sent with the c2dm SEND permission. The data is a JSON object holding only a type, for
        // example {"type":"sms"}.
        app.sendBroadcast(new Intent(C2dmManager.ACTION_RECEIVE).putExtra("data", "{\"type\":\"" + type + "\"}"),
                "com.google.android.c2dm.permission.SEND");
        ShadowLooper.idleMainLooper();
        // The receiver does not sync by itself; the service it starts carries type "notify" for
        // every push type used here (sms, missedcall, fax).
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("notify", service.getStringExtra("type"));
        // Creating the service and giving it start id 1 runs the sync.
        Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
    }

    private String lastMessageId(String solvidorId) {
        List<MessagesApi.Entry> mailbox = server.messages.mailbox(solvidorId);
        // The newest entry is last, and its message id is the tag that the tests look up on B's
        // notification.
        return Long.toString(mailbox.get(mailbox.size() - 1).message.id);
    }

    @Test
    public void aPushedMessageIsNotifiedAndOpeningItReadsIt() throws Exception {
        OtherDevice.post(server, a.solvidorId, b.solvidorId, OtherDevice.text("Hi B"));
        String id = lastMessageId(b.solvidorId);
        push("sms");
        // The per-message notification is tagged with the message id and has id 0; the summary
        // looked up next has a null tag and id 0.
        AppFixture.waitFor(() -> notifications.getNotification(id, 0) != null);
        Notification summary = notifications.getNotification(null, 0);
        assertTrue(summary.tickerText.toString().endsWith(":Hi B"));

        // Following the summary's content intent opens the thread, just as a tap on it would.
        Activity thread = OtherDevice.follow(shadowOf(summary.contentIntent).getSavedIntent());
        assertTrue(thread instanceof Messages2ThreadActivity);
        ListView list = (ListView) thread.findViewById(R.id.thread_list);
        assertEquals(1, list.getCount());
        // Opening the thread marks the message read on the server and removes its notification.
        AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).get(0).read);
        assertNull(notifications.getNotification(id, 0));
    }

    @Test
    public void theWearReplyAnswersTheSender() throws Exception {
        OtherDevice.post(server, a.solvidorId, b.solvidorId, OtherDevice.text("Coming?"));
        String id = lastMessageId(b.solvidorId);
        push("sms");
        AppFixture.waitFor(() -> notifications.getNotification(id, 0) != null);

        // The reply is the first action in the notification's wearable extender.
        NotificationCompat.Action reply = new NotificationCompat.WearableExtender(notifications.getNotification(id, 0)).getActions().get(0);
        Bundle results = new Bundle();
        // Builds the fill-in intent that a watch reply sends: the typed text stored under the
        // remote input's result key.
        results.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, results);
        reply.getActionIntent().send(app, 0, fillIn);

        // A's mailbox grows to two entries, and the reply is the second one.
        AppFixture.waitFor(() -> server.messages.mailbox(a.solvidorId).size() == 2);
        MessagesApi.Message answer = server.messages.mailbox(a.solvidorId).get(1).message;
        assertEquals("On my way", answer.body);
        assertEquals(b.solvidorId, answer.from);
        // Answering from the watch also marks B's received message as read.
        AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).get(0).read);
    }

    @Test
    public void aMissedCallIsNotified() throws Exception {
        server.messages.missedCall(b, a, "onnet");
        push("missedcall");
        // Missed calls use notification id 918272.
        AppFixture.waitFor(() -> notifications.getNotification(918272) != null);
        assertEquals("Missed call", shadowOf(notifications.getNotification(918272)).getContentTitle());
        // A second missed call updates the same notification so that it shows the count, rather
        // than posting a new one.
        server.messages.missedCall(b, a, "onnet");
        push("missedcall");
        AppFixture.waitFor(() -> "2 missed calls".equals(shadowOf(notifications.getNotification(918272)).getContentTitle()));
    }

    @Test
    public void groupMessagesReachAMember() throws Exception {
        JsonObject create = new JsonObject();
        create.addProperty("messageType", "GRP_CREATE");
        create.addProperty("name", "Team");
        JsonArray members = new JsonArray();
        members.add(b.phoneNumber);
        create.add("members", members);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        create.addProperty("icon", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        String groupId = "0g1234";
        assertEquals(201, OtherDevice.post(server, a.solvidorId, groupId, create));
        OtherDevice.post(server, a.solvidorId, groupId, OtherDevice.text("Hello team"));
        String id = lastMessageId(b.solvidorId);
        push("sms");
        AppFixture.waitFor(() -> notifications.getNotification(id, 0) != null);

        Activity thread = OtherDevice.follow(shadowOf(notifications.getNotification(null, 0).contentIntent).getSavedIntent());
        assertEquals("Team", ((TextView) thread.findViewById(R.id.thread_title)).getText().toString());
        ListView list = (ListView) thread.findViewById(R.id.thread_list);
        // Two rows, the last of which ends with the text.
        assertEquals(2, list.getCount());
        TextView last = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.message_row_text);
        assertTrue(last.getText().toString(), last.getText().toString().endsWith("Hello team"));
        // The icon file is named after the group and an id one below the text's id, the message
        // posted just before it. For example, text id 42 gives group_0g1234_41.jpg.
        File icon = new File(MediaStorage.outputDirectory, "group_" + groupId + "_" + (Long.parseLong(id) - 1) + ".jpg");
        // The same length as the JPEG that was sent, so the icon was stored as received.
        assertEquals(jpeg.size(), icon.length());
    }

    @Test
    public void aMessageForTheOpenChatIsReadAtOnceWithoutNotification() throws Exception {
        // The chat with A is already open when the push arrives.
        Intent open = new Intent(app, Messages2ThreadActivity.class).putExtra("EXTRA_SOLVIDOR_ID", a.solvidorId).putExtra("EXTRA_DISPLAY_NAME", "Ann");
        ListView list = (ListView) OtherDevice.open(Messages2ThreadActivity.class, open).findViewById(R.id.thread_list);
        OtherDevice.post(server, a.solvidorId, b.solvidorId, OtherDevice.text("Are you there?"));
        push("sms");
        // The message is read at once, so the waitFor ends without any tap.
        AppFixture.waitFor(() -> server.messages.mailbox(b.solvidorId).get(0).read);
        assertEquals(1, list.getCount());
        // A message for the open chat posts no notification at all.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void anUnknownPushIsShownOnceInSixHours() throws Exception {
        // An unknown type still posts a notification, under id 918279.
        push("fax");
        assertNotNull(notifications.getNotification(918279));
        // Clearing all notifications lets the next check show that the second push posted nothing
        // new.
        app.getSystemService(NotificationManager.class).cancelAll();
        push("fax");
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void aReceivedImageShowsItsThumbnailAndIsFetchedOnTap() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A's device puts the file in the object store, then sends the message that names it
        HttpURLConnection upload = (HttpURLConnection) new URL(server.url() + "attachments/upload/1/photo.jpg").openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        upload.getOutputStream().write(jpeg.toByteArray());
        assertEquals(200, upload.getResponseCode());
        // The body is empty. The message carries the attachment and a data string with the
        // thumbnail and metadata.
        JsonObject message = OtherDevice.text("");
        JsonObject file = new JsonObject();
        file.addProperty("key", "upload/1/photo.jpg");
        file.addProperty("fileName", "photo.jpg");
        JsonArray attachments = new JsonArray();
        attachments.add(file);
        message.add("attachments", attachments);
        JsonObject item = new JsonObject();
        item.addProperty("thumbnail", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        item.addProperty("metadata", "{\"type\":\"Image\",\"fileName\":\"photo.jpg\",\"size\":" + jpeg.size() + "}");
        JsonArray data = new JsonArray();
        data.add(item);
        // The data field is the array serialized to a string, not a nested JSON array.
        message.addProperty("data", data.toString());
        OtherDevice.post(server, a.solvidorId, b.solvidorId, message);

        Intent open = new Intent(app, Messages2ThreadActivity.class).putExtra("EXTRA_SOLVIDOR_ID", a.solvidorId).putExtra("EXTRA_DISPLAY_NAME", "Ann");
        // The thread is open before the push, so the row appears without a notification.
        ListView list = (ListView) OtherDevice.open(Messages2ThreadActivity.class, open).findViewById(R.id.thread_list);
        push("sms");
        AppFixture.waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The thumbnail shows before the file itself has been fetched.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_row_thumbnail).getVisibility());
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // The tap fetches the file; the waitFor ends when its length matches the uploaded bytes.
        AppFixture.waitFor(() -> MediaStorage.getFile("photo.jpg").length() == jpeg.size());
    }
}
