/*
 * Holds one page of goods results: paging integers and a list of nested entries, as public fields
 * with no logic.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class GoodsPageBean {
    public int page;
    public int limit;
    public int total;
    public int pages;
    /**
     * Defaults to an empty list, so iteration works before any entries are assigned.
     */
    public List<GoodsPageItem> list = new ArrayList<>();

    public static class GoodsPageItem {
        public String name;
        public double retailPrice;
        public String id;
        public double rewardPrice;
        public String picUrl;
        public double cashPrice;
        public double counterPrice;
    }
}
