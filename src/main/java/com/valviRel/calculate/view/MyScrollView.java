/*
 * ScrollView with a runtime switch: while scrollable is false it neither intercepts nor handles
 * touches, so children still get their touches but the content does not scroll.
 */
package com.valviRel.calculate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that, while not scrollable, neither scrolls nor intercepts touches.
 */
public class MyScrollView extends ScrollView {

    public boolean scrollable = true;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture with the touched child instead of taking it over for
        // scrolling.
        return scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }
}
