/*
 * Hosts three custom widgets in a fresh Activity and drives them through measure, layout and
 * synthetic touches. FastScrollView is given 104 names in 26 letter sections and checked for
 * dragging and for jumping to the section under the finger. CollapsableLinearLayout is checked for
 * remembering its full height across layouts. LimitedListView is checked for switching its height
 * between WRAP_CONTENT and its stored size as the row count crosses its limit.
 */
package com.solvidor.components;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.solvidor.TimeToCall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * A new Activity is built before each test, so no widget state carries over.
     */
    private Activity activity;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Names in alphabetical sections, four a letter; the sections are the letters. */
    static class NamesAdapter extends SimpleCursorAdapter implements SectionIndexer {
        private final AlphabetIndexer indexer;

        NamesAdapter(Activity activity, Cursor cursor) {
            super(activity, android.R.layout.simple_list_item_1, cursor, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
            // Column 1 is "name" ("_id" is column 0); the 26 letters become sections 0 to 25.
            indexer = new AlphabetIndexer(cursor, 1, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        /**
         * Delegating to the indexer lets FastScrollView map sections to positions and back:
         * section 13, 'N', starts at position 13 × 4 = 52.
         */
        public Object[] getSections() { return indexer.getSections(); }
        public int getPositionForSection(int section) { return indexer.getPositionForSection(section); }
        public int getSectionForPosition(int position) { return indexer.getSectionForPosition(position); }
    }

    private void touch(View view, long down, int action, float x, float y) {
        // All events of one gesture share its down time, while each gets the current time as its
        // event time.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once the view has handled it.
        event.recycle();
    }

    @Test
    public void fastScrollViewJumpsToTheSectionUnderTheFinger() {
        MatrixCursor names = new MatrixCursor(new String[]{"_id", "name"});
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            // The id is taken from the count before the row is added, so ids run 0 to 103 and each
            // letter gets four names such as "Aname0" to "Aname3".
            for (int i = 0; i < 4; i++) names.addRow(new Object[]{names.getCount(), letter + "name" + i});
        }
        FastScrollView view = new FastScrollView(activity, null);
        activity.setContentView(view);
        view.setAdapter(activity, new NamesAdapter(activity, names), 0, R.drawable.bg_shadow);
        // Runs the layout and posted work that setting the adapter queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView list = (ListView) view.findViewById(R.id.fast_scroll_view_list);
        // 26 letters × 4 names = 104 rows.
        assertEquals(104, view.getCount());

        // the list is dragged a little: the scrollbar shows
        long down = SystemClock.uptimeMillis();
        // x = 20 keeps the finger away from the right-hand scrollbar, so this gesture scrolls the
        // list itself, upward from 300 to 160 in 20 px steps.
        touch(view, down, MotionEvent.ACTION_DOWN, 20, 300);
        for (int y = 280; y >= 160; y -= 20) touch(view, down, MotionEvent.ACTION_MOVE, 20, y);
        touch(view, down, MotionEvent.ACTION_UP, 20, 160);
        // A short drag moves the list only a little, well short of the middle sections.
        assertTrue(list.getFirstVisiblePosition() < 13);

        // a press at the middle of the scrollbar jumps to the middle section, N (item 52)
        float middle = (view.getHeight() - 10) / 2f;
        down = SystemClock.uptimeMillis();
        // Two pixels in from the right edge puts the press on the scrollbar.
        touch(view, down, MotionEvent.ACTION_DOWN, view.getWidth() - 2, middle);
        touch(view, down, MotionEvent.ACTION_UP, view.getWidth() - 2, middle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // N is the 14th letter, section 13, and its first row is 13 × 4 = 52.
        assertEquals(52, list.getFirstVisiblePosition());
        names.close();
    }

    @Test
    public void collapsableLayoutKeepsItsFullHeight() {
        CollapsableLinearLayout layout = new CollapsableLinearLayout(activity, null);
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        // Exact width, unspecified height, so the 120 px child sets the measured height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 200, layout.getMeasuredHeight());
        assertEquals(120, layout.getInitialSize());

        // collapsed to nothing, it still knows its full height; grown, it takes the new one
        layout.layout(0, 0, 200, 0);
        // Laid out with no height, the layout still reports 120 as its full height.
        assertEquals(120, layout.getInitialSize());
        layout.layout(0, 0, 200, 200);
        // A larger layout replaces the stored height with the new one, 200.
        assertEquals(200, layout.getInitialSize());
    }

    @Test
    public void limitedListWrapsUpToItsRowLimit() {
        LimitedListView list = new LimitedListView(activity, null);
        // The list starts with a fixed 300 px height and a limit of three rows.
        list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        list.setRowCountLimit(3);

        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.layout(0, 0, 200, 300);
        // Two rows are within the limit of three, so the list is not limited and wraps its
        // content.
        assertFalse(list.limited);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, list.getLayoutParams().height);

        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d", "e"}));
        list.layout(0, 0, 200, 200);
        // Five rows exceed the limit, so the list is limited and its height becomes its stored
        // initial size.
        assertTrue(list.limited);
        assertEquals(list.getInitialSize(), list.getLayoutParams().height);
    }
}
