/*
 * Keeps named settings as Java-serialized values, each in a Storage that caches its value in
 * memory and persists it either as Base64 text in one shared SharedPreferences file or as raw
 * bytes in its own file. get loads lazily once: read decodes the stored bytes, through GZIP when
 * set, and falls back to a deserialized copy of the default. save and clear change the cache under
 * the storage's lock, write or delete at once, then send the storage's event outside the lock.
 * saveDelayed instead queues one write on the main thread that stores whatever the cache holds
 * when it runs. Every Storage built registers itself by name in a process-wide map.
 */
package com.garraria.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.garraria.AppContext;
import com.garraria.EventsUtils;
import com.garraria.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.jvm.functions.Function1;

/** Persistent settings of the app. */
public class SettingHelper {

    /** Where a Storage keeps its value: the app's SharedPreferences, or a file of its own. */
    public enum CacheType {
        /**
         * Bytes become Base64 text kept in the PREFS preferences under the storage's name.
         */
        Internal,
        /**
         * Bytes go unencoded to a file named after the storage inside the FOLDER directory of the
         * app's files dir.
         */
        SolidFile
    }

    /**
     * All Internal storages share this one preferences file and all SolidFile storages share one
     * folder, so two storages with the same name read and write the same data.
     */
    private static final String PREFS = "garraria_settings";
    private static final String FOLDER = "settings";

    /**
     * One named, Java-serialized value with a memory cache. Each storage has an event id made from
     * its name; save and clear send that event with the new value. Values must be Serializable.
     */
    public static class Storage<T> {
        /** Every storage made in this process, by name. */
        public static final ConcurrentHashMap<String, Storage<?>> StorageHashMap = new ConcurrentHashMap<>();

        /**
         * Created lazily by mainHandler and shared by all storages, so delayed writes always run
         * on the main thread.
         */
        private static Handler handler;

        /** Kept only in memory, never written; its memory cache is not dropped on low memory. */
        public boolean NoStoring = false;

        /**
         * Serves as the preferences key, the file name and the key in StorageHashMap.
         */
        private final String name;
        private final int id;
        private final T defaultValue;
        /**
         * cacheType and gzip are read on each read and write, so they must be set before the first
         * get and kept afterwards; with a different gzip flag old data fails to decode and read
         * returns null.
         */
        private CacheType cacheType = CacheType.Internal;
        private boolean gzip = false;
        private Function1<T, T> beforeSaveFunc;

        /**
         * loaded says value is settled, even when null; pendingSave is non-null only while a
         * delayed write is queued; all three are guarded by this storage's monitor.
         */
        private boolean loaded = false;
        private T value;
        private Runnable pendingSave;

        public Storage(Integer id) {
            this(id, null);
        }

        /**
         * The name comes from nameOf: EventsUtils.Name(id) when it has one, otherwise "Storage"
         * and the id, so id 7 with no name becomes "Storage7".
         */
        public Storage(Integer id, T defaultValue) {
            this(nameOf(id), id, defaultValue);
        }

        public Storage(String name) {
            this(name, null);
        }

        public Storage(String name, T defaultValue) {
            this(name, EventsUtils.Id(name), defaultValue);
        }

        private Storage(String name, int id, T defaultValue) {
            this.name = name;
            this.id = id;
            this.defaultValue = defaultValue;
            // A second storage with the same name replaces the first in the map; both still use
            // the same key or file.
            StorageHashMap.put(name, this);
        }

        public static <T> Storage<T> Create(Integer id) {
            return new Storage<>(id);
        }

        public static <T> Storage<T> Create(String name, T defaultValue) {
            return new Storage<>(name, defaultValue);
        }

        private static String nameOf(Integer id) {
            String name = EventsUtils.Name(id);
            return name != null ? name : "Storage" + id;
        }

        public int getId() {
            return id;
        }

        /** The key, or file name, the value is kept under. */
        public String getFileSettingName() {
            return name;
        }

        public CacheType getCacheType() {
            return cacheType;
        }

        public void setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
        }

        /** Compresses the stored bytes. */
        public void setGZIP(boolean gzip) {
            this.gzip = gzip;
        }

        /** Maps a value to the form that is written; the memory cache keeps the value itself. */
        public void setBeforeSaveFunc(Function1<T, T> func) {
            this.beforeSaveFunc = func;
        }

        /** The stored value, or the default when nothing is stored. */
        public synchronized T get() {
            // A missing or failed read yields null and is replaced by a copy of the default; a
            // null result still marks the value loaded, so storage is not read again until
            // clearMemoryCache.
            if (!loaded) {
                T read = NoStoring ? null : read();
                value = read != null ? read : freshDefault();
                loaded = true;
            }
            return value;
        }

        /** A value is held (stored or saved in this run). */
        public boolean hasCache() {
            return get() != null;
        }

        /** No value, or an empty text. */
        public boolean isEmpty() {
            T v = get();
            // Only CharSequence values are checked for length, so an empty collection counts as
            // not empty.
            return v == null || (v instanceof CharSequence && ((CharSequence) v).length() == 0);
        }

        public boolean isNotEmpty() {
            return !isEmpty();
        }

        public synchronized boolean hasInMemory() {
            return loaded;
        }

