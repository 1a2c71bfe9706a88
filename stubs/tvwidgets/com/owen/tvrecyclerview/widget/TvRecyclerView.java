// Stand-in for TvRecyclerView of zhousuqiang's TvRecyclerView library, written for this app from
// its calls.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for the remote control. Its items take focus; the focused item is the selected
 * one. OK/Enter on an item (or a click) reports onItemClick. A D-pad key that would leave the list
 * from its edge is first offered to the OnInBorderKeyEventListener. Focus reaching the last row
 * asks the OnLoadMoreListener for more while more data is expected and none is loading.
 * Rows are worked out from the adapter position and the span count (items one span wide).
 */
public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnInBorderKeyEventListener {
        /**
         * @return true to consume the key
         */
        boolean onInBorderKeyEvent(int direction, View focused);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnItemListener onItemListener;
    private OnInBorderKeyEventListener onInBorderKeyEventListener;
    private OnLoadMoreListener onLoadMoreListener;
    private ItemDecoration spacingDecoration;
    private View selectedView;
    private int selectedPosition = 0;
    private boolean selectedItemAtCentered;
    private boolean selectedTop;
    private boolean hasMoreData = true;
    private boolean loadingMore;
    private boolean focusSelectedAfterLayout;

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (onItemListener != null && position != NO_POSITION) {
                onItemListener.onItemClick(TvRecyclerView.this, v, position);
            }
        }
    };

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemListener(OnItemListener listener) {
        onItemListener = listener;
    }

    public void setOnInBorderKeyEventListener(OnInBorderKeyEventListener listener) {
        onInBorderKeyEventListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setSelectedItemAtCentered(boolean centered) {
        selectedItemAtCentered = centered;
    }

    public void setmSelectedTop(boolean top) {
        selectedTop = top;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Half of each spacing goes on either side of every item.
     */
    public void setSpacingWithMargins(final int verticalSpacing, final int horizontalSpacing) {
        if (spacingDecoration != null) {
            removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(horizontalSpacing / 2, verticalSpacing / 2,
                        horizontalSpacing - horizontalSpacing / 2, verticalSpacing - verticalSpacing / 2);
            }
        };
        addItemDecoration(spacingDecoration);
    }

    /**
     * Makes the position the selected one and scrolls to it; focus does not move.
     */
    public void setSelection(int position) {
        selectedPosition = position;
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            scrollToPosition(position);
        }
    }

    /**
     * Focuses the selected item, after the next layout if its view is not laid out yet.
     */
    public void requestDefaultFocus() {
        ViewHolder holder = findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null && !isLayoutRequested()) {
            holder.itemView.requestFocus();
        } else {
            focusSelectedAfterLayout = true;
            scrollToPosition(selectedPosition);
        }
    }

    /**
     * The list itself holds the focus while its focused item goes with a data set change, so focus
     * does not leave the list for the first focusable view of the screen.
     */
    @Override
    public void removeViewAt(int index) {
        if (getChildAt(index).hasFocus()) {
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
        super.removeViewAt(index);
    }

    /**
     * Also hands focus on to the selected item when the list itself holds it after a layout, as
     * it does when the focused item went with a data set change.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (focusSelectedAfterLayout || isFocused()) {
            focusSelectedAfterLayout = false;
            ViewHolder holder = findViewHolderForAdapterPosition(selectedPosition);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setFocusable(true);
        if (!child.hasOnClickListeners()) {
            child.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) {
            return;
        }
        keepSelectedInPlace(child);
        View oldView = selectedView;
        int oldPosition = selectedPosition;
        selectedView = child;
        selectedPosition = position;
        if (onItemListener != null) {
            if (oldView != null && (oldView != child || oldPosition != position)) {
                onItemListener.onItemPreSelected(this, oldView, oldPosition);
            }
            onItemListener.onItemSelected(this, child, position);
        }
        if (onLoadMoreListener != null && hasMoreData && !loadingMore && isInLastLine(position)) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * The focused item sees every key first. OK/Enter is then reported as onItemClick on key down
     * (the item's own click on key up is cancelled, so a press counts once); a D-pad key at the
     * list's edge goes to the OnInBorderKeyEventListener.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View itemView = getFocusedChild();
        int position = itemView == null ? NO_POSITION : getChildAdapterPosition(itemView);
        boolean handled = super.dispatchKeyEvent(event);
        if (position == NO_POSITION) {
            return handled;
        }
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            itemView.setPressed(false);
            if (down && event.getRepeatCount() == 0 && onItemListener != null) {
                onItemListener.onItemClick(this, itemView, position);
            }
            return true;
        }
        int direction = directionOf(keyCode);
        if (!handled && down && direction != 0 && onInBorderKeyEventListener != null
                && isInBorder(position, direction)) {
            return onInBorderKeyEventListener.onInBorderKeyEvent(direction, findFocus());
        }
        return handled;
    }

    private static int directionOf(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                return 0;
        }
    }

    private int spanCount() {
        return getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
    }

    private boolean isInLastLine(int position) {
        int span = spanCount();
        return position / span == (getAdapter().getItemCount() - 1) / span;
    }

    /**
     * Whether the item at the position has no other item of the list in that direction.
     */
    private boolean isInBorder(int position, int direction) {
        int span = spanCount();
        boolean vertical = !(getLayoutManager() instanceof LinearLayoutManager)
                || ((LinearLayoutManager) getLayoutManager()).getOrientation() == VERTICAL;
        boolean firstLine = position < span;
        boolean lastLine = isInLastLine(position);
        boolean lineStart = position % span == 0;
        boolean lineEnd = position % span == span - 1 || position == getAdapter().getItemCount() - 1;
        switch (direction) {
            case View.FOCUS_UP:
                return vertical ? firstLine : lineStart;
            case View.FOCUS_DOWN:
                return vertical ? lastLine : lineEnd;
            case View.FOCUS_LEFT:
                return vertical ? lineStart : firstLine;
            default:
                return vertical ? lineEnd : lastLine;
        }
    }

    /**
     * Scrolls so that the newly focused item is centred or at the top, when asked to; this
     * replaces the scroll RecyclerView starts to bring it on screen.
     */
    private void keepSelectedInPlace(View child) {
        LayoutManager layout = getLayoutManager();
        if ((!selectedItemAtCentered && !selectedTop) || layout == null) {
            return;
        }
        int dx = 0;
        int dy = 0;
        if (layout.canScrollVertically()) {
            int top = layout.getDecoratedTop(child);
            dy = selectedTop ? top - getPaddingTop() : (top + layout.getDecoratedBottom(child) - getHeight()) / 2;
        } else if (layout.canScrollHorizontally()) {
            int left = layout.getDecoratedLeft(child);
            dx = selectedTop ? left - getPaddingLeft() : (left + layout.getDecoratedRight(child) - getWidth()) / 2;
        }
        if (dx != 0 || dy != 0) {
            smoothScrollBy(dx, dy);
        }
    }
}
