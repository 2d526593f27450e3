/*
 * A background load for one view: it waits while the worker is paused, tries the disk cache, then
 * the worker's own loader, stores the result in the cache and, back on the UI thread, shows it
 * only if the view still points at this task through its AsyncDrawable.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one bitmap for an ImageView off the UI thread: from the disk cache, else through the
 * worker's processBitmap, keeps it in the cache and shows it, unless the view has moved on to
 * another load.
 */
final class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
	private final ImageWorker worker;
	/**
	 * Weak, so a slow load never keeps a discarded view in memory.
	 */
	private final WeakReference<ImageView> imageView;
	/** What the task loads, known from the start so that the same load is not started twice. */
	final Object data;

	BitmapWorkerTask(ImageWorker worker, ImageView imageView, Object data) {
		this.worker = worker;
		this.imageView = new WeakReference<ImageView>(imageView);
		this.data = data;
	}

	void cancelWork() {
		cancel(true);
	}

	/** The view, while it still waits for this task. */
	private ImageView attachedView() {
		ImageView view = imageView.get();
		// A recycled view that started a newer load no longer points at this task, so this gives
		// null and the stale bitmap is dropped.
		return ImageWorker.getTaskFromView(view) == this ? view : null;
	}

	@Override
	protected BitmapDrawable doInBackground(Object... params) {
		// The same key is used for the disk lookup and the store; a null data gives the key
		// "null".
		String key = String.valueOf(data);
		synchronized (worker.pauseWorkLock) {
			// Waits until another thread clears pauseWork and notifies pauseWorkLock; cancel(true)
			// interrupts the wait and the task returns no bitmap.
			while (worker.pauseWork && !isCancelled()) {
				try {
					worker.pauseWorkLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		Bitmap bitmap = null;
		ImageCache cache = worker.mImageCache;
		if (cache != null && !isCancelled() && !worker.exitTasksEarly) {
			bitmap = cache.getBitmapFromDiskCache(key);
		}
		if (bitmap == null && !isCancelled() && !worker.exitTasksEarly) {
			bitmap = worker.processBitmap(data);
		}
		if (bitmap == null) {
			return null;
		}
		// The result is cached even when the view has moved on, so a later request for the same
		// key is served from memory.
		BitmapDrawable drawable = new BitmapDrawable(worker.resources, bitmap);
		if (cache != null) {
			cache.addBitmapToCache(key, drawable);
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		ImageView view = attachedView();
		// A null bitmap, a recycled view, a cancel or an early exit all leave the view showing
		// what it already has.
		if (drawable != null && view != null && !isCancelled() && !worker.exitTasksEarly) {
			worker.setImageBitmap(view, drawable);
		}
	}
}
