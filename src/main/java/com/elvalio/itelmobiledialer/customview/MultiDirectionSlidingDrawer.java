/*
 * Exposes SlidingDrawer as a public view class that layouts can name, with all behaviour inherited
 * unchanged.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * A sliding drawer: its handle (android:handle) opens and closes its content (android:content),
 * which slides up from the bottom, or in from the right with android:orientation="horizontal". The
 * open and close listeners are told when it has moved.
 */
@SuppressWarnings("deprecation")
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	/**
	 * The attributes must name a handle and a content view; SlidingDrawer fails to inflate without
	 * them.
	 */
	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
