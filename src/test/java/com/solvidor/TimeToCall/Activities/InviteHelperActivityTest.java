/*
 * Checks that InviteHelperActivity is started for a result with the caller's request code, and
 * that its Next button finishes it with RESULT_OK.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.widget.Button;

import com.solvidor.TimeToCall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteHelperActivityTest {

    @Test
    public void opensForAResultAndNextAnswersOk() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InviteHelperActivity.startForResult(caller, 10);
        // getNextStartedActivityForResult hands back the intent and request code the caller
        // recorded, so the test can check both.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);

        // The helper is built from the recorded intent, so it receives the extras startForResult
        // put on it.
        InviteHelperActivity helper = Robolectric.buildActivity(InviteHelperActivity.class, started.intent).setup().get();
        Button next = (Button) helper.findViewById(R.id.invite_helper_next_button);
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertTrue(helper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
    }
}
