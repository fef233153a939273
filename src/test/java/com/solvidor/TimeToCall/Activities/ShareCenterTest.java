/*
 * Checks ShareCenter's four entries and the two Facebook screens they open. The first test clicks
 * share, invite and both Facebook entries in turn. It reads each started intent off the activity's
 * shadow right after its click, so every check sees only that click's intent. The second test
 * builds each Facebook screen, waits until it finishes, then checks the saved session and the
 * cancel toast. startApp gives both tests a started app and the invite text they compare against.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.infrastructure.localization.AppStrings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareCenterTest {

    private Context app;
    private String inviteText;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        SolvidorMobile.forContext(app).start();
        // The same string resource must appear as the share intent's text and as the SMS body.
        inviteText = app.getString(R.string.contacts_invite_text);
    }

    @Test
    public void shareAndInviteSendTheAppsText() {
        ShareCenter center = Robolectric.buildActivity(ShareCenter.class).setup().get();
        // getNextStartedActivity removes what it returns, which is why each click is followed at
        // once by its own read.
        ShadowActivity shadow = shadowOf(center);
        assertEquals(AppStrings.getInstance().get("ACCOUNT_BUTTON_SHARE"),
                ((TextView) center.findViewById(R.id.share_center_btn_share)).getText().toString());

        center.findViewById(R.id.share_center_layout_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // Sharing goes through a chooser wrapping an ACTION_SEND intent rather than straight to
        // one app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(inviteText, share.getStringExtra(Intent.EXTRA_TEXT));

        // invite asks first; yes opens the SMS with the invite text
        center.findViewById(R.id.share_center_layout_invite).performClick();
        // Invite starts nothing at once; it shows a confirm dialog, and only the dialog's positive
        // button starts the SMS intent.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(AppStrings.getInstance().get("ACCOUNT_DIALOG_TELL_FRIENDS_MESSAGE"),
                ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_positive).performClick();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // ACTION_SENDTO with the smsto scheme targets messaging apps, and the text travels in the
        // sms_body extra.
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(inviteText, sms.getStringExtra("sms_body"));

        center.findViewById(R.id.share_center_layout_share_fb).performClick();
        // Both Facebook entries open the app's own screens by explicit component, so only the
        // class names are compared.
        assertEquals(ShareOnFacebook.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        center.findViewById(R.id.share_center_layout_invite_fb).performClick();
        assertEquals(InviteFriendsOnFacebook.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookScreensSignInThenPostOrInvite() throws Exception {
        ShareOnFacebook post = Robolectric.buildActivity(ShareOnFacebook.class).setup().get();
        // The screen signs in and posts, then finishes; waitFor idles the main looper until it
        // has.
        AppFixture.waitFor(post::isFinishing);
        // the session is kept for the next time
        assertNotNull(app.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE).getString("access_token", null));

        InviteFriendsOnFacebook invite = Robolectric.buildActivity(InviteFriendsOnFacebook.class).setup().get();
        AppFixture.waitFor(invite::isFinishing);
        // nothing is sent through the stand-in: the request comes back empty, as a cancel
        assertEquals(AppStrings.getText("INVITE_FRIENDS_ON_FACEBOOK_REQUEST_CANCELLED"), ShadowToast.getTextOfLatestToast());
    }
}
