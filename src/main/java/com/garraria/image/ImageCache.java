package com.garraria.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class holds our bitmap memory cache.
 */
public class ImageCache {

    // Default memory cache size in kilobytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5MB

    // Default compression format
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    static volatile ImageCache singleton;

    private CacheParams mCacheParams;
    private LruCache<String, BitmapDrawable> mMemoryCache;
    private Set<SoftReference<Bitmap>> mReusableBitmaps;
    private final boolean debug;

    private ImageCache(CacheParams cacheParams, boolean debug) {
        this.debug = debug;
        init(cacheParams);
    }

    /**
     * Returns the shared instance, creating it with 40% of max heap, quality 70 and PNG. Whichever
     * of Self or getInstance runs first fixes the parameters for the process.
     */
    public static final synchronized ImageCache Self() {
        if (singleton == null) {
            CacheParams cacheParams = new CacheParams();
            cacheParams.memoryCacheEnabled = true;
            cacheParams.setMemCacheSizePercent(0.4f);
            cacheParams.compressQuality = 70;
            cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
            singleton = new ImageCache(cacheParams, false);
        }
        return singleton;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canUseForInBitmap(
            Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (!Malevich.Utils.hasKitKat()) {
            // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
            return candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }

        // From Android 4.4 (KitKat) onward we can re-use if the byte size of
        // the new bitmap is not larger than the reusable bitmap candidate
        // allocation byte count.
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        // Bytes per pixel come from the candidate's config. Example: 1000x800 with inSampleSize 2
        // in ARGB_8888 needs 500*400*4 = 800,000 bytes, so the candidate must have at least that
        // allocated.
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();

        if (!Malevich.Utils.hasKitKat()) {
            if (Malevich.Utils.hasHoneycombMR1()) {
                return bitmap.getByteCount();
            }

            // Pre HC-MR1
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        // From KitKat the full allocation is counted, which can exceed the pixel bytes of a reused
        // bitmap.
        return bitmap.getAllocationByteCount();

    }

    /**
     * Any config not listed counts as 1 byte per pixel.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888)
            return 4;
        if (config == Bitmap.Config.RGB_565)
            return 2;
        if (config == Bitmap.Config.ARGB_4444)
            return 2;
        if (config == Bitmap.Config.ALPHA_8)
            return 1;
        return 1;
    }

    /**
     * Return singleton instance of ImageCache for passed parameters.
     *
     * @param cacheParams The cache parameters to use.
     */
    public static ImageCache getInstance(CacheParams cacheParams, boolean debug) {
        // Initialize instance to cache for future calls.
        if (singleton == null) synchronized (ImageCache.class) {
            // The second null check under the lock keeps two threads that passed the outer check
            // from both constructing; later cacheParams are ignored.
            if (singleton == null)
                singleton = new ImageCache(cacheParams, debug);
        }
        return singleton;
    }

    private void init(CacheParams cacheParams) {
        mCacheParams = cacheParams;

        // Set up memory cache
        if (cacheParams.memoryCacheEnabled) {
            if (debug) Log.d("Malevich: ImageCache", "Memory cache created (size = " + mCacheParams.memCacheSize + ")");

            // On Honeycomb or newer, keep a set of soft-referenced bitmaps that can be
            // used for the inBitmap field of BitmapFactory.Options.
            if (Malevich.Utils.hasHoneycomb()) {
                // A synchronized set still needs a manual lock while iterating, which
                // getBitmapFromReusableSet takes.
                mReusableBitmaps = Collections.synchronizedSet(new HashSet<>());
            }

            // The max size is in kilobytes, matching the units sizeOf returns.
            mMemoryCache = new LruCache<String, BitmapDrawable>(mCacheParams.memCacheSize) {
                @Override
                protected int sizeOf(
                        String key, BitmapDrawable value) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    final int bitmapSize = getBitmapSize(value) / 1024;
                    // Bitmaps under 1 KB count as 1 so every entry takes cache space; a 512-byte
                    // bitmap gives 512/1024 = 0, stored as 1.
                    return bitmapSize == 0 ? 1 : bitmapSize;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                    Malevich.Utils.hasHoneycomb();
                }
            };
        }
    }

    /**
     * Get from memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap drawable if found in cache, null otherwise
     */
    public BitmapDrawable getBitmapFromMemCache(String data) {
        BitmapDrawable memValue = null;

        // With the memory cache disabled there is no cache and this always returns null.
        if (mMemoryCache != null) {
            memValue = mMemoryCache.get(data);
        }

        if (debug && memValue != null) {
            Log.d("Malevich: ImageCache", "Memory cache hit");
        }

        return memValue;
    }

    /**
     * @param options - BitmapFactory.Options with out* options populated
     * @return Bitmap that case be used for inBitmap
     */
    protected Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;

        // The isEmpty check outside the lock is only a shortcut; the loop under the lock handles
        // an empty set too.
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty())
            synchronized (mReusableBitmaps) {
                final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext()) {
                    item = iterator.next().get();

                    // Immutable bitmaps cannot serve as inBitmap, so they are dropped together
                    // with cleared references.
                    if (null != item && item.isMutable()) {
                        // Check to see it the item can be used for inBitmap
                        if (canUseForInBitmap(item, options)) {
                            bitmap = item;

                            // Remove from reusable set so it can't be used again
                            iterator.remove();
                            break;
                        }
                    } else {
                        // Remove from the set if the reference has been cleared.
                        iterator.remove();
                    }
                }
            }
        return bitmap;
    }

    public LruCache<String, BitmapDrawable> getMemoryCache() {
        return mMemoryCache;
    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class CacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = 90;
        public boolean memoryCacheEnabled = true;

        public void setMemCacheSizePercent(float percent) {
            // Both bounds are inclusive.
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            // Result is in kilobytes. Example: maxMemory 268,435,456 bytes at 0.4 gives
            // 107,374,182.4 / 1024 = 104,857.6, rounded to 104,858 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

}
