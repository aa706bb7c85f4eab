package com.garraria.recycle;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * A list on a RecyclerView (recycleView): each data item gets its row view from ListVisualizer.
 * The items come from setAdapter (a source list, kept and re-read by refresh), pass the filter and
 * onAdapterSet, and are shown in one column or a grid (setGrid) of cells; a header item takes a
 * whole row.
 */
public class UIArrayRecycle extends FrameLayout {

    /**
     * Debug hook for a long press on any row that has no long-click handler of its own or of the
     * list: (row view, row view type, item).
     */
    public static Function3<View, Integer, Object, Unit> globalItemLongClickDebug;

    /** View tag keys set on the rows. */
    public static class Tags {
        /** Space (px, Integer) the list leaves below the row. */
        public static final int BOTTOM = 0x7D000001;
    }

    // The width (px, Integer) a row gets in the list, set before the row is bound (futureWidth).
    static final int TAG_FUTURE_WIDTH = 0x7D000002;

    public interface OnItemClickListener {
        void onClick(View itemView, int index, Object item);
    }

    /** A click listener for rows whose items are of type T. */
    public interface OnTypedItemClickListener<T> {
        void onClick(View itemView, int index, T item);
    }

    public interface OnItemLongClickListener {
        void onLongClick(View itemView, int index, Object item);
    }

    /**
     * isFilterOk decides whether item is shown; it may also add items to result itself (those are
     * shown before it).
     */
    public interface ItemFilter {
        boolean isFilterOk(List<Object> result, Object item);
    }

    /** A filter that shows getNoDataObj() when nothing passes it. */
    public interface IFilterWithNoData extends ItemFilter {
        Object getNoDataObj();
    }

    public interface OnSetListener {
        void onSet(List<?> list);
    }

    /** A finished drag: the item moved from startIndex to endIndex. */
    public static class DragResult {
        public final Object data;
        public final int startIndex;
        public final int endIndex;
        /** The shown items before and after the move. */
        public final List<Object> oldList;
        public final List<Object> newList;

        DragResult(Object data, int startIndex, int endIndex, List<Object> oldList, List<Object> newList) {
            this.data = data;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.oldList = oldList;
            this.newList = newList;
        }

        public Object getData() {
            return data;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public List<Object> getOldList() {
            return oldList;
        }

        public List<Object> getNewList() {
            return newList;
        }
    }

    protected final RecyclerView recycleView;
    private final GridLayoutManager layoutManager;
    private final ItemsAdapter itemsAdapter = new ItemsAdapter();

    private List<?> source = new ArrayList<>();
    private ItemFilter filter;
    private int grid = 1;
    private boolean hasBigOffsetBetweenDifferentSpansAlgorithm = true;
    private boolean onlyChangeAll = false;
    private boolean nextUpdateOnlyChangeAll = false;
    private int limitOnlyChangeAll = 300;
    private int firstPositionInAdapter = 0;
    private boolean touched = false;

    private OnItemClickListener onItemClick;
    private OnItemLongClickListener onItemLongClick;
    private final HashMap<String, OnItemClickListener> actionListeners = new HashMap<>();
    private Function1<List<Object>, Unit> onAdapterSet;
    private Function2<Float, Float, Unit> onInterceptTouchClick;
    private Function0<Unit> scrollListToTopAfterChangeSrc;

    private ItemTouchHelper touchHelper;

    private float downX, downY;
    private long downTime;
    private final int touchSlop;

