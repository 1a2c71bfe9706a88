/*
 * Holds the lists for one home-screen response, each typed by its own nested record, as public
 * fields with no methods. Six lists start empty, while grouponGoodsList and newProductsBenefitList
 * stay null until assigned, so only those two need a null check before use.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class HomeBean {
    public List<HomeBackgroundPic> backgroundPicList = new ArrayList<>();
    public List<HomeNavigationItem> navigation = new ArrayList<>();
    public List<HomeNewGoodsItem> newGoodsList = new ArrayList<>();
    public List<HomeChannelItem> fiveCardList = new ArrayList<>();
    public List<HomeTopicItem> grouponGoodsList;
    public List<HomeBenefitItem> newProductsBenefitList;
    public List<HomeNowTreasureItem> nowTreasureGoodsList = new ArrayList<>();
    public List<HomeOldTreasureItem> oldTreasureGoodsList = new ArrayList<>();

    public static class HomeOldTreasureItem {
        public String id;
        public int treasureId;
        public String name;
        public String picUrl;
        public double price;
        /**
         * Typed as Object, so it keeps whatever runtime type was assigned and must be checked or
         * cast before use as a number.
         */
        public Object counterPrice;
    }

    /**
     * Has the same fields and types as HomeOldTreasureItem but is a separate class, so instances
     * of one cannot go into the other's list.
     */
    public static class HomeNowTreasureItem {
        public String id;
        public int treasureId;
        public String name;
        public String picUrl;
        public double price;
        public Object counterPrice;
    }

    public static class HomeBenefitItem {
        public String id;
        public String name;
        public String picUrl;
        public double retailPrice;
        public double rewardPrice;
        public double cashPrice;
        public double counterPrice;
    }

    public static class HomeTopicItem {
        public String id;
        public String name;
        public String picUrl;
        public double retailPrice;
        public int topicId;
        public int discountMember;
        public double rewardPrice;
        public double cashPrice;
        public double counterPrice;
        public double topicPrice;
        public int topicType;
    }

    public static class HomeNewGoodsItem {
        public String id;
        public String name;
        public String picUrl;
        public double retailPrice;
        public double rewardPrice;
        public double cashPrice;
        public double counterPrice;
    }

    public static class HomeChannelItem {
        public String id;
        public String name;
        public String picUrl;
        public int position;
        public String channelPicUrl;
        public int sortOrder;
        public int type;
    }

    public static class HomeNavigationItem {
        public String id;
        public String name;
        /**
         * picUrl is an Object here but a String in the other channel-like records, so code shared
         * across them must cast it.
         */
        public Object picUrl;
        public String channelPicUrl;
        public int position;
        public int sortOrder;
        public int type;
    }

    /**
     * Has the same fields as HomeNavigationItem, except that picUrl is typed as String.
     */
    public static class HomeBackgroundPic {
        public String id;
        public String name;
        public String picUrl;
        public String channelPicUrl;
        public int position;
        public int sortOrder;
        public int type;
    }

    /**
     * No field of HomeBean refers to this type; its fields match HomeBackgroundPic, but it is a
     * distinct class.
     */
    public static class HomeSectionItem {
        public String channelPicUrl;
        public String id;
        public String name;
        public String picUrl;
        public int position;
        public int sortOrder;
        public int type;
    }

}
