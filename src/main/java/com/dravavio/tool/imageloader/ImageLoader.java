/*
 * Loads images from URLs into ImageViews through Glide; setLoaderSetting rebuilds Glide's global
 * instance with a disk cache whose location and size come from a LoaderSetting.
 */
package com.dravavio.tool.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.dravavio.tool.utils.Utils;

/**
 * 把 URL 加载进 ImageView (Glide).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * 以 setting 的磁盘缓存重建 Glide; 应在首次加载之前调用.
     */
    public static void setLoaderSetting(LoaderSetting setting) {
        // Fields never set on the LoaderSetting reach the cache factory as null path and size 0.
        Glide.init(Utils.getApp(), new GlideBuilder()
                .setDiskCache(new DiskLruCacheFactory(setting.cachePath, setting.cacheSize)));
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        // The same drawable resource shows while loading and when loading fails.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
