/*
 * Sliding drawer that lets the user choose between calling over the mobile plan and over Wi-Fi/3G,
 * stored as the allowPlan preference. onAttachedToWindow looks up the two option rows and the
 * handle, wires their touch listeners and syncs the display. updateSelection mirrors the
 * preference into the rows' selected state and the handle icon. Choosing the other option writes
 * the preference and closes the drawer shortly after. While the drawer scrolls, dimUpdater darkens
 * the background according to how far the handle has moved from the right edge.
 */
package com.solvidor.TimeToCall.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;

public class CallSettingsDrawer extends SlidingDrawer implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerScrollListener {

    private LinearLayout mobilePlanButton;
    private LinearLayout wifi3gButton;
    private ImageButton handle;

    public CallSettingsDrawer(Context activity, AttributeSet attributes, int defStyle) {
        super(activity, attributes, defStyle);
    }

    public CallSettingsDrawer(Context activity, AttributeSet attributes) {
        super(activity, attributes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor preview no listeners or child views are set up, so the preference
        // is not read there.
        if (isInEditMode()) return;

        setOnDrawerOpenListener(this);
        setOnDrawerScrollListener(this);

        mobilePlanButton = (LinearLayout) findViewById(R.id.call_settings_mobile_plan);
        wifi3gButton = (LinearLayout) findViewById(R.id.call_settings_wifi_3g);
        handle = (ImageButton) findViewById(R.id.call_settings_drawer_handle);

        // Acts only on ACTION_UP; tapping the option that is already active consumes the event
        // without changing anything.
        mobilePlanButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    boolean planUsed = Pref.getInstance().getAllowPlan();
                    if (!planUsed) {
                        setUsingPlanEnabled(true);
                    }
                    return true;
                }
                return false;
            }
        });

        wifi3gButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    boolean planUsed = Pref.getInstance().getAllowPlan();
                    if (planUsed) {
                        setUsingPlanEnabled(false);
                    }
                    return true;
                }
                return false;
            }
        });

        // Syncs the rows and the handle icon with the stored preference before the drawer is first
        // opened.
        updateSelection();

        if (getVisibility() != View.GONE) {
            updateVisibility();
        }
    }

    /**
     * The preference is written only when it changes, but the delayed close and the selection
     * refresh run either way.
     */
    final void setUsingPlanEnabled(boolean usePlan) {
        boolean planIsUsed = Pref.getInstance().getAllowPlan();
        if (planIsUsed != usePlan) {
            Pref.getInstance().setAllowPlan(usePlan);
        }
        // The close runs 100 ms later on the handle's message queue and is skipped if the drawer
        // is no longer on screen by then.
        getHandle().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    animateClose();
                }
            }
        }, 100);
        updateSelection();
    }

    private void updateSelection() {
        boolean planIsUsed = Pref.getInstance().getAllowPlan();
        mobilePlanButton.setSelected(planIsUsed);
        wifi3gButton.setSelected(!planIsUsed);
        handle.setImageResource(planIsUsed ? R.drawable.ic_slider_wifi_off : R.drawable.ic_slider_wifi_on);
    }

    @Override
    public void onDrawerOpened() {
        updateSelection();
    }

    /**
     * When the connection setting is disabled the drawer is GONE, so it takes no layout space.
     */
    public void updateVisibility() {
        int vis = Pref.getInstance().getConnectionSettingEnabled() ? View.VISIBLE : View.GONE;
        setVisibility(vis);
    }

    Runnable dimUpdater = new Runnable() {
        @Override
        public void run() {
            updateBackgroundDim();
            // Runs again about every frame until the drawer stops moving, so the dim follows the
            // handle.
            if (isMoving()) {
                postDelayed(this, 16);
            }
        }
    };

    /**
     * Alpha grows from 0 with the handle at the right edge to 153 (about 60% of 255) with it at
     * the left edge. For a width of 1000 and a handle right edge at 400, alpha is 600 * 153 / 1000
     * = 91.
     */
    final void updateBackgroundDim() {
        int right = handle.getRight();
        int width = getWidth();
        int alpha = (width - right) * 153 / width;
        setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    @Override
    public void onScrollStarted() {
        // The dim is computed from when the scroll starts until the drawer stops.
        post(dimUpdater);
    }

    @Override
    public void onScrollEnded() {
    }
}
