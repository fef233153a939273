/*
 * Drives AboutActivity under Robolectric. One test checks the version text, the patents link and
 * where each of the four list rows leads. Two tests sign out against a stub server, once with the
 * server running and once after stopping it.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Started only by the sign-out tests; the first test leaves it null.
     */
    private StubServer server;

    @After
    public void stopServer() {
        // The server is null when a test never started it or already stopped it itself.
        if (server != null) server.stop();
    }

    /**
     * Clicks a list row the way a user would, building the row view from the adapter so the
     * activity's item-click listener runs. The position is also passed as the row id.
     */
    private static void click(AboutActivity about, int position) {
        ListView list = about.aboutList;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAndOpensEachItem() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(about);
        // opening the screen shows no loading screen
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Version " + Pref.getInstance().getAppVersionName(),
                ((TextView) about.findViewById(R.id.version_text_view)).getText().toString());

        Spanned patents = (Spanned) ((TextView) about.findViewById(R.id.patent_link_text_view)).getText();
        String url = about.getString(R.string.solvidor_patents_url);
        // The patents text must hold at least one ClickableSpan, and the first span must cover
        // exactly the URL string.
        ClickableSpan[] links = patents.getSpans(0, patents.length(), ClickableSpan.class);
        assertEquals(url, patents.subSequence(patents.getSpanStart(links[0]), patents.getSpanEnd(links[0])).toString());
        // Clicking the span must start an activity whose data is that same URL.
        links[0].onClick(null);
        assertEquals(url, shadow.getNextStartedActivity().getDataString());

        // The rows checked below are, in order: the store page, terms of service, privacy policy
        // and sign out.
        assertEquals(4, about.aboutList.getAdapter().getCount());
        click(about, 0);
        assertEquals("market://details?id=" + about.getPackageName(), shadow.getNextStartedActivity().getDataString());
        click(about, 1);
        assertEquals(TermsOfServiceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(about, 2);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(about, 3);
        // Sign out only opens a confirmation dialog; nothing is started until its positive button
        // is pressed.
        assertEquals(about.getString(R.string.about_signout_dialog_ok), text(ShadowDialog.getLatestDialog(), R.id.dialog_positive));
    }

    @Test
    public void signOutEndsTheSessionAndStartsOverFromTheSplash() throws Exception {
        server = AppFixture.startServer();
        // Signs in against the stub server before the activity opens, so sign out has a session to
        // end.
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+15551230001");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowActivity shadow = shadowOf(about);
        // A loading screen is started first, while the sign out is under way.
        assertEquals(LoadingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Sign out completes asynchronously, so the test polls until the activity finishes before
        // checking the account.
        AppFixture.waitFor(about::isFinishing);
        assertFalse(AccountManager2.getInstance().isRegistered());
        // The next started activity, after the loading screen, is the splash.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutWithoutNetworkSaysSoAndStays() throws Exception {
        server = AppFixture.startServer();
        AppFixture.signIn(server, "ben@example.com", "Secret123", "+15551230002");
        // Stopping the server after sign-in leaves a registered account whose sign-out request
        // cannot reach the server.
        server.stop();
        server = null;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        String network = about.getString(R.string.error_network_problem);
        // Polls for the error dialog with the network-problem message, since the failure arrives
        // asynchronously.
        AppFixture.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && network.equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_message)));
        // When sign out fails, the activity stays open and the account stays registered.
        assertFalse(about.isFinishing());
        assertTrue(AccountManager2.getInstance().isRegistered());
    }
}
