/*
 * Fills item_fortune_goods cells from search results with a picture, name, a zero cash price, a
 * struck-through counter price and a per-use coin cost. obj.price feeds both of the last two
 * fields.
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

public class SearchFortuneGoodsAdapter
        extends CommonRecyclerViewAdapter<TopicGoodsBean.TopicGoods> {
    public SearchFortuneGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_fortune_goods;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, TopicGoodsBean.TopicGoods obj, int position) {
        ImageView iv = holder.getHelper().getView(R.id.image);
        TextView tvCounterPrice = holder.getHelper().getView(R.id.counterPrice);//原价
        // OR-ing the flag keeps the strike-through set on recycled cells without clearing other
        // paint flags.
        tvCounterPrice.getPaint().setFlags(tvCounterPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoader.load(iv,obj.picUrl);
        holder.getHelper().setText(R.id.title, obj.name);
        // The cash price is always formatted from the constant 0, whatever the item holds.
        holder.getHelper().setText(R.id.price,NumberUtils.formatOneDecimal(0,1));//现金
        // The same obj.price feeds both this counter price, with 0 as the format argument, and the
        // coin cost below, with 1.
        holder.getHelper().setText(R.id.counterPrice,"¥"+NumberUtils.formatOneDecimal(obj.price,0));//原价
        holder.getHelper().setText(R.id.costCoin,NumberUtils.formatOneDecimal(obj.price,1)+"新币/次" );//消耗的余额

    }
}
