package com.torsavo.boanjie.network;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.b.b.h;
import com.bumptech.glide.load.b.b.j;
import com.torsavo.boanjie.util.StorageUtils;

public class CustomGlideModuleConfig implements com.bumptech.glide.e.a {

	@Override
	public void a(Context context, f_2 builder) {
		j calculator = new j(context);
		int defaultMemoryCacheSize = calculator.a();
		int defaultBitmapPoolSize = calculator.b();
		
		// 缓存大小设为默认值的1.2倍
		int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.2);
		int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.2);
		
		builder.a(new h(customMemoryCacheSize));
		builder.a(new com.bumptech.glide.load.b.a.f(customBitmapPoolSize));
		// 100MB磁盘缓存
		if (StorageUtils.isExternalStorageMounted()) {
			builder.a(new com.bumptech.glide.load.b.b.f(context,
					"image_cache", 1024 * 1024 * 100));
		} else {
			builder.a(new com.bumptech.glide.load.b.b.g(context, "image_cache",
					1024 * 1024 * 100));
		}
	}

	@Override
	public void a(Context context, e_2 glide) {
		
	}
}
