package com.evtelin.signature.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads image captchas: never from a cache, so a new request always shows the new image.
 * Usage: getInstance().init(context, url, imageView).load() / .loadGif().
 */
public class GlideUtil {
    private static volatile GlideUtil mGlideUtil;
    private Context context;
    private String url;
    private ImageView imageView;

    public static GlideUtil getInstance() {
        if (mGlideUtil == null) {
            synchronized (GlideUtil.class) {
                if (mGlideUtil == null) {
                    mGlideUtil = new GlideUtil();
                }
            }
        }
        return mGlideUtil;
    }

    public GlideUtil init(Context context, String url, ImageView imageView) {
        this.context = context;
        this.url = url;
        this.imageView = imageView;
        return this;
    }

    public void load() {
        Glide.with(context).load(url).apply(getNoCacheOptions()).into(imageView);
        clear();
    }

    public void loadGif() {
        Glide.with(context).asGif().load(url).apply(getNoCacheOptions()).into(imageView);
        clear();
    }

    private RequestOptions getNoCacheOptions() {
        return new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * The singleton keeps no Activity or view once the load has started.
     */
    private void clear() {
        context = null;
        url = null;
        imageView = null;
    }
}
