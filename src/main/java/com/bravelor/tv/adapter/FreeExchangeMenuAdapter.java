/*
 * Gives MenuAdapter each FreeExchangeMenuItem's name as its row label. Focus highlighting and the
 * chosen row come entirely from MenuAdapter.
 */
package com.bravelor.tv.adapter;

import android.content.Context;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.bravelor.tv.bean.FreeExchangeMenuBean;

/**
 * Free-exchange category menu.
 */
public class FreeExchangeMenuAdapter extends MenuAdapter<FreeExchangeMenuBean.FreeExchangeMenuItem> {

    public FreeExchangeMenuAdapter(Context context, TvRecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    String nameOf(FreeExchangeMenuBean.FreeExchangeMenuItem item) {
        return item.name;
    }
}
