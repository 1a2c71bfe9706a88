/*
 * Binds a treasure goods entry to the item_fortune_goods card. It loads the picture through
 * ImageLoader, sets the name, and fills three text fields from the single price value.
 */
package com.bravelor.tv.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.bean.TreasureGoodsBean;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.util.NumberUtils;

/**
 * Fortune list card, bound as the fortune search result card: no cash price, the goods price as
 * counter price and as coins per try.
 */
public class FortuneGoodsAdapter extends CommonRecyclerViewAdapter<TreasureGoodsBean.TreasureGoods> {
    public FortuneGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_fortune_goods;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, TreasureGoodsBean.TreasureGoods obj, int position) {
        ImageLoader.load(holder.getHelper().getView(R.id.image), obj.picUrl);
        TextView tvCounterPrice = holder.getHelper().getView(R.id.counterPrice);
        // The strike-through flag is ORed in on every bind and never cleared, so a recycled card
        // keeps it.
        tvCounterPrice.getPaint().setFlags(tvCounterPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.getHelper().setText(R.id.title, obj.name);
        // The price field always shows zero. The second formatOneDecimal argument is 1 here and
        // for the coin cost, but 0 for the counter price.
        holder.getHelper().setText(R.id.price, NumberUtils.formatOneDecimal(0, 1));
        holder.getHelper().setText(R.id.counterPrice, "¥" + NumberUtils.formatOneDecimal(obj.price, 0));
        holder.getHelper().setText(R.id.costCoin, NumberUtils.formatOneDecimal(obj.price, 1) + "新币/次");
    }
}
