/*
 * Fetches an image url into a local file at most once and can decode that file into a bitmap. Get
 * first claims the url in the shared actives list under lock, so a second call for the same url
 * polls every 50 ms until the first finishes. It then checks the persisted set of downloaded file
 * names, and downloads and records the file if it is missing. Finally it decodes the file and
 * releases the url, both under the same lock.
 */
package com.garraria.image;

import android.graphics.Bitmap;

import com.garraria.EventsUtils;
import com.garraria.io.IO;
import com.garraria.setting.SettingHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ImageProcess {

    static final SettingHelper.Storage<Files> files = new SettingHelper.Storage<Files>(Integer.valueOf(EventsUtils.Id("Malevich.Files")), new Files()) {
        {
            setGZIP(true);
            // The delayed save writes a copy taken under the set's lock, as downloads add to the
            // set meanwhile.
            setBeforeSaveFunc(set -> {
                synchronized (set) {
                    final Files copy = new Files();
                    copy.addAll(set);
                    return copy;
                }
            });
        }
    };

    static final Object lock = 0;
    static final ArrayList<String> actives = new ArrayList<>();

    /**
     * Main process.<br/>
     *
     * @param url
     * - full url.<br/>
     *
     * @param width
     * - requested image width<br/>
     *
     * @param height
     * - requested image height.<br/>
     *
     * @param internalProcess
     * - only download the file, without decoding<br/>
     *
     * @return - decoded Bitmap, or null
     * <br/>
     */
    public static final Bitmap Get(String url, int width, int height, boolean internalProcess) {
        // Wait until no other call is processing the same url
        while (true) {
            // Checking and adding under one lock keeps two threads from both claiming the url.
            synchronized (ImageProcess.lock) {
                if (!ImageProcess.actives.contains(url)) {
                    ImageProcess.actives.add(url);
                    break;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Bitmap image = null;
        String fileName = IO.FileNameFromUrl("malevich2", url);
        File outFile = new File(fileName);

        boolean exists;
        {
            final Files f = files.get();
            synchronized (f) {
                exists = f.contains(fileName);
            }
            // A null download result leaves exists false, so nothing is decoded and the next call
            // tries the download again.
            if (!exists && IO.FileFromUrl(outFile, url) != null) {
                exists = true;
                synchronized (f) {
                    f.add(fileName);
                }
                files.saveDelayed(10000);
            }
        }
        // Decoding holds the global lock, so only one decode runs at a time across all urls.
        synchronized (ImageProcess.lock) {
            if (!internalProcess && exists) {
                try {
                    // Requested bounds are raised to at least 1200, e.g. 300x800 becomes 1200x1200
                    // while 2000x900 becomes 2000x1200; a failed decode leaves image null.
                    image = Malevich.Utils.decodeSampledBitmapFromFile(
                            fileName,
                            Math.max(width, 1200),
                            Math.max(height, 1200),
                            ImageCache.Self()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ArrayList.remove drops only the first match, so the loop clears every entry for the
            // url.
            while (ImageProcess.actives.contains(url)) {
                ImageProcess.actives.remove(url);
            }
        }
        return image;
    }

    public static final class Files extends HashSet<String> {
        private static final long serialVersionUID = 4805145112170511896L;

        @Override
        public final String toString() {
            // Printing the set shows only its count, not every file name.
            return String.valueOf(this.size());
        }
    }

}
