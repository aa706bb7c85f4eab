package com.garraria.updater;

import android.os.Handler;
import android.os.Looper;

import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.ThreadTransanction;
import com.garraria.setting.SettingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A named request to the API whose result is of class T.
 * <p>
 * sendSync does the work (usually HTTP through RequestUtil) and returns the result. Send runs it
 * off the main thread; SendInline runs it on the calling thread. Either way isSuccess judges the
 * result; a success is merged into the cache (onMerge), kept (onSave) and reported (onSuccess),
 * a failure is reported by onError. Then, on the main thread, the callbacks of that call run and
 * the request's OK or error event is sent through EventsUtils with the RequestResponse as data;
 * views tell their own call by its token (getToken of the same arguments).
 * <p>
 * Cache (getCacheType): 0 none, 1 one value for the request whatever the arguments, 2 one value for
 * each set of the first getDomainArgsCount() arguments. Values are kept in memory and, when
 * isNeedSave says so, in the app's storage (SettingHelper.Storage).
 */
public abstract class Request<T extends Serializable> {

    public static final Object[] EmptyArgs = new Object[0];

    /** Gives the last HTTP call as text (set by the app); written to the log of a failed request. */
    public static Function0<String> LastCurlFinder;

    public static final int CACHE_NONE = 0;
    public static final int CACHE_SINGLE = 1;
    public static final int CACHE_BY_ARGS = 2;

    private static Handler mainHandler;

    protected final Class<T> cls;
    private final String name;
    private final int eventOk;
    private final int eventError;
    private final HashMap<String, SettingHelper.Storage<T>> storages = new HashMap<>();
    private final HashMap<Integer, Integer> running = new HashMap<>();

    public Request(Class<T> cls, String name) {
        this.cls = cls;
        this.name = name != null ? name : getClass().getSimpleName();
        this.eventOk = EventsUtils.Id("Request." + this.name + ".ok");
        this.eventError = EventsUtils.Id("Request." + this.name + ".error");
    }

    public String getName() {
        return name;
    }

    /** The arguments as an array, for the calls that take them as one value. */
    public static Object[] Args(Object... args) {
        return args;
    }

    /** The argument at index, or null when there are fewer. */
    public static Object get(int index, Object... args) {
        return args != null && index >= 0 && index < args.length ? args[index] : null;
    }

    public static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    // ---- what a request defines

    /** Does the work on the calling thread and returns the result (null or a throw is a failure). */
    public abstract T sendSync(Object... args) throws Exception;

    /** When true, sendTestSync stands in for sendSync. */
    public boolean isTest(Object... args) {
        return false;
    }

    public T sendTestSync(Object... args) throws Exception {
        return sendSync(args);
    }

    public boolean isSuccess(RequestResponse<T> result) {
        T data = result.data;
        if (data == null) return false;
        return !(data instanceof ResponceData) || ((ResponceData) data).isHttpOk();
    }

    public int getCacheType() {
        return CACHE_SINGLE;
    }

    /** Whether the cached value is also written to the app's storage. */
    public boolean isNeedSave(Object... args) {
        return true;
    }

    /** How many leading arguments tell one cached value from another; -1 for all of them. */
    public int getDomainArgsCount() {
        return -1;
    }

    /** Whether a Send with the same arguments as a call still running joins it instead of sending again. */
    public boolean isPrefetchable() {
        return true;
    }

    /** The value to cache after a success: by default the new data replaces the old. */
    public T onMerge(T oldData, RequestResponse<T> response) {
        return response.data;
    }

    /** Keeps the (merged) data of a success in the cache. */
    public void onSave(RequestResponse<T> response) {
        if (getCacheType() == CACHE_NONE) return;
        SettingHelper.Storage<T> storage = getCacheStorage(response.args);
        T merged = onMerge(storage.get(), response);
        if (merged != null) storage.save(merged);
    }

    public void onSuccess(RequestResponse<T> response) {
    }

    /** Logs the failure: the request, its code and error text, and the last HTTP call. */
    public void onError(RequestResponse<T> response) {
        String text = name;
        String curl = null;
        try {
            text += " " + ResponseProviders.getResponseCode(response) + " " + ResponseProviders.getResponseText(response);
            if (LastCurlFinder != null) curl = LastCurlFinder.invoke();
        } catch (Throwable ignored) {
        }
        Logger.send("ErrorRequest", text, curl);
    }

