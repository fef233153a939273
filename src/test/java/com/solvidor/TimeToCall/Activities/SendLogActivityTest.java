/*
 * Checks the log-sending screen with storage mounted and with storage removed. Each test starts
 * its own StubServer, signs an account in against it, starts the app and then builds
 * SendLogActivity. With storage mounted, the screen zips the collected log, hands it to a chooser
 * and finishes. With storage removed, it shows a dialog whose positive button closes the screen.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.account.AccountManager;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen runs the device's "logcat"; the test run finds a small stand-in for it in
 * stubs/bin, which the pom puts on the PATH of the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogActivityTest {

    /**
     * Created in signIn and stopped in stopServer, so each test gets its own instance.
     */
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        // Starting the server first points the app's server setting at it, so the sign-in request
        // that follows reaches it.
        server = AppFixture.startServer();
        AppFixture.signIn(server, "cleo@example.com", "Secret123", "+15551230003");
        // The app is started only once the account is registered; the test later reads the
        // username back from AccountManager to compare with what the screen writes.
        SolvidorMobile.forContext(RuntimeEnvironment.getApplication()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void handsTheCollectedLogToAMultiAttachmentChooser() throws Exception {
        // Mounted storage lets the screen write the zip; the other test removes it to reach the
        // dialog instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SendLogActivity screen = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        // Collection answers on the main looper, so waitFor idles it up to 500 times, 10 ms apart,
        // until the screen has finished after starting the chooser.
        AppFixture.waitFor(screen::isFinishing);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as EXTRA_INTENT, and ACTION_SEND_MULTIPLE is expected
        // even though one file is attached.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        String user = AccountManager.getInstance().getUser().getUsername();
        // Only the prefix up to the username and a space is fixed; the rest of the subject is not
        // checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Android " + user + " "));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        try (ZipFile zip = new ZipFile(files.get(0).getPath())) {
            ZipEntry entry = zip.getEntry("log.txt");
            String log = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            // The log opens with a header line naming the user, then carries the logcat output;
            // the second check looks for the line the logcat on the test PATH prints for the
            // arguments the screen passes.
            assertTrue(log, log.startsWith("Callco user = " + user + "\n"));
            assertTrue(log, log.contains("I/SendLogTest: logcat -d -v time"));
        }
    }

    @Test
    public void withoutStorageItSaysSoAndCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SendLogActivity screen = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        String message = AppStrings.getInstance().get("SEND_LOG_NO_SD_CARD_DIALOG_MSG");
        // The dialog may appear only after the looper runs, so the test waits for its message to
        // equal the localized text rather than for any dialog.
        AppFixture.waitFor(() -> message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must finish the screen; no chooser is expected on this path.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertTrue(screen.isFinishing());
    }
}
