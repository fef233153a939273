/*
 * Starts UseSolvidorDialog with a phone number in its "number" extra and checks that the content
 * text contains that number and "0.1". The whole text is the failure message.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UseSolvidorDialogTest {
    @Test
    public void showsTheNumberToCall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseSolvidorDialog.class).putExtra("number", "+15551234");
        UseSolvidorDialog dialog = Robolectric.buildActivity(UseSolvidorDialog.class, intent).setup().get();
        String text = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertTrue(text, text.contains("+15551234") && text.contains("0.1"));
    }
}
