/*
 * Binds each keyword string, unchanged, to the title of an item_keyword row. No other state is
 * kept, so rows differ only by their text.
 */
package com.bravelor.tv.adapter;

import android.content.Context;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;

/**
 * One search suggestion per row.
 */
public class KeywordsAdapter extends CommonRecyclerViewAdapter<String> {
    public KeywordsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_keyword;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, String obj, int position) {
        holder.getHelper().setText(R.id.title, obj);
    }
}
