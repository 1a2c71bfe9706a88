/*
 * Subclasses only supply nameOf. Every bind sets the label and installs two listeners on the row.
 * The key listener records the row's adapter position when OK or Enter goes down. The focus
 * listener repaints every attached row through showState on any focus change, so the highlight
 * follows focus inside the list and falls back to the recorded row once focus leaves.
 */
package com.bravelor.tv.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

/**
 * A menu of names. While the menu has focus the focused item is highlighted; otherwise the chosen
 * one (the first, then the last one OK was pressed on) is.
 */
public abstract class MenuAdapter<T> extends CommonRecyclerViewAdapter<T> {
    private final TvRecyclerView recyclerView;
    /**
     * Holds an adapter position, not a child index. It starts at the first row and nothing here
     * resets it when the data changes.
     */
    private int chosenPosition = 0;

    MenuAdapter(Context context, TvRecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_menu;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, T obj, int position) {
        holder.getHelper().setText(R.id.title, nameOf(obj));
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    chosenPosition = recyclerView.getChildAdapterPosition(v);
                }
                // Returns false so the press is not consumed and normal click handling still runs.
                return false;
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Repaints all attached children rather than just v, because the row losing focus
                // and the chosen row change their look too.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    showState(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
        showState(holder.itemView, position);
    }

    abstract String nameOf(T item);

    private void showState(View item, int position) {
        // A non-null findFocus means focus is somewhere inside the list, so only the focused row
        // is lit. Otherwise the lit row is the one at chosenPosition. For example, after OK on row
        // 2 and focus leaving, rows 0 and 1 turn normal and row 2 stays selected.
        boolean on = recyclerView.findFocus() != null ? item.isFocused() : position == chosenPosition;
        item.setBackgroundResource(on ? R.drawable.goods_item_btn_selected : R.drawable.goods_item_btn_normal);
        ((TextView) item.findViewById(R.id.title)).setTextColor(ContextCompat.getColor(item.getContext(),
                on ? R.color.goods_item_text_selected : R.color.goods_item_text_normal));
    }
}
