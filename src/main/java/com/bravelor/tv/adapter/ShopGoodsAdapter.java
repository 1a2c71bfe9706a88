/*
 * Binds a CartGoods entry to the item_shop card: picture, name, cash price, a struck-through
 * counter price, the group size, and a rebate line computed from rewardPrice and cashPrice.
 */
package com.bravelor.tv.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.bean.CartPageBean;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.util.NumberUtils;

/**
 * Group-buy list card, bound as the shop search result card.
 */
public class ShopGoodsAdapter extends CommonRecyclerViewAdapter<CartPageBean.CartGoods> {
    public ShopGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_shop;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, CartPageBean.CartGoods obj, int position) {
        ImageLoader.load(holder.getHelper().getView(R.id.image), obj.picUrl);
        holder.getHelper().setText(R.id.title, obj.name);
        // A tempForDelete of -99 forces the shown price to zero. Any other value shows cashPrice.
        holder.getHelper().setText(R.id.price, NumberUtils.formatOneDecimal(obj.tempForDelete == -99 ? 0 : obj.cashPrice, 1));
        TextView tvCoinPrice = holder.getHelper().getView(R.id.coinPrice);
        tvCoinPrice.getPaint().setFlags(tvCoinPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvCoinPrice.setText("¥" + NumberUtils.formatOneDecimal(obj.counterPrice, 0));
        // discountMember is concatenated as it is, so 4 becomes 4人团.
        holder.getHelper().setText(R.id.tvGroup, obj.discountMember + "人团");
        // Uses the real cashPrice even when the shown price was forced to zero. For example,
        // rewardPrice 2 and cashPrice 29.94 round to 29.9, giving 59.8, which is then formatted
        // with two decimals.
        holder.getHelper().setText(R.id.canExchange, "商品返额" + NumberUtils.formatTwoDecimals(obj.rewardPrice * NumberUtils.roundToOneDecimal(obj.cashPrice), 2) + "元+100新币奖励");
    }
}
