// Stand-in for the SVGA player (com.github.yyued:SVGAPlayer-Android is not served): an ImageView
// that plays the frames of the SVGADrawable it shows, once, at the entity's frame rate.
package com.opensource.svgaplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) return;
        SVGADrawable drawable = (SVGADrawable) getDrawable();
        SVGAVideoEntity item = drawable.getVideoItem();
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(0, item.getFrames() - 1);
        animator.setDuration(item.getFrames() * 1000L / item.getFPS());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> drawable.setCurrentFrame((Integer) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
