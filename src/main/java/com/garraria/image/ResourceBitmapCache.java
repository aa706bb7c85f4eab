/*
 * Decodes drawable resources on first request and keeps them in ImageLoader's memory cache under
 * "bitmaps_" plus the id, so resource 7 is stored as "bitmaps_7". A failed decode returns null and
 * is not cached, so the next call tries again.
 */
package com.garraria.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garraria.AppContext;

import java.util.HashMap;

public class ResourceBitmapCache {

    static HashMap<Integer,Bitmap> hashMap=new HashMap<>();

    public static void Clean() {
        hashMap.clear();
    }

    /**
     * bmpId must not be null, because toString is called on it.
     */
    public static Bitmap get(Integer bmpId) {
        String id="bitmaps_"+bmpId.toString();

        Bitmap bitmap = ImageLoader.getBitmapFromMemCache(id);

        if ( bitmap==null) {
            bitmap = BitmapFactory.decodeResource(AppContext.get().getResources(),bmpId);
            if (bitmap != null) {
                ImageLoader.addBitmapToMemoryCache(id,bitmap);
            }
        }

        return bitmap;
    }
}
