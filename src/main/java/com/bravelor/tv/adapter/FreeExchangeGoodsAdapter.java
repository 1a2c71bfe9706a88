/*
 * Binds a GoodsPageItem to an item_free_goods card, loading picUrl into the image view through
 * ImageLoader.
 */
package com.bravelor.tv.adapter;

import android.content.Context;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.bean.GoodsPageBean;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.util.NumberUtils;

/**
 * Free-exchange list card: image, title and retail price.
 */
public class FreeExchangeGoodsAdapter extends CommonRecyclerViewAdapter<GoodsPageBean.GoodsPageItem> {
    public FreeExchangeGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_free_goods;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, GoodsPageBean.GoodsPageItem obj, int position) {
        ImageLoader.load(holder.getHelper().getView(R.id.image), obj.picUrl);
        holder.getHelper().setText(R.id.title, obj.name);
        // retailPrice goes into the coinPrice field, formatted by NumberUtils.formatOneDecimal
        // with second argument 1, the same call the other cards use for their main price.
        holder.getHelper().setText(R.id.coinPrice, NumberUtils.formatOneDecimal(obj.retailPrice, 1));
    }
}
