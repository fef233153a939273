/*
 * Caps a LinearLayout's width. The cap comes from the first styled attribute in XML or from
 * setMaxWidth in dp, and onMeasure measures again when the normal pass comes out wider.
 */
package com.solvidor.TimeToCall.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.util.DimensionUtils;

public class MaxWidthLinearLayout extends LinearLayout {

    /**
     * Starts unbounded, so a layout made in code or without the attribute measures like a plain
     * LinearLayout.
     */
    private int maxWidth = Integer.MAX_VALUE;


    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Index 0 is the first attribute of the MaxWidthLinearLayout styleable; when it is absent
        // the cap stays unbounded.
        maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();
    }

    @TargetApi(11)
    public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A layout wider than the cap is measured again at exactly the cap, so its children fit
        // in it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > maxWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Takes dp, not pixels. No layout is requested here, so the new cap applies only from the next
     * measure pass.
     */
    public void setMaxWidth(float width) {
        this.maxWidth = DimensionUtils.dpToPx(getContext(),width);
    }
}
