/*
 * Frame layout that estimates the soft keyboard height on each measure and reports it to a
 * listener; the same listener also decides touch interception. The estimate is the display height
 * minus the visible frame's top, the support action bar height and the height offered to this
 * view. Above 50 pixels, the keyboard counts as shown.
 */
package com.solvidor.TimeToCall.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Detects the soft keyboard's visibility
 */
public class KeyboardDetectorFrameLayout extends FrameLayout {

  private KeyboardListener listener;
  private Rect visibleFrame = new Rect();

  public KeyboardDetectorFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setKeyboardtListener(KeyboardListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int actualHeight = MeasureSpec.getSize(heightMeasureSpec);

    if (listener != null) {
      // The context must be an Activity, or this cast fails once a listener is set.
      Activity activity = (Activity) getContext();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
      int top = visibleFrame.top;
      int actionBarHeight = getActionBarHeight(activity);

      int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
      // For a 1920-pixel display with top 75, action bar 168 and an offered height of 900, the
      // keyboard height is 777 and is reported as shown. If the view is offered the full 1677, it
      // is 0.
      int keyboardHeight = screenHeight - top - actionBarHeight - actualHeight;
      final int MIN_KEYBOARD_HEIGHT = 50;
      listener.onKeyboardChanged(keyboardHeight > MIN_KEYBOARD_HEIGHT, keyboardHeight);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private int getActionBarHeight(Activity activity) {
    if (activity instanceof AppCompatActivity) {
      AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
      ActionBar actionBar = appCompatActivity.getSupportActionBar();
      return actionBar != null ? actionBar.getHeight() : 0;
    }
    return 0;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // With a listener set, its answer alone decides interception and the FrameLayout default is
    // bypassed.
    if (listener != null) {
      return listener.interceptTouchEvent(event);
    }
    return super.onInterceptTouchEvent(event);
  }
}
