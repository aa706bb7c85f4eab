package com.garraria.recycle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.garraria.EventsUtils;
import com.garraria.ThreadTransanction;
import com.garraria.ui.Backgrounds;
import com.garraria.updater.IListRequest;
import com.garraria.updater.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the result of a request (setData): its rows are made from the request's cached data
 * (getList, or the custom function), shown at once and again whenever a call of the request with
 * these arguments ends. The first attach sends the request; pulling the list down at its top
 * sends it again, the next page is asked for near the end, and a spinner shows while a call
 * runs.
 */
public class UIRequestRecycle extends UIArrayRecycle implements EventsUtils.EventHandler {

    /** Sent (with the list) when the user pulls the list down to refresh it. */
    public static final int EventSwipeRefresh = EventsUtils.Id("UIRequestRecycle.EventSwipeRefresh");

    /** Makes the rows from the request's data, instead of request.getList(args). */
    public interface CustomGetListFunction {
        List<?> getList(IListRequest request, Object[] args);
    }

    private IListRequest request;
    private Object[] args = Request.EmptyArgs;
    private CustomGetListFunction customGetListFunction;
    private boolean hasFirstUpdate = true;
    private boolean firstUpdateDone = false;
    private boolean asyncAdapter = false;
    private boolean sourceChanged = false;
    private int reloadVersion = 0;
    private boolean loading = false;
    private int autoRefreshInterval = 0;

    private final View progressView;
    private final int progressSize;
    private final int progressViewStartOffset;
    private int progressViewOffset;

    private final int touchSlop;
    private float pullStartY;
    private boolean pulling = false;
    private float pullDistance = 0;

    private final Runnable autoRefresh = new Runnable() {
        @Override
        public void run() {
            if (autoRefreshInterval > 0 && isAttachedToWindow()) {
                requestUpdate();
                postDelayed(this, autoRefreshInterval);
            }
        }
    };

