/*
 * Loads images into either an ImageTarget or an ImageView. The data is resolved on the calling
 * thread when it is a Bitmap, a memory-cache hit, a BitmapDrawable or a resource id; otherwise a
 * BitmapWorkerTask starts on a background executor. Each pending load is bound to its target
 * through the target's tag, which holds a TaskBoundDrawable with a weak reference to the task. A
 * new load for different data cancels the bound task, and a finished task only paints a target
 * whose tag still points to it. Results fetched through ImageProcess go into the memory cache
 * under the data's string, and caching happens only after addImageCache has been called.
 */
package com.garraria.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.garraria.AnimationUtils;
import com.garraria.DeviceInfo;
import com.garraria.ThreadTransanction;
import com.garraria.ui.ImageLayout;
import com.garraria.ui.ImageTarget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageWorker {

    private static final String TAG = "Malevich: ImageWorker";
    /**
     * Size of both buffers used when copying a download, 8 KiB each.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Stays null until addImageCache is called; every cache read and write in this class checks
     * for null first.
     */
    private ImageCache mImageCache;
    private ImageCache.CacheParams mImageCacheParams;
    /**
     * Bitmap carried by the TaskBoundDrawable tag of each new task; null until a setLoadingImage
     * overload is called.
     */
    private Bitmap mLoadingBitmap;
    /**
     * When true, tasks skip fetching in doInBackground and onPostExecute discards their result.
     */
    private boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;
    /**
     * Monitor for the pause flag; setPauseWork and task cancellation call notifyAll on it.
     */
    private final Object mPauseWorkLock = new Object();

    private final boolean debug;
    protected Resources mResources;

    /**
     * cacheParams is not kept here; the cache only exists after addImageCache.
     */
    protected ImageWorker(Context context, boolean debug, ImageCache.CacheParams cacheParams) {
        this.debug = debug;
        this.mResources = context.getResources();
    }

    /**
     * Tries sources in order: a Bitmap is wrapped directly, then the memory cache is looked up by
     * String.valueOf(data), then a BitmapDrawable is used as is, then an Integer is decoded as a
     * resource sampled to reqWidth by reqHeight. With no hit a background task is started, and
     * with a null target that task only fetches the data without showing it. Null data returns at
     * once without touching the target.
     */
    public void loadVovaImage(Object data, ImageTarget ImageTarget, int reqWidth, int reqHeight, Malevich.ImageLoadCallback callback) {
        if (data == null) {
            return;
        }
        if (debug) {
            Log.w(TAG, "start " + data);
        }


        if (ImageTarget != null) {
            // Cleared first so the previous image is not shown while the new data resolves.
            ImageTarget.Clear();
        }

        BitmapDrawable value = null;

        if (data instanceof Bitmap) {
            value = new BitmapDrawable(mResources, (Bitmap) data);
        }

        // A task that finished loading "a.jpg" stored its result under "a.jpg", so a second load
        // of the same string hits here without a task.
        if (value == null && mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (value == null && (data instanceof BitmapDrawable)) {
            value = (BitmapDrawable) data;
        }

        // Resource ids are decoded on the calling thread, never in a task.
        if (value == null && (data instanceof Integer)) {
            value = new BitmapDrawable(mResources, Malevich.Utils.decodeSampledBitmapFromResource(mResources, (Integer) data, reqWidth, reqHeight, null, debug));
        }

        if (value != null) {
            if (ImageTarget != null) {
                // Unbinds a task still loading other data, which would later overwrite this image.
                ImageTarget.setTag(null);
                ImageTarget.Set(value.getBitmap(), true);
            }
        } else if (ImageTarget == null || cancelPotentialWork(data, ImageTarget)) {
            // Создаем новую задачу
            final BitmapWorkerTask task = new BitmapWorkerTask(data, ImageTarget, reqWidth, reqHeight, callback);

            if (ImageTarget != null) {
                // Reached only when no task for equal data is already bound. The tag, not the
                // displayed image, carries the binding, which cancelPotentialWork and
                // getAttachedImageView_ read back.
                final TaskBoundDrawable asyncDrawable = new TaskBoundDrawable(mResources, mLoadingBitmap, task);
                ImageTarget.setTag(asyncDrawable);
            }

            // Targeted loads go to the HTTP pool, and untargeted fetches go to
            // AsyncTask.DUAL_THREAD_EXECUTOR.
            if (ImageTarget != null) {
                task.executeOnExecutor(ThreadTransanction.threadPool_http());
            } else {
                task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
            }
        }
    }


    /**
     * Same resolution order and task start as loadVovaImage, but for a plain ImageView: hits go
     * through setImageDrawable, and a finished task fades the view in rather than calling
     * onAnimate.
     */
    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight, Malevich.ImageLoadCallback callback) {
        if (data == null) {
            return;
        }


        if (imageView != null) {
            imageView.setImageBitmap(null);
        }

        BitmapDrawable value = null;

        if (data instanceof Bitmap) {
            value = new BitmapDrawable(mResources, (Bitmap) data);
        }

        if (value == null && mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }

        if (value == null && (data instanceof BitmapDrawable)) {
            value = (BitmapDrawable) data;
        }

        if (value == null && (data instanceof Integer)) {
            value = new BitmapDrawable(mResources, Malevich.Utils.decodeSampledBitmapFromResource(mResources, (Integer) data, reqWidth, reqHeight, null, debug));
        }

        if (value != null) {
            if (imageView != null) {
                // Unbinds a task still loading other data, which would later overwrite this image.
                imageView.setTag(null);
                imageView.setImageDrawable(value);
            }
        } else if (imageView == null || cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, reqWidth, reqHeight, callback);

            if (imageView != null) {
                final TaskBoundDrawable asyncDrawable = new TaskBoundDrawable(mResources, mLoadingBitmap, task);
                // Binding through the tag lets a later call for the same view find this task and
                // cancel it or skip a duplicate.
                imageView.setTag(asyncDrawable);
            }

            if (imageView != null) {
                task.executeOnExecutor(ThreadTransanction.threadPool_http());
            } else {
                task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Copies the response body of urlString into outputStream and returns an empty string on
     * success, or the error text on any IOException, so callers test the result rather than catch.
     * Once outputStream has been wrapped, closing the wrapper closes it too.
     */
    public String downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        Malevich.Utils.disableConnectionReuseIfNecessary();

        try {
            final URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts and the User-Agent come from DeviceInfo; a stalled server ends in a
            // SocketTimeoutException, which is caught below as an IOException.
            urlConnection.setConnectTimeout(DeviceInfo.getConnectTimeout());
            urlConnection.setReadTimeout(DeviceInfo.getReadTimeout());
            urlConnection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());

            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            int b;
            // Copies one byte per call; the buffers keep this from turning into one stream
            // operation per byte.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // Bytes still held in out's buffer reach outputStream when close runs in the finally
            // block, after this value has been chosen.
            return "";
        } catch (final IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
            // A malformed URL, a failed connect, an HTTP error status or a timeout all end here.
            return "Error in downloadBitmap - " + e.toString();
        } finally {
            // Close failures are ignored, so they cannot replace the result chosen above.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId) {
        // Decodes at full size on the calling thread.
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
    }

    /**
     * Must run before loading for any memory-cache hit or store to happen.
     */
    public void addImageCache(ImageCache.CacheParams cacheParams) {
        mImageCacheParams = cacheParams;
        mImageCache = ImageCache.getInstance(mImageCacheParams, debug);
    }

    /**
     * Also clears the pause flag, waking any thread blocked on mPauseWorkLock.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * Only resuming notifies; pausing just sets the flag under the lock.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Fetches mData off the main thread and delivers it to whichever of its two weakly held
     * targets was given. At most one of the two references is set, and neither is set for a load
     * with no target.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {

        private int reqWidth;
        private int reqHeight;
        private Object mData;
        private WeakReference<ImageTarget> imageViewReference = null;
        private WeakReference<ImageView> imageReference = null;

        public BitmapWorkerTask(Object data, ImageView target, int reqWidth, int reqHeight, Malevich.ImageLoadCallback callback) {
            mData = data;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;

            // Если возможно работать с уничтожаемым target, используем WeakReverence,
            // чтобы обеспечить возможность сборщика мусора работать как нужно.
            if (target != null) {
                imageReference = new WeakReference<>(target);
            }
        }


        public BitmapWorkerTask(Object data, ImageTarget target, int reqWidth, int reqHeight, Malevich.ImageLoadCallback callback) {
            mData = data;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;

            // Если возможно работать с уничтожаемым target, используем WeakReverence,
            // чтобы обеспечить возможность сборщика мусора работать как нужно.
            if (target != null) {
                imageViewReference = new WeakReference<>(target);
            }
        }

        /**
         * Returns the target only if it is still alive and still bound to this task.
         *
         * @return the attached target, or null
         */
        private ImageTarget getAttachedImageView_() {
            // A collected target gives null from get, getBitmapWorkerTask returns null for it, and
            // the comparison below then fails.
            if (imageViewReference == null) {
                return null;
            }
            final ImageTarget target = imageViewReference.get();
            // A target rebound to a newer task, or whose tag was cleared by a cache hit, no longer
            // points here, so a stale result is dropped.
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(target);
            if (this == bitmapWorkerTask) {
                return target;
            }
            return null;
        }

        /**
         * ImageView counterpart of getAttachedImageView_, with the same tag check.
         */
        private ImageView getAttachedImage_() {
            if (imageReference == null) {
                return null;
            }
            final ImageView target = imageReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(target);
            if (this == bitmapWorkerTask) {
                return target;
            }
            return null;
        }

        /**
         * True while either kind of target is alive and still bound to this task.
         */
        private boolean hasAttachedImageView() {
            return (getAttachedImage_() != null) || (getAttachedImageView_() != null);
        }

        /**
         * Fetch path for loads with no target: it passes true as the last argument and discards
         * the bitmap, so no memory-cache entry is written on this path.
         */
        protected void doBackground(Void... params) {

            if (isCancelled() || mExitTasksEarly) {
                return;
            }

            // mData must be a String here, because the cast fails for any other type.
            ImageProcess.Get((String) mData, reqWidth, reqHeight, true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected BitmapDrawable doInBackground(Void... params) {

            if (debug) {
                Log.d(TAG, "doInBackground - starting work");
            }

            // Если для нас не назначен target, выходим в очень ранний стадии становясь чище и лучше
            if (imageViewReference == null && imageReference == null) {
                doBackground(params);
                return null;
            }


            // Same String precondition as doBackground; the string is also the memory-cache key.
            final String dataString = (String) mData;
            Bitmap bitmap = null;
            BitmapDrawable drawable = null;

            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
            } else {
                // The last argument is true when the target was collected or rebound before the
                // fetch began, the same value the untargeted path passes.
                bitmap = ImageProcess.Get(dataString, reqWidth, reqHeight, !hasAttachedImageView());
            }


            if (bitmap != null) {
                drawable = new BitmapDrawable(mResources, bitmap);

                // onAsyncSet runs on the background thread before onPostExecute, and it runs for
                // any ImageTarget still referenced, even one rebound to another task.
                if (imageViewReference != null && imageViewReference.get() != null) {
                    imageViewReference.get().onAsyncSet(bitmap);
                }


                // Stored under the same string the load methods look up, so a later load of this
                // data is served synchronously.
                if (mImageCache != null && mImageCache.getMemoryCache() != null) {
                    mImageCache.getMemoryCache().put(dataString, drawable);
                }
            }

            if (debug) {
                Log.d(TAG, "doInBackground - finished work");
            }

            return drawable;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onCancelled(BitmapDrawable bitmapDrawable) {
            // Wakes any thread blocked on the pause lock, so a cancelled task does not leave it
            // waiting.
            super.onCancelled(bitmapDrawable);
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * После того, как мы закончим работу, задаем ImageView bitmap и завершаем переходы анимации,
         * только если текущий ImageView по-прежнему вяжет с данной задачей.
         */
        @Override
        protected void onPostExecute(BitmapDrawable value) {
            // if cancel was called on this task, we don't want to set the bitmap even
            // if we do have it stored in our memory cache
            if (isCancelled() || mExitTasksEarly) {
                // A result cached in doInBackground stays in the cache even when it is discarded
                // here.
                value = null;
            }

            // Если для нас не назначен target, выходим в очень ранний стадии становясь чище и лучше
            if (imageViewReference == null && imageReference == null) {
                return;
            }

            // The ImageTarget branch paints through Set and then calls onAnimate; the ImageView
            // branch paints directly and then fades in.
            if (imageViewReference != null) {
                final ImageTarget ImageTarget = getAttachedImageView_();
                if (value != null && ImageTarget != null) {
                    if (debug) {
                        Log.d(TAG, "onPostExecute - setting bitmap");
                    }

                    setImageDrawable(ImageTarget, value);
                    ImageTarget.onAnimate();


                }
            } else {
                final ImageView ImageTarget = getAttachedImage_();
                if (value != null && ImageTarget != null) {
                    if (debug) {
                        Log.d(TAG, "onPostExecute - setting bitmap");
                    }

                    setImageDrawable(ImageTarget, value);


                    // The fade-in lasts 300 ms and runs only when DeviceInfo reports an OS version
                    // above 15.
                    if (DeviceInfo.getOsVersion() > 15) {
                        AnimationUtils.fadein(ImageTarget, 300, 0.5f, null);
                    }
                }
            }
        }
    }

    /**
     * Returns false when a task for equal data is already bound, so the caller starts no
     * duplicate. Otherwise it cancels any bound task with interruption and returns true. Example:
     * a view loading "a.jpg" and asked for "a.jpg" again gives false; asked for "b.jpg", the old
     * task is cancelled and the result is true. With no bound task the result is true.
     */
    private boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.mData;
            if (bitmapData == null || data == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The tag holds only a weak reference, so this can return null once the task object is
     * collected, even though the tag is still set.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageTarget target) {
        if (target != null) {
            final Object drawable = target.getTag();
            if (drawable != null && (drawable instanceof TaskBoundDrawable)) {
                final TaskBoundDrawable asyncDrawable = (TaskBoundDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    /**
     * Same rule as the ImageView overload, applied to an ImageTarget's tag.
     */
    public static boolean cancelPotentialWork(Object data, ImageTarget target) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(target);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.mData;
            if (bitmapData == null || data == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels whatever task is bound to the layout's tag, with interruption and without comparing
     * data, and leaves the tag in place.
     */
    public static void cancelWork(ImageLayout target) {
        final AsyncTask bitmapWorkerTask = getBitmapWorkerTask(target);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Object drawable = imageView.getTag();
            if (drawable != null && (drawable instanceof TaskBoundDrawable)) {
                final TaskBoundDrawable asyncDrawable = (TaskBoundDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    /**
     * Tag object that binds a target to its task; it holds mLoadingBitmap and only a weak
     * reference to the task, so the tag alone never keeps a task alive.
     */
    private static class TaskBoundDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public TaskBoundDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private void setImageDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Only BitmapDrawable values reach here because the task always builds one; Set receives true,
     * which LoaderImageView maps to CENTER_CROP.
     */
    private void setImageDrawable(ImageTarget i, Drawable drawable) {
        i.Set(((BitmapDrawable) drawable).getBitmap(), true);
    }
}
