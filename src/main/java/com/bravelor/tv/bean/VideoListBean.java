/*
 * Subclasses ArrayList, so the bean is itself the list of nested video entries, with no wrapper
 * field or methods.
 */
package com.bravelor.tv.bean;

import java.util.ArrayList;

public class VideoListBean extends ArrayList<VideoListBean.VideoItem> {
    /**
     * Has the same fields as KeywordsBean.KeywordVideoItem but is a separate class, so entries of
     * one type cannot be added to a list of the other.
     */
    public static class VideoItem {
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
}
