/*
 * Gives MenuAdapter each ShopMenuItem's name as its row label. Highlighting and the chosen row are
 * handled by MenuAdapter.
 */
package com.bravelor.tv.adapter;

import android.content.Context;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.bravelor.tv.bean.ShopMenuBean;

/**
 * Group-buy topic menu.
 */
public class ShopMenuAdapter extends MenuAdapter<ShopMenuBean.ShopMenuItem> {

    public ShopMenuAdapter(Context context, TvRecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    String nameOf(ShopMenuBean.ShopMenuItem item) {
        return item.name;
    }
}
