/*
 * Configures the shared Universal Image Loader with the default display settings used for the
 * library's images. ResourceIDFinder is initialized first because the loading, empty-URI and
 * failure placeholders are drawables looked up by name. Images are cached in memory and on disk
 * and decoded as RGB_565. The disk cache is capped at 10 MB and 30 files.
 */
package com.cyvelix.init;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 提供initialize方法进来做libary module 中图片加载资源的初始化
 */

public class CYVELIXInitializer {

    public static void initialize(Context context) {
        ResourceIDFinder.init(context);
        // RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4, so cached bitmaps use half the
        // memory but have no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceIDFinder.getResDrawableID("image_loading")) // resource or drawable
                .showImageOnFail(ResourceIDFinder.getResDrawableID("image_loading_failed")) // resource or drawable
                .showImageOnLoading(ResourceIDFinder.getResDrawableID("image_loading")) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .diskCacheSize(1024 * 1024 * 10) // 10 Mb sd卡(本地)缓存的最大值
                .diskCacheFileCount(30)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
