package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

/**
 * Base class for loading bitmaps into ImageViews off the UI thread. Subclasses supply
 * processBitmap. Results go through the memory cache set up by initCache.
 */
public abstract class ImageWorker {

    protected Resources resources;
    /**
     * The main process method, which will be called by the ImageWorker in the
     * AsyncTask background
     */
    protected abstract Bitmap processBitmap(Object data);

    protected int fadeDuration = 200;
    Drawable alternateDrawable;
    boolean useAlternate = false;
    /**
     * Image cache parameters
     */
    private ImageCacheParams cacheParams;
    Bitmap placeholderBitmap;
    boolean fadeEnabled = true;
    boolean exitTasksEarly = false;
    protected boolean pauseWork = false;
    /**
     * Monitor for pauseWork. Clearing the flag and calling notifyAll under the same lock means a
     * worker waiting on it cannot miss the change.
     */
    final Object pauseWorkLock = new Object();
    /**
     * Constructor of <code>ImageWorker</code>
     */
    protected ImageWorker(Context context) {
        this.resources = context.getResources();
    }

    public final void useAlternateDrawable() {
        this.useAlternate = true;
    }

    public final void setPlaceholderBitmap(Bitmap bitmap) {
        placeholderBitmap = bitmap;
    }

    /**
     * Init the cache
     */
    public final void initCache(android.support.v4.app.FragmentManager fragmentManager,
            ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        mImageCache = ImageCache.getInstance(fragmentManager, this.cacheParams);
        // Starts an ImageLoadTask with a command code. clearCacheInBackground and
        // closeCacheInBackground send other codes to the same task.
        new ImageLoadTask(this).execute(new Object[]{1});
    }

    /**
     * A bitmap found in the memory cache is shown at once. Otherwise the view gets an
     * AsyncDrawable that holds the placeholder and a new task. Null data returns without touching
     * the view.
     */
    public final void loadImage(Object data, ImageView imageView,
            boolean refreshCache) {
        if (refreshCache && mImageCache != null) {
            mImageCache.removeFromCache(String.valueOf(data));
        }
        if (data == null) {
            return;
        }
        BitmapDrawable value = null;
        if (mImageCache != null) {
            value = mImageCache.getBitmapFromMemoryCache(String.valueOf(data));
        }
        if (value != null) {
            // Bitmap found in memory cache
            imageView.setImageDrawable(value);
        } else {
            boolean executable = true;
            // A task already bound to this view is cancelled only if it loads different data. If
            // it already loads the same data, no second task is started for a reused view.
            final BitmapWorkerTask task = getTaskFromView(imageView);
            if (task != null) {
                final Object bitmapData = task.data;
                if (bitmapData == null || !bitmapData.equals(data)) {
                    task.cancelWork();
                } else {
                    executable = false;
                }
            }
            if (executable) {
                final BitmapWorkerTask newTask = new BitmapWorkerTask(this,
                        imageView, data);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(
                        resources, placeholderBitmap, newTask);
                // The AsyncDrawable must be on the view before the task runs, so that
                // getTaskFromView can find and cancel this task if the view is reused.
                imageView.setImageDrawable(asyncDrawable);
                // The thread pool lets several loads run in parallel rather than one after
                // another.
                newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{data});
            }
        }
    }

    public final void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing wakes any worker waiting on pauseWorkLock, so it can see the new
        // exitTasksEarly value.
        setPauseWork(false);
    }

    public final void setLoadingImage() {
        alternateDrawable = resources
                .getDrawable(R.drawable.phonebook_contact_image_back);
    }

    public final void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Sets the final drawable on the ImageView, fading it in when enabled.
     *
     * @param imageView
     *            the target view
     * @param drawable
     *            the drawable to show
     */
    void setImageBitmap(ImageView imageView, Drawable drawable) {
        if (fadeEnabled) {
            // Transition drawable with a transparent drawable and the final
            // drawable
            final TransitionDrawable td
                    = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(resources.getColor(android.R.color.transparent)), drawable});
            Log.d("ImageWorker", " use alternate ? " + useAlternate + " alternate null ? " + alternateDrawable);
            // Set background to the alternate drawable or the placeholder bitmap
            if (useAlternate && alternateDrawable != null) {
                Log.d("ImageWorker", "alternate used as background");
                imageView.setBackgroundDrawable(alternateDrawable);
            } else {
                Log.d("ImageWorker", "placeholder used as background");
                imageView.setBackgroundDrawable(new BitmapDrawable(resources, placeholderBitmap));
            }

            imageView.setImageDrawable(td);
            // Duration is in milliseconds: 200 by default, 400 after setSlowFadeDuration.
            td.startTransition(fadeDuration);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    public final void enableFadeIn() {
        fadeEnabled = true;
    }

    public final void setSlowFadeDuration() {
        fadeDuration = 400;
    }

    /**
     * Returns the BitmapWorkerTask associated with a given ImageView,or null if
     * the view has no such task associated with it.It always returns null if
     * the ImageView is null.
     *
     * @param imageView The ImageView whose pending task is to be retrieved.
     * @return The BitmapWorkerTask of the given ImageView or null if there is
     *         no such task associated with the view.
     */
    static BitmapWorkerTask getTaskFromView(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only an AsyncDrawable carries a task. A view showing a finished or cached image
            // yields null.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable
                        = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    ImageCache mImageCache;

    protected final ImageCache getImageCache() {
        return mImageCache;
    }

    protected final void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    protected final void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    protected final void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    protected final void destroyCache() {
        if (mImageCache != null) {
            mImageCache.destroy();
            // Nulled after destroy, so later flush, close and clear calls do nothing.
            mImageCache = null;
        }
    }

    public final void clearCacheInBackground() {
        new ImageLoadTask(this)
                .execute(new Object[]{2});
    }

    public final void closeCacheInBackground() {
        new ImageLoadTask(this)
                .execute(new Object[]{3});
    }
}
