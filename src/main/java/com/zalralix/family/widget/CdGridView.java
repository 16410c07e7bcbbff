/*
 * GridView whose measured height is not capped by its parent's height spec.
 */
package com.zalralix.family.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CdGridView extends GridView {

    public CdGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CdGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded and replaced by a very large AT_MOST bound, so the
        // grid measures tall enough to lay out all of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911,
                MeasureSpec.AT_MOST));
    }
}
