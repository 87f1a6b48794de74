/*
 * Gates the ViewPager's touch handling on canScroll. When canScroll is false, neither intercepting
 * nor handling reaches the superclass, so swipes don't turn pages and touches stay with the
 * children.
 */
package com.seltetra.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that the user can swipe only while canScroll is set.
 */
public class ShowImagesViewPager extends ViewPager {
    /**
     * Public, so it can be set directly or through setCanScroll. Page changes made in code are not
     * affected.
     */
    public boolean canScroll = true;

    public ShowImagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
