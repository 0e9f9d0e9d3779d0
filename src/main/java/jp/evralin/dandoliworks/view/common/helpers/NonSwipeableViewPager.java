/*
 * ViewPager that ignores touch input, so users cannot swipe between pages. It also swaps in its
 * own scroller, which animates every page change over a fixed 350 ms.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public final class NonSwipeableViewPager extends ViewPager {
	public NonSwipeableViewPager(Context context) {
		super(context);
		this.initScroller();
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initScroller();
	}

	private final void initScroller() {
		try {
			// Replace the pager's private scroller to get a fixed page change duration
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Context context = this.getContext();
			FixedSpeedScroller scr = new FixedSpeedScroller(context);
			scroller.set(this, scr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// By never intercepting and never consuming touches, the pager lets touches reach its
		// children while it cannot itself be dragged.
		return false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	public final class FixedSpeedScroller extends Scroller {
		public FixedSpeedScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The requested duration is ignored.
			super.startScroll(startX, startY, dx, dy, 350);
		}
	}
}
