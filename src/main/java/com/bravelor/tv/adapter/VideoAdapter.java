/*
 * Binds a VideoItem to an item_video row by loading picUrl through ImageLoader into the image view
 * and setting the name as the title. The adapter adds no listeners and keeps no state of its own.
 */
package com.bravelor.tv.adapter;

import android.content.Context;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.bravelor.tv.bean.VideoListBean;
import com.bravelor.tv.util.ImageLoader;

/**
 * Video room row: the video's picture and name.
 */
public class VideoAdapter extends CommonRecyclerViewAdapter<VideoListBean.VideoItem> {
    public VideoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_video;
    }

    @Override
    public void onBindObject(CommonRecyclerViewHolder holder, VideoListBean.VideoItem obj, int position) {
        ImageLoader.load(holder.getHelper().getView(R.id.image), obj.picUrl);
        holder.getHelper().setText(R.id.title, obj.name);
    }
}
