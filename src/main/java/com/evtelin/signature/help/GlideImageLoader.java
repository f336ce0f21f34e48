/*
 * Adapts Glide to the banner library's ImageLoader, so each banner path is loaded into its
 * ImageView.
 */
package com.evtelin.signature.help;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
