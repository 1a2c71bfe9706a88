/*
 * Loads images from URL strings into ImageView targets through Glide, in three variants that
 * differ only in their request options: the shared default, one that skips the memory cache, and
 * one that rounds the corners. Each variant returns without starting a request when the URL is
 * null or empty. Each also decodes as RGB_565 without animation and caches only the transformed
 * resource on disk.
 */
package com.bravelor.tv.util;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * Shared by every call to load; RESOURCE caches the decoded, transformed image on disk rather
     * than the source data.
     */
    private static RequestOptions defaultOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate()
            .format(DecodeFormat.PREFER_RGB_565);


    private static RequestOptions noCacheOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(true)//关闭内存缓存，开启磁盘缓存
            .dontAnimate()//禁止动画
            .format(DecodeFormat.PREFER_RGB_565);//设置解码格式


    public static void loadWithoutMemoryCache(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) return;
        Glide.with(imageView)
                .load(Uri.parse(url))
                .apply(noCacheOptions)
                .into(imageView);

    }

    public static void loadRounded(ImageView imageView, String url, int radius) {
        // Built on each call because the RoundedCorners radius, in pixels, can differ from call to
        // call.
        RequestOptions roundedOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCorners(radius))
                .dontAnimate()//禁止动画
                .format(DecodeFormat.PREFER_RGB_565);//设置解码格式
        if (TextUtils.isEmpty(url)) return;
        Glide.with(imageView)
                .load(Uri.parse(url))
                .apply(roundedOptions)
                .into(imageView);

    }


    public static void load(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) return;
        Glide.with(imageView)
                .load(Uri.parse(url))
                .apply(defaultOptions)
                .into(imageView);
    }
}
