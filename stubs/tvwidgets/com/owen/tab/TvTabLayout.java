// Stand-in for TvTabLayout of zhousuqiang's TvTabLayout library, written for this app from its
// calls.
package com.owen.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One focusable strip of text tabs. Its only child is a LinearLayout holding one TextView per tab.
 * While it has focus, D-pad left/right select the previous/next tab. The selected tab is shown in
 * bold white (and its view is selected), the others in dimmed white.
 */
public class TvTabLayout extends HorizontalScrollView {

    /**
     * Tab text colours are fixed in this stub; the library's TvTabLayout takes them from its
     * layout attributes.
     */
    private static final int TEXT_COLOR_SELECTED = 0xFFFFFFFF;
    private static final int TEXT_COLOR_NORMAL = 0x99FFFFFF;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final TextView view;
        private Object tag;

        Tab(TextView view) {
            this.view = view;
            showSelected(false);
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        void showSelected(boolean selected) {
            view.setSelected(selected);
            view.setTextColor(selected ? TEXT_COLOR_SELECTED : TEXT_COLOR_NORMAL);
            view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selectedTab;
    private OnTabSelectedListener onTabSelectedListener;

    public TvTabLayout(Context context) {
        this(context, null);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    public Tab newTab() {
        TextView view = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return new Tab(view);
    }

    /**
     * Adds the tab, selecting it when no tab is selected yet.
     */
    public void addTab(Tab tab) {
        addTab(tab, selectedTab == null);
    }

    public void addTab(Tab tab, boolean setSelected) {
        tabs.add(tab);
        tabStrip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (setSelected) {
            select(tab);
        }
    }

    /**
     * Removes every tab; no listener is told.
     */
    public void removeAllTabs() {
        tabStrip.removeAllViews();
        tabs.clear();
        selectedTab = null;
    }

    public void selectTab(int index) {
        if (index >= 0 && index < tabs.size()) {
            select(tabs.get(index));
        }
    }

    /**
     * Leaves no tab selected, telling the listener the selected one was unselected.
     */
    public void clearSelection() {
        Tab old = selectedTab;
        if (old != null) {
            selectedTab = null;
            old.showSelected(false);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabUnselected(old);
            }
        }
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    /**
     * Selecting the selected tab again reports only onTabReselected. The new tab is the selected
     * one before any listener is told.
     */
    private void select(Tab tab) {
        if (tab == selectedTab) {
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selectedTab;
        selectedTab = tab;
        if (old != null) {
            old.showSelected(false);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabUnselected(old);
            }
        }
        tab.showSelected(true);
        smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab);
        }
    }

    /**
     * D-pad left/right switch tabs here in place of the scroll view's own arrow scrolling; at the
     * first/last tab the key is left unhandled, so focus can move on.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int index = tabs.indexOf(selectedTab);
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && index > 0) {
            selectTab(index - 1);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && index < tabs.size() - 1) {
            selectTab(index + 1);
            return true;
        }
        return false;
    }
}
