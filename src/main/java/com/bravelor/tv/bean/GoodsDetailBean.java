/*
 * Groups one goods record with its product variants, specification groups and other values into
 * public-field holders without methods. The nested types only hold values, and nothing here links
 * a product item to a specification value, so any matching is done by the code that reads them.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailBean {

    public GoodsInfo info;
    public GoodsBrand brand;
    public String shareImage;
    /**
     * productList, specificationList and hotGoodsList have no initializer and stay null until
     * assigned, unlike list fields in other beans here that start empty.
     */
    public List<GoodsProductItem> productList;
    public List<GoodsSpecificationGroup> specificationList;
    /**
     * Elements are typed as Object, so readers must cast each entry.
     */
    public List<Object> hotGoodsList;
    /**
     * A String here, while GrouponDetailBean and TreasureDetailBean hold a field of the same name
     * as an int.
     */
    public String userHasCollect;

    public static class GoodsInfo {
        public String name;
        public String categoryId;
        public String brandId;
        public List<String> gallery;
        public String keywords;
        public String brief;
        public boolean isOnSale;
        public String addTime;
        public String sortOrder;
        public double cashPrice;
        public String picUrl;
        public double retailPrice;
        public String shareUrl;
        public boolean isNew;
        public boolean isHot;
        public String unit;
        public double rewardPrice;
        public String payType;
        /**
         * The only list in this type that starts empty; gallery stays null until set.
         */
        public List<String> specifications = new ArrayList<>();
        public double counterPrice;
        public String detail;
        public String goodsSn;
        /**
         * Ids are strings in this bean, whereas the groupon detail types use int ids.
         */
        public String id;
        public String clickCount;
        public String updateTime;
        public String qrCodeUrl;
        public boolean deleted;
        public String restriction;
        public boolean isReward;
        public String shieldChannel;
        public String topicId;
        public String topicPicUrl;
        public boolean isAdvance;
    }

    /**
     * Declares no fields, so an instance carries no data, and values for it have nowhere to be
     * stored.
     */
    public static class GoodsBrand {
    }

    public static class GoodsSpecificationGroup {
        public String name;
        public List<GoodsSpecificationValue> valueList;

        public static class GoodsSpecificationValue {
            public String goodsId;
            public String picUrl;
            public String specification;
            public String value;
            public String addTime;
            public boolean deleted;
            public String updateTime;
            public String id;
        }
    }

    public static class GoodsProductItem {
        public String goodsId;
        /**
         * number is a String here but an int in GrouponProductItem, so values move between the two
         * only through conversion.
         */
        public boolean numberDisplay;
        public String number;
        public String unPayOrderCount;
        public double price;
        public List<String> specifications;
        public String id;
        public double rewardPrice;
        public String addTime;
        public boolean deleted;
        public String updateTime;
        public double counterPrice;
        public String url;
        public double cashPrice;
    }
}
