package com.pelmebex.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {
    /** model: an image URL or a drawable resource id. A null context loads through the view's own. */
    public static void loadImage(Context context, Object model, ImageView view) {
        (context != null ? Glide.with(context) : Glide.with(view)).load(model).into(view);
    }
}
