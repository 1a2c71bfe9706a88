/*
 * Holds one treasure goods record with its nested detail fields, several counts and a close time,
 * as public fields without methods. Only treasureUserList starts as an empty list; info and issue
 * stay null until assigned.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class TreasureDetailBean {
    public TreasureDetailGoods info;
    public List<Object> treasureUserList = new ArrayList<>();// 参加的用户
    public int count;
    public int activityAvailableNumber;
    /**
     * A wildcard list without a default: it is null until set, and its entries can be read only as
     * Object.
     */
    public List<?> issue;
    public int defaultAvailableNumber;
    public String shareImage;
    public int userHasCollect;
    public String treasureName;
    public int useGoodsCount;
    /**
     * Stored as a long rather than as a string like the other time fields, and this class does not
     * fix its unit.
     */
    public long treasureCloseTime; // 结束时间
    /**
     * id, treasureId and number are ints here but Strings in TreasureGoodsBean.TreasureGoods, so
     * values move between them only through conversion.
     */
    public static class TreasureDetailGoods{
        public int id;
        public String addTime;
        public String brief;
        public int categoryId;
        public int brandId;
        public boolean deleted;
        public String goodsSn;
        public boolean isHot;
        public boolean isNew;
        public String keywords;
        public String name;
        public String picUrl;
        public boolean isOnSale;
        public int sortOrder;
        public String unit;
        public String updateTime;
        public double price;
        public double counterPrice;
        public int number;
        public List<String> gallery;
        public String detail;
        public int hitNumber;
        public String shareUrl;
        public int treasureId;
        public int state;
        public String qrCodeUrl;
        public int maxCount;
    }
}
