package com.solvidor.TimeToCall.messaging_ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.Contacts.ContactScope;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.Contacts.DeviceContacts;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.Messages2.OtherDevice;
import com.solvidor.TimeToCall.R;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.MessagesApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A, signed in, makes a group of its contacts B and C, renames it, gives it an icon and adds D.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsActivityTest {

    /**
     * Set by the test and stopped after it.
     */
    private StubServer server;

    @After
    public void stop() {
        OtherDevice.closeScreens();
        server.stop();
    }

    /** Checks the named contacts in the screen's contact browser and presses its button. */
    private static void pick(Activity screen, String... names) {
        // Idling first lets the contact list fill before names are matched.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) screen.findViewById(R.id.contact_browser_list);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                // Items are compared to the name by equals, so a name with no matching row clicks
                // nothing, and every matching row is clicked.
                if (name.equals(list.getItemAtPosition(i))) {
                    // The position is also passed as the item id.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        screen.findViewById(R.id.contact_browser_done).performClick();
        // Runs the work that the done press posted.
        ShadowLooper.idleMainLooper();
    }

    private static GroupSettingsActivity openSettings(Messages2ThreadActivity thread) {
        thread.findViewById(R.id.thread_group_settings).performClick();
        // The thread starts the settings screen for a result, and that request opens it here.
        Intent request = shadowOf(thread).getNextStartedActivityForResult().intent;
        return OtherDevice.open(GroupSettingsActivity.class, request);
    }

    private List<String> types(String solvidorId) {
        List<String> types = new ArrayList<>();
        // Types are listed in mailbox order, which the final assertion depends on.
        for (MessagesApi.Entry entry : server.messages.mailbox(solvidorId)) {
            types.add(entry.message.type);
        }
        return types;
    }

    @Test
    public void createsRenamesChangesTheIconAndAddsAParticipant() throws Exception {
        server = AppFixture.startServer();
        AccountApi.Account b = server.accounts.create("b@example.com", "Secret123", "+15551230002");
        server.accounts.create("c@example.com", "Secret123", "+15551230003");
        AccountApi.Account d = server.accounts.create("d@example.com", "Secret123", "+15551230004");
        AppFixture.signIn(server, "a@example.com", "Secret123", "+15551230001");
        OtherDevice.clearMessages();
        // Bob, Carl and Dora have the numbers of accounts b, c and d, so syncing should find three
        // of them on-net.
        DeviceContacts.install().add("Bob", "+15551230002", "Carl", "+15551230003", "Dora", "+15551230004");
        ContactSyncManager.getInstance().start();
        AppFixture.waitFor(() -> ContactSyncManager.getInstance().getContacts(ContactScope.Onnet).size() == 3);

        Main main = OtherDevice.open(Main.class, null);
        main.findViewById(R.id.main_tab_messages).performClick();
        main.findViewById(R.id.messages_new_group).performClick();
        GroupCreationActivity creation = OtherDevice.next(GroupCreationActivity.class);
        pick(creation, "Bob", "Carl");
        ((EditText) creation.findViewById(R.id.group_profile_name)).setText("Team");
        creation.findViewById(R.id.group_profile_done).performClick();
        // Creation starts the settings screen for a result with the create request.
        Intent create = shadowOf(creation).getNextStartedActivityForResult().intent;
        GroupSettingsActivity settings = OtherDevice.open(GroupSettingsActivity.class, create);
        settings.findViewById(R.id.group_settings_create).performClick();
        AppFixture.waitFor(settings::isFinishing);
        // Handing the settings screen's result code back makes the creation screen finish.
        shadowOf(creation).receiveResult(create, shadowOf(settings).getResultCode(), null);
        assertTrue(creation.isFinishing());
        Messages2ThreadActivity thread = OtherDevice.next(Messages2ThreadActivity.class);

        settings = openSettings(thread);
        settings.findViewById(R.id.group_settings_edit).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) settings.findViewById(R.id.group_profile_name)).setText("Team 2");
        settings.findViewById(R.id.group_profile_icon).performClick();
        Intent iconPick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A content Uri backed by the registered stream of the 200 by 200 JPEG stands in for the
        // picked image.
        Uri icon = Uri.parse("content://media/external/images/media/9");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(settings.getContentResolver()).registerInputStreamSupplier(icon, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the icon picker's request as a gallery would, with the image Uri as data.
        shadowOf(settings).receiveResult(iconPick, Activity.RESULT_OK, new Intent().setData(icon));
        settings.findViewById(R.id.group_profile_done).performClick();
        AppFixture.waitFor(settings::isFinishing);

        settings = openSettings(thread);
        settings.findViewById(R.id.group_settings_add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) settings.findViewById(R.id.contact_browser_list)).getCount()); // Bob and Carl are members already
        pick(settings, "Dora");
        // Waits until D's mailbox has received the join.
        AppFixture.waitFor(() -> types(d.solvidorId).contains("GRP_JOIN"));

        ((EditText) thread.findViewById(R.id.thread_input)).setText("Hi team");
        thread.findViewById(R.id.thread_send).performClick();
        AppFixture.waitFor(() -> types(d.solvidorId).contains("GRP_SMS"));

        // B receives one message per step: create, rename, icon, join, then the text.
        assertEquals(List.of("GRP_CREATE", "GRP_NAME", "GRP_ICON", "GRP_JOIN", "GRP_SMS"), types(b.solvidorId));
        List<MessagesApi.Entry> mailbox = server.messages.mailbox(b.solvidorId);
        // Entry 3 is the join; its data JSON carries the current name and the member list.
        JsonObject group = JsonParser.parseString(mailbox.get(3).message.data).getAsJsonObject();
        assertEquals("Team 2", group.get("name").getAsString());
        // Four members once Dora has joined.
        assertEquals(4, group.getAsJsonArray("members").size());
        // The icon message holds an attachment named icon.jpg.
        assertNotNull(server.messages.attachmentKey(mailbox.get(2).message.id, "icon.jpg"));
        assertEquals("Hi team", mailbox.get(4).message.body);
        // The thread title updates to the new name only later, so it is waited for.
        AppFixture.waitFor(() -> "Team 2".equals(((TextView) thread.findViewById(R.id.thread_title)).getText().toString()));
    }
}
