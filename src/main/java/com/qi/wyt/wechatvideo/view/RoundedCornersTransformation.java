/*
 * A Glide BitmapTransformation that redraws a bitmap with all four corners rounded to a radius
 * given in dp. transform ignores the requested output size. It copies the source into a pooled or
 * newly created ARGB_8888 bitmap of the same size through a clamped BitmapShader. getId keys
 * Glide's cache by class name plus the rounded pixel radius.
 */
package com.qi.wyt.wechatvideo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    // 圆角半径（像素）
    private float radius = 0f;

    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system display density; for example, 8 dp at density 2.0
        // gives a 16 px radius.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        // For example, a radius of 16.0 gives the class name followed by "16"; radii that round to
        // the same integer share a cache key.
        return RoundedCornersTransformation.class.getName() + Math.round(radius);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Reuses a pooled bitmap of the source's size and config when one is available, and
        // allocates a new one otherwise.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The result is the same size as the source, so the shader maps pixels one to one, and
        // CLAMP never actually repeats edges.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Only the rounded rectangle is painted, so the corner areas outside it are left unpainted
        // in the result.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }


}
