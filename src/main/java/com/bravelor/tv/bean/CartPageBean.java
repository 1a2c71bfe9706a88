/*
 * Plain data holder for one page of cart entries: paging integers next to a list of nested item
 * records, with public fields and no methods.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class CartPageBean {
    public int page;
    public int limit;
    public int total;
    public int pages;
    /**
     * Starts as an empty list, so reading it avoids null until null is assigned.
     */
    public List<CartGoods> list = new ArrayList<>();

    public static class CartGoods {
        public String name;
        public String id;
        public double rewardPrice;
        public String picUrl;
        public double cashPrice;
        public double counterPrice;
        public int discountMember;
        /**
         * The explicit 0 equals the default for a double; nothing in this class reads or changes
         * it.
         */
        public double tempForDelete = 0;
    }

}
