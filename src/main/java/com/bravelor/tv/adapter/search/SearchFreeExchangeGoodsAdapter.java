/*
 * Fills item_free_goods cells from search results with a picture, name and retailPrice; it sets no
 * strike-through on any field.
 */
package com.bravelor.tv.adapter.search;

import android.content.Context;
import android.widget.ImageView;

import cn.xptt.tv.R;

import com.bumptech.glide.Glide;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.App;
import com.bravelor.tv.bean.TopicGoodsBean;
import com.bravelor.tv.util.NumberUtils;

public class SearchFreeExchangeGoodsAdapter
        extends CommonRecyclerViewAdapter<TopicGoodsBean.TopicGoods> {
    public SearchFreeExchangeGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_free_goods;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, TopicGoodsBean.TopicGoods obj, int position) {
        ImageView iv = holder.getHelper().getView(R.id.image);
        // The image is loaded through Glide with the application context rather than ImageLoader,
        // so the request is tied to the application and not to this screen.
        Glide.with(App.getAppContext()).load(obj.picUrl).into(iv);
        holder.getHelper().setText(R.id.title, obj.name);
        // The coinPrice field is filled from retailPrice with 1 as the format argument.
        holder.getHelper().setText(R.id.coinPrice, NumberUtils.formatOneDecimal(obj.retailPrice,1));//原价

    }
}
