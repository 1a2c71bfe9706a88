/*
 * Binds a ProductPageItem to the item_rebate_goods card: picture, name, a struck-through counter
 * price, the cash price, and two reward lines derived from rewardPrice.
 */
package com.bravelor.tv.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.bean.ProductPageBean;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.util.NumberUtils;

/**
 * Rebate list card, bound as the rebate search result card.
 */
public class RebateGoodsAdapter extends CommonRecyclerViewAdapter<ProductPageBean.ProductPageItem> {
    public RebateGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_rebate_goods;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, ProductPageBean.ProductPageItem obj, int position) {
        ImageView iv = holder.getHelper().getView(R.id.image);
        TextView tvCounterPrice = holder.getHelper().getView(R.id.counterPrice);//原价
        // The strike-through flag is ORed in on every bind and never cleared.
        tvCounterPrice.getPaint().setFlags(tvCounterPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoader.load(iv, obj.picUrl);
        holder.getHelper().setText(R.id.title, obj.name);
        holder.getHelper().setText(R.id.price, NumberUtils.formatOneDecimal(obj.cashPrice, 1));//现金
        holder.getHelper().setText(R.id.counterPrice, "¥" + NumberUtils.formatOneDecimal(obj.counterPrice, 0));
        // rewardPrice is scaled to units of ten thousand. From 10000 up the 万 form is shown, so
        // 11000 gives wan 1.1. Below that, the raw count is shown with the 新币 suffix.
        double wan = obj.rewardPrice / 10000.0;
        if (wan >= 1) {
            holder.getHelper().setText(R.id.rewardCoin, "立返" + NumberUtils.formatOneDecimal(wan, 1) + "万新币");
        } else {
            holder.getHelper().setText(R.id.rewardCoin, "立返" + NumberUtils.formatOneDecimal(obj.rewardPrice, 1) + "新币");
        }
        // Always derived from wan, whichever branch ran above: wan times ten, rounded to one
        // decimal. For example, rewardPrice 11000 gives wan 1.1, then 11.0.
        double roundToOneDecimal = NumberUtils.roundToOneDecimal(wan * 10.0);
        holder.getHelper().setText(R.id.rewardCoin2, "可兑换价值" + NumberUtils.formatOneDecimal(roundToOneDecimal, 1) + "元商品");
    }
}