    /** Called once for each new storage of this request (for instance to choose where it is kept). */
    protected void onStorageCreated(SettingHelper.Storage<T> storage, Object... args) {
    }

    // ---- arguments, tokens, events

    private Object[] domainArgs(Object... args) {
        if (args == null) return EmptyArgs;
        int count = getDomainArgsCount();
        if (count < 0 || count >= args.length) return args;
        return Arrays.copyOf(args, count);
    }

    /** Identifies a call by the request and its domain arguments; RequestResponse.token carries it. */
    public int getToken(Object... args) {
        return 31 * name.hashCode() + Arrays.deepHashCode(domainArgs(args));
    }

    public int getOKEvent() {
        return eventOk;
    }

    public int getErrorEvent() {
        return eventError;
    }

    public boolean hasOKEvent(int eventId) {
        return eventId == eventOk;
    }

    public boolean hasErrorEvent(int eventId) {
        return eventId == eventError;
    }

    /** The response an OK or error event of this request carries. */
    @SuppressWarnings("unchecked")
    public RequestResponse<T> getResultFromParam(Object param) {
        return (RequestResponse<T>) param;
    }

    public T getDataFromResponceParam(Object param) {
        RequestResponse<T> response = param instanceof RequestResponse ? getResultFromParam(param) : null;
        return response != null ? response.data : null;
    }

    /** Whether any call of this request is running. */
    public boolean hasRequest() {
        synchronized (running) {
            return !running.isEmpty();
        }
    }

    /** Whether a call with these arguments is running. */
    public boolean hasRequest(Object... args) {
        synchronized (running) {
            return running.containsKey(getToken(args));
        }
    }

    // ---- cache

    private String cacheKey(Object... args) {
        if (getCacheType() == CACHE_BY_ARGS) return "Request_" + name + "_" + getToken(args);
        return "Request_" + name;
    }

    /** The storage that holds the cached value for these arguments. */
    public SettingHelper.Storage<T> getCacheStorage(Object... args) {
        String key = cacheKey(args);
        SettingHelper.Storage<T> storage;
        boolean created = false;
        synchronized (storages) {
            storage = storages.get(key);
            if (storage == null) {
                storage = new SettingHelper.Storage<>(key, null);
                storage.NoStoring = !isNeedSave(args);
                storages.put(key, storage);
                created = true;
            }
        }
        if (created) onStorageCreated(storage, args);
        return storage;
    }

    public T getCacheData(Object... args) {
        if (getCacheType() == CACHE_NONE) return null;
        return getCacheStorage(args).get();
    }

    /** The cached value for no arguments (the cacheData property in Kotlin). */
    public T getCacheData() {
        return getCacheData(EmptyArgs);
    }

    public boolean hasCache(Object... args) {
        return getCacheData(args) != null;
    }

    /** Whether the cached value is in memory, so that getCacheData does not read the storage. */
    public boolean hasMemoryCacheData(Object... args) {
        if (getCacheType() == CACHE_NONE) return false;
        SettingHelper.Storage<T> storage = getCacheStorage(args);
        return storage.hasInMemory() && storage.get() != null;
    }

    /** Drops the values kept in memory; values kept in storage are read again when asked for. */
    public void clearMemoryCache() {
        ArrayList<SettingHelper.Storage<T>> all;
        synchronized (storages) {
            all = new ArrayList<>(storages.values());
        }
        for (SettingHelper.Storage<T> storage : all) storage.clearMemoryCache();
    }

    public void clearCacheData(Object... args) {
        if (getCacheType() == CACHE_NONE) return;
        getCacheStorage(args).clear();
    }

    // ---- sending

    /** Sends in the background; returns the call's token. */
    public int Send(Object... args) {
        return send(null, args);
    }

    /** Sends in the background; the callback gets the response on the main thread. */
    public int SendWithCallback(RequestListener<T> callback, Object... args) {
        return send(callback, args);
    }

    /** Sends in the background; the function gets the response on the main thread. */
    public int SendWithCallback(final Function1<? super RequestResponse<T>, Unit> callback, Object... args) {
        return send(callback == null ? null : new RequestListener<T>() {
            @Override
            public void onSuccess(RequestResponse<T> response) {
                callback.invoke(response);
            }

            @Override
            public void onError(RequestResponse<T> response) {
                callback.invoke(response);
            }
        }, args);
    }

