/*
 * Holds a list of goods entries and an int displayType, as public fields with no logic.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class TopicGoodsBean {
    public List<TopicGoods> list = new ArrayList<>();
    public int displayType;

    public static class TopicGoods {
        public String id;
        public String name;
        public double retailPrice;
        public double rewardPrice;
        public String picUrl;
        public double cashPrice;
        public double counterPrice;
        public int discountMember;
        /**
         * topicId is a String here, while HomeBean.HomeTopicItem holds it as an int.
         */
        public String topicId;
        public double price;
    }
}
