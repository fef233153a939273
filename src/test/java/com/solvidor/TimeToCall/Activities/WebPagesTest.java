/*
 * Checks three web screens against a StubServer started for each test: privacy policy, terms of
 * service and help center. Each test builds a screen, reads the URL its WebView asked for and
 * calls load. load fetches that URL over HTTP and drives the screen's WebViewClient through
 * onPageStarted, then onPageFinished or onReceivedError. That way the screen's own reactions to
 * success and failure can be checked. Stopping the server partway through a test reaches the
 * failure paths.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screens load their pages from the server stand-in, at the addresses of the settings the
 * app fetched from it. Robolectric's WebView fetches nothing, so load() does the WebView's part: it
 * fetches the URL the screen asked for and reports the outcome to the screen's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Some tests stop it early, and stopServer then stops it again after the test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppFixture.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fetches the page the view asked for; the page's text, or null when it failed. */
    private static String load(WebView view) throws Exception {
        // The URL and client come from Robolectric's shadow, which records them when the screen
        // calls loadUrl and setWebViewClient.
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted comes before the fetch, so a screen that shows progress on start sees the
        // same order as on a device.
        client.onPageStarted(view, url, null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // onPageFinished is called only after the whole body is read; a read that throws
                // reports an error instead.
                client.onPageFinished(view, url);
                return page;
            }
        } catch (IOException e) {
            // Any IOException, a refused connection after the server stops included, is reported
            // as ERROR_CONNECT, and null tells the caller the load failed.
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return null;
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyPolicyLoadsFromTheServerTheSettingsName() throws Exception {
        // The privacy URL comes from the fetched settings, so they are fetched before the screen
        // is built.
        AppFixture.fetchSettings();
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals(server.url() + "cms/privacy", shadowOf(screen.webView).getLastLoadedUrl());
        assertTrue(screen.webView.getSettings().getJavaScriptEnabled());
        assertTrue(load(screen.webView).contains("Privacy policy"));
        // After a finished load, the progress bar is gone and the page is visible.
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
    }

    @Test
    public void privacyPolicyOffersRetryWhileTheServerIsDown() throws Exception {
        AppFixture.fetchSettings();
        // Stopping after the settings are fetched keeps the URL known while every fetch of it
        // fails.
        server.stop();
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        load(screen.webView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.privacy_policy_error), text(dialog, R.id.dialog_message));
        assertEquals(screen.getString(R.string.privacy_policy_error_ok), text(dialog, R.id.dialog_positive));
        // On error the page is INVISIBLE, not GONE, while the dialog shows.
        assertEquals(View.INVISIBLE, screen.webView.getVisibility());

        // retry: the page shows again and loads again; the screen stays
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The retry closes the dialog, keeps the screen and shows the page again; the next failing
        // load must show a fresh dialog.
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        load(screen.webView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // closing the dialog without a retry closes the screen
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        // The screen finishes only once the main looper has run the work queued by the close
        // click.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void termsLoadFromTheContentServerWithTheScreenHeight() throws Exception {
        // No settings are fetched here, yet the URL still points at the server that startServer
        // set in the app's setting.
        TermsOfServiceActivity screen = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        assertEquals(screen.getString(R.string.tos_title), screen.getTitle().toString());
        String url = shadowOf(screen.webView).getLastLoadedUrl();
        // The height is the default display's as Robolectric reports it; a height of 800 would
        // give "cms/tos?height=800&textColor=898989".
        int height = screen.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(server.url() + "cms/tos?height=" + height + "&textColor=898989", url);
        assertTrue(load(screen.webView).contains("Terms of service"));
    }

    @Test
    public void helpCenterLoadsTheHelpSettingAndShowsTheErrorTextWhenDown() throws Exception {
        // The help screen needs the app started and the settings fetched, for its localized title
        // and its URL.
        SolvidorMobile.forContext(RuntimeEnvironment.getApplication()).start();
        AppFixture.fetchSettings();
        HelpCenter screen = Robolectric.buildActivity(HelpCenter.class).setup().get();
        assertEquals(AppStrings.getInstance().get("HELP_CENTER_TITLE"), screen.getTitle().toString());
        // The WebView is reached as the first child of the help layout, not through a field of the
        // screen.
        WebView page = (WebView) ((LinearLayout) screen.findViewById(R.id.help_center_layout)).getChildAt(0);
        assertEquals(server.url() + "cms/help", shadowOf(page).getLastLoadedUrl());
        assertTrue(load(page).contains("Help center"));

        server.stop();
        // With the server stopped, the load fails, and the screen puts the localized failure text
        // into the same view as data rather than loading a URL.
        assertEquals(null, load(page));
        assertEquals(AppStrings.getInstance().get("CMS_FAILED_LOADING"), shadowOf(page).getLastLoadDataWithBaseURL().data);
    }
}