    public UIRequestRecycle(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        progressSize = Math.round(36 * density);
        progressViewStartOffset = Math.round(16 * density);
        progressViewOffset = progressViewStartOffset;
        progressView = new View(context);
        Backgrounds.SetFromProvider(progressView);
        progressView.setVisibility(INVISIBLE);
        addView(progressView, new LayoutParams(progressSize, progressSize, android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP));
        progressView.setTranslationY(progressViewOffset);

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreIfNeeded();
            }
        });
    }

    // ----- source

    /**
     * Shows the list of request for args: its cached rows at once; the request is sent on the
     * first attach (setHasFirstUpdate) or by requestUpdate.
     */
    public void setData(IListRequest request, Object... args) {
        setSource(request, args);
        reloadAdapter();
    }

    /** Like setData, with the rows of the cache made off the main thread. */
    public void setDataAsync(IListRequest request, Object... args) {
        setSource(request, args);
        reload(true);
    }

    private void setSource(IListRequest request, Object[] args) {
        Object[] newArgs = args != null ? args : Request.EmptyArgs;
        boolean same = this.request == request && request != null
                && request.getToken(newArgs) == request.getToken(this.args);
        if (!same) {
            sourceChanged = true;
            firstUpdateDone = false;
        }
        this.request = request;
        this.args = newArgs;
        if (!same && isAttachedToWindow()) {
            // A request set while shown is sent like on attach, unless the caller sends it itself.
            post(this::firstUpdateIfNeeded);
        }
    }

    public IListRequest getRequest() {
        return request;
    }

    /** Drops the request (and its rows): the list is empty until new data is set. */
    public void resetData() {
        request = null;
        args = Request.EmptyArgs;
        reloadVersion++;
        setLoading(false);
        setAdapterHard(new ArrayList<>());
    }

    public void setCustomGetListFunction(CustomGetListFunction function) {
        customGetListFunction = function;
    }

    /** false: attaching the list does not send its request (the cached rows are shown). */
    public void setHasFirstUpdate(boolean hasFirstUpdate) {
        this.hasFirstUpdate = hasFirstUpdate;
    }

    public boolean getAsyncAdapter() {
        return asyncAdapter;
    }

    /** true: the rows are made off the main thread. */
    public void setAsyncAdapter(boolean asyncAdapter) {
        this.asyncAdapter = asyncAdapter;
    }

    /** While the list is attached, its request is sent again every interval ms (0: never). */
    public void setAutoRefreshInterval(int interval) {
        autoRefreshInterval = interval;
        removeCallbacks(autoRefresh);
        if (interval > 0 && isAttachedToWindow()) postDelayed(autoRefresh, interval);
    }

    // ----- loading

    /** Sends the request for the list from its start. */
    public void requestUpdate() {
        IListRequest r = request;
        if (r == null) return;
        firstUpdateDone = true;
        setLoading(true);
        r.Send(r.getUpdateArgs(args));
    }

    /** Makes the rows again from the request's cached data. */
    public void reloadAdapter() {
        reload(asyncAdapter);
    }

    private void reload(boolean async) {
        final IListRequest r = request;
        final Object[] a = args;
        if (r == null) {
            refresh();
            return;
        }
        final int version = ++reloadVersion;
        if (!async) {
            show(makeList(r, a));
            return;
        }
        ThreadTransanction.execute("UIRequestRecycle.reload", new ThreadTransanction.Task<List<?>>() {
            @Override
            public List<?> run() {
                return makeList(r, a);
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus status, List<?> result) {
                if (version == reloadVersion && result != null) show(result);
            }
        });
    }

    private List<?> makeList(IListRequest r, Object[] a) {
        CustomGetListFunction f = customGetListFunction;
        List<?> list = f != null ? f.getList(r, a) : r.getList(a);
        return list != null ? list : new ArrayList<>();
    }

    private void show(List<?> list) {
        setAdapter(list);
        if (sourceChanged && !list.isEmpty()) {
            sourceChanged = false;
            scrollToTopAfterChangeSrc();
        }
    }

    private void loadMoreIfNeeded() {
        IListRequest r = request;
        if (r == null || loading) return;
        int count = recycleView.getAdapter() != null ? recycleView.getAdapter().getItemCount() : 0;
        if (count == 0 || getLastVisibleIndex() < count - 3) return;
        if (!r.hasMore(args)) return;
        Object[] down = r.getDownUpdateArgs(args);
        if (r.hasRequest(down)) return;
        setLoading(true);
        r.Send(down);
    }

    /** Whether an event is the end of a successful call of this list's request and arguments. */
    public boolean isMyOKEvent(int event, Object param) {
        IListRequest r = request;
        return r != null && r.hasOKEvent(event) && isMyResponse(r, param);
    }

    private boolean isMyResponse(IListRequest r, Object param) {
        return param instanceof Request.RequestResponse
                && ((Request.RequestResponse<?>) param).token == r.getToken(args);
    }

    @Override
    public void handle(Integer id, Object data) {
        IListRequest r = request;
        if (r == null || id == null) return;
        if (r.hasOKEvent(id) || r.hasErrorEvent(id)) {
            if (!isMyResponse(r, data)) return;
            // The rows show the new data, or on an error what the cache still holds.
            setLoading(r.hasRequest(args));
            reloadAdapter();
        }
    }

    private void firstUpdateIfNeeded() {
        if (hasFirstUpdate && !firstUpdateDone && request != null) requestUpdate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventsUtils.Bind(this);
        // An answer that came while the list was not shown (sent before a dialog was shown) was
        // not heard: its rows are read from the cache.
        IListRequest r = request;
        if (firstUpdateDone && r != null) {
            setLoading(r.hasRequest(args));
            reloadAdapter();
        }
        firstUpdateIfNeeded();
        if (autoRefreshInterval > 0) {
            removeCallbacks(autoRefresh);
            postDelayed(autoRefresh, autoRefreshInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventsUtils.Unbind(this);
        removeCallbacks(autoRefresh);
    }

    // ----- progress and pull to refresh

    public int getProgressViewOffset() {
        return progressViewOffset;
    }

    /** Distance (px) of the spinner from the top of the list. */
    public void setProgressViewOffset(int offset) {
        progressViewOffset = offset;
        if (!pulling) progressView.setTranslationY(offset);
    }

    /** The spinner's distance from the top before any setProgressViewOffset. */
    public int getProgressViewStartOffset() {
        return progressViewStartOffset;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (!pulling) {
            progressView.setTranslationY(progressViewOffset);
            progressView.setVisibility(loading ? VISIBLE : INVISIBLE);
        }
    }

    private boolean canPull() {
        return isEnabled() && request != null
                && getLinearLayoutManager().getOrientation() == RecyclerView.VERTICAL
                && !recycleView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && ev.getY() - pullStartY > touchSlop) {
                    pulling = true;
                    pullStartY = ev.getY();
                    pullDistance = 0;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) return super.onTouchEvent(ev);
        int trigger = progressSize * 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pullDistance = Math.max(0, (ev.getY() - pullStartY) / 2);
                progressView.setVisibility(VISIBLE);
                progressView.setTranslationY(progressViewOffset - progressSize + Math.min(pullDistance, trigger + progressSize));
                progressView.setRotation(pullDistance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                progressView.setRotation(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= trigger) {
                    EventsUtils.Event(EventSwipeRefresh, this);
                    requestUpdate();
                } else {
                    setLoading(loading);
                }
                break;
        }
        return true;
    }
}
