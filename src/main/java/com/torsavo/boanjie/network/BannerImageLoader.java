package com.torsavo.boanjie.network;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.torsavo.boanjie.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader{

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        loadImage(context, path, (ImageView) imageView);
    }

    public void loadImage(final Context context, Object path, final ImageView imageView) {
        e_2.b(context)
                .a(path)
                .a(R.mipmap.placeholder_icon)
                .c()
                .a(imageView);
    }
}
