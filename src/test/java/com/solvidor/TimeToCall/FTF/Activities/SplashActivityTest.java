package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.Activities.CallPrilegedHandlerActivity;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Activities.ShortCutActivity;
import com.solvidor.TimeToCall.Activities.SplashScreen;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.stub.StubServer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the screen and, as a phone does, each screen it starts, handing results back to the
     * screen below, until one stays; returns that one.
     */
    private static Activity follow(Intent intent) throws Exception {
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        int requestCode = -1;
        while (true) {
            if (intent != null) {
                if (!stack.isEmpty()) stack.peek().pause();
                stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                requestCodes.put(stack.peek().get(), requestCode);
            }
            ShadowLooper.idleMainLooper();
            Activity top = stack.peek().get();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            requestCode = forResult == null ? -1 : forResult.requestCode;
            if (intent == null && top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                if (requestCodes.get(top) >= 0)
                    shadowOf(stack.peek().get()).callOnActivityResult(requestCodes.get(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                stack.peek().resume();
            } else if (intent == null) {
                return top;
            }
        }
    }

    /** Starts intent's screen and gives the intent of the screen it starts. */
    private static Intent next(Intent intent) throws Exception {
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClass(context, SplashScreen.class);
    }

    @Test
    public void newUserEndsOnTheSignUpOverview() throws Exception {
        Activity overview = follow(launcher());
        assertEquals(OverviewWifoneActivity.class, overview.getClass());
        Button signUp = (Button) overview.findViewById(R.id.overview_sign_up_btn);
        assertEquals("Sign up", signUp.getText().toString());
        signUp.performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        overview.findViewById(R.id.overview_sign_in_btn).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesThroughServerSelectionToMain() throws Exception {
        StubServer server = AppFixture.startServer();
        AppFixture.signIn(server, "main@example.com", "Secret123", "+15551230003");
        assertEquals(Main.class, follow(launcher()).getClass());
        server.stop();
    }

    @Test
    public void newerForceUpdateVersionAsksForTheUpdate() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("propsForceUpdate", "1.0.1").commit();
        RemoteConfig.getInstance().getProperties().load(context, SolvidorMobile.buildConfigMap());
        Activity splash = follow(launcher());
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version of Solvidor is required. Please update to continue.",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dialledNumbersAndSharesGoToMain() throws Exception {
        Intent dial = next(next(next(new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:555%20123"))
                .setClass(context, CallPrilegedHandlerActivity.class))));
        assertEquals(Main.class.getName(), dial.getComponent().getClassName());
        assertEquals(2, dial.getIntExtra("tab", -1));
        assertEquals("555 123", dial.getStringExtra("number_to_call"));

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
        ResolveInfo target = context.getPackageManager().resolveActivity(share, 0);
        assertEquals(SplashScreen.class.getName(), target.activityInfo.name);
        Intent main = next(next(share.setClassName(context, target.activityInfo.name)));
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(33, main.getIntExtra("GOTO_KEY", -1));
        assertEquals("content://media/1", main.getDataString());
    }

    @Test
    public void shortcutLeadsToTheSplash() throws Exception {
        assertEquals(OverviewWifoneActivity.class, follow(new Intent(context, ShortCutActivity.class)).getClass());
    }
}
