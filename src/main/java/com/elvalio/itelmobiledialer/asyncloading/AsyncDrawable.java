/*
 * Lets an ImageView remember which BitmapWorkerTask is loading into it, so a newer load can
 * recognise and replace an older one.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an ImageView shows while its bitmap loads, holding the task that loads it.
 */
final class AsyncDrawable extends BitmapDrawable {
	/**
	 * A weak reference, so the placeholder never keeps a finished or abandoned task alive.
	 */
	private final WeakReference<BitmapWorkerTask> task;

	AsyncDrawable(Resources resources, Bitmap placeholder, BitmapWorkerTask task) {
		super(resources, placeholder);
		this.task = new WeakReference<BitmapWorkerTask>(task);
	}

	BitmapWorkerTask getBitmapWorkerTask() {
		// Null once the task has been collected.
		return task.get();
	}
}
