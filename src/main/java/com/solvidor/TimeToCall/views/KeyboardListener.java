package com.solvidor.TimeToCall.views;

import android.view.MotionEvent;

/**
 * Told by KeyboardDetectorFrameLayout when the soft keyboard shows or hides; while set, it also
 * decides whether the layout intercepts touches.
 */
public interface KeyboardListener {

    void onKeyboardChanged(boolean keyboardShown, int keyboardHeight);

    boolean interceptTouchEvent(MotionEvent event);
}
