package com.garraria;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide events: an event is an int id made from a name, sent to every bound handler on the
 * main thread.
 */
public class EventsUtils {

    /**
     * Receives every event while bound. The id is an Integer so Kotlin handlers may declare it as
     * Int or Int?.
     */
    public interface EventHandler {
        void handle(Integer id, Object data);
    }

    /** A RelativeLayout that is bound while it is attached to a window. */
    public static abstract class BindedRelativeLayout extends RelativeLayout implements EventHandler {
        public BindedRelativeLayout(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            Bind(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            Unbind(this);
        }
    }

    // Ids start at 0x7E000001 so they also work as View tag keys (which need a top byte of 2 or
    // more) without colliding with the app's 0x7F resource ids.
    private static final int FIRST_ID = 0x7E000001;
    private static final HashMap<String, Integer> ids = new HashMap<>();
    private static final HashMap<Integer, String> names = new HashMap<>();
    private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static Handler mainHandler;

    /** The same name always gives the same id within a process. */
    public static int Id(String name) {
        synchronized (ids) {
            Integer id = ids.get(name);
            if (id == null) {
                id = FIRST_ID + ids.size();
                ids.put(name, id);
                names.put(id, name);
            }
            return id;
        }
    }

    /** The name an id was made from, or null for an id not made by Id. */
    public static String Name(int id) {
        synchronized (ids) {
            return names.get(id);
        }
    }

    public static void Bind(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    static boolean isBound(EventHandler handler) {
        return handlers.contains(handler);
    }

    public static void Unbind(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Unbinds the activity and every bound view or handler whose context is that activity. */
    public static void UnbindAll(Activity activity) {
        for (EventHandler h : handlers) {
            if (h == activity || (h instanceof View && activityOf(((View) h).getContext()) == activity)) {
                handlers.remove(h);
            }
        }
    }

    public static void Event(int id) {
        Event(id, null);
    }

    /** Delivered at once on the main thread; from other threads it is posted to the main thread. */
    public static void Event(final int id, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(id, data);
        } else {
            synchronized (EventsUtils.class) {
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(() -> dispatch(id, data));
        }
    }

    private static void dispatch(int id, Object data) {
        Integer boxed = id;
        for (EventHandler h : handlers) {
            try {
                h.handle(boxed, data);
            } catch (Throwable t) {
                Logger.send("ErrorEvent", t, Name(id));
            }
        }
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
