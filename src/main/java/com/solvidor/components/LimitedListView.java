/*
 * A list view that sets its own height whenever its size settles outside its animation. It fixes
 * the height to initialSize once it holds more rows than rowLimit (3 by default), and otherwise
 * wraps its content.
 */
package com.solvidor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LimitedListView extends ListView {

    private int rowLimit = 3;
    private LimitAnimation animation;

    boolean limited = false;
    boolean heightCaptured = false;
	private boolean enabled = true;
	
	int initialSize = -1;

    public LimitedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = new LimitAnimation(this);
    }

    public void setRowCountLimit(int rowCount) {
        rowLimit = rowCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((!animation.hasStarted()) || (animation.hasEnded())) {
            if (getCount() > rowLimit) {
                limited = true;
                // initialSize starts at -1, which LayoutParams reads as MATCH_PARENT, until a
                // height is captured.
                getLayoutParams().height = initialSize;
                requestLayout();
            } else {
                limited = false;
                getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                requestLayout();
                // Only when heightCaptured is set is the wrapped height h stored as the limit.
                if (heightCaptured) {
                    initialSize = h;
                }
            }
        }
    }

    public int getInitialSize() {
        return initialSize;
    }
}