    public UIArrayRecycle(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        recycleView = new RecyclerView(context);
        layoutManager = new GridLayoutManager(context, 1);
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanOf(itemsAdapter.getItem(position));
            }
        };
        lookup.setSpanIndexCacheEnabled(true);
        lookup.setSpanGroupIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(lookup);
        recycleView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // A rebound row changes in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        recycleView.setItemAnimator(animator);
        recycleView.addItemDecoration(new OffsetsDecoration());
        recycleView.setAdapter(itemsAdapter);
        addView(recycleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecycleView() {
        return recycleView;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    // ----- items

    /**
     * Shows the items of list (kept: refresh re-reads it), through the filter and onAdapterSet.
     */
    public void setAdapter(List<?> list) {
        source = list != null ? list : new ArrayList<>();
        applyItems(buildShown(source), false);
    }

    /**
     * Like setAdapter, but every row is rebuilt at once, with no item animations.
     */
    public void setAdapterHard(List<?> list) {
        source = list != null ? list : new ArrayList<>();
        applyItems(buildShown(source), true);
    }

    /** The items shown, in order. */
    public List<Object> getAdapter() {
        return Collections.unmodifiableList(itemsAdapter.items);
    }

    /** Shows the source list again, after its items or the list itself have changed. */
    public void refresh() {
        applyItems(buildShown(source), false);
    }

    /** Rebinds the row of item, after the item has changed. */
    public void update(Object item) {
        int index = itemsAdapter.items.indexOf(item);
        if (index >= 0) {
            itemsAdapter.notifyItemChanged(index);
        }
    }

    /** null shows every item. */
    public void setFilter(ItemFilter filter) {
        this.filter = filter;
        refresh();
    }

    public Function1<List<Object>, Unit> getOnAdapterSet() {
        return onAdapterSet;
    }

    /** Called with the list about to be shown, which it may change. */
    public void setOnAdapterSet(Function1<List<Object>, Unit> onAdapterSet) {
        this.onAdapterSet = onAdapterSet;
    }

    protected List<Object> buildShown(List<?> items) {
        ArrayList<Object> shown = new ArrayList<>();
        ItemFilter f = filter;
        if (f == null) {
            shown.addAll(items);
        } else {
            for (Object item : items) {
                if (f.isFilterOk(shown, item)) shown.add(item);
            }
            if (shown.isEmpty() && f instanceof IFilterWithNoData) {
                Object noData = ((IFilterWithNoData) f).getNoDataObj();
                if (noData != null) shown.add(noData);
            }
        }
        Function1<List<Object>, Unit> hook = onAdapterSet;
        if (hook != null) hook.invoke(shown);
        return shown;
    }

    /**
     * Shows items; changed rows only, unless changeAll, setOnlyChangeAll, setNextUpdateOnlyChangeAll
     * or more than limitOnlyChangeAll items ask for all of them.
     */
    protected void applyItems(List<Object> items, boolean changeAll) {
        final List<Object> old = itemsAdapter.items;
        boolean all = changeAll || onlyChangeAll || nextUpdateOnlyChangeAll
                || old.isEmpty() || items.size() > limitOnlyChangeAll || old.size() > limitOnlyChangeAll;
        nextUpdateOnlyChangeAll = false;
        if (all) {
            itemsAdapter.items = items;
            itemsAdapter.notifyDataSetChanged();
            return;
        }
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return ListVisualizer.isSameItem(old.get(oldPosition), items.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return ListVisualizer.isSameContent(old.get(oldPosition), items.get(newPosition));
            }
        });
        itemsAdapter.items = items;
        diff.dispatchUpdatesTo(itemsAdapter);
    }

    /** Every update shows all rows anew (no per-row changes). */
    public void setOnlyChangeAll(boolean onlyChangeAll) {
        this.onlyChangeAll = onlyChangeAll;
    }

    /** The next update shows all rows anew. */
    public void setNextUpdateOnlyChangeAll() {
        nextUpdateOnlyChangeAll = true;
    }

    public int getLimitOnlyChangeAll() {
        return limitOnlyChangeAll;
    }

    /** Lists longer than this are shown anew on each update rather than compared row by row. */
    public void setLimitOnlyChangeAll(int limitOnlyChangeAll) {
        this.limitOnlyChangeAll = limitOnlyChangeAll;
    }

    // ----- layout

    public int getGrid() {
        return grid;
    }

    /** Number of columns; an item takes one, a header item all of them. */
    public void setGrid(int grid) {
        this.grid = Math.max(1, grid);
        layoutManager.setSpanCount(this.grid);
        itemsAdapter.notifyDataSetChanged();
    }

    public boolean getHasBigOffsetBetweenDifferentSpansAlgorithm() {
        return hasBigOffsetBetweenDifferentSpansAlgorithm;
    }

    /**
     * true: a row of cells next to a row of other cells (or a header) keeps its full offset on
     * that side; false: it gets half, as between two rows of like cells.
     */
    public void setHasBigOffsetBetweenDifferentSpansAlgorithm(boolean value) {
        hasBigOffsetBetweenDifferentSpansAlgorithm = value;
        recycleView.invalidateItemDecorations();
    }

