/*
 * Drives ImageFetcher through its lifecycle against a ProfilePictureServer holding one picture,
 * for 5550100. It covers a load before initCache, a view reused for another key, a repeated
 * request, a cache hit, a forced refresh and clearing the cache. Each background step is followed
 * by a settle before its result is checked.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Pictures loaded in the background through the cache, as the IMS contact picker loads them. */
@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {

	@Test
	public void loadsInTheBackgroundOnceThenFromTheCache() throws Exception {
		TestHost.reset();
		ProfilePictureServer server = ProfilePictureServer.start();
		server.store("5550100", Files.readAllBytes(new File("src/main/res/drawable/emo_heart.png").toPath()));
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ImageFetcher fetcher = new ImageFetcher(activity);
		// a refresh asked for before the cache is set up starts a plain load
		ImageView early = new ImageView(activity);
		fetcher.loadImage("5550100", early, true);
		assertNotSame(null, ImageWorker.getTaskFromView(early));
		TestHost.settle();
		fetcher.initCache(activity.getSupportFragmentManager(),
				new ImageCacheParams(new File(activity.getCacheDir(), "pictures"), 1024));
		ImageView row = new ImageView(activity);
		fetcher.loadImage("5550199", row, false);
		// The row first asks for 5550199, for which the server has no picture. Asking the same
		// view for 5550100 next must cancel that task, as a recycled list row would.
		BitmapWorkerTask older = ImageWorker.getTaskFromView(row);
		fetcher.loadImage("5550100", row, false);
		BitmapWorkerTask task = ImageWorker.getTaskFromView(row);
		assertTrue(older.isCancelled());
		// Asking again for the key already loading keeps the running task instead of starting
		// another.
		fetcher.loadImage("5550100", row, false);
		assertSame(task, ImageWorker.getTaskFromView(row));
		TestHost.settle();
		// A TransitionDrawable shows the bitmap came through the background path rather than
		// straight from the cache.
		assertTrue(row.getDrawable() instanceof TransitionDrawable);

		ImageView other = new ImageView(activity);
		fetcher.loadImage("5550100", other, false);
		// Now cached, the key is set synchronously from memory, and it is the very object the
		// cache holds.
		assertSame(fetcher.getImageCache().getBitmapFromMemoryCache("5550100"), other.getDrawable());
		// true forces a new background task even though the key is cached.
		fetcher.loadImage("5550100", other, true);
		assertNotSame(null, ImageWorker.getTaskFromView(other));
		TestHost.settle();
		// Clearing runs in the background, so the memory cache is checked only after settling.
		fetcher.clearCacheInBackground();
		TestHost.settle();
		assertNull(fetcher.getImageCache().getBitmapFromMemoryCache("5550100"));
		server.stop();
	}
}
