/*
 * Carries the disk cache path and size ImageLoader reads; setters return this so calls chain, and
 * the fields are package-private for ImageLoader.
 */
package com.dravavio.tool.imageloader;

/**
 * 图片磁盘缓存的位置与大小 (字节).
 */
public class LoaderSetting {

    String cachePath;
    long cacheSize;

    public LoaderSetting setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public LoaderSetting setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }
}
