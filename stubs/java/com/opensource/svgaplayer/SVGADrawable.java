// Stand-in for the SVGA player (com.github.yyued:SVGAPlayer-Android is not served): draws frame
// currentFrame of an SVGAVideoEntity, a ring in the entity's colour that grows from the centre to
// the edge and fades out over the frames.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a ring for the current frame, not the sprites of an SVGA animation as the SVGA player
 * does.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentFrame;
    private int alpha = 255;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        paint.setStyle(Paint.Style.STROKE);
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        currentFrame = Math.max(0, Math.min(frame, videoItem.getFrames() - 1));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float progress = videoItem.getFrames() > 1 ? currentFrame / (float) (videoItem.getFrames() - 1) : 1f;
        float max = Math.min(b.width(), b.height()) / 2f;
        paint.setColor(videoItem.getColor());
        paint.setAlpha((int) (paint.getAlpha() * alpha / 255f * (1f - progress)));
        paint.setStrokeWidth(Math.max(2f, max / 10f));
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), max * (0.2f + 0.75f * progress), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
