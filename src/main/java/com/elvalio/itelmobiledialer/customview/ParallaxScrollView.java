/*
 * Grows an image while the user pulls down at the top of the scroll view and restores it on
 * release. The image is given through setParallaxImage; without it, the view refuses all touches
 * so the surrounding screen handles them.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view that, pulled down past its top, stretches its parallax image to show more of it;
 * lifting the finger gives the image its height back. Without a parallax image it leaves touches
 * to the screen that holds it.
 */
public class ParallaxScrollView extends ScrollView {
	private ImageView parallaxImage;
	/**
	 * The height from before the pull, or null when the image is not stretched.
	 */
	private Integer restingHeight;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImage(ImageView image) {
		parallaxImage = image;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only a finger pull downward (negative delta) while already at the top stretches the
		// image; flings and other scrolls do not.
		if (parallaxImage != null && isTouchEvent && scrollY == 0 && deltaY < 0) {
			ViewGroup.LayoutParams params = parallaxImage.getLayoutParams();
			if (restingHeight == null)
				restingHeight = params.height;
			// The image grows by half the pull: a height of 300 with a delta of -40 gives 320.
			params.height = parallaxImage.getHeight() - deltaY / 2;
			parallaxImage.setLayoutParams(params);
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With no image it intercepts nothing, so child views get the touches.
		return parallaxImage != null && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// False passes the touch back to the parent.
		if (parallaxImage == null)
			return false;
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& restingHeight != null) {
			ViewGroup.LayoutParams params = parallaxImage.getLayoutParams();
			params.height = restingHeight;
			parallaxImage.setLayoutParams(params);
			// Cleared so the next pull records a new resting height.
			restingHeight = null;
		}
		return super.onTouchEvent(event);
	}
}
