// Stand-in for Banner 1.x's ImageLoader: the app fills each page's ImageView from its path.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