        public void save(T value) {
            // Setting the cache, dropping a queued delayed write and writing happen under the
            // lock; the event is sent after it is released, so listeners run without holding it.
            synchronized (this) {
                this.value = value;
                loaded = true;
                cancelPendingSave();
                // The write runs on the caller's thread: SolidFile writes the file here, Internal
                // hands the text to SharedPreferences.apply.
                if (!NoStoring) write(value);
            }
            EventsUtils.Event(id, value);
        }

        /** Keeps the value in memory now and writes it after delay ms; saves in between merge. */
        public void saveDelayed(long delay) {
            synchronized (this) {
                // A queued write reads value when it runs, so later changes are covered without
                // queueing another; saveDelayed(500) at 0 ms and again at 300 ms give one write at
                // 500 ms.
                if (pendingSave != null) return;
                // Takes the newest value and clears pendingSave under the lock, then writes
                // outside it on the main thread.
                pendingSave = () -> {
                    T current;
                    synchronized (Storage.this) {
                        pendingSave = null;
                        current = value;
                    }
                    if (!NoStoring) write(current);
                };
                mainHandler().postDelayed(pendingSave, delay);
            }
        }

        public void clear() {
            synchronized (this) {
                // Cancelled first so no queued write runs after the delete and stores a value
                // again.
                cancelPendingSave();
                // The cache becomes a fresh copy of the default while the event carries null.
                value = freshDefault();
                loaded = true;
                if (!NoStoring) delete();
            }
            EventsUtils.Event(id, null);
        }

        /** Drops the memory cache; the next get reads the stored value again. */
        public synchronized void clearMemoryCache() {
            // While a delayed write is queued the cache holds the only copy of the newest value,
            // so it is kept.
            if (pendingSave != null) return;
            loaded = false;
            value = null;
        }

        /** A copy of the default, so that a value changed in place leaves the default as it was. */
        @SuppressWarnings("unchecked")
        private T freshDefault() {
            // A round trip through Java serialization gives a deep copy; if that throws, as for a
            // default that is not Serializable, the default object itself is returned and shared.
            if (defaultValue == null) return null;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                    oos.writeObject(defaultValue);
                }
                try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                    return (T) ois.readObject();
                }
            } catch (Throwable t) {
                return defaultValue;
            }
        }

        /**
         * Callers hold this storage's lock.
         */
        private void cancelPendingSave() {
            if (pendingSave != null) {
                mainHandler().removeCallbacks(pendingSave);
                pendingSave = null;
            }
        }

        /**
         * Synchronized on the class so concurrent first calls from different storages create one
         * Handler.
         */
        private static synchronized Handler mainHandler() {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            return handler;
        }

        private SharedPreferences prefs() {
            return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        private File file() {
            File dir = new File(AppContext.get().getFilesDir(), FOLDER);
            if (!dir.exists()) dir.mkdirs();
            // A '/' in the name becomes '_', so "a/b" is the file "a_b" in the folder rather than
            // a subfolder.
            return new File(dir, name.replace('/', '_'));
        }

        @SuppressWarnings("unchecked")
        private T read() {
            // Any failure is logged with the storage name and returns null, which get treats like
            // missing data.
            try {
                byte[] bytes;
                if (cacheType == CacheType.SolidFile) {
                    File f = file();
                    if (!f.exists()) return null;
                    bytes = readFile(f);
                } else {
                    String s = prefs().getString(name, null);
                    if (s == null) return null;
                    bytes = Base64.decode(s, Base64.NO_WRAP);
                }
                InputStream in = new ByteArrayInputStream(bytes);
                // Must match the gzip flag used by write, otherwise the GZIP header check throws
                // and the read gives null.
                if (gzip) in = new GZIPInputStream(in);
                try (ObjectInputStream ois = new ObjectInputStream(in)) {
                    return (T) ois.readObject();
                }
            } catch (Throwable t) {
                Logger.send("ErrorStorage", t, name);
                return null;
            }
        }

        private void write(T value) {
            try {
                // beforeSaveFunc sees only non-null values; when it maps a value to null the
                // stored data is deleted, while the cache keeps the unmapped value.
                T toWrite = beforeSaveFunc != null && value != null ? beforeSaveFunc.invoke(value) : value;
                if (toWrite == null) {
                    delete();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                OutputStream out = gzip ? new GZIPOutputStream(bytes) : bytes;
                // Closing the object stream before taking the bytes also finishes the GZIP
                // trailer; bytes taken earlier would be incomplete.
                try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
                    oos.writeObject(toWrite);
                }
                if (cacheType == CacheType.SolidFile) {
                    try (FileOutputStream fos = new FileOutputStream(file())) {
                        fos.write(bytes.toByteArray());
                    }
                } else {
                    prefs().edit().putString(name, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
                }
            } catch (Throwable t) {
                Logger.send("ErrorStorage", t, name);
            }
        }

        private void delete() {
            try {
                // Both the preference and the file are removed whatever cacheType is, so data left
                // in the other place after a cacheType change goes too.
                prefs().edit().remove(name).apply();
                File f = file();
                if (f.exists()) f.delete();
            } catch (Throwable t) {
                Logger.send("ErrorStorage", t, name);
            }
        }

        /**
         * Copies in 8192-byte chunks until read returns no bytes; the whole file ends up in
         * memory.
         */
        private static byte[] readFile(File f) throws IOException {
            try (FileInputStream in = new FileInputStream(f)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toByteArray();
            }
        }
    }
}