    /** Runs the request on the calling thread and returns its response (events go to the main thread). */
    public RequestResponse<T> SendInline(Object... args) {
        int token = getToken(args);
        begin(token);
        RequestResponse<T> response;
        try {
            response = process(args);
        } catch (RuntimeException e) {
            finish(token);
            throw e;
        }
        deliver(response, null);
        return response;
    }

    /** Takes data as the successful result of a call with these arguments, without sending anything. */
    public RequestResponse<T> SendWithResult(T data, RequestListener<T> callback, Object... args) {
        RequestResponse<T> response = new RequestResponse<>(args, getToken(args), data);
        response.isOk = true;
        begin(response.token);
        complete(response);
        deliver(response, callback);
        return response;
    }

    private int send(final RequestListener<T> callback, final Object... args) {
        final int token = getToken(args);
        if (callback == null && isPrefetchable() && hasRequest(args)) return token;
        begin(token);
        ThreadTransanction.threadPool_http().execute(() -> {
            RequestResponse<T> response;
            try {
                response = process(args);
            } catch (Throwable t) {
                response = failure(args, token, t);
            }
            deliver(response, callback);
        });
        return token;
    }

    private void begin(int token) {
        synchronized (running) {
            Integer count = running.get(token);
            running.put(token, count == null ? 1 : count + 1);
        }
    }

    private void finish(int token) {
        synchronized (running) {
            Integer count = running.get(token);
            if (count == null || count <= 1) running.remove(token);
            else running.put(token, count - 1);
        }
    }

    /** The work of one call on the current thread: sendSync, then success or error handling. */
    private RequestResponse<T> process(Object... args) {
        if (args == null) args = EmptyArgs;
        int token = getToken(args);
        T data;
        try {
            data = isTest(args) ? sendTestSync(args) : sendSync(args);
        } catch (Throwable t) {
            return failure(args, token, t);
        }
        RequestResponse<T> response = new RequestResponse<>(args, token, data);
        if (data == null) {
            response.data = errorData(null);
            response.isOk = false;
        } else {
            try {
                response.isOk = isSuccess(response);
            } catch (Throwable t) {
                Logger.send("ErrorRequest", t, name);
                response.isOk = false;
            }
        }
        complete(response);
        return response;
    }

    private void complete(RequestResponse<T> response) {
        try {
            if (response.isOk) {
                onSave(response);
                onSuccess(response);
            } else {
                onError(response);
            }
        } catch (Throwable t) {
            Logger.send("ErrorRequest", t, name);
        }
    }

    private RequestResponse<T> failure(Object[] args, int token, Throwable t) {
        Logger.send("ErrorRequest", t, name);
        RequestResponse<T> response = new RequestResponse<>(args, token, errorData(t));
        response.isOk = false;
        try {
            onError(response);
        } catch (Throwable ignored) {
        }
        return response;
    }

    /** A result of code 600 (no answer) for a call that failed without a result of its own. */
    private T errorData(Throwable t) {
        T data = ResponceData.newInstance(cls);
        if (data instanceof ResponceData) {
            ((ResponceData) data).code_raw = 600;
            ((ResponceData) data).error = t != null ? t.getMessage() : null;
        }
        return data;
    }

    /** On the main thread: ends the call, runs its callback, then sends the request's event. */
    private void deliver(final RequestResponse<T> response, final RequestListener<T> callback) {
        mainHandler().post(() -> {
            finish(response.token);
            if (callback != null) {
                try {
                    if (response.isOk) callback.onSuccess(response);
                    else callback.onError(response);
                } catch (Throwable t) {
                    Logger.send("ErrorRequest", t, name);
                }
            }
            EventsUtils.Event(response.isOk ? eventOk : eventError, response);
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    // ---- types

    /** One finished call: its arguments and token, the result and whether it succeeded. */
    public static class RequestResponse<T> {
        public final Object[] args;
        public final int token;
        public T data;
        public boolean isOk;

        public RequestResponse(Object[] args, int token, T data) {
            this.args = args != null ? args : EmptyArgs;
            this.token = token;
            this.data = data;
        }
    }

    /** Gets the response of one call on the main thread. */
    public interface RequestListener<T> {
        void onSuccess(RequestResponse<T> response);

        void onError(RequestResponse<T> response);
    }

    public interface Callback<T> extends RequestListener<T> {
    }

    public interface ResultCallback<T> extends RequestListener<T> {
    }
}
