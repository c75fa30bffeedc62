/*
 * Glide-backed loader for the banner widget: each path is loaded into its ImageView with
 * centerCrop, and placeholder_icon shows until the image arrives.
 */
package com.torsavo.boanjie.network;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsavo.boanjie.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader{

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadImage(context, path, imageView);
    }

    /**
     * Public, so code outside the banner can use the same loading settings.
     */
    public void loadImage(final Context context, Object path, final ImageView imageView) {
        Glide.with(context)
                .load(path)
                .placeholder(R.mipmap.placeholder_icon)
                .centerCrop()
                .into(imageView);
    }
}
