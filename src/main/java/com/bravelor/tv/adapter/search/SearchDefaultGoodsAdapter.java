/*
 * Binds search-result goods into item_search_goods cells, showing each item's picture, name, two
 * reward lines, cash price and struck-through counter price. The base adapter asks getItemLayoutId
 * for the cell layout, then calls onBindObject for each position with a holder and the TopicGoods
 * shown there.
 */
package com.bravelor.tv.adapter.search;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.bean.TopicGoodsBean;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.util.NumberUtils;

public class SearchDefaultGoodsAdapter
        extends CommonRecyclerViewAdapter<TopicGoodsBean.TopicGoods> {
    public SearchDefaultGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_search_goods;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, TopicGoodsBean.TopicGoods obj, int position) {
        ImageView iv = holder.getHelper().getView(R.id.image);
        TextView tvCounterPrice = holder.getHelper().getView(R.id.counterPrice);//原价
        // The strike-through flag is OR'd onto the current paint flags, so rebinding a recycled
        // cell leaves it set just once and keeps any other flags.
        tvCounterPrice.getPaint().setFlags(tvCounterPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoader.load(iv,obj.picUrl);
        holder.getHelper().setText(R.id.title, obj.name);
        // rewardPrice is passed unscaled here, with the "万新币" unit written after it.
        holder.getHelper().setText(R.id.rewardCoin, "立返"+NumberUtils.formatOneDecimal(obj.rewardPrice,1)+"万新币");//奖励金额
        // The exchange value is rewardPrice times ten, for example 1.5 becomes 15.0 before
        // formatting.
        holder.getHelper().setText(R.id.rewardCoin2, "可兑换价值"+NumberUtils.formatOneDecimal(obj.rewardPrice*10.0,1)+"元商品");//奖励金额
        // The cash price is the one field formatted with 2 as the second argument, where the
        // others pass 1 or 0.
        holder.getHelper().setText(R.id.price, NumberUtils.formatOneDecimal(obj.cashPrice,2));//现金
        holder.getHelper().setText(R.id.counterPrice, "¥"+NumberUtils.formatOneDecimal(obj.counterPrice,0));//原价

    }
}
