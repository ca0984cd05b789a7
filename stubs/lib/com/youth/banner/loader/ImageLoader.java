// Stand-in for com.youth.banner.loader.ImageLoader (outside library youth banner 1.4, not served
// by any registry): the app's subclass puts one banner image into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
