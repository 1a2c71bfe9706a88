/*
 * Holds one page of product entries: paging integers and a list of nested records, with public
 * fields only.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class ProductPageBean {
    public int page;
    public int limit;
    public int total;
    public int pages;
    /**
     * Starts empty, so it can be iterated before entries are assigned.
     */
    public List<ProductPageItem> list = new ArrayList<>();

    public static class ProductPageItem {
        public String name;
        public String id;
        public double rewardPrice;
        public String picUrl;
        public double cashPrice;
        public double counterPrice;
    }
}
