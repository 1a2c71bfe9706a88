/*
 * By extending ArrayList, the bean is itself the list of nested menu items, so it is indexed and
 * iterated directly with no wrapper field.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;

public class FreeExchangeMenuBean extends ArrayList<FreeExchangeMenuBean.FreeExchangeMenuItem> {
    public static class FreeExchangeMenuItem {
        public String id;
        public String name;
        public int sortOrder;
        public String iconUrl;
        public boolean isOnline;
    }
}
