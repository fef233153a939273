/*
 * Checks the six-row settings list. Each row is backed by a Pref value that a tap toggles and that
 * a newly built screen reads back. Row 1, the service row, is disabled while row 0, notifications,
 * is off. The helpers reach the screen's adapter and list fields directly: box reads a row's
 * checkbox, and tap clicks a row through the ListView as a user would.
 */
package com.solvidor.TimeToCall.Activities;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.localization.AppStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static CheckBox box(SettingsActivity screen, int row) {
        // Reads the checkbox from the view the adapter item already holds, so it shows the state
        // the screen currently has.
        return (CheckBox) screen.adapter.getItem(row).getView().findViewById(R.id.setting_item_checkbox);
    }

    private static void tap(SettingsActivity screen, int row) {
        ListView list = screen.listView;
        // A new row view is built for the click, and both position and id are the row index.
        list.performItemClick(screen.adapter.getView(row, null, list), row, row);
    }

    @Test
    public void eachRowSavesItsSettingAcrossARestart() {
        // Notifications start on, so every row, the service row included, is enabled and each tap
        // toggles.
        Pref.getInstance().setAllowNotifications(true);
        SettingsActivity screen = open();
        assertEquals("Settings", screen.getTitle().toString());
        assertEquals(6, screen.listView.getAdapter().getCount());
        TextView first = (TextView) screen.adapter.getItem(0).getView().findViewById(R.id.setting_item_title);
        assertEquals(AppStrings.getInstance().getString("SETUP_ENABLE_NOTIFICATION"), first.getText().toString());

        // Starting states are recorded so the check after the restart does not depend on the saved
        // defaults.
        boolean[] before = new boolean[6];
        for (int row = 0; row < 6; row++) {
            before[row] = box(screen, row).isChecked();
        }
        // the notifications row last: turning it off disables the service row
        for (int row = 5; row >= 0; row--) {
            tap(screen, row);
        }

        // A second screen reads the saved values, so each box must be the inverse of its starting
        // state: a row checked before is unchecked now.
        SettingsActivity again = open();
        for (int row = 0; row < 6; row++) {
            assertEquals("row " + row, !before[row], box(again, row).isChecked());
        }
    }

    @Test
    public void serviceRowWorksOnlyWhileNotificationsAreOn() {
        Pref.getInstance().setAllowNotifications(false);
        SettingsActivity screen = open();
        // The service value is recorded so the ignored tap can be shown to leave it unchanged.
        boolean service = Pref.getInstance().getAllowNotificationsService();
        assertFalse(screen.adapter.isEnabled(1));
        tap(screen, 1);
        assertEquals(service, Pref.getInstance().getAllowNotificationsService());

        // Turning notifications on enables row 1, and the same tap that was ignored before now
        // flips the service value.
        tap(screen, 0);
        assertTrue(Pref.getInstance().getAllowNotifications());
        assertTrue(screen.adapter.isEnabled(1));
        tap(screen, 1);
        assertEquals(!service, Pref.getInstance().getAllowNotificationsService());
    }
}
