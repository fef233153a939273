/*
 * Checks where the launch path leads for each starting state: a new user, a signed-in user, a
 * server that asks for a newer version, dial and share intents, and the home-screen shortcut. One
 * Screens instance is made per test, because JUnit creates a new test object for each test method,
 * and it is closed after the test. The helper next runs one activity and returns the intent that
 * activity starts, so chained calls follow a hop-by-hop route without showing any screens.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;

import com.solvidor.TimeToCall.Activities.CallPrilegedHandlerActivity;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Activities.ShortCutActivity;
import com.solvidor.TimeToCall.Activities.SplashScreen;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private final Screens screens;

    public SplashActivityTest() throws Exception {
        screens = new Screens();
    }

    @After
    public void closeScreens() {
        screens.close();
    }

    /** Starts intent's screen and gives the intent of the screen it starts. */
    private static Intent next(Intent intent) throws Exception {
        // asSubclass throws if the intent names a class that is not an Activity; setup runs the
        // activity through create, start and resume.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The application shadow records the intent the activity just started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newUserEndsOnTheSignUpOverview() throws Exception {
        // With no server and no account, the launch path ends on the overview.
        Activity overview = screens.launch().waitFor(OverviewWifoneActivity.class);
        Button signUp = (Button) overview.findViewById(R.id.overview_sign_up_btn);
        assertEquals("Sign up", signUp.getText().toString());
        signUp.performClick();
        // getNextStartedActivity removes the intent it returns, so the sign-in click's intent is
        // the next one read.
        assertEquals(SignUpActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        overview.findViewById(R.id.overview_sign_in_btn).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesThroughServerSelectionToMain() throws Exception {
        StubServer server = AppFixture.startServer();
        AppFixture.signIn(server, "main@example.com", "Secret123", "+15551230003");
        // Reaching Main is the test's only check.
        screens.launch().waitFor(Main.class);
        server.stop();
    }

    @Test
    public void newerForceUpdateVersionOnTheServerAsksForTheUpdate() throws Exception {
        StubServer server = AppFixture.startServer();
        // The server setting names a version that the launch compares with its own before letting
        // the user continue.
        server.settings.put("FORCE_UPDATE_VERSION", "1.0.1");
        screens.launch();
        AppFixture.waitFor(() -> {
            screens.step();
            return Screens.dialogText() != null;
        });
        Activity splash = screens.top();
        // While the update dialog is shown, the launch stays on SplashActivity.
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of Solvidor is required. Please update to continue.", Screens.dialogText());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The positive button opens this app's store page and finishes the splash.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
        server.stop();
    }

    @Test
    public void dialledNumbersAndSharesGoToMain() throws Exception {
        // Three hops lead from the dial handler to Main; the %20 in the tel URI arrives as a space
        // in the number extra.
        Intent dial = next(next(next(new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:555%20123"))
                .setClass(context, CallPrilegedHandlerActivity.class))));
        assertEquals(Main.class.getName(), dial.getComponent().getClassName());
        assertEquals(2, dial.getIntExtra("tab", -1));
        assertEquals("555 123", dial.getStringExtra("number_to_call"));

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
        // The share intent resolves to SplashScreen, so shares enter the app through it.
        ResolveInfo target = context.getPackageManager().resolveActivity(share, 0);
        assertEquals(SplashScreen.class.getName(), target.activityInfo.name);
        // Two hops lead from SplashScreen to Main, which receives the shared stream URI as its
        // data.
        Intent main = next(next(share.setClassName(context, target.activityInfo.name)));
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(33, main.getIntExtra("GOTO_KEY", -1));
        assertEquals("content://media/1", main.getDataString());
    }

    @Test
    public void shortcutLeadsToTheSplash() throws Exception {
        // Waiting for the overview shows that the shortcut passes a signed-out user through the
        // launch path.
        screens.start(new Intent(context, ShortCutActivity.class)).waitFor(OverviewWifoneActivity.class);
    }
}
