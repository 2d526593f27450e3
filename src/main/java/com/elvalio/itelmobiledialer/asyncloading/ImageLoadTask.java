/*
 * Carries cache housekeeping for ImageWorker onto a background thread so disk work stays off the
 * UI thread; the command number is the task's first argument.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.AsyncTask;

/**
 * Runs a cache command of an ImageWorker off the UI thread, one after another: 1 opens the disk
 * cache, 2 clears the cache, 3 closes it.
 */
final class ImageLoadTask extends AsyncTask<Object, Void, Void> {
	private final ImageWorker worker;

	ImageLoadTask(ImageWorker worker) {
		this.worker = worker;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The first argument must be an Integer; any other number does nothing, and further
		// arguments are ignored.
		switch ((Integer) params[0]) {
		case 1:
			// Without a cache there is no disk to open.
			if (worker.getImageCache() != null) {
				worker.getImageCache().initDiskCache();
			}
			break;
		case 2:
			worker.clearCache();
			break;
		case 3:
			worker.closeCache();
			break;
		}
		return null;
	}
}
