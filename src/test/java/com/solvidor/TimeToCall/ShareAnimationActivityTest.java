/*
 * Robolectric check that each image on the share screen closes the screen and starts an intent.
 * The SMS and email images put the invite text into their own extras, and the general share image
 * wraps a send intent in a chooser. The two social images name their target activities by class.
 * Each tap builds its own screen, so one tap's intent can never be read as another's.
 */
package com.solvidor.TimeToCall;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAnimationActivityTest {

    @Before
    public void startApp() {
        // Runs before each test so the share screen is built inside an app that has already
        // started.
        SolvidorMobile.forContext(RuntimeEnvironment.getApplication()).start();
    }

    /** Taps one image on a fresh share screen; the screen closes and hands on the intent. */
    private static Intent tap(int image) {
        // A tap finishes the screen, so each tap needs a newly built one.
        ShareAnimationActivity screen = Robolectric.buildActivity(ShareAnimationActivity.class).setup().get();
        screen.findViewById(image).performClick();
        assertTrue(screen.isFinishing());
        // Read from this screen's shadow, so each tap returns the intent that its own screen
        // started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachImageSendsTheInviteTextItsWay() {
        String text = RuntimeEnvironment.getApplication().getString(R.string.contacts_invite_text);

        Intent sms = tap(R.id.image_sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(text, sms.getStringExtra("sms_body"));

        Intent email = tap(R.id.image_email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

        Intent chooser = tap(R.id.image_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text sits on the inner send intent that the chooser carries as EXTRA_INTENT, not on
        // the chooser itself.
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The social images are checked only by the class name their intent targets.
        assertEquals("com.solvidor.TimeToCall.Activities.ShareOnFacebook",
                tap(R.id.image_facebook_share).getComponent().getClassName());
        assertEquals("com.solvidor.TimeToCall.Activities.InviteFriendsOnFacebook",
                tap(R.id.image_facebook_invite).getComponent().getClassName());
    }
}
