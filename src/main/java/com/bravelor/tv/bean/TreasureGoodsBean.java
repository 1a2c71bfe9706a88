/*
 * Holds two lists of the same nested treasure-goods type, both starting empty, as public fields
 * with no logic.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class TreasureGoodsBean {
    public List<TreasureGoods> nowTreasureGoodsList = new ArrayList<>();
    public List<TreasureGoods> oldTreasureGoodsList = new ArrayList<>();

    public static class TreasureGoods{
        public String id;
        public String name;
        public String state;
        public String brief;
        /**
         * number and state are strings here, unlike the int fields of the same names in the detail
         * bean.
         */
        public String number;
        public String picUrl;//图片的链接
        public boolean isNew;
        public boolean isHot;
        public double price;
        /**
         * A separate flag on each entry; nothing here ties it to which of the two lists holds the
         * entry.
         */
        public boolean old;
        public String treasureId;
    }
}
