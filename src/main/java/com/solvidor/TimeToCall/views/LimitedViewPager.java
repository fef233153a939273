/*
 * ViewPager that does not intercept a gesture starting on the call settings drawer handle, so the
 * drawer gets the drag instead of the pager. The handle view is looked up the first time it is
 * needed and then cached.
 */
package com.solvidor.TimeToCall.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvidor.TimeToCall.R;

public class LimitedViewPager extends ViewPager {

    private Rect hitRect = new Rect();

    public LimitedViewPager(Context context) {
        super(context);
    }

    public LimitedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {

            View child = getDrawer();

            child.getHitRect(hitRect);

            // Only the DOWN event is tested; later events of the gesture go to the default
            // ViewPager logic.
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private View handleView;

    private View getDrawer() {
        if (handleView == null)
            handleView = findViewById(R.id.call_settings_drawer_handle);

        return handleView;
    }
}