    public void setHorizontal(boolean horizontal) {
        layoutManager.setOrientation(horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
    }

    protected int spanOf(Object item) {
        if (grid <= 1) return 1;
        int columns = ListVisualizer.getColumnCount(item);
        if (ListVisualizer.isHeader(item) || columns == 1) return grid;
        if (columns > 1) return Math.max(1, grid / columns);
        return 1;
    }

    // ----- clicks and actions

    public void setOnItemClick(OnItemClickListener listener) {
        onItemClick = listener;
    }

    /** Called for clicks on rows whose item is a T; a click on another item is ignored. */
    @SuppressWarnings("unchecked")
    public <T> void setOnItemClick(final OnTypedItemClickListener<T> listener) {
        onItemClick = listener == null ? null : (OnItemClickListener) (itemView, index, item) -> {
            try {
                listener.onClick(itemView, index, (T) item);
            } catch (ClassCastException ignore) {
            }
        };
    }

    public void setOnItemLongClick(OnItemLongClickListener listener) {
        onItemLongClick = listener;
    }

    /** listener gets the actions a row sends under this name (performAction). */
    public void setActionListener(String action, OnItemClickListener listener) {
        if (listener == null) actionListeners.remove(action);
        else actionListeners.put(action, listener);
    }

    /**
     * Delivers an action of a row (or a view inside it) to the listener set for it. Returns false
     * when none is set.
     */
    public boolean performAction(View view, String action, int id, Object data) {
        OnItemClickListener listener = actionListeners.get(action);
        if (listener == null) return false;
        listener.onClick(view, id, data);
        return true;
    }

    /**
     * Adapter position of a row, or of the row holding view; -1 when view is not in this list.
     */
    public int getPosition(View view) {
        View child = view;
        ViewParent parent = child.getParent();
        while (parent != null && parent != recycleView) {
            if (!(parent instanceof View)) return -1;
            child = (View) parent;
            parent = child.getParent();
        }
        if (parent == null) return -1;
        return recycleView.getChildAdapterPosition(child);
    }

    public int getFirstPositionInAdapter() {
        return firstPositionInAdapter;
    }

    /**
     * Number of leading rows that are not items of the source (headers); click indexes count from
     * the first one after them.
     */
    public void setFirstPositionInAdapter(int firstPositionInAdapter) {
        this.firstPositionInAdapter = firstPositionInAdapter;
    }

    // ----- drag and swipe

    /** Rows whose item passes canDrag can be moved by a long press; onDrop gets the result. */
    public void setDragListener(Function1<Object, Boolean> canDrag, Function1<DragResult, Unit> onDrop) {
        setDragListener(canDrag, null, onDrop);
    }

    /** canMove(moved item, item at the target place) decides each step of the move. */
    public void setDragListener(final Function1<Object, Boolean> canDrag, final Function2<Object, Object, Boolean> canMove, final Function1<DragResult, Unit> onDrop) {
        attachTouchHelper(new ItemTouchHelper.Callback() {
            private List<Object> before;
            private Object dragged;
            private int startIndex = -1;
            private int endIndex = -1;

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                Object item = itemsAdapter.getItem(viewHolder.getBindingAdapterPosition());
                if (item == null || !Boolean.TRUE.equals(canDrag.invoke(item))) return 0;
                int dirs = layoutManager.getSpanCount() > 1
                        ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        : layoutManager.getOrientation() == RecyclerView.HORIZONTAL
                        ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dirs, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                int fromPos = from.getBindingAdapterPosition();
                int toPos = to.getBindingAdapterPosition();
                if (fromPos < 0 || toPos < 0) return false;
                List<Object> items = itemsAdapter.items;
                Object moved = items.get(fromPos);
                Object target = items.get(toPos);
                if (canMove != null && !Boolean.TRUE.equals(canMove.invoke(moved, target))) return false;
                if (before == null) {
                    before = new ArrayList<>(items);
                    dragged = moved;
                    startIndex = fromPos;
                }
                ArrayList<Object> next = new ArrayList<>(items);
                next.add(toPos, next.remove(fromPos));
                itemsAdapter.items = next;
                itemsAdapter.notifyItemMoved(fromPos, toPos);
                endIndex = toPos;
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (before != null && startIndex != endIndex) {
                    DragResult result = new DragResult(dragged, startIndex, endIndex, before, new ArrayList<>(itemsAdapter.items));
                    before = null;
                    onDrop.invoke(result);
                }
                before = null;
            }
        });
    }

