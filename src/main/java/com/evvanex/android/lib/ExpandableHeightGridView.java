/*
 * Lets a GridView report the full height of its content instead of scrolling inside itself.
 * setExpanded(true) makes onMeasure use the largest AT_MOST height; while it is false the grid
 * measures as usual.
 */
package com.evvanex.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures all its rows so it can sit inside a scrolling parent.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // 가장 큰 AT_MOST 높이로 재서 모든 행을 펼친다
            int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Writes the measured full height into the layout params, so the parent lays the grid
            // out at that height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
