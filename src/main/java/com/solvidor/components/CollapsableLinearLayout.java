/*
 * Keeps initialSize as this layout's full height, so the CollapseAnimation it creates on itself
 * can read it. The height is taken from the first non-zero measurement and refreshed by later size
 * changes.
 */
package com.solvidor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CollapsableLinearLayout extends LinearLayout {

    private CollapseAnimation animation;

    int initialSize = -1;
    boolean collapsing = false;
	private boolean enabled = true;

    public CollapsableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = new CollapseAnimation(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Heights reached while the animation runs are ignored, so animated frames never overwrite
        // the stored value.
        if ((!animation.hasStarted()) || (animation.hasEnded())) {
            if ((initialSize != h) && (h > 0)) {
                initialSize = h;
            }
        }
    }

    public int getInitialSize() {
        return initialSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // -1 means nothing is recorded yet; later measurements leave the value alone.
        if ((initialSize == -1) && (getMeasuredHeight() != 0)) {
            initialSize = getMeasuredHeight();
        }
    }

}
