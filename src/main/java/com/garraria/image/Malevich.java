package com.garraria.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * The image worker the loader keeps as MALEVICH: a memory cache of decoded bitmaps and background
 * downloads into the file store (see ImageProcess).
 */
public class Malevich extends ImageWorker {

    private final int maxSize;

    private Malevich(Builder builder) {
        super(builder.context, builder.debug, builder.cacheParams);
        this.maxSize = builder.maxSize;
        addImageCache(builder.cacheParams);
    }

    /**
     * Starts a load of data (a url, a resource id or a bitmap) at most maxSize on each side.
     */
    public Request load(Object data) {
        return new Request(data);
    }

    public interface ImageLoadCallback {
    }

    public class Request {
        private final Object data;

        Request(Object data) {
            this.data = data;
        }

        /**
         * Loads with no target: a url is only downloaded into the file store, ready for later.
         */
        public void intoNull() {
            loadVovaImage(data, null, maxSize, maxSize, null);
        }
    }

    public static class Builder {
        private final Context context;
        private boolean debug;
        private int maxSize = 1200;
        private ImageCache.CacheParams cacheParams = new ImageCache.CacheParams();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder CacheParams(ImageCache.CacheParams cacheParams) {
            this.cacheParams = cacheParams;
            return this;
        }

        public Malevich build() {
            return new Malevich(this);
        }
    }

    public static class Utils {

        private static boolean hasFroyo() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
        }

        public static boolean hasHoneycomb() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        public static boolean hasHoneycombMR1() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
        }

        public static boolean hasKitKat() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        }

        /**
         * Connection reuse was broken before Froyo.
         */
        public static void disableConnectionReuseIfNecessary() {
            if (!hasFroyo()) {
                System.setProperty("http.keepAlive", "false");
            }
        }

        public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, ImageCache cache, boolean debug) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            prepareOptions(options, reqWidth, reqHeight, cache);
            return BitmapFactory.decodeResource(res, resId, options);
        }

        public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache cache) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            prepareOptions(options, reqWidth, reqHeight, cache);
            return BitmapFactory.decodeFile(filename, options);
        }

        private static void prepareOptions(BitmapFactory.Options options, int reqWidth, int reqHeight, ImageCache cache) {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // A bitmap dropped from the cache may be reused for this decode.
            options.inMutable = true;
            if (cache != null) {
                Bitmap inBitmap = cache.getBitmapFromReusableSet(options);
                if (inBitmap != null) {
                    options.inBitmap = inBitmap;
                }
            }
        }

        /**
         * Largest power of two that keeps both sides at least the requested size; a size of 0 or
         * less asks for no reduction.
         */
        private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            if (reqWidth <= 0 || reqHeight <= 0) {
                return inSampleSize;
            }
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }
    }
}
