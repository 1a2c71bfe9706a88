/*
 * As an ArrayList subclass, the bean is itself the list of nested menu items, each holding two
 * strings.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;

public class ShopMenuBean extends ArrayList<ShopMenuBean.ShopMenuItem> {
    public static class ShopMenuItem {
        public String name;
        public String topicType;
    }
}
