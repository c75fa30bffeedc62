/*
 * Glide module that sets the memory cache and bitmap pool to 1.2 times the sizes Glide computes
 * for the device. It also sets a 100 MB disk cache named image_cache, on external storage when it
 * is mounted and in internal cache otherwise. registerComponents adds nothing.
 */
package com.torsavo.boanjie.network;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.torsavo.boanjie.util.StorageUtils;

public class CustomGlideModuleConfig implements com.bumptech.glide.module.GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);
		int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
		int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
		
		// 缓存大小设为默认值的1.2倍
		int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.2);
		int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.2);
		
		builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
		builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(customBitmapPoolSize));
		// 100MB磁盘缓存
		if (StorageUtils.isExternalStorageMounted()) {
			// 1024 * 1024 * 100 is 104,857,600 bytes.
			builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context,
					"image_cache", 1024 * 1024 * 100));
		} else {
			builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "image_cache",
					1024 * 1024 * 100));
		}
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		
	}
}