    /** Rows whose item passes canSwipe can be swiped away; onDelete(item, index) follows. */
    public void setSwipeToDeleteListener(final Function1<Object, Boolean> canSwipe, final Function2<Object, Integer, Unit> onDelete) {
        attachTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                Object item = itemsAdapter.getItem(viewHolder.getBindingAdapterPosition());
                if (item == null || !Boolean.TRUE.equals(canSwipe.invoke(item))) return 0;
                return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int index = viewHolder.getBindingAdapterPosition();
                Object item = itemsAdapter.getItem(index);
                if (item == null) return;
                ArrayList<Object> next = new ArrayList<>(itemsAdapter.items);
                next.remove(index);
                itemsAdapter.items = next;
                itemsAdapter.notifyItemRemoved(index);
                onDelete.invoke(item, index);
            }
        });
    }

    private void attachTouchHelper(ItemTouchHelper.Callback callback) {
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recycleView);
    }

    // ----- scrolling

    public int getFirstVisibleIndex() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleIndex() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * Offset of the first visible row from the list's start edge: 0 or less, -h when it has
     * scrolled h px out.
     */
    public int getTopOffsetForFirstVisible() {
        int first = layoutManager.findFirstVisibleItemPosition();
        View view = first < 0 ? null : layoutManager.findViewByPosition(first);
        if (view == null) return 0;
        if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL)
            return layoutManager.getDecoratedLeft(view) - recycleView.getPaddingLeft();
        return layoutManager.getDecoratedTop(view) - recycleView.getPaddingTop();
    }

    /** Puts row position offset px below the start edge. */
    public void scrollToPositionWithOffset(int position, int offset, boolean smooth) {
        if (smooth) {
            scrollToPositionWithOffsetAndDuration(position, offset, 25f);
        } else {
            recycleView.stopScroll();
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Smooth scroll that puts row position offset px below the start edge, at msPerInch
     * milliseconds per inch of distance.
     */
    public void scrollToPositionWithOffsetAndDuration(int position, final int offset, final float msPerInch) {
        if (position < 0 || position >= itemsAdapter.getItemCount()) return;
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return boxStart + offset - viewStart;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return msPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    public void scrollToTop(boolean smooth) {
        if (itemsAdapter.getItemCount() == 0) return;
        scrollToPositionWithOffset(0, 0, smooth);
    }

    public void stopScroll() {
        recycleView.stopScroll();
    }

    public Function0<Unit> getScrollListToTopAfterChangeSrc() {
        return scrollListToTopAfterChangeSrc;
    }

    /** Replaces the scroll to the top after the list has got a new source. */
    public void setScrollListToTopAfterChangeSrc(Function0<Unit> callback) {
        scrollListToTopAfterChangeSrc = callback;
    }

    /** Scrolls to the top, or runs scrollListToTopAfterChangeSrc, once the new rows are laid out. */
    protected void scrollToTopAfterChangeSrc() {
        post(() -> {
            Function0<Unit> callback = scrollListToTopAfterChangeSrc;
            if (callback != null) callback.invoke();
            else scrollToTop(false);
        });
    }

    // ----- touch

    /** true while a finger is on the list. */
    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public Function2<Float, Float, Unit> getOnInterceptTouchClick() {
        return onInterceptTouchClick;
    }

    /** Gets every tap on the list (x, y in the list), before the rows do. */
    public void setOnInterceptTouchClick(Function2<Float, Float, Unit> callback) {
        onInterceptTouchClick = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                touched = false;
                Function2<Float, Float, Unit> callback = onInterceptTouchClick;
                if (callback != null && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    callback.invoke(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ----- rows

    /** Width of a cell of span columns, less the list's padding and the cell's offsets. */
    int cellWidth(Object item, int span) {
        int width = recycleView.getWidth();
        if (width <= 0) width = getWidth();
        if (width <= 0 && getParent() instanceof View) width = ((View) getParent()).getWidth();
        if (width <= 0) width = getResources().getDisplayMetrics().widthPixels;
        width -= recycleView.getPaddingLeft() + recycleView.getPaddingRight();
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL && grid > 1) {
            width = width * span / grid;
        }
        Rect offsets = new Rect();
        itemOffsets(item, span, offsets);
        return Math.max(0, width - offsets.left - offsets.right);
    }

    /**
     * Offsets of a grid cell: its item's itemOffset outside, itemBetweenOffset / 2 toward other
     * cells (itemOffset / 2 when it has none).
     */
    private void itemOffsets(Object item, int span, Rect out) {
        out.set(0, 0, 0, 0);
        int offset = ListVisualizer.getItemOffset(item);
        if (offset <= 0) return;
        int between = ListVisualizer.getItemBetweenOffset(item);
        int half = (between > 0 ? between : offset) / 2;
        if (grid <= 1 || span >= grid) {
            out.set(offset, half, offset, half);
            return;
        }
        out.set(half, half, half, half);
    }

    private class OffsetsDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            Object item = itemsAdapter.getItem(position);
            outRect.set(0, 0, 0, 0);
            if (item != null) {
                int span = spanOf(item);
                itemOffsets(item, span, outRect);
                int offset = ListVisualizer.getItemOffset(item);
                if (offset > 0 && grid > 1 && span < grid) {
                    // Cells at the edges of the row keep the full outer offset.
                    GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
                    int column = lookup.getSpanIndex(position, grid);
                    if (column == 0) outRect.left = offset;
                    if (column + span >= grid) outRect.right = offset;
                    if (hasBigOffsetBetweenDifferentSpansAlgorithm) {
                        int row = lookup.getSpanGroupIndex(position, grid);
                        int before = position - 1;
                        while (before >= 0 && lookup.getSpanGroupIndex(before, grid) == row) before--;
                        int after = position + 1;
                        while (after < itemsAdapter.getItemCount() && lookup.getSpanGroupIndex(after, grid) == row) after++;
                        Object prev = itemsAdapter.getItem(before);
                        Object next = itemsAdapter.getItem(after);
                        if (prev == null || spanOf(prev) != span) outRect.top = offset;
                        if (next == null || spanOf(next) != span) outRect.bottom = offset;
                    }
                }
            }
            view.setTag(Tags.BOTTOM, outRect.bottom);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private class ItemsAdapter extends RecyclerView.Adapter<Holder> {
        List<Object> items = new ArrayList<>();
        // View types: one per kind of row view (ListVisualizer.getViewKind).
        private final ArrayList<Object> kinds = new ArrayList<>();

        Object getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object kind = ListVisualizer.getViewKind(items.get(position));
            int type = kinds.indexOf(kind);
            if (type < 0) {
                kinds.add(kind);
                type = kinds.size() - 1;
            }
            return type;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Object sample = null;
            Object kind = kinds.get(viewType);
            for (Object item : items) {
                if (ListVisualizer.getViewKind(item).equals(kind)) {
                    sample = item;
                    break;
                }
            }
            View view = ListVisualizer.createView(getContext(), sample);
            if (view.getLayoutParams() == null) {
                boolean horizontal = layoutManager.getOrientation() == RecyclerView.HORIZONTAL;
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                        horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final Holder holder = new Holder(view);
            // Rows that handle their own clicks keep them.
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(v -> {
                    OnItemClickListener listener = onItemClick;
                    int position = holder.getBindingAdapterPosition();
                    Object item = itemsAdapter.getItem(position);
                    if (listener != null && item != null) {
                        listener.onClick(v, position - firstPositionInAdapter, item);
                    }
                });
                if (onItemClick == null) view.setClickable(false);
            }
            view.setOnLongClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                Object item = itemsAdapter.getItem(position);
                if (item == null) return false;
                OnItemLongClickListener listener = onItemLongClick;
                if (listener != null) {
                    listener.onLongClick(v, position - firstPositionInAdapter, item);
                    return true;
                }
                Function3<View, Integer, Object, Unit> debug = globalItemLongClickDebug;
                if (debug != null) {
                    debug.invoke(v, holder.getItemViewType(), item);
                    return true;
                }
                return false;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Object item = items.get(position);
            View view = holder.itemView;
            view.setTag(TAG_FUTURE_WIDTH, cellWidth(item, spanOf(item)));
            if (onItemClick != null && !view.isClickable()) view.setClickable(true);
            ListVisualizer.bindView(view, position - firstPositionInAdapter, item);
        }
    }
}
