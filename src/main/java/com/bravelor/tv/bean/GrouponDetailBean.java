/*
 * Collects a groupon goods record, its variants, specification groups, rules and topic into
 * public-field holders with no methods. Most list fields start as empty ArrayLists, so reading
 * them gives an empty list rather than null unless null is assigned. The nested info, rules and
 * topic objects, and the topic's own lists, have no default and stay null until set.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class GrouponDetailBean {
    public GrouponGoodsInfo info;
    public String shareImage;
    /**
     * The wildcard element type means entries can be read only as Object, and only null can be
     * added through this reference.
     */
    public List<?> attribute = new ArrayList<>();
    public List<GrouponProductItem> productList = new ArrayList<>();
    public String shareTitle;
    public String shareSummary;
    public int activeGrouponCount;
    /**
     * Object elements carry no structure here, so readers must cast each entry.
     */
    public List<Object> topicGoodsList = new ArrayList<>();
    public GrouponRules grouponRules;
    public boolean isOver;
    public List<GrouponSpecificationGroup> specificationList = new ArrayList<>();
    public String notice;
    public List<Object> userList = new ArrayList<>();
    public List<Object> grouponList = new ArrayList<>();
    public GrouponTopic topic;
    /**
     * An int here, while GoodsDetailBean holds a field of the same name as a String.
     */
    public int userHasCollect;

    public static class GrouponSpecificationGroup {
        public String name;
        public List<GrouponSpecificationValue> valueList = new ArrayList<>();

        public static class GrouponSpecificationValue {
            public String addTime;
            public boolean deleted;
            public String goodsId;
            public String id;
            public String picUrl;
            public String updateTime;
            public String specification;
            public String value;
        }
    }

    /**
     * id, goodsId, number and unPayOrderCount are ints here, unlike the String fields of the same
     * names in GoodsDetailBean.GoodsProductItem.
     */
    public static class GrouponProductItem {
        public String addTime;
        public boolean deleted;
        public double counterPrice;
        public double price;
        public boolean numberDisplay;
        public int goodsId;
        public int unPayOrderCount;
        public double cashPrice;
        public int number;
        public int id;
        public List<String> specifications;
        public double rewardPrice;
        public String updateTime;
        public String url;
    }

    public static class GrouponRules {
        public String expireTime;
        public int discountMember;
        public int hitNumber;
        public String picUrl;
        public int id;
        public int topicId;
    }

    public static class GrouponTopic {
        public String pic2Url;
        public String content;
        public String logoUrl;
        public String pic3Url;
        public String addTime;
        public boolean isOnline;
        public String readCount;
        public int type;
        public String picUrl;
        public double price;
        /**
         * goodsGeneral and goods are wildcard lists without defaults, so they are null until
         * assigned and can be read back only as Object.
         */
        public List<?> goodsGeneral;
        public String title;
        public boolean deleted;
        public String goodsUrl;
        public List<?> goods;
        public int id;
        public String subtitle;
        public boolean isOver;
        public int sortOrder;
        public String updateTime;
        public String brief;
    }

    public static class GrouponGoodsInfo {
        public String addTime;
        public int categoryId;
        public String shieldChannel;
        public String goodsSn;
        public String updateTime;
        public boolean deleted;
        public String topicPicUrl;
        public int id;
        public String restriction;
        /**
         * gallery and specifications start empty and detail starts as an empty string, so reading
         * them before assignment gives empty values; the other String fields start null.
         */
        public List<String> gallery = new ArrayList<>();
        public int topicId;
        public double retailPrice;
        public String detail = "";
        public boolean isNew;
        public int clickCount;
        public String qrCodeUrl;
        public double rewardPrice;
        public int payType;
        public List<String> specifications = new ArrayList<>();
        public String unit;
        public boolean isReward;
        public boolean isOnSale;
        public String name;
        public String picUrl;
        public boolean isHot;
        public double counterPrice;
        public String brief;
        public String keywords;
        public double cashPrice;
        public int sortOrder;
        public int sellCount;
        public int brandId;
        public String shareUrl;
        public String h5ShareUrl;
        public int updateBy;
        /**
         * startTime and endTime are plain strings; nothing here parses them or checks their order.
         */
        public String startTime;
        public String endTime;
        public boolean isAdvance;
    }
}
