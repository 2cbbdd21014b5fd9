/*
 * Sets Glide's disk cache to a size-limited LRU cache of at most 250 MB, kept in a "glide" folder
 * that FileUtils.getAnyCacheDir picks. registerComponents adds nothing, so Glide's default
 * components stay in place.
 */
package com.ixberix.tiku.yhzp.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;
import com.belrefen.common.stat.FileUtils;

import java.io.File;

/**
 * Glide 配置
 */
public class BelrefenGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        // The folder lookup runs inside build, so it happens whenever Glide calls the factory, not
        // when applyOptions runs.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                File file = FileUtils.getAnyCacheDir(context, "glide");
                // 250 * 1024 * 1024 = 262,144,000 bytes, which still fits in an int.
                return DiskLruCacheWrapper.get(file, 250 * 1024 * 1024);
            }
        });
    }
}
