/*
 * Fills item_shop cells from search results. It finds views through itemView.findViewById instead
 * of the holder helper and loads the picture with Glide. It writes the name, cash price,
 * struck-through counter price, group size and a rebate line. It also tags each cell view with its
 * bound goods.
 */
package com.bravelor.tv.adapter.search;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xptt.tv.R;

import com.bumptech.glide.Glide;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.App;
import com.bravelor.tv.bean.TopicGoodsBean;
import com.bravelor.tv.util.NumberUtils;

public class SearchShopGoodsAdapter
        extends CommonRecyclerViewAdapter<TopicGoodsBean.TopicGoods> {
    public SearchShopGoodsAdapter(Context context) {
        super(context);
    }

    /**
     * 获取子布局 item 资源
     *
     * @param viewType type
     * @return item 资源
     */
    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_shop;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, TopicGoodsBean.TopicGoods obj, int
            position) {
        View itemView = holder.itemView;
        ImageView iv = itemView.findViewById(R.id.image);
        TextView tvCoinPrice =  itemView.findViewById(R.id.coinPrice);
        // Glide uses the application context. Next, the price field shows 0 when topicId equals
        // "5" and cashPrice otherwise. topicId must be non-null there, or the equals call throws a
        // NullPointerException.
        Glide.with(App.getAppContext()).load(obj.picUrl).into(iv);

        ((TextView) itemView.findViewById(R.id.title)).setText(obj.name);
        ((TextView) itemView.findViewById(R.id.price))
                .setText(NumberUtils.formatOneDecimal(obj.topicId.equals("5")?0:obj.cashPrice,1));

        // OR-ing the flag keeps the strike-through on recycled cells without dropping other flags.
        tvCoinPrice.getPaint().setFlags(tvCoinPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The counter price is shown after "¥" with 0 as the format argument.
        tvCoinPrice.setText("¥"+NumberUtils.formatOneDecimal(obj.counterPrice,0));

        ((TextView) itemView.findViewById(R.id.tvGroup)).setText(obj.discountMember+"人团");

        ((TextView) itemView.findViewById(R.id.canExchange)).setText("商品返额"+NumberUtils.formatTwoDecimals((obj.rewardPrice*NumberUtils.roundToOneDecimal(obj.cashPrice)),2)+"元+100新币奖励");
        // Before this, tvGroup shows discountMember followed by "人团". canExchange shows
        // rewardPrice times the rounded cashPrice, for example 0.1 × 30.0 = 3.0. Tagging the view
        // with obj lets code that holds only the view get the bound goods back.
        itemView.setTag(obj);


    }
}
