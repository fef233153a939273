/*
 * Opens HelpMenu once the app's SolvidorMobile has started for the Robolectric application. For
 * each help button, the test checks the label against its AppStrings key and the intent a click
 * starts. click asserts the label, clicks the button and takes the next started activity from the
 * shadow, so every call must follow a click that starts exactly one activity. The email log and
 * survey buttons are expected to be gone.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.infrastructure.localization.AppStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {

    private static Intent click(HelpMenu menu, int id, String key) {
        // The label must equal the localized string for key before the click counts. The method
        // returns null if the click started nothing, and the callers' getComponent or getAction
        // would then throw.
        TextView button = (TextView) menu.findViewById(id);
        assertEquals(AppStrings.getInstance().get(key), button.getText().toString());
        button.performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsPage() {
        // SolvidorMobile is started before HelpMenu is built; the title and button labels come
        // from AppStrings.
        SolvidorMobile.forContext(RuntimeEnvironment.getApplication()).start();
        HelpMenu menu = Robolectric.buildActivity(HelpMenu.class).setup().get();
        assertEquals(AppStrings.getInstance().get("HELP_MENU_TITLE"), menu.getTitle().toString());

        assertEquals(HelpCenter.class.getName(),
                click(menu, R.id.help_btn_help_center, "ACCOUNT_BUTTON_HELP_CENTER").getComponent().getClassName());
        // Email support starts ACTION_SENDTO whose data is mailto: followed by the support_email
        // resource. Help center and terms of service open their activities by class name, and the
        // patent button's data string is the patents URL resource.
        Intent mail = click(menu, R.id.help_btn_email_support, "ACCOUNT_BUTTON_EMAIL_SUPPORT");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + menu.getString(R.string.support_email), mail.getDataString());
        assertEquals(TermsOfServiceActivity.class.getName(),
                click(menu, R.id.help_btn_terms_of_service, "ACCOUNT_BUTTON_TERMS_OF_SERVICE").getComponent().getClassName());
        assertEquals(menu.getString(R.string.solvidor_patents_url),
                click(menu, R.id.help_btn_patent, "ACCOUNT_BUTTON_PATENT_LINK").getDataString());

        assertEquals(View.GONE, menu.findViewById(R.id.help_btn_email_log).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.help_btn_survey).getVisibility());
    }
}
