package com.mitevex.train.sdsf.uitl;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {
    /** Loads the image at url into imageView (Glide 3). */
    public static void loadImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
