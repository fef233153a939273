/*
 * Checks the tour's pager, which has one indicator dot per page, and the one-time redirect to
 * WhatsNewActivity after an upgrade. lit finds the highlighted dot by the drawable resource it was
 * made from, and touch feeds synthetic motion events to the pager. The upgrade test swaps the Pref
 * singleton out by reflection so that Pref rereads a stored older version. It puts the original
 * back in finally, so later tests keep it.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Application;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SolvidorMobile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        SolvidorMobile.forContext(app).start();
    }

    /**
     * Returns the index of the first dot drawn from tour_indicator_on, or -1 when no dot is.
     */
    private static int lit(Tour tour) {
        for (int i = 0; i < tour.indicators.getChildCount(); i++) {
            ImageView dot = (ImageView) tour.indicators.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.tour_indicator_on) return i;
        }
        return -1;
    }

    private static void touch(Tour tour, long down, long at, int action, float x) {
        // Y stays at 200 and meta state at 0, so only the x position changes between events.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, 200, 0);
        tour.pager.dispatchTouchEvent(event);
        // The event goes back to the pool once the pager has handled it.
        event.recycle();
    }

    @Test
    public void pagesSwipeWithTheirIndicator() {
        // With the upgrade state cleared, the tour shows its pages instead of redirecting as in
        // the other test.
        Pref.getInstance().clearUpgrade();
        Tour tour = Robolectric.buildActivity(Tour.class).setup().get();
        int pages = tour.pager.getAdapter().getCount();
        assertTrue(pages > 1);
        assertEquals(pages, tour.indicators.getChildCount());
        assertEquals(0, lit(tour));

        // a finger drags the page most of the way to the left
        int width = tour.pager.getWidth();
        long down = SystemClock.uptimeMillis();
        // With a width of 1000 px: down at 900, eight moves 20 ms apart that step 100 px each down
        // to 100, and up at 100 after 180 ms, an 800 px drag to the left.
        touch(tour, down, down, MotionEvent.ACTION_DOWN, width * 0.9f);
        for (int i = 1; i <= 8; i++) {
            touch(tour, down, down + 20 * i, MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * i));
        }
        touch(tour, down, down + 180, MotionEvent.ACTION_UP, width * 0.1f);

        // The pager and the lit dot must both advance by exactly one page.
        assertEquals(1, tour.pager.getCurrentItem());
        assertEquals(1, lit(tour));
    }

    @Test
    public void whatsNewReplacesTheTourOnceAfterAnUpdate() throws Exception {
        // the app starts again after an update from an older version
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("version", "0.9").commit();
        // Pref keeps its singleton in a static field; clearing it and calling init makes Pref read
        // the older version string written above, as a restarted app would.
        Field instance = Pref.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object before = instance.get(null);
        instance.set(null, null);
        Pref.init(app);
        try {
            Tour tour = Robolectric.buildActivity(Tour.class).setup().get();
            // The first start after the upgrade finishes the tour and starts WhatsNewActivity in
            // its place.
            assertTrue(tour.isFinishing());
            assertEquals(WhatsNewActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

            // The second start shows the tour itself and starts nothing, so the redirect happens
            // once.
            Tour again = Robolectric.buildActivity(Tour.class).setup().get();
            assertFalse(again.isFinishing());
            assertEquals(null, shadowOf(again).getNextStartedActivity());
        } finally {
            // Restoring the saved instance keeps this test's Pref from reaching other tests.
            instance.set(null, before);
        }
    }
}
