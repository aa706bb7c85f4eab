/*
 * Loads remote images into image targets or drawable callbacks through Glide. Decoded bitmaps are
 * kept in the memory cache of a lazily built Malevich instance, and decoded GIFs are kept in a map
 * of weak references. Bitmap requests skip Glide's memory cache, store each result with
 * addBitmapToMemoryCache, and hand it over only while the target's tag still equals the requested
 * uri, so a reused target ignores late results. A load that fails with FileNotFoundException puts
 * the uri in a not-found set, and later view loads of that uri switch to its entry in mirrors when
 * one exists. The Glide objects and the Malevich instance are each created once under a shared
 * lock, and cleanMemCache discards Malevich so that the next cache access rebuilds it.
 */
package com.garraria.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.garraria.AppContext;
import com.garraria.AppResources;
import com.garraria.DeviceInfo;
import com.garraria.Logger;
import com.garraria.io.IO;
import com.garraria.ui.ImageTarget;
import com.garraria.ui.LoadableImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ImageLoader {

    /**
     * Built from the application context inside requestManager(); the suppression covers keeping
     * this Context-bound object in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile RequestManager requestManager;

    /**
     * Assigned in the same locked block as requestManager, so it is read through glide(), which
     * runs that initialization first.
     */
    private static volatile Glide glide;
    /**
     * Lock shared by the double-checked initialization in initMalevichStd and requestManager.
     */
    private static final Object syncObject = new Object();

    /**
     * Created on first use by initMalevichStd and set back to null by cleanMemCache; its memory
     * cache holds the BitmapDrawables used by both bitmap paths.
     */
    public static volatile Malevich MALEVICH;
    /**
     * Weak values let unused GIFs be collected; an entry whose referent is gone is removed the
     * next time that uri is looked up.
     */
    static HashMap<String, WeakReference<GifDrawable>> mapCache = new HashMap<>();

    /**
     * Holds uris whose load failed with a FileNotFoundException root cause; this class only adds
     * to it.
     */
    private static HashSet<String> notFounded = new HashSet<>();

    /**
     * Maps an original uri to an alternate one, which is tried when the original is in notFounded
     * or fails as not found.
     */
    public static HashMap<String, String> mirrors = new HashMap<>();

    /**
     * Fetches the file into Glide's cache without decoding it for display; any error is logged and
     * not thrown.
     */
    public static void DownLoadOnly(String uri) {
        try {
            requestManager().asFile().load(replaceUrl(uri)).preload();
        } catch (Throwable e) {
            Logger.send("ErrorGlide", e, uri);
        }
    }

    /**
     * Matches ".gif" anywhere in the uri, so "a.gif?x=1" counts, but only when the OS version
     * reported by DeviceInfo is above 19.
     */
    public static boolean IsGif(String uri) {
        return DeviceInfo.getOsVersion() > 19  && uri.contains(".gif");
    }

    public static void Load(ImageTarget item, String uri, Integer maxSize) {
        Load(item, uri, maxSize, null);
    }

    /**
     * A null maxSize lets the main overload choose a size from the screen width.
     */
    public static void Load(ImageTarget item, String uri) {
        Load(item, uri, null, null);
    }

    public static void Load(ImageTarget item, String uri, Integer maxSize, View.OnClickListener clickListener) {
        if (item == null || uri == null) return;

        if (maxSize == null) {
            // For example, a width of 1080 gives 1600 and a width of 720 gives 1200.
            maxSize = (int) AppResources.getW() > 1000 ? 1600 : 1200;
        }

        // A LoadableImageView does its own loading, so the Malevich setup, the mirror swap and the
        // click listener step below are skipped.
        if (item instanceof LoadableImageView) {
            ((LoadableImageView) item).loadImage(uri, maxSize, clickListener);
            return;
        }

        if (MALEVICH == null)
            initMalevichStd(item.getContext());

        // Switches to the mirror before requesting when an earlier attempt found nothing; without
        // a mirror the same uri is requested again.
        if (isNotFound(uri)) {
            String mirror = mirrors.get(uri);
            if (mirror != null) {
                uri = mirror;
            }
        }

        // Captured strongly by the callbacks below, so a FakeImage still receives the result after
        // the weak reference has been cleared.
        FakeImage fakeImage = item instanceof FakeImage ? (FakeImage) item : null;

        // GIF uris on targets that are not ImageViews also take this path and are decoded as still
        // bitmaps.
        if (!(uri.contains(".gif") || uri.contains("_gif")) || !(item instanceof ImageView)) {
            item.Clear();
            // The tag records the newest request. Every async callback compares against it, so an
            // older request that finishes late is dropped.
            item.setTag(uri);
            // A weak reference keeps a pending request from holding the target alive.
            final WeakReference<ImageTarget> imageWeak = new WeakReference<>(item);
            Bitmap d = getBitmapFromMemCache(uri);
            // A memory cache hit is delivered synchronously, and no request is made.
            if (d != null) {
                item.Set(d, true);
            } else {

                try {
                    String finalUri = uri;
                    Integer finalMaxSize = maxSize;
                    FakeImage finalFakeImage = fakeImage;
                    // Glide's memory cache is skipped because results are stored in the Malevich
                    // cache instead. The transformation passes the bitmap to onAsyncSet during
                    // decoding, before the target callback, when the tag still matches, and it
                    // returns the bitmap unchanged.
                    requestManager().asBitmap().apply(RequestOptions.skipMemoryCacheOf(true).override(maxSize).downsample(DownsampleStrategy.AT_MOST).transform(new BitmapTransformation() {
                        @Override
                        public void updateDiskCacheKey(MessageDigest messageDigest) {
                        }

                        @Override
                        protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
                            ImageTarget image = imageWeak.get();
                            if (image != null && finalUri.equals(image.getTag())) {
                                image.onAsyncSet(bitmap);
                            }

                            return bitmap;
                        }
                    })).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            try {
                                // Only a FileNotFoundException root cause counts as not found. The
                                // catch also absorbs failures such as an empty root cause list. A
                                // mirror load with the same size and click listener is started
                                // from here, and the uri is recorded afterwards.
                                if (e != null && e.getRootCauses().get(0) instanceof FileNotFoundException) {
                                    String mirror = mirrors.get(finalUri);
                                    if (mirror != null) {
                                        Load(item, mirror, finalMaxSize, clickListener);
                                    }
                                    notFounded.add(finalUri);
                                }
                            } catch (Throwable e1) {
                            }
                            // Returning false lets Glide go on to call the target's onLoadFailed.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the bitmap reach the CustomTarget below.
                            return false;
                        }

                    }).load(replaceUrl(uri)).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Cached even when the target has moved on to another uri, so a later
                            // request for this uri hits memory.
                            addBitmapToMemoryCache(finalUri, resource);
                            ImageTarget image = finalFakeImage;
                            if (image == null)
                                image = imageWeak.get();
                            if (image != null && finalUri.equals(image.getTag()))
                                image.Set(resource, true);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On failure only a FakeImage target is changed, through setNull, and
                            // only if its tag still matches; other targets stay cleared.
                            super.onLoadFailed(errorDrawable);
                            ImageTarget image = finalFakeImage;
                            if (image == null)
                                image = imageWeak.get();
                            if (image instanceof FakeImage && finalUri.equals(image.getTag())) {
                                ((FakeImage) image).setNull();
                            }
                        }
                    });

                } catch (Throwable e) {
                    Logger.send("ErrorGlide", e, uri);
                    // Errors thrown while building the request leave a FakeImage in its null
                    // state.
                    if (fakeImage != null) {
                        fakeImage.setNull();
                    }
                }
            }
        } else {
            ImageView imageView = (ImageView) item;
            // Returning early for a uri that is already tagged also skips the click listener step
            // at the end.
            if (imageView.getTag() != null && imageView.getTag().equals(uri)) {
                return;
            }


            WeakReference<GifDrawable> weakGif = mapCache.get(uri);
            GifDrawable gif;
            // A live cached drawable is shown at once, and its animation is stopped first if
            // running and then started.
            if (weakGif != null && (gif = weakGif.get()) != null) {
                imageView.setImageDrawable(gif);
                imageView.setTag(uri);

                if (!gif.isRunning()) {
                    gif.start();
                } else {
                    gif.stop();
                    gif.start();
                }

            } else {
                // The referent was collected, so the dead entry is dropped before reloading.
                if (weakGif != null) {
                    mapCache.remove(uri);
                }

                // Clears the old image and sets the tag before the async request, so results for
                // an earlier uri fail the tag check in onResourceReady.
                imageView.setImageDrawable(null);
                imageView.setTag(uri);

                try {
                    String finalUri = uri;
                    // GIF requests keep Glide's memory cache enabled. No failure callback is
                    // overridden, so a failed load leaves the view empty.
                    requestManager().asGif().apply(RequestOptions.skipMemoryCacheOf(false)).load(replaceUrl(uri)).into(new CustomTarget<GifDrawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }


                        @Override
                        public void onResourceReady(GifDrawable gif, Transition<? super GifDrawable> transition) {
                            // Cached whether or not the view still wants this uri.
                            mapCache.put(finalUri, new WeakReference<>(gif));
                            if (imageView.getTag() != null && imageView.getTag().equals(finalUri)) {
                                imageView.setImageDrawable(gif);
                                if (!gif.isRunning()) {
                                    gif.start();
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    Logger.send("ErrorGlide", e, uri);
                }
            }
        }

        // Reached on every path of this method except the LoadableImageView path and the early
        // return for an already tagged GIF.
        if (clickListener != null) {
            item.setOnClickListener(clickListener);
        }
    }

    public static void Load(Function1<Drawable, Unit> item, String uri) {
        Load(item, uri, null);
    }

    public static void Load(Function1<Drawable, Unit> callback, String uri, Integer maxSize) {
        // Null input returns without invoking the callback at all.
        if (callback == null || uri == null) return;

        if (MALEVICH == null)
            initMalevichStd(AppContext.get());

        if (maxSize == null) {
            // A fixed default, unlike the view overload, which looks at the screen width.
            maxSize = 1200;
        }

        // Only a uri ending in ".gif" takes the GIF path here, which is narrower than the contains
        // checks in the view overload.
        if (uri.endsWith(".gif")) {
            WeakReference<GifDrawable> weakGif = mapCache.get(uri);
            if (weakGif != null) {
                GifDrawable gif = weakGif.get();
                if (gif != null) {
                    // A cached GIF is delivered synchronously, then its animation is stopped if
                    // running and started again.
                    callback.invoke(gif);
                    if (gif.isRunning()) {
                        gif.stop();
                    }
                    gif.start();
                    return;
                }
            }

            if (weakGif != null) {
                mapCache.remove(uri);
            }

            try {
                String finalUri = uri;
                requestManager().asGif().apply(RequestOptions.skipMemoryCacheOf(false)).load(replaceUrl(uri)).into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }


                    @Override
                    public void onResourceReady(GifDrawable gif, Transition<? super GifDrawable> transition) {
                        mapCache.put(finalUri, new WeakReference<>(gif));
                        callback.invoke(gif);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The callback receives null on failure, so callers must handle a null
                        // drawable.
                        callback.invoke(null);
                    }
                });
            } catch (Throwable e) {
                Logger.send("ErrorGlide", e, uri);
                callback.invoke(null);
            }
        } else {
            Bitmap d = getBitmapFromMemCache(uri);
            if (d != null) {
                // A cache hit wraps the cached bitmap in a new BitmapDrawable for each call.
                callback.invoke(new BitmapDrawable(d));
            } else {

                try {
                    String finalUri = uri;
                    // Same size limits as the view path, but the transformation only returns the
                    // bitmap, and a not-found failure is recorded without any mirror retry.
                    RequestBuilder<Bitmap> builder = requestManager().asBitmap().apply(RequestOptions.skipMemoryCacheOf(true).override(maxSize).downsample(DownsampleStrategy.AT_MOST).transform(new BitmapTransformation() {
                        @Override
                        public void updateDiskCacheKey(MessageDigest messageDigest) {
                        }

                        @Override
                        protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
                            return bitmap;
                        }
                    }));
                    builder
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    try {
                                        if (e != null && e.getRootCauses().get(0) instanceof FileNotFoundException) {
                                            notFounded.add(finalUri);
                                        }
                                    } catch (Throwable e1) {
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }

                            });

                    builder.load(replaceUrl(uri));
                    builder.into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            addBitmapToMemoryCache(finalUri, resource);
                            BitmapDrawable drawable = new BitmapDrawable(resource);
                            callback.invoke(drawable);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            callback.invoke(null);
                        }
                    });
                } catch (Throwable e) {
                    Logger.send("ErrorGlide", e, uri);
                    callback.invoke(null);
                }
            }
        }
    }


    /**
     * Only the first caller's context is used; later calls return at the null checks. The cache
     * gets 40 percent of the memory budget, and Malevich is capped at 1800.
     */
    public static void initMalevichStd(Context context) {
        if (MALEVICH == null) {
            synchronized (syncObject) {
                if (MALEVICH == null) {
                    ImageCache.CacheParams params = new ImageCache.CacheParams();
                    params.memoryCacheEnabled = true;
                    params.setMemCacheSizePercent(0.40f);
                    params.compressQuality = 70;
                    params.compressFormat = Bitmap.CompressFormat.PNG;
                    MALEVICH = new Malevich.Builder(context).debug(false).maxSize(1800).CacheParams(params).build();
                }
            }
        }
    }

    /**
     * Requests the uri through Malevich, not Glide, with no view target.
     */
    public static void LoadBackground(String uri) {
        if (uri == null) return;
        if (MALEVICH == null)
            initMalevichStd(AppContext.get());
        MALEVICH.load(replaceUrl(uri)).intoNull();
    }

    /**
     * A bitmap stored under an existing key replaces it. Cache errors are printed and not thrown.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (MALEVICH == null)
            initMalevichStd(AppContext.get());
        try {
            MALEVICH.getImageCache().getMemoryCache().put(key, new BitmapDrawable(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Power-of-two sample size that brings both sides down to at most 1.3 times maxSize.
    public static int calculateInSampleSize(int outHeight, int outWidth, int maxSize) {
        int inSampleSize = 1;
        // With maxSize 1200, scaledSize is 780, so the loop runs while either side exceeds 1560.
        int scaledSize = (int) (maxSize * 0.65);
        // Both conditions test the same limit, so each pass halves. For example, 4000x3000 with
        // maxSize 1200 halves to 2000x1500 with sample size 2, then to 1000x750 with sample size
        // 4, where it stops and returns 4.
        while (outWidth > 2 * scaledSize || 0.5 * outHeight > scaledSize) {
            if (outHeight > 2 * scaledSize || 0.5 * outWidth > scaledSize) {
                inSampleSize *= 2;
                outHeight /= 2;
                outWidth /= 2;
            } else {
                return inSampleSize;
            }
        }
        return inSampleSize;
    }

    /**
     * Setting MALEVICH to null makes the next cache access build a fresh instance. Glide's
     * clearMemory also initializes Glide if needed, and Glide requires it to run on the main
     * thread.
     */
    public static void cleanMemCache() {
        if (MALEVICH != null) {
            MALEVICH.getImageCache().getMemoryCache().evictAll();
            MALEVICH = null;
        }

        glide().clearMemory();
    }

    /**
     * The call is made only for its side effect, because the glide field is assigned inside
     * requestManager.
     */
    public static Glide glide() {
        requestManager();
        return glide;
    }

    public static RequestManager requestManager() {
        if (requestManager == null) {
            synchronized (syncObject) {
                if (requestManager == null) {
                    // Both come from the application context, so requests are tied to the
                    // application lifecycle rather than an Activity's.
                    requestManager = Glide.with(AppContext.get());
                    glide = Glide.get(AppContext.get());
                }
            }
        }
        return requestManager;
    }

    /**
     * Glide requires this call to run off the main thread.
     */
    public static void clearDiskCache() {
        glide().clearDiskCache();
    }

    public static boolean isNotFound(String uri) {
        return notFounded.contains(uri);
    }

    /**
     * The cast assumes every cached value is a BitmapDrawable. A missing or recycled bitmap is
     * evicted and reported as null, and a miss also calls removeBitmapFromMemCache.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        if (MALEVICH == null)
            initMalevichStd(AppContext.get());

        BitmapDrawable d = (BitmapDrawable) MALEVICH.getImageCache().getMemoryCache().get(key);
        if (d != null) {
            if (d.getBitmap() == null || d.getBitmap().isRecycled()) {
                removeBitmapFromMemCache(key);
            } else {
                return d.getBitmap();
            }
        } else {
            removeBitmapFromMemCache(key);
        }

        return null;
    }

    public static Set<String> getMemCacheKeys() {
        if (MALEVICH == null)
            initMalevichStd(AppContext.get());
        // Returns the key set the cache provides, without making a copy here.
        return MALEVICH.getImageCache().getMemoryCache().keys();
    }


    /**
     * Always returns null, whether or not an entry was removed; cache errors are printed.
     */
    public static Bitmap removeBitmapFromMemCache(String key) {
        if (MALEVICH == null)
            initMalevichStd(AppContext.get());

        try {
            MALEVICH.getImageCache().getMemoryCache().remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Every Glide and Malevich request passes through here, while cache keys, tags, mirrors and
     * notFounded all use the uri before replacement.
     */
    public static String replaceUrl(@NotNull String uri) {
        return IO.replaceUrl(uri);
    }
}
