/*
 * Caches decoded bitmaps per key in a memory LRU sized in kilobytes and, once the disk is opened,
 * as PNG files named after the encoded key. One instance per screen is kept alive by a retained,
 * viewless fragment, so it survives configuration changes. Worker tasks read memory first, then
 * disk, and write both when they load something new.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps by key: in memory (least recently used dropped first) and as files on disk, so they
 * outlive the screen. The disk part is used once initDiskCache has run, until close.
 */
public final class ImageCache {
	private final ImageCacheParams params;
	private final LruCache<String, BitmapDrawable> memoryCache;
	/**
	 * Volatile because initDiskCache and close run on background tasks while worker tasks read it
	 * on others.
	 */
	private volatile boolean diskOpen = false;

	/** Keeps the cache of a screen across its restarts. */
	public static final class RetainFragment extends Fragment {
		/**
		 * Survives recreation of the screen because the fragment holding it is retained.
		 */
		ImageCache cache;

		public RetainFragment() {
			setRetainInstance(true);
		}
	}

	private ImageCache(ImageCacheParams params) {
		this.params = params;
		memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Sizes are in kilobytes to match memCacheSizeKb, and at least 1 so that tiny
				// bitmaps still count; a 100 by 100 ARGB_8888 bitmap has 40000 bytes and counts as
				// 39.
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/** The cache kept by the fragment manager's screen, made on first use. */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		// The tag is how a recreated screen finds the same fragment and so the same cache.
		RetainFragment keeper = (RetainFragment) fragmentManager.findFragmentByTag("ImageCache");
		if (keeper == null) {
			keeper = new RetainFragment();
			fragmentManager.beginTransaction().add(keeper, "ImageCache").commit();
		}
		// A kept fragment without a cache gets one here, so the params of the first call win and
		// later params are ignored.
		if (keeper.cache == null) {
			keeper.cache = new ImageCache(params);
		}
		return keeper.cache;
	}

	private File file(String key) {
		// Encoding turns the key into a single file name, so "a/b" becomes "a%2Fb" rather than a
		// subdirectory.
		return new File(params.diskCacheDir, Uri.encode(key));
	}

	void initDiskCache() {
		// Makes the directory if needed; disk reads and writes are skipped until this has run.
		params.diskCacheDir.mkdirs();
		diskOpen = true;
	}

	void addBitmapToCache(String key, BitmapDrawable value) {
		// Memory is updated before the write, so it holds the bitmap even if the write fails.
		memoryCache.put(key, value);
		if (diskOpen) {
			try {
				FileOutputStream out = new FileOutputStream(file(key));
				// PNG is lossless, so the quality value has no effect on the file.
				value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				// Removes any partly written file so that a later disk read does not find it.
				file(key).delete();
			}
		}
	}

	public BitmapDrawable getBitmapFromMemoryCache(String key) {
		return memoryCache.get(key);
	}

	Bitmap getBitmapFromDiskCache(String key) {
		// Gives null when the disk is closed, the file is absent, or the file cannot be decoded.
		return diskOpen && file(key).exists() ? BitmapFactory.decodeFile(file(key).getPath()) : null;
	}

	public void removeFromCache(String key) {
		memoryCache.remove(key);
		// The file is deleted even while the disk is closed.
		file(key).delete();
	}

	/** Files are written as bitmaps are added, so nothing waits to be written. */
	public void flush() {
	}

	/** Stops using the disk; memory stays. */
	public void close() {
		diskOpen = false;
	}

	public void clearCache() {
		memoryCache.evictAll();
		// listFiles gives null when the directory is missing, which the loop condition allows.
		File[] files = params.diskCacheDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	public void destroy() {
		clearCache();
		close();
	}
}
