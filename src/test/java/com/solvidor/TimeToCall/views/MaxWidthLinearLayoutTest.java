/*
 * Measures MaxWidthLinearLayout under AT_MOST widths to check that both the android:maxWidth
 * attribute and setMaxWidth cap its width, and that its child is measured within the cap.
 */
package com.solvidor.TimeToCall.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaxWidthLinearLayoutTest {

    private static int measuredWidth(View view, int available) {
        // AT_MOST lets the layout take any width up to the available one; the height is left
        // unspecified because only the width is under test.
        view.measure(View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    @Test
    public void capsItsWidthAtTheMaxWidthAttributeAndSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxWidthLinearLayout layout = new MaxWidthLinearLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxWidth, "100px").build());
        layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));

        // With 300 px available the 100px attribute caps the width; "px" makes it raw pixels with
        // no density scaling.
        assertEquals(100, measuredWidth(layout, 300));
        assertEquals(100, layout.getChildAt(0).getMeasuredWidth());
        // When less room than the cap is offered, the available width wins: 80, not 100.
        assertEquals(80, measuredWidth(layout, 80));
        float density = activity.getResources().getDisplayMetrics().density;
        layout.setMaxWidth(50);
        // setMaxWidth is in dp, so 50 is scaled by density and rounded: at a density of 2 that is
        // 100 px.
        assertEquals(Math.round(50 * density), measuredWidth(layout, 300));
    }
}
