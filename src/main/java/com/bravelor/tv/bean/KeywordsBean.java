/*
 * Holds one default keyword, a list of video-style entries and a list of hot keywords, as public
 * fields with no logic.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;
import java.util.List;

public class KeywordsBean {
    /**
     * No initializer, so this stays null until assigned, while both lists start empty.
     */
    public DefaultKeyword defaultKeyword;
    public List<KeywordVideoItem> kvList = new ArrayList<>();
    public List<HotKeyword> hotKeywordList = new ArrayList<>();

    /**
     * Its fields match VideoListBean.VideoItem, but the two are distinct classes and not
     * interchangeable.
     */
    public static class KeywordVideoItem {
        public String videoUrl;
        public String updateTime;
        public int type;
        public String name;
        public String link;
        public String addTime;
        public String channelPicUrl;
        public boolean deleted;
        public boolean enabled;
        public String iconUrl;
        public int id;
        public int position;
        public String picUrl;
        public int sortOrder;
    }

    /**
     * DefaultKeyword and HotKeyword share every field except addTime, which only HotKeyword
     * carries; they are separate types.
     */
    public static class DefaultKeyword {
        public boolean deleted;
        public int id;
        public boolean isHot;
        public boolean isDefault;
        public String keyword;
        public int sortOrder;
        public String subkeyword;
        public String updateTime;
        public String url;
    }

    public static class HotKeyword {
        public String addTime;
        public boolean deleted;
        public int id;
        public boolean isDefault;
        public boolean isHot;
        public String keyword;
        public int sortOrder;
        public String subkeyword;
        public String updateTime;
        public String url;
    }
}
